/*
 * Builds the strengthening tab of the forge. It lists the target's equipment that can be
 * strengthened and shows the selected item's current and next-step bonuses with the silver price.
 * Upgrade and cooldown-clear requests go out through ForgeUseCase. The inherited showTarget and
 * showEquip hooks redraw the panel, onStats reacts to fresh player stats, and act refreshes the
 * cooldown timer every frame. Every path that can enable the upgrade button goes through allowed,
 * which combines the StrengthenMath item rules, the silver balance and StrengthenCooldown.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.VipRibbon;
import ru.mibevex.ft.boundary.domain.usecase.ForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ForgeCosts;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.StrengthenCooldown;
import ru.mibevex.ft.domain.service.StrengthenMath;

/**
 * Strengthening tab: raises one equipment level for silver, with an optional gold cooldown clear.
 */
public final class StrengthenWindow extends ForgeTabWindow {

  public static final String PACK = "equipStrengthen";
  /**
   * Cell side in pixels; the icon inside is inset by CELL_INSET on every side, so CELL_ICON is 46
   * - 2 * 3 = 40.
   */
  private static final float CELL = 46f;
  private static final float CELL_INSET = 3f;
  private static final float CELL_ICON = CELL - 2 * CELL_INSET;
  private static final float CELL_X = 535f;
  private static final float CELL_Y = 195f;
  private static final float NAME_X = 600f;
  private static final float NAME_Y = 166f;
  private static final float NAME_WIDTH = 200f;
  private static final float NAME_HEIGHT = 16f;
  private static final float VALUE_X = 717f;
  private static final float VALUE_WIDTH = 72f;
  private static final float VALUE_HEIGHT = 16f;
  private static final float UPGRADE_VALUE_Y = 218f;
  private static final float EQUIP_VALUE_Y = 238f;
  private static final float RIBBON_X = 700f;
  private static final float RIBBON_Y = 283f;
  /**
   * VIP level handed to the ribbon; the clear button tooltip quotes the same level as the one
   * without a cooldown.
   */
  private static final int VIP_NO_COOLDOWN = 4;

  private final ForgeUseCase forge;
  private final ConfirmWindow.Ask confirm;
  private final Group cell = new Group();
  private final Label name;
  private final Label upgradeValue;
  private final Label equipValue;
  private final Label level;
  private final Label afterLevel;
  /**
   * One row per shown bonus, before and after the next step; only the first two effect entries of
   * an item are displayed.
   */
  private final Label[] before = new Label[2];
  private final Label[] after = new Label[2];
  private final Label spend;
  private final Label cooling;
  private final PackButton upgrade;
  private final PackButton clear;
  private final VipRibbon ribbon;
  /**
   * Not final and assigned after showEquip(null), so showTarget tests it for null and can run
   * before the constructor has built it.
   */
  private Label namaiNotice;

  public StrengthenWindow(UiSkin ui, PartyUseCase party, PetUseCase pets, GameDataRepository gameData,
      ForgeUseCase forge, ConfirmWindow.Ask confirm, Tabs tabs, Runnable onClose) {
    super(ui, PACK, "Усиление", party, pets, gameData, tabs, onClose);
    this.forge = forge;
    this.confirm = confirm;

    // Tab buttons switch to the sibling forge and enchant tabs through the shared Tabs controller.
    addTab("upLevelBtn", new Runnable() {
      @Override
      public void run() {
        StrengthenWindow.this.tabs.showForge();
      }
    });
    addTab("equipWashOtherBtn", new Runnable() {
      @Override
      public void run() {
        StrengthenWindow.this.tabs.showEnchant();
      }
    });

    cell.setTouchable(Touchable.enabled);
    put(cell, CELL_X, CELL_Y, CELL, CELL);

    name = field("equipNameTxt", "titleWhite");
    UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
    // Placed half of NAME_WIDTH (100) left of NAME_X with centred text, so the name is centred on
    // NAME_X.
    moveTo(name, NAME_X - 100f, NAME_Y, NAME_WIDTH, NAME_HEIGHT);
    name.setAlignment(Align.center);
    upgradeValue = value(UPGRADE_VALUE_Y);
    equipValue = value(EQUIP_VALUE_Y);
    level = field("levelTxt", "default");
    afterLevel = field("afterLevelTxt", "default");
    before[0] = field("attributeTxt0", "default");
    before[1] = field("attributeTxt1", "default");
    after[0] = field("afterAttributeTxt0", "yellow");
    after[1] = field("afterAttributeTxt1", "yellow");
    spend = field("spendTxt", "default");
    spend.setAlignment(Align.center);
    cooling = field("coolingTimeTxt", "yellow");
    cooling.setAlignment(Align.center);

    upgrade = new PackButton(ui, PACK, layout, "comStrengBtn", false,
        new Runnable() {
          @Override
          public void run() { strengthen(); }
        });
    addActor(upgrade);

    clear = new PackButton(ui, PACK, layout, "cleanTimeBtn", false,
        new Runnable() {
          @Override
          public void run() { askClear(); }
        });
    clear.setVisible(false);
    // The gold price is read once here, so the tooltip keeps the cost that forgeCosts returned at
    // construction time.
    clear.addListener(HudTooltip.text(ui, "Стоимость " + gameData.forgeCosts().clearCooldownGold() + " золота; с VIP 4 перезарядки нет."));
    addActor(clear);

    ribbon = put(new VipRibbon(ui, VIP_NO_COOLDOWN), RIBBON_X, RIBBON_Y, 25f, 25f);
    // Starts in the empty state, with all texts blank and the upgrade button disabled until an
    // item is selected.
    showEquip(null);
    namaiNotice = new GlowLabel(
        "Для экипировки Намай будет отдельная кузница.\nУсиление сейчас недоступно.",
        ui.skin(),
        "default");
    namaiNotice.setWrap(true);
    put(namaiNotice, 491f, 459f, 297f, 34f);
    namaiNotice.setVisible(false);
  }

