package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * One interface stage as a link of the input chain: every event goes to the stage, and a press
 * also stays on the layer wherever one of its visible windows lies, even on a part of it that
 * takes no input, so it never falls through to the layers and the map below.
 */
public final class LayerInput implements InputProcessor {

    private final Stage stage;
    private final Vector2 point = new Vector2();

    public LayerInput(Stage stage) {
        this.stage = stage;
    }

    /**
     * Whether a point in stage coordinates lies on the layer: on a visible, touchable child of
     * {@code root} or on anything the root's hit finds. Children that take no touches (tooltips,
     * effects) cover nothing.
     */
    public static boolean covers(Group root, float x, float y) {
        if (root == null || !root.isVisible()) {
            return false;
        }
        if (root.hit(x, y, true) != null) {
            return true;
        }
        Vector2 local = new Vector2();
        SnapshotArray<Actor> children = root.getChildren();
        for (int i = children.size - 1; i >= 0; i--) {
            Actor child = children.get(i);
            if (!child.isVisible() || child.getTouchable() == Touchable.disabled) {
                continue;
            }
            child.parentToLocalCoordinates(local.set(x, y));
            // A group that takes touches only for its children (the stage's frame wrappers, which
            // span the whole screen) covers where those children do.
            if (child instanceof Group group && child.getTouchable() == Touchable.childrenOnly) {
                if (covers(group, local.x, local.y)) return true;
                continue;
            }
            // Half-open bounds, the same as a hit: a point at x equal to the width is outside.
            if (local.x >= 0 && local.y >= 0 && local.x < child.getWidth() && local.y < child.getHeight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The stage gets the press first, so its listeners run even where the layer would keep it
        // anyway.
        boolean handled = stage.touchDown(screenX, screenY, pointer, button);
        stage.screenToStageCoordinates(point.set(screenX, screenY));
        return SceneInputRules.pressStaysOnLayer(handled, covers(stage.getRoot(), point.x, point.y));
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return stage.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return stage.touchCancelled(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return stage.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return stage.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return stage.scrolled(amountX, amountY);
    }

    @Override
    public boolean keyDown(int keycode) {
        return stage.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return stage.keyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return stage.keyTyped(character);
    }
}
