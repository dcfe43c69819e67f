package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.net.codec.InnGameInitMessage;
import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.HalloweenAction;
import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.event.AchievementsChanged;
import ru.mibevex.ft.domain.event.ActivityChanged;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.HalloweenChanged;
import ru.mibevex.ft.domain.event.LimitsChanged;
import ru.mibevex.ft.domain.event.MageCouncilChanged;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.TopIconsChanged;

/** The day's activities, the timed events and the states the stand-in pushes, through the client's own ClientBootstrap. */
public class StandInActivitiesEventsTest extends StandInHarness {

    /** A player whose tavern penalty store is in memory, as FtGame sets it up before the world is entered. */
    private Player enter(Class<?>... events) {
        Player anna = new Player();
        for (Class<?> type : events) {
            anna.client.bus().subscribe(type, anna.events::add);
        }
        anna.client.tavernPenalty().configureStore(new TavernPenaltyPendingStore() {
            @Override public TavernPenaltyPayment load(String accountKey) { return null; }
            @Override public void save(String accountKey, TavernPenaltyPayment payment) { }
        }, "anna");
        return anna.enter("anna", "Anna");
    }

    @Test
    public void theActivityListShowsTheDaysActivitiesAndAGiftCodeGivesItsItemsOnce() {
        Player anna = enter(ActivityChanged.class, ServerNotice.class, BagChanged.class);
        anna.await(ActivityChanged.class, e -> !e.state().entries().isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (ActivityEntry entry : anna.client.activities().snapshot().entries()) {
            assertTrue(entry.open());
            ids.add(entry.id());
        }
        assertTrue(ids.containsAll(List.of(1, 2, 3, 4, 5, 7, 8, 10)));

        Bag bag = anna.client.bags().bag(Bag.TYPE_BAG);
        anna.awaitTrue(() -> !bag.isEmpty());
        int potions = count(bag, 6004);
        anna.client.activities().redeemCdKey(1, "NO-SUCH-KEY");
        anna.await(ServerNotice.class, e -> e.text().equals(GiftArea.NO_CODE));
        anna.client.activities().redeemCdKey(1, "FT-START-2026");
        anna.await(BagChanged.class, e -> count(e.bag(), 6004) == potions + 2);
        anna.await(ServerNotice.class, e -> e.text().equals(GiftArea.CODE_DONE));
        anna.client.activities().redeemCdKey(1, "FT-START-2026");
        anna.await(ServerNotice.class, e -> e.text().equals(GiftArea.CODE_USED));
    }

    @Test
    public void theEventsIconsWagesAndCouncilComeFromWhatIsSentAndHalloweenActs() {
        Player anna = enter(TopIconsChanged.class, LimitsChanged.class, MageCouncilChanged.class,
                HalloweenChanged.class);
        anna.await(TopIconsChanged.class, e -> e.icons().containsAll(
                List.of("cashgift", "chongzhijiangli", "beerfest", "halloween")));
        anna.await(LimitsChanged.class, e -> e.limits().max(LimitArea.WAGES) == 1);
        assertTrue(anna.client.functionRow().claimWages());
        anna.await(LimitsChanged.class, e -> e.limits().used(LimitArea.WAGES) == 1);
        assertFalse(anna.client.functionRow().wagesDue());

        anna.client.darkWorld().enter();
        anna.await(MageCouncilChanged.class, e -> true);
        anna.awaitTrue(() -> anna.client.darkWorld().council());

        // As FtGame does once a character is selected.
        anna.client.halloween().configureStore(new HalloweenPendingStore() {
            @Override public HalloweenAction load(String accountKey) { return null; }
            @Override public void save(String accountKey, HalloweenAction action) { }
        }, "anna");
        anna.awaitTrue(() -> anna.client.halloween().active() && !anna.client.halloween().busy());
        assertTrue(anna.client.halloween().action(1, 0));
        anna.awaitTrue(() -> anna.client.halloween().state().candy == HalloweenArea.FREE_CANDY
                && !anna.client.halloween().busy());
        // The free door waits its hour; the paid one takes gold.
        assertFalse(anna.client.halloween().action(1, 0));
        assertTrue(anna.client.halloween().action(2, 0));
        anna.awaitTrue(() -> anna.client.halloween().state().candy == HalloweenArea.FREE_CANDY + HalloweenArea.PAID_CANDY);
    }

    @Test
    public void aTavernRoundNotWonGivesAPenaltyThatIsPaidOff() {
        Player anna = enter(InnGameInitMessage.class, PlayerStatsUpdated.class);
        anna.client.inn().enterGame(0, 51);
        // Rounds are won, drawn or lost at random: played until one is not won.
        InnGameInitMessage round;
        do {
            anna.client.inn().playRound(0, 51);
            round = anna.await(InnGameInitMessage.class, e -> true);
        } while (round.result == InnGameInitMessage.RESULT_WIN);
        anna.awaitTrue(() -> anna.client.tavernPenalty().active());
        assertEquals(1, anna.client.tavernPenalty().state().paidHours());
        long gold = anna.client.tavernPenalty().state().gold;

        assertTrue(anna.client.tavernPenalty().pay(0));
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == gold - TavernPenaltyArea.GOLD_PER_HOUR);
        anna.awaitTrue(() -> !anna.client.tavernPenalty().active() && !anna.client.tavernPenalty().pending());
    }

