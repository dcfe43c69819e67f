package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.net.BagGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.ItemsReceived;
import ru.mibevex.ft.domain.event.MaturityCrystalRequested;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.ServiceMessage;
import ru.mibevex.ft.domain.service.IdentityCardPlan;
import ru.mibevex.ft.domain.service.NamaiShopItems;
import ru.mibevex.ft.domain.service.RelicBagPlan;

/** See {@link BagUseCase}. */
public final class BagUseCaseImpl implements BagUseCase {

    /**
     * Gap between chest uses once the previous one is confirmed. Used only by the chest loop in
     * tick.
     */
    private static final long CHEST_INTERVAL_MS = 100L;
    /**
     * The chest loop stops after this long without confirmation. Cucumber and fishing uses also
     * wait this long before they may be resent.
     */
    private static final long CHEST_TIMEOUT_MS = 6000L;

    // ---- bag state ----
    private final Map<Integer, Bag> bags = new HashMap<>();
    private final BagGateway gateway;
    private final EventBus bus;
    private final LongSupplier clock;

    public BagUseCaseImpl(BagGateway gateway, EventBus bus) {
        this(gateway, bus, System::currentTimeMillis);
    }

    /**
     * The clock is injectable so the interval and timeout checks can be driven without real time
     * passing.
     */
    public BagUseCaseImpl(BagGateway gateway, EventBus bus, LongSupplier clock) {
        this.gateway = gateway;
        this.bus = bus;
        this.clock = clock;
        // A server notice or a lost connection ends a running chest loop. Pending cucumber and
        // fishing uses are kept.
        bus.subscribe(ServerNotice.class, n -> stopUsingAll());
        bus.subscribe(ConnectionFailed.class, e -> stopUsingAll());
        bus.subscribe(GameServerConnecting.class, e -> {
            // On the first connect this always differs unless the server id is Long.MIN_VALUE. So
            // switching servers drops the pending cucumber use and forgets the actor.
            if (cucumberServerId != e.server().id()) {
                cucumberUse = null;
                cucumberTimeoutShown = false;
                cucumberActorId = "";
            }
            cucumberServerId = e.server().id();
        });
        bus.subscribe(ActorSelected.class, e -> {
            // Selecting a different actor drops that actor's unconfirmed cucumber use. Reselecting
            // the same one keeps it.
            if (!cucumberActorId.equals(e.actor().id())) {
                cucumberUse = null;
                cucumberTimeoutShown = false;
            }
            cucumberActorId = e.actor().id();
        });
    }
    /**
     * Keyed by backpack position: at most one unconfirmed fishing use per slot.
     */
    private final Map<Integer, PendingUse> fishingUses = new HashMap<>();
    private PendingUse cucumberUse;
    private long cucumberServerId = Long.MIN_VALUE;
    private String cucumberActorId = "";

    // ---- chest opening ----
    private int chestItemId = -1;
    private long chestsRemaining;
    private boolean chestPending;
    private long chestSentAt;
    private long chestCountBefore;
    private boolean cucumberTimeoutShown;

    @Override
    public void onContainer(int type, int size, boolean clear, List<Item> items) {
        Bag bag = bag(type);
        // Snapshot what this message adds to the bag before it lands; only the backpack publishes
        // item gains.
        List<Item> gains = bag.gains(clear, items);
        // Gains must be taken before apply, which overwrites the contents they are diffed against.
        bag.apply(size, clear, items);
        // A chest is consumed once **per use packet**: each removal advances the loop by exactly
        // one (then `tick` sends the next). Counting against a snapshot taken at send time means the
        // truth is "the count has fallen by exactly one" — emptying the slot (last/only chest) and a
        // rebuilt bag (new position) are the same event as a partial stack decrement, so all are
        // recognised and the loop continues. A count that fell by *more* than one means something
        // else was also removed — stop rather than risk destroying items we didn't intend to.
        if (type == 0 && chestItemId != -1 && chestPending) {
            long now = chestCount();
            // Exactly one fewer confirms the use just sent. A count that is unchanged or higher
            // leaves it pending until tick's timeout.
            if (now == chestCountBefore - 1) {
                chestPending = false;
                // Remaining is fixed when the loop starts, so chests gained mid-loop are not
                // opened.
                if (--chestsRemaining == 0) stopUsingAll();
            } else if (now < chestCountBefore - 1) {
                stopUsingAll();
            }
        }
        // Published for every bag type, not only the backpack.
        bus.publish(new BagChanged(bag));
        if (type == 0) {
            // A backpack gain whose item id is also held in the relic bag is not reported as
            // received.
            gains = withoutRelicMoves(gains);
            if (!gains.isEmpty()) bus.publish(new ItemsReceived(gains));
        }
    }

