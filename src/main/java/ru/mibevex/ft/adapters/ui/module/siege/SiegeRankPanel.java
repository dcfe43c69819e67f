/*
 * Builds the siege rating panel: a header, three checkbox tabs and ten fixed rows, each a
 * non-touchable group holding a background image and place, name and score labels placed from the
 * rankCellBg sprite layout. Tab clicks only store a number in tab (1 guilds, 2 attackers, 3
 * defenders), and the rows change only when show is called with the three lists. setSide hides the
 * defence tab for the attacking side, and onExpandedChanged toggles rows three to ten.
 */
package ru.mibevex.ft.adapters.ui.module.siege;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.SiegeGuildScore;
import ru.mibevex.ft.domain.entity.SiegeRankEntry;
import ru.mibevex.ft.domain.entity.SiegeTeam;

/** Панель рейтинга осады: три таба и десять строк. */
final class SiegeRankPanel extends SiegePanel {
    private static final float BG_FLASH_Y = 23.1f;
    private static final float HEADER_Y = 28.95f;
    private static final float HEADER_PLACE_X = 11f;
    private static final float HEADER_MAIN_X = 82.5f;
    private static final float TAB_Y = 1f;
    private static final float ROW_X = 13f;
    private static final float ROW_Y = 52f;
    /**
     * Row n sits at design y ROW_Y + n * ROW_PITCH, so row 9 is at 52 + 9 * 20 = 232 before flipY.
     */
    private static final float ROW_PITCH = 20f;

    private static final float TAB_ATTACK_X = 16f;
    private static final float TAB_GUILDS_X = 93f;
    private static final float TAB_DEFENCE_X = 170f;

    private final String pack;
    private final UiSkin ui;
    private final UiLayout layout;

    private final HudButton attackTab;
    private final HudButton guildsTab;
    private final HudButton defenceTab;
    /**
     * Parallel arrays indexed by row 0..9, so the show methods can rewrite one row's labels
     * together.
     */
    private final Group[] rows = new Group[10];
    private final Label[] places = new Label[10];
    private final Label[] names = new Label[10];
    private final Label[] scores = new Label[10];

    /**
     * Selected tab: 1 guilds, 2 attackers, 3 defenders; starts on guilds and is written by the tab
     * callbacks and setSide.
     */
    private int tab = 1;

    SiegeRankPanel(UiAssets assets, UiSkin ui, String pack) {
        super(assets, pack, BG_FLASH_Y);
        this.pack = pack;
        this.ui = ui;
        this.layout = assets.layout(pack);

        picture(assets, "rankPlaceHeader", HEADER_PLACE_X, HEADER_Y);
        picture(assets, "rankHeader", HEADER_MAIN_X, HEADER_Y);

        // The last argument is the tab number stored on click; left to right the tabs are
        // attackers, guilds, defenders.
        attackTab = tab(assets, "personRankBtn", TAB_ATTACK_X, 2);
        guildsTab = tab(assets, "groupRankBtn", TAB_GUILDS_X, 1);
        defenceTab = tab(assets, "defRankBtn", TAB_DEFENCE_X, 3);

        // Десять строк рейтинга; фон и подписи берутся из спрайта rankCellBg.
        float cellW = layout.sprite("rankCellBg").width(), cellH = layout.sprite("rankCellBg").height();
        for (int row = 0; row < 10; row++) {
            Group cell = new Group();
            cell.setTouchable(Touchable.disabled);
            cell.setBounds(ROW_X, flipY(ROW_Y + row * ROW_PITCH, cellH), cellW, cellH);

            Image bg = new Image(ui.image(pack, "rankCellBg"));
            bg.setBounds(0f, 0f, cellW, cellH);
            bg.setTouchable(Touchable.disabled);
            cell.addActor(bg);

            places[row] = rowLabel(cell, "rankTxt");
            names[row] = rowLabel(cell, "nameTxt");
            scores[row] = rowLabel(cell, "numTxt");
            // Overrides the white colour that rowLabel sets, so only scores are red.
            scores[row].setColor(Color.RED);
            // Place numbers are written once and never changed by show, so empty rows still show
            // their number.
            places[row].setText(String.valueOf(row + 1));

            rows[row] = cell;
            addActor(cell);
        }
        onExpandedChanged();
    }

    /** Первые две строки видны всегда, остальные только в развёрнутой панели. */
    @Override
    void onExpandedChanged() {
        // Starts at index 2, so the top two rows are never hidden.
        for (int row = 2; row < 10; row++) {
            if (rows[row] != null) {
                rows[row].setVisible(expanded());
            }
        }
    }

    /** Кнопка «Рейтинг защитников» только на стороне защиты. */
    void setSide(SiegeTeam side) {
        boolean defence = side == SiegeTeam.DEFENCE;
        defenceTab.setVisible(defence);
        // The defence tab is now hidden and cannot be clicked, so a selected defence tab falls
        // back to guilds; the panel updates on the next show call.
        if (!defence && tab == 3) {
            tab = 1;
        }
    }

    void show(List<SiegeRankEntry> attackers, List<SiegeRankEntry> defenders, List<SiegeGuildScore> guilds) {
        // Checked states are resynced here because the tab callbacks only change the number.
        guildsTab.setChecked(tab == 1);
        attackTab.setChecked(tab == 2);
        defenceTab.setChecked(tab == 3);
        if (tab == 1) {
            showGuilds(guilds);
        } else {
            showActors(tab == 2 ? attackers : defenders);
        }
    }

    private void showGuilds(List<SiegeGuildScore> source) {
        for (int row = 0; row < 10; row++) {
            // A null list or one shorter than ten blanks the remaining names and scores: with
            // three guilds rows 0-2 are filled and rows 3-9 are empty. Entries past ten are
            // ignored.
            boolean hasRow = source != null && row < source.size();
            names[row].setText(hasRow ? source.get(row).name() : "");
            scores[row].setText(hasRow ? String.valueOf(source.get(row).score()) : "");
        }
    }

    private void showActors(List<SiegeRankEntry> source) {
        for (int row = 0; row < 10; row++) {
            boolean hasRow = source != null && row < source.size();
            names[row].setText(hasRow ? source.get(row).name() : "");
            // Entries are shown in list order with contribution as the score.
            scores[row].setText(hasRow ? String.valueOf(source.get(row).contribution()) : "");
        }
    }

    private Label rowLabel(Group cell, String name) {
        // Bounds come from the named label inside the rankCellBg layout, relative to the cell
        // group.
        UiLayout.Label lay = layout.sprite("rankCellBg").label(name);
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setColor(Color.WHITE);
        label.setTouchable(Touchable.disabled);
        label.setBounds(lay.x(), lay.y(), lay.width(), lay.height());
        cell.addActor(label);
        return label;
    }

    private void picture(UiAssets assets, String name, float x, float yDesign) {
        Image image = new Image(ui.image(pack, name));
        float w = assets.region(pack, name).getRegionWidth();
        float h = assets.region(pack, name).getRegionHeight();
        image.setBounds(x, flipY(yDesign, h), w, h);
        image.setTouchable(Touchable.disabled);
        addActor(image);
    }

    private HudButton tab(UiAssets assets, String name, float x, int value) {
        float w = layout.sprite(name).width(), h = layout.sprite(name).height();
        HudButton button = new HudButton(assets, pack, name, x, flipY(TAB_Y, h), w, h, 3, new Runnable() {
            @Override
            public void run() {
                tab = value;
            }
        }).asCheckbox();
        addActor(button);
        return button;
    }
}
