package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.module.npc.DialogEntry;
import ru.mibevex.ft.adapters.ui.module.npc.DialogMenu;
import ru.mibevex.ft.adapters.ui.module.npc.DialogScript;
import ru.mibevex.ft.adapters.ui.module.task.MissionLink;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.domain.entity.ArenaRival;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.Direction;
import ru.mibevex.ft.domain.entity.FarmLand;
import ru.mibevex.ft.domain.entity.Farmer;
import ru.mibevex.ft.domain.entity.RankMode;
import ru.mibevex.ft.domain.entity.GuideBookEntry;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.PowerTip;
import ru.mibevex.ft.domain.entity.TowerState;
import ru.mibevex.ft.domain.event.AfkChanged;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.ChapterOpened;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.service.BattleStep;
import ru.mibevex.ft.domain.service.BattleTimeline;
import ru.mibevex.ft.domain.service.FarmPlan;
import ru.mibevex.ft.domain.service.RuneRing;
import ru.mibevex.ft.domain.service.SweepPlan;

/** Battles won and lost and what a player gains in play on the stand-in, through the client's ClientBootstrap. */
public class StandInGainsTest extends StandInHarness {

    /**
     * Latest stats pushed by PlayerStatsUpdated; null until the first such event, which is why
     * tests read it inside polls. When two players subscribe in one test, both write here.
     */
    private final AtomicReference<PlayerStats> stats = new AtomicReference<>();

