/*
 * Checks that an open world map window closes both when the HUD's map button is pressed again and
 * when the map's own «Вернуться» label is pressed. A window stage and a HUD stage share one
 * 1250x650 fitted viewport, and every touch goes through an InputMultiplexer whose first processor
 * is the window layer and whose second is the HUD. The panel's openWorldMap action is swapped for
 * a toggle that adds or closes the map. That toggle, the map's close callback and the assertions
 * all share the map window through a one-element array.
 */
package ru.mibevex.ft.adapters.ui.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.lang.reflect.Proxy;

import org.junit.Test;

import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.input.LayerInput;
import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldMapUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.boundary.ui.HudActions;

public class WorldMapCloseTest {

    /** A press and release at a point of a stage, through the input chain FtGame builds. */
    private static void press(InputMultiplexer input, Stage stage, Vector2 stagePoint) {
        Vector2 screen = stage.stageToScreenCoordinates(stagePoint);
        input.touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        input.touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
    }

    @Test
    public void theHudMapButtonAndTheReturnLinkCloseTheOpenWorldMap() {
        UiSkin ui = HeadlessUi.skin();
        FitViewport frame = new FitViewport(1250, 650);
        // Updating with the viewport's own world size and centerCamera true makes screen and stage
        // units match, so the coordinate round trip in press lands on the intended point.
        frame.update(1250, 650, true);
        UiFrameStage windows = new UiFrameStage(HeadlessUi.stub(Batch.class));
        windows.bindTo(frame, 1f);
        HudStage hud = new HudStage(HeadlessUi.stub(Batch.class), true);
        hud.bindTo(frame);
        hud.show();

        // The array lets the close callback handed to the constructor reach the window before any
        // variable holds it, because a lambda may capture only effectively final locals.
        WorldMapWindow[] map = new WorldMapWindow[1];
        map[0] = new WorldMapWindow(ui, HeadlessUi.stub(WorldMapUseCase.class),
                HeadlessUi.stub(GameDataRepository.class), HeadlessUi.stub(GlobalMapUseCase.class),
                HeadlessUi.stub(GlobalMapRepository.class), HeadlessUi.stub(AssetSource.class), () -> map[0].remove());
        // FtGame's toggleWorldMap: the map button closes the map while it is shown, else shows it.
        HudActions others = HeadlessUi.stub(HudActions.class);
        UiAssets assets = new UiAssets(new LocalAssets());
        // Every HudActions call except openWorldMap is forwarded unchanged to the plain stub, so
        // only the map button's behaviour differs from a stub panel.
        MapButtonPanel panel = new MapButtonPanel(assets, (HudActions) Proxy.newProxyInstance(
                HudActions.class.getClassLoader(), new Class<?>[] {HudActions.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("openWorldMap")) return method.invoke(others, args);
                    // hasParent tells shown from hidden. The first press adds the map to the
                    // window stage and the next one closes it.
                    if (map[0].hasParent()) map[0].close();
                    else windows.addActor(map[0]);
                    return null;
                }));
        hud.add(panel, HudScalePart.MAP);
        hud.layout();
        // The map is registered while still detached from any stage; only the first press attaches
        // it.
        windows.registerFittedFrame(map[0]);
        // With the window layer first, the second press checks that an open map window does not
        // swallow the touch meant for the HUD button.
        InputMultiplexer input = new InputMultiplexer(new LayerInput(windows), hud.input());

        // The button's centre is taken from the layout data in panel-local coordinates, then
        // converted to HUD stage coordinates.
        UiLayout.Button button = assets.layout("main").sprite("worldMapBtn").button("mapBtn");
        Vector2 mapButton = panel.localToStageCoordinates(
                new Vector2(button.x() + button.width() / 2f, button.y() + button.height() / 2f));
        // stageToScreenCoordinates overwrites the vector it is given, so each press gets a copy to
        // keep mapButton unchanged for later presses.
        press(input, hud.scene(), mapButton.cpy());
        assertTrue("the map button opens the world map", map[0].hasParent());
        press(input, hud.scene(), mapButton.cpy());
        assertFalse("the map button closes the world map over the map window layer", map[0].hasParent());

        // Reopens the map, then validates it so its children have sizes and positions before the
        // label's centre is taken.
        press(input, hud.scene(), mapButton.cpy());
        HeadlessUi.validate(map[0]);
        Actor back = null;
        // Picks the «Вернуться» label among the map's direct children; if none matches, back stays
        // null and the press below throws.
        for (Actor child : map[0].getChildren()) {
            if (child instanceof Label && "Вернуться".contentEquals(((Label) child).getText())) back = child;
        }
        // This press targets the window stage, where the map lives, rather than the HUD stage.
        press(input, windows, back.localToStageCoordinates(new Vector2(back.getWidth() / 2f, back.getHeight() / 2f)));
        assertFalse("«Вернуться» closes the world map", map[0].hasParent());
    }
}
