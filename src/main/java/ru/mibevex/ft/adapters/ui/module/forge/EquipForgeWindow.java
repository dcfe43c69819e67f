/*
 * Shows the forge tab for a selected piece of worn equipment. It displays the item, the next-tier
 * item it forges into, the resulting level, the first effect value before and after, and up to six
 * material cells taken from a ForgePlan. showEquip rebuilds all of this from bag 0 and the game
 * data, and stores the plan and the blueprint's bag position as shared state. refreshButtons and
 * refusal read that state to choose which button shows and whether it is enabled. A button press
 * runs ask, which checks the level and the refusal, confirms any gold payment and then calls
 * forgeWorn.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.EquipUpgrade;
import ru.mibevex.ft.domain.service.ForgePlan;
import ru.mibevex.ft.domain.service.ForgeResult;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.PetForgeDrops;
import ru.mibevex.ft.domain.service.StrengthenMath;

public final class EquipForgeWindow extends ForgeTabWindow {
	private final ForgeUseCase forge;
	private final BagUseCase bags;
	private final ConfirmWindow.Ask confirm;
	private final Consumer<String> alert;
	private final EquipUpgrade.Tables upgradeTables;
	private final Group source = new Group();
	private final Group result = new Group();
	private final Group grid = new Group();
	private final Label name;
	private final Label level;
	private final Label before;
	private final Label after;
	private final PackButton craft;
	private final PackButton buy;
	private final TextTooltip darkTip;
	private final PackButton protect;
	/**
	 * Equipment level of the current target, or 0 when there is no target; the ordering lambda
	 * reads it for each ranking.
	 */
	private int ownerLevel;
	/**
	 * Null means nothing forgeable is selected, and buildGrid, refreshButtons, refusal and ask all
	 * treat it as no forge.
	 */
	private ForgePlan plan;
	/**
	 * Does nothing until materialSource(...) installs a handler; it receives clicks on materials
	 * that are not dark-set inputs.
	 */
	private Consumer<ItemConfig> materialSource = config -> {};
	/**
	 * Bag position of the matching blueprint, or -1 when none was found; readiness requires it to
	 * be at least 0, and it is sent as-is to forgeWorn.
	 */
	private int blueprintPos = -1;
	/**
	 * Every field that showEquip touches is assigned before the final showEquip(null) call, which
	 * is why that call comes last.
	 */
	public EquipForgeWindow(UiSkin ui, PartyUseCase party, PetUseCase pets, BagUseCase bags, GameDataRepository gameData, ForgeUseCase forge, ConfirmWindow.Ask confirm, Consumer<String> alert, Tabs tabs, Runnable onClose) { super(ui, PACK, "Ковка", party, pets, gameData, tabs, onClose); this.forge = forge; this.bags = bags; this.confirm = confirm; this.alert = alert;
		upgradeTables = EquipUpgrade.tablesOf(gameData);
		// upgradable items first, then items with a recipe, then the rest
		equips.order(item -> {
			// Ranks by the upgrade state against bag 0 and the current ownerLevel, so a target
			// change can reorder the list.
			EquipUpgrade upgrade = EquipUpgrade.of(upgradeTables, this.bags.bag(0), item, ownerLevel);
			if (upgrade.canUp()) return 0;
			if (upgrade.hasRecipe()) return 1;
			return 2;
		});
		addTab("equipStrengBtn", () -> this.tabs.showStrengthen());
		addTab("equipWashOtherBtn", () -> this.tabs.showEnchant());
		addOwnTab("forgeTab");
		// The icon holders take no touches, so clicks pass through them.
		source.setTouchable(Touchable.disabled); result.setTouchable(Touchable.disabled);
		put(source, SOURCE_X, CELL_Y, CELL, CELL); put(result, RESULT_X, CELL_Y, CELL, CELL);
		grid.setTouchable(Touchable.childrenOnly);
		// Width covers the first-column offset plus three steps (68 + 3 * 92 = 344); height covers
		// two rows (2 * 65 = 130).
		put(grid, GRID_X, GRID_Y, GRID_FIRST_X + GRID_COLUMNS * GRID_STEP_X, GRID_ROWS * GRID_STEP_Y);
		name = field("nameTxt", "titleWhite");
		UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
		name.setVisible(false);
		level = field("levelTxt", "default"); before = field("info1Txt", "default"); after = field("info2Txt", "yellow");
		craft = new PackButton(ui, PACK, layout, "comBtn", false, () -> ask(false));
		buy = new PackButton(ui, PACK, layout, "cashBtn", false, () -> ask(true));
		addActor(craft); addActor(buy);
		var gray = GrayImage.loadShader(); craft.setGrayShader(gray); buy.setGrayShader(gray);
		darkTip = HudTooltip.text(ui, EquipForgeWindow.DARK_NO_GOLD);
		// A toggle; each click rebuilds the view for the selected item, so the resulting level and
		// the refusal reflect the protection choice.
		protect = new PackButton(ui, PACK, layout, "selBtn", true, () -> showEquip(equips.selected()));
		protect.addListener(HudTooltip.text(ui, "Ковка с защитой: ступень заточки не падает. Доплата золотом."));
		addActor(protect);
		// The protection price is read once here and is not refreshed later.
		var guard = new GlowLabel("Без потери ступени усиления: +" + gameData.forgeCosts().forgeProtectGold() + " золота", ui.skin(), "yellow");
		guard.setTouchable(Touchable.disabled); put(guard, GUARD_TEXT_X, GUARD_TEXT_Y, GUARD_TEXT_WIDTH, GUARD_TEXT_HEIGHT);
		showEquip(null);
	}
	private Label field(String element, String style) { var label = new GlowLabel("", ui.skin(), style); label.setTouchable(Touchable.disabled); label.setAlignment(Align.center); return place(label, element); }
	/**
	 * Only a null bag or a type-0 bag triggers a rebuild, because the plan and the blueprint
	 * position come from bag 0.
	 */
	public void showBag(Bag bag) { if (bag == null || bag.type() == 0) showEquip(equips.selected()); }
	public Actor craftButton() { return craft; }
	public void materialSource(Consumer<ItemConfig> source) { materialSource = source; }
	/**
	 * ownerLevel is set before super.showTarget so that any redraw it starts uses the new level.
	 */
	@Override protected void showTarget(ForgeTarget target) { ownerLevel = target == null ? 0 : target.equipmentLevel(); super.showTarget(target); }
	@Override protected void showEquip(Item item) {
		// Tooltip listeners are replaced with null on the old cells before the cells are cleared.
		source.clearChildren(); result.clearChildren(); for (var cell : grid.getChildren()) HudTooltip.replace(cell, listener -> listener instanceof TextTooltip, null); grid.clearChildren();
		// State is reset first so that every early return below leaves no stale plan or blueprint
		// position.
		plan = null;
		blueprintPos = -1;
		name.setText(""); level.setText(""); before.setText(""); after.setText("");
		// With plan null, refreshButtons computes ready=false, so craft shows disabled and buy is
		// hidden.
		if (item == null || item.config() == null) { refreshButtons(); return; }
		icon(source, item.icon());
		var config = item.config();
		if (NamaiEquipment.isNamai(item.itemId())) {
			name.setText(item.name());
			level.setText("Ковка Намай пока недоступна");
			refreshButtons();
			return;
		}
		// A nextId of 0 marks the last tier; a missing recipe for the next item is treated the
		// same way.
		var next = config.nextId() == 0 ? null : gameData.item(config.nextId());
		var recipe = next == null ? null : gameData.forgeRecipeByResult(next.id());
		if (next == null || recipe == null) { name.setText(item.name()); level.setText("Следующей ступени нет"); refreshButtons(); return; }
		icon(result, next.icon()); name.setText(next.name());
		// The resulting level depends on the protect toggle, which is why toggling it rebuilds the
		// view.
		var resultingLevel = ForgeResult.level(item.level(), next, protect.isChecked());
		level.setText("Ступень " + resultingLevel);
		var current = config.equipEffect(); var upgraded = next.equipEffect();
		// Only filled when both effect arrays have at least two entries; both values use effect
		// index 0, at the current level and at the resulting level.
		if (current.length >= 2 && upgraded.length >= 2) { var caption = ItemProperties.name(current[0]); before.setText(caption + " " + StrengthenMath.effectValue(config, 0, item.level())); after.setText(caption + " " + StrengthenMath.effectValue(next, 0, resultingLevel)); }
		var inventory = bags.bag(0);
		plan = ForgePlan.of(recipe, inventory, config.id(), next, gameData.forgeBlueprint(recipe.id()));
		blueprintPos = blueprintPos(inventory, recipe.id());
		buildGrid(); refreshButtons();
	}

	/**
	 * Returns the position of the first slot whose config is an equip forge recipe with dropListId
	 * equal to recipeId; -1 for a null bag or no match.
	 */
	private int blueprintPos(Bag bag, int recipeId) {
		if (bag == null) return -1;
		for (var slotItem : bag.items()) {
			var entry = slotItem == null ? null : slotItem.config();
			if (entry == null || !entry.isEquipForgeRecipe() || entry.dropListId() != recipeId) continue;
			return slotItem.position();
		}
		return -1;
	}

	private void buildGrid() {
		if (plan == null) return;
		var lines = plan.lines();
		// At most 3 * 2 = 6 cells are built; further plan lines get no cell.
		for (int i = 0; i < lines.size() && i < GRID_COLUMNS * GRID_ROWS; i++) {
			var line = lines.get(i);
			// For example, i = 4 gives column 1, x = 68 + 92 = 160, and row 1, y = 65.
			float x = GRID_FIRST_X + i % GRID_COLUMNS * GRID_STEP_X;
			float y = i / GRID_COLUMNS * GRID_STEP_Y;
			var cell = new Group();
			cell.setName("forge-material-" + line.itemId());
			// Flips y because scene2d's origin is at the bottom: row 0 sits at 130 - 0 - 65 = 65
			// and row 1 at 0.
			cell.setBounds(Math.round(x), Math.round(grid.getHeight() - y - GRID_STEP_Y), CELL, GRID_STEP_Y);
			cell.setTouchable(Touchable.enabled);
			var config = gameData.item(line.itemId());
			// The icon is raised 19 px so that it sits above the 16 px count label.
			var iconGroup = new Group(); iconGroup.setBounds(0, 19, CELL, CELL); iconGroup.setTouchable(Touchable.disabled); icon(iconGroup, config == null ? "" : config.icon()); cell.addActor(iconGroup);
			// A count that is short shows as "have/need" in the gray style and is tinted red.
			var count = new GlowLabel(line.have() + "/" + line.need(), ui.skin(), line.enough() ? "default" : "gray"); count.setAlignment(Align.center); count.setTouchable(Touchable.disabled); count.setBounds(-4, 0, CELL + 8, 16); if (!line.enough()) count.setColor(1, 0.35f, 0.35f, 1); cell.addActor(count);
			var blueprint = config != null && config.isEquipForgeRecipe();
			// The blueprint caption extends to the right of the icon, so it is skipped in the last
			// column, where there is no room.
			if (blueprint && i % GRID_COLUMNS < GRID_COLUMNS - 1) {
				var hint = new GlowLabel(ForgeBlueprintHint.caption(config, gameData.item(plan.recipe().finalItemId())), ui.skin(), "default");
				hint.setTouchable(Touchable.disabled); hint.setAlignment(Align.left); hint.setBounds(CELL + 10, 18, grid.getWidth() - x - CELL - 12, 34); cell.addActor(hint);
			}
			var ingredientHint = config != null && PetForgeDrops.ingredient(config.id()) ? "\n" + config.desc() : "";
			// Blueprint cells describe the recipe against bag 0; other cells show the name (or "#"
			// plus the id), a warning when the line is critical, and the pet ingredient
			// description.
			cell.addListener(HudTooltip.text(ui, blueprint ? ForgeBlueprintHint.describe(gameData, plan.recipe(), bags.bag(0)) : (config == null ? "#" + line.itemId() : config.name()) + (line.critical() ? "\nБез него ковки не будет" : "") + ingredientHint));
			// config may be null here, and it is passed on unchanged.
			cell.addListener(new ClickListener() { @Override public void clicked(InputEvent event, float x, float y) { source(config); } });
			grid.addActor(cell);
		}
	}
	/**
	 * Dark-set inputs raise an alert instead of reaching the material source.
	 */
	private void source(ItemConfig config) { if (plan != null && plan.darkSetInput(config)) alert.accept("Добывается в темном межмирье Тартароса"); else materialSource.accept(config); }
	/**
	 * A null or empty region, or an unknown drawable, adds nothing.
	 */
	private void icon(Group parent, String region) { var drawable = region == null || region.isEmpty() ? null : ui.icon("item", region); if (drawable == null) return; var image = new Image(drawable); image.setScaling(Scaling.fit); image.setBounds(CELL_INSET, CELL_INSET, CELL_ICON, CELL_ICON); image.setTouchable(Touchable.disabled); parent.addActor(image); }
	/**
	 * Exactly one button is visible: buy only when the forge is ready, incomplete and not dark;
	 * craft in every other case, enabled only when complete. darkTip is added to craft once while
	 * the gear is dark and detached otherwise.
	 */
	private void refreshButtons() { boolean ready = plan != null && blueprintPos >= 0 && !plan.blocked(); boolean complete = ready && plan.complete(); boolean dark = plan != null && plan.darkGear() && !complete; craft.setVisible(complete || !ready || dark); buy.setVisible(ready && !complete && !dark); craft.setDisabled(!complete); buy.setDisabled(refusal(true) != ForgePlan.Refusal.NONE); craft.setGray(craft.isDisabled()); buy.setGray(buy.isDisabled()); if (dark) { if (!craft.getListeners().contains(darkTip, true)) craft.addListener(darkTip); } else HudTooltip.detach(craft, darkTip); }
	/**
	 * A null plan reports NO_BLUEPRINT; otherwise the plan weighs the blueprint, protection, vip
	 * status, gold and costs.
	 */
	private ForgePlan.Refusal refusal(boolean gold) { return plan == null ? ForgePlan.Refusal.NO_BLUEPRINT : plan.refusal(gold, blueprintPos >= 0, protect.isChecked(), vip(), gold(), gameData.forgeCosts()); }
	/**
	 * Checks run in order: Namai items, a missing selection, target or plan, the wearer level of
	 * the result, the refusal, and then the payment.
	 */
	private void ask(boolean gold) {
		var equip = equips.selected();
		if (equip != null && NamaiEquipment.isNamai(equip.itemId())) {
			alert.accept("Развитие экипировки Намай доступно в отдельной кузнице Гавани Намай. Обычное усиление и ковка не применяются.");
			return;
		}
		var target = target();
		if (equip == null || target == null || plan == null) return;
		var result = gameData.item(plan.recipe().finalItemId());
		// The level needed to wear the result can depend on protection, and it is compared with
		// the target's equipment level.
		int needed = ForgeResult.wearerLevel(equip.level(), result, protect.isChecked());
		if (needed > target.equipmentLevel()) {
			alert.accept("Для результата ковки нужен уровень персонажа " + needed + ".");
			return;
		}
		var refusal = refusal(gold);
		// Refusals other than the two explained here return silently.
		if (refusal == ForgePlan.Refusal.NO_BLUEPRINT) { alert.accept(ForgeBlueprintHint.describe(gameData, plan.recipe(), bags.bag(0))); return; } if (refusal == ForgePlan.Refusal.DARK_GEAR) { alert.accept(EquipForgeWindow.DARK_REFUSAL); return; } if (refusal != ForgePlan.Refusal.NONE) return;
		// Gold forging pays the plan's material cost, with protection folded in; plain forging
		// pays only the protection fee when it is checked, and 0 otherwise.
		var costs = gameData.forgeCosts(); boolean insurance = protect.isChecked(); int pay = gold ? plan.goldCost(costs.materialGold(), costs.forgeProtectGold(), insurance) : insurance ? costs.forgeProtectGold() : 0;
		// Nothing to pay skips the confirmation dialog.
		if (pay <= 0) send(target, equip, insurance);
		else confirm.ask("Сковать за " + pay + " золота?", () -> send(target, equip, insurance));
	}

	/**
	 * The worn item's subType selects the slot, and blueprintPos points at the blueprint in the
	 * bag.
	 */
	private void send(ForgeTarget target, Item equip, boolean insurance) { forge.forgeWorn(target.roleId(), equip.subType(), blueprintPos, insurance); }

	public static final String PACK = "forge_equip";
	/**
	 * Layout positions and sizes in pixels, relative to the window.
	 */
	private static final float SOURCE_X = 542, RESULT_X = 696, CELL_Y = 161, CELL = 46, CELL_ICON = 40, CELL_INSET = 3;
	private static final float GRID_X = 459, GRID_Y = 288, GRID_FIRST_X = 68, GRID_STEP_X = 92, GRID_STEP_Y = 65;
	private static final float GUARD_TEXT_X = 537, GUARD_TEXT_Y = 478, GUARD_TEXT_WIDTH = 252, GUARD_TEXT_HEIGHT = 16;
	private static final int GRID_COLUMNS = 3, GRID_ROWS = 2;
	static final String DARK_NO_GOLD = "Материалы темного сета нельзя купить за золото";
	static final String DARK_REFUSAL = "Материалы тёмного сета нельзя купить за золото: они добываются в темном межмирье Тартароса";
	static final String DARK_SOURCE = "Добывается в темном межмирье Тартароса";
}
