package ru.mibevex.ft.adapters.ui.module.npcshop;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.boundary.domain.usecase.NpcShopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.NpcShopShelf;

/**
 * The NPC shop's input handling.
 *
 * <ul>
 *   <li>A double click on a card buys its offer and opens the bag.
 *   <li>Dragging a card onto the bag buys its offer.
 *   <li>Dragging an item from the bag onto the window sells it.
 *   <li>A purchase the wallets cannot cover is refused with a confirm that leads to
 *       the payment page (gold) or the rainbow tree (silver).
 * </ul>
 */
final class ShopGestures {

    /** The double-click window. */
    private static final long DOUBLE_PRESS_MS = 300L;
    private static final float DRAG_ICON = 40f;

    /** The overdraw refusals. */
    private static final String NO_GOLD
            = "Недостаточно золота: %d.\nНажмите, чтобы перейти на страницу пополнения счета";
    private static final String NO_SILVER
            = "Недостаточно серебра: %d.\nНажмите, чтобы открыть интерфейс радужного дерева";

    private final UiSkin ui;
    private final NpcShopUseCase shop;
    private final GameDataRepository gameData;
    private final Rule rule;
    private final ConfirmWindow.Ask confirm;
    private final ShopPanels panels;

    /** Drags offers from the cards onto the bag. */
    private final DragAndDrop shopDrag = ItemGrid.dragAndDrop();

    private PlayerStats stats;

    /** When a card was last pressed, in milliseconds. */
    private long lastPress = Long.MIN_VALUE / 2;

    /** The card of the last press that did not buy, or null. */
    private NpcShopCard lastCard;

    ShopGestures(UiSkin ui, NpcShopUseCase shop, GameDataRepository gameData, Rule rule,
            Actor window, DragAndDrop itemDrag, Actor bag, ConfirmWindow.Ask confirm, ShopPanels panels) {
        this.ui = ui;
        this.shop = shop;
        this.gameData = gameData;
        this.rule = rule;
        this.confirm = confirm;
        this.panels = panels;
        // Without a bag there is no drop target for buying, but the double click still buys.
        if (bag != null) shopDrag.addTarget(buyTarget(bag));
        // The window becomes a drop target in the bag's own drag, which is how selling works.
        if (itemDrag != null) itemDrag.addTarget(sellTarget(window));
    }

    /** Feeds the wallets the overdraw refusal reads. */
    void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    /** Wires one card: the double-click buy and the drag source. */
    void addCard(NpcShopCard card) {
        card.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (button == Input.Buttons.LEFT) pressed(card);
                // Returning false leaves the press unclaimed, so the cell and its drag source
                // still receive it.
                return false;
            }
        });
        shopDrag.addSource(dragSource(card));
    }

    /**
     * A press is a buy only when it follows the previous press on the same card within
     * {@link #DOUBLE_PRESS_MS}.
     */
    private void pressed(NpcShopCard card) {
        long now = TimeUtils.millis();
        // Both presses must land on the same card, and a buy consumes the pair, so a third
        // quick press starts a new double click instead of buying again.
        if (card == lastCard && now - lastPress < DOUBLE_PRESS_MS && card.offer() != null) {
            // Drops the cell's touch focus before buying.
            if (card.getStage() != null) card.getStage().cancelTouchFocus(card.cell());
            lastCard = null;
            buy(card.offer(), true);
            return;
        }
        lastPress = now;
        lastCard = card;
    }

    /**
     * Buys, or explains the refusal when the wallets cannot cover the offer.
     */
    private void buy(NpcShopOffer offer, boolean openBag) {
        if (offer == null) return;
        // Before any stats arrive, both wallets read 0.
        NpcShopShelf.Refusal refusal = rule.refusal(offer, gold(), silver());
        if (refusal != NpcShopShelf.Refusal.NONE) {
            say(refusal, offer.price());
            return;
        }
        shop.buy(offer.id());
        // Only a double click opens the bag; a drop already lands on it.
        if (openBag && panels != null) panels.openBag();
    }

    /** The overdraw refusal, modal, with the price and somewhere to go. */
    private void say(NpcShopShelf.Refusal refusal, int price) {
        // If either is missing, a refused purchase ends here with no message.
        if (confirm == null || panels == null) return;
        // Any refusal other than NO_GOLD gets the silver message.
        if (refusal == NpcShopShelf.Refusal.NO_GOLD)
            confirm.ask(String.format(NO_GOLD, price), panels::openPayment);
        else
            confirm.ask(String.format(NO_SILVER, price), panels::openTree);
    }

    private DragAndDrop.Source dragSource(NpcShopCard card) {
        return new DragAndDrop.Source(card.cell()) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                NpcShopOffer offer = card.offer();
                ItemConfig item = offer == null ? null : gameData.item(offer.itemId());
                Drawable icon = item == null ? null : ui.icon("item", item.icon());
                // Returning null starts no drag, so an empty card or an item without an icon
                // cannot be dragged.
                if (icon == null) return null;
                var ghost = new Image(icon);
                ghost.setScaling(Scaling.fit);
                ghost.setSize(DRAG_ICON, DRAG_ICON);
                ghost.setTouchable(Touchable.disabled);
                var drop = new DragAndDrop.Payload();
                drop.setObject(offer); // Reference - never an item snapshot.
                drop.setDragActor(ghost);
                return drop;
            }
        };
    }

    /** Dropping an offer on the bag buys it. */
    private DragAndDrop.Target buyTarget(Actor bag) {
        return new DragAndDrop.Target(bag) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                // Only offers are accepted, so bag items dragged over the bag do not trigger a
                // buy.
                return payload.getObject() instanceof NpcShopOffer;
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                // drop follows only an accepted drag, so the payload holds an offer here.
                buy((NpcShopOffer) payload.getObject(), false);
            }
        };
    }

    private DragAndDrop.Target sellTarget(Actor window) {
        return new DragAndDrop.Target(window) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                return payload.getObject() instanceof ItemGrid.Cargo;
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                Object object = payload.getObject();
                // Checked again because the cast needs the pattern binding.
                if (!(object instanceof ItemGrid.Cargo cargo) || panels == null) return;
                if (cargo.container() != 0) return; // Only items from the bag are sold.
                panels.sell(cargo.item());
            }
        };
    }

    /**
     * gold is an int and silver a long, matching Rule.refusal.
     */
    private int gold() {
        return stats == null ? 0 : stats.gold();
    }

    private long silver() {
        return stats == null ? 0 : stats.silver();
    }

    /**
     * Decides whether the wallets can pay for an offer.
     */
    interface Rule {
        NpcShopShelf.Refusal refusal(NpcShopOffer offer, int gold, long silver);
    }
}