    /** Drops gains whose item id is also held in the relic bag (type 3). */
    private List<Item> withoutRelicMoves(List<Item> gains) {
        Bag relics = bags.get(3);
        if (relics == null || relics.isEmpty() || gains.isEmpty()) {
            return gains;
        }
        List<Item> kept = new ArrayList<>();
        for (Item gain : gains) {
            if (!holds(relics, gain.itemId())) kept.add(gain);
        }
        return kept;
    }

    private static boolean holds(Bag bag, int itemId) {
        for (Item item : bag.items()) {
            if (item.itemId() == itemId) return true;
        }
        return false;
    }

    @Override public Bag bag(int type) {
        // Unknown types get an empty bag that is kept, so later lookups see the same instance.
        return bags.computeIfAbsent(type, Bag::new);
    }

    // ---- item use ----

    @Override public void use(int position, int itemId, int num) {
        // Any manual use ends a running chest loop.
        stopUsingAll();
        // Identity cards are not used from here.
        if (IdentityCardPlan.isCard(itemId)) return;
        // Maturity crystal – prompt the UI with the bag slot.
        if (itemId == 12015) {
            if (position >= 0 && num > 0) bus.publish(new MaturityCrystalRequested(position));
            return;
        }
        // Cucumber: one pending request, resent only after the timeout; the reply is matched by id.
        if (itemId == 200) {
            if (position >= 0 && num > 0) {
                PendingUse pending = cucumberUse;
                if (pending == null) {
                    pending = new PendingUse(position, itemId, num);
                    cucumberUse = pending;
                } else if (clock.getAsLong() - pending.sentAt < CHEST_TIMEOUT_MS) {
                    return;
                }
                // A resend uses the original position and count, not the arguments of this call.
                pending.sentAt = clock.getAsLong();
                cucumberTimeoutShown = false;
                gateway.sendCucumberUse(pending.id, pending.position, pending.num);
            }
            return;
        }
        // Fishing items: one pending request per slot, resent only after the timeout.
        if ((itemId >= 12004 && itemId <= 12007) || itemId == 12014 || itemId == 12016) {
            if (position >= 0 && num > 0) {
                // If this slot already has a pending use, that use is resent, even if a different
                // item id was passed now.
                PendingUse pending = fishingUses.get(position);
                if (pending == null) {
                    if (itemId == 12016) {
                        Item selected = bag(0).item(position);
                        long available = 0;
                        for (Item item : bag(0).items()) {
                            if (item.itemId() == itemId && item.num() > 0) available += item.num();
                        }
                        if (selected == null || selected.itemId() != itemId || selected.num() <= 0
                                || available < 30) {
                            bus.publish(new ServerNotice("Для создания кристалла зрелости нужно 30 осколков в сумке."));
                            return;
                        }
                        // Shards are counted across the whole backpack; send a single use.
                        num = 1;
                    }
                    pending = new PendingUse(position, itemId, num);
                    fishingUses.put(position, pending);
                } else if (clock.getAsLong() - pending.sentAt < CHEST_TIMEOUT_MS) {
                    return;
                }
                pending.sentAt = clock.getAsLong();
                gateway.sendFishingItemUse(pending.id, pending.position, pending.itemId, pending.num);
            }
            return;
        }
        gateway.sendUseItem(position, itemId, num);
    }

    // ---- "Use all" — open every unit of an opening item (chest) in a loop ----

    @Override public boolean useAll(int position, int itemId) {
        // Only one chest loop runs at a time.
        if (chestItemId != -1) return false;    // a sequence is already running
        Item selected = bag(0).item(position);
        if (selected == null || selected.itemId() != itemId
                || selected.num() <= 0 || selected.config() == null || !selected.config().isChest()) {
            return false;    // this loop is only for chests; avoid draining a stale clicked stack
        }
        chestItemId = itemId;
        // Counts every stack of this chest in the backpack, not just the clicked one. For example,
        // stacks of 3 and 5 give 8 opens.
        chestsRemaining = chestCount();
        sendNextChest();                          // fire the first instantly
        return true;
    }

