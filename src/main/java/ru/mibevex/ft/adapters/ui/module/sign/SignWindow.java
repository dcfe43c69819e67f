/*
 * Builds the daily-sign calendar once, from the sign days in the game data, and then only toggles
 * it. Each day gets a row at index r with a day label, reward icons, a claim button and a hidden
 * "Получено" label. The button and label are added to two parallel lists in the same loop pass, so
 * list index r is row r. show stores each new snapshot and flips visibility, tint and touchability
 * per row. A button click goes through claim, which checks the current snapshot before asking the
 * use case to claim.
 */
package ru.mibevex.ft.adapters.ui.module.sign;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import static ru.mibevex.ft.adapters.ui.module.sign.SignRowGeometry.DAY_WIDTH;
import static ru.mibevex.ft.adapters.ui.module.sign.SignRowGeometry.DAY_X;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DailySignState;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.SignDay;

/**
 * The daily-sign window: close, header labels, and one row per day with the reward
 * icons and claim button. Built once; {@link #show} updates the rows on each snapshot.
 */
public final class SignWindow extends PackWindow {

    /** The calendar-window art pack. */
    private static final String PACK = "sign";
    /** Scale of the sign font and the day labels. */
    private static final float FONT_SCALE = 0.5f;
    /** Scale of the column headings. */
    private static final float HEADING_SCALE = 5f / 11f;
    /** Scale of the Получено status label. */
    private static final float STATUS_SCALE_X = 4f / 11f;
    /**
     * The status label is scaled 4/11 across and 5/11 down, so it reads narrower than the
     * headings.
     */
    private static final float STATUS_SCALE_Y = 5f / 11f;
    /**
     * Used both as the skin key and as the base name of the font file, "font/sign.fnt".
     */
    private static final String FONT = "sign";
    private static final Color CREAM = Color.valueOf("FFF0CC");
    /** Outline of the day labels. */
    private static final Color DAY_OUTLINE = Color.valueOf("483120");
    /** Colors of the Получено status label. */
    private static final Color RECEIVED_INK = Color.valueOf("ECFFD5"),
            RECEIVED_OUTLINE = Color.valueOf("344D2A"),
            RECEIVED_HALO = Color.valueOf("76C96380");
    /** Tint of a Get button that can't be claimed. */
    private static final Color DIM = new Color(0.45f, 0.45f, 0.45f, 1f);

    /**
     * Receives the claim request; which day gets claimed is left to it, since claim() takes no
     * row.
     */
    private final DailySignUseCase sign;
    private final GameDataRepository gameData;
    private final BitmapFont font;
    /**
     * Parallel to statuses: both get exactly one entry per day row, in row order, and show indexes
     * them by the same r.
     */
    private final List<PackButton> buttons = new ArrayList<>();
    private final List<Label> statuses = new ArrayList<>();
    /**
     * Starts as the unknown snapshot so the constructor can apply a state before any real one
     * arrives.
     */
    private DailySignState state = DailySignState.unknown();

    public SignWindow(UiSkin ui, DailySignUseCase sign, GameDataRepository gameData,
                      Runnable onClose) {
        super(ui, PACK, onClose);
        this.sign = sign;
        this.gameData = gameData;
        // Must run before any caption call, because caption builds its label style from this
        // field.
        font = loadFont(ui);

        addClose(613, 38);
        put(caption("День", CREAM, null, null, HEADING_SCALE, HEADING_SCALE), DAY_X, 83,
                DAY_WIDTH, 23);
        put(caption("Награда", CREAM, null, null, HEADING_SCALE, HEADING_SCALE), 165, 83, 365, 23);

        // The row count follows the configured days, and the row index r, not the day's id, sets
        // the row position and is what the state is asked about.
        List<SignDay> days = gameData.signDays();
        for (int r = 0; r < days.size(); r++) {
            SignDay d = days.get(r);
            float y = SignRowGeometry.labelY(r);
            // Shows the id plus one, so a day with id 0 is labelled "День: 1".
            put(caption("День: " + (d.id() + 1), CREAM, DAY_OUTLINE, null, FONT_SCALE,
                    FONT_SCALE), DAY_X, y, DAY_WIDTH, SignRowGeometry.ROW_STEP);
            addRewards(d, r);
            addButton(r);
            Label received = caption("Получено", RECEIVED_INK, RECEIVED_OUTLINE, RECEIVED_HALO,
                    STATUS_SCALE_X, STATUS_SCALE_Y);
            // The status label takes the same action-column box as the button; show makes only one
            // of the two visible.
            statuses.add(put(received, SignRowGeometry.ACTION_X, y,
                    SignRowGeometry.ACTION_WIDTH, SignRowGeometry.ROW_STEP));
        }
        // Applies the unknown snapshot so every row starts with a defined visibility and tint.
        show(state);
    }

