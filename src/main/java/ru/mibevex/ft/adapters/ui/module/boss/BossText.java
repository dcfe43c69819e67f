package ru.mibevex.ft.adapters.ui.module.boss;

import com.badlogic.gdx.graphics.Color;

/**
 * The texts and number formats of the boss screen.
 */
public final class BossText {

    /** The boost readout: the current bonus, its price and the limit. */
    public static final String BOOST_NOW = "Прибавка: ";
    public static final String BOOST_PRICE = "Цена: ";
    public static final String BOOST_LIMIT = "Предел";

    /** The tooltips of the buttons of this screen. */
    public static final String AUTO_HINT =
            "Авто-атака: подбежать к боссу и бить его, как только выйдет откат";
    public static final String BOOST_HINT = "Воодушевление: прибавка к урону за золото";
    public static final String REVIVE_HINT = "Возродиться сразу — за золото";

    /** The green of the boost figures. */
    public static final Color GREEN = new Color(0x3ECB19FF);

    /** The red of a refusal written to the chat. */
    public static final int CHAT_REFUSAL = 0xFF0000;

    /** Placed between the record holder's name and the record damage. */
    public static final String RECORD = ": урон ";

    /** The label of the player's own damage. */
    public static final String MY_DAMAGE = "Урон: ";

    /** The level suffix after the boss's name. */
    public static final String LEVEL_SUFFIX = " ур.";

    /**
     * Minutes never wrap into hours: 3725000 ms reads 62:05. Zero or less reads 00:00, and part
     * seconds are truncated.
     */
    public static String clock(float ms) {
        int totalSeconds = ms <= 0 ? 0 : (int) (ms / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return two(minutes) + ":" + two(seconds);
    }

    /**
     * Writes a number with its digits grouped in threes, separated by spaces; negative values
     * show as 0.
     */
    public static String amount(long value) {
        if (value < 0) return "0";
        String digits = Long.toString(value);
        StringBuilder out = new StringBuilder();
        // The leading group holds the leftover digits. 1234567 gives "1 234 567"; 123456 gives a
        // full first group, "123 456".
        int head = digits.length() % 3;
        if (head == 0) head = 3;
        out.append(digits, 0, head);
        for (int i = head; i < digits.length(); i += 3) {
            out.append(' ').append(digits, i, i + 3);
        }
        return out.toString();
    }

    /**
     * A damage share in percent, rounded half up to two decimal places.
     */
    public static String percent(float share) {
        if (share <= 0) return "0.00%";
        // The share is already in percent: 3.14159 rounds to 314 hundredths.
        long hundredthsPercent = Math.round(share * 100.0);
        // Hundredths are zero-padded: 305 reads "3.05%".
        return hundredthsPercent / 100 + "." + two((int) (hundredthsPercent % 100)) + "%";
    }

    /** The question asked before gold is spent on an immediate revive. */
    public static String reviveConfirm(int price) {
        return "Потратить " + price + " золота на немедленное возрождение?";
    }

    private static String two(int value) {
        // Pads single digits only; larger values keep all their digits.
        return value < 10 ? "0" + value : Integer.toString(value);
    }

    private BossText() {}
}
