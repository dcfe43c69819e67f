/*
 * Shows the rune pack for the party's selected partner: a roster, four magic skill slots, five
 * rune rings for the magic stone in the chosen slot, the rune equipped on that stone, and a paged
 * bag of runes that match the partner's job. Every view is rebuilt from the party use case, the
 * game data and a local RuneInventory whenever rebuild runs, which happens on construction, on
 * showParty, on a bag update that reports a change and on a skill slot click. Inlaying, removing
 * and ring upgrades are only passed on to MagicUseCase; the window redraws on the next rebuild
 * rather than changing itself.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.party.PartnerGrid;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.StateConfig;
import ru.mibevex.ft.domain.service.RuneInventory;
import ru.mibevex.ft.domain.service.RuneRing;

/**
 * The rune pack window: partner roster, skill slots, the ten-bead rings of five rune positions,
 * the equipped rune and the paged rune bag.
 */
public final class RuneWindow extends PackWindow {

    public static final String PACK = "rune";

    /**
     * Six cells per page in three columns make two rows: cell 4 is column 1, row 1, so it sits at
     * x 297 + 47 = 344 and layout y 376 + 47 = 423.
     */
    private static final int PAGE_SIZE = 6;
    private static final int BAG_COLUMNS = 3;
    private static final float BAG_X = 297f;
    private static final float BAG_Y = 376f;
    private static final float BAG_STEP = 47f;
    private static final float SKILL_X = 277f;
    private static final float SKILL_Y = 138f;
    private static final float SKILL_WIDTH = 163f;
    private static final float SKILL_HEIGHT = 56f;
    /**
     * The step equals the slot height, so the four skill slots stack edge to edge with no gap.
     */
    private static final float SKILL_STEP = SKILL_HEIGHT;
    private static final float RUNE_X = 590f;
    private static final float RUNE_Y = 300f;
    private static final float ROSTER_X = 52f;
    private static final float ROSTER_Y = 148f;
    private static final float ROSTER_WIDTH = 210f;
    private static final float ROSTER_HEIGHT = 330f;
    private static final float CLOSE_X = 789f;
    private static final float CLOSE_Y = 38f;
    private static final float RING_RADIUS = 38f;
    /** Offsets placing the ring beads onto the pack layout. */
    private static final float RING_OFFSET_X = 63f;
    private static final float RING_OFFSET_Y = -3f;

    /**
     * Ten beads at 36 degrees apart close a full circle; bead 0 is built but never shown, so at
     * most nine beads light up.
     */
    private static final int RING_BEADS = 10;
    /**
     * Ring position numbers, not array indexes. They pick the bead image, the label and button
     * element names and the entry read from a stone's rune rings. RING_NAMES, RING_CENTERS and the
     * per-ring arrays below are indexed in step with this array.
     */
    private static final int[] RING_POSITIONS = {1, 3, 5, 6, 8};
    private static final String[] RING_NAMES = {
            "Ветра позиция", "Порыв ветра",
            "Водяная позиция", "Землянная позиция", "Огненная позиция"
    };
    /**
     * Ring centres in layout coordinates measured down from the top of the window; they are
     * flipped against getHeight() when placed.
     */
    private static final float[][] RING_CENTERS = {
            {668f, 236f}, {554f, 169f}, {610f, 392f}, {440f, 236f}, {491f, 392f}
    };

    private final UiSkin ui;
    private final MagicUseCase magic;
    private final PartyUseCase party;
    private final GameDataRepository gameData;
    private final Runnable openAct1;

    private final PartnerGrid roster;
    private final Group skills = new Group();
    private final Group rings = new Group();
    private final Group runeBag = new Group();
    private final Label pageLabel;
    private final Label chipsLabel;
    /**
     * These per-ring arrays are sized by the position count and filled by buildRings, so
     * rebuildRings must not run before buildRings.
     */
    private final Label[] levelLabels = new Label[RING_POSITIONS.length];
    private final Label[] needLabels = new Label[RING_POSITIONS.length];
    private final Image[][] beads = new Image[RING_POSITIONS.length][RING_BEADS];
    private final Group equipped = new Group();
    private final Actor[] ringAreas = new Actor[RING_POSITIONS.length];
    private final PackButton fusionTab;

    private List<Partner> partners = new ArrayList<>();
    /**
     * May be pushed out of range by turnPage; rebuildRuneBag clamps it before use.
     */
    private int pageIndex;
    /**
     * Stays set when the selected partner changes, so selectedStone may return null for a slot the
     * new partner does not fill.
     */
    private int selectedSlot;
    /**
     * Holds the latest bag; its chip count drives the chips label and the upgrade check.
     */
    private final RuneInventory inventory = new RuneInventory();

