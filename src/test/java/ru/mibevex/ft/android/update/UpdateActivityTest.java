/*
 * Runs UpdateActivity against a MockWebServer that serves an HTTPS manifest and an APK file, and
 * checks the status line the screen settles on. The four cases are a newer build that is
 * downloaded, verified and committed; an older build that is left alone; a file whose SHA-256 does
 * not match the manifest; and a feed address given over plain http. The feed URL reaches the
 * activity through a system property set before each test. The manifest body is chosen per test
 * through a field that the server's dispatcher reads. settle waits for the activity's worker
 * thread to end before draining the main looper. The server certificate is made trusted through
 * the JVM's trust-store properties when the class loads.
 */
package ru.mibevex.ft.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/** The update flow through UpdateActivity against a local HTTPS stand-in of the update feed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * The APK file's body; its length goes into the manifest's bytes field, and its SHA-256 is the
     * digest the passing case announces.
     */
    private static final byte[] APK = "stand-in APK of version 19".getBytes(StandardCharsets.UTF_8);
    /** The feed's certificate, trusted through javax.net.ssl.trustStore before any call. */
    private static final HeldCertificate CERTIFICATE = trusted();

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server and
     * its own request count.
     */
    private final MockWebServer feed = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * volatile because the dispatcher reads the manifest on the server's threads, after the test
     * thread has written it.
     */
    private volatile String manifest;

    @Before
    public void serve() throws Exception {
        // The second argument turns proxy tunnelling off, so the server speaks TLS directly with
        // the held certificate.
        feed.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build()
                .sslSocketFactory(), false);
        feed.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the manifest and APK paths are answered; any other path gets a 404. The
                // manifest path returns whatever the current test stored in manifest, and the body
                // is read at request time.
                switch (request.getPath()) {
                    case "/downloads/android-alpha.json": return new MockResponse().setBody(manifest);
                    case "/downloads/ft-19.apk": return new MockResponse().setBody(new Buffer().write(APK));
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        feed.start();
        // The activity reads the feed address from this property, so it has to be set before any
        // activity is built.
        System.setProperty(UpdateActivity.FEED_PROPERTY, feed.url("/downloads/android-alpha.json").toString());
    }

    @After
    public void stop() throws Exception {
        // Cleared so that later tests in the same JVM do not pick up this server's address.
        System.clearProperty(UpdateActivity.FEED_PROPERTY);
        feed.shutdown();
    }

    @Test
    public void newerBuildIsDownloadedCheckedAndCommitted() throws Exception {
        String sha256 = sha256(APK);
        manifest = manifest(19, sha256);
        // The device: the game installed under one signer, installs allowed, room in the cache, and
        // what its package parser reads from the downloaded file.
        SigningInfo signer = new SigningInfo();
        // The installed package and the parsed archive are both given this one signer, so any
        // comparison of the two signers sees the same signature.
        shadowOf(signer).setSignatures(new Signature[] {new Signature("30820102")});
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signer;
        packages.setCanRequestPackageInstalls(true);
        // Registers 65536 blocks for the cache directory's filesystem, all of them free and
        // available, so a free-space check finds room for the download.
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 16, 1 << 16, 1 << 16);
        PackageInfo candidate = new PackageInfo();
        candidate.packageName = app.getPackageName();
        // Version 19 and minSdkVersion 26 agree with the versionCode and minSdk that manifest(19,
        // ...) writes.
        candidate.setLongVersionCode(19);
        candidate.applicationInfo = new ApplicationInfo();
        candidate.applicationInfo.minSdkVersion = 26;
        candidate.signingInfo = signer;
        // The name is update-19-<sha256>.apk under cache/updates. The archive info is registered
        // for this exact absolute path, so the path must match where the activity writes the file
        // for the registered info to apply to it.
        File apk = new File(new File(app.getCacheDir(), "updates"), "update-19-" + sha256 + ".apk");
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), candidate);

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The screen stops at asking for confirmation after two requests, the manifest and the
        // APK.
        assertEquals("Подтвердите установку обновления.", settle(activity));
        assertEquals(2, feed.getRequestCount());
        // Committing the session sends its status intent, bound for the receiver.
        Intent committed = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().endsWith(".UPDATE_INSTALL_STATUS"))
                .findFirst().orElseThrow();
        // The session id is the first path segment of the committed intent's data URI. It is sent
        // back in the reply that imitates the installer.
        int session = Integer.parseInt(committed.getData().getPathSegments().get(0));
        // The installer's answer reaches the screen through the receiver.
        app.sendBroadcast(new Intent(committed).putExtra(PackageInstaller.EXTRA_SESSION_ID, session)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        // A STATUS_SUCCESS reply for that session ends the flow with the installed message.
        assertEquals("Обновление установлено.", settle(activity));
    }

    @Test
    public void olderBuildIsLeftAlone() throws Exception {
        // Version 17 is not treated as newer, so only the manifest is fetched (one request) and
        // the activity finishes itself.
        manifest = manifest(17, sha256(APK));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals("Установлена последняя версия игры.", settle(activity));
        assertTrue(activity.isFinishing());
        assertEquals(1, feed.getRequestCount());
    }

    @Test
    public void fileThatFailsItsChecksumIsRefused() throws Exception {
        // The manifest announces the digest of other bytes, so the downloaded file fails its
        // check. Afterwards the updates directory must hold no file.
        manifest = manifest(19, sha256("another file".getBytes(StandardCharsets.UTF_8)));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals("Проверка обновления не пройдена. Скачайте его ещё раз.", settle(activity));
        assertEquals(0, new File(app.getCacheDir(), "updates").list().length);
    }

    @Test
    public void plainHttpFeedIsRefused() throws Exception {
        // Only the URL's scheme changes to http. The request count of 0 shows the address is
        // refused before any connection is made.
        System.setProperty(UpdateActivity.FEED_PROPERTY,
                feed.url("/downloads/android-alpha.json").toString().replace("https:", "http:"));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals("Адрес обновления не прошёл проверку безопасности.", settle(activity));
        assertEquals(0, feed.getRequestCount());
    }

    /**
     * Builds the feed JSON: schema 1, this app's package, the given versionCode with a versionName
     * such as 0.19-alpha, minSdk 26, the APK URL on this server, the APK's byte length and the
     * given digest.
     */
    private String manifest(int versionCode, String sha256) {
        return "{\"schema\":1,\"packageName\":\"" + app.getPackageName() + "\",\"versionCode\":"
                + versionCode + ",\"versionName\":\"0." + versionCode + "-alpha\",\"minSdk\":26,"
                + "\"apkUrl\":\"" + feed.url("/downloads/ft-19.apk") + "\",\"bytes\":" + APK.length
                + ",\"sha256\":\"" + sha256 + "\",\"notes\":\"\"}";
    }

    /** Waits for the screen's worker thread, runs what it posted, and returns the status line. */
    private static String settle(UpdateActivity activity) throws InterruptedException {
        // Finds the worker by its thread name and polls every 10 ms until no thread named
        // ft-update is left. If one still runs after 30 s, the assertion fails the test.
        long deadline = System.currentTimeMillis() + 30_000;
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals("ft-update"))) {
            assertTrue("the update worker still runs", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // Runs what the worker posted to the main looper so that the text read next is current.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The status line is the first child of the content view's first child; the cast fails if
        // that layout changes.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lower-case hex digits, so a SHA-256 digest becomes 64 characters,
        // the form the manifest's sha256 field uses.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static HeldCertificate trusted() {
        // A self-signed certificate with localhost as its subject alternative name.
        HeldCertificate certificate =
                new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        try {
            // The certificate goes into a PKCS12 store written to a temporary file. The
            // javax.net.ssl.trustStore properties point the JVM's default trust managers at that
            // file. They run from the static field initializer, so they are set before any test
            // connects.
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("feed", certificate.certificate());
            File file = File.createTempFile("feed-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "feed".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "feed");
        } catch (Exception e) {
            // Because this runs from a static initializer, a failure here makes the class fail to
            // initialize and none of its tests run.
            throw new IllegalStateException(e);
        }
        return certificate;
    }
}
