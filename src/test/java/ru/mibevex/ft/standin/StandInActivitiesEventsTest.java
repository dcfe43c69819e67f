/*
 * End-to-end tests of the client's day activities, timed events, minigames and street, grinder,
 * boss and tavern flows against the server run by StandInHarness. Each test builds one or more
 * Player objects, each with its own client. It subscribes them on the client's bus to the event
 * types it will wait on, enters the world, then calls use cases and blocks in await or awaitTrue
 * until the pushed state matches. Several tests write directly into server.world, setting a
 * character's level, silver, tickets, shop timers or a fighter's HP, so that an outcome comes
 * without luck or real waiting. Pending-action stores are configured in memory before the flows
 * that read them.
 */
package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.net.codec.InnGameInitMessage;
import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BossCosts;
import ru.mibevex.ft.domain.entity.ChallengeAction;
import ru.mibevex.ft.domain.entity.FightActTier;
import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.GrinderTeam;
import ru.mibevex.ft.domain.entity.GrinderTops;
import ru.mibevex.ft.domain.entity.HalloweenAction;
import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;
import ru.mibevex.ft.domain.entity.VipLevelConfig;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.entity.StreetFight;
import ru.mibevex.ft.domain.entity.StreetShopConfig;
import ru.mibevex.ft.domain.entity.TavernOffer;
import ru.mibevex.ft.domain.event.AchievementsChanged;
import ru.mibevex.ft.domain.event.ActivityChanged;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.BossChanged;
import ru.mibevex.ft.domain.event.GrinderAttackEnded;
import ru.mibevex.ft.domain.event.HalloweenChanged;
import ru.mibevex.ft.domain.event.InnAuctionChanged;
import ru.mibevex.ft.domain.event.LimitsChanged;
import ru.mibevex.ft.domain.event.MageCouncilChanged;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.TopIconsChanged;
import ru.mibevex.ft.domain.event.VipAwardsChanged;
import ru.mibevex.ft.domain.service.GrinderPlan;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;
import ru.mibevex.ft.domain.service.VipPlan;
import ru.mibevex.ft.domain.usecase.InnUseCaseImpl;

/** The day's activities, the timed events and the states the stand-in pushes, through the client's own ClientBootstrap. */
public class StandInActivitiesEventsTest extends StandInHarness {

    /** A player whose tavern penalty store is in memory, as FtGame sets it up before the world is entered. */
    private Player enter(Class<?>... events) {
        Player anna = new Player();
        // Subscriptions are made before entering, so pushes sent during entry are already caught
        // in the player's events.
        for (Class<?> type : events) {
            anna.client.bus().subscribe(type, anna.events::add);
        }
        // load answers null and save discards, so no earlier penalty is restored and nothing
        // persists between tests.
        anna.client.tavernPenalty().configureStore(new TavernPenaltyPendingStore() {
            @Override public TavernPenaltyPayment load(String accountKey) { return null; }
            @Override public void save(String accountKey, TavernPenaltyPayment payment) { }
        }, "anna");
        // Returns the entered player, so callers can chain on it.
        return anna.enter("anna", "Anna");
    }

