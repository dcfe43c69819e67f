/*
 * Fills a tab window with one button per destination of a road sign, each labelled via
 * RoadSignText. A click closes the window and then hands the chosen map number to the owner's
 * Travel callback. show can be called again on the same window, because it rebuilds the body from
 * scratch each time.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.RoadSign;

/**
 * Меню дорожного знака: список целей, переданных данными, и переход по выбору.
 */
public final class RoadSignWindow extends TabWindow {

    /** Действие перехода, предоставляемое владельцем. */
    public interface Travel {
        /**
         * Receives the destination map number exactly as it is listed in the sign's destinations.
         */
        void go(int map);
    }

    private static final float WIDTH = 360f;
    private static final float HEIGHT = 200f;
    private static final float BUTTON_HEIGHT = 30f;
    private static final float BUTTON_PAD = 6f;
    private static final String HEADER = "Знак ведёт в:";

    /**
     * Shared by every button listener created in show. It is set once in the constructor.
     */
    private final Travel travel;

    public RoadSignWindow(UiSkin ui, Travel travel, Runnable onClose) {
        super(ui, "Дорожный знак", WIDTH, HEIGHT, onClose);
        this.travel = travel;
    }

    /**
     * Открывает знак: список целей, переданных данными.
     */
    public void show(RoadSign sign, GameDataRepository gameData) {
        // Clearing first keeps a reopened sign from stacking its buttons under the previous sign's
        // list.
        body.clearChildren();
        body.center();

        Label header = new Label(HEADER, ui.skin(), "default");
        header.setAlignment(Align.center);
        body.add(header).padBottom(10f).row();

        // Buttons appear in the same order as the destinations, one row each. An empty destination
        // list leaves only the header.
        for (Integer destination : sign.destinations()) {
            // Unboxes into a separate local for each iteration, so every listener captures its own
            // map number.
            int target = destination;
            // nameOf tolerates a null map config, so a destination with no loaded data still gets
            // a "Локация N" caption.
            String caption = RoadSignText.caption(sign.side(), RoadSignText.nameOf(gameData.map(target), target));
            TextButton button = new TextButton(caption, ui.skin());
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The window closes before travel starts, and both run within the same click.
                    close();
                    travel.go(target);
                }
            });
            body.add(button).height(BUTTON_HEIGHT).padBottom(BUTTON_PAD).row();
        }
    }
}