    public RuneWindow(UiSkin ui, MagicUseCase magic, PartyUseCase party, GameDataRepository gameData,
                      Runnable onMagic, Runnable onForge, Runnable openAct1, Runnable onClose) {
        super(ui, PACK, onClose);
        this.ui = ui;
        this.magic = magic;
        this.party = party;
        this.gameData = gameData;
        this.openAct1 = openAct1;

        addClose(CLOSE_X, CLOSE_Y);

        // Character roster on the left.
        roster = new PartnerGrid(ui, party, gameData);
        // The roster fills a fixed box on the left; its contents are refreshed with the current
        // partner list on every rebuild.
        put(roster, ROSTER_X, ROSTER_Y, ROSTER_WIDTH, ROSTER_HEIGHT);

        // Skill, ring and equipment layers are added before the switch-tabs so they render below them.
        addActor(skills);
        addActor(rings);
        addActor(equipped);
        addActor(runeBag);

        pageLabel = field("pageTxt", Align.center, "default");
        chipsLabel = field("stoneNumTxt", Align.center, "yellow");

        // Must come before the first rebuild, because it fills the bead images, ring hit areas and
        // level and cost labels that rebuildRings writes to.
        buildRings();

        addActor(new PackButton(ui, PACK, layout, "skillBtn", false, onMagic));
        fusionTab = new PackButton(ui, PACK, layout, "aoFuseBtn", false, onForge);
        addActor(fusionTab);
        addActor(MagicTabs.selected(ui, PACK, layout, "bigFuseBtn"));
        addActor(new PackButton(ui, PACK, layout, "lastBtn", false, () -> turnPage(-1)));
        addActor(new PackButton(ui, PACK, layout, "nextBtn", false, () -> turnPage(1)));
        addActor(new PackButton(ui, PACK, layout, "chipsGetBtn", false, this::chips));
        // The description button does nothing when clicked; it only carries the rules tooltip
        // attached below.
        PackButton desc = new PackButton(ui, PACK, layout, "descBtn", false, () -> {
        });
        desc.addListener(HudTooltip.text(ui,
                """
                        1. Руна действует только на цель, до которой достаёт умение.
                        2. Уровень кольца поднимает эффект руны на этой позиции строя.
                        3. Кольца поднимаются за осколки руны.
                        4. У руны есть профессия: чужую на магию не надеть.
                        5. Руна работает, только будучи надетой на магию."""));
        addActor(desc);

        // The initial partner list comes straight from the party use case; later lists arrive
        // through showParty.
        partners = party.partners();
        rebuild();
    }

    /** Applies the gray shader and lock state to the fusion tab. */
    public void refreshTabLocks(ShaderProgram gray, String fusionLock) {
        fusionTab.setGrayShader(gray);
        fusionTab.setLocked(fusionLock);
    }

    public void showParty(List<Partner> partners) {
        // A null list is replaced with an empty one so the roster is never handed null.
        this.partners = partners == null ? new ArrayList<>() : partners;
        rebuild();
    }

    public void showBag(Bag bag) {
        // Skips the redraw when the inventory reports that the bag brought no change.
        if (!inventory.update(bag)) return;
        rebuild();
    }

    private void rebuild() {
        Partner selected = party.selected();
        roster.show(partners, selected);
        chipsLabel.setText(String.valueOf(inventory.chips()));
        rebuildSkills();
        rebuildRings();
        rebuildRuneBag();
    }