    @Test
    public void theActivityListShowsTheDaysActivitiesAndAGiftCodeGivesItsItemsOnce() {
        Player anna = enter(ActivityChanged.class, ServerNotice.class, BagChanged.class);
        // Waits for a non-empty activity push before the snapshot is read, since an empty list
        // could arrive first.
        anna.await(ActivityChanged.class, e -> !e.state().entries().isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (ActivityEntry entry : anna.client.activities().snapshot().entries()) {
            // Every listed activity must be open. The ids must include 1 to 5, 7, 8 and 10, and
            // other ids may also be present.
            assertTrue(entry.open());
            ids.add(entry.id());
        }
        assertTrue(ids.containsAll(List.of(1, 2, 3, 4, 5, 7, 8, 10)));

        Bag bag = anna.client.bags().bag(Bag.TYPE_BAG);
        // The bag fills from a later push, so the starting count of item 6004 is taken only after
        // it is non-empty.
        anna.awaitTrue(() -> !bag.isEmpty());
        int potions = count(bag, 6004);
        // An unknown code gives only the no-code notice. The valid code adds exactly two of item
        // 6004 and the done notice. The same code again gives the used notice, so a code pays out
        // once per player.
        anna.client.activities().redeemCdKey(1, "NO-SUCH-KEY");
        anna.await(ServerNotice.class, e -> e.text().equals(GiftArea.NO_CODE));
        anna.client.activities().redeemCdKey(1, "FT-START-2026");
        anna.await(BagChanged.class, e -> count(e.bag(), 6004) == potions + 2);
        anna.await(ServerNotice.class, e -> e.text().equals(GiftArea.CODE_DONE));
        anna.client.activities().redeemCdKey(1, "FT-START-2026");
        anna.await(ServerNotice.class, e -> e.text().equals(GiftArea.CODE_USED));
    }

    @Test
    public void theVipAwardListArrivesWithNoneDueAndEachLevelHasItsAwardToList() {
        Player anna = enter(VipAwardsChanged.class);
        // A new character is due no VIP award: the first push lists zero levels.
        assertEquals(0, anna.await(VipAwardsChanged.class, e -> true).levels().length);
        // Checks every level from MIN_LEVEL to MAX_LEVEL inclusive; a missing config or one
        // without a gift fails with that VIP number.
        for (int vip = VipPlan.MIN_LEVEL; vip <= VipPlan.MAX_LEVEL; vip++) {
            VipLevelConfig level = VipPlan.level(vip, anna.client.gameData().vipLevels());
            assertTrue("VIP " + vip, level != null && level.hasGift());
        }
    }

    @Test
    public void theEventsIconsWagesAndCouncilComeFromWhatIsSentAndHalloweenActs() {
        Player anna = enter(TopIconsChanged.class, LimitsChanged.class, MageCouncilChanged.class,
                HalloweenChanged.class);
        // Waits for a push whose icons include all four names; other icons may come with them.
        anna.await(TopIconsChanged.class, e -> e.icons().containsAll(
                List.of("cashgift", "chongzhijiangli", "beerfest", "halloween")));
        // The wages limit allows one claim at most.
        anna.await(LimitsChanged.class, e -> e.limits().max(LimitArea.WAGES) == 1);
        // A new character holds the first fame step, id 0 (the wages window finds a step at the index of its
        // id), which has no wages to claim.
        anna.awaitTrue(() -> anna.client.fame().state() != null);
        assertEquals(0, anna.client.fame().state().fameId());
        assertFalse(anna.client.functionRow().claimWages());

        // After the dark world is entered, the test waits for both the council event and the use
        // case's own council flag.
        anna.client.darkWorld().enter();
        anna.await(MageCouncilChanged.class, e -> true);
        anna.awaitTrue(() -> anna.client.darkWorld().council());

        // As FtGame does once a character is selected.
        anna.client.halloween().configureStore(new HalloweenPendingStore() {
            @Override public HalloweenAction load(String accountKey) { return null; }
            @Override public void save(String accountKey, HalloweenAction action) { }
        }, "anna");
        // An action is only sent while the event is active and no earlier action is in flight; the
        // same wait follows the first door.
        anna.awaitTrue(() -> anna.client.halloween().active() && !anna.client.halloween().busy());
        // Door 1 succeeds once and brings candy to exactly FREE_CANDY; asked again at once, it is
        // refused.
        assertTrue(anna.client.halloween().action(1, 0));
        anna.awaitTrue(() -> anna.client.halloween().state().candy == HalloweenArea.FREE_CANDY
                && !anna.client.halloween().busy());
        // The free door waits its hour; the paid one takes gold.
        assertFalse(anna.client.halloween().action(1, 0));
        // Door 2 succeeds right away, and the total must reach FREE_CANDY + PAID_CANDY.
        assertTrue(anna.client.halloween().action(2, 0));
        anna.awaitTrue(() -> anna.client.halloween().state().candy == HalloweenArea.FREE_CANDY + HalloweenArea.PAID_CANDY);
    }

    @Test
    public void aWorldBossBoostTakesItsPriceAndAddsItsPercentToTheNextStrike() {
        Player anna = enter(BossChanged.class, PlayerStatsUpdated.class);
        BossCosts costs = anna.client.gameData().bossCosts();
        // The boss's map state comes with the world's other pushes, after the map is entered.
        anna.awaitTrue(() -> anna.client.boss().eventRunning());
        anna.client.boss().join();
        // The boost is sent only once the player is on the boss map with known vitals.
        anna.await(BossChanged.class, e -> e.onBossMap() && e.vitals().known());
        anna.client.boss().boost();
        // Gold must drop from the starting gold by exactly the boost's exciteGold.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == Actor.START_GOLD - costs.exciteGold());
        // upRatio 1 shows the single boost is held for the next strike.
        anna.await(BossChanged.class, e -> e.self().upRatio() == 1);
        anna.client.boss().attack();
        // Expected damage is the base DAMAGE raised by excitePercent with integer division. For
        // example, a DAMAGE of 1000 with 20 percent gives 1000 * 120 / 100 = 1200.
        anna.await(BossChanged.class, e -> e.self().damage()
                == BossArea.DAMAGE * (100 + costs.excitePercent()) / 100);
    }

    @Test
    public void theBossLairShowsTheBossOnASecondVisit() {
        Player anna = enter();
        anna.awaitTrue(() -> anna.client.boss().eventRunning());
        // Join, leave and join again; the second visit must also arrive on the boss map with known
        // vitals.
        anna.client.boss().join();
        anna.awaitTrue(() -> anna.client.boss().onBossMap() && anna.client.boss().vitals().known());
        anna.client.boss().leave();
        anna.awaitTrue(() -> !anna.client.boss().onBossMap());
        anna.client.boss().join();
        anna.awaitTrue(() -> anna.client.boss().onBossMap() && anna.client.boss().vitals().known());
        // A strike that fells more than a fifth of the health moves the bar on to the next segment.
        server.world.actor(anna.self().actorId()).level = 250;
        anna.client.boss().attack();
        anna.awaitTrue(() -> anna.client.boss().vitals().hpStep() == 1);
    }

    @Test
    public void aLostTavernRoundGivesAPenaltyThatIsPaidOffWhereADrawnOneGoesOnWithout() {
        Player anna = enter(InnGameInitMessage.class, PlayerStatsUpdated.class);
        // A large silver balance, so silver is not what stops any of the rounds.
        server.world.actor(anna.self().actorId()).silver = 1_000_000;
        // Plain rounds use 0 and ticket type 51; a round played with 1 is the bought win.
        anna.client.inn().enterGame(0, 51);
        // Rounds are won, drawn or lost at random: played until one is drawn, which goes on at the table.
        int lost = 0;
        InnGameInitMessage round;
        do {
            anna.client.inn().playRound(0, 51);
            round = anna.await(InnGameInitMessage.class, e -> true);
            // Counts the losses before the first draw; the draw leaves the game in progress, which
            // the next assert checks.
            lost += round.result == InnGameInitMessage.RESULT_LOSE ? 1 : 0;
        } while (round.result != InnGameInitMessage.RESULT_DRAW);
        assertTrue(anna.client.inn().game().inProgress());
        // The answer to a bought win comes after any penalty the rounds before gave: an hour for each lost one.
        anna.client.inn().playRound(1, 51);
        anna.await(InnGameInitMessage.class, e -> e.result == InnGameInitMessage.RESULT_WIN);
        // Rounds the remaining penalty up to whole hours. For example, 1 h 59 min 59 s is 7 199
        // 000 ms; (7 199 000 + 3 599 999) / 3 600 000 = 2. With no loss, 0 ms gives 0.
        long hours = (anna.client.tavernPenalty().remainingMs() + TavernPenaltyArea.HOUR_MS - 1)
                / TavernPenaltyArea.HOUR_MS;
        assertEquals(lost, hours);

        // Plays plain rounds until one is lost; that loss ends the game and adds one more hour,
        // hence hours + 1.
        do {
            anna.client.inn().playRound(0, 51);
            round = anna.await(InnGameInitMessage.class, e -> true);
        } while (round.result != InnGameInitMessage.RESULT_LOSE);
        assertTrue(anna.client.inn().game().finished());
        long hoursNow = hours + 1;
        anna.awaitTrue(() -> anna.client.tavernPenalty().active()
                && anna.client.tavernPenalty().state().paidHours() == hoursNow);
        long gold = anna.client.tavernPenalty().state().gold;
        // Paying with option 0 takes GOLD_PER_HOUR for each paid hour. For example, 3 hours at 10
        // each takes 30 from the gold read just before.
        long paid = hoursNow * TavernPenaltyArea.GOLD_PER_HOUR;
        assertTrue(anna.client.tavernPenalty().pay(0));
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == gold - paid);
        // After payment, no penalty is active and none is left pending.
        anna.awaitTrue(() -> !anna.client.tavernPenalty().active() && !anna.client.tavernPenalty().pending());
    }

