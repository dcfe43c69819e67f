/*
 * Builds a tooltip card for a star spirit and attaches it to an actor. The card shows the name
 * with an active or inactive status, the level, the skill icon and description, the fight chance,
 * and a hint under a divider line. attach hands HudTooltip.replace a predicate matching this
 * class's Card listeners, plus a new card, or null when the spirit or config is missing. card lays
 * the rows out in a fixed-width Table inside a Tooltip that uses the shared HudTooltip manager. A
 * null skill gives an empty icon cell and a blank description.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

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
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;
import ru.mibevex.ft.domain.service.WakeupPlan;

final class SpiritTooltip {

    private static final String ACTIVE = "(Активированный)";
    private static final Color ACTIVE_COLOR = new Color(0f, 1f, 0f, 1f);
    private static final String CHANCE = "Боевой шанс: ";
    private static final String HINT = "Tips: используйте звездный ключ, чтобы звездный дух "
            + "мог увеличить количество очков души, которые используются для повышения "
            + "уровня звездного духа. С повышением уровня у звездного духа будет больше "
            + "шансов присоединиться к бою.";
    private static final String INACTIVE = "(Неактивный)";
    private static final Color INACTIVE_COLOR = new Color(1f, 0f, 0f, 1f);
    private static final String LEVEL = "Уровень: ";
    private static final float LINE_PAD = 4f;
    private static final String MAGIC = "Магия:";
    private static final String MAGIC_DESC = "Магическое описание: ";
    private static final float PAD = 8f;
    private static final float SKILL_CELL = 46f;
    private static final float SKILL_GAP = 6f;
    private static final float SKILL_ICON = 40f;
    private static final float WIDTH = 184f;

    private SpiritTooltip() {
    }

    static void attach(
            final Actor actor,
            final UiSkin ui,
            final StarSpiritConfig config,
            final StarSpirit spirit,
            final SkillConfig skill) {
        // The predicate matches only Card instances, so tooltips of other types on the actor are
        // left alone.
        HudTooltip.replace(actor, listener -> listener instanceof Card,
                spirit == null || config == null ? null : card(ui, config, spirit, skill));
    }

    private static Card card(
            final UiSkin ui,
            final StarSpiritConfig config,
            final StarSpirit spirit,
            final SkillConfig skill) {
        final Table body = new Table();
        UiFontScopes.mark(body, UiFontScope.TOOLTIP);
        // Every row defaults to left alignment, 184 pixels of width and a 1-pixel bottom gap. The
        // fixed width is what lets wrapped labels break inside the card.
        body.defaults().left().width(WIDTH).padBottom(1f);

        // State 0 gives the red INACTIVE text; any other state gives the green ACTIVE text.
        final boolean inactive = spirit.state() == 0;
        final Table head = new Table();
        head.add(new Label(config.name() + " ", ui.skin(), "default")).left();
        final Label status = new Label(inactive ? INACTIVE : ACTIVE, ui.skin(), "default");
        status.setColor(inactive ? INACTIVE_COLOR : ACTIVE_COLOR);
        // growX gives the remaining header width to the status label, so name and status stay
        // packed at the left.
        head.add(status).left().growX();
        body.add(head).width(WIDTH).row();

        text(ui, body, LEVEL + spirit.level());

        final Table magic = new Table();
        magic.add(new Label(MAGIC, ui.skin(), "default")).left().padRight(SKILL_GAP);
        // The skill cell is a fixed 46-pixel square, and the empty grow cell after it takes up the
        // rest of the row.
        magic.add(skillCell(ui, skill)).size(SKILL_CELL).left();
        magic.add().growX();
        body.add(magic).width(WIDTH).row();

        // Both a null skill and a null explain text produce an empty description after the prefix.
        final String explain = skill == null ? "" : skill.explain();
        text(ui, body, MAGIC_DESC + (explain != null ? explain : ""));
        text(ui, body, CHANCE + WakeupPlan.chance(spirit.fightProbability()));
        line(ui, body);
        text(ui, body, HINT);

        final Card card = new Card(body);
        // The padding adds 8 pixels on each side, so the card is about 184 + 16 = 200 pixels wide.
        card.getContainer().setBackground(background(ui), false);
        card.getContainer().pad(PAD, PAD, PAD, PAD);
        // setInstant makes the card appear without the manager's delay.
        card.setInstant(true);
        return card;
    }

    private static Actor skillCell(final UiSkin ui, final SkillConfig skill) {
        final Table cell = new Table();
        cell.setBackground(ui.skin().getDrawable("slot"));
        // An icon is looked up only when a skill exists. It is fit-scaled into 40 pixels inside
        // the 46-pixel slot, leaving 3 pixels on each side.
        final Drawable icon = skill == null ? null : ui.icon("skill", skill.icon());
        if (icon != null) {
            final Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            cell.add(image).size(SKILL_ICON);
        }
        return cell;
    }

    private static void text(final UiSkin ui, final Table body, final String text) {
        final Label label = new Label(text, ui.skin(), "default");
        // Wrapping with a fixed width breaks long strings such as HINT across lines, and topLeft
        // keeps them anchored at the top-left corner.
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        body.add(label).width(WIDTH).row();
    }

    private static void line(final UiSkin ui, final Table body) {
        // newDrawable returns a copy, so zeroing its minimum size leaves the skin's shared
        // "tipline" unchanged. Stretch scaling then fills the 184 by 1 cell.
        final Drawable drawable = ui.skin().newDrawable("tipline");
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        final Image line = new Image(drawable);
        line.setScaling(Scaling.stretch);
        body.add(line).width(WIDTH).height(1f).padTop(LINE_PAD).padBottom(LINE_PAD).row();
    }

    private static Drawable background(final UiSkin ui) {
        // The copy's minimum size is zeroed so the panel drawable cannot force the card larger
        // than its content plus padding.
        final Drawable drawable = ui.skin().newDrawable("panel");
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        return drawable;
    }

    /**
     * The subclass gives attach a type that its predicate can match when replacing tooltips built
     * here.
     */
    private static final class Card extends Tooltip<Table> {

        Card(final Table content) {
            super(content, HudTooltip.manager());
        }
    }
}
