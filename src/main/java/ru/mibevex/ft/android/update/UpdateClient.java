/*
 * Fetches a JSON update description from an HTTPS feed and downloads the APK it names into a cache
 * directory. Partial files are resumed with HTTP Range requests, and a file is accepted only once
 * its length and SHA-256 match the description. check() and download() each wrap their work in
 * begin()/end(), so one instance runs one operation at a time. prepare() records the live call so
 * that cancel() on another thread can abort it, and the cancel flag and an optional caller
 * supplier are polled between reads. Every IOException leaving either public method passes through
 * safeFailure.
 */
package ru.mibevex.ft.android.update;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpdateClient {
    /**
     * Redirects are disabled so that requests only reach URLs that were checked (the feed URL in
     * the constructor, the APK URL by validateOrigin).
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build();
    /**
     * Matches a Content-Range value such as "bytes 400-999/1000" and captures its start, end and
     * total.
     */
    private static final java.util.regex.Pattern RANGE =
            java.util.regex.Pattern.compile("bytes ([0-9]+)-([0-9]+)/([0-9]+)");
    /**
     * Group 1 is the base name and group 2 is the version code (no leading zero, up to ten
     * digits), followed by 64 hex digits and a .part or .apk suffix.
     */
    private static final java.util.regex.Pattern CACHE_FILE =
            java.util.regex.Pattern.compile(
                    "(update-([1-9][0-9]{0,9})-[0-9a-fA-F]{64})\\.(part|apk)");

    private final String feedUrl;
    private final String expectedPackage;
    private final File cacheDir;
    private final Call.Factory calls;
    /**
     * activeCall and busy are read and written only under this object's monitor.
     */
    private Call activeCall;
    private boolean busy;
    /**
     * Volatile because checkCanceled reads it without the lock on the worker thread while cancel()
     * writes it.
     */
    private volatile boolean cancelRequested;

    public UpdateClient(String feedUrl, String expectedPackage, File cacheDir) {
        this(feedUrl, expectedPackage, cacheDir, HTTP);
    }

    /**
     * Accepts any Call.Factory in place of the shared client. A feed URL rejected by
     * UpdateManifest.httpsUri becomes an IllegalArgumentException that carries the same message.
     */
    UpdateClient(String feedUrl, String expectedPackage, File cacheDir, Call.Factory calls) {
        try {
            UpdateManifest.httpsUri(feedUrl);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        this.feedUrl = feedUrl;
        this.expectedPackage = Objects.requireNonNull(expectedPackage);
        this.cacheDir = Objects.requireNonNull(cacheDir);
        this.calls = Objects.requireNonNull(calls);
    }

    /**
     * Only status 200 is accepted, the body is capped at 65536 bytes, and the bytes are decoded as
     * strict UTF-8 before UpdateManifest.parse checks them against the feed URL and the expected
     * package.
     */
    public UpdateManifest check() throws IOException {
        begin();
        try {
            Request request = new Request.Builder()
                    .url(feedUrl)
                    .header("Accept", "application/json")
                    .header("Accept-Encoding", "identity")
                    .header("Cache-Control", "no-cache")
                    .build();
            Call call = prepare(request);
            // This 10-second limit covers the whole call, on top of the client's connect and read
            // timeouts.
            call.timeout().timeout(10, TimeUnit.SECONDS);
            try (Response response = call.execute()) {
                checkCanceled(null);
                if (response.code() != 200) throw httpError(response.code());
                ResponseBody body = body(response);
                // The declared length may be -1 when unknown, so the loop below enforces the same
                // cap as it reads.
                if (body.contentLength() > 65536) {
                    throw new IOException("Описание обновления слишком большое.");
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                try (java.io.InputStream input = body.byteStream()) {
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        checkCanceled(null);
                        // Example: with 60000 bytes held and a read of 8192, the total of 68192
                        // exceeds the cap, so it throws before writing.
                        if (out.size() + read > 65536) {
                            throw new IOException("Описание обновления слишком большое.");
                        }
                        out.write(buffer, 0, read);
                    }
                }
                String json;
                try {
                    // REPORT makes malformed or unmappable bytes throw instead of being silently
                    // replaced.
                    json = StandardCharsets.UTF_8.newDecoder()
                            .onMalformedInput(java.nio.charset.CodingErrorAction.REPORT)
                            .onUnmappableCharacter(java.nio.charset.CodingErrorAction.REPORT)
                            .decode(java.nio.ByteBuffer.wrap(out.toByteArray()))
                            .toString();
                } catch (java.nio.charset.CharacterCodingException e) {
                    throw new IOException("Описание обновления имеет неверную кодировку.");
                }
                return UpdateManifest.parse(json, feedUrl, expectedPackage);
            }
        } catch (IOException e) {
            throw safeFailure(e, null);
        } finally {
            end();
        }
    }

    /**
     * Returns a verified APK file. It reuses a cached APK, resumes or restarts a .part file,
     * checks every response header against the manifest, and renames the part only after its hash
     * matches.
     */
    public File download(UpdateManifest m, ProgressListener progress, BooleanSupplier canceled)
            throws IOException {
        Objects.requireNonNull(m);
        begin();
        Response response = null;
        File apk;
        try {
            if (!expectedPackage.equals(m.packageName)) {
                throw new IOException("Обновление предназначено для другого приложения.");
            }
            // The APK URL is checked against the feed's origin before any request is made.
            UpdateManifest.validateOrigin(m.apkUrl, feedUrl);
            checkCanceled(canceled);
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new IOException("Не удалось создать каталог обновлений.");
            }
            // The base name embeds the version and hash, so one update's part file is never
            // resumed for another update.
            String baseName = "update-" + m.versionCode + "-" + m.sha256;
            clearObsolete(baseName);
            apk = privateFile(baseName + ".apk");
            File part = privateFile(baseName + ".part");
            // An existing APK is reused only if it verifies; otherwise it is deleted and fetched
            // again.
            if (apk.exists()) {
                if (verified(apk, m, canceled)) {
                    report(progress, m.bytes, m.bytes);
                    return apk;
                }
                remove(apk);
            }
            // A part longer than the expected size cannot be a prefix of the update, so it is
            // discarded. Otherwise its length becomes the resume offset.
            if (part.exists() && part.length() > m.bytes) remove(part);
            long offset = part.exists() ? part.length() : 0;
            report(progress, offset, m.bytes);
            Request.Builder request = new Request.Builder()
                    .url(m.apkUrl)
                    .header("Accept-Encoding", "identity");
            if (offset > 0) {
                request.header("Range", "bytes=" + offset + "-");
            }
            response = prepare(request.build()).execute();
            checkCanceled(canceled);
            // The partial file already holds the whole update.
            if (response.code() == 416
                    && offset == m.bytes
                    && ("bytes */" + m.bytes).equals(response.header("Content-Range"))) {
                return finish(part, apk, m, progress, canceled);
            }
            if (response.code() != 200 && response.code() != 206) {
                throw httpError(response.code());
            }
            String encoding = response.header("Content-Encoding");
            if (encoding != null && !encoding.equalsIgnoreCase("identity")) {
                throw new IOException("Сервер изменил формат загрузки обновления.");
            }
            ResponseBody body = body(response);
            long downloaded = 0;
            long order;
            long range = m.bytes;
            // A 206 response must start exactly at the offset, and order becomes the range length.
            // A 200 response resends the whole file, so the offset returns to 0 and the part is
            // opened without append, overwriting it.
            if (response.code() == 206) {
                order = rangeBytes(response.header("Content-Range"), offset, m.bytes);
                if (body.contentLength() >= 0 && body.contentLength() != order) {
                    throw new IOException("Сервер вернул неверный диапазон обновления.");
                }
            } else {
                offset = 0;
                order = m.bytes;
                report(progress, 0, m.bytes);
            }
            // Example: with bytes=1000 and offset=400, a Content-Length of 700 exceeds the 600
            // bytes still missing, so the response is rejected.
            if (body.contentLength() > m.bytes - offset) {
                throw new IOException("Размер обновления не совпадает с описанием.");
            }
            long lastProgress = System.nanoTime();
            byte[] buffer = new byte[64 * 1024];
            boolean tooMuch = false;
            try (java.io.InputStream input = body.byteStream();
                 java.io.FileOutputStream output =
                         new java.io.FileOutputStream(part, offset > 0)) {
                int read;
                while (true) {
                    checkCanceled(canceled);
                    read = input.read(buffer);
                    if (read == -1) break;
                    checkCanceled(canceled);
                    // Example: with order=600 and downloaded=550, a read of 100 exceeds the 50
                    // remaining. The part is deleted after the streams close, because its contents
                    // can no longer be trusted.
                    if (read > order - downloaded || read > range - offset) {
                        tooMuch = true;
                        break;
                    }
                    output.write(buffer, 0, read);
                    offset += read;
                    downloaded += read;
                    long now = System.nanoTime();
                    // Progress is reported at most once per 100 ms, and a final report follows the
                    // loop.
                    if (now - lastProgress >= TimeUnit.MILLISECONDS.toNanos(100)) {
                        report(progress, offset, m.bytes);
                        lastProgress = now;
                    }
                }
                // Flushes the part to storage before it is hashed and renamed.
                output.getFD().sync();
            }
            if (tooMuch) {
                remove(part);
                throw new IOException("Размер обновления не совпадает с описанием.");
            }
            report(progress, offset, m.bytes);
            // A short download leaves the part on disk, so the next call resumes from its length.
            if (downloaded != order || offset != m.bytes) {
                throw new IOException("Обновление скачалось не полностью. Повторите загрузку.");
            }
            return finish(part, apk, m, progress, canceled);
        } catch (IOException e) {
            throw safeFailure(e, canceled);
        } finally {
            // Closed here because the response is not in a try-with-resources block; this also
            // covers the 416 return path.
            if (response != null) response.close();
            end();
        }
    }

    /**
     * The flag is set under the lock and the call is cancelled outside it. A call created later
     * sees the flag in prepare. A cancel issued before begin() is cleared by begin().
     */
    public void cancel() {
        Call call;
        synchronized (this) {
            cancelRequested = true;
            call = activeCall;
        }
        if (call != null) call.cancel();
    }

    /**
     * A part that fails verification is deleted so that the next attempt starts from zero. Only a
     * verified part is renamed to the APK name.
     */
    private File finish(
            File part, File apk, UpdateManifest m, ProgressListener progress,
            BooleanSupplier canceled) throws IOException {
        if (!verified(part, m, canceled)) {
            remove(part);
            throw new IOException("Проверка обновления не пройдена. Скачайте его ещё раз.");
        }
        checkCanceled(canceled);
        if (!part.renameTo(apk)) {
            throw new IOException("Не удалось сохранить готовое обновление.");
        }
        report(progress, m.bytes, m.bytes);
        return apk;
    }

    private boolean verified(File file, UpdateManifest m, BooleanSupplier canceled)
            throws IOException {
        // Checking the length first avoids hashing a file of the wrong size.
        if (!file.isFile() || file.length() != m.bytes) return false;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("На устройстве недоступна проверка обновления.");
        }
        byte[] buffer = new byte[64 * 1024];
        try (java.io.InputStream input = new java.io.FileInputStream(file)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                checkCanceled(canceled);
                digest.update(buffer, 0, read);
            }
        }
        // Character.forDigit yields lowercase hex, so m.sha256 must be lowercase to compare equal.
        StringBuilder hex = new StringBuilder(64);
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >>> 4) & 15, 16))
                    .append(Character.forDigit(b & 15, 16));
        }
        return MessageDigest.isEqual(
                hex.toString().getBytes(StandardCharsets.US_ASCII),
                m.sha256.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Rejects any name whose canonical parent is not the canonical cache directory, for example
     * one that resolves elsewhere through separators or links.
     */
    private File privateFile(String name) throws IOException {
        File file = new File(cacheDir, name);
        if (!file.getCanonicalFile().getParentFile()
                .equals(cacheDir.getCanonicalFile())) {
            throw new IOException("Недопустимый путь файла обновления.");
        }
        return file;
    }

    /**
     * Deletes cached update files for other base names, compared case-insensitively. Only regular
     * files are deleted, and symbolic links are not followed. A directory that cannot be listed
     * makes the download fail.
     */
    private void clearObsolete(String currentBaseName) throws IOException {
        File[] files = cacheDir.listFiles();
        if (files == null) throw new IOException("Не удалось проверить каталог обновлений.");
        for (File file : files) {
            java.util.regex.Matcher match = CACHE_FILE.matcher(file.getName());
            if (match.matches()
                    && !match.group(1).equalsIgnoreCase(currentBaseName)
                    && Files.isRegularFile(file.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                try {
                    // A version group that does not fit an int, such as 9999999999, makes the loop
                    // skip that file and keep it.
                    Integer.parseInt(match.group(2));
                } catch (NumberFormatException invalidVersion) {
                    continue;
                }
                remove(file);
            }
        }
    }

    /**
     * Returns the number of bytes in the range. Example: start=400 and total=1000 with "bytes
     * 400-999/1000" gives 600. A null header, a mismatch or numbers too large for long all throw
     * the same error.
     */
    private static long rangeBytes(String header, long start, long total) throws IOException {
        java.util.regex.Matcher match = RANGE.matcher(header == null ? "" : header);
        try {
            if (match.matches()) {
                long from = Long.parseLong(match.group(1));
                long to = Long.parseLong(match.group(2));
                long size = Long.parseLong(match.group(3));
                if (from == start && to >= from && to < total && size == total) {
                    return to - from + 1;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        throw new IOException("Сервер вернул неверный диапазон обновления.");
    }

    /**
     * A second concurrent call fails immediately instead of waiting, and each new operation starts
     * with the cancel flag cleared.
     */
    private synchronized void begin() throws IOException {
        if (busy) throw new IOException("Обновление уже загружается.");
        busy = true;
        cancelRequested = false;
    }

    /**
     * Holds the same lock as cancel(), so a cancel either is seen here or finds this call in
     * activeCall.
     */
    private synchronized Call prepare(Request request) throws IOException {
        checkCanceled(null);
        Call call = calls.newCall(request);
        activeCall = call;
        if (cancelRequested) call.cancel();
        return call;
    }

    private synchronized void end() {
        activeCall = null;
        busy = false;
    }

    private void checkCanceled(BooleanSupplier canceled) throws IOException {
        if (cancelRequested || (canceled != null && canceled.getAsBoolean())) {
            throw new IOException("Загрузка обновления отменена.");
        }
    }

    /**
     * Cancellation takes precedence over the underlying error. Messages starting with a Cyrillic
     * character pass through unchanged, and any other message, such as a library's English network
     * error, is replaced by a generic one that keeps the original as its cause.
     */
    private IOException safeFailure(IOException error, BooleanSupplier canceled) {
        if (cancelRequested || (canceled != null && canceled.getAsBoolean())) {
            return new IOException("Загрузка обновления отменена.", error);
        }
        if (error.getMessage() != null && !error.getMessage().isEmpty()
                && Character.UnicodeBlock.of(error.getMessage().charAt(0))
                == Character.UnicodeBlock.CYRILLIC) {
            return error;
        }
        return new IOException("Не удалось загрузить обновление. Проверьте подключение к сети.",
                error);
    }

    private static ResponseBody body(Response response) throws IOException {
        if (response.body() == null) throw new IOException("Сервер вернул пустой ответ обновления.");
        return response.body();
    }

    private static IOException httpError(int code) {
        return new IOException("Сервер обновлений недоступен (код " + code + ").");
    }

    /**
     * A file that is already missing counts as removed, and only a failed delete throws.
     */
    private static void remove(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("Не удалось удалить повреждённый файл обновления.");
        }
    }

    /**
     * A null listener is allowed and ignored.
     */
    private static void report(ProgressListener listener, long done, long total) {
        if (listener != null) listener.onProgress(done, total);
    }

    /**
     * Receives the bytes present so far, including a resumed part, out of the manifest's total,
     * and is called on the downloading thread.
     */
    public interface ProgressListener {
        void onProgress(long received, long total);
    }
}
