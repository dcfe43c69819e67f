/*
 * Holds the client-side state of the tavern module and connects UI calls, the network gateway and
 * server replies. Outgoing calls are checked locally, then forwarded to InnGateway. Incoming
 * handlers update the fields and publish events on EventBus for the view to repaint. Ticket
 * exchange and game entry each allow only one outstanding request. Each request expires against
 * the injected Ticks clock, so a lost reply eventually frees it. The tavern counts as open only
 * after the server's module list has included MODULE_TAVERN.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.InnUseCase;
import ru.mibevex.ft.boundary.net.InnGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.InnGameRound;
import ru.mibevex.ft.domain.entity.InnGameState;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.event.InnAuctionChanged;
import ru.mibevex.ft.domain.event.InnGameChanged;
import ru.mibevex.ft.domain.event.InnLocked;
import ru.mibevex.ft.domain.event.InnOpened;
import ru.mibevex.ft.domain.event.InnShelfChanged;
import ru.mibevex.ft.domain.service.InnHeritageCards;
import ru.mibevex.ft.domain.service.InnTicketExchange;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

/**
 * «Таверна фей». Реализация {@link InnUseCase}: состояние модуля (закрыт/открыт), витрина
 * наёма, аукцион, игра и обмен билетов — как состояние, о изменениях которого сообщается
 * через {@link EventBus}.
 *
 * <p>Открытие модуля решает сервер: таверна считается открытой, только если модуль пришёл
 * в {@link #onModulesOpened(int[])}.
 *
 * <p>Время ожидания ответов отсчитывается по {@link OnlineGiftClock.Ticks}; это лишь
 * клиентский таймер, позволяющий не ждать пропавший ответ бесконечно.
 */
public final class InnUseCaseImpl implements InnUseCase {
    /** Модуль «Таверна фей». */
    public static final int MODULE_TAVERN = 6;

    /** How long an unanswered game entry blocks a repeated one. */
    static final long ENTRY_TIMEOUT_MS = 3_000L;

    /** Ставка аукциона — кратно 100. */
    private static final int BID_UNIT = 100;

    /**
     * Game modes are enterGame's mode 0..2. Mode 0 coincides with the gesture round, which onRound
     * plays through advanced().
     */
    private static final int ROUND_GESTURE = 0;
    /**
     * The second round type playRound accepts; any mode other than gesture has its rounds counted
     * in onRound.
     */
    private static final int ROUND_BUY_WIN = 1;
    /**
     * Money types accepted by tier(), inclusive: 51 through 55. Both enterGame and playRound drop
     * any value outside this range.
     */
    private static final int FIRST_TIER = 51;
    private static final int LAST_TIER = 55;

    /**
     * After 15 s without a matching onTicketExchange, exchangePending drops the request and
     * replaces the message.
     */
    private static final int EXCHANGE_TIMEOUT_MS = 15_000;
    /**
     * Status codes from onTicketExchange; any other status, including 1, gets the generic "wrong
     * amount or direction" message.
     */
    private static final int EXCHANGE_SUCCESS = 0;
    private static final int EXCHANGE_FALSE_TICKET = 2;
    private static final int EXCHANGE_OVER_LIMIT = 3;

    private final InnGateway gateway;
    private final EventBus bus;
    private final GameDataRepository gameData;
    private final OnlineGiftClock.Ticks ticks;

    /**
     * Stays false until onModulesOpened reports MODULE_TAVERN, and open() only announces the
     * locked state while it is false.
     */
    private boolean tavernOpen;
    /**
     * Npc ids last reported as not buyable. It accumulates across onShelf calls, and an id leaves
     * only when a later shelf marks it buyable.
     */
    private final Set<Integer> soldOut = new LinkedHashSet<>();
    /**
     * Null until the first onAuction; bid() refuses while it is null.
     */
    private InnAuction auction;
    private InnGameState game;
    // The mode whose enter response will arrive; it seeds the projection in onGameEntered.
    private int pendingMode = ROUND_GESTURE;
    /**
     * Set when an entry is sent and cleared only by onGameEntered. entryPending also needs
     * entrySentAtMs to be within ENTRY_TIMEOUT_MS.
     */
    private boolean entrySent;
    private long entrySentAtMs;
    /**
     * Ids wrap from Integer.MAX_VALUE back to 1, so 0 never names a request; exchangeRequest == 0
     * means nothing is pending.
     */
    private int exchangeSequence;
    private int exchangeRequest;
    private long exchangeSentAt;
    private String exchangeMessage = "";

