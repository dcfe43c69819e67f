/*
 * Shows the main bag (type 0) as a filtered grid of item cells and turns clicks, double-clicks,
 * drops and context-menu choices into calls on BagUseCase and PartyUseCase, usually behind a
 * confirmation or amount prompt. A relic panel sits beside the window and is kept aligned through
 * setParent, act and toFront. Every redraw goes through rebuild, which reads shown(): the last bag
 * pushed through show() if there is one, otherwise a fresh bags.bag(0). The host wires optional
 * behaviour through the on* setters, and a callback left null makes its action do nothing or hides
 * its hint or menu entry.
 */
package ru.mibevex.ft.adapters.ui.module.bag;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.tab.ContextMenu;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.adapters.ui.window.VipRibbon;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ContainerLimits;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.IdentityCardPlan;
import ru.mibevex.ft.domain.service.ManacatRules;
import ru.mibevex.ft.domain.service.NamaiShopItems;
import ru.mibevex.ft.domain.service.NpcShopShelf;
import ru.mibevex.ft.domain.service.PetForgeDrops;
import ru.mibevex.ft.domain.service.RelicBagPlan;

public final class BagWindow extends TabWindow {
   /**
    * Called from the "Показать" menu entry with targetId -1, the item's bag position and its
    * display name.
    */
   public interface ItemShare {
      void share(int targetId, int position, String name);
   }

   /**
    * Grid column count; it also feeds the expand target in the constructor and the window WIDTH.
    */
   private static final int COLUMNS = 9;
   private static final String RELIC_NO_SLOT = "Для этой реликвии нет ячейки в рюкзаке реликвий";
   private static final String RELIC_PUT = "В рюкзак реликвий";

   /**
    * Root group on which context menus are shown.
    */
   private final Group stageRoot;
   private final BagUseCase bags;
   private final PartyUseCase party;
   private final GameDataRepository gameData;
   private final ConfirmWindow.Ask confirm;
   private final AmountWindow.Ask amount;
   /**
    * Run only by a real click on the store button; showStore changes the checked state without
    * running it.
    */
   private final Runnable toggleStore;

   private final ItemGrid grid;
   private final Label status;
   private final TextButton expand;
   private final TextButton store;
   /**
    * Current filter tab, read by the grid on each rebuild and live by the drop target.
    */
   private ItemFilter filter = ItemFilter.ALL;
   /**
    * Last main bag pushed through show(); null until the first push, and then shown() asks the use
    * case directly.
    */
   private Bag snapshot;
   private ItemShare share;
   private Consumer<Item> combine;
   private Runnable classChange;
   private Runnable onRelicOpen;
   /**
    * setParent and toFront check this for null, while act and the other handlers use it directly.
    */
   private RelicPanel relics;