    private void rebuildSkills() {
        skills.clear();
        Partner partner = party.selected();
        // There are always exactly four skill slots, drawn even when the partner or a slot's stone
        // is missing.
        for (int slot = 0; slot < 4; slot++) {
            final int number = slot;
            MagicStone stone = partner == null ? null : partner.magicAt(number);
            Group slotGroup = new Group();
            slotGroup.setName("rune-skill-" + number);
            slotGroup.setSize(SKILL_WIDTH, SKILL_HEIGHT);
            // Layout y grows downward, so the top edge is flipped: slot 2 spans layout y 250 to
            // 306 and lands at getHeight() - 306.
            slotGroup.setPosition(Math.round(SKILL_X), Math.round(getHeight() - (SKILL_Y + number * SKILL_STEP) - SKILL_HEIGHT));
            slotGroup.setTouchable(Touchable.enabled);
            // Only the selected slot gets the red outline.
            if (number == selectedSlot) {
                outline(slotGroup);
            }
            if (stone != null) {
                Drawable icon = ui.icon("skill", stone.icon());
                if (icon != null) {
                    Image image = new Image(icon);
                    image.setScaling(Scaling.fit);
                    image.setTouchable(Touchable.disabled);
                    image.setBounds(6, 5, 46, 46);
                    slotGroup.addActor(image);
                }
                Label name = new GlowLabel(stone.name() + " Ур. " + stone.level(), ui.skin(), "default");
                name.setEllipsis(true);
                name.setTouchable(Touchable.disabled);
                name.setBounds(58, 16, 101, 16);
                slotGroup.addActor(name);
            }
            slotGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Changing the slot calls the full rebuild, because the rings, the equipped
                    // rune and the outline all depend on it.
                    selectedSlot = number;
                    rebuild();
                }
            });
            skills.addActor(slotGroup);
        }
    }

    private void rebuildRings() {
        MagicStone stone = selectedStone();
        // Without a stone an empty array is used; with hasRune false the ring array is never read,
        // and every ring shows raw level 0.
        int[] runeRings = stone == null ? new int[0] : stone.runeRings();
        boolean hasRune = stone != null && stone.hasRune();
        for (int i = 0; i < RING_POSITIONS.length; i++) {
            int rawLevel = hasRune ? RuneRing.rawLevelAt(runeRings, RING_POSITIONS[i]) : 0;
            int realLevel = RuneRing.realLevel(rawLevel);
            levelLabels[i].setText("Ур. " + realLevel);
            updateRingTooltip(i, hasRune ? stone : null, rawLevel);
            // The cost label shows the price of the next real level, or "0" when there is no rune
            // or the ring is already at its maximum.
            boolean canUpgrade = hasRune && RuneRing.canUpgrade(rawLevel, gameData.maxRuneRingLevel());
            int needChips = canUpgrade ? gameData.runeRingCost(realLevel + 1) : 0;
            needLabels[i].setText(canUpgrade ? String.valueOf(needChips) : "0");
            // The bead frame comes from the raw level; with no rune, every bead stays hidden.
            int frame = hasRune ? RuneRing.frame(rawLevel) : 0;
            // Frame N lights beads 1..N; bead 0 stays hidden.
            for (int bead = 0; bead < RING_BEADS; bead++) {
                beads[i][bead].setVisible(bead > 0 && bead <= frame);
            }
        }
        // The equipped layer is cleared and rebuilt on every pass; the empty cell background is
        // drawn even when no rune is set.
        equipped.clear();
        Image cell = new Image(ui.image("common", "itembg"));
        cell.setBounds(Math.round(RUNE_X), Math.round(getHeight() - RUNE_Y - 46f), 46, 46);
        cell.setTouchable(Touchable.disabled);
        equipped.addActor(cell);
        if (hasRune) {
            // The rune's config can be missing, in which case no icon is drawn but the click
            // target is still added.
            ItemConfig rune = gameData.item(stone.runeItemId());
            Drawable icon = rune != null ? ui.icon("item", rune.icon()) : null;
            Group slot = new Group();
            slot.setBounds(cell.getX(), cell.getY(), 46, 46);
            slot.setTouchable(Touchable.enabled);
            if (icon != null) {
                Image image = new Image(icon);
                image.setScaling(Scaling.fit);
                image.setTouchable(Touchable.disabled);
                image.setBounds(3, 3, 40, 40);
                slot.addActor(image);
            }
            ItemTooltip.attach(slot, ui, gameData, rune);
            slot.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicking the equipped rune asks to take it off the selected stone.
                    removeRune();
                }
            });
            equipped.addActor(slot);
        }
    }

    /**
     * Builds the ring hover text for one ring index. With no rune it passes a null tooltip to
     * HudTooltip.replace, so the hit area gets no rune text.
     */
    private void updateRingTooltip(int index, MagicStone stone, int rawLevel) {
        TextTooltip tooltip = null;
        if (stone != null) {
            ItemConfig rune = gameData.item(stone.runeItemId());
            StateConfig state = rune == null ? null : gameData.state(rune.dropListId());
            int level = RuneRing.realLevel(rawLevel);
            StringBuilder text = new StringBuilder(RING_NAMES[index])
                    .append(": Ур. ").append(level)
                    .append("\nРуна: ").append(rune == null ? "#" + stone.runeItemId() : rune.name());
            String current = RuneRing.descriptionAt(state, rawLevel);
            // With no current effect description, the next-level text is also left out.
            if (!current.isEmpty()) {
                text.append("\n\nТекущий эффект:\n").append(current);
                // The next-level effect is only offered while the real level is below the real
                // level of the configured maximum.
                if (level < RuneRing.realLevel(gameData.maxRuneRingLevel())) {
                    text.append("\n\nЭффект на следующем уровне:\n")
                            .append(RuneRing.descriptionAt(state, (level + 1) * 10));
                }
            }
            tooltip = HudTooltip.text(ui, text.toString());
        }
        HudTooltip.replace(ringAreas[index], l -> l instanceof TextTooltip, tooltip);
    }

    private void rebuildRuneBag() {
        runeBag.clear();
        Partner partner = party.selected();
        List<Item> usable = new ArrayList<>();
        for (Item item : inventory.runes()) {
            ItemConfig config = item.config();
            // Only runes whose config job matches the selected partner are listed; with no partner
            // the list is empty and the label reads "1/1".
            if (partner != null && config != null && config.job() == partner.job()) usable.add(item);
        }
        // Rounds up to whole pages with at least one page: 7 runes give (7 + 5) / 6 = 2 pages, and
        // 0 runes give 1.
        int pages = Math.max(1, (usable.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // The upper bound is applied first, so after both checks the index lies in 0 to pages - 1
        // even after a turn past either end.
        if (pageIndex >= pages) pageIndex = pages - 1;
        if (pageIndex < 0) pageIndex = 0;
        pageLabel.setText((pageIndex + 1) + "/" + pages);

        // All six cells are drawn on every page, and cells past the end of the list keep only
        // their background.
        for (int i = 0; i < PAGE_SIZE; i++) {
            // The cell's index into the filtered list, e.g. page 1, cell 2 is rune 8.
            int index = pageIndex * PAGE_SIZE + i;
            float x = BAG_X + (i % BAG_COLUMNS) * BAG_STEP;
            float y = BAG_Y + (i / BAG_COLUMNS) * BAG_STEP;
            Group cell = new Group();
            cell.setBounds(Math.round(x), Math.round(getHeight() - y - 46f), 46, 46);
            Image backdrop = new Image(ui.image("common", "itembg"));
            backdrop.setBounds(0, 0, 46, 46);
            backdrop.setTouchable(Touchable.disabled);
            cell.addActor(backdrop);
            if (index < usable.size()) {
                Item rune = usable.get(index);
                cell.setTouchable(Touchable.enabled);
                Drawable icon = ui.icon("item", rune.icon());
                if (icon != null) {
                    Image image = new Image(icon);
                    image.setScaling(Scaling.fit);
                    image.setTouchable(Touchable.disabled);
                    image.setBounds(3, 3, 40, 40);
                    cell.addActor(image);
                }
                ItemTooltip.attach(cell, ui, gameData, rune);
                cell.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicking a bag rune asks to inlay it into the stone in the selected
                        // slot.
                        inlayRune(rune);
                    }
                });
            }
            runeBag.addActor(cell);
        }
    }

    private void buildRings() {
        for (int i = 0; i < RING_POSITIONS.length; i++) {
            Drawable bead = ui.image("rune", "ball" + RING_POSITIONS[i]);
            float cx = RING_CENTERS[i][0];
            float cy = RING_CENTERS[i][1];
            for (int b = 0; b < RING_BEADS; b++) {
                // Bead 1 sits at angle 0 and each later bead is 36 degrees further in the negative
                // direction; bead 0 lands at +36 degrees, between bead 9 and bead 1.
                double angle = (b - 1) * -36.0 * Math.PI / 180.0;
                Image image = new Image(bead);
                float w = image.getPrefWidth(), h = image.getPrefHeight();
                // Sine gives the horizontal and cosine the vertical offset from the ring centre;
                // half the bead size is taken off so the bead's centre lies on the circle.
                float x = RING_OFFSET_X + cx + (float) Math.sin(angle) * RING_RADIUS - w * 0.5f;
                float y = RING_OFFSET_Y + cy + (float) Math.cos(angle) * RING_RADIUS - h * 0.5f;
                // Converts the top-down layout y into stage y by flipping it against the window
                // height and the bead height.
                image.setBounds(Math.round(x), Math.round(getHeight() - y - h), w, h);
                image.setTouchable(Touchable.disabled);
                image.setVisible(false);
                rings.addActor(image);
                beads[i][b] = image;
            }
            Actor area = new Actor();
            // The invisible hit area is a square 8 px wider than the bead circle on each side, 92
            // px across, and it holds the ring tooltip.
            float hitRadius = RING_RADIUS + 8f;
            area.setBounds(Math.round(RING_OFFSET_X + cx - hitRadius),
                    Math.round(getHeight() - cy - RING_OFFSET_Y - hitRadius),
                    hitRadius * 2f, hitRadius * 2f);
            area.setName("rune-ring-" + RING_POSITIONS[i]);
            rings.addActor(area);
            ringAreas[i] = area;
            // The labels are found by ring position, e.g. position 3 uses lv3Txt and need3Txt.
            levelLabels[i] = field("lv" + RING_POSITIONS[i] + "Txt", Align.center, "default");
            needLabels[i] = field("need" + RING_POSITIONS[i] + "Txt", Align.center, "default");
            final int position = RING_POSITIONS[i];
            // Every upgrade button reuses the lvupBtn sprite frames, while its bounds come from
            // its own lvupNbtn layout element.
            PackButton button = new PackButton(ui, PACK, "lvupBtn", layout.sprite("lvupBtn").frames(), false,
                    () -> upgradeRing(position));
            String element = "lvup" + position + "btn";
            button.setBounds(Math.round(layout.x(element)), Math.round(layout.y(element)),
                    layout.width(element), layout.height(element));
            addActor(button);
        }
    }

    /**
     * Draws four red 2 px strips along the edges of a skill-slot-sized group.
     */
    private void outline(Group row) {
        float thickness = 2f;
        float[][] rects = {
                {0, 0, SKILL_WIDTH, thickness},
                {0, SKILL_HEIGHT - thickness, SKILL_WIDTH, thickness},
                {0, 0, thickness, SKILL_HEIGHT},
                {SKILL_WIDTH - thickness, 0, thickness, SKILL_HEIGHT}
        };
        for (float[] rect : rects) {
            Image edge = new Image(ui.skin().getDrawable("white"));
            edge.setColor(1f, 0f, 0f, 1f);
            edge.setBounds(rect[0], rect[1], rect[2], rect[3]);
            edge.setTouchable(Touchable.disabled);
            row.addActor(edge);
        }
    }

    private void chips() {
        // The chips button does nothing when no callback was given.
        if (openAct1 != null) openAct1.run();
    }

    private MagicStone selectedStone() {
        Partner partner = party.selected();
        // Returns null when no partner is selected, and otherwise whatever magicAt gives for the
        // remembered slot.
        return partner == null ? null : partner.magicAt(selectedSlot);
    }

    private void inlayRune(Item rune) {
        Partner partner = party.selected();
        // Inlaying needs both a selected partner and a stone in the selected slot.
        if (partner == null || selectedStone() == null) {
            return;
        }
        // The rune is identified by its bag position, not by its item id.
        magic.inlayRune(partner.roleId(), selectedSlot, rune.position());
    }

    private void removeRune() {
        Partner partner = party.selected();
        MagicStone stone = selectedStone();
        if (partner == null || stone == null || !stone.hasRune()) {
            return;
        }
        magic.removeRune(partner.roleId(), selectedSlot);
    }

    private void upgradeRing(int position) {
        Partner partner = party.selected();
        MagicStone stone = selectedStone();
        if (partner == null || stone == null || !stone.hasRune()) {
            return;
        }
        // The ring's raw level is read again from the stone at click time rather than taken from
        // the labels.
        int rawLevel = RuneRing.rawLevelAt(stone.runeRings(), position);
        // Repeats the display's checks before asking the use case: the ring must be below the
        // maximum and the chips must cover the next real level's cost.
        if (!RuneRing.canUpgrade(rawLevel, gameData.maxRuneRingLevel())) {
            return;
        }
        if (inventory.chips() < gameData.runeRingCost(RuneRing.realLevel(rawLevel) + 1)) {
            return;
        }
        magic.upgradeRuneRing(partner.roleId(), selectedSlot, position);
    }

    private void turnPage(int delta) {
        pageIndex += delta;
        // Only the bag is redrawn; the clamping in rebuildRuneBag keeps the page inside the valid
        // range.
        rebuildRuneBag();
    }

    private Label field(String element, int align, String style) {
        Label label = new GlowLabel("", ui.skin(), style);
        // The alignment passed in is combined with bottom alignment for every such label.
        label.setAlignment(align | Align.bottom);
        label.setTouchable(Touchable.disabled);
        // The label takes its position from the named layout element and starts with empty text
        // until a rebuild fills it.
        place(label, element);
        return label;
    }
}
