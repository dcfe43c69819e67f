/*
 * Finds the text entry holding keyboard focus across several stages and drives it with synthetic
 * key events. Call pressBegan before a press is dispatched; a capture listener then records any
 * entry the press lands on, and pressOpensKeyboard compares both against the focus afterwards.
 * Text, backspace and enter go to whatever processor Gdx currently has, so stages receive them as
 * ordinary key events.
 */
package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/** Finds the focused text entry across the given stages and feeds it keyboard input. */
public final class TextFocus {

    private final Stage[] stages;
    /**
     * Focus snapshot from pressBegan, used to tell whether the press moved focus.
     */
    private Actor focusedAtPress;
    private Actor pressed;
    /**
     * Reused while the same TextField stays focused, so repeated entry() calls return one wrapper.
     */
    private TextFieldEntry wrapped;
    private final Vector2 corner = new Vector2();
    private final ProcessorKeys keys = new ProcessorKeys();

    public TextFocus(Stage... stages) {
        // Copied, so later changes to the caller's array do not change the stages searched.
        this.stages = stages.clone();
        // Remembers which entry, if any, a press landed on.
        var watcher = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Walks up from the target, so a press on a child of an entry still counts as a
                // press on the entry.
                for (var actor = event.getTarget(); actor != null; actor = actor.getParent()) {
                    if (isEntry(actor)) {
                        pressed = actor;
                        break;
                    }
                }
                // Returning false leaves the touch to the stage's ordinary listeners.
                return false;
            }
        };
        for (var stage : this.stages) {
            stage.getRoot().addCaptureListener(watcher);
        }
    }

    public void pressBegan() {
        focusedAtPress = focusedActor();
        // Cleared here, so an entry from an earlier press cannot count for this one.
        pressed = null;
    }

    /**
     * Whether the press that just landed should open the keyboard: an entry holds focus and either
     * gained it since the press began or is the entry the press landed on.
     */
    public boolean pressOpensKeyboard() {
        var focused = focusedActor();
        // With field A focused before the press, a press on A gives true, and a press elsewhere
        // that leaves A focused gives false.
        return focused != null && (focused != focusedAtPress || focused == pressed);
    }

    public TextEntry entry() {
        var focused = focusedActor();
        if (focused instanceof TextEntry) {
            return (TextEntry) focused;
        }
        if (focused instanceof TextField) {
            if (wrapped == null || wrapped.field != focused) {
                wrapped = new TextFieldEntry((TextField) focused);
            }
            return wrapped;
        }
        return null;
    }

    public boolean screenBounds(TextEntry entry, Rectangle out) {
        var actor = entry.actor();
        // A detached actor has no screen position, so out is left untouched.
        if (actor.getStage() == null) {
            return false;
        }
        actor.localToScreenCoordinates(corner.set(0f, 0f));
        float screenX = corner.x;
        float screenY = corner.y;
        actor.localToScreenCoordinates(corner.set(actor.getWidth(), actor.getHeight()));
        // Min and abs order the corners, because stage y runs up while screen y runs down.
        out.set(Math.min(screenX, corner.x), Math.min(screenY, corner.y),
                Math.abs(corner.x - screenX), Math.abs(corner.y - screenY));
        return true;
    }

    public void input(TextEntry entry, String value, int selectionStart, int selectionEnd) {
        TextMirror.apply(entry, keys, value, selectionStart, selectionEnd);
    }

    public void enter() {
        keys.enter();
    }

    public void keyDown(int keyCode) {
        var processor = Gdx.input.getInputProcessor();
        if (processor != null) {
            processor.keyDown(keyCode);
        }
    }

    public void keyUp(int keyCode) {
        var processor = Gdx.input.getInputProcessor();
        if (processor != null) {
            processor.keyUp(keyCode);
        }
    }

    public void keyTyped(char character) {
        keys.type(character);
    }

    private Actor focusedActor() {
        // The first stage whose keyboard focus is an entry still on that stage and visible.
        for (var stage : stages) {
            var focused = stage.getKeyboardFocus();
            // A stage may still name an actor that was removed or hidden, so such an actor is
            // skipped.
            if (focused != null && isEntry(focused) && focused.getStage() == stage
                    && focused.ascendantsVisible()) {
                return focused;
            }
        }
        return null;
    }

    private static boolean isEntry(Actor actor) {
        // Disabled TextFields are not entries, while any TextEntry counts.
        return actor instanceof TextEntry
                || actor instanceof TextField && !((TextField) actor).isDisabled();
    }

    private static final class ProcessorKeys implements TextMirror.Keys {

        public void type(char character) {
            var processor = Gdx.input.getInputProcessor();
            if (processor != null) {
                processor.keyTyped(character);
            }
        }

        public void backspace() {
            var processor = Gdx.input.getInputProcessor();
            if (processor != null) {
                processor.keyDown(Input.Keys.BACKSPACE);
                // Sent as a full down, typed, up sequence, so listeners acting on either the key
                // code or the typed character see it.
                processor.keyTyped((char) 8);
                processor.keyUp(Input.Keys.BACKSPACE);
            }
        }

        public void enter() {
            var processor = Gdx.input.getInputProcessor();
            if (processor != null) {
                processor.keyDown(Input.Keys.ENTER);
                processor.keyTyped((char) 13);
                processor.keyUp(Input.Keys.ENTER);
            }
        }
    }
}
