package ru.mibevex.ft.adapters.ui.module.alert;

/** Completion latch shared by one mandatory ask and its close paths. */
final class ConfirmCompletion {
    private boolean agreeing;
    private boolean finished;

    boolean agree() {
        if (finished || agreeing) {
            return false;
        }
        agreeing = true;
        return true;
    }
    void closed(Runnable onCancel) {
        if (finished) return;
        finished = true;
        // onCancel runs at most once, and never after agree() has returned true.
        if (!agreeing && onCancel != null) onCancel.run();
    }
}
