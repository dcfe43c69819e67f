/*
 * Keeps the client's copy of the big magic games mode (state, teams, opponent, rank and shop
 * pages, reward table and offer) and replaces each piece when the server replies, with null
 * replies becoming empty objects. The set of shown screens decides which replies are passed on as
 * bus events. User actions are first checked through GmgPlan: a refusal publishes GmgRefused with
 * a message, otherwise the matching gateway request goes out. tick runs three timers in order: the
 * open watchdog, the periodic main-screen refresh, and the match chain in GmgMatchPlan, whose end
 * publishes one match summary. closeAll resets screens, timers, target and chain on close, on a
 * closed state and on watchdog expiry.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.net.GmgGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GmgMatchResult;
import ru.mibevex.ft.domain.entity.GmgOpponent;
import ru.mibevex.ft.domain.entity.GmgRankPage;
import ru.mibevex.ft.domain.entity.GmgRewardOffer;
import ru.mibevex.ft.domain.entity.GmgRewardTable;
import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgScreen;
import ru.mibevex.ft.domain.entity.GmgShopOffer;
import ru.mibevex.ft.domain.entity.GmgShopPage;
import ru.mibevex.ft.domain.entity.GmgState;
import ru.mibevex.ft.domain.entity.GmgTeams;
import ru.mibevex.ft.domain.event.GmgClosed;
import ru.mibevex.ft.domain.event.GmgMatchFinished;
import ru.mibevex.ft.domain.event.GmgOpened;
import ru.mibevex.ft.domain.event.GmgOpponentShown;
import ru.mibevex.ft.domain.event.GmgRankPageChanged;
import ru.mibevex.ft.domain.event.GmgRefused;
import ru.mibevex.ft.domain.event.GmgRewardChanged;
import ru.mibevex.ft.domain.event.GmgRewardOpened;
import ru.mibevex.ft.domain.event.GmgRewardTableChanged;
import ru.mibevex.ft.domain.event.GmgShopPageChanged;
import ru.mibevex.ft.domain.event.GmgStateChanged;
import ru.mibevex.ft.domain.event.GmgTeamsChanged;
import ru.mibevex.ft.domain.event.GmgTeamsOpened;
import ru.mibevex.ft.domain.service.GmgMatchPlan;
import ru.mibevex.ft.domain.service.GmgMatchSummary;
import ru.mibevex.ft.domain.service.GmgPlan;

/**
 * Сценарии режима больших магических игр.
 *
 * Хранит состояние режима и отсеивает запросы, которые не должны уйти на
 * сервер. Цепочкой боёв матча управляет GmgMatchPlan.
 */
public final class GmgUseCaseImpl implements GmgUseCase {

    /** Без первого ответа считаем, что окно не открылось. */
    public static final float OPEN_TIMEOUT_SECONDS = 12f;

    /** Как часто освежать главный экран, пока игрок на нём. */
    public static final float REFRESH_INTERVAL_SECONDS = 15f;

    /**
     * Message carried by GmgClosed when the open watchdog runs out; a closed state from the server
     * publishes GmgClosed with an empty string instead.
     */
    public static final String UNAVAILABLE =
            "Большие магические игры сейчас недоступны. Загляните чуть позже.";

    private final GmgGateway gateway;
    private final EventBus bus;

    /**
     * Screens counted as open; most replies publish events only for screens in this set. RANK and
     * SHOP are added only when a page reply arrives, OPPONENT only when a reply comes while TEAMS
     * is not shown, and only closeAll clears MAIN.
     */
    private final Set<GmgScreen> shown = new HashSet<>();

    private GmgState state = new GmgState();
    private GmgTeams teams = new GmgTeams();
    /**
     * Unlike the other cached values it starts as null, and closeAll does not clear it.
     */
    private GmgOpponent opponent;
    private GmgRankPage rankPage = new GmgRankPage();
    private GmgShopPage shopPage = new GmgShopPage();
    private GmgRewardTable rewardTable = new GmgRewardTable();
    private GmgRewardOffer rewardOffer = new GmgRewardOffer();

    /** Соперник, ради которого открыли экран команд. */
    private GmgRival target;
    /**
     * Seconds left before the window is closed as unavailable; zero means the watchdog is off.
     */
    private float watchdog;
    /**
     * Seconds until the next sendGmgInfo while the main screen is shown.
     */
    private float refreshWait;

    /**
     * Result waiting for its summary; publishSummary clears it, so each result is published at
     * most once.
     */
    private GmgMatchResult lastMatch;
    private final GmgMatchPlan chain = new GmgMatchPlan();

