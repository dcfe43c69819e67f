/*
 * Builds the skill forge window on a pack layout and redraws it from four pieces of state: the
 * formula items taken from the bag, the magic stones, the selected formula and the crystal count.
 * Each of showBag, showStones and showStats replaces one piece and calls rebuild, which empties
 * and refills the formula grid, the stone grid and the recipe panel in that order. The recipe
 * panel turns the selected item into a FuseRecipe through its config's drop list id, then asks
 * FuseAvailability whether the stones and crystals cover it. Pressing OK repeats that check and
 * spends one of the selected item through BagUseCase; the shown lists change only when a show
 * method is called again.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.FuseRecipe;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.FuseAvailability;

/**
 * The skill forge: lists the fuse formulas in the bag, shows the selected formula's result,
 * the stones it needs and its crystal cost, and fuses once everything is at hand.
 */
public final class ForgeWindow extends PackWindow {

    /**
     * Close button position in the window's top-left pixel space, passed to addClose.
     */
    private static final float CLOSE_X = 789, CLOSE_Y = 38;
    /** The formula list: 3 columns, stepped 55 across and 53 down. */
    private static final float ITEMS_X = 65, ITEMS_Y = 168, ITEMS_WIDTH = 175, ITEMS_HEIGHT = 275;
    /**
     * A grid cell is 46 pixels wide, so the padding is the step minus 46: 55 - 46 = 9 to the right
     * and 53 - 46 = 7 below, which puts cell origins 55 and 53 pixels apart.
     */
    private static final float ITEM_STEP_X = 55, ITEM_STEP_Y = 53;
    /**
     * A row break follows every third formula cell.
     */
    private static final int ITEMS_COLUMNS = 3;
    /** The stone bag: 2 columns, same steps as the formula list. */
    private static final float BAG_X = 662, BAG_Y = 167, BAG_WIDTH = 120, BAG_HEIGHT = 275;
    private static final float BAG_STEP_X = 55, BAG_STEP_Y = 53;
    /**
     * A row break follows every second stone cell.
     */
    private static final int BAG_COLUMNS = 2;
    /** Icon of the fused skill. */
    private static final float RESULT_X = 318, RESULT_Y = 178, RESULT_ICON = 50;
    /** The required stones, side by side. */
    private static final float NEED_X = 259, NEED_Y = 351, NEED_STEP = 103;
    /**
     * The crystal label is placed at these fixed coordinates, while the other text fields take
     * their bounds from layout keys.
     */
    private static final float CRYSTAL_X = 88, CRYSTAL_Y = 76;

    /**
     * Pack name shared by the window layout and every PackButton, so all keys such as okBtn are
     * looked up in the same pack.
     */
    public static final String PACK = "forge_skill";

    private final UiSkin ui;
    private final BagUseCase bags;
    private final MagicUseCase magic;
    private final GameDataRepository gameData;

    private final Table formulas = new Table();
    private final Table bagGrid = new Table();
    private final Group result = new Group();
    private final Group needed = new Group();
    private final Label nameLabel, descLabel, propertyLabel, costLabel, crystalLabel;
    private final PackButton okButton, magicTab, runesTab;

    /**
     * Replaced, not cleared, by showBag; it holds only items whose config is a skill fuse recipe.
     */
    private List<Item> recipes = new ArrayList<>();
    private List<MagicStone> stones = new ArrayList<>();
    /**
     * Compared to grid items by bag position, not by reference, when the highlight is drawn.
     */
    private Item selected;
    /**
     * Stays 0 until showStats gives a value, so before that any recipe with a positive cost is
     * drawn as unaffordable.
     */
    private int crystals;