    @Override public void onCucumberResult(String requestId, boolean success, String message, int consumed) {
        // A response addressed to an already-replaced request is deliberately ignored.
        if (cucumberUse == null || !cucumberUse.id.equals(requestId)) {
            return;
        }
        cucumberUse = null;
        cucumberTimeoutShown = false;
        // A non-empty server message wins over the local fallback text.
        String text = message == null ? "" : message;
        if (!success) {
            bus.publish(new ServerNotice(text.isEmpty()
                ? "Не удалось добавить огурцы в корзину." : text));
        } else {
            bus.publish(new ServiceMessage(text.isEmpty()
                ? "В корзину добавлено огурцов: " + consumed + "." : text));
        }
    }

    @Override public void tick(float delta) {
        // Tell the player once when a cucumber use stays unconfirmed past the timeout.
        if (cucumberUse != null && !cucumberTimeoutShown
                && clock.getAsLong() - cucumberUse.sentAt >= CHEST_TIMEOUT_MS) {
            cucumberTimeoutShown = true;
            bus.publish(new ServiceMessage(
                "Использование огурцов пока не подтверждено. Повторите использование, "
                    + "чтобы проверить тот же запрос."));
        }
        // All timing uses the injected clock, not delta.
        if (chestItemId == -1) return;
        long now = clock.getAsLong();
        long waited = now - chestSentAt;
        if (chestPending) {
            // Do not assume an unacknowledged use was applied; give up after the timeout.
            if (waited >= CHEST_TIMEOUT_MS) {
                stopUsingAll();
                bus.publish(new ServiceMessage("Открытие сундуков остановлено: сервер не подтвердил открытие."));
            }
            return;
        }
        if (waited >= CHEST_INTERVAL_MS) sendNextChest();    // ≥100ms since the last unit
    }

    /** Total chests of {@code chestItemId} left in the backpack. */
    private long chestCount() {
        long n = 0;
        // Stacks with a non-positive count are ignored.
        for (Item it : bag(0).items()) if (it.itemId() == chestItemId && it.num() > 0) n += it.num();
        return n;
    }

    /**
     * Open one chest from the first stack still holding {@code chestItemId}. Re-lookup by id every
     * time (not a fixed slot) so chests are found wherever they land, and snapshot the count so the
     * ack can be verified by exact arithmetic.
     */
    private void sendNextChest() {
        for (Item it : bag(0).items()) {
            if (it.itemId() == chestItemId && it.num() > 0) {
                // Snapshot taken right before the send so onContainer can check for a drop of
                // exactly one.
                chestCountBefore = chestCount();
                chestPending = true;
                chestSentAt = clock.getAsLong();
                gateway.sendUseItem(it.position(), it.itemId(), 1);
                return;
            }
        }
        // No chests left.
        stopUsingAll();
    }

    /**
     * Clears only the chest loop. Pending cucumber and fishing uses are untouched.
     */
    @Override public void stopUsingAll() {
        chestItemId = -1;
        chestsRemaining = 0;
        chestPending = false;
    }

    @Override public void onFishingItemResult(String requestId, boolean success, String message, int itemId,
                                              int consumed, int freeFeedCredits, int namaiCoins,
                                              int gold) {
        PendingUse pending = null;
        for (PendingUse candidate : fishingUses.values()) {
            // Both the request id and the item id must match.
            if (candidate.id.equals(requestId) && candidate.itemId == itemId) {
                pending = candidate;
                break;
            }
        }
        if (pending == null) {
            return;
        }
        fishingUses.remove(pending.position);
        String text = message == null ? "" : message;
        if (text.isEmpty()) {
            if (!success) {
                text = "Не удалось использовать предмет.";
            } else if (itemId == 12005) {
                text = "Добавлено бесплатных кормлений за 10 золота: "
                    + consumed + ". До 00:00 МСК.";
            } else if (itemId == 12004) {
                text = "Дополнительных бесплатных кормлений сегодня: "
                    + freeFeedCredits + ". До 00:00 МСК.";
            } else if (itemId == 12014) {
                // Three skins per consumed unit.
                text = "Получено шкурок маленького животного: "
                    + (consumed * 3L) + ".";
            } else if (itemId == 12016) {
                // One crystal per 30 consumed shards.
                text = "Получено кристаллов зрелости: "
                    + consumed / 30 + ".";
            } else if (namaiCoins > 0) {
                // Coins take precedence over gold when both are positive.
                text = "Получено монет Альварес: " + namaiCoins + ".";
            } else if (gold > 0) {
                text = "Получено золота: " + gold + ".";
            }
        }
        if (!text.isEmpty()) {
            bus.publish(new ServerNotice(text));
        }
    }

