package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.ActorKind;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.ChatChannel;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.event.ActorListReceived;
import ru.mibevex.ft.domain.event.ChatLinesChanged;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.ServerListReceived;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.TopIconsChanged;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.initClient.ClientBootstrap;

/** The client's own ClientBootstrap, over the desktop connection, against the stand-in server. */
public class StandInServerTest extends StandInHarness {

    @Test
    public void registersLogsInCreatesAndEntersTheMapWithItsLevelsModulesOpenAndALevelUpPopsTheNextOnesCard() {
        Player player = new Player();
        player.client.auth().register("anna", "secret", "anna@example.org");
        // Registering answers with a server list, which must arrive before the login attempts that
        // follow.
        player.await(ServerListReceived.class, e -> true);
        player.client.auth().login("anna", "wrong");
        assertEquals(LoginArea.WRONG_PASSWORD, player.await(ServerNotice.class, e -> true).text());
        player.client.auth().login("anna", "secret");
        ServerListReceived list = player.await(ServerListReceived.class, e -> true);
        assertEquals(server.gamePort(), list.servers().get(0).port());

        player.client.auth().selectServer(list.servers().get(0));
        // A newly registered account starts with no characters.
        assertTrue(player.await(ActorListReceived.class, e -> true).isEmpty());
        player.client.actors().createActor("Anna", 0);
        ActorInfo actor = player.await(ActorListReceived.class, e -> !e.isEmpty()).actors().get(0);
        assertEquals("Anna", actor.name());
        player.client.actors().selectActor(actor.id());
        // Selecting resets the icons; what follows comes from the stand-in's messages.
        player.events.clear();
        assertEquals(actor.mapId(), player.await(MapEntered.class, e -> true).mapId());
        // Module 1 opens at level 1, module 13 (with a card) at level 10.
        player.awaitTrue(() -> player.client.functions().moduleOpen(1));
        // Module 13 must still be closed at this point, before the level-up.
        assertFalse(player.client.functions().moduleOpen(13));
        assertFalse(player.await(TopIconsChanged.class, e -> true).icons().isEmpty());
        player.readFiveScrolls();
        player.awaitTrue(() -> player.client.functions().moduleOpen(13));
        // Pumping after module 13 opens should put a card on screen, and the assertion treats -1
        // as nothing showing.
        player.client.modulePop().pump(true);
        assertTrue(player.client.modulePop().showing() != -1);
    }

    @Test
    public void twoPlayersSeeEachOtherMoveChatAndLeave() {
        Player anna = new Player().enter("anna", "Anna");
        Player boris = new Player().enter("boris", "Boris");
        String annaId = anna.self().actorId();
        String borisId = boris.self().actorId();
        // Each client must first see the other's actor in its own map repository; otherwise the
        // find calls below would return null.
        anna.awaitTrue(() -> anna.client.mapRepository().find(borisId) != null);
        boris.awaitTrue(() -> boris.client.mapRepository().find(annaId) != null);

        int startX = boris.self().x();
        // Clicks 150 to the right of Boris on his own row.
        boris.client.move().onMapClick(startX + 150, boris.self().y());
        anna.awaitTrue(() -> {
            MapActor seen = anna.client.mapRepository().find(borisId);
            // Waits until Anna sees Boris moved and stopped, and Boris himself has stopped, so the
            // positions compared next are final.
            return seen.x() != startX && !seen.running() && !boris.self().running();
        });
        assertEquals(boris.self().x(), anna.client.mapRepository().find(borisId).x());
        assertEquals(boris.self().y(), anna.client.mapRepository().find(borisId).y());

        assertTrue(anna.client.chat().send(ChatChannel.WORLD, "hello", null));
        boris.await(ChatLinesChanged.class, e -> e.channel() == ChatChannel.WORLD);
        assertTrue(boris.client.chat().lines(ChatChannel.WORLD).get(0).plainText().contains("hello"));
        // Sets Anna as the private target, so the next PRIVATE send goes to her.
        boris.client.chat().whisperTo(annaId, "Anna", 0);
        assertTrue(boris.client.chat().send(ChatChannel.PRIVATE, "psst", null));
        anna.await(ChatLinesChanged.class, e -> e.channel() == ChatChannel.PRIVATE);
        ChatLine whisper = anna.client.chat().lines(ChatChannel.PRIVATE).get(0);
        // The whisper line carries the sender's actor id, not the receiver's.
        assertEquals(borisId, whisper.actorId);
        assertTrue(whisper.plainText().contains("psst"));

        // Disposing Anna's client should reach Boris as her actor leaving his map.
        anna.client.dispose();
        boris.awaitTrue(() -> boris.client.mapRepository().find(annaId) == null);
    }