    public ForgeWindow(UiSkin ui, BagUseCase bags, MagicUseCase magic, GameDataRepository gameData, Runnable onMagic, Runnable onRunes, Runnable close) {
        super(ui, PACK, close);
        this.ui = ui;
        this.bags = bags;
        this.magic = magic;
        this.gameData = gameData;

        addClose(CLOSE_X, CLOSE_Y);

        // Both grids scroll only vertically, without fading bars, overscroll or flick scrolling,
        // so they move only through the bar or the wheel.
        ScrollPane formulaScroll = new ScrollPane(formulas, ui.skin(), "bare");
        formulaScroll.setFadeScrollBars(false);
        formulaScroll.setOverscroll(false, false);
        formulaScroll.setScrollingDisabled(true, false);
        formulaScroll.setFlickScroll(false);
        // Top-left alignment keeps a short list pinned to the corner instead of being centered in
        // the pane.
        formulas.top().left();
        put(formulaScroll, ITEMS_X, ITEMS_Y, ITEMS_WIDTH, ITEMS_HEIGHT);

        ScrollPane bagScroll = new ScrollPane(bagGrid, ui.skin(), "bare");
        bagScroll.setFadeScrollBars(false);
        bagScroll.setOverscroll(false, false);
        bagScroll.setScrollingDisabled(true, false);
        bagScroll.setFlickScroll(false);
        bagGrid.top().left();
        put(bagScroll, BAG_X, BAG_Y, BAG_WIDTH, BAG_HEIGHT);

        addActor(result);
        addActor(needed);

        // Long skill names are cut with an ellipsis rather than wrapped.
        nameLabel = field("nameTxt", Align.center, "yellow");
        nameLabel.setEllipsis(true);

        descLabel = field("jobTxt", Align.left, "default");
        descLabel.setWrap(true);

        propertyLabel = field("propertyTxt", Align.left, "yellow");
        costLabel = field("pointTxt", Align.left, "default");

        crystalLabel = new GlowLabel("0", ui.skin(), "yellow");
        crystalLabel.setTouchable(Touchable.disabled);
        put(crystalLabel, CRYSTAL_X, CRYSTAL_Y, 120, 16);

        // The button only calls fuse; whether it is enabled is decided later in rebuildRecipe.
        okButton = new PackButton(ui, PACK, layout, "okBtn", false, new Runnable() {
			
			@Override
			public void run() {
				fuse();
			}
		});
        addActor(okButton);

        magicTab = new PackButton(ui, PACK, layout, "skillBagBtn", false, onMagic);
        runesTab = new PackButton(ui, PACK, layout, "bigFuseBtn", false, onRunes);
        addActor(magicTab);
        addActor(runesTab);
        // The forge's own tab is added through MagicTabs.selected, without an action, unlike the
        // two tabs that switch windows.
        addActor(MagicTabs.selected(ui, PACK, layout, "aoFuseBtn"));

        // Stones are loaded once here; later updates arrive through showStones. Since no bag has
        // been shown yet, the first rebuild shows the empty formula text.
        stones = magic.stones();
        rebuild();
    }

    /** Grays out and locks the runes tab. */
    public void refreshTabLocks(ShaderProgram gray, String disabledTip) {
        // The gray shader has to be set before locking so the locked button is drawn grayed out.
        runesTab.setGrayShader(gray);
        runesTab.setLocked(disabledTip);
    }

    /**
     * Lists the skill fuse formulas of a type 0 bag and selects the first of them.
     */
    public void showBag(Bag bag) {
        recipes = new ArrayList<>();
        // A null bag or a bag of any type other than 0 leaves the list empty; null items and items
        // without a config are skipped.
        if (bag != null && bag.type() == 0) for (Item item : bag.items()) {
            ItemConfig config = item == null ? null : item.config();
            if (config != null && config.isSkillFuseRecipe()) recipes.add(item);
        }
        // Every call resets the selection to the first formula, even if the previous one is still
        // in the bag.
        selected = recipes.isEmpty() ? null : recipes.get(0);
        rebuild();
    }

    public void showStones(List<MagicStone> items) {
        // A null list becomes an empty one; a non-null list is kept by reference.
        stones = items == null ? new ArrayList<>() : items;
        rebuild();
    }

    public void showStats(PlayerStats stats) {
        // A null stats value counts as zero crystals.
        crystals = stats == null ? 0 : stats.crystal();
        crystalLabel.setText(String.valueOf(crystals));
        rebuild();
    }

    /**
     * rebuildRecipe runs last and reads selected, stones and crystals, which the earlier steps do
     * not change.
     */
    private void rebuild() {
        rebuildFormulas();
        rebuildBag();
        rebuildRecipe();
    }