    /** The fight's ground is the field instance of the map it is fought on, its one enemy a figure of the game data. */
    private static void foughtOnItsMapAgainstAFigure(Player anna, BattleLog fight, int mapId) {
        // The battle instance's map must be the given map. The first defender must not be a player
        // role, and its enemy's avatar must exist in the game data.
        assertEquals(mapId, anna.client.gameData().instance(fight.instanceId()).map());
        BattleFighter enemy = fight.defenders().get(0);
        assertFalse(enemy.role());
        assertNotNull(anna.client.gameData().avatar(anna.client.gameData().enemy(enemy.mageId()).avatar()));
    }

    @Test
    public void aSiegeStructureIsFoughtOnTheSiegeMapsGroundAsItsFigureUnderItsMapLabelAndSoWhenOpenedAgain() {
        Player anna = enter(BattleStarted.class);
        anna.client.siege().join();
        anna.await(MapEntered.class, e -> e.mapId() == SiegeArea.MAP_SIEGE);
        anna.awaitTrue(() -> anna.client.siege().self() != null);
        // Attacks siege structure 30001 once the player's own siege state is known.
        assertTrue(anna.client.siege().attackStructure(30001));
        BattleLog fight = anna.await(BattleStarted.class, e -> true).log();
        foughtOnItsMapAgainstAFigure(anna, fight, SiegeArea.MAP_SIEGE);
        // Named as the map's label over it names it.
        assertEquals(anna.client.gameData().npcsOnMap(SiegeArea.MAP_SIEGE).stream().filter(n -> n.id() == 30001)
                .findFirst().orElseThrow().name(), fight.defenders().get(0).name());
        // Opened again from the fights list, it is the fight as it was.
        anna.client.battles().closeBattle();
        anna.awaitTrue(() -> !anna.client.siege().fights().isEmpty());
        anna.client.siege().viewFight(anna.client.siege().fights().get(0).id());
        foughtOnItsMapAgainstAFigure(anna, anna.await(BattleStarted.class, e -> true).log(), SiegeArea.MAP_SIEGE);
    }

