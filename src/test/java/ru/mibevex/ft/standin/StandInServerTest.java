package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.assets.JsonGlobalMaps;
import ru.mibevex.ft.boundary.platform.CredentialStore;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.common.config.LaunchOptions;
import ru.mibevex.ft.desktop.DesktopWebSocketConnection;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.ChatChannel;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.event.ActorListReceived;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ChatLinesChanged;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.ServerListReceived;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.TopIconsChanged;
import ru.mibevex.ft.initClient.ClientBootstrap;

/** The client's own ClientBootstrap, over the desktop connection, against the stand-in server. */
public class StandInServerTest {

    private static HeadlessApplication app;
    private StandInServer server;
    private final List<Player> players = new ArrayList<>();

    @BeforeClass
    public static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() { }, new HeadlessApplicationConfiguration());
    }

    @AfterClass
    public static void stopGdx() {
        app.exit();
    }

    @Before
    public void startServer() {
        server = StandInServer.start("--port=0");
    }

    @After
    public void stopServer() {
        for (Player player : players) {
            player.client.dispose();
        }
        server.stop();
    }

    @Test
    public void registersLogsInCreatesAndEntersTheMapWithEveryModuleOpen() {
        Player player = new Player();
        player.client.auth().register("anna", "secret", "anna@example.org");
        player.await(ServerListReceived.class, e -> true);
        player.client.auth().login("anna", "wrong");
        assertEquals(LoginArea.WRONG_PASSWORD, player.await(ServerNotice.class, e -> true).text());
        player.client.auth().login("anna", "secret");
        ServerListReceived list = player.await(ServerListReceived.class, e -> true);
        assertEquals(server.gamePort(), list.servers().get(0).port());

        player.client.auth().selectServer(list.servers().get(0));
        assertTrue(player.await(ActorListReceived.class, e -> true).isEmpty());
        player.client.actors().createActor("Anna", 0);
        ActorInfo actor = player.await(ActorListReceived.class, e -> !e.isEmpty()).actors().get(0);
        assertEquals("Anna", actor.name());
        player.client.actors().selectActor(actor.id());
        // Selecting resets the icons; what follows comes from the stand-in's messages.
        player.events.clear();
        assertEquals(actor.mapId(), player.await(MapEntered.class, e -> true).mapId());
        List<Integer> modules = GameData.load(new File("assets")).moduleIds();
        player.awaitTrue(() -> modules.stream().allMatch(player.client.functions()::moduleOpen));
        assertFalse(player.await(TopIconsChanged.class, e -> true).icons().isEmpty());
    }

    @Test
    public void twoPlayersSeeEachOtherMoveChatAndLeave() {
        Player anna = new Player().enter("anna", "Anna");
        Player boris = new Player().enter("boris", "Boris");
        String annaId = anna.self().actorId();
        String borisId = boris.self().actorId();
        anna.awaitTrue(() -> anna.client.mapRepository().find(borisId) != null);
        boris.awaitTrue(() -> boris.client.mapRepository().find(annaId) != null);

        int startX = boris.self().x();
        boris.client.move().onMapClick(startX + 150, boris.self().y());
        anna.awaitTrue(() -> {
            MapActor seen = anna.client.mapRepository().find(borisId);
            return seen.x() != startX && !seen.running() && !boris.self().running();
        });
        assertEquals(boris.self().x(), anna.client.mapRepository().find(borisId).x());
        assertEquals(boris.self().y(), anna.client.mapRepository().find(borisId).y());

        assertTrue(anna.client.chat().send(ChatChannel.WORLD, "hello", null));
        boris.await(ChatLinesChanged.class, e -> e.channel() == ChatChannel.WORLD);
        assertTrue(boris.client.chat().lines(ChatChannel.WORLD).get(0).plainText().contains("hello"));
        boris.client.chat().whisperTo(annaId, "Anna", 0);
        assertTrue(boris.client.chat().send(ChatChannel.PRIVATE, "psst", null));
        anna.await(ChatLinesChanged.class, e -> e.channel() == ChatChannel.PRIVATE);
        ChatLine whisper = anna.client.chat().lines(ChatChannel.PRIVATE).get(0);
        assertEquals(borisId, whisper.actorId);
        assertTrue(whisper.plainText().contains("psst"));

        anna.client.dispose();
        boris.awaitTrue(() -> boris.client.mapRepository().find(annaId) == null);
    }

    /** One client as the program joins it; the test stands in for MapScene, which reports maps loaded. */
    final class Player {
        final ClientBootstrap client;
        final List<Object> events = new ArrayList<>();

        private long pumpedAt = System.nanoTime();

        Player() {
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            GlobalMapRepository maps = JsonGlobalMaps.load();
            client = new ClientBootstrap(LaunchOptions.fromArgs(new String[] {
                    "--server=" + host + ":" + server.loginPort(), "--ws=ws", "--port-in-url"}),
                    DesktopWebSocketConnection::new, new Credentials(), JsonGameData.load(maps), maps);
            for (Class<?> type : List.of(ServerListReceived.class, ServerNotice.class,
                    ActorListReceived.class, MapEntered.class, TopIconsChanged.class, ChatLinesChanged.class,
                    ConnectionFailed.class)) {
                client.bus().subscribe(type, events::add);
            }
            client.bus().subscribe(ActorSelected.class, e -> client.map().onMapLoaded(e.actor().mapId()));
            client.bus().subscribe(MapLoadRequested.class, e -> client.map().onMapLoaded(e.mapId()));
            players.add(this);
        }

        /** Registers, logs in, creates a character and enters the world with it. */
        Player enter(String login, String nick) {
            client.auth().register(login, "pw", "");
            await(ServerListReceived.class, e -> true);
            client.auth().login(login, "pw");
            ServerListReceived list = await(ServerListReceived.class, e -> true);
            client.auth().selectServer(list.servers().get(0));
            await(ActorListReceived.class, e -> true);
            client.actors().createActor(nick, 1);
            client.actors().selectActor(await(ActorListReceived.class, e -> !e.isEmpty()).actors().get(0).id());
            await(MapEntered.class, e -> true);
            return this;
        }

        /** Runs one frame of the client with the real time since its last frame, as the game loop does. */
        void pump() {
            long now = System.nanoTime();
            client.update((now - pumpedAt) / 1e9f);
            pumpedAt = now;
        }

        MapActor self() {
            return client.mapRepository().self();
        }

        /** Pumps every client until this one has published a matching event, which is taken. */
        <T> T await(Class<T> type, Predicate<T> test) {
            List<T> found = new ArrayList<>();
            awaitTrue(() -> {
                for (Object event : events) {
                    if (type.isInstance(event) && test.test(type.cast(event))) {
                        found.add(type.cast(event));
                        events.remove(event);
                        return true;
                    }
                }
                return false;
            });
            return found.get(0);
        }

        void awaitTrue(java.util.function.BooleanSupplier done) {
            long deadline = System.currentTimeMillis() + 20_000;
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > deadline) {
                    List<String> seen = new ArrayList<>();
                    for (Object event : events) {
                        seen.add(event instanceof ConnectionFailed ? ((ConnectionFailed) event).reason()
                                : event.getClass().getSimpleName());
                    }
                    throw new AssertionError("timed out; events: " + seen);
                }
                for (Player player : players) {
                    player.pump();
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException error) {
                    throw new AssertionError(error);
                }
            }
        }
    }

    /** Credentials kept in memory instead of the platform's preferences. */
    private static final class Credentials implements CredentialStore {
        private String login = "";
        private String password = "";

        @Override public String login() { return login; }
        @Override public String password() { return password; }
        @Override public void save(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }
}
