package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import ru.mibevex.ft.adapters.ui.module.chat.ChatLootText;
import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.entity.GuildPartyState;
import ru.mibevex.ft.domain.entity.Mail;
import ru.mibevex.ft.domain.entity.MailContent;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.event.CurrencyGained;
import ru.mibevex.ft.domain.event.GuildChanged;
import ru.mibevex.ft.domain.event.GuildListChanged;
import ru.mibevex.ft.domain.event.MailOpened;
import ru.mibevex.ft.domain.event.PetsChanged;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.service.GuildBuffIcons;
import ru.mibevex.ft.domain.service.GuildBuffPlan;
import ru.mibevex.ft.domain.service.GuildPlan;

/** Mail, guilds and pets of the stand-in, through the client's own ClientBootstrap. */
public class StandInMailGuildPetTest extends StandInHarness {

    @Test
    public void welcomeLetterOpensAndItsSilverIsClaimed() {
        Player anna = new Player().enter("anna", "Anna");
        // The wait ends only at exactly two letters; the welcome letter is then picked by its
        // title rather than by its place in the list.
        anna.awaitTrue(() -> anna.client.mail().mailbox(-1).size() == 2);
        Mail welcome = anna.client.mail().mailbox(-1).stream()
                .filter(mail -> mail.title().equals("Добро пожаловать")).findFirst().orElseThrow();
        // These three event types are not among the harness's default subscriptions, so they are
        // added here, ahead of open and claim, or their events would be lost.
        anna.client.bus().subscribe(MailOpened.class, anna.events::add);
        anna.client.bus().subscribe(PlayerStatsUpdated.class, anna.events::add);
        anna.client.bus().subscribe(CurrencyGained.class, anna.events::add);

        anna.client.mail().open(welcome.id());
        // await removes the matched event from the list, so a later await of the same type needs a
        // new event.
        MailContent content = anna.await(MailOpened.class, e -> true).content();
        assertEquals(MailArea.MONEY_SILVER, content.money().get(0).id());
        assertEquals(5_000, content.money().get(0).amount());

        anna.client.mail().claim(welcome.id());
        // Stats events with other silver values stay in the list; only one showing the start
        // silver plus the letter's 5 000 ends the wait.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().silver() == Actor.START_SILVER + 5_000);
        // The chat's gain line names the currency from the game data.
        CurrencyGained gain = anna.await(CurrencyGained.class, e -> true);
        assertEquals("Получено: Серебро 5000", ChatLootText.currency(anna.client.gameData().property(gain.kind()), gain.amount()));
        // The claimed flag is polled on its own rather than inferred from the stats event; once it
        // is set, the letter must also read as opened.
        anna.awaitTrue(() -> anna.client.mail().mail(welcome.id()).claimed());
        assertTrue(anna.client.mail().mail(welcome.id()).read());
    }

    @Test
    public void aWonLuckyDiceFightsRewardComesByMail() {
        Player anna = new Player().enter("anna", "Anna").readFiveScrolls();
        LuckyDiceUseCase dice = anna.client.luckyDice();
        // Gold throws of 6 and 4 reach the fight on cell 10.
        for (int step : new int[] {6, 4}) {
            // Each throw first waits until a gold roll is allowed and then passes the current
            // state revision, so the second throw is sent against the state the first produced.
            anna.awaitTrue(() -> dice.canAct(LuckyDiceUseCase.GOLD_ROLL));
            assertTrue(dice.request(LuckyDiceUseCase.GOLD_ROLL, step, dice.state().revision()));
        }
        anna.awaitTrue(() -> dice.canAct(LuckyDiceUseCase.FIGHT));
        assertTrue(dice.request(LuckyDiceUseCase.FIGHT, 0, dice.state().revision()));
        // Both conditions sit in one poll, so the wait holds until the fight count and the dice
        // letter are both present, whichever lands first.
        anna.awaitTrue(() -> dice.state().lastFight() == 1
                && anna.client.mail().mailbox(-1).stream().anyMatch(mail -> mail.title().equals("Кости удачи")));
    }