    /**
     * Anna and Bob on the grinder's map, where Anna's strike kills Bob; each client then takes the death as
     * FtGame does: Anna's takes the fallen Bob off the map, Bob's says his death was seen.
     */
    private Player[] grinderKill() {
        Player anna = enter();
        Player bob = new Player().enter("bob", "Bob");
        // Both players subscribe, wait until the daily join is allowed, join, and wait to enter
        // the arena map.
        for (Player player : new Player[] {anna, bob}) {
            player.client.bus().subscribe(GrinderAttackEnded.class, player.events::add);
            player.awaitTrue(() -> player.client.grinder().dailyJoinAllowed());
            player.client.grinder().join();
            player.await(MapEntered.class, e -> e.mapId() == GrinderPlan.MAP_ARENA);
        }
        String bobId = bob.self().actorId();
        // anna's client must see bob both as a grinder fighter and as an actor on its map before
        // the attack is sent.
        anna.awaitTrue(() -> anna.client.grinder().fighter(bobId) != null && anna.client.mapRepository().find(bobId) != null);
        GrinderArea.Fighter fighter = server.world.area(GrinderArea.class).fighters.get(bobId);
        // On the server, one HP and no protection time, so this single strike kills.
        fighter.hp = 1;
        fighter.protectUntil = 0;
        assertTrue(anna.client.grinder().attack(anna.client.mapRepository().find(bobId)));
        anna.await(GrinderAttackEnded.class, GrinderAttackEnded::defenderDied);
        anna.client.mapRepository().removeActor(bobId);
        bob.await(GrinderAttackEnded.class, GrinderAttackEnded::defenderDied);
        bob.client.grinder().deathSeen();
        return new Player[] {anna, bob};
    }

    @Test
    public void aFighterBackOnHisFeetIsBackOnTheGrinderMapForHimselfAndForTheOthers() {
        Player[] players = grinderKill();
        Player anna = players[0];
        Player bob = players[1];
        // Once bob's death is seen, he must reappear on anna's map, and his own figure mark must
        // leave HIDDEN.
        anna.awaitTrue(() -> anna.client.mapRepository().find(bob.self().actorId()) != null);
        bob.awaitTrue(() -> bob.client.grinder().figureMark(bob.self()) != FigureMark.HIDDEN);
    }

    @Test
    public void theGrindersTopListsAndItsStreaksAreTheRoundsFightersEachWithHisOwnStreakPlaceOrNone() {
        Player[] players = grinderKill();
        Player anna = players[0];
        // The top lists are read only once the combo list is non-empty.
        anna.awaitTrue(() -> !anna.client.grinder().tops().combo().isEmpty());
        GrinderTops tops = anna.client.grinder().tops();
        GrinderTeam annas = anna.client.grinder().self().team();
        // After the one kill, anna leads the combo list, her team's top score is 10, and the other
        // team's top entry shows one death. The ranks end as 1 for anna and 0 for bob.
        assertEquals("Anna", tops.combo().get(0).name());
        assertEquals(10, tops.team(annas).get(0).score());
        assertEquals(1, tops.team(annas.other()).get(0).dead());
        anna.awaitTrue(() -> anna.client.grinder().rank() == 1 && players[1].client.grinder().rank() == 0);
    }

    @Test
    public void aFreeStreetShopsGuardIsFoughtAsItsFigure() {
        Player anna = enter(BattleStarted.class);
        anna.client.street().open();
        // The attack waits until the current street's info is known, since the shop id comes from
        // it.
        anna.awaitTrue(() -> anna.client.street().info(anna.client.street().streetId()) != null);
        anna.client.street().attack(anna.client.street().info(anna.client.street().streetId()).shops().get(0).shopId(),
                false);
        // The guard's fight must be on the map the player is currently on.
        foughtOnItsMapAgainstAFigure(anna, anna.await(BattleStarted.class, e -> true).log(),
                anna.client.mapRepository().currentMapId());
    }

