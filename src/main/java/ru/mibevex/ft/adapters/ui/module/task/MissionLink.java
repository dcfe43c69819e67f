package ru.mibevex.ft.adapters.ui.module.task;

import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;

/**
 * Decoded {@code event:} link from a mission's HTML, of the form
 * {@code event:<type>,<arg0>,<arg1>,...}. The meaning of the arguments depends on the type:
 * <pre>{@code
 * event:0,<itemId>
 * event:1,<npcId>
 * event:2,<instanceId>
 * event:3,<enemyId>,<instanceId>
 * event:4,<view>,<param>
 * }</pre>
 * Clicks are debounced at {@value #CLICK_GAP_MS} ms.
 */
public final class MissionLink implements TaskNavUseCase.Link {

    public static final int TYPE_NPC = 1;
    public static final int TYPE_BATTLE = 2;
    public static final int TYPE_MAP = 3;
    public static final int TYPE_VIEW = 4;

    /** Minimum gap between accepted clicks, in milliseconds. */
    public static final long CLICK_GAP_MS = 500L;

    private static final String PREFIX = "event:";

    private final int type;
    private final String[] args;

    private MissionLink(final int type, final String[] args) {
        this.type = type;
        this.args = args;
    }

    /** Decodes a raw {@code href} value, or {@code null} if it is not an {@code event:} link. */
    public static MissionLink parse(final String url) {
        // A url no longer than the six-character prefix cannot hold a type and an argument, so
        // there is nothing to decode.
        if (url == null || url.length() <= PREFIX.length() || !url.startsWith(PREFIX)) {
            return null;
        }
        // The limit -1 keeps trailing empty fields, so argument positions stay fixed:
        // "event:4,View," gives args ["View", ""].
        final String[] parts = url.substring(PREFIX.length()).split(",", -1);
        // A type with no argument after it, such as "event:5", is rejected.
        if (parts.length < 2) {
            return null;
        }
        final String[] rest = new String[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            rest[i - 1] = parts[i];
        }
        // A non-numeric type becomes 0 and then reads as an item link. For example, "event:3,12,7"
        // gives type 3 with args ["12", "7"].
        return new MissionLink(number(parts[0]), rest);
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public int npcId() {
        // This reads the first argument whatever the type is.
        return number(arg(0));
    }

    @Override
    public int itemId() {
        return type == 0 ? number(arg(0)) : 0;
    }

    @Override
    public int enemyId() {
        return type == TYPE_MAP ? number(arg(0)) : 0;
    }

    @Override
    public int instanceId() {
        return type == TYPE_BATTLE
                ? number(arg(0))
                : type == TYPE_MAP ? number(arg(1)) : 0;
    }

    @Override
    public String view() {
        return type == TYPE_VIEW ? arg(0) : "";
    }

    @Override
    public int viewParam() {
        return type == TYPE_VIEW ? number(arg(1)) : 0;
    }

    /** The {@code index}-th extra argument after the type, or {@code ""} when absent. */
    public String arg(final int index) {
        return index >= 0 && index < args.length ? args[index] : "";
    }

    /**
     * Debounce gate: returns {@code true} and remembers {@code nowMillis} when more than
     * {@value #CLICK_GAP_MS} ms have passed since the last accepted click, otherwise
     * returns {@code false}.
     */
    public static boolean allowClick(final long nowMillis) {
        // The state is static, so every link shares one gate. The gap must exceed 500 ms: after an
        // accepted click at 1000, a click at 1500 is refused and one at 1501 is accepted.
        if (nowMillis - lastClickTime > CLICK_GAP_MS) {
            lastClickTime = nowMillis;
            return true;
        }
        return false;
    }

    private static long lastClickTime;

    /** Forgets the debounce state. */
    static void resetClicks() {
        lastClickTime = 0L;
    }

    /**
     * Surrounding spaces are tolerated. Empty or non-numeric text gives 0, so a missing argument
     * reads as id 0.
     */
    private static int number(final String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (final NumberFormatException ignored) {
            return 0;
        }
    }
}
