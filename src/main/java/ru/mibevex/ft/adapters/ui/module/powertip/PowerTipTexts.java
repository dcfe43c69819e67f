/*
 * Maps each PowerTip to its link text, description, icon name and link target. DEFEAT, MAGIC and
 * ELEMENT have their own cases, and every other constant falls to the equipment-strengthening
 * default in link, description and door. A null tip throws NullPointerException in each switch.
 * icon() compares directly instead, so it returns "tipGood" for null.
 */
package ru.mibevex.ft.adapters.ui.module.powertip;

import ru.mibevex.ft.domain.entity.PowerTip;

/**
 * Тексты и правила переходов подсказки, без UI.
 */
public final class PowerTipTexts {

        /** Заголовок плашки. */
        public static final String CAPTION = "Напоминание";

        private PowerTipTexts() {
        }

        /**
         * Any tip kind without its own case gets the equipment wording here, matching the default
         * door.
         */
        public static String link(PowerTip tip) {
                return switch (tip) {
                case DEFEAT -> "Повышение боевого рейтинга";
                case MAGIC -> "Магический заряд";
                case ELEMENT -> "Обновление элемента";
                default -> "Усиление оборудования";
                };
        }

        public static String description(PowerTip tip) {
                return switch (tip) {
                case DEFEAT -> "Вы проиграли! Можно:";
                case MAGIC -> "У вас достаточно магических кристаллов, вы можете приобрести "
                                + "новую магию и повысить уровень магии!";
                case ELEMENT -> "У вас достаточно энергии элемента, вы можете повысить "
                                + "уровень элемента!";
                default -> "Перезарядка усиления закончилась, можно улучшить "
                                + "снаряжение, чтобы повысить боевой рейтинг!";
                };
        }

        /**
         * Картинка слева: {@code tipBad} для поражения, {@code tipGood} для остального.
         */
        public static String icon(PowerTip tip) {
                return tip == PowerTip.DEFEAT ? "tipBad" : "tipGood";
        }

        /**
         * Куда ведёт ссылка.
         */
        public static Door door(PowerTip tip) {
                // Must stay in step with link(), since the door chosen here is where that link
                // text leads.
                return switch (tip) {
                case DEFEAT -> Door.USER_INFO_FIGHT;
                case MAGIC -> Door.MAGIC;
                case ELEMENT -> Door.ELEMENT;
                default -> Door.STRENGTHEN;
                };
    }

    /** Куда ведёт ссылка. */
    public enum Door { USER_INFO_FIGHT, MAGIC, ELEMENT, STRENGTHEN }
}