  /**
   * Creates a label that ignores touches and positions it by a named layout element of the pack,
   * unlike value, which uses fixed coordinates.
   */
  private Label field(String element, String style) {
    Label label = new GlowLabel("", ui.skin(), style);
    label.setTouchable(Touchable.disabled);
    return place(label, element);
  }

  private Label value(float y) {
    Label label = new GlowLabel("", ui.skin(), "default");
    label.setTouchable(Touchable.disabled);
    return put(label, VALUE_X, y, VALUE_WIDTH, VALUE_HEIGHT);
  }

  public Actor strengthenButton() {
    return upgrade;
  }

  @Override
  protected List<Item> equipmentForTarget(ForgeTarget target) {
    return strengthenableEquips(target);
  }

  /** Equipment of the target that this window may strengthen. */
  public static List<Item> strengthenableEquips(ForgeTarget target) {
    List<Item> out = new ArrayList<>();
    // A null target gives an empty list; null slots and items that StrengthenMath rejects for this
    // kind of owner (pet or not) are skipped.
    if (target == null) {
      return out;
    }
    for (Item item : target.equips()) {
      if (item != null && StrengthenMath.strengthenable(item, target.isPet())) {
        out.add(item);
      }
    }
    return out;
  }

  @Override
  protected void showTarget(ForgeTarget target) {
    super.showTarget(target);
    if (namaiNotice == null) {
      return;
    }
    // Shows the notice if any equipped item is Namai equipment; the scan does not stop early, the
    // flag simply stays true.
    boolean hasNamai = false;
    if (target != null) {
      for (Item item : target.equips()) {
        if (item != null && NamaiEquipment.isNamai(item.itemId())) {
          hasNamai = true;
        }
      }
    }
    namaiNotice.setVisible(hasNamai);
  }

  @Override
  protected void showEquip(Item item) {
    // The cell is rebuilt on each call; the tooltip gets the item only when it has a config,
    // otherwise null.
    cell.clearChildren();
    ItemTooltip.attach(cell, ui, gameData, item != null && item.config() != null ? item : null);
    // An item without a config is treated like no selection: texts are cleared and upgrading is
    // disabled.
    if (item == null || item.config() == null) {
      name.setText("");
      upgradeValue.setText("");
      equipValue.setText("");
      level.setText("");
      afterLevel.setText("");
      CurrencyLabels.clear(spend);
      for (int i = 0; i < before.length; i++) {
        before[i].setText("");
        after[i].setText("");
      }
      upgrade.setDisabled(true);
      return;
    }
    ItemConfig config = item.config();
    Drawable drawable = ui.icon("item", item.icon());
    if (drawable != null) {
      Image icon = new Image(drawable);
      icon.setScaling(Scaling.fit);
      icon.setBounds(CELL_INSET, CELL_INSET, CELL_ICON, CELL_ICON);
      icon.setTouchable(Touchable.disabled);
      cell.addActor(icon);
    }
    name.setText(item.name());
    upgradeValue.setText(String.valueOf(item.level()));
    equipValue.setText(String.valueOf(config.level()));
    level.setText("Ступень " + item.level());
    afterLevel.setText("Ступень " + (item.level() + 1));
    // Row i takes its property id from effects[i * 2]; with a two-element array row 0 is shown and
    // row 1 (index 2) is blanked.
    int[] effects = config.equipEffect();
    for (int i = 0; i < before.length; i++) {
      int index = i * 2;
      if (index >= effects.length) {
        before[i].setText("");
        after[i].setText("");
        continue;
      }
      String attribute = ItemProperties.name(effects[index]);
      // Values come from StrengthenMath for the current level and for level + 1, so the two
      // columns preview the gain of one strengthening.
      before[i].setText(attribute + " +" + StrengthenMath.effectValue(config, i, item.level()));
      after[i].setText(attribute + " +" + StrengthenMath.effectValue(config, i, item.level() + 1));
    }
    ForgeCosts costs = gameData.forgeCosts();
    // The price depends on the current level, the item config and the base silver from forgeCosts,
    // so it rises or changes as the item is strengthened.
    long price = StrengthenMath.cost(item.level(), config, costs.upgradeSilver());
    CurrencyLabels.set(spend, price, "Стоит ", " серебра", ui);
    upgrade.setDisabled(!allowed(item, price));
  }

