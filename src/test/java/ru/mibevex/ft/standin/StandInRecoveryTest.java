package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.event.ActorListReceived;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.ServerListReceived;

/** The PC connection's heartbeat timer resumes a dropped game socket against the stand-in (ping 20101, resume 20102). */
public class StandInRecoveryTest extends StandInHarness {

    @Test
    public void aDroppedGameSocketOfANewAccountIsResumedWithoutLoggingInAgain() throws Exception {
        // Try-with-resources closes the listening socket and any live connections even when an
        // assertion fails.
        try (Relay relay = new Relay(server.gamePort())) {
            Player player = new Player();
            // Puts ConnectionRecovering events into player.events, the same list the final
            // noneMatch check scans.
            player.client.bus().subscribe(ConnectionRecovering.class, player.events::add);
            player.client.auth().register("anna", "pw", "");
            ServerInfo listed = player.await(ServerListReceived.class, e -> true).servers().get(0);
            player.client.auth().selectServer(
                    new ServerInfo(listed.id(), listed.host(), relay.server.getLocalPort(), listed.name(), true));
            player.await(ActorListReceived.class, e -> true);
            player.client.actors().createActor("Anna", 1);
            // The predicate skips the empty list that answered the earlier selection and takes the
            // one sent after creation.
            player.client.actors().selectActor(
                    player.await(ActorListReceived.class, e -> !e.isEmpty()).actors().get(0).id());
            // Kept so the test can require that the resumed session lands on this same map.
            int mapId = player.await(MapEntered.class, e -> true).mapId();

            relay.cut();
            player.await(ConnectionRecovering.class, e -> true);
            assertEquals(mapId, player.await(MapEntered.class, e -> true).mapId());
            assertTrue(player.events.stream().noneMatch(ConnectionFailed.class::isInstance));
        }
    }

    /** Passes the game socket's bytes through; cut() drops every open connection, as a broken network would. */
    private static final class Relay implements AutoCloseable {
        /**
         * Port 0 lets the system pick a free port, and binding to loopback keeps the relay local.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Copy-on-write because the accept thread adds sockets while cut() may be iterating on the
         * test thread.
         */
        private final List<Socket> open = new CopyOnWriteArrayList<>();

        Relay(int target) throws IOException {
            Thread accept = new Thread(() -> {
                try {
                    // The loop ends only when accept or connect throws, which close() causes by
                    // closing the server socket.
                    while (true) {
                        Socket in = server.accept();
                        Socket out = new Socket(InetAddress.getLoopbackAddress(), target);
                        open.add(in);
                        open.add(out);
                        // One thread per direction; each thread runs until its source reaches end
                        // of stream or either socket is closed.
                        pipe(in, out);
                        pipe(out, in);
                    }
                } catch (IOException closed) {
                    // The relay was closed.
                }
            });
            // Daemon so that a thread blocked in accept does not keep the JVM alive after the
            // tests.
            accept.setDaemon(true);
            accept.start();
        }

        private static void pipe(Socket from, Socket to) {
            Thread thread = new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    // Closing the streams at the end of the try also closes their sockets, so a
                    // drop in one direction tears down the other.
                    in.transferTo(out);
                } catch (IOException cut) {
                    // Either side was closed.
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        void cut() throws IOException {
            for (Socket socket : open) {
                socket.close();
            }
            // Cleared after closing, so a later cut or close touches only connections accepted
            // since.
            open.clear();
        }

        @Override
        public void close() throws IOException {
            // The listener is closed first so that no new connection is accepted while the
            // existing ones are being dropped.
            server.close();
            cut();
        }
    }
}
