/*
 * Builds scene2d tooltip cards for a party partner and attaches them to actors, either from a live
 * Partner or from a role config plus a PartnerPreview. Both paths fill the same body: a title with
 * rank and nick, an optional profession, the level, four base stats and a skills header. Each path
 * then adds one line per skill slot, so every card lists four slots. The preview path can append a
 * passive-abilities block and then widens every row and the container together. Each finished card
 * gets the same panel background, padding and instant display before HudTooltip.replace puts it on
 * the actor.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.PartnerPreview;

/** Tooltip партнёра: характеристики и навыки. */
public final class PartnerTooltip {

    private static final float WIDTH = 265f;
    private static final float WIDTH_PASSIVES = 300f;
    private static final float SKILL_ICON = 18f;
    private static final float SKILL_GAP = 5f;
    private static final float PAD_SIDE = 9f;
    private static final float PAD_TOP = 8f;
    private static final float PAD_BOTTOM = 8f;
    private static final float LINE_PAD = 4f;

    /**
     * Maps each displayed title to an attribute index, so BASE[0]=3 fills the first row from
     * attribute 3; the order must match BASE_TITLES.
     */
    private static final int[] BASE = {3, 2, 0, 1};
    private static final String[] BASE_TITLES = {"Жизнь", "Дух", "Магия", "Ловкость"};
    /**
     * Indexed by slot 0..3 in skill(); index 3 is the ultimate slot, which also gets its own
     * colour.
     */
    private static final String[] SLOT_TITLES = {"Навык 1-го хода", "Навык 2-го хода", "Навык 3-го хода",
            "Высшая магия"};

    /**
     * 0xffff00 becomes opaque yellow through color().
     */
    private static final Color BASE_COLOR = color(0xffff00);
    private static final Color SKILL_COLOR = color(0x00ff00);
    private static final Color ULTIMATE_COLOR = new Color(1f, 0.8f, 0f, 1f);

    private PartnerTooltip() {
    }

    /** Добавляет/снимает tooltip партнёра; partner == null — только снимает. */
    public static void attach(Actor actor, UiSkin ui, Partner partner, String profession) {
        // The predicate covers both Card and PreviewCard, so either kind already on the actor
        // counts as this class's tooltip; a null partner passes null, which the method comment
        // says only removes it.
        HudTooltip.replace(actor, listener -> listener instanceof Card || listener instanceof PreviewCard,
                partner == null ? null : card(ui, partner, profession));
    }

    /** Добавляет/снимает tooltip предпросмотра партнёра. */
    public static void attachPreview(Actor actor, UiSkin ui, RoleConfig role, PartnerPreview preview,
                                     SkillConfig born, String profession) {
        // An empty list, not null, so the passives block in createPreview is skipped.
        attachPreview(actor, ui, role, preview, born, profession, Collections.emptyList());
    }

    /** Добавляет/снимает tooltip предпросмотра партнёра вместе с пассивными способностями. */
    public static void attachPreview(Actor actor, UiSkin ui, RoleConfig role, PartnerPreview preview,
                                     SkillConfig born, String profession, List<BornSkillConfig> passiveSkills) {
        // A missing role or preview removes the tooltip instead of building a half-filled card;
        // born may be null, in which case the first slot shows an id or none.
        HudTooltip.replace(actor, listener -> listener instanceof Card || listener instanceof PreviewCard,
                role == null || preview == null ? null
                        : createPreview(ui, role, preview, born, profession, passiveSkills));
    }

    private static Card card(UiSkin ui, Partner p, String profession) {
        int[] attrs = p.attributes();
        String[] values = new String[BASE.length];
        for (int i = 0; i < BASE.length; i++) {
            // An absent attribute shows a dash rather than a number.
            values[i] = PartnerAttributes.has(attrs, BASE[i]) ? String.valueOf(PartnerAttributes.at(attrs, BASE[i])) : "—";
        }
        Table content = body(ui, PartnerPlaque.displayName(p), p.config(), profession, p.level(), values, false);
        // Four magic stone slots line up with SLOT_TITLES; an empty slot passes null and id 0,
        // which prints the none text.
        for (int i = 0; i < 4; i++) {
            MagicStone stone = p.magicAt(i);
            skill(ui, content, stone == null ? null : stone.config(), stone == null ? 0 : stone.skillId(), i);
        }
        return wrap(ui, content);
    }

