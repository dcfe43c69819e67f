package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The interface stages stacked over the map: a press reaches the map only when none of them covers
 * it. The windows and tabs stages cover wherever their layers do; the HUD covers only where an
 * interactive actor is hit.
 */
public final class MapPointerCover implements MapInput.PointerCover {

    private final Stage windows;
    private final Stage tabs;
    private final Stage hud;
    private final Vector2 point = new Vector2();

    public MapPointerCover(Stage windows, Stage tabs, Stage hud) {
        this.windows = windows;
        this.tabs = tabs;
        this.hud = hud;
    }

    @Override
    public boolean covered(int x, int y) {
        // Windows and tabs cover by their layers. The HUD is checked last and only by hit.
        if (layer(windows, x, y) || layer(tabs, x, y)) {
            return true;
        }
        // Each stage converts through its own viewport, so the scratch point is reset for each
        // stage.
        hud.screenToStageCoordinates(point.set(x, y));
        Actor hit = hud.hit(point.x, point.y, true);
        // A HUD actor with no input listener on it or its ancestors lets the press through to the
        // map.
        return interactive(hit, hud.getRoot());
    }

    private boolean layer(Stage stage, int x, int y) {
        stage.screenToStageCoordinates(point.set(x, y));
        return LayerInput.covers(stage.getRoot(), point.x, point.y);
    }

    /**
     * Whether the hit actor, or one of its ancestors below {@code root}, has an {@link InputListener}
     * registered, among either its ordinary or its capture listeners.
     */
    static boolean interactive(Actor hit, Actor root) {
        // The walk stops before root, so root's own listeners never count; a null hit is not
        // interactive.
        for (Actor actor = hit; actor != null && actor != root; actor = actor.getParent()) {
            for (EventListener l : actor.getListeners()) {
                if (l instanceof InputListener) {
                    return true;
                }
            }
            for (EventListener l : actor.getCaptureListeners()) {
                if (l instanceof InputListener) {
                    return true;
                }
            }
        }
        return false;
    }
}
