/*
 * Works out how many quick fights a sweep may run from stamina and a typed count, and decides
 * whether an instance can be swept. It also builds the HTML-tagged log lines for targets, each
 * fight and a stop. digits() cuts typed text to its first three digits before parsing, so counts
 * stay within 0..999. Names come through caller-supplied IntFunction lookups.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import ru.mibevex.ft.domain.entity.BattleDrop;
import ru.mibevex.ft.domain.entity.BattleReward;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.SweepResult;

/** Зачистка подземелья быстрым боем: число боёв и строки лога. */
public final class SweepPlan {
    private SweepPlan() {
    }

    public static final int MAX_DIGITS = 3;
    public static final int DEFAULT_COUNT = 5;
    public static final int MODULE_AUTO_RUN = 18;
    public static final int EVENT_CHAPTER = 20;
    /** Сколько ждать ответа сервера. */
    public static final float REPLY_TIMEOUT_SECONDS = 10f;
    public static final String BAD_COUNT = "Выберите действительный номер";
    public static final String NO_VIT = "Недостаточно выносливости";
    private static final String BAG_FULL = "Инвентарь заполнен";
    private static final String NO_REPLY = "сервер не ответил";
    private static final String STOPPED = "Бой остановлен: ";
    private static final String FIGHT = "Бой ";
    private static final String FIGHT_COLOR = "ff0000";
    private static final String EXP = "Опыт+";
    private static final String EXP_COLOR = "689e50";
    private static final String LOOT = "Боевая добыча: ";

    /**
     * Whole fights affordable: vit 23 at cost 5 gives 4, and a zero or negative value gives 0.
     */
    public static int maxCount(int vit, int cost) {
        return cost > 0 && vit > 0 ? vit / cost : 0;
    }

    public static int defaultCount(int vit, int cost) {
        return Math.min(DEFAULT_COUNT, maxCount(vit, cost));
    }

    /** Оставляет до трёх цифр и урезает число до доступного по выносливости. */
    public static String clampCount(String text, int vit, int cost) {
        String digits = digits(text);
        if (digits.isEmpty()) {
            return "";
        }
        // "a1b2c3d4" keeps "123". With vit 50 and cost 6, 123 * 6 = 738 exceeds 50, so the count
        // becomes 50 / 6 = 8. The long product keeps a large cost from overflowing.
        int count = Integer.parseInt(digits);
        if ((long) count * cost > vit) {
            count = maxCount(vit, cost);
        }
        return String.valueOf(count);
    }

    public static int count(String text) {
        String digits = digits(text);
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Можно ли зачищать подземелье: пройдено ли оно; подземелья класса 1 зачищать нельзя. */
    public static boolean allowed(InstanceInfo instance, int cleared, int clearedEvent) {
        if (instance == null) {
            return false;
        }
        // The event chapter is checked before the class, so a class 1 instance in that chapter can
        // still be swept once its id is within clearedEvent.
        if (instance.chapter() == EVENT_CHAPTER) {
            // Особая глава сверяется со своим прогрессом.
            return instance.id() <= clearedEvent;
        }
        if (instance.clazz() == 1) {
            return false;
        }
        return instance.id() <= cleared;
    }

    /** Имена противников с конца списка, по строке на каждого. */
    public static String targets(int[] targetModelIds, java.util.function.IntFunction<String> unitName) {
        StringBuilder log = new StringBuilder();
        if (targetModelIds == null) {
            return "";
        }
        // Walks backwards so the last id is written first. Ids with no name are left out, and
        // every kept name ends with a newline.
        for (int i = targetModelIds.length - 1; i >= 0; i--) {
            String name = unitName.apply(targetModelIds[i]);
            if (name != null) {
                log.append(name).append('\n');
            }
        }
        return log.toString();
    }

    /**
     * Строка боя в логе: "Бой N" красным, опыт партнёров зелёным, затем добыча.
     */
    public static String fightLine(int n, SweepResult result, java.util.function.IntFunction<String> partnerName,
                                   java.util.function.IntFunction<String> itemName) {
        StringBuilder line = new StringBuilder();
        line.append(colored(FIGHT + n, FIGHT_COLOR)).append("<br>");
        List<String> gains = new ArrayList<>();
        List<BattleReward> rewards = result.rewards();
        // Rewards are listed last to first, and only partners the lookup knows get an experience
        // entry.
        for (int i = rewards.size() - 1; i >= 0; i--) {
            BattleReward reward = rewards.get(i);
            String name = partnerName.apply(reward.roleId());
            if (name != null) {
                gains.add(name + " " + colored(EXP + reward.exp(), EXP_COLOR));
            }
        }
        if (!gains.isEmpty()) {
            // The ".<br>" break follows only when at least one gain was named; the loot part has
            // no trailing break.
            line.append(join(gains)).append(".<br>");
        }
        List<BattleDrop> drops = result.drops();
        if (!drops.isEmpty()) {
            List<String> loot = new ArrayList<>();
            for (int i = drops.size() - 1; i >= 0; i--) {
                BattleDrop drop = drops.get(i);
                String name = itemName.apply(drop.itemId());
                // An unknown item falls back to its numeric id, so item 7 with count 3 and no name
                // reads "7*3".
                loot.add((name == null ? String.valueOf(drop.itemId()) : name) + '*' + drop.count());
            }
            line.append(LOOT).append(join(loot));
        }
        return line.toString();
    }

    public static String stopLine(int status) {
        if (status == 1) {
            return STOPPED + NO_VIT;
        }
        if (status == 2) {
            return STOPPED + BAG_FULL;
        }
        // Any status other than 1 or 2 gives the prefix alone, with its trailing space trimmed.
        return (STOPPED + "").trim();
    }

    /** Ответ сервера не пришёл. */
    public static String noReplyLine() {
        return STOPPED + NO_REPLY;
    }

    /**
     * Wraps text in a font tag; rgb is six hex digits without the # sign.
     */
    private static String colored(String text, String rgb) {
        return "<font color='#" + rgb + "'>" + text + "</font>";
    }

    private static String join(List<String> parts) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                line.append(", ");
            }
            line.append(parts.get(i));
        }
        return line.toString();
    }

    private static String digits(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        // Stops once three digits are collected and skips any other character, so "12a345" gives
        // "123", and null or digitless text gives the empty string.
        for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
            }
        }
        return digits.toString();
    }
}