    public InnUseCaseImpl(InnGateway gateway, EventBus bus, GameDataRepository gameData) {
        this(gateway, bus, gameData, OnlineGiftClock.Ticks.SYSTEM);
    }

    /**
     * Ticks supplies both timeouts: exchange expiry and entry blocking.
     */
    public InnUseCaseImpl(InnGateway gateway, EventBus bus, GameDataRepository gameData, OnlineGiftClock.Ticks ticks) {
        this.gateway = gateway;
        this.bus = bus;
        this.gameData = gameData;
        this.ticks = ticks;
    }

    /**
     * Returns "" when the request went out, otherwise refusal text. A pending exchange is refused
     * before the amounts are even checked.
     */
    @Override
    public String exchangeTickets(int from, int to, int amount, PlayerStats stats) {
        if (exchangePending()) {
            return "Дождитесь результата предыдущего обмена.";
        }
        String error = InnTicketExchange.refusal(from, to, amount, stats);
        if (!error.isEmpty()) {
            return error;
        }
        exchangeSequence = exchangeSequence == Integer.MAX_VALUE ? 1 : exchangeSequence + 1;
        exchangeRequest = exchangeSequence;
        // The send time is taken before the gateway call, so the 15 s window covers the whole
        // round trip.
        exchangeSentAt = ticks.millis();
        exchangeMessage = "Обмен выполняется…";
        gateway.sendInnTicketExchange(exchangeRequest, from, to, amount);
        return "";
    }

    /**
     * Expiry is lazy and happens on the next query. For example, sent at 1_000 and queried at
     * 16_000, the difference is 15_000 ≥ 15_000, so the request is dropped.
     */
    @Override
    public boolean exchangePending() {
        if (exchangeRequest != 0 && ticks.millis() - exchangeSentAt >= EXCHANGE_TIMEOUT_MS) {
            exchangeRequest = 0;
            exchangeMessage = "Ответ не получен. Проверьте баланс перед новым обменом.";
        }
        return exchangeRequest != 0;
    }

    @Override
    public String exchangeMessage() {
        // Called for its side effect, so the timeout text appears even if nobody polled
        // exchangePending.
        exchangePending();
        return exchangeMessage;
    }

    @Override
    public void onTicketExchange(int requestId, int status, int spent, int gained) {
        // Replies with another id are ignored, and so are replies arriving after the timeout
        // already cleared exchangeRequest.
        if (requestId != exchangeRequest || exchangeRequest == 0) {
            return;
        }
        exchangeRequest = 0;
        switch (status) {
            case EXCHANGE_SUCCESS -> exchangeMessage = "Обмен выполнен: списано " +
                    spent + ", получено " + gained + '.';
            case EXCHANGE_FALSE_TICKET -> exchangeMessage = "Недостаточно билетов для обмена.";
            case EXCHANGE_OVER_LIMIT -> exchangeMessage = "Превышен предел количества билетов.";
            default -> exchangeMessage = "Неверное количество или направление обмена.";
        }
    }

    /**
     * Each call replaces the flag. A list without module 6, or null, closes the tavern again.
     */
    @Override
    public void onModulesOpened(int[] openIds) {
        boolean open = false;
        if (openIds != null) {
            for (int id : openIds) {
                if (id == MODULE_TAVERN) { open = true; break; }
            }
        }
        this.tavernOpen = open;
    }

    /**
     * An empty refusal means the card was requested, using the shop id InnHeritageCards maps from
     * itemId; the same text is returned to the caller.
     */
    @Override
    public String buyHeritageCard(int itemId, PlayerStats stats) {
        String missing = InnHeritageCards.refusal(itemId, stats);
        if (missing.isEmpty()) {
            gateway.sendBuyHeritageCard(InnHeritageCards.shopId(itemId));
        }
        return missing;
    }

    @Override
    public void open() {
        if (!tavernOpen) {
            // Закрытая таверна сообщает название миссии, которая её открывает.
            MissionInfo m = gameData.missionOpeningModule(MODULE_TAVERN);
            bus.publish(new InnLocked(m == null ? "" : m.name()));
            return;
        }
        bus.publish(new InnOpened());
        gateway.sendInnBid(0);
    }

