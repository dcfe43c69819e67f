/*
 * Builds the hover card for one elite instance and attaches it to an actor. `attach` passes
 * `HudTooltip.replace` a predicate matching `EliteTooltip` listeners, together with a new card, or
 * null when the instance is null. `card` stacks rows into a Table: title, stamina line, loot
 * heading, then drop lines. It then wraps the table in a tooltip on the shared `HudTooltip`
 * manager, adding a panel background and padding.
 */
package ru.mibevex.ft.adapters.ui.module.elite;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * The instance info card on hover: the instance name, the fixed stamina cost
 * line and up to four drop lines coloured by quality.
 */
final class EliteTooltip extends Tooltip<Table> {

    private static final float WIDTH = 180f;
    private static final float PAD_TOP = 8f;
    private static final float PAD_BOTTOM = 8f;
    private static final float PAD_SIDE = 9f;
    private static final float LINE_PAD = 6f;
    /** At most four drop lines are shown. */
    private static final int LOOT_LINES = 4;

    private static final String LOOT_TITLE = "Добыча:";

    private EliteTooltip(Table content) {
        super(content, HudTooltip.manager());
    }

    /**
     * Attaches a fresh instance card to an actor in place of a previous one; a
     * null instance attaches no card.
     */
    static void attach(Actor actor, UiSkin ui, GameDataRepository gameData,
                       InstanceInfo instance, String name) {
        HudTooltip.replace(actor, listener -> listener instanceof EliteTooltip,
                instance == null ? null : card(ui, gameData, instance, name));
    }

    private static EliteTooltip card(UiSkin ui, GameDataRepository gameData,
                                     InstanceInfo instance, String name) {
        Table body = new Table();
        UiFontScopes.mark(body, UiFontScope.TOOLTIP);
        // Every row gets the fixed 180px width, so the wrapping labels break lines at that width.
        body.defaults().left().width(WIDTH).padBottom(1f);

        Label title = new Label(name, ui.skin(), "default");
        title.setWrap(true);
        title.setAlignment(Align.topLeft);
        body.add(title).row();

        Label cost = new Label(EliteWindow.STAMINA_HINT, ui.skin(), "yellow");
        cost.setWrap(true);
        cost.setAlignment(Align.topLeft);
        body.add(cost).padTop(4f).row();

        body.add(new Label(LOOT_TITLE, ui.skin(), "default")).padTop(LINE_PAD).row();
        int[] drop = instance.drop();
        // The cap counts drop array entries, not shown lines: a null item still uses one of the
        // four, so drops {a, missing, b, c, d} show only a, b, c.
        for (int i = 0; i < drop.length && i < LOOT_LINES; i++) {
            ItemConfig item = gameData.item(drop[i]);
            if (item == null) {
                continue;
            }
            // An empty description falls back to the item name, and only those name lines get the
            // item-names font scope.
            Label line = new Label(
                    item.desc().isEmpty() ? item.name() : item.desc(), ui.skin(), "default");
            if (item.desc().isEmpty()) {
                UiFontScopes.mark(line, UiFontScope.ITEM_NAMES);
            }
            line.setWrap(true);
            line.setAlignment(Align.topLeft);
            line.setColor(ItemGrid.qualityColor(item.quality()));
            body.add(line).row();
        }

        EliteTooltip tip = new EliteTooltip(body);
        Drawable panel = ui.skin().newDrawable("panel");
        // With zero minimum size, the panel cannot make the container larger than the content plus
        // padding.
        panel.setMinWidth(0f);
        panel.setMinHeight(0f);
        // Passing false keeps the drawable's own padding from being copied onto the container; the
        // padding comes from the next line instead.
        tip.getContainer().setBackground(panel, false);
        tip.getContainer().pad(PAD_TOP, PAD_SIDE, PAD_BOTTOM, PAD_SIDE);
        // Instant shows the card without the manager's initial delay.
        tip.setInstant(true);
        return tip;
    }
}
