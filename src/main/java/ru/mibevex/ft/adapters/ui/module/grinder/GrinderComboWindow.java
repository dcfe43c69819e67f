/*
 * Builds a pack-based window with five place slots, each a coloured name label above a prize item
 * cell, plus one label for the player's own rank. The constructor sets the prize items once, from
 * the array it is given. show() refills only the names and the rank from the grinder use case, so
 * it must be called again whenever the tables change. Every text write goes through
 * GrinderLabels.setText, which skips unchanged text and adds a hover tooltip only when the text is
 * wider than its label.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GrinderComboRow;

/** Prize items and current five-place table. */
public final class GrinderComboWindow extends PackWindow {

    public static final String PACK = "pvpCombo";
    /**
     * One colour per place, indexed the same way as NAME_TOP; each int is passed straight to the
     * libGDX Color constructor as an RGBA8888 value.
     */
    private static final int[] NAME_COLOUR = {0xff0000ff, 0xff9900ff, 0xff00ffff, -1, -1};
    private static final float NAME_X = 6f;
    private static final float NAME_WIDTH = 130f;
    private static final float NAME_HEIGHT = 16f;
    private static final float CELL_X = 125f;
    private static final float CELL_STEP = 55f;
    private static final float LIFT = 4f;
    private static final float[] NAME_TOP = {78.7f, 132.7f, 187.7f, 243.7f, 299.7f};
    private static final float CELL_TOP = 51f;
    private static final float MY_PLACE_X = 150f;
    private static final float MY_PLACE_TOP = 338f;
    private static final float MY_PLACE_WIDTH = 90f;
    private static final float MY_PLACE_HEIGHT = 18f;
    private static final int PLACES = 5;

    private final GrinderUseCase grinder;
    private final Label[] names = new Label[PLACES];
    private final ItemCell[] prizes = new ItemCell[PLACES];
    private final Label myPlace;

    public GrinderComboWindow(UiSkin ui, GameDataRepository gameData, GrinderUseCase grinder,
            int[] prizeItems, Runnable onClose) {
        super(ui, PACK, onClose);
        this.grinder = grinder;
        for (int i = 0; i < PLACES; i++) {
            Label name = new GlowLabel("", ui.skin(), "default");
            name.setAlignment(Align.center);
            name.setEllipsis(true);
            name.setColor(new Color(NAME_COLOUR[i]));
            // Each name is raised by LIFT from its layout top, so the first name sits at y 74.7.
            // Cells step down by CELL_STEP from CELL_TOP, which puts the third place (i = 2) at 51
            // + 2 * 55 = 161.
            put(name, NAME_X, NAME_TOP[i] - LIFT, NAME_WIDTH, NAME_HEIGHT);
            this.names[i] = name;
            prizes[i] = new ItemCell(ui, gameData);
            put(prizes[i], CELL_X, CELL_TOP + i * CELL_STEP, prizes[i].getWidth(), prizes[i].getHeight());
            // A null array, an array shorter than five or a zero entry each leave that cell empty
            // by showing null.
            int item = prizeItems != null && i < prizeItems.length ? prizeItems[i] : 0;
            prizes[i].show(item == 0 ? null : gameData.item(item), 0);
        }
        myPlace = new GlowLabel("", ui.skin(), "default");
        myPlace.setAlignment(Align.center);
        myPlace.setEllipsis(true);
        put(myPlace, MY_PLACE_X, MY_PLACE_TOP - LIFT, MY_PLACE_WIDTH, MY_PLACE_HEIGHT);
        addClose(getWidth() - 44f, 5f);
    }

    public void show() {
        List<GrinderComboRow> combo = grinder.tops().combo();
        for (int i = 0; i < PLACES; i++) {
            // If there are fewer than five combo rows, the remaining names are blanked; rows past
            // the fifth are ignored.
            GrinderComboRow row = i < combo.size() ? combo.get(i) : null;
            GrinderLabels.setText(names[i], ui, row == null ? "" : row.name());
        }
        int place = grinder.rank();
        // A rank of zero or below is shown as a dash.
        GrinderLabels.setText(myPlace, ui, place > 0 ? String.valueOf(place) : "—");
    }
}