    @Test
    public void aBattleChallengesDuelPlaysOnItsGroundAgainstTheGuardsFigureAndPaysByMail() {
        Player anna = enter(BattleStarted.class);
        // Level 60 and five scrolls read make the challenge available.
        server.world.actor(anna.self().actorId()).level = 60;
        anna.readFiveScrolls();
        anna.awaitTrue(() -> anna.client.challenge().available());
        // FtGame keeps a start the challenge holds in the player's preferences.
        anna.client.challenge().configureStore(new ChallengePendingStore() {
            @Override public ChallengeAction load(String accountKey) { return null; }
            @Override public void save(String accountKey, ChallengeAction action) { }
        }, "anna");
        anna.client.challenge().open();
        anna.awaitTrue(() -> anna.client.challenge().state().progressKnown() && !anna.client.challenge().busy());
        // Action 1 with empty arguments sets the own team id; action 5 with that id starts the
        // duel, and each step waits until the use case is not busy.
        anna.client.challenge().action(1, "", "");
        anna.awaitTrue(() -> !anna.client.challenge().state().ownTeamId.isEmpty() && !anna.client.challenge().busy());
        anna.client.challenge().action(5, anna.client.challenge().state().ownTeamId, "");
        BattleLog duel = anna.await(BattleStarted.class, e -> true).log();
        // The challenge use case must claim the started battle as its own.
        assertTrue(anna.client.challenge().ownsBattle(duel));
        // FtGame shows the challenge's duels on map 549 (CHALLENGE_BATTLE_MAP): the battle scene's ground.
        assertNotNull(anna.client.gameData().map(549));
        // The guard is a game data enemy with its own figure; the caption names the duel's player and group.
        BattleFighter guard = duel.defenders().get(0);
        assertFalse(guard.role());
        assertNotNull(anna.client.gameData().avatar(anna.client.gameData().enemy(guard.mageId()).avatar()));
        assertEquals("Боевое испытание · 1/1 · Игрок 1 — группа 1", anna.client.challenge().playbackCaption());
        // The reward comes by mail, as the window says.
        anna.awaitTrue(() -> anna.client.mail().mailbox(-1).stream().anyMatch(m -> m.title().equals("Боевое испытание")));
    }