    /** Tooltip предпросмотра; при наличии пассивок они выводятся отдельным блоком. */
    public static PreviewCard createPreview(UiSkin ui, RoleConfig role, PartnerPreview preview,
                                            SkillConfig bornSkill, String profession,
                                            List<BornSkillConfig> passiveSkills) {
        // Preview values already come in title order, so no BASE remapping or dash is needed here.
        String[] values = {
                String.valueOf(preview.hp()), String.valueOf(preview.mind()),
                String.valueOf(preview.intellect()), String.valueOf(preview.dexterity())};
        Table content = body(ui, role.name(), role, profession, preview.level(), values, true);
        for (int i = 0; i < 4; i++) {
            // Only the first slot can carry the born skill, and only when its id is positive; the
            // other three always show none.
            boolean born = i == 0 && preview.bornSkill() > 0;
            skill(ui, content, born ? bornSkill : null, born ? preview.bornSkill() : 0, i);
        }
        if (passiveSkills != null && !passiveSkills.isEmpty()) {
            text(ui, content, "Пассивные способности:", SKILL_COLOR);
            for (BornSkillConfig passive : passiveSkills) {
                skillLine(ui, content, passive.name() + ": " + passive.explain(),
                        ui.icon("skill", passive.icon()), SKILL_COLOR);
            }
            // С пассивками все ячейки расширяются.
            for (Cell<?> cell : content.getCells()) {
                // This runs after every row is added, so the head label and each line, whose own
                // cells were fixed to WIDTH, all get the 300 width.
                cell.width(WIDTH_PASSIVES);
            }
            // Cell widths changed after the rows were added, so the table and its parents must
            // recompute their sizes.
            content.invalidateHierarchy();
        }
        PreviewCard card = new PreviewCard(content);
        decorate(ui, card);
        if (passiveSkills != null && !passiveSkills.isEmpty()) {
            // The container's width cap is raised to match the rows: 300 plus 9 on each side gives
            // 318.
            card.getContainer().maxWidth(WIDTH_PASSIVES + PAD_SIDE * 2f);
        }
        return card;
    }

    private static Table body(UiSkin ui, String name, RoleConfig role, String profession, int level,
                              String[] baseValues, boolean itemTypography) {
        Table content = new Table();
        UiFontScopes.mark(content, UiFontScope.TOOLTIP);
        // Every row gets WIDTH through defaults and again through each explicit add; padBottom(1)
        // spaces the rows.
        content.defaults().left().width(WIDTH).padBottom(1f);
        // A null role yields rank 0, RoleRank.NONE, so no letter is appended and the colour for
        // rank 0 is used.
        int rank = role == null ? 0 : role.rank();
        head(ui, content, name, role, rank, itemTypography);
        if (profession != null && !profession.isEmpty()) {
            text(ui, content, "Профессия: " + profession, null);
        }
        text(ui, content, "Уровень: " + level, null);
        line(ui, content);
        for (int i = 0; i < BASE.length; i++) {
            text(ui, content, BASE_TITLES[i] + ": " + baseValues[i], BASE_COLOR);
        }
        line(ui, content);
        text(ui, content, "Описание навыков:", SKILL_COLOR);
        return content;
    }

    private static Card wrap(UiSkin ui, Table content) {
        Card card = new Card(content);
        decorate(ui, card);
        return card;
    }

    private static void decorate(UiSkin ui, Tooltip<Table> card) {
        // Passing false keeps the drawable from setting the container padding, so the explicit pad
        // on the next line is what applies.
        card.getContainer().setBackground(background(ui), false);
        card.getContainer().pad(PAD_TOP, PAD_SIDE, PAD_BOTTOM, PAD_SIDE);
        // Instant tooltips appear without the manager's initial delay.
        card.setInstant(true);
    }