    private void rebuildFormulas() {
        formulas.clear();
        int column = 0;
        for (Item item : recipes) {
            Item recipe = item;
            // The highlight compares the selected item's bag position with each recipe's position.
            Table cell = itemCell(recipe, selected != null && selected.position() == recipe.position());
            cell.addListener(new ClickListener() {
            	@Override
            	public void clicked(InputEvent event, float x, float y) {
            		// A click changes the selection and redraws everything, including this cell,
            		// so the highlight moves at once.
            		selected = recipe;
            		rebuild();
            	}
            });
            formulas.add(cell).size(46).padRight(ITEM_STEP_X - 46).padBottom(ITEM_STEP_Y - 46);
            // For example, with 7 formulas the grid has rows of 3, 3 and 1.
            if (++column % ITEMS_COLUMNS == 0) formulas.row();
        }
        // With no formulas the grid holds this text instead of cells.
        if (recipes.isEmpty()) formulas.add(new GlowLabel("Формул нет", ui.skin(), "gray")).left();
    }

    private void rebuildBag() {
        // Each old stone cell is passed to MagicStoneTooltip.detach before the grid is emptied.
        for (Actor actor : bagGrid.getChildren()) MagicStoneTooltip.detach(actor);
        bagGrid.clear();
        int column = 0;
        for (MagicStone stone : stones) {
            bagGrid.add(new StoneCell(ui, gameData, stone, true))
                .size(46).padRight(BAG_STEP_X - 46).padBottom(BAG_STEP_Y - 46);
            if (++column % BAG_COLUMNS == 0) bagGrid.row();
        }
    }

    /** The selected recipe: its result, its required stones, its cost and whether it can be fused. */
    private void rebuildRecipe() {
        // Both groups are emptied first, so icons from the previous recipe do not pile up.
        result.clear();
        needed.clear();

        FuseRecipe recipe = recipeOf(selected);
        // Reached when nothing is selected, the item is not a fuse recipe, or the game data has no
        // recipe for its drop list; the panel is blanked and OK is disabled at half opacity.
        if (recipe == null) {
            nameLabel.setText("");
            descLabel.setText("");
            propertyLabel.setText("");
            costLabel.setText("");
            okButton.setDisabled(true);
            okButton.getColor().a = 0.5f;
            return;
        }

        // Without a skill config for the result, the recipe's own name and description are shown,
        // with no damage line and no icon.
        SkillConfig outcome = gameData.skill(recipe.finalSkill());
        nameLabel.setText(outcome == null ? recipe.name() : outcome.name());
        descLabel.setText(outcome == null ? recipe.description() : outcome.explain());
        propertyLabel.setText(outcome == null ? "" : "Урон " + outcome.atk());

        Drawable icon = outcome == null ? null : ui.icon("skill", outcome.icon());
        if (icon != null) {
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            image.setTouchable(Touchable.disabled);
            // Y is measured from the top, so it is flipped: the icon's bottom edge sits at the
            // height minus 178 minus 50, for example 272 for a 500 pixel window.
            image.setBounds(Math.round(RESULT_X), Math.round(getHeight() - RESULT_Y - RESULT_ICON), RESULT_ICON, RESULT_ICON);
            result.addActor(image);
        }

        // One cell is drawn per entry, so a skill listed twice gets two cells.
        int[] parts = recipe.skills();
        for (int i = 0; i < parts.length; i++) {
            SkillConfig part = gameData.skill(parts[i]);
            int have = FuseAvailability.countInBag(stones, parts[i]);
            int needHave = 0;
            // needHave counts how often this skill id occurs in the recipe; for skills {5, 5, 7}
            // both cells for 5 show have/2 and the cell for 7 shows have/1.
            for (int part2 : parts) if (part2 == parts[i]) needHave++;
            needed.addActor(needCell(part, i, have, needHave));
        }

        // Readiness comes from FuseAvailability, but the cost label's color compares only
        // crystals, so it can be green while OK stays disabled for lack of stones.
        boolean ready = FuseAvailability.ready(recipe, stones, crystals);
        costLabel.setText("Расход кристаллов: " + recipe.cost());
        costLabel.setColor(crystals >= recipe.cost() ? okColor() : failColor());
        okButton.setDisabled(!ready);
        okButton.getColor().a = ready ? 1f : 0.5f;
    }

