/*
 * Builds and attaches the detailed tooltip for a magic stone as a vertical table. The table shows
 * the name and level, bag-only charge and fit notes, current and next damage or copy levels, the
 * socketed rune with each ring level, and the skill description. attach builds a fresh card on
 * every call and hands it to HudTooltip.replace with a filter that matches only Card listeners.
 * detach sends null through the same path. Cards use the shared HudTooltip manager and show
 * instantly.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.StateConfig;
import ru.mibevex.ft.domain.service.MagicPricing;
import ru.mibevex.ft.domain.service.RufusMemory;
import ru.mibevex.ft.domain.service.RuneRing;

/** Stone tooltip: one ready Tooltip instance per associated widget. */
public final class MagicStoneTooltip {
    /**
     * Fixed width given to every row through the table defaults, which wrapping labels need in
     * order to break lines.
     */
    private static final float WIDTH = 265f;
    /**
     * Display names indexed in step with RuneRing.POSITIONS. The array must have an entry for each
     * position, in the same order.
     */
    private static final String[] RINGS = {
            "Ветра позиция",
            "Порыв ветра",
            "Водяная позиция",
            "Земляная позиция",
            "Огненная позиция"
    };

    private MagicStoneTooltip() {
    }

    public static void attach(Actor actor, UiSkin ui, GameDataRepository tables, MagicStone stone,
                              boolean inBag, boolean fits) {
        // A null stone yields a null tooltip in place of a card.
        HudTooltip.replace(actor, listener -> listener instanceof Card, stone == null ? null : card(ui, tables, stone, inBag, fits));
    }

    public static void detach(Actor actor) {
        if (actor != null) {
            HudTooltip.replace(actor, listener -> listener instanceof Card, null);
        }
    }

    /**
     * Sections are appended in a fixed order, with a separator line after the title, before the
     * rune block and before the description.
     */
    private static Card card(UiSkin ui, GameDataRepository tables, MagicStone stone, boolean inBag, boolean fits) {
        Table table = new Table();
        UiFontScopes.mark(table, UiFontScope.TOOLTIP);
        table.defaults().left().width(WIDTH).padBottom(2f);
        text(ui, table, stone.name() + "  Ур. " + stone.level(), Color.YELLOW);
        line(ui, table);
        StateConfig rune = null;
        // Charge and the fit warning are shown only for stones in the bag, so fits has no effect
        // otherwise.
        if (inBag) {
            text(ui, table, "Заряд: " + stone.energy(), null);
            if (!fits) {
                text(ui, table, "не подходит бойцу", Color.GRAY);
            }
        }
        SkillConfig skill = stone.config();
        // The copying skill shows its level text and the next level instead of damage. A null
        // skill shows neither block.
        if (skill != null && skill.id() == 3524) {
            text(ui, table, RufusMemory.levelText(stone.level()), Color.YELLOW);
            text(ui, table, "После улучшения: " + (stone.level() + 1), Color.GREEN);
        } else if (skill != null) {
            text(ui, table, "Текущий урон: " + MagicPricing.damage(skill.atk(), stone.level()), Color.YELLOW);
            text(ui, table, "Урон на следующем уровне: " + MagicPricing.nextDamage(skill.atk(), stone.level()), Color.GREEN);
        }
        // A rune id of zero or less means no rune. For an unknown item, the id is shown as "#id"
        // and rune stays null, and that null is what descriptionAt then receives.
        if (stone.runeItemId() > 0) {
            ItemConfig runeItem = tables.item(stone.runeItemId());
            if (runeItem != null) {
                rune = tables.state(runeItem.dropListId());
            }
            line(ui, table);
            UiFontScopes.mark(text(ui, table, runeItem == null ? "#" + stone.runeItemId() : runeItem.name(), Color.GREEN), UiFontScope.ITEM_NAMES);
            for (int i = 0; i < RuneRing.POSITIONS.length; i++) {
                // Each position's raw level is read from runeRings and converted for display by
                // realLevel. An empty description adds no second line.
                int raw = RuneRing.rawLevelAt(stone.runeRings(), RuneRing.POSITIONS[i]);
                String description = RuneRing.descriptionAt(rune, raw);
                text(ui, table, RINGS[i] + ": Уровень " + RuneRing.realLevel(raw) + (description.isEmpty() ? "" : "\n  " + description), Color.GREEN);
            }
        }
        // The description block is skipped when explain is null or empty.
        if (skill != null && skill.explain() != null && !skill.explain().isEmpty()) {
            line(ui, table);
            text(ui, table, "Описание навыка:", Color.GREEN);
            text(ui, table, skill.explain(), Color.GREEN);
        }

        Drawable background = ui.skin().newDrawable("panel");
        // Zero minimums let the panel shrink to fit the table. Passing false keeps the drawable's
        // own padding out, so the explicit 8/9 px padding applies.
        background.setMinWidth(0f);
        background.setMinHeight(0f);
        Card card = new Card(table);
        card.getContainer().setBackground(background, false);
        card.getContainer().pad(8f, 9f, 8f, 9f);
        // Instant cards skip the manager's initial show delay.
        card.setInstant(true);
        return card;
    }

    private static Label text(UiSkin ui, Table table, String text, Color color) {
        Label label = new Label(text, ui.skin(), "default");
        // Wrapping works because the table defaults give every cell the fixed WIDTH.
        label.setWrap(true);
        label.setAlignment(Align.left | Align.top);
        if (color != null) {
            label.setColor(color);
        }
        table.add(label).row();
        return label;
    }

    private static void line(UiSkin ui, Table table) {
        // A separator 1 px high, stretched across the default cell width, with 4 px of padding
        // above and below.
        Drawable drawable = ui.skin().newDrawable("tipline");
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        Image image = new Image(drawable);
        image.setScaling(Scaling.stretch);
        table.add(image).height(1f).padTop(4f).padBottom(4f).row();
    }

    /**
     * A dedicated subtype so the replace filter can tell this class's tooltips apart from other
     * listeners on the same actor.
     */
    private static final class Card extends Tooltip<Table> {
        Card(Table table) {
            super(table, HudTooltip.manager());
        }
    }
}
