/*
 * Builds the opening-day hub window from its layout pack: a close button, a centred caption and
 * three entries, each routed to one method of the open-server use case. Each entry is built by
 * banner, which gives the same Runnable to the banner image button and to its smaller go button,
 * so a click on either one opens the same tab. The window holds no state of its own after
 * construction.
 */
package ru.mibevex.ft.adapters.ui.module.openserver;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;

/**
 * Окно «Старта» (openserverawards) с тремя пунктами: рейтинг уровней,
 * рейтинг пополнений, рейтинг боевой мощи. Каждый пункт — баннер и кнопка go;
 * клик по любому из них открывает соответствующую вкладку.
 */
public final class OpenServerHubWindow extends PackWindow {
    static final String PACK = "openserverawards";

    private static final float CLOSE_X = 547f;
    private static final float CLOSE_Y = 38f;
    private static final float TITLE_X = 166f;
    private static final float TITLE_Y = 30f;
    private static final float TITLE_WIDTH = 259f;
    private static final float TITLE_HEIGHT = 31f;

    public OpenServerHubWindow(UiSkin ui, OpenServerUseCase openServer, Runnable onClose) {
        super(ui, PACK, onClose);

        addClose(CLOSE_X, CLOSE_Y);

        Label title = new CaptionLabel(OpenServerText.HUB_TITLE, ui.skin(), true);
        title.setAlignment(Align.center);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

        // The order of these calls sets only the order in which actors are added; every position
        // comes from the layout elements named here.
        banner(ui, "levelBtn", "goLevel", openServer::openLevelRace);
        banner(ui, "payBtn", "goPay", openServer::openRecharge);
        banner(ui, "fightBtn", "goFight", openServer::openFightRank);
    }

    private void banner(UiSkin ui, String bannerElement, String goElement, Runnable action) {
        addActor(new PackButton(ui, PACK, layout, bannerElement, false, action));
        PackButton go = new PackButton(ui, PACK, "go", layout.sprite("go").frames(), false, action);
        // The go button takes its frames from the shared "go" sprite but its bounds from the
        // entry's own element. x and y are rounded to whole pixels; width and height are used as
        // given.
        go.setBounds(Math.round(layout.x(goElement)), Math.round(layout.y(goElement)),
                layout.width(goElement), layout.height(goElement));
        addActor(go);
    }
}
