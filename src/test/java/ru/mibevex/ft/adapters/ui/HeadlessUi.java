package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.LocalAssets;

/**
 * The headless backend for UI tests: natives and files from the class path, and a GL that does
 * nothing, so textures, fonts and the game skin load without a window.
 */
public final class HeadlessUi {

    private static UiSkin skin;

    private HeadlessUi() {
    }

    /** Starts the backend once, and returns the game skin over the real assets. */
    public static synchronized UiSkin skin() {
        if (skin == null) {
            new HeadlessApplication(new ApplicationAdapter() { }, new HeadlessApplicationConfiguration());
            Gdx.gl = Gdx.gl20 = stub(GL20.class);
            skin = new UiSkin(UiSkin.SKIN_GAME, new UiAssets(new LocalAssets()));
        }
        return skin;
    }

    /** A stage of 1250x650 that never draws. */
    public static Stage stage() {
        skin();
        Stage stage = new Stage(new com.badlogic.gdx.utils.viewport.ScreenViewport(), stub(Batch.class));
        stage.getViewport().update(1250, 650, true);
        return stage;
    }

    /** Lays a tree out from the top, as the first draw would, so presses find their widgets. */
    public static void validate(Actor actor) {
        if (actor instanceof Layout) ((Layout) actor).validate();
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) validate(child);
        }
    }

    /** Presses and releases the left button over the middle of an actor, through the stage. */
    public static void click(Stage stage, Actor actor) {
        Vector2 point = stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
    }

    /**
     * An interface whose methods answer by name from {@code answers} (name, value, name, value...)
     * and otherwise with zero, false, an empty list or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type, Object... answers) {
        Map<String, Object> byName = new HashMap<>();
        for (int i = 0; i + 1 < answers.length; i += 2) byName.put((String) answers[i], answers[i + 1]);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (byName.containsKey(method.getName())) return byName.get(method.getName());
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class || r == short.class || r == byte.class || r == char.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == List.class) return Collections.emptyList();
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            return null;
        });
    }
}