    /**
     * Logs in as anna and subscribes right away, so BattleStarted events land in anna.events for
     * await and stats follows her updates; events published before these subscriptions are not
     * captured.
     */
    private Player enter() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(BattleStarted.class, anna.events::add);
        anna.client.bus().subscribe(PlayerStatsUpdated.class, e -> stats.set(e.stats()));
        return anna;
    }

    /** Fights the instance from its enemy info page, as the window's button does; true on a win. */
    private static boolean fight(Player anna, int instance) {
        anna.client.battles().showEnemyInfo(instance);
        // The client's attack clock lets one attack a second through.
        anna.awaitTrue(() -> {
            anna.client.battles().startBattle();
            // The loop ends once the enemy info page no longer shows this instance, taken as the
            // sign that a start went through.
            return anna.client.battles().shownInstance() != instance;
        });
        // Reads only the win flag of the battle log carried by the BattleStarted event.
        boolean win = anna.await(BattleStarted.class, e -> true).log().win();
        // Closes the battle view before returning, so the next fight call starts with no battle
        // shown.
        anna.client.battles().closeBattle();
        return win;
    }

    /** Once the bag holds {@code num} of the item, uses them all, stack by stack, as the bag window does. */
    private static void useAll(Player anna, int itemId, int num) {
        // Waits for exactly num: if more than num arrive, the poll keeps waiting.
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), itemId) == num);
        for (Item item : anna.client.bags().bag(Bag.TYPE_BAG).items()) {
            if (item.itemId() == itemId) {
                // Uses each matching stack whole, at its own bag position, so items split over
                // several stacks are all consumed.
                anna.client.bags().use(item.position(), itemId, item.num());
            }
        }
        // Returns only once the bag holds none, so callers can poll for the items' effects.
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), itemId) == 0);
    }

    @Test
    public void theChaptersAreWonWithFameAndADropButTheMuchStrongerGuardWinsAndTakesNothing() {
        Player anna = enter();
        assertTrue(fight(anna, 1));
        assertTrue(fight(anna, 2));
        assertTrue(fight(anna, 3));
        // The three first clears together must bring fame to 45 and drop a single item 470.
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), 470) == 1 && stats.get().fame() == 45);
        // Vitality is read after the wins, so the two losses below can be shown to cost none.
        int vit = stats.get().vit();

        assertFalse(fight(anna, 4));
        assertFalse(fight(anna, 4));
        assertEquals(vit, stats.get().vit());
        // The guard's drop, item 6006, is not given on a loss.
        assertEquals(0, count(anna.client.bags().bag(Bag.TYPE_BAG), 6006));
    }

    @Test
    public void aFightWonIsPlayedAsABlowWithinTheWinnersSwingThatLeavesHimHisHealth() {
        Player anna = enter();
        // A second BattleStarted subscriber keeps the battle's full log for the timeline built
        // below.
        AtomicReference<BattleLog> log = new AtomicReference<>();
        anna.client.bus().subscribe(BattleStarted.class, e -> log.set(e.log()));
        assertTrue(fight(anna, 1));
        // The client's own timeline over the two fighters' shipped looks (the scene's plain attacks).
        AvatarConfig[] looks = {
            anna.client.gameData().avatar(anna.client.gameData().avatarIdOfRole(log.get().attackers().get(0).mageId())),
            anna.client.gameData().avatar(anna.client.gameData().enemy(log.get().defenders().get(0).mageId()).avatar())};
        // The proxy answers attackSeconds, hitPoints and hurtSeconds from looks, indexed by the
        // first argument (0 the attacker, 1 the defender). Any other float method answers 0 and
        // anything else answers an empty float array, so only the plain attack's timing shapes the
        // steps.
        BattleTimeline.Animations animations = (BattleTimeline.Animations) Proxy.newProxyInstance(
                BattleTimeline.class.getClassLoader(), new Class<?>[] {BattleTimeline.Animations.class},
                (proxy, method, args) -> method.getName().equals("attackSeconds") ? looks[(Integer) args[0]].attack().durationSeconds()
                        : method.getName().equals("hitPoints") ? looks[(Integer) args[0]].attackPoint()
                        : method.getName().equals("hurtSeconds") ? looks[(Integer) args[0]].hurt().durationSeconds()
                        : method.getReturnType() == float.class ? (Object) 0f : new float[0]);
        BattleTimeline.Skills skills = HeadlessUi.stub(BattleTimeline.Skills.class);
        // -1 marks "not seen yet" for both values.
        float hit = -1;
        long health = -1;
        for (BattleStep step : new BattleTimeline(animations, skills).build(log.get())) {
            // Keeps only the first HIT step's time; once hit is set, the guard hit < 0 stops later
            // hits from replacing it.
            hit = step.kind() == BattleStep.Kind.HIT && hit < 0 ? step.time() : hit;
            // Keeps the last HEALTH step for team 0, so health ends as that team's final hit
            // points.
            health = step.kind() == BattleStep.Kind.HEALTH && step.teamId() == 0 ? step.hp() : health;
        }
        // The first blow must land inside the attacker's attack animation, from 0 up to its full
        // duration.
        assertTrue("the blow lands at " + hit, hit >= 0 && hit <= looks[0].attack().durationSeconds());
        // Team 0 ends at the first attacker's maximum hit points: the winner loses no health.
        assertEquals(log.get().attackers().get(0).maxHp(), health);
    }

    @Test
    public void aClearedChapterOpensAgainThroughItsGateForItsSweep() {
        Player anna = enter();
        assertTrue(fight(anna, 1));
        assertTrue(fight(anna, 2));
        // Subscribed only now, so the ChapterOpened awaited below can only come from the gate, not
        // from the fights.
        anna.client.bus().subscribe(ChapterOpened.class, anna.events::add);
        anna.client.globalMap().travel(1002);
        anna.awaitTrue(() -> anna.client.mapRepository().currentMapId() == 1002);
        // The forest edge's gate is the first chapter's, though the next instance is the second's.
        anna.client.chapters().onGateReached(0);
        assertEquals(1002, anna.await(ChapterOpened.class, e -> true).chapterId());
        // Once its chapter is opened through the gate, a sweep of 2 is allowed.
        assertTrue(anna.client.sweep().allowed(2));
    }

    @Test
    public void aQuestsFightLinkWalksToItsChaptersGateAndTargetsTheFight() {
        Player anna = enter();
        assertTrue(fight(anna, 1));
        assertTrue(fight(anna, 2));
        assertTrue(fight(anna, 3));
        anna.client.bus().subscribe(ChapterOpened.class, anna.events::add);
        // Following a parsed mission link must both travel and walk the gate, with no further call
        // from the test.
        anna.client.taskNav().follow(MissionLink.parse("event:3,3,3"));
        // The thicket (the second chapter's map) is joined and its gate walked through.
        assertEquals(1004, anna.await(ChapterOpened.class, e -> true).chapterId());
        // The chapter's points must mark instance 3 as the current target.
        assertTrue(anna.client.chapters().points().stream().anyMatch(p -> p.instanceId() == 3 && p.current()));
    }

    /** The last chapter cleared, its fights stay open and are swept at the cost the sweep window plans with; a sweep
     *  the stand-in refuses stops at once with its reason, and the window opens for the next fight with no old lines. */
    @Test
    public void aSweepRunsTheFightsItsWindowPlannedAtItsCostAndARefusalEndsItWithItsReason() {
        Player anna = enter();
        // The server-side actor is changed directly, letting the test set level and vitality
        // without play.
        Actor hero = server.world.actor(anna.self().actorId());
        hero.level = 2_000;
        for (int instance = 1; instance <= 6; instance++) {
            // Instances 1 to 5 are fought with 100 vitality and the last with 45. The client must
            // then see 15 left and chapters 5 and 6 unlocked.
            hero.vit = instance < 6 ? 100 : 45;
            assertTrue(fight(anna, instance));
        }
        anna.awaitTrue(() -> anna.client.chapters().unlocked(5) && anna.client.chapters().unlocked(6)
                && stats.get().vit() == 15);
        SweepUseCase sweep = anna.client.sweep();
        // open is retried until the window allows a start, since its data reaches the client
        // asynchronously.
        anna.awaitTrue(() -> {
            sweep.open(6);
            return sweep.canStart();
        });
        // The window knows of 15 vitality, the stand-in of 3: its first fight is refused.
        hero.vit = 3;
        sweep.start();
        anna.awaitTrue(() -> !sweep.state().running());
        // The refusal stops the run after its first fight: the log holds only that stop line.
        assertEquals(List.of(SweepPlan.stopLine(1)), sweep.state().log());

        hero.vit = 15;
        sweep.chooseAll();
        // Choosing all fights plans a spend of 15, exactly the vitality left.
        assertEquals(15, sweep.state().spend());
        anna.awaitTrue(sweep::canStart);
        sweep.start();
        anna.awaitTrue(() -> !sweep.state().running());
        assertEquals(3, sweep.state().log().size());
        // The third log line names fight 3, the last one run.
        assertTrue(sweep.state().log().get(2).contains("Бой 3"));
        assertEquals(0, hero.vit);
        sweep.open(5);
        // Opening the window for another fight starts with an empty log.
        assertEquals(List.of(), sweep.state().log());
    }

    @Test
    public void aSweepWithAutoSaleSellsTheSkinsItWinsForTheirPrice() {
        Player anna = enter();
        Actor hero = server.world.actor(anna.self().actorId());
        // The sweep module opens with the level.
        hero.level = 2_000;
        assertTrue(fight(anna, 1));
        // The first clear leaves one skin 6001, so the sweep's sales can be checked against that
        // count.
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), 6001) == 1);
        // Baseline silver from the server, read after the fight's own pay.
        long silver = hero.silver;
        SweepUseCase sweep = anna.client.sweep();
        anna.awaitTrue(() -> {
            sweep.open(1);
            return sweep.canStart();
        });
        // Auto-sale is switched on before the start, so every skin won is sold as it comes.
        sweep.toggleAutoSale();
        sweep.start();
        anna.awaitTrue(() -> !sweep.state().running());
        // Five fights of 100 silver, each skin sold for its price of 20.
        assertEquals(5, sweep.state().log().size());
        // Worked: 5 × (100 + 20) = 600 silver above the baseline.
        assertEquals(silver + 5 * (100 + 20), hero.silver);
        // The one skin from before the sweep is still there, since the sales touch only what the
        // sweep wins.
        assertEquals(1, count(anna.client.bags().bag(Bag.TYPE_BAG), 6001));
    }

    @Test
    public void silverBuysExperienceToLevelTenWhoseGiftsPayGoldAndElementEnergyPastThePowerTipMark() {
        Player anna = enter();
        for (int i = 0; i < 5; i++) {
            // Five purchases of shop entry 2 must leave five items 6005 in the bag, used at once
            // by useAll.
            anna.client.npcShop().buy(2);
        }
        useAll(anna, 6005, 5);
        anna.awaitTrue(() -> stats.get().level() >= 10);

        // The level 5 gift comes by mail, as the chat line tells: a letter for each of its items.
        anna.awaitTrue(() -> anna.client.levelAward().claim() != 0);
        // Exactly three letters with the level 5 gift's title are expected before any is claimed.
        anna.awaitTrue(() -> anna.client.mail().mailbox(-1).stream()
                .filter(m -> m.title().equals("Подарок 5-го уровня")).count() == 3);
        anna.client.mail().mailbox(-1).stream().filter(m -> m.title().equals("Подарок 5-го уровня"))
                .forEach(m -> anna.client.mail().claim(m.id()));
        // One of the mailed items is 6008; using it must raise gold above 110.
        useAll(anna, 6008, 1);
        anna.awaitTrue(() -> stats.get().gold() > 110);

        for (int i = 0; i < 4; i++) {
            anna.client.npcShop().buy(10);
        }
        // Four purchases of shop entry 10 must come to 40 items 104 in total.
        useAll(anna, 104, 40);
        // Past the tip mark the power tip must switch to the element slot, with element energy
        // above 30 000.
        anna.awaitTrue(() -> anna.client.powerTips().slot() == PowerTip.ELEMENT);
        assertTrue(stats.get().element() > 30_000);
    }

    @Test
    public void awayFromTheKeyboardTheMapPaysItsExperienceEachTickUntilTheHeroSteps() {
        Player anna = enter();
        anna.client.bus().subscribe(AfkChanged.class, anna.events::add);
        // FtGame tells the AFK use case the own actor once it is selected; the partners follow the map's roster.
        anna.client.afk().setOwnActor(anna.self().actorId());
        // AFK is toggled only after the roster has given at least one partner.
        anna.awaitTrue(() -> !anna.client.party().partners().isEmpty());
        anna.client.afk().toggle();
        AfkChanged away = anna.await(AfkChanged.class, AfkChanged::active);
        // The first partner's experience must equal the figure the active AfkChanged event
        // reports.
        anna.awaitTrue(() -> anna.client.party().partners().get(0).exp() == away.exp());

        // Pressing a direction must end AFK, shown by an inactive AfkChanged event.
        anna.client.move().onDirectionPressed(Direction.RIGHT);
        anna.await(AfkChanged.class, e -> !e.active());
        // The key is released so the hero does not keep walking.
        anna.client.move().onDirectionReleased(Direction.RIGHT);
    }

    @Test
    public void aHarvestPaysWhatTheFarmWindowPromisesForTheMageThatWorkedItAndAHurryIsAGoldSowingWhileOneIsLeft() {
        Player anna = new Player().enter("anna", "Anna").readFiveScrolls();
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        anna.hire(101);
        anna.awaitTrue(() -> !anna.client.farm().state().lands().isEmpty());
        // The reward is computed with the client's own FarmPlan from game data, the silver seed's
        // tier and partner 101's level: the figure the farm window shows.
        long promised = FarmPlan.reward(anna.client.gameData().farmCosts(),
                anna.client.gameData().farmer(Farmer.SEED_SILVER), anna.client.farm().seeds().tier(Farmer.SEED_SILVER),
                anna.client.party().partner(101).level());
        anna.client.farm().plant(101, 0, Farmer.SEED_SILVER);
        anna.awaitTrue(() -> anna.client.farm().state().land(0).state() == FarmLand.GROWING);
        // Hurrying the growing land uses one gold sowing, so goldUsed goes to 1.
        anna.client.farm().clearCooldown(0);
        anna.awaitTrue(() -> anna.client.farm().state().goldUsed() == 1);
        // Baseline silver is read from the server just before the harvest, so the await below sees
        // exactly the promised pay.
        long silver = server.world.actor(anna.self().actorId()).silver;
        anna.client.farm().harvest(0);
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver() == silver + promised);

        // With the day's gold sowings used up ("Золотых: 0"), a hurry is refused and costs nothing.
        int limit = anna.client.gameData().farmCosts().goldLimit();
        for (int used = 1; used <= limit; used++) {
            // Copied per round because the poll's lambda needs an effectively final value.
            int sown = used;
            anna.awaitTrue(() -> anna.client.farm().state().land(0).state() == FarmLand.EMPTY);
            anna.client.farm().plant(101, 0, Farmer.SEED_EXP);
            anna.awaitTrue(() -> anna.client.farm().state().land(0).state() == FarmLand.GROWING);
            // Every round plants, but only the rounds before the last hurry and harvest. Worked
            // with limit 3: round 1 brings goldUsed to 2, round 2 to 3, and round 3 only plants,
            // leaving the land growing for the refused hurry.
            if (used < limit) {
                anna.client.farm().clearCooldown(0);
                anna.awaitTrue(() -> anna.client.farm().state().goldUsed() == sown + 1);
                anna.client.farm().harvest(0);
            }
        }
        // Gold is read from the server before the hurry that must be refused.
        long gold = server.world.actor(anna.self().actorId()).gold;
        anna.client.farm().clearCooldown(0);
        anna.await(ServerNotice.class, e -> e.text().equals(FarmArea.GOLD_LIMIT));
        assertEquals(gold, server.world.actor(anna.self().actorId()).gold);
        // The refused hurry does not count: goldUsed stays at the limit.
        assertEquals(limit, anna.client.farm().state().goldUsed());
    }

    @Test
    public void theLeaderboardsPowerPageReadsThePowerTheHudShows() {
        Player anna = enter();
        // Hiring a mage comes before the page is opened.
        anna.hire(101);
        anna.client.rank().open();
        anna.client.rank().selectMode(RankMode.POWER);
        // page is null until loaded; the first row's value must equal the battle rating in the
        // latest stats.
        anna.awaitTrue(() -> anna.client.rank().mode() == RankMode.POWER && anna.client.rank().page() != null
                && !anna.client.rank().page().rows().isEmpty()
                && anna.client.rank().page().rows().get(0).value() == stats.get().battleRating());
    }

    @Test
    public void aPlayerMenuShowsTheLevelAnotherPlayerHasReachedSinceHeCameInSight() {
        Player anna = enter();
        Player bob = new Player().enter("bob", "Bob");
        String bobId = bob.self().actorId();
        // anna must see bob on the map before he levels, so the later level is a change to a known
        // actor.
        anna.awaitTrue(() -> anna.client.mapRepository().find(bobId) != null);
        bob.readFiveScrolls();
        // Bob's level is read from the server after his scrolls, then must reach anna's map copy.
        int level = server.world.actor(bobId).level;
        anna.awaitTrue(() -> anna.client.mapRepository().find(bobId).level() == level);
        anna.client.playerMenu().show(anna.client.mapRepository().find(bobId));
        // The menu shows the level of the actor handed to it, read from the map repository.
        assertEquals(level, anna.client.playerMenu().target().level());
    }

    @Test
    public void aLevelWonByAChaptersFirstClearShowsInAnotherPlayersMenuAndTheLevelRace() {
        Player anna = enter();
        Player bob = new Player().enter("bob", "Bob");
        String annaId = anna.self().actorId();
        bob.awaitTrue(() -> bob.client.mapRepository().find(annaId) != null);
        Actor hero = server.world.actor(annaId);
        int before = hero.level;
        // One experience point short of the next level, so the first clear's experience must raise
        // the level.
        hero.exp = hero.levelUpExp() - 1;
        assertTrue(fight(anna, 1));
        // The level is read from the server after the fight, then must reach bob's map and anna's
        // level race.
        int level = hero.level;
        assertTrue(level > before);
        bob.awaitTrue(() -> bob.client.mapRepository().find(annaId).level() == level);
        anna.awaitTrue(() -> anna.client.openServer().levelRace().level() == level);
    }

    @Test
    public void aGuideBookPageClaimedIsPaid() {
        Player anna = enter();
        anna.awaitTrue(() -> !anna.client.guideBook().entries().isEmpty());
        // Claims the first listed page's module and waits until that entry reads as already
        // claimed.
        int module = anna.client.guideBook().entries().get(0).moduleId();
        anna.client.guideBook().claim(module);
        anna.awaitTrue(() -> anna.client.guideBook().entries().stream()
                .anyMatch(e -> e.moduleId() == module && e.state() == GuideBookEntry.STATE_ALREADY));
        // Silver must be the start amount plus exactly one page's pay.
        assertEquals(Actor.START_SILVER + GuideArea.PAGE_SILVER, stats.get().silver());
    }

    @Test
    public void aMuchStrongerArenaRivalWinsAndTalentSlotsOpenByTheHerosLevelAndAMagesTalentsAreAtItsLevel() {
        Player bob = new Player().enter("bob", "Bob");
        // bob's stats go to the shared field too; once anna enters below, both subscriptions write
        // it.
        bob.client.bus().subscribe(PlayerStatsUpdated.class, e -> stats.set(e.stats()));
        bob.readFiveScrolls();
        // The waits for level 10 and a selected mage come before the talent study opens.
        bob.awaitTrue(() -> stats.get().level() >= 10);
        bob.awaitTrue(() -> bob.client.party().selected() != null);
        bob.client.talentStudy().open();
        bob.awaitTrue(() -> bob.client.talentStudy().snapshot() != null);
        // At this hero level two talent slots are open.
        assertEquals(2, bob.client.talentStudy().snapshot().openSlots);
        // A mage hired at its card's level below the hero: its talents come at its own level, so its state settles.
        bob.hire(101);
        bob.client.talentStudy().select(101);
        bob.awaitTrue(() -> bob.client.talentStudy().fresh(101));

        Player anna = enter();
        anna.awaitTrue(() -> anna.client.arena().state().rivals().stream().anyMatch(r -> r.name().equals("Bob")));
        // The rival is found by name and fails the test if absent; its index is what challenge
        // takes.
        ArenaRival rival = anna.client.arena().state().rivals().stream().filter(r -> r.name().equals("Bob")).findFirst().orElseThrow();
        int place = anna.client.arena().state().position();
        anna.client.arena().challenge(rival.index());
        assertFalse(anna.await(BattleStarted.class, e -> true).log().win());
        anna.awaitTrue(() -> anna.client.arena().state().timesUsed() == 1);
        // A lost challenge uses one of the day's attempts but leaves the arena position unchanged.
        assertEquals(place, anna.client.arena().state().position());
    }

    /**
     * Clicks the mission's row at its NPC and each answer after it, as NpcDialogWindow does; the
     * dialog script's accept and finish go to the mission use case, as FtGame's actions send them.
     */
    private static void talk(Player anna, int npcId, int missionId) {
        // Builds the NPC's menu as the window would and takes the entry for this mission;
        // orElseThrow fails the test if the NPC does not offer it.
        DialogEntry entry = DialogMenu.of(anna.client.gameData().npc(npcId), anna.client.missions().missionsOfNpc(npcId),
                anna.client.gameData()).entries().stream().filter(e -> e.missionId() == missionId).findFirst().orElseThrow();
        // Follows the dialog chain, always taking the first answer, until an entry has no next
        // node.
        while (entry.next() != 0) {
            entry = DialogMenu.node(anna.client.gameData().dialog(entry.next()), entry.missionId()).entries().get(0);
        }
        DialogScript.run(entry.script(), entry.missionId(), (DialogScript.Actions) Proxy.newProxyInstance(
                DialogScript.Actions.class.getClassLoader(), new Class<?>[] {DialogScript.Actions.class},
                (proxy, method, args) -> {
                    // The proxy forwards only accept and finish, with the mission id as the first
                    // argument; other script actions do nothing.
                    if (method.getName().equals("accept")) {
                        anna.client.missions().accept((Integer) args[0]);
                    } else if (method.getName().equals("finish")) {
                        anna.client.missions().finish((Integer) args[0]);
                    }
                    return null;
                }));
    }

    @Test
    public void theFirstQuestsAreTakenAndHandedInThroughTheirDialogsWithTheirStepsCountingTheFightsWon() {
        Player anna = enter();
        MissionUseCase missions = anna.client.missions();
        // Quest 3 must be offered and the main line must point at quest 2 before any talk.
        anna.awaitTrue(() -> missions.available().contains(3) && missions.nextMainMission() == 2);
        talk(anna, 101, 3);
        anna.awaitTrue(() -> missions.actorMission(3) != null);
        // The chapter quest's step names its instance (need 1 of 1).
        assertEquals(1, missions.actorMission(3).progress().get(0).need());
        talk(anna, 101, 1);
        anna.awaitTrue(() -> missions.actorMission(1) != null);
        // Handing quest 1 in at NPC 104 opens quest 2.
        talk(anna, 104, 1);
        anna.awaitTrue(() -> missions.available().contains(2));
        talk(anna, 104, 2);
        anna.awaitTrue(() -> missions.actorMission(2) != null);
        // Before a fight the wolves' step reads 0 of 3 and the quest is not handed in.
        assertEquals(0, missions.actorMission(2).progress().get(0).current());
        assertFalse(missions.actorMission(2).ready());
        // Finishing early is refused with a notice and leaves the quest open.
        missions.finish(2);
        anna.await(ServerNotice.class, e -> e.text().equals(MissionArea.NOT_DONE));
        for (int i = 0; i < 3; i++) {
            // Three wins at instance 1 fill quest 2's step and quest 3's.
            assertTrue(fight(anna, 1));
        }
        anna.awaitTrue(() -> missions.actorMission(2).ready() && missions.actorMission(3).ready()
                && missions.actorMission(2).progress().get(0).current() == 3);
        talk(anna, 101, 3);
        talk(anna, 104, 2);
        // The quests pay 10, 20 and 15 fame, the three fights 10 each.
        anna.awaitTrue(() -> stats.get().fame() == 45 + 3 * 10 && missions.journal().isEmpty());
    }

    @Test
    public void aStepIntoTheDarkWorldTakesItsVitalityAndAFightWonThereAtTimesTwoPaysEnergy() {
        Player anna = enter();
        Player bob = new Player().enter("bob", "Bob");
        // The scrolls come before entering the dark world.
        anna.readFiveScrolls();
        anna.client.darkWorld().enter();
        anna.awaitTrue(() -> anna.client.darkWorld().council()
                && stats.get().vit() == Actor.START_VIT - DarkWorldArea.ENTRY_VIT);
        anna.client.darkWorld().roundMult(2);
        String bobId = bob.self().actorId();
        anna.awaitTrue(() -> anna.client.mapRepository().find(bobId) != null);
        // Clicking bob on the map starts the fight; no instance is involved.
        anna.client.combat().onActorClick(anna.client.mapRepository().find(bobId));
        BattleLog log = anna.await(BattleStarted.class, e -> true).log();
        assertTrue(log.win());
        // At round multiplier 2 the win pays 1 energy, which must then show as element 1.
        assertEquals(1, log.energy());
        anna.client.battles().closeBattle();
        anna.awaitTrue(() -> stats.get().element() == 1);
    }

    @Test
    public void theTowerIsClimbedRoomByRoomForFreeForItsRewardsToTheRecordAndTheNextFloorTakesItsPass() {
        Player anna = enter();
        anna.client.tower().enterFloor(1);
        for (int room = 0; room < 10; room++) {
            // Copied per room because the poll's lambda needs an effectively final value.
            int fought = room;
            // The state counts the fights won on the floor, the room screen's cell; the client finds its room.
            anna.awaitTrue(() -> anna.client.tower().state().inRun()
                    && anna.client.tower().state().currentFight() == fought);
            // currentFight counts wins from 0, while the room's fight number counts from 1.
            assertEquals(room + 1, anna.client.tower().currentRoom().fight());
            // Waits more than a second before each start, the same spacing the attack clock in
            // fight needs.
            long after = System.currentTimeMillis() + 1_000;
            anna.awaitTrue(() -> System.currentTimeMillis() > after);
            int instance = anna.client.tower().currentRoom().instanceId();
            anna.client.battles().startTowerBattle(instance);
            // Only a BattleStarted for this room's instance is accepted, and it must be a win.
            assertTrue(anna.await(BattleStarted.class, e -> e.log().instanceId() == instance).log().win());
            anna.client.battles().closeBattle();
        }
        Bag bag = anna.client.bags().bag(Bag.TYPE_BAG);
        // Ten rooms won: floor 1 is the best reached, with nine items 6001 and one 6005 in the
        // bag.
        anna.awaitTrue(() -> anna.client.tower().state().myMaxFloor() == 1 && count(bag, 6001) == 9 && count(bag, 6005) == 1);
        TowerState state = anna.client.tower().state();
        // The record names floor 1, fight 10 and the player.
        assertEquals("1-10 Anna", state.recordFloor() + "-" + state.recordFight() + " " + state.recordName());
        assertTrue(state.recordDate() > 0);

        anna.client.tower().leaveFloor();
        anna.client.tower().enterFloor(2);
        // Entering floor 2 takes one 6001 as its pass (9 to 8), while vitality stays at 100 since
        // the rooms cost none.
        anna.awaitTrue(() -> anna.client.tower().state().currentFloor() == 2 && count(bag, 6001) == 8);
        assertEquals(100, stats.get().vit());
    }

    @Test
    public void theSignStoneTrialsShardsChangeForTheRuneOfTheHerosJob() {
        Player anna = enter();
        for (int won = 1; won <= 2; won++) {
            // Cumulative: 50 shards after the first win, 100 after the second.
            int shards = 50 * won;
            anna.client.act1().fight(1);
            assertTrue(anna.await(BattleStarted.class, e -> true).log().win());
            anna.client.battles().closeBattle();
            anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), RuneRing.CHIP_ITEM_ID) == shards);
        }
        // The exchange must leave one item 3201 and take 50 of the 100 shards.
        anna.client.act1().exchange(1, 100, 50, 0);
        anna.awaitTrue(() -> count(anna.client.bags().bag(Bag.TYPE_BAG), 3201) == 1);
        assertEquals(50, count(anna.client.bags().bag(Bag.TYPE_BAG), RuneRing.CHIP_ITEM_ID));
    }
}
