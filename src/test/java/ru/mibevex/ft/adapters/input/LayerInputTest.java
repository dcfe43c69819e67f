package ru.mibevex.ft.adapters.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;

public class LayerInputTest {

    @Test
    public void aPressOnTheTopOfAWindowsCloseButtonClosesItAndStaysOnItsLayer() {
        UiSkin ui = HeadlessUi.skin();
        // A batch that draws nothing but keeps the matrices and colour a window asks for while drawing.
        Stage tabs = new Stage(new ScreenViewport(), HeadlessUi.stub(Batch.class, "getTransformMatrix", new Matrix4(),
                "getProjectionMatrix", new Matrix4(), "getColor", new Color()));
        tabs.getViewport().update(1250, 650, true);
        int[] closed = {0};
        ConfirmWindow window = new ConfirmWindow(ui, "Выбросить?", () -> { }, () -> closed[0]++);
        tabs.addActor(window);
        window.center(1250, 650);
        // A window places its title row as it draws its background.
        tabs.draw();
        // The close button's top hangs over the window's top edge, where the bag's lies over a top icon.
        Actor close = window.getTitleTable().getChildren().peek();
        Vector2 screen = tabs.stageToScreenCoordinates(
                close.localToStageCoordinates(new Vector2(close.getWidth() / 2, close.getHeight() - 2)));
        LayerInput input = new LayerInput(tabs);
        assertTrue(input.touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT));
        input.touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        assertEquals(1, closed[0]);
    }
}
