package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.module.party.PartnerAttributes;
import ru.mibevex.ft.adapters.ui.module.party.TrainingMath;
import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.Friend;
import ru.mibevex.ft.domain.entity.GmgOpponent;
import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgTeamStat;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.TalentStudyPending;
import ru.mibevex.ft.domain.event.BattleClosed;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.DuelInviteReceived;
import ru.mibevex.ft.domain.event.InheritDone;
import ru.mibevex.ft.domain.event.MailSent;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.TrainingRolled;
import ru.mibevex.ft.domain.event.TurntablePersonsChanged;
import ru.mibevex.ft.domain.service.ElementPlan;
import ru.mibevex.ft.domain.service.InheritPlan;
import ru.mibevex.ft.domain.service.InnHeritageCards;
import ru.mibevex.ft.domain.service.MagicPricing;
import ru.mibevex.ft.domain.service.PotentialPlan;
import ru.mibevex.ft.domain.service.SolarTrialRooms;

/**
 * The party, star keys, chat, world sports, the team instance and the guild of the stand-in, through the
 * client's own ClientBootstrap.
 */
public class StandInPartyChatSportsTest extends StandInHarness {

    @Test
    public void heroStandsInACellWithItsAttributesMovesAndLearnsATalent() {
        Player anna = new Player();
        // The store is set before entering; it loads null for every key and saves nothing, so no
        // pending study is restored into the test.
        anna.client.talentStudy().configureStore(new TalentStudyPendingStore() {
            @Override public TalentStudyPending load(String accountKey) { return null; }
            @Override public void save(String accountKey, TalentStudyPending pending) { }
        }, "stand-in|anna");
        anna.enter("anna", "Anna");
        anna.awaitTrue(() -> anna.hero() != null);
        Partner hero = anna.hero();
        assertEquals(1, hero.position());
        assertTrue(hero.attributes()[PartnerAttributes.HP] > 0 && hero.attack() > 0 && hero.defence() > 0);

        // setPosition is answered by the server, so the new cell 8 is polled from the partner list
        // rather than read at once.
        anna.client.party().setPosition(hero.roleId(), 8);
        anna.awaitTrue(() -> anna.hero().position() == 8);

        anna.client.party().select(hero.roleId());
        anna.client.talentStudy().open();
        // The study window needs both a snapshot and a fresh flag for this role before a learn is
        // checked.
        anna.awaitTrue(() -> anna.client.talentStudy().snapshot() != null && anna.client.talentStudy().fresh(hero.roleId()));
        // An empty refusal text means learn(0, 0) is allowed.
        assertEquals("", anna.client.talentStudy().learnRefusal(0, 0));
        anna.client.talentStudy().learn(0, 0);
        anna.awaitTrue(() -> anna.client.talentStudy().snapshot().entry(0).quality == 2);
    }

    @Test
    public void aKeptTrainingRollShowsInItsOwnersPointsTheHerosOrAMagesAndTheVipModeIsRefusedBelowItsLevel() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(TrainingRolled.class, anna.events::add);
        anna.awaitTrue(() -> anna.hero() != null);
        // The partner read before training is kept as the baseline for the attribute and power
        // checks.
        Partner before = anna.hero();
        int role = before.roleId();
        anna.client.party().train(role, 2);
        TrainingRolled roll = anna.await(TrainingRolled.class, e -> true);
        // A roll not yet kept travels in the partner list, for the training window to restore.
        anna.awaitTrue(() -> anna.hero().training().pending() && anna.hero().training().addInt() == roll.addInt()
                && anna.hero().training().addDex() == roll.addDex() && anna.hero().training().addMnd() == roll.addMnd());
        // Passing true keeps the pending roll, whose points then show as the kept ones.
        anna.client.party().confirmTraining(role, true);
        // The training window's rows read the kept points.
        anna.awaitTrue(() -> anna.hero().training().intPoints() == roll.addInt()
                && anna.hero().training().dexPoints() == roll.addDex() && anna.hero().training().mndPoints() == roll.addMnd());
        // Its derived rows and the power change by what the roll showed.
        int[] gained = TrainingMath.derived(anna.client.gameData().jobRates(before.job()), roll.addInt(), roll.addMnd(),
                roll.addDex());
        for (int i = 0; i < TrainingMath.DERIVED; i++) {
            int attribute = TrainingMath.DERIVED_ATTRIBUTES[i];
            assertEquals(before.attributes()[attribute] + gained[i], anna.hero().attributes()[attribute]);
        }
        // Power must rise by the first two derived gains alone; e.g. gains of 12 and 8 on a power
        // of 500 must give 520.
        assertEquals(before.fight() + gained[0] + gained[1], anna.hero().fight());

