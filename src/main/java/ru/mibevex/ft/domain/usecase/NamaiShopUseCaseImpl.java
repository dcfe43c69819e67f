/*
 * Runs a shop tied to the current map: it fetches that map's catalog, checks and sends trade
 * requests, and tracks each trade until the server confirms it. Every state change publishes
 * NamaiShopChanged, and user messages go out as NamaiShopNotice. open sends a catalog request that
 * only a matching onCatalog reply fills. trade checks the request through refusal, stores its
 * parameters under a fresh request id and sends them, and onResult either clears that id or keeps
 * it for retry. tick counts down both 8-unit waits, and a map load, a reconnect or a connection
 * failure closes the catalog but keeps a trade id.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NamaiShopUseCase;
import ru.mibevex.ft.boundary.net.NamaiShopGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.NamaiShopOffer;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.NamaiShopChanged;
import ru.mibevex.ft.domain.event.NamaiShopNotice;
import ru.mibevex.ft.domain.service.NamaiMerchant;

public final class NamaiShopUseCaseImpl implements NamaiShopUseCase {
    private final NamaiShopGateway gateway; private final MapRepository map; private final BagUseCase bags; private final EventBus bus;
    /**
     * The trade fields hold the parameters of the last trade, so a retry sends exactly the same
     * request under the same requestId. uncertain marks a trade whose outcome is unknown, either
     * because the wait ran out or because the reply could not confirm it.
     */
    private int mapId, tradeMap, tradeOffer, tradeBatches, tradeBenefit; private boolean loading, uncertain; private String requestId; private float catalogWait, tradeWait;
    private List<NamaiShopOffer> offers = Collections.emptyList();
    /**
     * A bag change republishes NamaiShopChanged, so listeners can read coins() and refusal() again
     * against the new bag contents.
     */
    public NamaiShopUseCaseImpl(NamaiShopGateway gateway, MapRepository map, BagUseCase bags, EventBus bus) { this.gateway = gateway; this.map = map; this.bags = bags; this.bus = bus; bus.subscribe(MapLoadRequested.class, e -> close()); bus.subscribe(GameServerConnecting.class, e -> close()); bus.subscribe(ConnectionFailed.class, e -> close()); bus.subscribe(BagChanged.class, e -> changed()); }
    /**
     * Calls are ignored while a catalog is loading, so repeated taps send only one request. The
     * old offers are cleared first, so no offer from an earlier catalog stays visible during
     * loading.
     */
    @Override public void open(int map) { if (map == this.map.currentMapId() && NamaiMerchant.onMap(map) != null && !loading) { mapId = map; offers = Collections.emptyList(); loading = true; catalogWait = 8; changed(); gateway.sendNamaiCatalog(map); } }
    /**
     * close leaves requestId alone, so a trade in flight survives a close. retryable needs the
     * wait to have run out, and the catalog must again be open, not loading, on the map the trade
     * was made on.
     */
    @Override public void close() { mapId = 0; loading = false; offers = Collections.emptyList(); changed(); } @Override public int mapId() { return mapId; } @Override public boolean loading() { return loading; } @Override public List<NamaiShopOffer> offers() { return offers; } @Override public boolean pending() { return requestId != null && tradeWait > 0; } @Override public boolean retryable() { return requestId != null && tradeWait <= 0 && mapId == tradeMap && !loading && map.currentMapId() == tradeMap; }
    @Override public long coins() { return count(12003); }
    /**
     * Adds up num over every matching stack in bag 0 and counts negative stack sizes as zero; a
     * missing bag gives 0. For example, stacks of 5 and 3 give 8.
     */
    private long count(int item) { Bag bag = bags.bag(0); long n = 0; if (bag != null) for (Item stored : bag.items()) if (stored != null && stored.itemId() == item) n += Math.max(0, stored.num()); return n; }
    private NamaiShopOffer offer(int id) { for (NamaiShopOffer offer : offers) if (offer.id == id) return offer; return null; }
    /**
     * Returns an empty string when the trade may go ahead, otherwise a message for the player. The
     * checks run in a fixed order: a stale catalog, a request already out, an unknown offer, the
     * batch range and int overflow, then enough items.
     */
    @Override public String refusal(int offerId, int batches) {
        if (loading || mapId == 0 || map.currentMapId() != mapId) return "Каталог магазина устарел. Откройте магазин у лавочника."; if (requestId != null) return pending() ? "Обмен уже выполняется." : "Ответ не получен. Сначала повторите прежний обмен.";
        // If the extra cost uses the same item as the main cost, the two are summed against one
        // count. For example, pay 20 plus extra 4 needs 24 of that item. A different extra item is
        // checked on its own, and extraPayItemId 0 means there is no extra cost.
        NamaiShopOffer offer = offer(offerId); if (offer == null) return "Выберите товар."; if (batches < 1 || batches > 1000 || offer.pay(batches) > Integer.MAX_VALUE || offer.receive(batches) > Integer.MAX_VALUE || offer.extraPay(batches) > Integer.MAX_VALUE) return "Допустимое количество партий: от 1 до 1000."; long payment = offer.pay(batches) + (offer.extraPayItemId == offer.payItemId ? offer.extraPay(batches) : 0); if (count(offer.payItemId) < payment || (offer.extraPayItemId != 0 && offer.extraPayItemId != offer.payItemId && count(offer.extraPayItemId) < offer.extraPay(batches))) return "Недостаточно предметов для оплаты обмена."; return "";
    }
    /**
     * refusal has already confirmed the offer exists, so offer(offerId) is not null here. The
     * benefit percent is captured now, so a retry sends the same value.
     */
    @Override public boolean trade(int offerId, int batches) { if (!refusal(offerId, batches).isEmpty()) return false; requestId = UUID.randomUUID().toString(); uncertain = false; tradeMap = mapId; tradeOffer = offerId; tradeBatches = batches; tradeBenefit = offer(offerId).benefitPercent; send(); return true; }
    /**
     * send resets the wait to 8 and reuses requestId, so the server sees a retry as the same
     * operation.
     */
    @Override public void retry() { if (retryable()) send(); } private void send() { tradeWait = 8; changed(); gateway.sendNamaiTrade(tradeMap, tradeOffer, tradeBatches, requestId, tradeBenefit); }
    /**
     * Replies are dropped when no load is pending, when they belong to another map, or when the
     * player has since moved. A non-zero status closes the shop with its text, and the catalog is
     * copied into an unmodifiable list.
     */
    @Override public void onCatalog(int status, int mapId, List<NamaiShopOffer> catalog) { if (!loading || mapId != this.mapId || mapId != map.currentMapId()) return; loading = false; if (status != 0) { close(); notice(statusText(status)); return; } offers = Collections.unmodifiableList(new ArrayList<>(catalog)); changed(); }
    // Статус 7, неизвестный статус или отказ после потерянного ответа не закрывают операцию: номер сохраняется для повтора.
    @Override public void onResult(int status, String requestId, int mapId, int offerId, int batches) { if (this.requestId == null || !this.requestId.equals(requestId) || mapId != tradeMap || offerId != tradeOffer || batches != tradeBatches) return; boolean unknownOutcome = status == 7 || (status >= 0 && status <= 10 && uncertain && (status == 1 || status == 2 || status == 3 || status == 4 || status == 9)); if (!unknownOutcome && status >= 0 && status <= 10) { this.requestId = null; uncertain = false; tradeWait = 0; changed(); if (mapId == this.mapId) notice(status == 0 ? "Обмен выполнен." : statusText(status)); if (status == 10 && this.mapId == mapId) open(mapId); return; } uncertain = true; tradeWait = 0; changed(); if (mapId == this.mapId) notice("Результат обмена не подтверждён. Нажмите «Повторить»: прежний номер операции сохранён."); }
    /**
     * Non-positive, NaN and infinite deltas are skipped. A catalog timeout closes the shop. A
     * trade timeout keeps the id and marks it uncertain, and since pending() turns false once the
     * wait hits zero, this fires once per send.
     */
    @Override public void tick(float delta) { if (!(delta > 0) || Float.isInfinite(delta)) return; if (loading && (catalogWait -= delta) <= 0) { close(); notice("Магазин не ответил. Подойдите к лавочнику и откройте его снова."); } if (pending() && (tradeWait -= delta) <= 0) { uncertain = true; changed(); if (mapId != 0) notice("Ответ на обмен не получен. Кнопка «Повторить» проверит прежнюю операцию без повторной оплаты."); } }
    private void changed() { bus.publish(new NamaiShopChanged()); } private void notice(String text) { bus.publish(new NamaiShopNotice(text)); }
    /**
     * Codes 1 to 10 get their own text and any other code gets a general failure text. onResult
     * uses this text for final statuses.
     */
    public static String statusText(int status) { return switch (status) { case 1 -> "Магазин Намай временно недоступен."; case 2 -> "Подойдите ближе к лавочнику."; case 3 -> "Этот товар недоступен у лавочника."; case 4 -> "Неверное количество партий."; case 5 -> "Недостаточно предметов для оплаты обмена."; case 6 -> "Недостаточно места в рюкзаке."; case 7 -> "Не удалось сохранить обмен. Попробуйте ещё раз."; case 8 -> "Номер обмена уже использован с другими параметрами."; case 9 -> "Во время боя торговля недоступна."; case 10 -> "Условия торговли изменились. Проверьте новый итог и подтвердите обмен заново."; default -> "Не удалось выполнить обмен."; }; }
}
