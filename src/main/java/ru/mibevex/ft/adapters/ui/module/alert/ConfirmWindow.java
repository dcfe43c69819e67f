package ru.mibevex.ft.adapters.ui.module.alert;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;

public final class ConfirmWindow extends TabWindow {
    private static final float WIDTH = 360f;
    private static final float HEIGHT = 180f;
    private static final float TEXT_WIDTH = 320f;
    private static final float TEXT_HEIGHT = 88f;
    private static final float CHECK_HEIGHT = 20f;
    private static final float CHECK_PAD = 6f;
    private static final float BUTTON_WIDTH = 96f;
    private static final float BUTTON_HEIGHT = 26f;

    private static final String DONT_ASK = "Больше не спрашивать";
    private ConfirmCompletion mandatoryCompletion;
    private Runnable mandatoryCancel;
    /** Removal from the stage counts as closing for a mandatory ask. */
    @Override protected void setStage(Stage stage) {
        // Read before super.setStage changes getStage(). Only a move from a stage to null counts,
        // not being added to one.
        boolean detached = getStage() != null && stage == null;
        super.setStage(stage);
        // closed() ignores repeats, so a close and a later removal run onCancel once between them.
        if (detached && mandatoryCompletion != null) mandatoryCompletion.closed(mandatoryCancel);
    }
    /**
     * Confirmation without the "Больше не спрашивать" checkbox; the "Cancel" button only closes.
     * @param ui factory
     * @param text message text
     * @param onYes callback "yes"
     * @param onClose "close" callback; may be null
     */
    public ConfirmWindow(UiSkin ui, String text, Runnable onYes, Runnable onClose) {
        this(ui, null, null, text, onYes, null, onClose);
    }
    /**
     * Confirmation with an explicit "Cancel" callback.
     * @param ui factory
     * @param text message text
     * @param onYes callback "yes"
     * @param onNo callback "no" (the "Cancel" button); may be null
     * @param onClose "close" callback; may be null
     */
    public ConfirmWindow(UiSkin ui, String text, Runnable onYes, Runnable onNo, Runnable onClose) {
        this(ui, null, null, text, onYes, onNo, onClose);
    }
    /** Confirmation with the checkbox for a named operation.
     * Without onNo: the "Cancel" button - close. */
    public ConfirmWindow(UiSkin ui, ConfirmPolicy policy, String key, String text, Runnable onYes, Runnable onClose) {
        this(ui, policy, key, text, onYes, null, onClose);
    }
    /** Confirmation with the checkbox and a callback for the "Cancel" button. */
    public ConfirmWindow(UiSkin ui, ConfirmPolicy policy, String key, String text, Runnable onYes, Runnable onNo, Runnable onClose) {
        this(ui, policy, key, text, onYes, onNo, onClose, null, null);
    }
    /** Confirmation that runs onCancel once if it ends in any way other than "yes". */
    public static ConfirmWindow mandatory(UiSkin ui, String text, Runnable onYes,
                                          Runnable onCancel, Runnable onClose) {
        // No policy and no key, so a mandatory ask never shows the checkbox.
        return new ConfirmWindow(ui, null, null, text, onYes, null, onClose, onCancel, new ConfirmCompletion());
    }
    private ConfirmWindow(UiSkin ui, ConfirmPolicy policy, String key, String text,
                          Runnable onYes, Runnable onNo, Runnable onClose,
                          Runnable onCancel, ConfirmCompletion completion) {
        // The checkbox row adds one button height, e.g. 180 + 26 = 206.
        super(ui, "Подтверждение", WIDTH, HEIGHT + (offersCheckbox(policy, key) ? BUTTON_HEIGHT : 0f), () -> {
            if (onClose != null) onClose.run();
            // Runs after onClose and cancels only if no "yes" was accepted.
            if (completion != null) completion.closed(onCancel);
        });
        this.mandatoryCompletion = completion;
        this.mandatoryCancel = onCancel;
        // The leading space separates the label from the box.
        CheckBox dontAsk = offersCheckbox(policy, key) ? new CheckBox(" " + checkboxText(key), ui.skin()) : null;
        Label message = new Label(text, ui.skin(), "default");
        message.setWrap(true);
        message.setAlignment(Align.center);
        TextButton yes = new TextButton("Да", ui.skin());
        yes.setName("confirm-yes");
        yes.addListener(new ClickListener() {
            @Override public void clicked(InputEvent e, float x, float y) {
                // For a mandatory ask, this ignores a second "yes" and any "yes" after the window
                // has closed.
                if (completion != null && !completion.agree()) return;
                // agree() has already run, so any closed() call from closing sees the ask as
                // agreed and skips onCancel.
                close();
                // dontAsk is non-null only when policy is non-null. An unchecked box is passed as
                // false.
                if (dontAsk != null) policy.remember(key, dontAsk.isChecked());
                if (onYes != null) onYes.run();
            }
        });
        TextButton cancel = new TextButton("Отмена", ui.skin());
        cancel.setName("confirm-cancel");
        cancel.addListener(new ClickListener() {
            @Override public void clicked(InputEvent e, float x, float y) {
                // Mandatory windows pass no onNo. Their onCancel runs only through
                // ConfirmCompletion.closed.
                close();
                if (onNo != null) onNo.run();
            }
        });
        Table buttons = new Table();
        buttons.add(yes).size(BUTTON_WIDTH, BUTTON_HEIGHT).padRight(12f);
        buttons.add(cancel).size(BUTTON_WIDTH, BUTTON_HEIGHT);
        body.center();
        body.add(message).width(TEXT_WIDTH).height(TEXT_HEIGHT).row();
        if (dontAsk != null) body.add(dontAsk).height(CHECK_HEIGHT).padTop(CHECK_PAD).row();
        body.add(buttons).padTop(8f);
    }
    /** Only a named key with a policy gets the checkbox. */
    private static boolean offersCheckbox(ConfirmPolicy policy, String key) {
        // A key without a policy gets no checkbox.
        return policy != null && policy.offersCheckbox(key);
    }
    private static String checkboxText(String key) {
        if (ConfirmKey.DARK_WORLD_ENTRY.equals(key)) return "Не спрашивать до конца сессии";
        if (ConfirmKey.TALENT_GOLD.equals(key)) return "Не спрашивать больше";
        return DONT_ASK;
    }

    /** Abstraction of asking the user. Keyed asks let a named operation respect a "don't ask again" checkbox. */
    public interface Ask {
        /**
         * Implementations that don't override this drop the key and ask with the plain text.
         */
        default void ask(String key, String text, Runnable onYes) { ask(text, onYes); }
        void ask(String text, Runnable onYes);
    }
}