        // A mage's kept roll is that mage's: its points, rows and power; the hero's stay as they were.
        anna.hire(101);
        Partner mage = anna.client.party().partner(101);
        // The hero is read again after his kept roll, as the baseline the mage's training must not
        // change.
        Partner trained = anna.hero();
        anna.client.party().train(101, 2);
        // Only a roll for role 101 can end this wait.
        TrainingRolled mageRoll = anna.await(TrainingRolled.class, e -> e.roleId() == 101);
        anna.client.party().confirmTraining(101, true);
        anna.awaitTrue(() -> anna.client.party().partner(101).training().intPoints() == mageRoll.addInt()
                && anna.client.party().partner(101).training().dexPoints() == mageRoll.addDex()
                && anna.client.party().partner(101).training().mndPoints() == mageRoll.addMnd());
        int[] mageGained = TrainingMath.derived(anna.client.gameData().jobRates(mage.job()), mageRoll.addInt(),
                mageRoll.addMnd(), mageRoll.addDex());
        for (int i = 0; i < TrainingMath.DERIVED; i++) {
            int attribute = TrainingMath.DERIVED_ATTRIBUTES[i];
            assertEquals(mage.attributes()[attribute] + mageGained[i], anna.client.party().partner(101).attributes()[attribute]);
        }
        assertEquals(mage.fight() + mageGained[0] + mageGained[1], anna.client.party().partner(101).fight());
        // The hero's kept int points still equal his own roll, and his power is unchanged by the
        // mage's training.
        assertEquals(roll.addInt(), anna.hero().training().intPoints());
        assertEquals(trained.fight(), anna.hero().fight());

