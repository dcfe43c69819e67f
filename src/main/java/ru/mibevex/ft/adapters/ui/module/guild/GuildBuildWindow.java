/*
 * Collects a guild name and an icon choice, checks locally whether creation is allowed, and sends
 * the create request. Icons come from the game data catalog five at a time. first holds the
 * catalog index of the page's first icon and selectedSlot the picked cell on that page, so the
 * chosen icon is first + selectedSlot. The arrows and cell clicks change those two fields and call
 * refresh, which redraws the cells, and onShown resets everything each time the window opens.
 * create asks GuildPlan for a refusal and sends the request and runs back only when there is none.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GuildPlan;

/**
 * The guild creation window: a name field, a 5-per-page icon picker and create / cancel. A local
 * check (already in a guild, level, silver, gold, icon count) runs before the create request.
 */
public final class GuildBuildWindow extends PackWindow {

    private static final String PANEL = "buildPanel";
    // Position of the first icon cell.
    private static final float ICONS_X = 82f, ICONS_Y = 144f;
    /**
     * Cells per icon page, also passed to GuildPlan as the page size when turning pages.
     */
    private static final int CELLS = 5;

    private final UiSkin ui;
    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final GuildListWindow.Notice notice;
    private final Runnable back;
    private final TextField name;
    private final PackButton left;
    private final PackButton right;
    private final List<GuildIconCell> cells = new ArrayList<GuildIconCell>();
    /**
     * Catalog index of the first icon on the visible page.
     */
    private int first;
    /**
     * Picked cell within the page, 0 to CELLS-1; refresh resets it to 0 if it points past the
     * catalog.
     */
    private int selectedSlot;
    /**
     * Null until showStats runs, and create then passes level, silver and gold as 0.
     */
    private PlayerStats stats;

    /**
     * @param ui       skin lookups
     * @param guild    the create operation
     * @param gameData guild icons and costs
     * @param notice   shows refusal texts
     * @param back     run after a create or cancel
     * @param onClose  run when the window leaves view
     */
    public GuildBuildWindow(UiSkin ui,
                            GuildUseCase guild,
                            GameDataRepository gameData,
                            GuildListWindow.Notice notice,
                            Runnable back,
                            Runnable onClose) {
        super(ui, "group", PANEL, onClose);
        this.ui = ui;
        this.guild = guild;
        this.gameData = gameData;
        this.notice = notice;
        this.back = back;
        UiLayout.Sprite panel = layout.sprite(PANEL);
        UiLayout.Label spec = panel.label("groupTxt");
        // No field background; the panel art shows through.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        // The skin's style is copied first, so clearing the background here leaves other text
        // fields untouched.
        style.background = null;
        // Colour, and below it alignment and rounded bounds, come from the panel's groupTxt label
        // so the field sits where the art expects it.
        style.fontColor = spec.color();
        name = new TextField("", style);
        name.setAlignment(spec.align());
        name.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        name.setTextFieldListener(new TextField.TextFieldListener() { // cut at 32 UTF-8 bytes
            public void keyTyped(TextField field, char character) {
                // Runs after each typed character; when clipping shortens the text, the field
                // takes the clipped form and the cursor goes to its end.
                String clipped = GuildPlan.clampUtf8(field.getText(), 32);
                if (!clipped.equals(field.getText())) {
                    field.setText(clipped);
                    field.setCursorPosition(clipped.length());
                }
            }
        });
        addActor(name);
        left = button(ui, panel, "leftBtn", new Runnable() {
            public void run() {
                turn(-1);
            }
        });
        right = button(ui, panel, "rightBtn", new Runnable() {
            public void run() {
                turn(1);
            }
        });
        button(ui, panel, "createBtn", new Runnable() {
            public void run() {
                create();
            }
        });
        button(ui, panel, "cancelBtn", new Runnable() {
            public void run() {
                // Cancel only runs back; the name and selection stay as they are until the next
                // onShown.
                GuildBuildWindow.this.back.run();
            }
        });
        for (int slot = 0; slot < CELLS; slot++) {
            final int index = slot;
            GuildIconCell cell = new GuildIconCell(ui, new Runnable() {
                public void run() {
                    pick(index);
                }
            });
            // Cells are 46 px square on a 47 px pitch, so slot 4 starts at x 82 + 188 = 270.
            put(cell, ICONS_X + slot * 47f, ICONS_Y, 46f, 46f);
            cells.add(cell);
        }
        refresh();
    }

    /** Stats for the local create checks. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    /** Opening the window starts from a blank name and the first icon page. */
    public void onShown() {
        name.setText("");
        first = 0;
        selectedSlot = 0;
        refresh();
    }

    private void turn(int direction) {
        // GuildPlan computes the new page start from the old one, the direction, the icon count
        // and the page size; selectedSlot keeps its cell and refresh resets it if that cell is now
        // empty.
        first = GuildPlan.iconPageStart(first, direction, gameData.guildIcons().size(), CELLS);
        refresh();
    }

    private void pick(int slot) {
        // Clicks on cells past the end of the catalog are ignored.
        if (first + slot < gameData.guildIcons().size()) {
            selectedSlot = slot;
            refresh();
        }
    }

    private void refresh() {
        List<String> icons = gameData.guildIcons();
        // Example: with 7 icons, first 5 and selectedSlot 3, index 8 is past the end, so the
        // selection falls back to the page's first cell.
        if (first + selectedSlot >= icons.size()) {
            selectedSlot = 0;
        }
        for (int slot = 0; slot < cells.size(); slot++) {
            GuildIconCell cell = cells.get(slot);
            int index = first + slot;
            // Cells with no icon are hidden, and only visible cells get an icon and selection
            // state.
            cell.setVisible(index < icons.size());
            if (cell.isVisible()) {
                cell.show(icons.get(index), ui);
                cell.setSelected(slot == selectedSlot);
            }
        }
        // Both arrows always stay visible.
        left.setVisible(true);
        right.setVisible(true);
    }

    private void create() {
        // The trimmed name is the one both checked and sent.
        String text = name.getText().trim();
        // Passes whether the player is already in a guild, the player's level, silver and gold (0
        // without stats), the catalog costs and the icon count.
        String refusal = GuildPlan.createRefusal(text, guild.myGuild() != null,
                stats == null ? 0 : stats.level(), stats == null ? 0L : stats.silver(),
                stats == null ? 0 : stats.gold(), gameData.guildCosts(), gameData.guildIcons().size());
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        // The icon goes as its catalog index; back runs right after the request without waiting
        // for any reply.
        guild.create(text, first + selectedSlot);
        back.run();
    }

    private PackButton button(UiSkin ui, UiLayout.Sprite panel, String element, Runnable action) {
        UiLayout.Button spec = panel.button(element);
        PackButton widget = new PackButton(ui, "group", element, spec.frames(), false, action);
        // Bounds come from the panel's button spec, rounded to whole pixels.
        widget.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        addActor(widget);
        return widget;
    }
}
