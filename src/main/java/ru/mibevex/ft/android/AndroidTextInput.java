/*
 * Sits in front of the game's input processor and forwards every event to it. Meanwhile it watches
 * pointer 0 for a one-finger tap that starts and ends on the same focused field. Such a tap calls
 * edit. edit copies the entry's state on the GL thread, builds the dialog on the UI thread, and
 * posts the result back with Gdx.app.postRunnable. The editing and editSequence fields are written
 * only on the GL thread. Each dialog's sequence number keeps a dismissal or result from an older
 * dialog from touching a newer one.
 */
package ru.mibevex.ft.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import ru.mibevex.ft.adapters.input.TextEntry;
import ru.mibevex.ft.adapters.input.TextFocus;

/** Android system keyboard for the {@link TextFocus} protocol. A tap on a focused field opens a
 *  dialog with an EditText on the UI thread; the result is applied on the GL thread only if the
 *  same field is still focused, on the same stage and visible. */
final class AndroidTextInput extends InputAdapter {

    private final Activity activity;
    private final Supplier<TextFocus> focus;
    /**
     * Pointers currently down, used to tell whether pointer 0 began alone.
     */
    private final Set<Integer> pointers = new HashSet<>();

    /**
     * Whatever processor was current when install last replaced it; it may be null, and then every
     * event returns false.
     */
    private InputProcessor delegate;
    private TextFocus pressedFocus;
    /**
     * True only while pointer 0 went down with no other pointer and none has joined since.
     */
    private boolean primaryGesture;
    /**
     * Set while a dialog is pending or open, so a second tap can't open another one.
     */
    private boolean editing;
    private long editSequence;

    AndroidTextInput(Activity activity, Supplier<TextFocus> focus) {
        this.activity = activity;
        this.focus = focus;
    }

    /** Puts this adapter in front of the current input processor; the game may replace the
     *  processor at any time, so this is repeated every frame. */
    void install() {
        InputProcessor current = Gdx.input.getInputProcessor();
        // Without this check, the adapter could become its own delegate and forward events to
        // itself forever.
        if (current != this) {
            delegate = current;
            Gdx.input.setInputProcessor(this);
        }
    }

