package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.utils.Array;

import java.util.function.Predicate;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * The game's hover tooltips: one shared manager for every stage, text tooltips in the skin's
 * default style, and the helpers that swap, detach and show tooltips on an actor.
 */
public final class HudTooltip {

    /** Seconds of hover before the first tooltip appears; instant tooltips skip it. */
    private static final float INITIAL_TIME = 0.4f;

    private static final TooltipManager MANAGER = new TooltipManager();

    static {
        MANAGER.initialTime = INITIAL_TIME;
    }

    private HudTooltip() {
    }

    /** The manager every tooltip of the game shares, so hiding all of them is one call. */
    public static TooltipManager manager() {
        return MANAGER;
    }

    /**
     * Hides every tooltip when the wheel turns over the stage: a scrolled list would otherwise leave
     * a tooltip standing over a row that has moved away.
     */
    public static void hideOnScroll(Stage stage) {
        stage.addCaptureListener(new InputListener() {
            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                MANAGER.hideAll();
                // The scroll itself goes on to the pane under the pointer.
                return false;
            }
        });
    }

    /** A plain text tooltip; an empty text shows nothing until {@link #setText} fills it. */
    public static TextTooltip text(UiSkin ui, String text) {
        return new Text(text, ui);
    }

    /**
     * A tooltip that leads with a name and follows with a paragraph: the title alone when there is
     * no description, else a blank line between the two.
     */
    public static TextTooltip titled(UiSkin ui, String title, String description) {
        String body = description == null || description.isEmpty() ? title : title + "\n\n" + description;
        return new Text(body, ui);
    }

    /** Changes a tooltip's text; a shown tooltip is re-measured, an emptied one hides. */
    public static void setText(TextTooltip tooltip, String text) {
        if (tooltip == null) {
            return;
        }
        String value = text == null ? "" : text;
        tooltip.getActor().setText(value);
        if (!tooltip.getContainer().hasParent()) {
            return;
        }
        if (value.isEmpty()) {
            tooltip.hide();
        } else {
            tooltip.getContainer().pack();
        }
    }

    /** The exact amount of a shortened figure, one hover away on its label. */
    public static void number(UiSkin ui, Label label, long amount) {
        number(ui, label, String.valueOf(amount));
    }

    /** The full text of a shortened label, one hover away; it replaces the label's earlier one. */
    public static void number(UiSkin ui, Label label, String text) {
        replace(label, listener -> listener instanceof Number, new Number(text, ui));
    }

    /** Drops the label's {@link #number} tooltip. */
    public static void clearNumber(Label label) {
        replace(label, listener -> listener instanceof Number, null);
    }

    /**
     * Removes every listener of the actor that {@code match} accepts, hiding any such tooltip that
     * is up, then adds {@code next} unless it is null.
     */
    public static void replace(Actor actor, Predicate<EventListener> match, EventListener next) {
        Array<EventListener> listeners = actor.getListeners();
        // Walked backwards, so removing does not skip the listener after a removed one.
        for (int i = listeners.size - 1; i >= 0; i--) {
            EventListener listener = listeners.get(i);
            if (listener == next || !match.test(listener)) {
                continue;
            }
            if (listener instanceof Tooltip) {
                ((Tooltip<?>) listener).hide();
            }
            actor.removeListener(listener);
        }
        if (next != null && !listeners.contains(next, true)) {
            actor.addListener(next);
        }
    }

    /** Takes the tooltip off the actor and hides it if it is up. */
    public static void detach(Actor actor, Tooltip<?> tooltip) {
        if (tooltip == null) {
            return;
        }
        tooltip.hide();
        actor.removeListener(tooltip);
    }

    /** Shows the tooltip at once over the anchor, as if the pointer had just entered it. */
    public static void show(Actor anchor, Tooltip<?> tooltip) {
        Stage stage = anchor.getStage();
        if (stage == null) {
            return;
        }
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.enter);
        event.setStage(stage);
        event.setTarget(anchor);
        event.setListenerActor(anchor);
        event.setPointer(-1);
        // Pointer -1 is a mouse hover, which a tooltip always accepts.
        tooltip.enter(event, anchor.getWidth() * 0.5f, anchor.getHeight() * 0.5f, -1, null);
        if (!tooltip.getContainer().hasParent()) {
            MANAGER.instant();
        }
    }

    /** A text tooltip that stays down while its text is empty. */
    private static class Text extends TextTooltip {

        Text(String text, UiSkin ui) {
            super(text == null ? "" : text, MANAGER, ui.skin());
        }

        @Override
        public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
            if (getActor().getText().length == 0) {
                return;
            }
            super.enter(event, x, y, pointer, fromActor);
        }
    }

    /** The {@link #number} tooltip, told apart so it can be swapped without touching others. */
    private static final class Number extends Text {

        Number(String text, UiSkin ui) {
            super(text, ui);
        }
    }
}
