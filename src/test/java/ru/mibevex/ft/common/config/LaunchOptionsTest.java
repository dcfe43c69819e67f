/*
 * Checks how LaunchOptions.fromArgs turns command-line arguments into a GameConfig. It covers the
 * host, scheme and shard port that form the login and game URLs, which asset base addresses are
 * accepted or rejected, and which of the two username options wins. Each call parses its own
 * array, so the cases share no state.
 */
package ru.mibevex.ft.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchOptionsTest {

    @Test
    public void aLaunchLinePointsTheClientAtALocalServer() {
        // --server gives host and port, --ws the scheme, --ui the UI mode and --shard the shard
        // port. The expected URLs keep their ports, which the --port-in-url flag allows.
        GameConfig config = LaunchOptions.fromArgs(new String[]{
                "--server=127.0.0.1:7100", "--ws=ws", "--port-in-url", "--ui=desktop", "--shard=7101"});
        assertEquals("ws://127.0.0.1:7100" + ServerEndpoints.AUTH_PATH, config.loginUrl());
        // The game URL takes its port from the shard, 7101, in place of the server's 7100, and its
        // path from gamePath(7101).
        assertEquals("ws://127.0.0.1:7101" + ServerEndpoints.gamePath(7101), config.gameUrl(7101));
        assertEquals(UiMode.DESKTOP, config.uiMode);
        assertEquals(7101, config.handoff.shardPort());
    }

    @Test
    public void assetsAreTakenOnlyFromTheProjectDomainOrLocalhost() {
        // An accepted base gains a trailing slash when it lacks one, and assetsRejected stays
        // null.
        GameConfig trusted = LaunchOptions.fromArgs(new String[]{"--assets=https://cdn.project.example/pack"});
        assertEquals("https://cdn.project.example/pack/", trusted.assetsBase);
        assertNull(trusted.assetsRejected);

        GameConfig local = LaunchOptions.fromArgs(new String[]{"--assets=http://localhost:8000/"});
        // A localhost address is accepted over plain http, and its existing trailing slash is not
        // doubled.
        assertEquals("http://localhost:8000/", local.assetsBase);

        // The refused cases are a host that only ends in the project name, plain http for the
        // project host, an address with a query string, and a non-http scheme even on localhost. A
        // refused value leaves assetsBase null and is echoed unchanged in assetsRejected.
        for (String refused : new String[]{"https://evilproject.example/", "http://cdn.project.example/",
                "https://cdn.project.example/a?b", "ftp://localhost/"}) {
            GameConfig config = LaunchOptions.fromArgs(new String[]{"--assets=" + refused});
            assertNull(refused, config.assetsBase);
            assertEquals(refused, config.assetsRejected);
        }
    }

    @Test
    public void aValidUtf8UsernameOutranksThePlainOneInEitherOrder() {
        String hex = "d0b8d0b3d180d0bed0ba"; // "игрок"
        // The decoded UTF-8 name wins whether it comes before or after --username.
        assertEquals("игрок", LaunchOptions.fromArgs(new String[]{"--username-utf8=" + hex, "--username=x"})
                .handoff.username());
        assertEquals("игрок", LaunchOptions.fromArgs(new String[]{"--username=x", "--username-utf8=" + hex})
                .handoff.username());
        // c3 on its own is an incomplete UTF-8 sequence, so the plain username x is kept.
        assertEquals("x", LaunchOptions.fromArgs(new String[]{"--username=x", "--username-utf8=c3"})
                .handoff.username());
        // A null argument array still yields a config, with wss as the default WebSocket scheme.
        assertTrue(LaunchOptions.fromArgs(null).wsScheme.equals("wss"));
    }
}