    private static BitmapFont loadFont(UiSkin ui) {
        // The font is stored in the shared skin under FONT, so later windows reuse that same
        // instance, including its scale and filter settings.
        if (!ui.skin().has(FONT, BitmapFont.class)) {
            BitmapFont font = UiFonts.open("font/" + FONT + ".fnt");
            font.getData().setScale(FONT_SCALE);
            // Fractional positions and linear filtering keep the half-scale glyphs smooth instead
            // of snapping them to whole pixels.
            font.setUseIntegerPositions(false);
            for (TextureRegion page : font.getRegions()) {
                page.getTexture().setFilter(Texture.TextureFilter.Linear,
                        Texture.TextureFilter.Linear);
            }
            ui.skin().add(FONT, font, BitmapFont.class);
        }
        return ui.skin().get(FONT, BitmapFont.class);
    }

    private Label caption(String text, Color color, Color outline, Color halo,
                          float scaleX, float scaleY) {
        Label l = new CaptionLabel(text, new Label.LabelStyle(font, color), outline, halo);
        // Each label sets its own scale, so headings, day labels and the status label can differ
        // while sharing one font.
        l.setFontScale(scaleX, scaleY);
        // Labels never take input, so they cannot swallow clicks meant for the buttons and cells
        // around them.
        l.setTouchable(Touchable.disabled);
        return l;
    }

    private void addRewards(SignDay day, int row) {
        int[] drop = day.drop();
        // drop holds flat pairs of item id and count; with length 4, i runs 0 and 1, reading items
        // drop[0] and drop[2] with counts drop[1] and drop[3].
        for (int i = 0; i * 2 < drop.length; i++) {
            ItemConfig item = gameData.item(drop[i * 2]);
            // An unknown item is skipped, but its slot i still advances, so its icon position
            // stays empty.
            if (item == null) continue;
            ItemCell cell = new ItemCell(ui, gameData);
            // Slot 1, for example, lands at x = 183 + 51 − 11 = 223, as a 46×46 cell on the row's
            // top line.
            put(cell, SignRowGeometry.iconX(i), SignRowGeometry.rowTop(row), 46, 46);
            cell.show(item, drop[i * 2 + 1]);
        }
    }

    private void addButton(int row) {
        // The button's size comes from the "getBtn" sprite, and the geometry helpers centre it in
        // the action column and the row.
        UiLayout.Sprite art = layout.sprite("getBtn");
        PackButton b = new PackButton(ui, PACK, "getBtn", art.frames(), false,
                new Runnable() {
            // Only the row is captured; whether it may be claimed is decided at click time against
            // the latest snapshot.
            @Override public void run() { claim(row); }
        });
        put(b, SignRowGeometry.buttonX(art.width()), SignRowGeometry.buttonY(row, art.height()),
                art.width(), art.height());
        buttons.add(b);
    }

    /** Updates the rows from a snapshot: stamped rows show Получено,
     *  only the active row's Get button is enabled. */
    public void show(DailySignState next) {
        state = next;
        for (int r = 0; r < buttons.size(); r++) {
            boolean done = state.stamped(r);
            boolean active = state.active(r);
            statuses.get(r).setVisible(done);
            // A stamped row hides its button and shows "Получено" in the same spot.
            buttons.get(r).setVisible(!done);
            buttons.get(r).getImage().setColor(active ? Color.WHITE : DIM);
            // Disabling touch on inactive rows keeps their clicks from reaching claim at all.
            buttons.get(r).setTouchable(active ? Touchable.enabled : Touchable.disabled);
        }
    }

    private void claim(int row) {
        // Checked again here because the snapshot can change after the button was last enabled.
        if (!state.active(row)) return;
        sign.claim();
    }
}
