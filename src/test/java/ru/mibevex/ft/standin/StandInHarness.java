package ru.mibevex.ft.standin;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.assets.JsonGlobalMaps;
import ru.mibevex.ft.boundary.platform.CredentialStore;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.common.config.LaunchOptions;
import ru.mibevex.ft.desktop.DesktopWebSocketConnection;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.Partner;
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

/**
 * The stand-in server on free local ports and clients that the program's own ClientBootstrap joins over the
 * desktop connection, for the tests of the stand-in's areas.
 */
public abstract class StandInHarness {

    private static HeadlessApplication app;
    StandInServer server;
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

    /** How many of an item a bag holds, over all its stacks. */
    static int count(Bag bag, int itemId) {
        int count = 0;
        for (Item item : bag.items()) {
            count += item.itemId() == itemId ? item.num() : 0;
        }
        return count;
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
            login(login);
            client.actors().createActor(nick, 1);
            client.actors().selectActor(await(ActorListReceived.class, e -> !e.isEmpty()).actors().get(0).id());
            await(MapEntered.class, e -> true);
            // The rest of the entry (activities, boss, tavern modules...) comes before the day's limits.
            awaitTrue(() -> client.limits().limits().known());
            return this;
        }

        /** Logs in and picks the first server: the account's character list. */
        ActorListReceived login(String login) {
            client.auth().login(login, "pw");
            client.auth().selectServer(await(ServerListReceived.class, e -> true).servers().get(0));
            return await(ActorListReceived.class, e -> true);
        }

        /** Joins the first guild of the guild list, as the list's Вступить does. */
        Player joinTheFirstGuild() {
            client.guild().requestList(1);
            awaitTrue(() -> !client.guild().list().isEmpty());
            client.guild().join(client.guild().list().get(0).id());
            awaitTrue(() -> client.guild().myGuild() != null);
            return this;
        }

        /** Buys five experience scrolls from the town's trader and reads them all, as the bag window does. */
        Player readFiveScrolls() {
            for (int i = 0; i < 5; i++) {
                client.npcShop().buy(2);
            }
            awaitTrue(() -> client.bags().bag(Bag.TYPE_BAG).items().stream().anyMatch(i -> i.itemId() == 6005 && i.num() == 5));
            Item scrolls = client.bags().bag(Bag.TYPE_BAG).items().stream().filter(i -> i.itemId() == 6005).findFirst().orElseThrow();
            client.bags().use(scrolls.position(), 6005, 5);
            awaitTrue(() -> client.bags().bag(Bag.TYPE_BAG).items().stream().noneMatch(i -> i.itemId() == 6005));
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

        /** The party's own hero, or null before the partner list has come. */
        Partner hero() {
            return client.party().partners().stream().filter(Partner::self).findFirst().orElse(null);
        }

        /** Hires a mage at the tavern on twenty of the first tickets, and waits for it in the party. */
        void hire(int mage) {
            server.world.actor(self().actorId()).innTickets[0] = 20;
            client.inn().hire(mage);
            awaitTrue(() -> client.party().partner(mage) != null);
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
