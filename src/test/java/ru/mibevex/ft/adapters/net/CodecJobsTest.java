/*
 * Tests that a ClientBootstrap over a recording transport frames the login and registration
 * requests on the auth socket, and turns server frames on that socket into use-case state and bus
 * events. setUp builds the bootstrap with an in-memory credential store and a connection factory
 * that keeps every Wire it makes, then subscribes one shared list to five event types. A typical
 * test logs in and opens the auth wire through openAuth, feeds server frames through Wire.receive,
 * and runs boot.update(0f) before it checks state and events. Two checks instead build a body by
 * hand and call a decoder directly.
 */
package ru.mibevex.ft.adapters.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListDecoder;
import ru.mibevex.ft.adapters.net.codec.CanoeDecoder;
import ru.mibevex.ft.adapters.net.codec.CanoeMessage;
import ru.mibevex.ft.adapters.net.codec.LoginRequest;
import ru.mibevex.ft.adapters.net.codec.RegisterRequest;
import ru.mibevex.ft.boundary.net.ConnectionListener;
import ru.mibevex.ft.boundary.net.GameConnection;
import ru.mibevex.ft.boundary.platform.CredentialStore;
import ru.mibevex.ft.common.config.LaunchOptions;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.CanoeSnapshot;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.event.AchievementsChanged;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.StarKeysChanged;
import ru.mibevex.ft.domain.event.StarSpiritsChanged;
import ru.mibevex.ft.initClient.ClientBootstrap;

/**
 * The auth requests and the added decoders, through ClientBootstrap's own wiring: the use case
 * sends over the auth socket, and frames coming back on it reach the use cases as the program
 * routes them.
 */
public class CodecJobsTest {