   public BagWindow(UiSkin ui, Group stageRoot, BagUseCase bags, PartyUseCase party,
                    GameDataRepository gameData, DragAndDrop drag, ConfirmWindow.Ask confirm,
                    AmountWindow.Ask amount, Runnable toggleStore, Runnable onClose) {
      super(ui, "Сумка", WIDTH, HEIGHT, onClose);
      this.stageRoot = stageRoot;
      this.bags = bags;
      this.party = party;
      this.gameData = gameData;
      this.confirm = confirm;
      this.amount = amount;
      this.toggleStore = toggleStore;
      // Single click opens the context menu, double click runs activate, clicking a locked cell
      // offers to buy slots up to that cell, and dropping outside the grid asks to discard.
      grid = new ItemGrid(ui, COLUMNS, drag, new ItemGrid.Listener() {
         @Override
         public void onItem(Item item, float stageX, float stageY) {
            openMenu(item, stageX, stageY);
         }

         @Override
         public void onDoubleClick(Item item) {
            activate(item);
         }

         @Override
         public void onLock(int position) {
            buy(SlotPurchase.lockTarget(position));
         }

         @Override
         public void onDropOutside(Item item) {
            discard(item);
         }
      });
      // Hint text for each card comes from doubleClickHint, which reaches the same decision as
      // activate.
      grid.cards(gameData, new ItemGrid.DoubleClickHint() {
         @Override
         public String forItem(Item item) {
            return doubleClickHint(item);
         }
      });
      // Drop target for container 0; size and filter are overridden to read current values, so the
      // target follows later rebuilds and filter changes.
      drag.addTarget(new ItemDropTarget(this, grid, 0, bags) {
         @Override
         protected int size() {
            return shown().size();
         }

         @Override
         protected ItemFilter filter() {
            return filter;
         }
      });

      status = new Label("", ui.skin(), "gray");
      expand = new TextButton("Расширить", ui.skin());
      expand.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // The raw target is derived from the current size and COLUMNS; buy caps it at the bag
            // limit before anything is charged.
            buy(SlotPurchase.expandTarget(shown().size(), COLUMNS));
         }
      });

      store = new TextButton("Склад", ui.skin(), "toggle");
      store.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            toggleStore.run();
         }
      });

      // The grid row grows to take the leftover space, while the filter bar has a fixed size.
      body.add(filters()).left().size(FILTERS_WIDTH, FILTERS_HEIGHT).row();
      body.add(grid).grow().padTop(GRID_TOP).row();
      body.add(status).padTop(STATUS_TOP).row();
      body.add(footer()).padTop(FOOTER_TOP);

      relics = new RelicPanel(ui, gameData, drag, new RelicPanel.Listener() {
         @Override
         public void onPut(Item item) {
            putRelic(item);
         }

         @Override
         public void onTakeOut(Item item) {
            // All tooltips are hidden before the use case is asked to take the relic out.
            HudTooltip.manager().hideAll();
            bags.takeOutRelic(item);
         }

         @Override
         public void onTab() {
            toggleRelics();
         }

         @Override
         public void onOpenChanged() {
            rebuild();
         }
      });
      /* bag type 3 is the relic bag */
      relics.show(bags.bag(3));

      // Fills the grid with bags.bag(0), because no snapshot exists yet.
      rebuild();
   }

   public void onShare(ItemShare value) { share = value; }
   public void onCombine(Consumer<Item> value) { combine = value; }
   public void onClassChange(Runnable value) { classChange = value; }
   /**
    * Handlers for special cards, used in use() and openMenu; each one stays null until the host
    * sets it.
    */
   private Consumer<Item> manacatPart, manacatRelic, manacatCard, identityCard;
   public void onManacat(Consumer<Item> part, Consumer<Item> relic) {
      manacatPart = part; manacatRelic = relic;
   }
   public void onManacatCard(Consumer<Item> use) { manacatCard = use; }
   public void onIdentityCard(Consumer<Item> value) { identityCard = value; }
   private Consumer<Item> inherit;
   public void onInherit(Consumer<Item> value) { inherit = value; }
   /**
    * VIP level shown on the ribbon over the shop button; whether the button is enabled is decided
    * separately in showStats.
    */
   private static final int SHOP_VIP = 6;
   private Runnable onShop;
   private TextButton shop;
   private VipRibbon shopRibbon;
   public void onShop(Runnable value) { onShop = value; }

   public void onRelicOpen(Runnable value) { onRelicOpen = value; }

   /**
    * Leaving the stage detaches the relic panel, and joining one attaches it next to this window
    * again.
    */
   @Override protected void setParent(Group parent) {
      super.setParent(parent);
      if (relics != null) {
         if (parent == null) relics.detach();
         else relics.follow(this);
      }
   }

   /**
    * Re-aligns the relic panel every frame, so it tracks the window when it is moved.
    */
   @Override public void act(float delta) {
      super.act(delta);
      relics.follow(this);
   }

   @Override public void toFront() {
      super.toFront();
      if (relics != null) relics.follow(this);
   }

   /**
    * Public so the host can close the panel from outside, for example alongside other windows.
    */
   public void closeRelics() {
      relics.close();
   }

   /**
    * onRelicOpen runs only when the panel is being opened, and before open() is called.
    */
   private void toggleRelics() {
      if (relics.isShown()) {
         relics.close();
         return;
      }
      if (onRelicOpen != null) onRelicOpen.run();
      relics.open();
   }

   private void putRelic(Item item) {
      // putRelic returns false when the relic bag has no fitting slot, and the message goes to the
      // status line.
      if (!bags.putRelic(item)) notice(RELIC_NO_SLOT);
   }

   /**
    * A null bag or any type other than 0 and 3 is ignored; a type 0 bag replaces the snapshot.
    */
   public void show(Bag bag) {
      /* type 3: relic bag, type 0: main bag */
      if (bag != null && bag.type() == 3) {
         relics.show(bag);
         return;
      }
      if (bag == null || bag.type() != 0) return;
      snapshot = bag;
      rebuild();
   }

   public void showStore(boolean open) {
      // Returns early when the state already matches, which avoids a needless rebuild; setChecked
      // does not trigger the ClickListener, so toggleStore is not re-run.
      if (store.isChecked() == open) return;
      store.setChecked(open);
      // Rebuild follows because double-click hints depend on store.isChecked().
      rebuild();
   }

   private Table filters() {
      Table row = new Table();
      ButtonGroup<TextButton> group = new ButtonGroup<>();
      // Minimum and maximum check counts of 1 keep exactly one tab selected, so clicking the
      // active tab cannot uncheck it.
      group.setMinCheckCount(1);
      group.setMaxCheckCount(1);
      for (final ItemFilter tab : ItemFilter.values()) {
         TextButton button = new TextButton(tab.label(), ui.skin(), "toggle");
         button.setChecked(tab == filter);
         button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               select(tab);
            }
         });
         group.add(button);
         // The last tab gets no right padding, so the spacing of 7 falls only between tabs.
         row.add(button).height(21).minWidth(38)
               .padRight(tab.ordinal() == ItemFilter.values().length - 1 ? 0 : 7);
      }
      Table bar = new Table();
      bar.setBackground(ui.skin().getDrawable("filter-bar"));
      bar.add(row).expandX().left().padLeft(13);
      return bar;
   }

   private Table footer() {
      TextButton sort = new TextButton("Сорт.", ui.skin());
      sort.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Sorts the main bag, container 0.
            bags.cleanup(0);
         }
      });

      shop = new TextButton("Магазин", ui.skin());
      shop.getLabelCell().padRight(25);
      // Starts disabled until showStats reports a VIP level that opens the shop.
      shop.setDisabled(true);
      shop.addListener(new ClickListener() {
         @Override public void clicked(InputEvent event, float x, float y) {
            // The isDisabled check is needed because an added ClickListener still receives clicks
            // on a disabled button.
            if (shop.isDisabled() || onShop == null) return;
            onShop.run();
         }
      });
      shop.addListener(HudTooltip.text(ui, "Волшебный магазин: открыт игрокам с VIP выше 5."));

      Table line = new Table();
      line.add(sort).height(21).minWidth(59).padRight(18);
      line.add(expand).height(21).minWidth(70).padRight(34);
      line.add(shop).height(21).minWidth(71).padRight(33);
      line.add(store).height(21).minWidth(70);
      // The ribbon is added as a loose actor, not a cell, and layout() sizes and places it.
      shopRibbon = VipRibbon.over(ui, SHOP_VIP, shop);
      line.addActor(shopRibbon);
      return line;
   }

   @Override
   public void layout() {
      super.layout();
      if (shopRibbon == null) return;
      // Runs after super.layout so the shop button has its final height; the ribbon is a square of
      // at most 25.
      float side = Math.min(25f, shop.getHeight());
      shopRibbon.setSize(side, side);
      shopRibbon.placeOver(shop);
   }

   public void showStats(PlayerStats stats) {
      // A null stats object leaves the ribbon and the button unchanged.
      if (stats == null) return;
      if (shopRibbon != null) shopRibbon.showFor(stats.vip());
      if (shop != null) shop.setDisabled(!NpcShopShelf.bagShopOpen(stats.vip()));
   }

   private void select(ItemFilter tab) {
      filter = tab;
      rebuild();
   }

   private void notice(String text) {
      status.setText(text);
   }

   private void rebuild() {
      // Example: 30 items in a bag of size 45 with maxBag 90 shows "Занято 30 из 45" with expand
      // enabled; at size 90 expand is disabled.
      Bag bag = shown();
      int max = gameData.limits().maxBag();
      grid.show(bag, max, filter);
      status.setText("Занято " + bag.items().size() + " из " + bag.size());
      expand.setDisabled(bag.size() >= max);
   }

   /**
    * Example: size 45 and a raw target of 54 under maxBag 90 gives count 9, priced with
    * slotPrices(0) from size 45 up to 54; if the cap keeps the target at the current size, count
    * is 0 and only a notice is shown.
    */
   private void buy(int rawTarget) {
      ContainerLimits limits = gameData.limits();
      int size = shown().size();
      int target = SlotPurchase.cap(rawTarget, limits.maxBag(), size);
      int count = target - size;
      if (count < 1) {
         notice("Больше ячеек открыть нельзя: " + size + " из " + limits.maxBag());
         return;
      }
      int[] prices = gameData.slotPrices(0);
      int price = SlotPurchase.price(prices, limits.initBag(), size, target);
      confirm.ask(SlotPurchase.question(count, SlotPurchase.priced(prices, limits.initBag(), target), price), new Runnable() {
         @Override
         public void run() {
            bags.expand(0, count);
         }
      });
   }

   private void discard(final Item item) {
      // Position, id and count are copied before the dialog, so the confirmed drop uses the values
      // from when it was asked, and the whole stack is dropped.
      final int position = item.position(), itemId = item.itemId(), num = item.num();
      confirm.ask("ITEM_THROW", "Точно выкинуть " + item.name() + "?", new Runnable() {
         @Override
         public void run() {
            bags.drop(position, itemId, num);
         }
      });
   }

   /**
    * Exchange materials are turned away with their own hint before the sale flag is checked; a
    * confirmed sale covers the whole stack.
    */
   public void sell(Item item) {
      if (item == null) return;
      if (NamaiShopItems.exchangeMaterial(item.itemId())) {
         notice("Монеты Альварес и материалы Намай обмениваются у лавочника на вкладке «Обмен добычи».");
         return;
      }
      if (item.config() == null || !item.config().can(1)) {
         notice("Этот предмет нельзя продать.");
         return;
      }
      final int position = item.position(), itemId = item.itemId(), num = item.num();
      confirm.ask("ITEM_SALE", "Точно продать предмет?", new Runnable() {
         @Override
         public void run() {
            bags.sell(position, itemId, num);
         }
      });
   }

   private String doubleClickHint(Item item) {
      ItemConfig config = item.config();
      // Checks relics for null, unlike activate, because cards can request hints at any time.
      if (relics != null && relics.isOpen() && RelicBagPlan.fits(config)) {
         return RELIC_PUT;
      }
      // A missing config counts as flags 0 and type -1.
      int flags = config == null ? 0 : config.flag();
      int type = config == null ? -1 : config.type();
      switch (ItemAction.onDoubleClick(flags, type, store.isChecked())) {
         case STORE:
            return "На склад";
         case USE:
            return "Использовать";
         case EQUIP:
            return "Надеть";
         case COMBINE:
            // No hint is shown when no combine handler is set, which matches activate doing
            // nothing in that case.
            return combine != null ? "Синтез" : null;
         default:
            return null;
      }
   }

   private void activate(Item item) {
      ItemConfig config = item.config();
      // While the relic panel is open, a relic that fits goes there before any other double-click
      // action.
      if (relics.isOpen() && RelicBagPlan.fits(config)) {
         putRelic(item);
         return;
      }
      int flags = config == null ? 0 : config.flag();
      int type = config == null ? -1 : config.type();
      switch (ItemAction.onDoubleClick(flags, type, store.isChecked())) {
         case STORE:
            toStore(item);
            break;
         case USE:
            use(item);
            break;
         case EQUIP:
            // equip ignores a null selected partner, so the double click then does nothing.
            equip(item, party.selected());
            break;
         case COMBINE:
            if (combine != null) combine.accept(item);
            break;
         default:
            break;
      }
   }

   private void openMenu(Item item, float stageX, float stageY) {
      // Entries are added in a fixed order; "На склад" and "Выкинуть" are always present, and the
      // rest depend on the item and the set handlers.
      List<ContextMenu.Entry> entries = ContextMenu.entries();
      if (relics.isOpen() && RelicBagPlan.fits(item.config())) {
         entries.add(new ContextMenu.Entry(RELIC_PUT, new Runnable() {
            @Override
            public void run() {
               putRelic(item);
            }
         }));
      }
      if (ManacatRules.relic(item.config()) && manacatRelic != null) {
         entries.add(new ContextMenu.Entry("Переработать", () -> manacatRelic.accept(item)));
      }
      if (item.isEquip()) {
         // The partner is captured when the menu opens, and the entry is disabled when none is
         // selected.
         final Partner target = party.selected();
         entries.add(new ContextMenu.Entry("Надеть", new Runnable() {
            @Override
            public void run() {
               equip(item, target);
            }
         }, target != null));
      } else {
         entries.add(new ContextMenu.Entry("Использовать", new Runnable() {
            @Override
            public void run() {
               use(item);
            }
         }));
      }
      if (item.config() != null && item.config().isChest()) {
         entries.add(new ContextMenu.Entry("Использовать все", new Runnable() {
            @Override public void run() {
               // useAll returns false when opening cannot start, and the failure is reported in
               // the status line.
               if (!bags.useAll(item.position(), item.itemId())) notice("Не удалось начать открытие сундуков.");
            }
         }));
      }
      if (share != null) {
         entries.add(new ContextMenu.Entry("Показать", new Runnable() {
            @Override
            public void run() {
               share.share(-1, item.position(), item.name());
            }
         }));
      }
      boolean sellFlag = item.config() != null && item.config().can(1);
      // Exchange materials can carry the sale flag but get no "Продать" entry, which matches
      // sell() turning them away.
      boolean sellLabel = sellFlag && !NamaiShopItems.exchangeMaterial(item.itemId());
      if (sellLabel) {
         entries.add(new ContextMenu.Entry("Продать", new Runnable() {
            @Override
            public void run() {
               sell(item);
            }
         }));
      }
      // Splitting is offered only for stackable items with more than one unit that are neither
      // equipment nor runes, and it is disabled when maxStackSplit is 0.
      if (item.config() != null && item.config().pile() > 1 && item.num() > 1
            && !item.config().isEquip() && !item.config().isRune()) {
         entries.add(new ContextMenu.Entry("Разделить", () -> splitStack(item),
               bags.maxStackSplit(item) > 0));
      }
      entries.add(new ContextMenu.Entry("На склад", new Runnable() {
         @Override
         public void run() {
            toStore(item);
         }
      }));
      entries.add(new ContextMenu.Entry("Выкинуть", new Runnable() {
         @Override
         public void run() {
            discard(item);
         }
      }));
      ContextMenu.show(ui, stageRoot, stageX, stageY, entries);
   }

   /**
    * The checks run in order and the first match wins; the card cases handed to a handler first
    * call stopUsingAll, while the class-change and inherit cases do not.
    */
   private void use(final Item item) {
      if (item.itemId() == 7100) {
         bags.stopUsingAll();
         if (manacatCard != null) manacatCard.accept(item);
         return;
      }
      if (ManacatRules.slot(item.itemId()) >= 0) {
         bags.stopUsingAll();
         if (manacatPart != null) manacatPart.accept(item);
         return;
      }
      if (IdentityCardPlan.isCard(item.itemId())) {
         bags.stopUsingAll();
         if (identityCard != null) identityCard.accept(item);
         return;
      }
      if (item.config() != null && item.config().isClassChangeCard()) {
         if (classChange != null) classChange.run();
         return;
      }
      if (item.config() != null && item.config().isInheritCard()) {
         if (inherit != null) inherit.accept(item);
         return;
      }
      // A non-zero exchange target marks a blueprint that can be traded for another.
      if (PetForgeDrops.exchangeTarget(item.itemId()) != 0) {
         bags.stopUsingAll();
         confirm.ask("Обменять фиолетовый чертёж на синий чертёж той же вещи?", () -> {
            /* the blueprint may have moved while the question was open */
            Item live = bags.bag(0).item(item.position());
            // The cell is looked up again, and the use is refused unless the same id with a
            // positive count is still at that position.
            if (live == null || live.itemId() != item.itemId() || live.num() <= 0) {
               notice("Чертёж переместился. Выберите его снова.");
               return;
            }
            bags.use(item.position(), item.itemId(), 1);
         });
         return;
      }
      // This id is always used one at a time, with no amount prompt.
      if (item.itemId() == 12015) {
         bags.use(item.position(), item.itemId(), 1);
         return;
      }
      final int position = item.position(), itemId = item.itemId();
      int type = item.config() == null ? -1 : item.config().type();
      // When no amount is needed, exactly one unit is used.
      if (!ItemAction.needsAmount(ItemAction.USE, item.num(), type, itemId)) {
         bags.use(position, itemId, 1);
         return;
      }
      // The prompt offers up to item.num(), and the long result is narrowed to int for the use
      // case.
      amount.ask("Использовать: " + item.name(), item.num(), new AmountWindow.Result() {
         @Override
         public void use(long num) {
            bags.use(position, itemId, (int) num);
         }
      });
   }

   private void splitStack(Item item) {
      // The limit is read again when the split is chosen, because the stack may have changed since
      // the menu was built.
      int max = bags.maxStackSplit(item);
      if (max == 0) {
         notice("Разделение стопки недоступно");
         return;
      }
      amount.ask("Разделить: " + item.name(), max, num -> {
         if (!bags.splitStack(item, (int) num)) notice("Разделение стопки недоступно");
      });
   }

   private void equip(Item item, Partner target) {
      if (target == null) return;
      party.equip(item.position(), item.itemId(), target.roleId());
   }

   private void toStore(Item item) {
      // Moves the full stack from its current position; the trailing arguments are fixed for every
      // move to the store.
      bags.move(item.position(), item.itemId(), item.num(), 0, 0, 1);
   }

   private Bag shown() {
      // Prefers the pushed snapshot, so the grid shows what the last show() call delivered.
      return snapshot == null ? bags.bag(0) : snapshot;
   }

   /**
    * Width is the grid width for COLUMNS plus the window's own side extras.
    */
   private static final float WIDTH = BagLayout.gridWidth(COLUMNS) + BagLayout.windowExtraWidth();
   private static final float FILTERS_WIDTH = 388;
   private static final float FILTERS_HEIGHT = 26;
   private static final float GRID_TOP = 14;
   private static final float STATUS_TOP = 7;
   private static final float FOOTER_TOP = 9;
   /**
    * Height stacks seven grid rows with the same GRID_TOP, STATUS_TOP and FOOTER_TOP paddings used
    * in the body layout; the literal 21 matches the footer button height.
    */
   private static final float HEIGHT = BagLayout.pageHeight(7) + 12 + 12 + 21 + GRID_TOP + STATUS_TOP
         + 16 + FOOTER_TOP + 21;
}
