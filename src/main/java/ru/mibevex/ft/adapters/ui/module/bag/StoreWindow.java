/*
 * Shows the store container, type 1, in an 11-column item grid with a status line and buttons to
 * sort and to buy more cells. Content comes from the last Bag passed to show, or from the use case
 * until one arrives. Every action goes to BagUseCase, and the grid redraws only in the constructor
 * and when a new store snapshot is shown. Purchases use SlotPurchase for the target size and price
 * and call expand only after a ConfirmWindow answer.
 */
package ru.mibevex.ft.adapters.ui.module.bag;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.tab.ContextMenu;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ContainerLimits;
import ru.mibevex.ft.domain.entity.Item;

/**
 * Окно склада — контейнер {@code 1}. Двойной клик и контекстное меню переносят
 * вещь в рюкзак, запертая ячейка и кнопка «Расширить» покупают места.
 */
public final class StoreWindow extends TabWindow {

    /**
     * Used both for the grid layout and as the row length in expandTarget.
     */
    private static final int COLUMNS = 11;

    private static final float WIDTH = BagLayout.gridWidth(COLUMNS) + BagLayout.windowExtraWidth();

    private static final float HEIGHT = BagLayout.pageHeight(9)
            + 12f + 12f + 8f + 16f + 9f + 21f;

    private final Group stageRoot;
    private final BagUseCase bags;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final Runnable openBag;
    private final ItemGrid grid;
    /**
     * Shows the occupancy count; notice reuses it for purchase refusals until the next rebuild
     * overwrites them.
     */
    private final Label status;

    /** Последний присланный снимок склада. */
    private Bag snapshot;

    public StoreWindow(UiSkin ui, Group stageRoot, BagUseCase bags, GameDataRepository gameData,
                       DragAndDrop drag, ConfirmWindow.Ask confirm, Runnable openBag,
                       Runnable onClose) {
        super(ui, "Склад", WIDTH, HEIGHT, onClose);
        this.stageRoot = stageRoot;
        this.bags = bags;
        this.gameData = gameData;
        this.confirm = confirm;
        this.openBag = openBag;

        grid = new ItemGrid(ui, COLUMNS, drag, new ItemGrid.Listener() {
            @Override
            public void onItem(Item item, float stageX, float stageY) {
                // A single item click opens the context menu at the stage point.
                openMenu(item, stageX, stageY);
            }

            @Override
            public void onDoubleClick(Item item) {
                // Главное действие окна: вещь в рюкзак.
                moveToBag(item);
            }

            @Override
            public void onLock(int position) {
                // Clicking a locked cell buys everything up to it: with 33 cells open, position 37
                // gives target 38, which is 5 cells.
                buy(SlotPurchase.lockTarget(position));
            }

            @Override
            public void onDropOutside(Item item) {
            }
        });
        grid.cards(gameData, new ItemGrid.DoubleClickHint() {
            @Override
            public String forItem(Item item) {
                return "Достать";
            }
        });

        // Drop target for container 1; its size comes from shown(), so it matches what the grid
        // displays.
        drag.addTarget(new ItemDropTarget(this, grid, 1, bags) {
            @Override
            protected int size() {
                return StoreWindow.this.shown().size();
            }

            @Override
            protected ItemFilter filter() {
                return ItemFilter.ALL;
            }
        });

        status = new Label("", ui.skin(), "gray");

        TextButton cleanup = new TextButton("Сорт.", ui.skin());
        cleanup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sorting happens in the use case; the grid changes only when a new snapshot
                // arrives.
                bags.cleanup(1);
            }
        });
        TextButton expand = new TextButton("Расширить", ui.skin());
        expand.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With 25 cells, 25 % 11 = 3, so delta is 8 and the target is 33, the end of the
                // row; with 33 cells, a full row, the target is 44.
                buy(SlotPurchase.expandTarget(shown().size(), COLUMNS));
            }
        });
        Table footer = new Table();
        footer.add(cleanup).height(21f).minWidth(59f).padRight(35f);
        footer.add(expand).height(21f).minWidth(70f);

        body.add(grid).grow().row();
        body.add(status).padTop(8f).row();
        body.add(footer).padTop(4f);

        // Before any snapshot this draws bags.bag(1).
        rebuild();
    }

    public void show(Bag bag) {
        // Bags of other types are ignored, so only store snapshots replace the shown one.
        if (bag == null || bag.type() != 1) {
            return;
        }
        snapshot = bag;
        rebuild();
    }

    /** Перенести вещь в рюкзак и открыть его. */
    public void moveToBag(Item item) {
        if (item == null) {
            return;
        }
        toBag(item.position(), item.itemId(), item.num());
        // Opens the rucksack right after asking for the move, without waiting for the result.
        openBag.run();
    }

    private void notice(String text) {
        status.setText(text);
    }

    private void rebuild() {
        Bag bag = shown();
        grid.show(bag, gameData.limits().maxStore(), ItemFilter.ALL);
        // Overwrites any notice left from a refused purchase.
        status.setText("Занято " + bag.items().size() + " из " + bag.size());
    }

    /** Спросить подтверждение и купить ячейки до размера {@code rawTarget}. */
    private void buy(int rawTarget) {
        ContainerLimits limits = gameData.limits();
        int size = shown().size();
        // Clamped to maxStore unless size already exceeds it: with maxStore 40, size 33 and a raw
        // target of 44, the target is 40 and count is 7.
        int target = SlotPurchase.cap(rawTarget, limits.maxStore(), size);
        int count = target - size;
        // A count of zero or less means there is nothing to buy, so only the notice is shown.
        if (count < 1) {
            notice("Больше ячеек открыть нельзя: " + size + " из " + limits.maxStore());
            return;
        }
        int[] prices = gameData.slotPrices(1);
        // With initStore 20 this sums prices[13] to prices[19]. Indexes past the table are
        // clipped, so a short table undercounts and priced turns false, which switches the
        // question to the unknown-price text.
        int gold = SlotPurchase.price(prices, limits.initStore(), size, target);
        boolean priced = SlotPurchase.priced(prices, limits.initStore(), target);
        confirm.ask(SlotPurchase.question(count, priced, gold), new Runnable() {
            @Override
            public void run() {
                // Sends only the count captured when the question was asked; size is not checked
                // again on confirm.
                bags.expand(1, count);
            }
        });
    }

    private void openMenu(Item item, float stageX, float stageY) {
        // Values are copied when the menu opens, so the entry acts on them even if a new snapshot
        // arrives meanwhile.
        final int position = item.position();
        final int itemId = item.itemId();
        final int num = item.num();
        List<ContextMenu.Entry> entries = ContextMenu.entries();
        entries.add(new ContextMenu.Entry("В рюкзак", new Runnable() {
            @Override
            public void run() {
                toBag(position, itemId, num);
            }
        }));
        ContextMenu.show(ui, stageRoot, stageX, stageY, entries);
    }

    private void toBag(int position, int itemId, int num) {
        // Both the menu entry and moveToBag end here, passing the item's position, id and count.
        bags.move(position, itemId, num, 0, 1, 0);
    }

    private Bag shown() {
        // Falls back to the use case's store bag until show has received one.
        return snapshot == null ? bags.bag(1) : snapshot;
    }
}