    @Test
    public void aWolfFelledInTheSanctuaryCountsForItsAchievementWhileTheChestsStaySealed() {
        Player anna = enter(MapEntered.class, AchievementsChanged.class);
        anna.client.globalMap().travel(SanctuaryChestState.MAP);
        anna.await(MapEntered.class, e -> e.mapId() == SanctuaryChestState.MAP);
        anna.awaitTrue(() -> anna.client.sanctuaryChests().state() != null);
        for (SanctuaryChestState.Chest chest : anna.client.sanctuaryChests().state().chests) {
            assertEquals(0, chest.state);
        }
        assertFalse(anna.client.achievements().done(111));
        LocationCombatant wolf = anna.client.locationCombat().entities().stream()
                .filter(e -> e.state().kind == 1 && e.state().name.equals("Серый волк")).findFirst().orElseThrow();
        anna.client.locationCombat().attack(wolf);
        // One strike every three seconds, five of them: up to two of the harness's 20 s waits.
        for (int i = 0; i < 2 && !anna.client.achievements().done(111); i++) {
            try {
                anna.await(AchievementsChanged.class, e -> anna.client.achievements().done(111));
            } catch (AssertionError slow) {
                // the wolf still stands: wait once more
            }
        }
        assertTrue(anna.client.achievements().done(111));
        assertFalse(anna.client.achievements().done(112));
    }

    @Test
    public void goldSpentCountsInTheHoardAndMergeAndEarnsGardenPointsThatItsShopTakes() {
        Player anna = enter(PlayerStatsUpdated.class);
        // The dice's gold throw takes its gold.
        anna.awaitTrue(() -> anna.client.luckyDice().canAct(LuckyDiceUseCase.GOLD_ROLL));
        anna.client.luckyDice().request(LuckyDiceUseCase.GOLD_ROLL, 6, anna.client.luckyDice().state().revision());
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == Actor.START_GOLD - LuckyDiceArea.GOLD_COST);
        anna.client.hoard().openHoard();
        anna.awaitTrue(() -> anna.client.hoard().state().totalExpense() == LuckyDiceArea.GOLD_COST);
        anna.client.hefu().open();
        anna.awaitTrue(() -> anna.client.hefu().state().total() == LuckyDiceArea.GOLD_COST);
        // The cash gift counts down the days left of its week.
        assertTrue(anna.client.hoard().cashGift().remaining(System.currentTimeMillis()) <= 6 * GiftArea.DAY_MS);

        anna.client.garden().open();
        anna.awaitTrue(() -> anna.client.garden().state().creditPoints() == LuckyDiceArea.GOLD_COST);
        anna.client.garden().openShop();
        anna.awaitTrue(() -> anna.client.garden().shopState().known());
        anna.client.garden().buy(1);
        anna.awaitTrue(() -> anna.client.garden().shopState().creditPoints() == 0);
    }
}