    @Test
    public void aTavernHireTakesTheSilverAndTicketsItsCardReadsAndGivesTheMageAtItsLevel() {
        Player anna = enter(PlayerStatsUpdated.class);
        anna.readFiveScrolls();
        // Waits for a level above the first step, so the card comes from the shelf row for that
        // level.
        PlayerStats before = anna.await(PlayerStatsUpdated.class, e -> e.stats().level() > InnPlan.STEPS[0]).stats();
        // Эльза's card on the shelf's row for the hero's level.
        TavernOffer card = InnPlan.row(anna.client.gameData().tavernOffers(), InnPlan.step(before.level()), 0).stream()
                .filter(offer -> offer.mage() == 101).findFirst().orElseThrow();
        // Sets exactly the card's ticket count on the server. The slot index is pointType - 51, so
        // type 51 is slot 0 and type 52 is slot 1.
        server.world.actor(anna.self().actorId()).innTickets[card.pointType() - 51] = card.points();
        anna.client.inn().hire(101);
        // Both costs must be taken: silver drops by the card's price, and that ticket type falls
        // to 0.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver() == before.silver() - card.silver()
                && e.stats().ticket(card.pointType()) == 0);
        anna.awaitTrue(() -> anna.client.party().partner(101) != null);
        // The hired mage joins the party at the card's level.
        assertEquals(card.level(), anna.client.party().partner(101).level());
    }

    @Test
    public void aProtectedShopIsTakenOnlyWithItsCardAndBothLogsReadTheirOutcomes() {
        Player anna = enter();
        Player bob = new Player();
        bob.client.bus().subscribe(ServerNotice.class, bob.events::add);
        bob.enter("bob", "Bob");
        // anna takes shop 1 first, without the card; it is then hers, with one WON fight in her
        // log.
        anna.client.street().attack(1, false);
        anna.client.street().open();
        anna.awaitTrue(() -> anna.client.street().mine() != null && anna.client.street().mine().holds());
        assertEquals(StreetFight.WON, anna.client.street().mine().fights().get(0).mode());

        bob.client.street().open();
        bob.awaitTrue(() -> bob.client.street().mine() != null);
        bob.client.street().attack(1, true);
        // bob's attack with true on the protected shop, made without the card, is refused with the
        // PROTECTED notice.
        bob.await(ServerNotice.class, e -> e.text().equals(StreetArea.PROTECTED));
        // The card's item id is the src column of the effects row for CARD_EFFECT.
        int card = server.world.data.row("effects", "id", StreetArea.CARD_EFFECT).getInt("src");
        Bag bag = bob.client.bags().bag(Bag.TYPE_BAG);
        // The card is given on the server side; after the bag cleanup, bob's client must show
        // exactly one.
        BagArea.give(server.world.data, server.world.actor(bob.self().actorId()), card, 1);
        bob.client.bags().cleanup(Bag.TYPE_BAG);
        bob.awaitTrue(() -> count(bag, card) == 1);
        bob.client.street().attack(1, true);
        // The second attack spends the card and leaves one fight in bob's log.
        bob.awaitTrue(() -> count(bag, card) == 0 && bob.client.street().mine().fights().size() == 1);
        int bobs = bob.client.street().mine().fights().get(0).mode();
        anna.client.street().refresh();
        anna.awaitTrue(() -> anna.client.street().mine().fights().size() == 2);
        int annas = anna.client.street().mine().fights().get(0).mode();
        // The two logs must agree: if bob WON, anna LOST; otherwise bob's attack FAILED and anna
        // DEFENDED.
        assertTrue(bobs == StreetFight.WON ? annas == StreetFight.LOST
                : bobs == StreetFight.ATTACK_FAILED && annas == StreetFight.DEFENDED);
    }

    @Test
    public void aStreetFightShownAgainDrawsThePlayerFoughtAsHimself() {
        Player anna = enter();
        Player bob = new Player();
        bob.client.bus().subscribe(BattleStarted.class, bob.events::add);
        bob.enter("bob", "Bob");
        anna.client.street().attack(1, false);
        anna.client.street().open();
        anna.awaitTrue(() -> anna.client.street().mine() != null && anna.client.street().mine().holds());
        // Anna, of another role than Bob's, holds the shop unprotected.
        server.world.actor(anna.self().actorId()).roleId = 2;
        // safeUntil 0 ends the shop's protection, so bob's plain attack starts a fight.
        server.world.area(StreetArea.class).shops.get("1:1").safeUntil = 0;
        bob.client.street().open();
        bob.awaitTrue(() -> bob.client.street().mine() != null);
        bob.client.street().attack(1, false);
        bob.await(BattleStarted.class, e -> true);
        bob.client.battles().closeBattle();
        bob.client.street().refresh();
        bob.awaitTrue(() -> bob.client.street().mine().fights().size() == 1);
        // The fight is reopened by its time from bob's log, and the rival must come back as the
        // player anna, drawn with role 2.
        bob.client.street().viewFight(bob.client.street().mine().fights().get(0).time());
        BattleFighter rival = bob.await(BattleStarted.class, e -> true).log().defenders().get(0);
        assertEquals("Anna", rival.name());
        assertTrue(rival.role());
        assertEquals(2, rival.mageId());
    }

    @Test
    public void aHeldShopsTimerCountsDownAndItsLossLogNamesTheSilverTaken() {
        Player anna = enter();
        Player bob = new Player().enter("bob", "Bob");
        anna.client.street().attack(1, false);
        anna.client.street().open();
        anna.awaitTrue(() -> anna.client.street().mine() != null && anna.client.street().mine().holds());
        StreetShopConfig config = anna.client.gameData().streetShops().stream().filter(c -> c.shopId() == 1)
                .findFirst().orElseThrow();
        // The hold countdown is positive just after the shop is taken.
        assertTrue(anna.client.street().mine().holdRemain(anna.client.street().now(), config) > 0);
        // Held ten minutes, its protection over, the shop is taken by a much stronger Bob.
        StreetArea.Shop shop = server.world.area(StreetArea.class).shops.get("1:1");
        // Moving since back by 600 000 ms ages the hold by ten minutes.
        shop.since -= 10 * 60_000;
        shop.safeUntil = 0;
        server.world.actor(bob.self().actorId()).level = 200;
        bob.client.street().attack(1, false);
        bob.client.street().open();
        bob.awaitTrue(() -> bob.client.street().mine() != null && bob.client.street().mine().holds());
        anna.client.street().refresh();
        anna.awaitTrue(() -> anna.client.street().mine().fights().size() == 2);
        StreetFight lost = anna.client.street().mine().fights().get(0);
        assertEquals(StreetFight.LOST, lost.mode());
        // Expected loss for ten minutes is count * 10 * capPercent / 100. For example, count 50
        // and capPercent 20 give 100, and the check accepts up to just below 110 for the time that
        // passes during the test.
        int tenMinutes = config.count() * 10 * config.capPercent() / 100;
        assertTrue(lost.money() >= tenMinutes && lost.money() < tenMinutes * 11 / 10);
    }

    @Test
    public void tavernWinsPayTheirStepsTicketsWhichAreExchangedAndTheHeroAuctionCountsDown() {
        Player anna = enter(InnAuctionChanged.class, InnGameInitMessage.class, PlayerStatsUpdated.class);
        // The chapter list opens the tavern's module once the hero has its level (6).
        anna.readFiveScrolls();
        anna.awaitTrue(() -> anna.client.functions().moduleOpen(InnUseCaseImpl.MODULE_TAVERN));
        anna.client.inn().open();
        // Seconds left on the hero auction at the first opening.
        int left = anna.await(InnAuctionChanged.class, e -> true).auction().timeSeconds();

        // Four wins bought at the green table pay its steps' 1 + 2 + 3 + 4 tickets.
        anna.client.inn().enterGame(0, 51);
        for (int i = 0; i < 4; i++) {
            anna.client.inn().playRound(1, 51);
            // Each bought win is awaited before the next is sent.
            anna.await(InnGameInitMessage.class, e -> true);
        }
        PlayerStats stats = anna.await(PlayerStatsUpdated.class, e -> e.stats().ticket(51) == 10).stats();
        // An empty string means the exchange was accepted: 10 tickets of type 51 turn into 1 of
        // type 52.
        assertEquals("", anna.client.inn().exchangeTickets(51, 52, 1, stats));
        anna.await(PlayerStatsUpdated.class, e -> e.stats().ticket(51) == 0 && e.stats().ticket(52) == 1);
        anna.awaitTrue(() -> anna.client.inn().exchangeMessage().equals("Обмен выполнен: списано 10, получено 1."));

        // Waits over a second of real time, so the auction must show fewer seconds when reopened.
        long after = System.currentTimeMillis() + 1_000;
        anna.awaitTrue(() -> System.currentTimeMillis() > after);
        anna.client.inn().open();
        assertTrue(anna.await(InnAuctionChanged.class, e -> true).auction().timeSeconds() < left);
    }

    @Test
    public void aWolfFelledInTheSanctuaryCountsForItsAchievementWhileTheChestsStaySealedUntilItsGolemFallsThenCountDownToItsReturn() {
        Player anna = enter(MapEntered.class, AchievementsChanged.class);
        anna.client.globalMap().travel(SanctuaryChestState.MAP);
        anna.await(MapEntered.class, e -> e.mapId() == SanctuaryChestState.MAP);
        anna.awaitTrue(() -> anna.client.sanctuaryChests().state() != null);
        // Every chest starts sealed (state 0), and achievement 111 is not yet done.
        for (SanctuaryChestState.Chest chest : anna.client.sanctuaryChests().state().chests) {
            assertEquals(0, chest.state);
        }
        assertFalse(anna.client.achievements().done(111));
        // Picks the kind-1 entity with the given name as the wolf to attack.
        LocationCombatant wolf = anna.client.locationCombat().entities().stream()
                .filter(e -> e.state().kind == 1 && e.state().name.equals("Серый волк")).findFirst().orElseThrow();
        anna.client.locationCombat().attack(wolf);
        // One strike every three seconds, five of them: up to two of the harness's 20 s waits.
        for (int i = 0; i < 2 && !anna.client.achievements().done(111); i++) {
            try {
                // A timed-out wait throws AssertionError; it is caught so that one more wait is
                // allowed before the final assert.
                anna.await(AchievementsChanged.class, e -> anna.client.achievements().done(111));
            } catch (AssertionError slow) {
                // the wolf still stands: wait once more
            }
        }
        assertTrue(anna.client.achievements().done(111));
        // Achievement 112 must stay undone after the wolf.
        assertFalse(anna.client.achievements().done(112));
        // The hall's obsidian golem, a sleeping boss, fought from its panel: its fall unseals the chests.
        server.world.actor(anna.self().actorId()).level = 2_000;
        LocationCombatant golem = anna.client.locationCombat().entities().stream()
                .filter(e -> SleepingLocationBoss.isBoss(e.state())).findFirst().orElseThrow();
        // Clicking the golem loads its panel information, which must be present before the boss
        // fight is started.
        anna.client.locationCombat().onEnemyClick(golem.key());
        anna.awaitTrue(() -> anna.client.locationCombat().information() != null);
        anna.client.locationCombat().startBossFight();
        // All chests unseal (state 1) once the golem falls.
        anna.awaitTrue(() -> Arrays.stream(anna.client.sanctuaryChests().state().chests).allMatch(c -> c.state == 1));
        // The hall counts down to its return, six hours after its fall as its panel says.
        assertTrue(anna.client.sanctuaryChests().timer().matches("Возрождение босса: 0(5:59:5\\d|6:00:00)"));
        // The other wolf falls too: on the next visit the wolves stand again, the golem, back 6 hours after its fall
        // as its panel says, does not, and its chests stay open, the same ones.
        String chests = anna.client.sanctuaryChests().state().chests[0].generation;
        LocationCombatant leader = anna.client.locationCombat().entities().stream()
                .filter(e -> e.state().kind == 1).findFirst().orElseThrow();
        anna.client.locationCombat().attack(leader);
        // Waits until no kind-1 entity remains on the location.
        anna.awaitTrue(() -> anna.client.locationCombat().entities().stream().noneMatch(e -> e.state().kind == 1));
        // Leaving for map 32153 and coming back makes the location load again.
        anna.client.globalMap().travel(32153);
        anna.await(MapEntered.class, e -> e.mapId() == 32153);
        anna.client.globalMap().travel(SanctuaryChestState.MAP);
        anna.await(MapEntered.class, e -> e.mapId() == SanctuaryChestState.MAP);
        anna.awaitTrue(() -> anna.client.locationCombat().entities().stream().anyMatch(e -> e.state().kind == 1)
                && anna.client.sanctuaryChests().state() != null);
        // The golem must not be back and every chest must still be open with the same generation,
        // while the wolves stand again.
        assertTrue(anna.client.locationCombat().entities().stream().noneMatch(e -> SleepingLocationBoss.isBoss(e.state())));
        assertTrue(Arrays.stream(anna.client.sanctuaryChests().state().chests)
                .allMatch(c -> c.state == 1 && c.generation.equals(chests)));
    }

    @Test
    public void goldSpentCountsInTheHoardAndMergeAndEarnsGardenPointsThatItsShopTakes() {
        Player anna = enter(PlayerStatsUpdated.class);
        // The dice's gold throw takes its gold.
        anna.awaitTrue(() -> anna.client.luckyDice().canAct(LuckyDiceUseCase.GOLD_ROLL));
        // The throw is sent with value 6 and the state's current revision.
        anna.client.luckyDice().request(LuckyDiceUseCase.GOLD_ROLL, 6, anna.client.luckyDice().state().revision());
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == Actor.START_GOLD - LuckyDiceArea.GOLD_COST);
        anna.client.hoard().openHoard();
        // The same GOLD_COST then shows as the hoard's total expense, the merge total and the
        // garden's credit points.
        anna.awaitTrue(() -> anna.client.hoard().state().totalExpense() == LuckyDiceArea.GOLD_COST);
        anna.client.hefu().open();
        anna.awaitTrue(() -> anna.client.hefu().state().total() == LuckyDiceArea.GOLD_COST);
        // The cash gift counts down the days left of its week.
        assertTrue(anna.client.hoard().cashGift().remaining(System.currentTimeMillis()) <= 6 * GiftArea.DAY_MS);

        anna.client.garden().open();
        anna.awaitTrue(() -> anna.client.garden().state().creditPoints() == LuckyDiceArea.GOLD_COST);
        anna.client.garden().openShop();
        anna.awaitTrue(() -> anna.client.garden().shopState().known());
        // Buying item 1 spends every credit point, leaving 0.
        anna.client.garden().buy(1);
        anna.awaitTrue(() -> anna.client.garden().shopState().creditPoints() == 0);
    }

    @Test
    public void aProtectWaveWonPaysItsSilverAndTheRoundOfFiveItsShareOfCrystalsAndFame() {
        Player anna = enter(PlayerStatsUpdated.class);
        // A free shop taken starts its defence.
        anna.client.street().attack(1, false);
        // Taking free shop 1 makes the protect state present.
        anna.awaitTrue(() -> anna.client.protect().state().present());
        for (int wave = 1; wave <= 5; wave++) {
            // An effectively final copy of the wave number for the lambda.
            int done = wave;
            anna.client.protect().start(1);
            anna.awaitTrue(() -> anna.client.protect().state().count() == done);
        }
        // The rewards show once the fights are closed.
        anna.awaitTrue(() -> {
            anna.client.battles().closeBattle();
            return anna.client.battles().battle() == null;
        });
        // Silver is the start plus 5 waves of 100 plus 200 for the round; with a start of 1000
        // that gives 1700. The round of five also gives 2 crystals and 1 fame.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver() == Actor.START_SILVER + 5 * 100 + 200
                && e.stats().crystal() == 2 && e.stats().fame() == 1);
    }

    @Test
    public void theLevelRaceShowsTheLevelTheHeroHasReachedAndPaysAPlaceOnlyAtItsConditionsLevel() {
        Player anna = enter().readFiveScrolls();
        // After five scrolls the level is at least 10, yet no place can be claimed.
        anna.awaitTrue(() -> anna.client.openServer().levelRace().level() >= 10);
        assertEquals(0, anna.client.openServer().levelRace().canClaim());
        // Set one below RACE_LEVEL; five more scrolls must then make one place claimable.
        server.world.actor(anna.self().actorId()).level = EventArea.RACE_LEVEL - 1;
        anna.readFiveScrolls();
        anna.awaitTrue(() -> anna.client.openServer().levelRace().canClaim() == 1);
    }

    @Test
    public void thePowerRacePaysItsMainTierAtItsPowerAndThePlaceHeldFromItsConditionsLevel() {
        Player anna = enter();
        // The same level setup as the level race, after which the main tier is ready and one place
        // can be claimed.
        server.world.actor(anna.self().actorId()).level = EventArea.RACE_LEVEL - 1;
        anna.readFiveScrolls();
        anna.awaitTrue(() -> anna.client.openServer().fightRank().mainReady()
                && anna.client.openServer().fightRank().canClaim() == 1);
        // Claiming the main tier gives two of item 6005 and clears mainReady.
        anna.client.openServer().claimFightRank(FightActTier.MAIN_NO);
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), 6005) == 2
                && !anna.client.openServer().fightRank().mainReady());
    }
}
