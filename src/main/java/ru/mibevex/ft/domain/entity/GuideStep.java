/*
 * Holds one step of a guide sequence: links to the next and restart steps, a list of ignored
 * steps, start and end trigger codes that GuideSignal matches against, and target and display
 * values. The constructor normalises input so the getters never return null. Null strings become
 * empty strings, and a null or empty ignore list becomes {0}. parseIgnoreSteps turns a
 * '|'-separated text into the int array this constructor accepts, using a strict digit parser of
 * its own.
 */
package ru.mibevex.ft.domain.entity;

public final class GuideStep {
    public static final int NO_GUIDE = -2;
    public static final int FINISH = 10_000;
    public static final int START_CLICK_NPC_NAME = 0;
    public static final int START_CLICK_ENEMY_NAME = 1;
    public static final int START_BAG_WEAPON = 9;
    public static final int START_INSTACE_ENEMY_START = 12;
    public static final int START_CLICK_TASK_NAME = 60;
    public static final int START_CRYSTAL_COLLECT = 73;
    public static final int START_DRAW_RECT = 999;
    public static final int START_DRAW_RECT2 = 998;
    public static final int END_CLICK = 0;
    public static final int END_FINISH_TASK = 1;
    public static final int END_FINISH_STEP = 3;
    public static final int END_DROG_POSITION = 4;
    public static final int END_DROG_EQUIP = 5;
    public static final int END_BOLA_SKILL = 6;
    public static final int END_EQUIP_AOYI = 7;
    public static final int END_BOLA_DROG_EQUIP = 8;
    public static final int END_DROG_POSITION_2 = 9;
    public static final int END_EQUIP_TWO_MAGIC = 10;

    private final int id;
    private final int nextStep;
    private final int restartStep;
    private final int[] ignoreSteps;
    private final int startType;
    private final int endType;
    private final int targetId;
    private final String targetStr;
    private final int targetIndex;
    private final int arrow;
    private final String rect;
    private final String viewId;
    private final String txt;
    private final int txtX;
    private final int txtY;

    public GuideStep(int id, int nextStep, int restartStep, int[] ignoreSteps,
                     int startType, int endType, int targetId, String targetStr,
                     int targetIndex, int arrow, String rect, String viewId,
                     String txt, int txtX, int txtY) {
        this.id = id;
        this.nextStep = nextStep;
        this.restartStep = restartStep;
        // The array is cloned in here and cloned again in ignoreSteps(), so neither the caller nor
        // a reader can change the stored values.
        this.ignoreSteps = ignoreSteps == null || ignoreSteps.length == 0
                ? new int[] {0} : ignoreSteps.clone();
        this.startType = startType;
        this.endType = endType;
        this.targetId = targetId;
        this.targetStr = targetStr == null ? "" : targetStr;
        this.targetIndex = targetIndex;
        this.arrow = arrow;
        this.rect = rect == null ? "" : rect;
        this.viewId = viewId == null ? "" : viewId;
        this.txt = txt == null ? "" : txt;
        this.txtX = txtX;
        this.txtY = txtY;
    }

    /** '|'로 나뉜 정수 목록을 읽는다. 숫자가 아닌 조각은 0이 된다. */
    public static int[] parseIgnoreSteps(String raw) {
        String value = raw == null ? "" : raw;
        // There is always one more piece than there are separators, so the array is sized before
        // any parsing.
        int count = 1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '|') count++;
        }
        int[] steps = new int[count];
        int from = 0;
        for (int i = 0; i < count; i++) {
            int to = value.indexOf('|', from);
            // The last piece has no trailing bar, so it runs to the end of the string.
            if (to < 0) to = value.length();
            steps[i] = number(value.substring(from, to));
            from = to + 1;
        }
        return steps;
    }

    /**
     * Accepts only an optional leading '-' followed by ASCII digits, after trimming. A blank
     * piece, a lone "-", "+5" or "1.5" each give 0 instead of throwing.
     */
    private static int number(String raw) {
        String text = raw.trim();
        if (text.isEmpty()) return 0;
        boolean negative = text.charAt(0) == '-';
        int i = negative ? 1 : 0;
        if (i == text.length()) return 0;
        int result = 0;
        for (; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') return 0;
            result = result * 10 + c - '0';
        }
        return negative ? -result : result;
    }

    public int id() { return id; }
    public int nextStep() { return nextStep; }
    public int restartStep() { return restartStep; }
    /**
     * Returns a fresh copy on each call.
     */
    public int[] ignoreSteps() { return ignoreSteps.clone(); }
    public int startType() { return startType; }
    public int endType() { return endType; }
    public int targetId() { return targetId; }
    public String targetStr() { return targetStr; }
    public int targetIndex() { return targetIndex; }
    public int arrow() { return arrow; }
    public String rect() { return rect; }
    public String viewId() { return viewId; }
    public String txt() { return txt; }
    public int txtX() { return txtX; }
    public int txtY() { return txtY; }
}
