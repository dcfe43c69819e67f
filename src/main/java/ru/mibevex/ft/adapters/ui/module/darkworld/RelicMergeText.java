/*
 * Holds the Russian strings of the relic merge screen and builds the ones that depend on a
 * RelicMergePlan.Offer: prices, chance lines, legend labels, coin tips, shortfall messages and the
 * success line. Prices follow the offer's currency, with silver in whole millions and gold as is.
 * amount groups digits in threes with spaces. The private constructor keeps the class from being
 * instantiated.
 */
package ru.mibevex.ft.adapters.ui.module.darkworld;

import ru.mibevex.ft.domain.service.RelicMergePlan;

final class RelicMergeText {

    private RelicMergeText() {}

    static final String TITLE = "Объединение реликвий";
    static final String BAG_HEADER = "Реликвии в рюкзаке";
    static final String CHANCE_HEADER = "Шанс объединения";
    static final String COPIES = "Копий в сумке:";
    static final String HELP =
            "Выберите реликвию и способ оплаты. Стрелка остановится на случайном числе: зелёная зона — две одинаковые "
                    + "реликвии станут одной уровнем выше, красная — одна из них разрушится, между ними — ничего не произойдёт. "
                    + "Плата списывается при любом исходе. Максимум — 3-й уровень; слияние до 3-го уровня "
                    + "вдвое дороже.";
    static final String NOT_SELECTED = "Выберите реликвию для объединения";
    static final String NO_PAIR = "Нужны две одинаковые реликвии";
    static final String MAX_TIER = "Реликвия уже максимального уровня";
    static final String BROKEN = "Реликвия разрушена";
    static final String SUCCESS = "Успех!";
    static final String NOTHING = "Ничего не произошло";

    static final String WAITING = "…";

    /**
     * Цена попытки для уровня {@code tier}: серебро в миллионах, золото целиком.
     */
    static String price(RelicMergePlan.Offer offer, int tier) {
        // Integer division drops the remainder, so a silver cost of 2,500,000 shows as 2.
        return offer.paysSilver()
                ? (RelicMergePlan.silverCost(offer, tier) / 1_000_000L) + " млн серебра"
                : RelicMergePlan.goldCost(offer, tier) + " золота";
    }

    static String chanceSuccess(RelicMergePlan.Offer offer) {
        return "успех " + offer.successPercent() + "%";
    }

    static String chanceRisk(RelicMergePlan.Offer offer) {
        // A zero break percent gives an empty string, so the risk clause and its leading comma
        // drop out.
        return offer.breakPercent() > 0 ? ", риск " + offer.breakPercent() + "%" : "";
    }

    /**
     * Zero gives an empty label, and legendNothing does the same; the success label always has
     * text.
     */
    static String legendBreak(RelicMergePlan.Offer offer) {
        return offer.breakPercent() > 0 ? "Поломка " + offer.breakPercent() + "%" : "";
    }

    static String legendNothing(RelicMergePlan.Offer offer) {
        return offer.nothingPercent() > 0 ? "Ничего " + offer.nothingPercent() + "%" : "";
    }

    static String legendSuccess(RelicMergePlan.Offer offer) {
        return "Успех " + offer.successPercent() + "%";
    }

    /** Подсказка к монете: цена по уровням и шанс исхода. */
    static String coinTip(RelicMergePlan.Offer offer) {
        String unit = offer.paysSilver() ? "серебра" : "золота";
        // Costs for tiers 1 and 2 are quoted as attempts toward levels 2 and 3.
        long step2 = offer.paysSilver()
                ? RelicMergePlan.silverCost(offer, 1) : RelicMergePlan.goldCost(offer, 1);
        long step3 = offer.paysSilver()
                ? RelicMergePlan.silverCost(offer, 2) : RelicMergePlan.goldCost(offer, 2);
        String text = "Попытка до 2-го уровня: " + amount(step2) + " " + unit + ", до 3-го: " + amount(step3) + " "
                + unit + ". ";
        // A success edge at 0 or below gives the whole bar to success, so the tip states a
        // guarantee and no percentages.
        if (offer.successFrom() <= 0) return text + "Объединение гарантировано.";
        text += "Шанс объединения " + offer.successPercent() + "%";
        return offer.breakPercent() > 0
                ? text + ", с шансом " + offer.breakPercent() + "% одна из реликвий разрушится."
                : text + ", реликвии не разрушаются.";
    }

    static String noSilver(long cost) {
        return "Недостаточно серебра: попытка стоит " + amount(cost) + " серебра";
    }

    static String noGold(long cost) {
        return "Недостаточно золота: попытка стоит " + amount(cost) + " золота";
    }

    /** Итог успеха с именем нового предмета, если оно известно. */
    static String success(String name) {
        // A null or empty name falls back to the plain success text.
        return name == null || name.isEmpty() ? SUCCESS : "Успех: " + name;
    }

    static String amount(long value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuilder out = new StringBuilder(value < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before every digit that leaves a multiple of three digits up to the
            // end: 1234567 becomes 1 234 567, and −5000 becomes −5 000.
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append(' ');
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