    @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        pointers.add(pointer);
        if (pointer == 0) {
            pressedFocus = focus.get();
            // For example, pointer 0 down alone gives true. Pointer 0 down while pointer 1 is held
            // gives size 2, so false. A second finger joining later sets it false in the else
            // branch.
            primaryGesture = pointers.size() == 1;
            if (pressedFocus != null) pressedFocus.pressBegan();
        } else primaryGesture = false;
        return delegate != null && delegate.touchDown(screenX, screenY, pointer, button);
    }

    @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The delegate sees the release before any dialog is considered.
        boolean result = delegate != null && delegate.touchUp(screenX, screenY, pointer, button);
        pointers.remove(pointer);
        if (pointer == 0) {
            TextFocus target = focus.get();
            // The keyboard opens only if the field focused now is the same instance that was
            // focused at press time, the field allows it, and no dialog is pending.
            boolean showKeyboard = primaryGesture
                    && target != null && target == pressedFocus
                    && target.pressOpensKeyboard() && !editing;
            primaryGesture = false;
            pressedFocus = null;
            if (showKeyboard) edit(target);
        }
        return result;
    }

    /** Opens the editor dialog for the field's current entry; {@code editSequence} tells apart
     *  results of older dialogs. */
    private void edit(TextFocus target) {
        TextEntry entry = target.entry();
        // Without an entry, or with an actor off the stage, nothing opens and editing stays false.
        if (entry == null || entry.actor().getStage() == null) return;
        editing = true;
        // Pre-increment, so the first dialog is number 1, and each newer dialog outdates every
        // older sequence.
        long sequence = ++editSequence;
        // Every value the UI thread needs is copied here on the GL thread, so the dialog code
        // never reads the entry itself.
        Stage stage = entry.actor().getStage();
        TextEntry.Kind kind = entry.kind();
        boolean multiline = entry.multiline();
        String value = entry.text();
        int selectionStart = entry.selectionStart();
        int selectionEnd = entry.selectionEnd();
        // Hide libGDX's own on-screen keyboard before the dialog takes focus.
        Gdx.input.setOnscreenKeyboardVisible(false);
        activity.runOnUiThread(() -> {
            // The activity may already be finishing by the time this runs on the UI thread.
            if (activity.isFinishing() || activity.isDestroyed()) { finish(sequence); return; }
            try {
                InputMethodManager inputMethods = (InputMethodManager)
                        activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides any soft keyboard still attached to the game's window before the dialog
                // asks for its own.
                if (inputMethods != null)
                    inputMethods.hideSoftInputFromWindow(
                            activity.getWindow().getDecorView().getWindowToken(), 0);
                EditText dialogInput = new EditText(activity);
                dialogInput.setInputType(inputType(kind, multiline));
                dialogInput.setSingleLine(!multiline);
                if (kind == TextEntry.Kind.SECRET)
                    dialogInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                if (multiline) {
                    dialogInput.setMinLines(3);
                    dialogInput.setMaxLines(6);
                    dialogInput.setGravity(Gravity.TOP | Gravity.START);
                }
                dialogInput.setHint("Ввод текста");
                dialogInput.setText(value);
                // The snapshot selection is clamped into 0..length: with "hello", a start of 9
                // becomes 5 and -1 becomes 0.
                dialogInput.setSelection(
                        Math.max(0, Math.min(selectionStart, value.length())),
                        Math.max(0, Math.min(selectionEnd, value.length())));
                // Single-line fields get a Done action that submits. Secret fields also ask the
                // keyboard not to learn the input.
                dialogInput.setImeOptions((kind == TextEntry.Kind.SECRET ? EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING : 0)
                        | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | (multiline ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE));

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(kind == TextEntry.Kind.SECRET ? "Пароль" : "Ввод текста")
                        .setView(dialogInput)
                        .setPositiveButton("Готово", (ignored, which) -> {
                            String result = dialogInput.getText().toString();
                            // The selection is read on the UI thread when the button is clicked,
                            // then carried over with the text.
                            int start = dialogInput.getSelectionStart();
                            int end = dialogInput.getSelectionEnd();
                            Gdx.app.postRunnable(() -> {
                                // The result is dropped if a newer dialog exists, the focus moved,
                                // the field's entry changed, the actor changed stage, or an
                                // ancestor is hidden.
                                if (sequence != editSequence || focus.get() != target
                                    || target.entry() != entry
                                    || entry.actor().getStage() != stage
                                    || !entry.actor().ascendantsVisible()) return;
                                // Single-line results have CR and LF turned into spaces, so "a\nb"
                                // is accepted as "a b".
                                String accepted = multiline ? result
                                    : result.replace('\r', ' ').replace('\n', ' ');
                                target.input(entry, accepted, start, end);
                            });
                        })
                        // Cancel only closes the dialog; the dismiss listener resets the editing flag.
                        .setNegativeButton("Отмена", (ignored, which) -> {})
                        .create();
                // Dismissal follows the Done and Cancel buttons and any other close, and each path
                // reaches finish for this sequence.
                dialog.setOnDismissListener(ignored -> finish(sequence));
                dialogInput.setOnEditorActionListener((view, action, event) -> {
                    // Done on the keyboard of a single-line field clicks the positive button, so
                    // it takes the same path as tapping Done.
                    if (!multiline && action == EditorInfo.IME_ACTION_DONE) {
                        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positive.performClick();
                        return true;
                    }
                    return false;
                });
                dialogInput.requestFocus();
                Window window = dialog.getWindow();
                // Shows the keyboard as soon as the dialog opens and resizes the dialog above it.
                if (window != null) window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // The window token may already be gone; release the editing state and log.
                Gdx.app.postRunnable(() -> {
                    // Resets editing only if no newer dialog has started since, then logs the
                    // failure on the GL thread.
                    if (sequence == editSequence) editing = false;
                    Gdx.app.error("Android", "Не удалось открыть редактор текста", e);
                });
            }
        });
    }

    private static int inputType(TextEntry.Kind kind, boolean multiline) {
        // Kinds without their own case get plain text without suggestions. For example, a
        // multiline PROSE field gets text with sentence caps, autocorrect and the multi-line flag.
        int payload = switch (kind) {
            default -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            case PROSE -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            case NUMBER -> InputType.TYPE_CLASS_NUMBER;
            case SECRET -> InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        };
        return multiline ? payload | InputType.TYPE_TEXT_FLAG_MULTI_LINE : payload;
    }

    /**
     * Posted to the GL thread, so editing is written only there. The sequence check stops an old
     * dialog's dismissal from clearing a newer dialog's flag.
     */
    private void finish(long sequence) {
        Gdx.app.postRunnable(() -> {
            if (sequence == editSequence) editing = false;
        });
    }

    @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
        return delegate != null && delegate.touchDragged(screenX, screenY, pointer);
    }

    /**
     * A cancelled touch ends any pending tap without opening the keyboard. Any pointer's cancel
     * clears primaryGesture, but only pointer 0's clears pressedFocus.
     */
    @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        pointers.remove(pointer);
        primaryGesture = false;
        if (pointer == 0) pressedFocus = null;
        return delegate != null && delegate.touchCancelled(screenX, screenY, pointer, button);
    }

    /**
     * Key, typing, mouse-move and scroll events pass straight to the delegate and return false
     * when there is none.
     */
    @Override public boolean keyDown(int keycode) {
        return delegate != null && delegate.keyDown(keycode);
    }

    @Override public boolean keyUp(int keycode) {
        return delegate != null && delegate.keyUp(keycode);
    }

    @Override public boolean keyTyped(char character) {
        return delegate != null && delegate.keyTyped(character);
    }

    @Override public boolean mouseMoved(int screenX, int screenY) {
        return delegate != null && delegate.mouseMoved(screenX, screenY);
    }

    @Override public boolean scrolled(float amountX, float amountY) {
        return delegate != null && delegate.scrolled(amountX, amountY);
    }
}