    @Test
    public void guildListHoldsTheStartingGuildsAndJoiningOneMakesItYours() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(GuildListChanged.class, anna.events::add);
        anna.client.bus().subscribe(GuildChanged.class, anna.events::add);

        anna.client.guild().requestList(1);
        GuildListEntry first = anna.await(GuildListChanged.class, e -> true).entries().get(0);
        assertEquals(2, anna.client.guild().list().size());

        anna.client.guild().join(first.id());
        // The filter skips any GuildChanged event with a null guild, so only the one naming her
        // new guild is taken.
        assertEquals(first.name(), anna.await(GuildChanged.class, e -> e.guild() != null).guild().name());
        anna.client.guild().requestMembers(1);
        anna.awaitTrue(() -> anna.client.guild().members().stream()
                .anyMatch(member -> member.name().equals("Anna") && member.online()));
        // Two members after she joins means the starting guild already held one.
        assertEquals(2, anna.client.guild().myGuild().memberNum());
        // The open list counts her too, and the leaderboards' guild column names the guild.
        anna.awaitTrue(() -> anna.client.guild().list().stream().anyMatch(g -> g.id().equals(first.id())
                && g.memberNum() == 2));
        // The leaderboard is opened only after her membership shows in the open list, and its top
        // row must carry that guild's name.
        anna.client.rank().open();
        anna.awaitTrue(() -> anna.client.rank().page() != null && !anna.client.rank().page().rows().isEmpty());
        assertEquals(first.name(), anna.client.rank().page().rows().get(0).guildName());
    }

    @Test
    public void theCharacterListNamesTheGuildACharacterIsIn() {
        Player anna = new Player().enter("anna", "Anna");
        anna.client.bus().subscribe(GuildListChanged.class, anna.events::add);
        anna.client.guild().requestList(1);
        GuildListEntry first = anna.await(GuildListChanged.class, e -> true).entries().get(0);
        anna.client.guild().join(first.id());
        // The wait reads the server's own actor record rather than the client, so the guild is
        // stored before a second client asks for the account's characters.
        anna.awaitTrue(() -> server.world.actor(anna.self().actorId()).guild != null);

        // A fresh client logs into the same account without entering the world, and the character
        // list it receives is what the assertion reads.
        ActorInfo listed = new Player().login("anna").actors().get(0);
        assertEquals(first.name(), listed.guildName());
    }

    @Test
    public void aPlayerWhoLeftTheGuildInsideTheHallGoesBackToTownAndAnotherGuildsHallHoldsItsOwnMembers() {
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        // The town map id and her x in town are taken before the hall, for the return check and
        // the arrival check below.
        int town = anna.client.mapRepository().currentMapId();
        anna.client.guild().requestList(1);
        anna.awaitTrue(() -> anna.client.guild().list().size() == 2);
        String first = anna.client.guild().list().get(0).id();
        String second = anna.client.guild().list().get(1).id();
        int townX = anna.self().x();
        joinAndEnterTheHall(first, anna, bob);
        // The hall is no wider than the frame (MapScene's view, 1250), so its camera never scrolls and the
        // lottery picture drawn on the map stays under the overlay's fixed click area; the hero arrives right
        // of the chat and of the level gift panel beside it (frame x 373..517), the NPCs within the frame.
        assertTrue(anna.client.gameData().map(GuildArea.HALL_MAP).width() <= 1250);
        anna.awaitTrue(() -> anna.self().x() != townX);
        // 532 is 15 past the right edge of the panel, 517, given above.
        assertTrue(anna.self().x() >= 532);
        for (MapNpc npc : anna.client.gameData().npcsOnMap(GuildArea.HALL_MAP)) {
            // Each hall NPC must stand more than 60 to the right of the hero and at least 60
            // inside the 1250 frame.
            assertTrue(npc.x() > anna.self().x() + 60 && npc.x() <= 1250 - 60);
        }
        String bobId = bob.self().actorId();
        // Bob entered the hall after Anna, so she must see him there before she leaves.
        anna.awaitTrue(() -> anna.client.mapRepository().find(bobId) != null);

        anna.client.guild().leave();
        // Leaving must both clear her guild and move her back to the recorded town map.
        anna.awaitTrue(() -> anna.client.guild().myGuild() == null
                && anna.client.mapRepository().currentMapId() == town);
        // In the second guild's hall its member Carl stands, and Bob, of the first, is not there.
        Player carl = new Player().enter("carl", "Carl");
        // Carl joins and enters the second guild's hall first; Anna, now without a guild, follows
        // him in.
        joinAndEnterTheHall(second, carl, anna);
        String carlId = carl.self().actorId();
        anna.awaitTrue(() -> anna.client.mapRepository().find(carlId) != null);
        // Bob is still in the first guild's hall, so he must be absent from the map repository
        // Anna sees.
        assertNull(anna.client.mapRepository().find(bobId));
    }

    @Test
    public void eachOfTheSixGuildBuffsHasMinutesIsBoughtAndItsHudTipReadsTheBonusItsTileReads() {
        Player anna = new Player().enter("anna", "Anna").joinTheFirstGuild();
        // GuildIcons.row below reads the client's buff list, so the loop waits for buff 0 to
        // appear in it first.
        anna.awaitTrue(() -> anna.client.guildBuffs().buffs().has(0));

        GameDataRepository data = anna.client.gameData();
        GuildInfo guild = anna.client.guild().myGuild();
        for (int id = 0; id < 6; id++) {
            // Copy of the loop counter, because the lambdas below need an effectively final
            // variable.
            int buff = id;
            GuildBuffPlan.Tile tile = GuildBuffPlan.tile(id, guild, 0, data);
            assertFalse(tile.minutesText().isEmpty());
            // Each buff is bought with the start silver as the passed amount, and the answer must
            // not be refused.
            assertFalse(anna.client.guildBuffs().buy(id, Actor.START_SILVER).refused());
            anna.awaitTrue(() -> anna.client.guildBuffs().remainingMs(buff) > 0);
            String tip = GuildBuffIcons.row(guild, anna.client.guildBuffs().buffs(), anna.client.guildBuffs()::remainingMs,
                    data::guildBuff, data::guildLevel).get(id).tooltip();
            // The tip must contain the tile's bonus text in the form " +text,", and the tip itself
            // is the failure message.
            assertTrue(tip, tip.contains(" +" + tile.addText() + ","));
        }
    }

    @Test
    public void aStrongerMemberComingInIsTheHallsStrongestMageForThoseAlreadyThere() {
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        // Bob's level is raised on the server before either joins, so he is the higher-level
        // member when he enters the hall after Anna.
        server.world.actor(bob.self().actorId()).level = 30;
        anna.client.guild().requestList(1);
        anna.awaitTrue(() -> anna.client.guild().list().size() == 2);
        String first = anna.client.guild().list().get(0).id();
        joinAndEnterTheHall(first, anna, bob);
        // The strongest entry must switch to Bob once he arrives, although Anna entered first.
        anna.awaitTrue(() -> anna.client.guild().strongest() != null && anna.client.guild().strongest().name().equals("Bob"));
    }

    @Test
    public void aMastersBanquetCostsItsTierAndASecondOfItsKindTheSameDayIsRefused() {
        Player anna = new Player().enter("anna", "Anna").joinTheFirstGuild();
        Actor actor = server.world.actor(anna.self().actorId());
        actor.gold = 1_000;
        GuildArea.Member me = actor.guild.member(actor.id);
        me.daily = 1_000;
        me.total = 1_000;
        // Price and contribution come from the carnival tier in game data; e.g. a tier of 300 gold
        // and 200 contribution would leave 700 gold and 800 of each contribution.
        int price = anna.client.gameData().guildParty().tier(GuildPartyState.CARNIVAL).gold();
        int contribute = anna.client.gameData().guildParty().tier(GuildPartyState.CARNIVAL).contribute();

        anna.client.guild().startParty(GuildPartyState.CARNIVAL);
        anna.awaitTrue(() -> anna.client.guild().party().stage() == GuildPartyState.CARNIVAL);
        // Gold is read from the server's actor, not the client, once the client shows the carnival
        // stage.
        assertEquals(1_000 - price, actor.gold);
        // The member's own contribution, in the contribution and guild windows, reads the spent figure.
        anna.awaitTrue(() -> anna.client.guild().myGuild().myContribute() == 1_000 - contribute
                && anna.client.guild().myGuild().myTotalContribute() == 1_000 - contribute);
        anna.client.guild().startParty(GuildPartyState.FESTIVAL);
        // A second banquet the same day is answered with the PARTY_HELD notice, and the stage
        // stays carnival.
        anna.await(ServerNotice.class, e -> e.text().equals(GuildArea.PARTY_HELD));
        assertEquals(GuildPartyState.CARNIVAL, anna.client.guild().party().stage());
    }

    @Test
    public void anApplicationToAPlayersGuildWaitsForAnOfficerWhoApprovesOneAndRejectsAnother() {
        Player bob = new Player().enter("bob", "Bob");
        Player anna = new Player().enter("anna", "Anna");
        Player carl = new Player().enter("carl", "Carl");
        server.world.actor(bob.self().actorId()).level = 30;
        bob.client.guild().create("Совы", 0);
        bob.awaitTrue(() -> bob.client.guild().myGuild() != null);
        // The new guild's id is read from the server record, because the other players apply to it
        // by id.
        String owls = server.world.actor(bob.self().actorId()).guild.id;
        anna.client.guild().join(owls);
        carl.client.guild().join(owls);
        // Both applications must reach Bob before either is judged; until then Anna holds only an
        // application, not a guild.
        bob.awaitTrue(() -> bob.client.guild().applications().size() == 2);
        assertNull(anna.client.guild().myGuild());
        assertTrue(anna.client.guild().applied(owls));

        bob.client.guild().officerOperation(GuildPlan.OPERATION_REJECT, carl.self().actorId());
        bob.client.guild().officerOperation(GuildPlan.OPERATION_APPROVE, anna.self().actorId());
        anna.awaitTrue(() -> anna.client.guild().myGuild() != null && anna.client.guild().myGuild().name().equals("Совы"));
        // After both answers the application list is empty and the guild counts two, Bob and Anna.
        bob.awaitTrue(() -> bob.client.guild().applications().isEmpty() && bob.client.guild().myGuild().memberNum() == 2);
        assertNull(server.world.actor(carl.self().actorId()).guild);
    }

    /** Each player in turn joins the guild and enters its hall, and is on the hall's map. */
    private static void joinAndEnterTheHall(String guildId, Player... players) {
        // Players go strictly one at a time: each joins, waits for its own guild, then enters the
        // hall and waits for the hall map, while awaitTrue keeps every client pumping.
        for (Player player : players) {
            player.client.guild().join(guildId);
            player.awaitTrue(() -> player.client.guild().myGuild() != null);
            player.client.guild().enterHall();
            player.awaitTrue(() -> player.client.mapRepository().currentMapId() == GuildArea.HALL_MAP);
        }
    }

    @Test
    public void startingPetsArriveAndTheSecondIsSentToFight() {
        Player anna = new Player().enter("anna", "Anna");
        anna.awaitTrue(() -> anna.client.pets().pets().size() == 2);
        Pet second = anna.client.pets().pets().get(1);
        assertFalse(second.inFight());
        anna.client.bus().subscribe(PetsChanged.class, anna.events::add);

        // The PetsChanged subscription above precedes setFight, so the answer to this call is
        // caught.
        anna.client.pets().setFight(second.id(), true);
        anna.await(PetsChanged.class, e -> true);
        assertEquals(second.id(), anna.client.pets().fightPet().id());
        // Exactly one pet is in fight afterwards, and it is the second one.
        assertEquals(1, anna.client.pets().pets().stream().filter(Pet::inFight).count());
    }
}
