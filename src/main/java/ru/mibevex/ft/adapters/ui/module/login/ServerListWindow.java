/*
 * Shows a framed, titled list of servers laid out from the "server_list" pack. update rebuilds the
 * rows group from scratch, stacking one row per server from the top of the list area downward;
 * each row is a group with a background image and a name label, and offline servers get a suffix
 * on the label. Hovering a row swaps its background between rowUp and rowOver, and clicking passes
 * that row's server to auth.selectServer. The window keeps no copy of the list, so it must be
 * refilled through update whenever the servers change.
 */
package ru.mibevex.ft.adapters.ui.module.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;
import ru.mibevex.ft.domain.entity.ServerInfo;

/** Окно выбора сервера: по строке {@code row} на каждый сервер. */
public final class ServerListWindow extends Group {

    private static final String PACK = "server_list";

    private final UiAssets assets;
    private final AuthUseCase auth;
    private final UiLayout layout;
    /**
     * Holds only row actors; its bounds come from the list element, so row coordinates are
     * relative to that box.
     */
    private final Group rows = new Group();

    public ServerListWindow(UiAssets assets, AuthUseCase auth) {
        this.assets = assets;
        this.auth = auth;
        this.layout = assets.layout(PACK);
        setSize(layout.width(), layout.height());

        Image frame = new Image(assets.drawable(PACK, "frame"));
        frame.setBounds(0, 0, layout.width(), layout.height());
        addActor(frame);

        rows.setBounds(layout.x("list"), layout.y("list"), layout.width("list"), layout.height("list"));
        addActor(rows);

        Label title = new Label("Выбор сервера",
                new Label.LabelStyle(assets.titleFont(), Color.WHITE));
        // The title sits 46 units below the top edge in a 20-unit box spanning the full width,
        // fixed in code rather than read from the layout pack.
        title.setBounds(0, layout.height() - 46, layout.width(), 20);
        title.setAlignment(Align.center);
        addActor(title);
    }

    /** Перерисовывает список серверов; офлайн-серверы помечаются по {@link ServerInfo#online()}. */
    public void update(List<ServerInfo> servers) {
        // Drops the previous rows so repeated updates do not pile up duplicates; an empty list
        // leaves the area blank.
        rows.clearChildren();
        float step = layout.rowStep();
        float rowHeight = layout.height("row");
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo server = servers.get(i);
            // Scene2d y grows upward, so the first server sits at the top: with a list height of
            // 200, row height 30 and step 35, rows land at y 170, 135 and 100, and rows past the
            // bottom get negative y and extend below the list box.
            float y = rows.getHeight() - rowHeight - i * step;
            rows.addActor(row(server, y));
        }
    }

    public void center(float screenWidth, float screenHeight) {
        setPosition((screenWidth - getWidth()) * 0.5f, (screenHeight - getHeight()) * 0.5f);
    }

    private Group row(ServerInfo server, float y) {
        Group group = new Group();
        group.setBounds(0, y, layout.width("row"), layout.height("row"));
        Image background = new Image(assets.drawable(PACK, "rowUp"));
        background.setBounds(0, 0, group.getWidth(), group.getHeight());
        group.addActor(background);

        // The offline flag only changes the label text; it does not disable the row.
        Label label = new Label(server.name() + (server.online() ? "" : "  (офлайн)"),
                new Label.LabelStyle(assets.font(), Color.WHITE));
        // The label starts at the rowLabel x offset and spans the row's full height, so its
        // vertical placement follows the row rather than the layout element.
        label.setBounds(layout.x("rowLabel"), 0, layout.width("rowLabel"), group.getHeight());
        label.setAlignment(Align.left);
        group.addActor(label);

        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Fires for offline servers too; deciding what to do with them is left to the use
                // case.
                auth.selectServer(server);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Drawables are looked up again on each enter and exit instead of being kept on
                // the row.
                background.setDrawable(assets.drawable(PACK, "rowOver"));
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                background.setDrawable(assets.drawable(PACK, "rowUp"));
            }
        });
        return group;
    }
}