  private boolean allowed(Item item, long price) {
    // Checks run in order: a target and a config, the item being strengthenable for this owner,
    // the cap from item level, target equipment level and config level, then enough silver, loaded
    // stats and an elapsed cooldown; any failure returns false.
    ForgeTarget target = target();
    if (target == null || item.config() == null) {
      return false;
    }
    if (!StrengthenMath.strengthenable(item, target.isPet())) {
      return false;
    }
    if (StrengthenMath.capped(item.level(), target.equipmentLevel(), item.config().level())) {
      return false;
    }
    return silver() >= price
        && stats != null
        && StrengthenCooldown.canStrengthen(stats.upgradeRemainingMs(OnlineGiftClock.Ticks.SYSTEM.millis()));
  }

  private void strengthen() {
    // Re-checks allowed with a freshly computed price before sending, since balance or cooldown
    // may have changed after the button was enabled; the request names the role and the item's
    // subType.
    Item item = equips.selected();
    ForgeTarget target = target();
    if (item == null || target == null) {
      return;
    }
    if (!allowed(item, StrengthenMath.cost(item.level(), item.config(), gameData.forgeCosts().upgradeSilver()))) {
      return;
    }
    forge.upgrade(target.roleId(), item.subType());
  }

  @Override
  protected void onStats() {
    // The VIP ribbon needs stats; the cooldown and the selected item are then redrawn so the price
    // check uses the new balance.
    if (stats != null) {
      ribbon.showFor(vip());
    }
    updateCooldown();
    showEquip(equips.selected());
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Refreshes the timer on each frame so the countdown and the upgrade button follow the clock.
    updateCooldown();
  }

  private void updateCooldown() {
    // Without stats the remaining time is 0, which hides the clear button and blanks the timer
    // text.
    long remaining = stats == null ? 0 : stats.upgradeRemainingMs(OnlineGiftClock.Ticks.SYSTEM.millis());
    clear.setVisible(remaining > 0);
    String text = stats == null ? "" : remaining > 0
        ? minutes(remaining) : "Готово";
    // The text is only replaced when it differs, so the label is not reset on frames where the
    // shown seconds stay the same.
    if (!text.contentEquals(cooling.getText())) {
      cooling.setText(text);
    }
    Item item = equips.selected();
    if (item != null) {
      // Re-runs allowed on every frame so the button becomes enabled as soon as the cooldown ends.
      upgrade.setDisabled(!allowed(item, StrengthenMath.cost(item.level(), item.config(), gameData.forgeCosts().upgradeSilver())));
    }
  }

  private static String minutes(long millis) {
    // Formats as minutes and seconds, e.g. 125000 ms gives 125 s, shown as "2:05"; negative input
    // clamps to "0:00".
    long seconds = Math.max(0, millis / 1000);
    return String.format("%d:%02d", seconds / 60, seconds % 60);
  }

  private void askClear() {
    int price = gameData.forgeCosts().clearCooldownGold();
    // The confirmation is only shown while a cooldown runs and the player has enough gold;
    // otherwise the click does nothing, and the clear request is sent only after the player
    // confirms.
    if (stats != null
        && stats.upgradeRemainingMs(OnlineGiftClock.Ticks.SYSTEM.millis()) > 0
        && gold() >= price) {
      confirm.ask("EQUIP_STRENGTH",
          "Сбросить перезарядку за " + price + " золота?",
          new Runnable() {
            @Override
            public void run() { forge.clearCooldown(); }
          });
    }
  }
}
