package ru.mibevex.ft.domain.entity;

/**
 * Одно действие события Хэллоуина, ждущее ответа сервера: id запроса, режим, цель и забег, к
 * которому оно относится. Один и тот же объект отправляется повторно, пока ответ не придёт.
 */
public final class HalloweenAction {

    /** The longest run id accepted. */
    private static final int MAX_RUN_ID = 64;

    public final String requestId;
    /** 1 - бесплатная дверь, 2 - платная дверь, 3 - набор, 4 - обмен в лавке. */
    public final int mode;
    public final int target;
    /** Забег, в котором действие было начато. */
    public final String expectedRunId;

    public HalloweenAction(String requestId, int mode, int target, String expectedRunId) {
        this.requestId = requestId;
        this.mode = mode;
        this.target = target;
        this.expectedRunId = expectedRunId;
    }

    /**
     * Годится ли id забега: от 1 до 64 латинских букв, цифр, {@code -} и {@code _}. Так он
     * безопасно ложится в сохранённую запись с разделителем {@code |}.
     */
    public static boolean validRunId(String runId) {
        if (runId == null || runId.isEmpty() || runId.length() > MAX_RUN_ID) {
            return false;
        }
        for (int i = 0; i < runId.length(); i++) {
            char c = runId.charAt(i);
            boolean letter = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
            if (!letter && !(c >= '0' && c <= '9') && c != '-' && c != '_') {
                return false;
            }
        }
        return true;
    }
}
