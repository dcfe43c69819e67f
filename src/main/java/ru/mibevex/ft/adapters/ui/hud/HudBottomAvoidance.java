/*
 * Computes how far a chat panel must rise so it clears hud actors overlapping it from below.
 * Callers run begin with the panel, add each candidate actor, then read lift, which keeps the
 * largest rise seen. The stage rectangles and the point are scratch objects reused on every call.
 */
package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Measures how far a chat panel must rise to clear the visible hud actors
 * that overlap it from below.
 */
final class HudBottomAvoidance {

    private static final float GAP = 4;

    private final Rectangle chat = new Rectangle();
    private final Rectangle obstacle = new Rectangle();
    private final Vector2 point = new Vector2();
    private float lift;

    void begin(Actor panel) {
        bounds(panel, chat);
        lift = 0;
    }

    void add(Actor actor) {
        if (!shown(actor) || actor.getWidth() <= 0 || actor.getHeight() <= 0) {
            return;
        }
        bounds(actor, obstacle);
        // An actor counts when it overlaps the panel horizontally and its top lies above the
        // panel's bottom; panel bottom 10 and obstacle top 30 give lift 30 + 4 - 10 = 24.
        if (chat.x < obstacle.x + obstacle.width
                && chat.x + chat.width > obstacle.x
                && obstacle.y + obstacle.height > chat.y) {
            lift = Math.max(lift, obstacle.y + obstacle.height + GAP - chat.y);
        }
    }

    float lift() {
        return lift;
    }

    /**
     * Visible only if the actor and every ancestor are visible.
     */
    static boolean shown(Actor actor) {
        for (Actor current = actor; current != null; current = current.getParent()) {
            if (!current.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the lower-left and upper-right corners into stage space through the shared point.
     */
    private void bounds(Actor actor, Rectangle result) {
        actor.localToStageCoordinates(point.set(0, 0));
        float left = point.x;
        float bottom = point.y;
        actor.localToStageCoordinates(point.set(actor.getWidth(), actor.getHeight()));
        result.set(left, bottom, point.x - left, point.y - bottom);
    }

}