    // ---- sell / drop / move ----

    @Override public void sell(int position, int itemId, int num) {
        // Exchange materials are traded at the shopkeeper, not sold.
        if (NamaiShopItems.exchangeMaterial(itemId)) {
            // Returns before stopUsingAll, so a running chest loop continues.
            bus.publish(new ServerNotice("Монеты Альварес и материалы Намай обмениваются "
                + "у лавочника на вкладке «Обмен добычи»."));
            return;
        }
        stopUsingAll();
        gateway.sendSellItem(position, itemId, num);
    }

    @Override public void drop(int position, int itemId, int num) {
        if (num <= 0) return;   // never send a 0-count drop packet
        stopUsingAll();
        gateway.sendDropItem(position, itemId, num, 0);
    }

    @Override public void move(int fromPosition, int itemId, int num, int toPosition, int from,
                               int to) {
        stopUsingAll();
        gateway.sendMoveItem(fromPosition, itemId, num, toPosition, from, to);
    }

    @Override public int maxStackSplit(Item item) {
        // Only piles that can hold more than one unit, hold more than one now, and are neither
        // equipment nor runes can be split.
        if (item.config() == null || item.config().pile() <= 1 || item.num() <= 1
                || item.config().isEquip() || item.config().isRune()) return 0;
        Bag bag = bag(0);
        int from = item.position();
        Item current = bag.item(from);
        // The passed item must still match the live backpack slot in both id and count.
        if (from < 0 || from >= bag.size() || current == null
                || current.itemId() != item.itemId() || current.num() != item.num()) return 0;
        for (int slot = 0; slot < bag.size(); slot++) {
            // Needs a free slot. At least one unit stays behind, capped at the pile size. For
            // example, 50 units with a pile of 99 gives 49.
            if (bag.item(slot) == null) return Math.min(item.num() - 1, item.config().pile());
        }
        return 0;
    }

    @Override public boolean splitStack(Item item, int num) {
        // Re-validated against the live bag right before sending.
        if (num <= 0 || num > maxStackSplit(item)) return false;
        stopUsingAll();  // end any running chest sequence first
        // Sends the current stack count together with the amount to split off.
        gateway.sendSplitStack(item.position(), item.itemId(), item.num(), num);
        return true;
    }

    @Override public void cleanup(int type) {
        stopUsingAll();
        gateway.sendCleanupBag(type);
    }

    @Override public void expand(int mode, int count) {
        // Unlike the other bag actions, this does not stop a running chest loop.
        gateway.sendExpandBag(mode, count);
    }

    @Override public boolean putRelic(Item item) {
        if (item == null || !RelicBagPlan.fits(item.config())) {
            return false;
        }
        stopUsingAll();
        // The first argument selects the direction: 0 puts into the relic bag, 1 takes out.
        gateway.sendRelicBagMove(0, item.position(), item.itemId());
        return true;
    }

    @Override public void takeOutRelic(Item item) {
        if (item == null) {
            return;
        }
        stopUsingAll();
        gateway.sendRelicBagMove(1, item.position(), item.itemId());
    }

    private static final class PendingUse {
        /**
         * A fresh id per pending use. Resends reuse it so the reply can be matched.
         */
        final String id = UUID.randomUUID().toString();
        final int position;
        final int itemId;
        final int num;
        long sentAt;

        PendingUse(int position, int itemId, int num) {
            this.position = position;
            this.itemId = itemId;
            this.num = num;
        }
    }
}