    public GmgUseCaseImpl(GmgGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public GmgState state() {
        return state;
    }

    @Override
    public void requestState() {
        gateway.sendGmgInfo();
    }

    @Override
    public GmgTeams teams() {
        return teams;
    }

    @Override
    public GmgOpponent opponent() {
        return opponent;
    }

    @Override
    public GmgRankPage rankPage() {
        return rankPage;
    }

    @Override
    public GmgShopPage shopPage() {
        return shopPage;
    }

    @Override
    public GmgRewardTable rewardTable() {
        return rewardTable;
    }

    @Override
    public GmgRewardOffer rewardOffer() {
        return rewardOffer;
    }

    @Override
    public GmgRival target() {
        return target;
    }

    @Override
    public void onState(GmgState state) {
        // Any state reply cancels the open watchdog and restarts the refresh countdown from the
        // full interval.
        this.state = state == null ? new GmgState() : state;
        watchdog = 0f;
        refreshWait = REFRESH_INTERVAL_SECONDS;

        if (target != null) {
            // Берём соперника из свежего списка; если его там нет, цель сбрасывается.
            target = this.state.rivalById(target.actorId());
        }
        // GmgClosed is published even when no screen is shown, after closeAll has already reset
        // the screens and aborted any match chain.
        if (!this.state.open()) {
            closeAll();
            bus.publish(new GmgClosed(""));
            return;
        }
        if (shown.isEmpty()) {
            // Ни один экран не открыт — событие не нужно.
            return;
        }
        bus.publish(new GmgStateChanged(this.state));
    }

    @Override
    public void onTeams(GmgTeams teams) {
        this.teams = teams == null ? new GmgTeams() : teams;
        if (shown.contains(GmgScreen.TEAMS)) {
            bus.publish(new GmgTeamsChanged(this.teams));
        }
    }

    @Override
    public void onOpponent(GmgOpponent opponent) {
        if (opponent == null) {
            return;
        }
        // When TEAMS is shown the reply is not recorded as a separate OPPONENT screen; the event
        // is published in both cases.
        this.opponent = opponent;
        if (!shown.contains(GmgScreen.TEAMS)) {
            shown.add(GmgScreen.OPPONENT);
        }
        bus.publish(new GmgOpponentShown(this.opponent));
    }

    @Override
    public void onRankPage(GmgRankPage page) {
        rankPage = page == null ? new GmgRankPage() : page;
        // Any page reply marks RANK shown, so openRank by itself only sends the request.
        shown.add(GmgScreen.RANK);
        bus.publish(new GmgRankPageChanged(rankPage));
    }

    @Override
    public void onShopPage(GmgShopPage page) {
        shopPage = page == null ? new GmgShopPage() : page;
        shown.add(GmgScreen.SHOP);
        bus.publish(new GmgShopPageChanged(shopPage));
    }

    @Override
    public void onRewardTable(GmgRewardTable table) {
        rewardTable = table == null ? new GmgRewardTable() : table;
        if (!shown.isEmpty()) {
            bus.publish(new GmgRewardTableChanged(rewardTable));
        }
    }

    @Override
    public void onRewardOffer(GmgRewardOffer offer) {
        rewardOffer = offer == null ? new GmgRewardOffer() : offer;
        // The offer corrects the rank-reward flag in the cached state when the two disagree, and
        // only while the mode is open. Example: state says false and the offer is claimable, so
        // the state is replaced with a copy whose flag is true.
        if (state.open() && state.rankReward() != rewardOffer.claimable()) {
            state = state.withRankReward(rewardOffer.claimable());
            if (shown.contains(GmgScreen.MAIN)) {
                bus.publish(new GmgStateChanged(state));
            }
        }
        if (shown.contains(GmgScreen.REWARD)) {
            bus.publish(new GmgRewardChanged(rewardOffer));
        }
    }

    @Override
    public void onMatchResult(GmgMatchResult result) {
        lastMatch = result;

        // A slot of -1 means the chain has no fight left to start for this result.
        int slot = chain.start(result);
        if (slot != -1) {
            // Есть следующий бой цепочки — запускаем его.
            gateway.sendGmgPlayFight(chain.challengeId(), slot);
            return;
        }

        // Боёв больше нет — публикуем итог матча.
        publishSummary();
    }

    @Override
    public void open() {
        shown.add(GmgScreen.MAIN);
        refreshWait = REFRESH_INTERVAL_SECONDS;
        bus.publish(new GmgOpened());

        // The watchdog is armed only if the cached state is not already open; a state reply or
        // closeAll switches it off.
        if (!state.open()) {
            // Если ответ не придёт вовремя, окно закроется,
            // вместо того чтобы оставить мёртвый экран.
            watchdog = OPEN_TIMEOUT_SECONDS;
        }
        // Both requests go out on every open; MAIN was added above, so the reward table reply will
        // publish its event.
        gateway.sendGmgInfo();
        gateway.sendGmgRewardTable();
    }

    @Override
    public void close() {
        closeAll();
    }

    @Override
    public void openTeams(String actorId) {
        // The rival is looked up in the cached state, so a stale list refuses instead of sending a
        // request.
        GmgRival rival = state.rivalById(actorId);
        if (rival == null) {
            bus.publish(new GmgRefused("Соперник уехал из списка. Обновите экран."));
            return;
        }
        target = rival;
        shown.add(GmgScreen.TEAMS);
        bus.publish(new GmgTeamsOpened(rival));

        // The opponent reply arrives while TEAMS is shown, so it does not add OPPONENT.
        gateway.sendGmgTeams();
        gateway.sendGmgOpponent(rival.actorId());
    }

    @Override
    public void closeTeams() {
        // target stays set after the screen closes; only a state reply that lacks the rival, or
        // closeAll, clears it.
        shown.remove(GmgScreen.TEAMS);
    }

    @Override
    public void openOpponent(String actorId) {
        // Null or empty ids are dropped silently; the screen is marked only when the reply
        // arrives.
        if (actorId == null || actorId.isEmpty()) {
            return;
        }
        gateway.sendGmgOpponent(actorId);
    }

    @Override
    public void closeOpponent() {
        shown.remove(GmgScreen.OPPONENT);
    }

    @Override
    public void openRank() {
        gateway.sendGmgRankPage(1);
    }

    @Override
    public void rankPage(int page) {
        // A maxPage of zero is treated as unknown, so only the lower bound applies. Example: with
        // maxPage 5, page 6 is dropped and 5 is sent; with maxPage 0, page 9 is sent.
        if (page < 1 || (rankPage.maxPage() > 0 && page > rankPage.maxPage())) {
            return;
        }
        gateway.sendGmgRankPage(page);
    }

    @Override
    public void closeRank() {
        shown.remove(GmgScreen.RANK);
    }

    @Override
    public void openShop() {
        gateway.sendGmgShopPage(1);
    }

    @Override
    public void shopPage(int page) {
        // Same bounds as rank paging, checked against the cached shop page.
        if (page < 1 || (shopPage.maxPage() > 0 && page > shopPage.maxPage())) {
            return;
        }
        gateway.sendGmgShopPage(page);
    }

    @Override
    public void closeShop() {
        shown.remove(GmgScreen.SHOP);
    }

    @Override
    public void openReward() {
        // Opens if either the state flag or the offer says the reward can be claimed.
        if (!state.rankReward() && !rewardOffer.claimable()) {
            return;
        }
        shown.add(GmgScreen.REWARD);
        bus.publish(new GmgRewardOpened(rewardOffer));
    }

    @Override
    public void closeReward() {
        shown.remove(GmgScreen.REWARD);
    }

    @Override
    public void placeFighter(int slot, int roleId, int position, int mainRoleId) {
        // Slots 0 to 2 are the three teams; anything else is dropped without a message.
        if (slot < 0 || slot >= 3) {
            return;
        }
        GmgPlan.DropRefusal refusal =
                GmgPlan.dropRefusal(teams, slot, roleId, position, mainRoleId);
        // SAME_PLACE sends nothing and shows nothing; every other refusal is shown to the player.
        if (refusal == GmgPlan.DropRefusal.SAME_PLACE) {
            return;
        }
        if (refusal != GmgPlan.DropRefusal.NONE) {
            bus.publish(new GmgRefused(dropReason(refusal)));
            return;
        }
        gateway.sendGmgSetTeam(slot, roleId, position);
    }

    @Override
    public void challenge() {
        GmgPlan.ChallengeRefusal refusal = GmgPlan.challengeRefusal(target, teams);
        if (refusal != GmgPlan.ChallengeRefusal.NONE) {
            bus.publish(new GmgRefused(challengeReason(refusal)));
            return;
        }
        // Reached only when challengeRefusal returned NONE for this target.
        gateway.sendGmgChallenge(target.index(), target.actorId());
    }

    @Override
    public void buyTimes() {
        if (!GmgPlan.canBuyTimes(state)) {
            bus.publish(new GmgRefused("Докупать попытки сегодня больше нельзя."));
            return;
        }
        gateway.sendGmgBuyTimes();
    }

    @Override
    public void clearCooldown() {
        // Checked against the current wall-clock time; a refusal here is silent, unlike buyTimes.
        if (!GmgPlan.canClearCooldown(state, System.currentTimeMillis())) {
            return;
        }
        gateway.sendGmgClearCooldown();
    }

    @Override
    public void claimReward() {
        // Only the offer is checked here, while openReward also accepts the state flag.
        if (!rewardOffer.claimable()) {
            bus.publish(new GmgRefused("Эта награда уже получена."));
            return;
        }
        gateway.sendGmgClaimReward();
    }

    @Override
    public void buy(int shopItemId) {
        GmgShopOffer offer = shopPage.offer(shopItemId);
        // Берём больший из двух известных кошельков.
        GmgPlan.BuyRefusal refusal =
                GmgPlan.buyRefusal(offer, Math.max(state.credits(), shopPage.credits()));
        // Example: state credits 120 and shop credits 90 make 120 the balance checked.
        if (refusal != GmgPlan.BuyRefusal.NONE) {
            bus.publish(new GmgRefused(buyReason(refusal)));
            return;
        }
        gateway.sendGmgShopBuy(shopItemId);
    }

    @Override
    public void tick(float delta) {
        // delta is in seconds; the chain gets whole milliseconds, truncated, so 0.0167 s becomes
        // 16 ms.
        long deltaMillis = (long) (delta * 1000f);

        // Expiry returns at once, so refresh and the chain are skipped this frame; closeAll has
        // already aborted the chain.
        if (watchdog > 0f) {
            watchdog -= delta;
            if (watchdog <= 0f) {
                watchdog = 0f;
                closeAll();
                bus.publish(new GmgClosed(UNAVAILABLE));
                return;
            }
        }

        // Освежаем главный экран только между матчами.
        if (shown.contains(GmgScreen.MAIN) && state.open() && chain.phase() == GmgMatchPlan.Phase.IDLE) {
            // With the 15 s interval and 0.5 s ticks, info is requested every 30 ticks, and the
            // countdown restarts from the full interval.
            refreshWait -= delta;
            if (refreshWait <= 0f) {
                refreshWait = REFRESH_INTERVAL_SECONDS;
                gateway.sendGmgInfo();
            }
        }

        // When a slot comes back, the next fight is sent and the summary check waits for a later
        // tick.
        int slot = chain.tick(deltaMillis);
        if (slot != -1) {
            gateway.sendGmgPlayFight(chain.challengeId(), slot);
            return;
        }
        // The chain may finish by timing, with no battle event, so this is checked on every tick.
        if (chain.finished()) {
            publishSummary();
        }
    }

    @Override
    public void onBattleStarted() {
        chain.onBattleStarted();
    }

    @Override
    public void onBattleClosed() {
        // Closing a battle can end the chain, so the summary is checked here as well as in tick.
        chain.onBattleClosed();
        if (chain.finished()) {
            publishSummary();
        }
    }

    /**
     * consumeFinish runs in both branches, so a finished chain without a result is still cleared.
     */
    private void publishSummary() {
        if (lastMatch == null) {
            // Результата нет: только завершаем цепочку.
            chain.consumeFinish();
            return;
        }
        // The summary text reads chain.timedOut() before consumeFinish is called below.
        String summary = GmgMatchSummary.text(lastMatch, chain.timedOut());
        GmgMatchResult result = lastMatch;
        lastMatch = null;
        chain.consumeFinish();
        bus.publish(new GmgMatchFinished(result, summary));
    }

    /**
     * Cached data (state, teams, pages, opponent, lastMatch) is kept; only screens, timers, target
     * and the chain are reset.
     */
    private void closeAll() {
        shown.clear();
        watchdog = 0f;
        refreshWait = 0f;
        target = null;
        chain.abort();
    }

    /**
     * Any value not listed gets the generic text; placeFighter never passes NONE or SAME_PLACE.
     */
    private static String dropReason(GmgPlan.DropRefusal refusal) {
        switch (refusal) {
            case ALREADY_IN_TEAM:
                return "Этот боец уже стоит в одной из команд БМИ.";
            case OCCUPIED_BY_MAIN:
                return "Здесь стоит главный герой — сначала переставьте его самого.";
            case MAIN_FIRST_TEAM_ONLY:
                return "Главный герой стоит только в первой команде.";
            case MAIN_LOCKED:
                return "Главный герой закреплён за первой командой.";
            default:
                return "Сюда бойца поставить нельзя.";
        }
    }

    /**
     * Maps a challenge refusal to its message, with a generic text for any other value.
     */
    private static String challengeReason(GmgPlan.ChallengeRefusal refusal) {
        switch (refusal) {
            case NO_TARGET:
                return "Соперник не выбран.";
            case EMPTY_TEAMS:
                return "Все три команды пусты — матч будет проигран без боя.";
            default:
                return "Вызвать соперника сейчас нельзя.";
        }
    }

    /**
     * Maps a purchase refusal to its message, with a generic text for any other value.
     */
    private static String buyReason(GmgPlan.BuyRefusal refusal) {
        switch (refusal) {
            case NO_OFFER:
                return "Витрина обновилась — откройте её заново.";
            case NO_CREDITS:
                return "Не хватает кредитов БМИ.";
            case DISABLED:
                return "Этот товар сейчас недоступен.";
            case DAY_LIMIT:
                return "Дневной лимит по этому товару выбран.";
            default:
                return "Купить сейчас нельзя.";
        }
    }
}