    /**
     * Every transport the factory has made, in order of creation; login connects first, so index 0
     * is the auth socket.
     */
    private final List<Wire> wires = new ArrayList<>();
    private ClientBootstrap boot;
    /**
     * Events of the subscribed types in publication order; tests index into it, so openAuth clears
     * whatever the login round produced.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Keeps the login and password in two fields that start as empty strings; save overwrites
        // both.
        CredentialStore credentials = new CredentialStore() {
            private String login = "";
            private String password = "";
            @Override public String login() { return login; }
            @Override public String password() { return password; }
            @Override public void save(String l, String p) { login = l; password = p; }
        };
        // The launch options point at a loopback server. The factory lambda appends each new Wire
        // to wires before returning it. The game data holds one achievement, id 7 at level 1,
        // which the achievement frame later marks done.
        boot = new ClientBootstrap(
                LaunchOptions.fromArgs(new String[]{"--server=127.0.0.1:7100", "--ws=ws", "--port-in-url"}),
                () -> { Wire wire = new Wire(); wires.add(wire); return wire; }, credentials,
                JsonGameData.parse("{\"achievements\":[{\"id\":7,\"level\":1}]}"));
        // Each type gets the same events::add, so events keeps one order across all five types.
        for (Class<?> type : new Class<?>[]{AchievementsChanged.class, StarKeysChanged.class,
                StarSpiritsChanged.class, PlayerStatsUpdated.class, CanoeMessage.class}) {
            boot.bus().subscribe(type, events::add);
        }
    }

    @Test
    public void loginAndRegistrationAreFramedOnTheAuthSocket() {
        // Login creates and connects the auth wire to the login URL, but nothing is sent while the
        // wire is still closed.
        boot.auth().login("игрок", "тайна1");
        assertEquals(1, wires.size());
        Wire auth = wires.get(0);
        assertEquals(boot.config().loginUrl(), auth.url);
        assertTrue(auth.sent.isEmpty());
        // Opening fires onOpen, and one update later the login frame is on the wire; register then
        // goes out on the same socket, giving exactly two frames in order.
        auth.open();
        boot.update(0f);

        boot.auth().register("новичок", "pw2", "a@b.c");

        assertEquals(2, auth.sent.size());
        // Each client frame is a length and an id followed by UTF strings; bytesAvailable of 0
        // proves no field follows the last string.
        ByteReader login = frame(auth.sent.get(0), LoginRequest.PROTOCOL_ID);
        assertEquals("игрок", login.readUTF());
        assertEquals("тайна1", login.readUTF());
        assertEquals(0, login.bytesAvailable());
        ByteReader register = frame(auth.sent.get(1), RegisterRequest.PROTOCOL_ID);
        assertEquals("новичок", register.readUTF());
        assertEquals("pw2", register.readUTF());
        assertEquals("a@b.c", register.readUTF());
        assertEquals(0, register.bytesAvailable());
    }

    @Test
    public void achievementStarKeyRoleAndSpiritFramesReachTheirUseCases() {
        Wire auth = openAuth();
        // A count of 2 followed by two int pairs, the first naming achievement 7, the one the game
        // data defines.
        ByteWriter achievements = new ByteWriter().writeInt(2).writeInt(7).writeInt(1).writeInt(99).writeInt(1);
        // The body for role 3 with useNum 2; its first entry carries entId 4001 and exp 120, and
        // the other ints are fields the assertions do not read.
        ByteWriter role = new ByteWriter().writeInt(3).writeInt(2).writeInt(1)
                .writeInt(11).writeInt(4001).writeInt(5).writeInt(120).writeInt(1).writeInt(0);
        // Count 2, then seven ints per spirit; for i = 2 this writes 2, 20, 30, 4, 2, 2, 50, which
        // gives level 20, state 2 (asserted as STATE_FIGHT) and fightProbability 50.
        ByteWriter spirits = new ByteWriter().writeInt(2);
        for (int i = 1; i <= 2; i++) {
            spirits.writeInt(i).writeInt(10 * i).writeInt(30).writeInt(4).writeInt(2).writeInt(i).writeInt(50);
        }
        // The ids 3200, 1904 and 1914 pick the decoders; the three events come out in the same
        // order as the frames.
        auth.receive(3200, achievements);
        auth.receive(1904, role);
        auth.receive(1914, spirits);
        boot.update(0f);

        assertEquals(3, events.size());
        assertTrue(events.get(0) instanceof AchievementsChanged);
        assertTrue(boot.achievements().done(7));
        assertTrue(events.get(1) instanceof StarKeysChanged);
        assertEquals(2, boot.starKeys().role(3).useNum());
        assertEquals(4001, boot.starKeys().role(3).at(0).entId());
        assertEquals(120, boot.starKeys().role(3).at(0).exp());
        assertTrue(events.get(2) instanceof StarSpiritsChanged);
        assertEquals(2, boot.starKeys().spirits().size());
        StarSpirit second = boot.starKeys().spirits().get(1);
        assertEquals(20, second.level());
        assertEquals(StarSpirit.STATE_FIGHT, second.state());
        assertEquals(50, second.fightProbability());
    }

    @Test
    public void playerInfoCarriesVipAndGuildLevelToTheStats() {
        Wire auth = openAuth();
        // A player info body: gold 1500 first, vip as the byte 7, honor 12, then guild level 3
        // ahead of the guild's id and name, and liquan 5 and jifen 6 as the last two ints; the
        // other fields are zeros or fillers.
        ByteWriter body = new ByteWriter().writeInt(1500).writeLong(70_000L).writeInt(40)
                .writeByte(7).writeInt(300).writeByte(0).writeByte(0)
                .writeByte(1).writeShort(0)
                .writeInt(0).writeByte(1).writeInt(12).writeInt(9000)
                .writeInt(3).writeUTF("g-1").writeUTF("Гильдия")
                .writeByte(0).writeByte(0).writeByte(0).writeInt(5).writeInt(6);
        auth.receive(305, body);
        boot.update(0f);

        // Reads the last event published, which must be the stats update.
        PlayerStats stats = ((PlayerStatsUpdated) events.get(events.size() - 1)).stats();
        assertEquals(7, stats.vip());
        assertEquals(3, stats.guildLevel());
        assertEquals(1500, stats.gold());
        assertEquals(12, stats.honor());
        assertEquals(5, stats.liquan());
        assertEquals(6, stats.jifen());
    }

    @Test
    public void aSpecialPageWithoutTheOptionalTermsKeepsItsFeaturedLot() {
        // A special page, since the decoder is built with true. The optional terms are empty
        // strings and zeros, and the trailing long 42 is the featured lot id, which must still be
        // read.
        ByteWriter page = new ByteWriter().writeInt(1).writeInt(1).writeInt(500).writeInt(0).writeInt(1)
                .writeLong(42L).writeInt(1001).writeUTF("").writeInt(10).writeInt(10).writeShort(0)
                .writeUTF("").writeInt(0).writeByte(0).writeByte(0).writeLong(42L);
        assertEquals(42L, new AuctionLotListDecoder(true).decode(new ByteReader(page.toByteArray())).featuredLotId);
    }

    @Test
    public void canoeFrameBecomesASnapshotAndALongerOneIsRefused() {
        Wire auth = openAuth();
        // Three leading bytes that give kind START and phase RUNNING, then token "run-1", day 17
        // and three longs, of which 1000 becomes echo and 6000 becomes startAt.
        ByteWriter body = new ByteWriter().writeByte(1).writeByte(0).writeByte(1).writeUTF("run-1")
                .writeInt(17).writeLong(5000L).writeLong(1000L).writeLong(6000L);
        // Ten ints in layout order: tick 40 first, targetY 310 sixth, distance 2400, best 950, and
        // rank 4 last.
        for (int value : new int[]{40, 39, 120, 300, 130, 310, 2400, 950, 61_000, 4}) {
            body.writeInt(value);
        }
        // free 2 and mask 5, then a place list of one leader, "лодочник" at 1200 metres.
        body.writeByte(2).writeByte(5).writeByte(1).writeUTF("лодочник").writeInt(1200);
        auth.receive(5640, body);
        boot.update(0f);

        CanoeSnapshot snap = ((CanoeMessage) events.get(0)).snapshot;
        assertEquals(CanoeSnapshot.START, snap.kind);
        assertEquals(CanoeSnapshot.RUNNING, snap.phase);
        assertEquals("run-1", snap.token);
        assertEquals(17, snap.day);
        assertEquals(1000L, snap.echo);
        assertEquals(6000L, snap.startAt);
        assertEquals(40, snap.tick);
        assertEquals(310, snap.targetY);
        assertEquals(2400, snap.distance);
        assertEquals(950, snap.best);
        assertEquals(4, snap.rank);
        assertEquals(2, snap.free);
        assertEquals(5, snap.mask);
        assertEquals("лодочник", snap.leaders.get(0).nick);
        assertEquals(1200, snap.leaders.get(0).meters);

        // One extra byte after a complete body must make a direct decode throw
        // IllegalStateException.
        body.writeByte(0);
        try {
            new CanoeDecoder().decode(new ByteReader(body.toByteArray()));
            // Reaching this line means the decoder accepted the longer body.
            throw new AssertionError("a trailing byte must be refused");
        } catch (IllegalStateException expected) {
            // the layout ends exactly after the places
        }
    }

    /**
     * Logs in, opens the auth wire, runs one update and clears events, so a test sees only what
     * its own frames cause.
     */
    private Wire openAuth() {
        boot.auth().login("игрок", "тайна1");
        Wire auth = wires.get(0);
        auth.open();
        boot.update(0f);
        events.clear();
        return auth;
    }

