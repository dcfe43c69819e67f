/*
 * Keeps a downloaded update APK's details in private shared preferences, checks the file again
 * before use, and stages it into an Android PackageInstaller session. remember stores an entry.
 * pending reloads it, and drops it when the file is gone or its version is not newer than the
 * installed one. install runs verify, checks the install permission and free space, copies the
 * file into a new session, then commits it with a broadcast PendingIntent. The session id and a
 * random token are saved before the commit and also placed in the broadcast's data URI. Any
 * failure before the commit abandons the session and clears those keys.
 */
package ru.mibevex.ft.android.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Installs one verified cached APK through PackageInstaller. */
final class UpdateInstaller {
    static final String PREFERENCES = "android-update";
    static final String SESSION_ID = "session-id";
    static final String SESSION_TOKEN = "session-token";
    static final String RESULT = "install-result";
    static final String RESULT_SUCCESS = "success";
    /**
     * The status broadcast action is the app's package name followed by this suffix.
     */
    static final String ACTION_SUFFIX = ".UPDATE_INSTALL_STATUS";

    private final Context context;
    private final SharedPreferences preferences;
    private final File cacheDirectory;

    UpdateInstaller(Context context) {
        // The application context is kept rather than the one passed in.
        this.context = context.getApplicationContext();
        this.preferences = preferences(context);
        this.cacheDirectory = cacheDirectory(context);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static File cacheDirectory(Context context) {
        return new File(context.getCacheDir(), "updates");
    }

    /** Remembers a downloaded APK; its file is verified again before install. */
    Pending remember(File file, UpdateManifest manifest) {
        Pending pending = new Pending(file, manifest.versionCode, manifest.versionName, manifest.bytes, manifest.sha256);
        // Stored with apply, so the write is asynchronous, unlike the synchronous commit used for
        // session state in install.
        preferences.edit()
                .putString("apk-file", file.getAbsolutePath())
                .putLong("apk-version", pending.versionCode)
                .putString("apk-name", pending.versionName)
                .putLong("apk-bytes", pending.bytes)
                .putString("apk-sha256", pending.sha256)
                .apply();
        return pending;
    }

    /** Returns an install-ready cache entry, or clears invalid/stale state. */
    Pending pending() {
        String path = preferences.getString("apk-file", null);
        if (path == null) return null;
        Pending pending = new Pending(new File(path), preferences.getLong("apk-version", -1L),
                preferences.getString("apk-name", ""), preferences.getLong("apk-bytes", -1L),
                preferences.getString("apk-sha256", ""));
        // A missing version reads as -1, which is never newer than the installed version, so such
        // an entry is cleared. Example: installed 41 and stored 42 returns the entry; stored 41
        // clears it.
        if (pending.file.isFile() && pending.versionCode > currentVersion()) return pending;
        clearPending();
        return null;
    }

    long currentVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return version(info);
        } catch (PackageManager.NameNotFoundException missing) {
            // The app's own package should resolve, so a lookup failure is rethrown unchecked
            // instead of being reported as an IOException.
            throw new IllegalStateException(missing);
        }
    }

    void clearPending() {
        preferences.edit().remove("apk-file").remove("apk-version").remove("apk-name")
                .remove("apk-bytes").remove("apk-sha256").apply();
    }

    /** Returns and clears the stored install result. */
    String takeResult() {
        String result = preferences.getString(RESULT, null);
        // Reading and then removing means each stored result is returned at most once; the write
        // is skipped when nothing is stored.
        if (result != null) preferences.edit().remove(RESULT).apply();
        return result;
    }

    void verify(Pending pending) throws IOException {
        // Checks of the cached file against the cache directory, its expected size and its SHA-256
        // run before Android parses the archive.
        UpdateSignature.requireFile(pending.file, cacheDirectory, pending.bytes, pending.sha256);
        PackageManager packages = context.getPackageManager();
        // From API 28 signer data comes through signingInfo; older releases fill the deprecated
        // signatures array.
        int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        PackageInfo candidate = packages.getPackageArchiveInfo(pending.file.getAbsolutePath(), flags);
        if (candidate == null || candidate.applicationInfo == null) {
            throw new IOException("Android не смог прочитать APK обновления.");
        }
        if (candidate.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT) {
            throw new IOException("Это обновление требует более новой версии Android.");
        }
        try {
            PackageInfo installed = packages.getPackageInfo(context.getPackageName(), flags);
            // Compares the installed package and version, the expected pending version, and the
            // archive's own package, version and signers with the installed signers.
            UpdateSignature.requireIdentity(context.getPackageName(), version(installed), pending.versionCode,
                    candidate.packageName, version(candidate), signers(installed), signers(candidate));
        } catch (PackageManager.NameNotFoundException missing) {
            throw new IOException("Не удалось проверить установленную игру.", missing);
        }
    }

    /** Copies the APK into a PackageInstaller session and commits it. */
    void install(Pending pending, BooleanSupplier canceled, UpdateClient.ProgressListener progress) throws IOException {
        verify(pending);
        if (canceled.getAsBoolean()) throw new IOException("Установка отменена.");
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            throw new IOException("Android не разрешил установку обновлений из игры.");
        }
        // Free space is measured on the cache directory's filesystem. It must cover the APK plus a
        // 64 MiB margin; a 100 MiB APK needs at least 164 MiB available.
        long available = new StatFs(context.getCacheDir().getAbsolutePath()).getAvailableBytes();
        if (available < pending.bytes + 64L * 1024L * 1024L) {
            throw new IOException("Недостаточно памяти для установки обновления. Освободите место и попробуйте ещё раз.");
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // Any session left from an earlier attempt is dropped first, so only one staged session id
        // is tracked.
        abandonPrevious(installer);
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        params.setSize(pending.bytes);
        params.setInstallReason(PackageManager.INSTALL_REASON_USER);
        // From API 31 this explicitly asks the system to show user confirmation for the install.
        if (Build.VERSION.SDK_INT >= 31) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED);
        }
        int id = installer.createSession(params);
        // Set only after session.commit succeeds; the finally block relies on it to decide whether
        // to abandon the session.
        boolean committed = false;
        try {
            try (PackageInstaller.Session session = installer.openSession(id)) {
                try (FileInputStream input = new FileInputStream(pending.file);
                        OutputStream output = session.openWrite("base.apk", 0, pending.bytes)) {
                    byte[] buffer = new byte[128 * 1024];
                    long copied = 0;
                    int length;
                    while ((length = input.read(buffer)) != -1) {
                        // Cancellation and thread interruption are checked before each chunk of up
                        // to 128 KiB is written.
                        if (canceled.getAsBoolean() || Thread.currentThread().isInterrupted()) throw new IOException("Подготовка установки отменена.");
                        output.write(buffer, 0, length);
                        copied += length;
                        // Reports cumulative bytes copied against the size declared in the
                        // manifest.
                        progress.onProgress(copied, pending.bytes);
                    }
                    // Flushes the written data to storage before the stream is closed and the
                    // session is committed.
                    session.fsync(output);
                }
                if (canceled.getAsBoolean()) throw new IOException("Подготовка установки отменена.");
                String token = UUID.randomUUID().toString();
                Intent intent = new Intent(context, UpdateInstallReceiver.class)
                        .setAction(context.getPackageName() + ACTION_SUFFIX)
                        .setData(Uri.parse("ft-update://install/" + id + "/" + token));
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // The PendingIntent must be mutable so PackageInstaller can add status extras to
                // the broadcast.
                if (Build.VERSION.SDK_INT >= 31) flags |= PendingIntent.FLAG_MUTABLE;
                PendingIntent status = PendingIntent.getBroadcast(context, id, intent, flags);
                // A synchronous commit makes sure the id and token are stored before the session
                // is committed. An old result is removed so it cannot be taken as this session's
                // outcome.
                if (!preferences.edit().putInt(SESSION_ID, id).putString(SESSION_TOKEN, token).remove(RESULT).commit()) {
                    throw new IOException("Не удалось сохранить состояние установки.");
                }
                session.commit(status.getIntentSender());
                committed = true;
            }
        } catch (SecurityException | IllegalArgumentException rejected) {
            throw new IOException("Android отклонил установку обновления.", rejected);
        } finally {
            // Runs after any failure before the commit, including cancellation, and discards the
            // partly written session and its saved keys.
            if (!committed) {
                try { installer.abandonSession(id); } catch (RuntimeException ignored) {}
                preferences.edit().remove(SESSION_ID).remove(SESSION_TOKEN).apply();
            }
        }
    }

    private void abandonPrevious(PackageInstaller installer) {
        int old = preferences.getInt(SESSION_ID, -1);
        // Abandon failures are ignored, but the saved keys, including a stored confirmation
        // intent, are cleared anyway.
        if (old >= 0) { try { installer.abandonSession(old); } catch (RuntimeException ignored) {} }
        preferences.edit().remove(SESSION_ID).remove(SESSION_TOKEN).remove("confirmation-intent").apply();
    }

    /** Discards the current staging session without removing a pending verified cache entry. */
    void abandonSession() {
        // Unlike clearPending, this keeps the cached APK entry, so a later install can reuse it.
        abandonPrevious(context.getPackageManager().getPackageInstaller());
    }

    private static long version(PackageInfo info) {
        // getLongVersionCode exists from API 28; older releases only have the int versionCode.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    @SuppressWarnings("deprecation")
    private static byte[][] signers(PackageInfo info) {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        } else {
            signatures = info.signatures;
        }
        // Returns null when no signer data was read. Null entries stay null, so positions match
        // the original array.
        if (signatures == null) return null;
        byte[][] encoded = new byte[signatures.length][];
        for (int i = 0; i < signatures.length; i++) encoded[i] = signatures[i] == null ? null : signatures[i].toByteArray();
        return encoded;
    }

    /**
     * Immutable snapshot of one stored APK entry, taken either from the manifest or from
     * preferences.
     */
    static final class Pending {
        final File file; final long versionCode; final String versionName; final long bytes; final String sha256;

        Pending(File file, long versionCode, String versionName, long bytes, String sha256) {
            this.file = file; this.versionCode = versionCode; this.versionName = versionName;
            this.bytes = bytes; this.sha256 = sha256;
        }
    }
}