    @Override
    public void hire(int mageId) {
        // Non-positive ids are never sent.
        if (mageId <= 0) return;
        gateway.sendTavernHire(mageId);
    }

    @Override
    public void bid(int bidNum) {
        if (auction == null || !auction.hasLot()) return; // nothing to bid on
        // Example: 250 % 100 = 50 is rejected, while 300 and 0 are sent.
        if (bidNum < 0 || bidNum % BID_UNIT != 0) return; // only non-negative multiples of the unit
        // No optimistic update: the auction is repainted by the server's reply (onAuction).
        gateway.sendInnBid(bidNum);
    }

    @Override
    public void enterGame(int mode, int moneyType) {
        // The mode becomes pendingMode, so it is limited to 0..2.
        if (mode < 0 || mode > 2) return;
        // Checks run in this order: mode, money tier, then the entry block. pendingMode changes
        // only once all three pass.
        if (!tier(moneyType)) return;
        if (entryPending()) return;
        pendingMode = mode;
        entrySent = true;
        entrySentAtMs = ticks.millis();
        gateway.sendInnGameEnter(mode, moneyType);
    }

    /**
     * Example: sent at 10_000, so pending through 12_999; at 13_000 it is false even though
     * entrySent is still true, and enterGame may resend.
     */
    @Override
    public boolean entryPending() {
        return entrySent && ticks.millis() - entrySentAtMs < ENTRY_TIMEOUT_MS;
    }

    @Override
    public void playRound(int roundType, int moneyType) {
        // playRound checks neither an entered game nor a pending entry, only the round type and
        // money tier.
        if (roundType != ROUND_GESTURE && roundType != ROUND_BUY_WIN) return; // the two round types
        if (!tier(moneyType)) return;
        gateway.sendInnGameRound(roundType, moneyType);
    }

    @Override
    public void onShelf(int[] npcIds, boolean[] canBuy) {
        if (npcIds == null || canBuy == null) return;
        // Only the slots present in both arrays are applied.
        int n = Math.min(npcIds.length, canBuy.length);
        for (int i = 0; i < n; i++) {
            int npcId = npcIds[i];
            if (canBuy[i]) soldOut.remove(npcId); else soldOut.add(npcId);
        }
        // Published even when no slot changed.
        bus.publish(new InnShelfChanged(soldOut));
    }

    @Override
    public void onAuction(InnAuction a) {
        if (a == null) return;
        this.auction = a;
        bus.publish(new InnAuctionChanged(a));
    }

    @Override
    public void onGameEntered(int step, int moneyType) {
        entrySent = false;
        // The mode comes from pendingMode, which keeps its last value (initially the gesture mode)
        // whatever triggered this reply.
        game = InnGameState.entered(pendingMode, moneyType);
        bus.publish(new InnGameChanged(game));
    }

    @Override
    public void onRound(InnGameRound round) {
        if (round == null) return;
        // Example: a mode-1 game on money type 52 receiving a round for 53 is replaced by a
        // gesture game on 53, which then advances.
        if (game == null
                || game.moneyType() != round.moneyType()
                || game.mode() == ROUND_GESTURE && game.finished()) {
            // No current game for this money type: start a fresh gesture game.
            game = InnGameState.entered(ROUND_GESTURE, round.moneyType());
        }
        if (game.mode() == ROUND_GESTURE) {
            game = game.advanced(round);
        } else {
            // Non-gesture games are finished once the count reaches 10, i.e. after the tenth
            // round; the step comes from the round itself.
            var played = game.roundsPlayed() + 1;
            game = new InnGameState(game.mode(), game.moneyType(), round.step(),
                    round, played >= 10, played);
        }
        bus.publish(new InnGameChanged(game));
    }

    @Override public InnAuction auction() { return auction; }
    /**
     * soldOut() hands out a copy, while auction() and game() return the held objects.
     */
    @Override public Set<Integer> soldOut() { return new LinkedHashSet<>(soldOut); }
    @Override public InnGameState game() { return game; }

    private static boolean tier(int moneyType) {
        return moneyType >= FIRST_TIER && moneyType <= LAST_TIER;
    }
}