    /** One required stone, with its have/required count beneath it. */
    private Group needCell(SkillConfig config, int index, int have, int needHave) {
        // The cell is 66 tall: a 46 pixel frame at the top and a 16 pixel count label at the
        // bottom, with 4 pixels between them.
        Group cell = new Group();
        cell.setSize(46, 66);
        // The cell's x is 259 plus 103 per index, so the third stone sits at 465; y is flipped
        // from the top like the result icon.
        cell.setPosition(Math.round(NEED_X + index * NEED_STEP), Math.round(getHeight() - NEED_Y - cell.getHeight()));
        cell.setTouchable(Touchable.childrenOnly);

        Image frame = new Image(ui.image("common", "itembg"));
        frame.setBounds(0, cell.getHeight() - 46, 46, 46);
        frame.setTouchable(Touchable.disabled);
        cell.addActor(frame);

        Drawable icon = config == null ? null : ui.icon("skill", config.icon());
        if (icon != null) {
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            image.setTouchable(Touchable.disabled);
            image.setBounds(3, cell.getHeight() - 46 + 3, 40, 40);
            // The icon is dimmed while fewer stones are owned than the recipe needs.
            if (have < needHave) image.getColor().a = 0.45f;
            cell.addActor(image);
        }

        Label count = new GlowLabel(have + "/" + needHave, ui.skin(), "default");
        count.setAlignment(Align.center);
        count.setColor(have >= needHave ? okColor() : failColor());
        count.setTouchable(Touchable.disabled);
        count.setBounds(0, 0, 46, 16);
        cell.addActor(count);

        if (config != null) cell.addListener(HudTooltip.text(ui, config.name()));
        return cell;
    }

    /** Uses the selected formula item once its recipe is ready. */
    private void fuse() {
        FuseRecipe recipe = recipeOf(selected);
        // The readiness check is repeated here, so a click acts only on the current state,
        // whatever the button shows.
        if (recipe == null || !FuseAvailability.ready(recipe, stones, crystals)) return;
        // Uses one item from the selected formula's bag slot; the window's lists are not changed
        // here.
        bags.use(selected.position(), selected.itemId(), 1);
    }

    private FuseRecipe recipeOf(Item item) {
        ItemConfig config = item == null ? null : item.config();
        if (config == null || !config.isSkillFuseRecipe()) return null;
        // The recipe is looked up by the config's drop list id, not by the item id.
        return gameData.fuseRecipe(config.dropListId());
    }

    public Actor firstFormula() {
        // After the constructor the grid always has a child, so with no formulas this returns the
        // placeholder label.
        return formulas.getChildren().size == 0 ? null : formulas.getChild(0);
    }

    public Actor okButton() {
        return okButton;
    }

    public Actor magicTab() {
        return magicTab;
    }

    private Table itemCell(Item item, boolean selected) {
        Table cell = new Table();
        cell.setBackground(ui.image("common", "itembg"));
        cell.setTouchable(Touchable.enabled);
        Drawable icon = ui.icon("item", item.icon());
        if (icon != null) {
            Image iconImage = new Image(icon);
            iconImage.setScaling(Scaling.fit);
            iconImage.setTouchable(Touchable.disabled);
            cell.add(iconImage).size(40);
        }
        // The selection background replaces the plain one that was set above.
        if (selected) cell.setBackground(ui.image("common", "itemselect"));
        ItemTooltip.attach(cell, ui, gameData, item);
        return cell;
    }

    private Label field(String key, int align, String style) {
        Label label = new Label("", ui.skin(), style);
        // Bottom alignment is added to the given horizontal alignment, so text sits on the
        // baseline of its layout box.
        label.setAlignment(align | Align.bottom);
        label.setTouchable(Touchable.disabled);
        place(label, key);
        return label;
    }

    private static Color okColor() {
        // A fresh instance is returned on every call.
        return new Color(0, 1, 0, 1);
    }

    private static Color failColor() {
        return new Color(1, 0, 0, 1);
    }
}