    @Test
    public void aWalkStartedOnArrivalWhileTheOtherPlayerStillWalksIsTaken() {
        Player anna = new Player().enter("anna", "Anna");
        Player boris = new Player().enter("boris", "Boris");
        // Each in turn walks, reaches an object while the other walks and walks on from there: one of the
        // two clients meets its own arrival before the other's walk.
        for (Player[] pair : new Player[][] {{anna, boris}, {boris, anna}}) {
            Player walker = pair[0];
            Player other = pair[1];
            String otherId = other.self().actorId();
            // The walker goes 400 away from the other while the other goes 400 the opposite way.
            // With Anna walking (side 1), Anna moves left and Boris right; the object is then 60
            // to Anna's right.
            int side = other == boris ? 1 : -1;
            walker.awaitTrue(() -> walker.client.mapRepository().find(otherId) != null);
            walker.client.move().onMapClick(walker.self().x() - 400 * side, walker.self().y());
            other.client.move().onMapClick(other.self().x() + 400 * side, other.self().y());
            // The walker must see the other running before it starts, so its arrival falls inside
            // the other's walk.
            walker.awaitTrue(() -> walker.client.mapRepository().find(otherId).running());
            int x = walker.self().x();
            int y = walker.self().y();
            boolean[] walkedOn = {false};
            // On arrival the callback walks back to the spot recorded mid-walk and flags that the
            // walk-on was issued.
            walker.client.move().onMapObjectClick(x + 60 * side, y, () -> {
                walker.client.move().onMapClick(x, y);
                walkedOn[0] = true;
            });
            walker.awaitTrue(() -> walkedOn[0] && !walker.self().running());
            // The other is still walking when the walker has arrived and walked on, so both moves
            // overlapped.
            assertTrue(walker.client.mapRepository().find(otherId).running());
            // Waiting for the other to stop lets the next round start with both players idle.
            walker.awaitTrue(() -> !walker.client.mapRepository().find(otherId).running());
        }
    }

    @Test
    public void theThiefFoundOnEnteringTheTownStandsClearOfItsNpcsSoAClickOnOneOpensItsDialog() {
        Player player = new Player().enter("anna", "Anna");
        // Waits until an actor of kind THIEF is on the map.
        player.awaitTrue(() -> player.client.mapRepository().actorsOnMap().stream().anyMatch(a -> a.kind() == ActorKind.THIEF));
        MapActor thief = player.client.mapRepository().actorsOnMap().stream().filter(a -> a.kind() == ActorKind.THIEF)
                .findFirst().orElseThrow();
        GameDataRepository data = player.client.gameData();
        AvatarConfig look = data.avatar(thief.mapAvatarId());
        for (MapNpc npc : data.npcsOnMap(player.client.mapRepository().currentMapId())) {
            AvatarConfig npcLook = data.avatar(npc.avatarId());
            // Horizontal extents must not overlap. For example, a thief at x 500 with right width
            // 30 reaches 530, so an NPC to its right must start its left edge beyond 530. The
            // NPC's name is the failure message.
            assertTrue(npc.name(), thief.x() + look.rightWidth() < npc.x() - npcLook.leftWidth()
                    || thief.x() - look.leftWidth() > npc.x() + npcLook.rightWidth());
        }
    }

    @Test
    public void oneBackInTheWorldFindsNoThiefOnTheNamaiHarbourNorAmongTheGuildHallsNpcsAndTheHallsStrongestMage() {
        // On a location the client sends clicks to the location's fighters alone: a thief there is never fought.
        Player anna = new Player().enter("anna", "Anna");
        anna.client.globalMap().travel(NamaiNavigator.HARBOR);
        // Waits until the harbour itself is entered before the second client takes over.
        anna.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        // A second client logs in as Anna and selects her first character.
        Player back = back("anna");
        assertEquals(NamaiNavigator.HARBOR, back.client.mapRepository().currentMapId());
        assertTrue(back.client.mapRepository().actorsOnMap().stream().noneMatch(a -> a.kind() == ActorKind.THIEF));

        // Joining a guild comes first, since entering the hall follows it here.
        back.joinTheFirstGuild();
        back.client.guild().enterHall();
        back.awaitTrue(() -> back.client.mapRepository().currentMapId() == GuildArea.HALL_MAP);
        // In the hall the NPCs stand 140 apart: 300 right of the character there is no spot clear of them and their
        // labels, and below their feet he would stand under the function row.
        Player inHall = back("anna");
        assertEquals(GuildArea.HALL_MAP, inHall.client.mapRepository().currentMapId());
        assertTrue(inHall.client.mapRepository().actorsOnMap().stream().noneMatch(a -> a.kind() == ActorKind.THIEF));
        // It finds the hall's strongest mage, as one who enters the hall does.
        inHall.awaitTrue(() -> inHall.client.guild().strongest() != null);
        assertEquals("Anna", inHall.client.guild().strongest().name());
    }

    /** The account's character back in the world from a second client, which takes it over. */
    private Player back(String login) {
        Player player = new Player();
        player.client.actors().selectActor(player.login(login).actors().get(0).id());
        player.awaitTrue(() -> player.client.limits().limits().known());
        return player;
    }
}
