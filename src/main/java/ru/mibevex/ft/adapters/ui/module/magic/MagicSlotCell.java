/*
 * Builds one row of the magic panel as a fixed-size group of absolutely placed actors. It holds a
 * socket background that carries the stone tooltip and a caption. When a stone is present, it also
 * holds the icon, name, level, current and next damage labels and an upgrade button. Vertical
 * positions are given as distances from the top edge and turned into libGDX's bottom-up
 * coordinates. The constructor does all layout at once, and the accessors hand the slot id, socket
 * and button to the caller.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.MagicPricing;

/** One magic slot: socket, icon, name, damage and the upgrade cost button. */
public final class MagicSlotCell extends Group {
    static final float WIDTH = 365f;
    static final float HEIGHT = 76f;

    /**
     * Socket square geometry. CELL_Y is the gap from the top edge, so the socket's bottom lands at
     * 76 - 12 - 46 = 18.
     */
    private static final float CELL = 46f;
    private static final float CELL_X = 38f;
    private static final float CELL_Y = 12f;
    /**
     * The icon is inset by ICON_PAD inside the 46-px socket. Since 40 + 2 × 3 = 46, it sits
     * exactly centred.
     */
    private static final float ICON = 40f;
    private static final float ICON_PAD = 3f;
    private static final float CAPTION_WIDTH = 120f;
    private static final float CAPTION_X = 215f;
    private static final float CAPTION_Y = 4f;

    /**
     * Gold tint for the ultimate slot's caption and, when a stone is present, its name, level and
     * both damage labels. The empty-slot placeholder is not tinted.
     */
    private static final Color ULTIMATE_TEXT = new Color(1f, 0.8f, 0f, 1f);
    private final UiSkin ui;
    private final Image socket;
    private final int slotId;
    /**
     * Stays null for an empty slot, because the constructor returns before creating the button.
     */
    private PackButton upgradeButton;

    MagicSlotCell(UiSkin ui, GameDataRepository tables, String pack, int slotId, MagicStone stone,
                  boolean canUpgrade, int crystals, int playerLevel, Runnable onUpgrade) {
        this.ui = ui;
        this.slotId = slotId;
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.enabled);

        Image cell = new Image(ui.image("common", "itembg"));
        cell.setTouchable(Touchable.enabled);
        cell.setBounds(Math.round(CELL_X), Math.round(getHeight() - CELL_Y - CELL), CELL, CELL);
        addActor(cell);
        this.socket = cell;
        // Attached even for an empty slot. A null stone makes MagicStoneTooltip pass a null
        // tooltip to HudTooltip.replace.
        MagicStoneTooltip.attach(socket, ui, tables, stone, false, true);
        // Slot 3 holds the special (ultimate) skill
        boolean ultimate = slotId == 3;
        // Ordinary slots show a one-based number, so slotId 0 reads "Слот 1".
        Label caption = label(ultimate ? "Особое умение" : "Слот " + (slotId + 1), "gray", CAPTION_X, CAPTION_Y, CAPTION_WIDTH, Align.left);
        if (ultimate) {
            caption.setColor(ULTIMATE_TEXT);
        }

        // An empty slot ends here with a placeholder label. No icon or button is added, and
        // upgradeButton stays null.
        if (stone == null) {
            label("пусто", "gray", 110f, CELL_Y + 17f, CAPTION_WIDTH, Align.left);
            return;
        }

        // A missing icon drawable is tolerated: the row is still built, only without the image.
        Drawable icon = ui.icon("skill", stone.icon());
        if (icon != null) {
            Image iconActor = new Image(icon);
            iconActor.setScaling(Scaling.fit);
            iconActor.setTouchable(Touchable.disabled);
            // The icon lands at x = round(38 + 3) = 41 and y = round(76 - 12 - 46 + 3) = 21,
            // inside the socket.
            iconActor.setBounds(Math.round(CELL_X + ICON_PAD), Math.round(getHeight() - CELL_Y - CELL + ICON_PAD), ICON, ICON);
            addActor(iconActor);
        }

        // Ultimate rows shift the name and level down slightly, to 12 and 31 instead of 8 and 29,
        // measured from the top edge.
        float nameY = ultimate ? 12f : 8f;
        float levelY = ultimate ? 31f : 29f;
        float damageY = 50f;
        Label name = label(stone.name(), "default", 110f, nameY, 100f, Align.left);
        Label levelLabel = label("Ур. " + stone.level(), "default", 110f, levelY, 106f, Align.left);
        SkillConfig skill = stone.config();
        // A stone without a SkillConfig is priced as atk 0 instead of failing.
        int atk = skill == null ? 0 : skill.atk();
        // Skill 3524 copies another magic instead of dealing damage
        boolean memory = skill != null && skill.id() == 3524;
        // For the copying skill, both labels show copy levels instead of MagicPricing damage
        // figures.
        Label damageLabel = label(
                memory ? "Копия ур. " + stone.level() : "Урон +" + MagicPricing.damage(atk, stone.level()),
                "default",
                ultimate ? 109f : 110f,
                damageY,
                106f,
                Align.left);
        Label nextLabel = label(
                memory ? "Копия ур. " + (stone.level() + 1) : "Улучш. +" + MagicPricing.nextDamage(atk, stone.level()),
                "default",
                ultimate ? 250f : 251f,
                ultimate ? 52f : 51f,
                105f,
                Align.center);
        if (ultimate) {
            name.setColor(ULTIMATE_TEXT);
            levelLabel.setColor(ULTIMATE_TEXT);
            damageLabel.setColor(ULTIMATE_TEXT);
            nextLabel.setColor(ULTIMATE_TEXT);
        }

        // The cost depends on both the stone level and the slot id, so one stone can price
        // differently in another slot.
        int cost = MagicPricing.upgradeCost(stone.level(), slotId);
        PackButton button = new PackButton(ui, pack, "upLevelBtn", 3, false, onUpgrade);
        float buttonY = ultimate ? 22f : 21f;
        // The right edge sits at 332 and the width is 63. For an ordinary slot, y = 76 - 21 - 26 =
        // 29.
        button.setBounds(332f - 64f, getHeight() - buttonY - 26f, 63f, 26f);
        // A disabled button is also drawn at half alpha. Only in that case does the tooltip below
        // add a line quoting playerLevel.
        button.setDisabled(!canUpgrade);
        button.getColor().a = canUpgrade ? 1f : 0.5f;
        button.addListener(HudTooltip.text(ui,
                "Расход кристаллов: " + cost + (memory
                        ? "\nУровень копируемой магии: " + (stone.level() + 1)
                        : "\nУрон следующего уровня: " + MagicPricing.nextDamage(atk, stone.level()))
                        + (canUpgrade ? ""
                        : "\nУровень камня достиг уровня персонажа (" + playerLevel + ")")));
        addActor(button);
        this.upgradeButton = button;
    }

    public int slotId() {
        return slotId;
    }

    public Actor socket() {
        return socket;
    }

    /**
     * Returns null for an empty slot.
     */
    public Actor upgradeButton() {
        return upgradeButton;
    }

    /**
     * Creates a non-interactive, ellipsized GlowLabel 16 px high. Here y is the distance from the
     * top, so y = 4 gives a bottom edge at 76 - 4 - 16 = 56.
     */
    private Label label(String text, String style, float x, float y, float width, int align) {
        Label l = new GlowLabel(text, ui.skin(), style);
        l.setAlignment(align);
        l.setEllipsis(true);
        l.setTouchable(Touchable.disabled);
        l.setBounds(Math.round(x), Math.round(getHeight() - y - 16f), width, 16f);
        addActor(l);
        return l;
    }
}
