/*
 * Offers the three trial difficulties for the selected map as buttons, each labelled with its name
 * and energy cost. A click closes the window and passes the chosen level, 1 to 3, to the start
 * callback. The art arrives late: act polls SolarTrialArt every frame until the header picture and
 * the button art are available, then applies them.
 */
package ru.mibevex.ft.adapters.ui.module.solar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.domain.service.SolarTrialRooms;

/** The trial difficulty picker with art for its header and buttons. */
public final class SolarDifficultyWindow extends TabWindow {

    /** The art header appears once its picture is loaded. */
    private final Image header = new Image();
    /** The three buttons receive the button art once it is loaded. */
    private final TextButton[] choices = new TextButton[3];
    /**
     * Stays null until the button art has loaded and been applied; after that it stops the polling
     * in act.
     */
    private Drawable buttonArt;
    private final SolarTrialArt art;

    public SolarDifficultyWindow(UiSkin ui, SolarTrialArt art, int selectedMapId,
                                 IntConsumer start, Runnable cancel) {
        super(ui, SolarTrialRooms.name(selectedMapId), 375, 280, cancel);
        this.art = art;
        body.defaults().center();
        body.add(header).size(200, 45).padBottom(4).row();
        body.add(new Label("Уровень сложности", ui.skin())).padBottom(9).row();
        for (int level = 1; level <= 3; level++) {
            final int difficulty = level;
            // Level 1 reads "1 энергия"; the other levels show SolarTrialRooms.cost(level)
            // followed by "энергии".
            String cost = level == 1 ? "1 энергия" : SolarTrialRooms.cost(level) + " энергии";
            TextButton choice = new TextButton(
                    SolarTrialRooms.difficulty(level) + "  ·  " + cost, ui.skin());
            choice.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    // The window closes first, so the start callback runs with the picker already
                    // dismissed.
                    close();
                    start.accept(difficulty);
                }
            });
            // Level 1 goes to slot 0, so act can restyle all three buttons in one loop.
            choices[level - 1] = choice;
            body.add(choice).size(285, 47).padBottom(4).row();
        }
    }

    @Override public void act(float delta) {
        super.act(delta);
        // While the header picture is still null, it is requested again on every frame.
        if (header.getDrawable() == null) header.setDrawable(art.picture("panel-header"));
        if (buttonArt != null) return;
        buttonArt = art.picture("difficulty-button");
        // Art that is not ready yet leaves buttonArt null, so the next frame tries again.
        if (buttonArt == null) return;
        for (TextButton choice : choices) {
            // Each button gets a copy of its style, so the shared skin style is left as it is;
            // using the same art for up and down means pressing shows no separate look.
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(choice.getStyle());
            style.up = style.down = buttonArt;
            choice.setStyle(style);
        }
    }
}