    private static void head(UiSkin ui, Table content, String name, RoleConfig role, int rank,
                             boolean itemTypography) {
        StringBuilder title = new StringBuilder(name);
        // Letters are added only for ranks 1 to 8, each after two spaces; name X, rank 2 and nick
        // Fox give "X  D  Fox".
        if (RoleRank.has(rank)) {
            title.append("  ").append(RoleRank.letter(rank));
        }
        String nick = role == null ? "" : role.nick();
        if (nick != null && !nick.isEmpty()) {
            title.append("  ").append(nick);
        }
        Label label = new Label(title.toString(), ui.skin(), "titleWhite");
        if (itemTypography) {
            // Preview titles are marked with the item-name font scope on top of the table's
            // tooltip scope.
            UiFontScopes.mark(label, UiFontScope.ITEM_NAMES);
        }
        label.setWrap(true);
        label.setAlignment(Align.top | Align.center);
        label.setColor(PartnerPlaque.rankColor(rank));
        content.add(label).width(WIDTH).row();
    }

    private static void skill(UiSkin ui, Table content, SkillConfig skill, int id, int index) {
        String value;
        // There are three outcomes. No id and no config prints none. A positive id without config
        // prints, for example, "#12". A config prints its name, plus " — " and explain when
        // explain is non-empty.
        if (id <= 0 && skill == null) {
            value = "нет";
        } else if (skill == null) {
            value = "#" + id;
        } else {
            String explain = skill.explain();
            value = explain == null || explain.isEmpty() ? skill.name() : skill.name() + " — " + explain;
        }
        // The index must stay within 0..3 because it also indexes SLOT_TITLES.
        Color color = index == 3 ? ULTIMATE_COLOR : SKILL_COLOR;
        skillLine(ui, content, SLOT_TITLES[index] + ": " + value,
                skill == null ? null : ui.icon("skill", skill.icon()), color);
    }

    private static void skillLine(UiSkin ui, Table content, String value, Drawable icon, Color color) {
        Label label = new Label(value, ui.skin(), "default");
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        label.setColor(color);
        Table line = new Table();
        if (icon != null) {
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            line.add(image).size(SKILL_ICON).top().padRight(SKILL_GAP);
        } else {
            // An empty icon-sized cell keeps text aligned with lines that do have an icon.
            line.add().size(SKILL_ICON).padRight(SKILL_GAP);
        }
        // growX lets the wrapping label take the width left after the 18-pixel icon and 5-pixel
        // gap.
        line.add(label).growX().top();
        content.add(line).width(WIDTH).row();
    }

    private static void text(UiSkin ui, Table content, String value, Color color) {
        Label label = new Label(value, ui.skin(), "default");
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        if (color != null) {
            label.setColor(color);
        }
        content.add(label).width(WIDTH).row();
    }

    private static void line(UiSkin ui, Table content) {
        // newDrawable returns a fresh copy, so zeroing its minimum size leaves the skin's shared
        // tipline untouched and lets the cell's WIDTH by 1 sizing decide the rule.
        Drawable drawable = ui.skin().newDrawable("tipline");
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        Image line = new Image(drawable);
        line.setScaling(Scaling.stretch);
        content.add(line).width(WIDTH).height(1f).padTop(LINE_PAD).padBottom(LINE_PAD).row();
    }

    private static Drawable background(UiSkin ui) {
        // A fresh copy with zero minimum size, so the panel follows the padded content instead of
        // imposing its own minimum.
        Drawable d = ui.skin().newDrawable("panel");
        d.setMinWidth(0f);
        d.setMinHeight(0f);
        return d;
    }

    private static Color color(int rgb) {
        // Shifts 24-bit RGB into RGBA8888 with full alpha: 0xffff00 becomes 0xffff00ff.
        return new Color((rgb << 8) | 0xff);
    }

    /** Tooltip предпросмотра; отдельный тип позволяет найти и заменить его на актёре. */
    public static final class PreviewCard extends Tooltip<Table> {
        /**
         * The constructor is private so only createPreview builds one, while the public type lets
         * callers recognise it.
         */
        private PreviewCard(Table content) {
            super(content, HudTooltip.manager());
        }
    }

    /**
     * A private marker type for live-partner tooltips, matched by the replace predicates.
     */
    private static final class Card extends Tooltip<Table> {
        Card(Table content) {
            super(content, HudTooltip.manager());
        }
    }
}