        // Mode 4 is the recast table's VIP 3 mode; a new character is VIP 0.
        anna.client.party().train(role, 4);
        anna.await(ServerNotice.class, e -> e.text().contains("VIP 3"));
    }

    @Test
    public void aSilverPotentialRollCostsWhatThePotentialWindowStates() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        anna.awaitTrue(() -> anna.hero() != null);
        int role = anna.hero().roleId();
        // The base cost is passed to PotentialPlan.silverCost together with the count of earlier
        // silver rolls: 0 for the first roll, 1 for the second.
        int cost = anna.client.gameData().potentialSilverCost();
        anna.client.potential().train(role, PotentialPlan.MODE_SILVER);
        // The second roll is sent only after the first shows in countSilver, so it is priced as
        // the second.
        anna.awaitTrue(() -> anna.hero().potential().countSilver() == 1);
        // The second roll costs what the window states after one silver roll.
        anna.client.potential().train(role, PotentialPlan.MODE_SILVER);
        // The expected silver is the start less both roll prices; e.g. prices of 100 and 200 leave
        // the start minus 300.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver()
                == Actor.START_SILVER - PotentialPlan.silverCost(cost, 0) - PotentialPlan.silverCost(cost, 1));
    }

    @Test
    public void aHiredMageIsDismissedAndTheHeroIsNot() {
        Player anna = new Player().enter("anna", "Anna");
        anna.hire(101);
        // Dismissing the hero is refused with the PartnerArea.HERO notice, while the mage below
        // leaves.
        anna.client.party().dismiss(anna.hero().roleId());
        anna.await(ServerNotice.class, e -> e.text().equals(PartnerArea.HERO));
        anna.client.party().dismiss(101);
        anna.awaitTrue(() -> anna.client.party().partner(101) == null);
        assertNotNull(anna.hero());
    }

    @Test
    public void aStoneSetForAMageIsHisItsUpgradeCostsWhatTheSlotsTooltipShowsAndItKeepsItsLevelThroughTheBag() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        anna.hire(101);
        Actor hero = server.world.actor(anna.self().actorId());
        // Server-side setup: mage 101 at level 5, 36 crystals, and one stone given to the magic
        // bag.
        PartyArea.mate(hero, 101).level = 5;
        hero.crystal = 36;
        hero.magic.give(102, 1, 1);
        // The first key of the bag's slots map serves as the stone's position for equip.
        int position = hero.magic.slots.keySet().iterator().next();
        anna.client.magic().equip(101, position, 0);
        anna.awaitTrue(() -> anna.client.party().partner(101).magicAt(0) != null);
        // A stone set for the mage must not appear in the hero's slot 0.
        assertNull(anna.hero().magicAt(0));

        anna.client.magic().upgrade(101, 0);
        int cost = MagicPricing.upgradeCost(1, 0);
        // Crystals must fall from 36 by exactly MagicPricing.upgradeCost(1, 0).
        anna.await(PlayerStatsUpdated.class, e -> e.stats().crystal() == 36 - cost);
        anna.awaitTrue(() -> anna.client.party().partner(101).magicAt(0).level() == 2);

        // Taken off into the magic bag and set again, it keeps its level.
        anna.client.magic().unequip(101, 0);
        anna.awaitTrue(() -> anna.client.party().partner(101).magicAt(0) == null);
        // Once taken off, the stone is first in the client's magic bag and still at level 2.
        assertEquals(2, anna.client.magic().stones().get(0).level());
        // It is set again from its new bag position, not the one used the first time.
        anna.client.magic().equip(101, anna.client.magic().stones().get(0).position(), 0);
        anna.awaitTrue(() -> anna.client.party().partner(101).magicAt(0) != null);
        assertEquals(2, anna.client.party().partner(101).magicAt(0).level());
    }

    @Test
    public void anElementUpgradeWithAMageChosenRaisesHisElement() {
        Player anna = new Player().enter("anna", "Anna");
        anna.hire(101);
        // Energy is set to 200 on the server before the upgrade is asked for.
        server.world.actor(anna.self().actorId()).energy = 200;
        anna.client.elements().upgrade(101, ElementPlan.FIRST_ID);
        anna.awaitTrue(() -> anna.client.party().partner(101).elementLevel()[0] == 1);
        // Only the chosen mage's first element rises; the hero's stays at 0.
        assertEquals(0, anna.hero().elementLevel()[0]);
    }

    @Test
    public void eachSpinOfARowIsAnsweredWithThePersonsTheTurntableWindowWaitsFor() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(TurntablePersonsChanged.class, anna.events::add);
        anna.awaitTrue(() -> anna.client.starKeys().personsKnown());
        // Waiting for personsKnown and then dropping queued TurntablePersonsChanged events leaves
        // only the spins' answers for the loop's await.
        anna.events.removeIf(e -> e instanceof TurntablePersonsChanged);
        for (int spin = 1; spin <= 2; spin++) {
            anna.client.starKeys().spin(0);
            anna.await(TurntablePersonsChanged.class, e -> true);
            // Each spin adds exactly one prize, so after spin n the turn bag holds n.
            assertEquals(spin, anna.client.starKeys().turnBag().size());
        }
        // Each table of starKeyCosts is open.
        assertTrue(anna.client.starKeys().persons()[2]);
    }

    @Test
    public void theWholeTurnBagIsSoldOrTakenAtOnce() {
        Player anna = new Player().enter("anna", "Anna");
        for (int spin = 1; spin <= 2; spin++) {
            int spun = spin;
            anna.client.starKeys().spin(0);
            // Each spin waits for the bag to grow before the next is sent, so the prizes arrive in
            // order.
            anna.awaitTrue(() -> anna.client.starKeys().turnBag().size() == spun);
        }
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        // With -1 the sale covers the whole turn bag, as the empty bag awaited below confirms.
        anna.client.starKeys().sell(-1);
        // Only a silver figure above 2 000 below the start value is required, not an exact price.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver() > Actor.START_SILVER - 2_000);
        anna.awaitTrue(() -> anna.client.starKeys().turnBag().isEmpty());

        anna.client.starKeys().spin(0);
        anna.awaitTrue(() -> anna.client.starKeys().turnBag().size() == 1);
        // put(-1) likewise moves the single prize into the key bag.
        anna.client.starKeys().put(-1);
        anna.awaitTrue(() -> anna.client.starKeys().turnBag().isEmpty() && anna.client.starKeys().keyBag().size() == 1);
    }

    @Test
    public void theTurntablesChipPrizePutAwayPaysTheChipsAKeysExchangeTakes() {
        Player anna = new Player().enter("anna", "Anna");
        for (int spin = 1; spin <= TurntableArea.CHIP_SPIN; spin++) {
            int spun = spin;
            anna.client.starKeys().spin(0);
            anna.awaitTrue(() -> anna.client.starKeys().turnBag().size() == spun);
        }
        // After CHIP_SPIN spins the last prize sits at the zero-based index CHIP_SPIN - 1, and its
        // row must be a chip.
        StarKey chips = anna.client.starKeys().turnBag().get(TurntableArea.CHIP_SPIN - 1);
        StarKeyConfig row = anna.client.gameData().starKey(chips.entId());
        assertEquals(StarKeyConfig.TYPE_CHIP, row.type());
        anna.client.starKeys().put(chips.position());
        // Putting the chip prize away adds its count to the chips instead of the key bag.
        anna.awaitTrue(() -> anna.client.starKeys().chips() == chips.num() && anna.client.starKeys().keyBag().isEmpty());
        StarKeyConfig key = anna.client.gameData().starKey(1);
        // The chips won must cover key 1's exchange price before the exchange is asked for.
        assertTrue(chips.num() >= key.chipChangNum());
        anna.client.starKeys().exchangeKey(false, key.id());
        // e.g. 50 chips won and a price of 30 leave 20 chips and one key.
        anna.awaitTrue(() -> anna.client.starKeys().keyBag().size() == 1
                && anna.client.starKeys().chips() == chips.num() - key.chipChangNum());
    }

    @Test
    public void aKeyFromTheTurntableIsWornInASlotTheHerosLevelOpens() {
        Player anna = new Player().enter("anna", "Anna").readFiveScrolls();
        // The five scrolls must lift the hero to at least level 10 before a key is worn.
        anna.awaitTrue(() -> anna.hero() != null && anna.hero().level() >= 10);
        int role = anna.hero().roleId();
        anna.client.starKeys().spin(0);
        anna.awaitTrue(() -> anna.client.starKeys().turnBag().size() == 1);
        anna.client.starKeys().put(-1);
        anna.awaitTrue(() -> anna.client.starKeys().keyBag().size() == 1);
        // The equip window wears a key only into a slot that the role's key set has open.
        assertTrue(anna.client.starKeys().role(role).useNum() >= 1);
        // The key is worn by its id into slot 0 of the hero's role.
        anna.client.starKeys().equipKey(anna.client.starKeys().keyBag().get(0).id(), 0, role);
        anna.awaitTrue(() -> anna.client.starKeys().role(role).at(0) != null && anna.client.starKeys().keyBag().isEmpty());
    }

    @Test
    public void aKeyFedToASleepingSpiritWakesItAndTheWokenSpiritFights() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.starKeys().spin(0);
        anna.awaitTrue(() -> anna.client.starKeys().turnBag().size() == 1);
        anna.client.starKeys().put(-1);
        anna.awaitTrue(() -> anna.client.starKeys().keyBag().size() == 1 && anna.client.starKeys().spiritsKnown());
        assertEquals(StarSpirit.STATE_INACTIVE, spirit(anna).state());

        // The spirit is fed the key by its position in the key bag; it must then rest with a level
        // above 0 before it is sent to fight.
        anna.client.starKeys().feedSpirit(1, anna.client.starKeys().keyBag().get(0).position());
        anna.awaitTrue(() -> spirit(anna).state() == StarSpirit.STATE_REST && spirit(anna).level() > 0);
        anna.client.starKeys().setSpiritFighting(1, true);
        anna.awaitTrue(() -> spirit(anna).state() == StarSpirit.STATE_FIGHT);
    }

    /**
     * Finds spirit 1; orElseThrow fails the test if the client does not list it.
     */
    private static StarSpirit spirit(Player player) {
        return player.client.starKeys().spirits().stream().filter(s -> s.id() == 1).findFirst().orElseThrow();
    }

    @Test
    public void anItemLinkReachesTheOtherPlayerAndABlockedFriendLeavesTheFriends() {
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        // The item link needs a real bag entry, so bag 0 must hold an item first.
        anna.awaitTrue(() -> anna.client.bags().bag(0).items().size() > 0);
        int position = anna.client.bags().bag(0).items().get(0).position();

        anna.client.chat().send(0, "Смотри ", List.of(ChatInline.item(7, -1, position, "[Меч]")));
        bob.awaitTrue(() -> bob.client.chat().lines(0).stream().anyMatch(line -> line.plainText().contains("Смотри")));
        ChatLine line = bob.client.chat().lines(0).get(bob.client.chat().lines(0).size() - 1);
        // The inline of kind 1 is the link, and it must resolve to the item Anna sent.
        ChatInline link = line.inlines.stream().filter(inline -> inline.kind == 1).findFirst().orElseThrow();
        assertEquals(anna.client.bags().bag(0).items().get(0).itemId(), line.item(link).itemId());

        String bobId = bob.client.actors().selected().id();
        anna.client.friends().add(bobId);
        // Friends are read per list, 0 for friends and 1 for the blocked; blocking moves Bob from
        // the first to the second.
        anna.awaitTrue(() -> ids(anna.client.friends().friends(0)).contains(bobId));
        anna.client.friends().block(bobId);
        anna.awaitTrue(() -> ids(anna.client.friends().friends(1)).contains(bobId));
        assertFalse(ids(anna.client.friends().friends(0)).contains(bobId));

        // Blocked, Bob reaches Anna no more: his line (sent before her own, which she gets back) nor his letter.
        bob.client.bus().subscribe(MailSent.class, bob.events::add);
        // send is retried by awaitTrue until it returns true.
        bob.awaitTrue(() -> bob.client.chat().send(0, "Привет", List.of()));
        bob.awaitTrue(() -> bob.client.chat().lines(0).stream().anyMatch(l -> l.plainText().contains("Привет")));
        anna.awaitTrue(() -> anna.client.chat().send(0, "Пока", List.of()));
        anna.awaitTrue(() -> anna.client.chat().lines(0).stream().anyMatch(l -> l.plainText().contains("Пока")));
        // Anna's own line having arrived means her chat has caught up, so the missing "Привет" was
        // filtered out rather than late.
        assertFalse(anna.client.chat().lines(0).stream().anyMatch(l -> l.plainText().contains("Привет")));
        bob.client.mail().send(anna.client.actors().selected().id(), "Письмо", "Текст");
        // Bob's letter to the player who blocked him is answered as not ok.
        assertFalse(bob.await(MailSent.class, e -> true).ok());
    }

    @Test
    public void worldSportsCountPlacesFromZeroAndOfferEveryRivalAChallenge() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.gmg().open();
        anna.awaitTrue(() -> anna.client.gmg().state() != null && !anna.client.gmg().state().rivals().isEmpty());
        // A new character stands at place 11, in both the sports state and its ladder page.
        assertEquals(11, anna.client.gmg().state().place());
        for (GmgRival rival : anna.client.gmg().state().rivals()) {
            assertFalse(rival.beaten());
        }
        anna.client.gmg().openRank();
        anna.awaitTrue(() -> anna.client.gmg().rankPage() != null && anna.client.gmg().rankPage().page() == 1);
        assertEquals(11, anna.client.gmg().rankPage().myPlace());
        anna.client.rank().open();
        anna.awaitTrue(() -> anna.client.rank().page() != null && !anna.client.rank().page().rows().isEmpty());
        // The general leaderboard's first row has index 0.
        assertEquals(0, anna.client.rank().page().rows().get(0).index());

        GmgRival last = anna.client.gmg().state().rivals().get(anna.client.gmg().state().rivals().size() - 1);
        // The last rival's teams are opened before challenge(), which names no rival itself.
        anna.client.gmg().openTeams(last.actorId());
        anna.awaitTrue(() -> anna.client.gmg().teams() != null && !anna.client.gmg().teams().teams().isEmpty());
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        anna.client.bus().subscribe(BattleStarted.class, anna.events::add);
        // Standing in a solar trial hall (an add-on room, 1280 high), the fights shown have the room ground the
        // battle scene fits to its 650 frame (32140), so the fighters are in sight.
        server.world.actor(anna.self().actorId()).mapId = SolarTrialRooms.HALL;
        anna.client.gmg().challenge();
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver() > Actor.START_SILVER);
        // The battle's instance id leads through game data to its ground map.
        int ground = anna.client.gameData().instance(anna.await(BattleStarted.class, e -> true).log().instanceId()).map();
        assertEquals(SolarTrialRooms.STRENGTH, ground);
        assertNotNull(anna.client.gameData().map(ground));
    }

    @Test
    public void aWorldSportsRivalsCardValueIsItsLadderValueAndItsTeamsSum() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.gmg().open();
        anna.awaitTrue(() -> anna.client.gmg().state() != null && !anna.client.gmg().state().rivals().isEmpty());
        GmgRival rival = anna.client.gmg().state().rivals().get(0);
        anna.client.gmg().openTeams(rival.actorId());
        anna.awaitTrue(() -> anna.client.gmg().opponent() != null);
        GmgOpponent card = anna.client.gmg().opponent();
        // The card repeats the ladder's value, and its teams' values must add up to it; e.g. teams
        // of 4 000 and 6 000 give a card of 10 000.
        assertEquals(rival.value(), card.value());
        assertEquals(card.value(), card.teams().stream().mapToLong(GmgTeamStat::value).sum());
    }

    @Test
    public void aDuelIsFoughtOnTheGroundOfTheMapItIsFoughtOn() {
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        anna.client.bus().subscribe(BattleStarted.class, anna.events::add);
        bob.client.bus().subscribe(DuelInviteReceived.class, bob.events::add);
        // Anna can challenge Bob only once he stands on her map.
        anna.awaitTrue(() -> anna.client.mapRepository().actorsOnMap().stream().anyMatch(a -> a.name().equals("Bob")));
        anna.client.playerMenu().show(anna.client.mapRepository().actorsOnMap().stream()
                .filter(a -> a.name().equals("Bob")).findFirst().orElseThrow());
        anna.client.playerMenu().challenge();
        // Bob accepts using the inviter's id from his invite event.
        bob.client.playerMenu().answerDuel(bob.await(DuelInviteReceived.class, e -> true).actorId(), true);
        int ground = anna.client.gameData().instance(anna.await(BattleStarted.class, e -> true).log().instanceId()).map();
        assertEquals(anna.client.mapRepository().currentMapId(), ground);
    }

    @Test
    public void clearingAChapterOpensItsEliteInstance() {
        Player anna = new Player().enter("anna", "Anna");
        // A new character has no elite instance open yet.
        anna.awaitTrue(() -> anna.client.elite().maxEliteInstanceId() == 0);
        anna.client.bus().subscribe(BattleStarted.class, anna.events::add);
        for (int instance : new int[] {1, 2}) {
            // Before each battle the loop pumps for just over 1 100 ms of wall time.
            long sent = System.currentTimeMillis();
            anna.awaitTrue(() -> System.currentTimeMillis() > sent + 1_100);
            anna.client.battles().showEnemyInfo(instance);
            anna.client.battles().startBattle();
            // Instances 1 and 2 must each be won.
            assertTrue(anna.await(BattleStarted.class, e -> true).log().win());
            anna.client.battles().closeBattle();
        }
        // Winning both opens elite instance 11.
        anna.awaitTrue(() -> anna.client.elite().maxEliteInstanceId() == 11);
    }

    @Test
    public void aTeamRunShowsAFightForEachEnemyAndPaysTheInvitedCharacterToo() {
        // The team instance is one for level 10.
        Player anna = new Player().enter("anna", "Anna").readFiveScrolls();
        Player bob = new Player().enter("bob", "Bob").readFiveScrolls();
        // Instance 21 is selected and confirmed before inviting.
        anna.client.team().select(21);
        anna.awaitTrue(() -> anna.client.team().selectedInstance() == 21);
        anna.client.team().invite();
        anna.awaitTrue(() -> anna.client.team().canStartFight());
        // The invite fills the roster's second row with Bob, who also gets an "Anna зовёт" line in
        // chat channel 9.
        assertEquals("Bob", anna.client.team().roster().get(1).name());
        bob.awaitTrue(() -> bob.client.chat().lines(9).stream().anyMatch(l -> l.plainText().contains("Anna зовёт")));
        anna.client.bus().subscribe(BattleStarted.class, anna.events::add);
        bob.client.bus().subscribe(BattleStarted.class, bob.events::add);
        bob.client.bus().subscribe(PlayerStatsUpdated.class, bob.events::add);
        anna.client.team().startFight();
        BattleStarted screen = anna.await(BattleStarted.class, e -> true);
        assertTrue(screen.log().win() && screen.log().silver() > 0);
        // The first screen's log must list two defenders.
        assertEquals(2, screen.log().defenders().size());
        // The run's ground (the instance's map) begins above the scene's highest fighter's place, 318 from the top.
        assertTrue(anna.client.gameData().map(anna.client.gameData().instance(screen.log().instanceId()).map()).top() < 318);
        BattleStarted seen = bob.await(BattleStarted.class, e -> true);
        // Bob, the invited character, sees a won fight with the same silver as Anna's.
        assertTrue(seen.log().win() && seen.log().silver() == screen.log().silver());
        // The reward shows once the run's screens are closed, each close moving the run on as FtGame does.
        bob.client.bus().subscribe(BattleClosed.class, e -> bob.client.team().onBattleClosed());
        // The condition closes one battle screen per poll, and each close runs onBattleClosed
        // through the subscription above, until the run stops.
        bob.awaitTrue(() -> {
            bob.client.battles().closeBattle();
            return !bob.client.team().running();
        });
        // e.g. a start of 10 000 silver must end at 5 800.
        bob.await(PlayerStatsUpdated.class, e -> e.stats().silver() == Actor.START_SILVER - 5 * 1000 + 800);
    }

    @Test
    public void theFirstCharacterInAGuildIsViceTheStrongestIsFoughtOnTheMapsGroundAndTheBoardCostsGold() {
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        anna.client.guild().requestList(1);
        anna.awaitTrue(() -> !anna.client.guild().list().isEmpty());
        String guild = anna.client.guild().list().get(0).id();
        anna.client.guild().join(guild);
        anna.awaitTrue(() -> anna.client.guild().myGuild() != null);
        // The first to join gets job 1 and the second job 2.
        assertEquals(1, anna.client.guild().myGuild().job());
        bob.client.guild().join(guild);
        bob.awaitTrue(() -> bob.client.guild().myGuild() != null);
        assertEquals(2, bob.client.guild().myGuild().job());

        bob.client.bus().subscribe(BattleStarted.class, bob.events::add);
        bob.client.guild().challengeStrongest();
        BattleLog fight = bob.await(BattleStarted.class, e -> true).log();
        // Bob's fight with the guild's strongest is against Anna, on the ground of the map he
        // stands on.
        assertEquals("Anna", fight.defendName());
        assertEquals(bob.client.mapRepository().currentMapId(), bob.client.gameData().instance(fight.instanceId()).map());
        assertEquals("Anna", bob.client.guild().strongest().name());

        // The hunting tasks are open from level 25, where the journal's link to the board (module 25) opens too.
        server.world.actor(anna.self().actorId()).exp = 7_920 - 2_500;
        anna.readFiveScrolls();
        anna.awaitTrue(() -> anna.client.functions().moduleOpen(25));
        assertEquals("Доска наград", anna.client.gameData().npc(GuildArea.BOARD_NPC).name());
        anna.awaitTrue(() -> anna.client.limits().limits().remaining(GuildArea.FREE_REFRESHES) > 0);
        // Free refreshes are spent one at a time, each waiting for the remaining count to drop by
        // one, until none are left.
        while (anna.client.limits().limits().remaining(GuildArea.FREE_REFRESHES) > 0) {
            int left = anna.client.limits().limits().remaining(GuildArea.FREE_REFRESHES);
            anna.client.bounty().refresh();
            anna.awaitTrue(() -> anna.client.limits().limits().remaining(GuildArea.FREE_REFRESHES) == left - 1);
        }
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        // With no free refresh left, the next one must cost 5 gold.
        anna.client.bounty().refresh();
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == Actor.START_GOLD - 5);
        // After the paid refresh the board's timer is known and its NPC offers BOARD_SLOTS
        // missions.
        anna.awaitTrue(() -> anna.client.bounty().timerKnown()
                && anna.client.missions().missionsOfNpc(GuildArea.BOARD_NPC).states().size() == GuildArea.BOARD_SLOTS);
    }

    @Test
    public void theTavernsInheritanceCardShowsItsShareAndTheGivingMageLeavesThePartyForThatShareOfItsExperience() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(InheritDone.class, anna.events::add);
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        server.world.actor(anna.self().actorId()).innTickets[0] = 40;
        // Tickets are set on the server: 40 of the first kind and the heritage card's price of the
        // second.
        server.world.actor(anna.self().actorId()).innTickets[1] = InnHeritageCards.PRICE;
        anna.client.inn().hire(101);
        // The second hire is sent only once the first mage is in the party.
        anna.awaitTrue(() -> anna.client.party().partners().size() == 2);
        anna.client.inn().hire(102);
        // The stats of the event whose ticket 51 reads 0 are kept, because buyHeritageCard takes
        // stats.
        PlayerStats stats = anna.await(PlayerStatsUpdated.class, e -> e.stats().ticket(51) == 0).stats();
        anna.awaitTrue(() -> anna.client.party().partners().size() == 3);
        // The experience scroll's experience goes to the whole party, the mages on the bench too.
        int hired = anna.client.party().partner(102).level();
        anna.readFiveScrolls();
        anna.awaitTrue(() -> anna.client.party().partner(102).level() > hired);
        int recipient = anna.client.party().partner(102).level();

        // An empty string means the card was bought.
        assertEquals("", anna.client.inn().buyHeritageCard(InnHeritageCards.FIRST_ITEM, stats));
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), InnHeritageCards.FIRST_ITEM) == 1);
        Item card = anna.client.bags().bag(Bag.TYPE_BAG).items().stream()
                .filter(i -> i.itemId() == InnHeritageCards.FIRST_ITEM).findFirst().orElseThrow();
        assertEquals(60, InheritPlan.percent(card.config()));
        // The first mate on the server is the giver; it is set to level 30 with 0 experience
        // before the send.
        PartyArea.Mate donor = PartyArea.mates(server.world.actor(anna.self().actorId())).get(0);
        donor.level = 30;
        donor.exp = 0;

        // 102 is the taker and 101 the giver, with the card's bag position.
        assertTrue(anna.client.inherit().send(102, 101, card.position()));
        assertEquals(101, anna.await(InheritDone.class, e -> true).donor());
        // The giver has left, so the party is back to the hero and the taker.
        assertEquals(2, anna.client.party().partners().size());
        // 60 % of a level-30 giver's 11 020 experience, 6 612, is level 22, above the taker's own.
        assertTrue(recipient < 22);
        assertEquals(22, anna.client.party().partner(102).level());
    }

    /**
     * Maps friends to actor ids for the membership checks above.
     */
    private static List<String> ids(List<Friend> friends) {
        return friends.stream().map(Friend::actorId).toList();
    }
}