    /** Checks the client frame header (length, id) and returns a reader over the body. */
    private static ByteReader frame(byte[] frame, int protocolId) {
        ByteReader in = new ByteReader(frame);
        // The first int counts the bytes after itself, so it is the frame length minus 4; a body
        // of 10 bytes gives 18.
        assertEquals(frame.length - 4, in.readInt());
        assertEquals(protocolId, in.readInt());
        return in;
    }

    /** A transport that records what the client sends and hands it server frames. */
    private static final class Wire implements GameConnection {
        /**
         * Client frames in the order send received them.
         */
        final List<byte[]> sent = new ArrayList<>();
        /**
         * Set by connect; open and receive call it, so they need a prior connect.
         */
        ConnectionListener listener;
        String url;
        boolean open;

        @Override public void connect(String url, ConnectionListener listener) {
            this.url = url;
            this.listener = listener;
        }
        @Override public void send(byte[] frame) { sent.add(frame); }
        @Override public void close() { open = false; }
        @Override public boolean isConnected() { return open; }

        /**
         * Sets the flag before onOpen, so isConnected already answers true inside the callback.
         */
        void open() {
            open = true;
            listener.onOpen();
        }

        /** Server frame: length, compression byte 0, id, body. */
        void receive(int protocolId, ByteWriter body) {
            // The length counts the compression byte and the id, hence + 5; a body of 10 bytes
            // gives length 15 and a frame of 19 bytes, one byte longer than a client frame with
            // the same body.
            byte[] payload = body.toByteArray();
            listener.onBinary(new ByteWriter().writeInt(payload.length + 5).writeByte(0)
                    .writeInt(protocolId).writeBytes(payload).toByteArray());
        }
    }
}
