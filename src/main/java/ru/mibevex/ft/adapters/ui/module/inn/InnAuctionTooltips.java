/*
 * Keeps at most one auction tooltip open, with each anchor carrying a Binding that drives its
 * Tooltip directly while active, pinned and stage hold the shared state. Mouse hover shows and
 * hides a tooltip unless one is pinned; a primary-button tap shows and pins it, and a second tap
 * on the same anchor closes it. While a tooltip is open, a stage capture listener closes it when a
 * touch lands on any other actor.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;

import ru.mibevex.ft.adapters.ui.hud.HudTooltip;

/**
 * Диспетчер подсказок аукциона трактира: одновременно показан не более одного тултипа.
 *
 * <p>Hover показывает то, что находится под курсором; tap закрепляет выбранный тултип до повторного тапа
 * по нему или тапа снаружи.
 */
final class InnAuctionTooltips {
    private Binding active;
    private boolean pinned;
    private Stage stage;

    /**
     * Capture runs before the target's own listeners, so a tap elsewhere closes the tooltip first;
     * returning false lets the event go on.
     */
    private final InputListener outside = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (active != null && event.getTarget() != active.anchor) {
                hide();
            }
            return false;
        }
    };

    /**
     * Removes any existing Binding from the anchor, closing it first, iterating backwards so
     * removals do not shift unvisited indices; a null tooltip only unbinds. The Tooltip is never
     * added as a listener itself.
     */
    void bind(Actor anchor, Tooltip<?> tooltip) {
        for (int index = anchor.getListeners().size - 1; index >= 0; index--) {
            EventListener listener = anchor.getListeners().get(index);
            if (listener instanceof Binding old) {
                if (active == old) {
                    hide();
                }
                old.tooltip.hide();
                anchor.removeListener(old);
            }
        }
        if (tooltip == null) {
            return;
        }
        tooltip.setInstant(true);
        tooltip.setTouchIndependent(true);
        tooltip.getContainer().setName("inn-auction-tooltip");
        anchor.addListener(new Binding(anchor, tooltip));
    }

    /**
     * Also clears stage, so the next show has to register the capture listener again.
     */
    void hide() {
        if (active != null) {
            active.tooltip.hide();
        }
        active = null;
        pinned = false;
        if (stage != null) {
            stage.removeCaptureListener(outside);
        }
        stage = null;
    }

    /**
     * A pin counts only while the container is still attached, so if the tooltip disappears some
     * other way, hover works again.
     */
    private boolean pinned() {
        return pinned && active != null && active.tooltip.getContainer().hasParent();
    }

    private final class Binding extends InputListener {
        private final Actor anchor;
        private final Tooltip<?> tooltip;

        Binding(Actor anchor, Tooltip<?> tooltip) {
            this.anchor = anchor;
            this.tooltip = tooltip;
        }

        @Override
        public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
            // Pointer -1 is the mouse; touches are left to touchDown.
            if (pointer == -1 && !pinned()) {
                show(event, x, y);
            }
        }

        @Override
        public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
            if (pointer == -1 && active == this && !pinned()) {
                hide();
            }
        }

        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            if (active == this && !pinned()) {
                tooltip.mouseMoved(event, x, y);
            }
            return false;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (button != 0) {
                return false;
            }
            if (active == this && pinned()) {
                hide();
            } else {
                show(event, x, y);
                // Set after show, because show calls hide, which clears pinned.
                pinned = true;
            }
            return true;
        }

        private void show(InputEvent event, float x, float y) {
            hide();
            active = this;
            // hide() has just cleared stage, so the listener is added on every show; with no stage
            // the binding stays active but nothing appears.
            if (stage == null) {
                stage = anchor.getStage();
                if (stage == null) {
                    return;
                }
                stage.addCaptureListener(outside);
            }
            tooltip.enter(event, x, y, -1, null);
            // If enter left the container detached, the HudTooltip manager is asked to show
            // instantly.
            if (!tooltip.getContainer().hasParent()) {
                HudTooltip.manager().instant();
            }
        }
    }
}
