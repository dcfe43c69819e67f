/*
 * Parses a JSON update description into an immutable value, rejecting anything outside tight
 * limits. parse first caps the text at 65536 chars and UTF-8 bytes. It then runs the hand-written
 * JsonSyntax scanner, so only strict JSON with at most 32 nesting levels reaches libGDX's
 * JsonReader. Next it rejects repeated top-level keys and reads each required field through the
 * range-checked number and string helpers. The APK URL must be https on the same host and
 * effective port as the feed, under /downloads/ with no dot segments. newerThan and compatibleWith
 * compare the stored values with the device.
 */
package ru.mibevex.ft.android.update;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Strictly validated remote update description. */
public final class UpdateManifest {
    /**
     * 2 GiB upper bound for the bytes field; the L suffixes keep the multiplication in long, since
     * 2^31 does not fit in an int.
     */
    public static final long MAX_APK_BYTES = 2L * 1024L * 1024L * 1024L;
    /**
     * Applied in parse both to the char count and to the UTF-8 byte length.
     */
    public static final int MAX_MANIFEST_BYTES = 64 * 1024;
    public final String packageName, versionName, apkUrl, sha256, notes;
    public final int versionCode, minSdk;
    public final long bytes;

    private UpdateManifest(String packageName, int versionCode, String versionName, int minSdk,
                           String apkUrl, long bytes, String sha256, String notes) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minSdk = minSdk;
        this.apkUrl = apkUrl;
        this.bytes = bytes;
        this.sha256 = sha256;
        this.notes = notes;
    }

    /**
     * A package mismatch gets its own message, URL failures the invalidUrl message, and every
     * other rejection the generic invalid message, all as IOException.
     */
    public static UpdateManifest parse(String text, String feedUrl, String installedPackage) throws IOException {
        // The char check is cheap. The byte check catches multi-byte text, e.g. 40000 two-byte
        // characters pass the length test but are 80000 bytes.
        if (text == null || text.length() > MAX_MANIFEST_BYTES
                || text.getBytes(StandardCharsets.UTF_8).length > MAX_MANIFEST_BYTES) throw invalid();
        JsonSyntax.check(text);
        final JsonValue root;
        try { root = new JsonReader().parse(text); } catch (RuntimeException exception) { throw invalid(); }
        if (root == null || !root.isObject()) throw invalid();
        final Set<String> names = new HashSet<>();
        // Only top-level names are compared, so a key given twice makes the whole manifest invalid
        // instead of one copy silently winning.
        for (JsonValue entry = root.child; entry != null; entry = entry.next) {
            if (!names.add(entry.name)) throw invalid();
        }
        if (number(root, "schema", 1, 1) != 1) throw invalid();
        final String packageName = string(root, "packageName", 200, false);
        if (!packageName.equals(installedPackage))
            throw new IOException("Обновление предназначено для другого приложения.");
        // The cast cannot truncate because the accepted range ends at Integer.MAX_VALUE.
        final int versionCode = (int) number(root, "versionCode", 1, Integer.MAX_VALUE);
        final String versionName = string(root, "versionName", 128, false);
        final int minSdk = (int) number(root, "minSdk", 1, 10000);
        final String apkUrl = string(root, "apkUrl", 4096, false);
        validateOrigin(apkUrl, feedUrl);
        final long bytes = number(root, "bytes", 1, MAX_APK_BYTES);
        final String sha256 = string(root, "sha256", 64, false);
        // Exactly 64 hex digits are required; the value is stored lowercased with Locale.ROOT so
        // the result does not depend on the device locale.
        if (!sha256.matches("[0-9a-fA-F]{64}")) throw invalid();
        // notes must still be present as a string, but may be empty or whitespace.
        final String notes = string(root, "notes", 2000, true);
        return new UpdateManifest(packageName, versionCode, versionName, minSdk, apkUrl, bytes,
                sha256.toLowerCase(Locale.ROOT), notes);
    }

    /**
     * Takes a long, so an installed code beyond int range still compares correctly.
     */
    public boolean newerThan(long installedVersionCode) { return versionCode > installedVersionCode; }
    public boolean compatibleWith(int sdkInt) { return sdkInt >= minSdk; }

    static URI httpsUri(String value) throws IOException {
        try {
            final URI uri = new URI(value);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getRawUserInfo() != null || uri.getRawFragment() != null
                    || uri.getPort() < -1 || uri.getPort() > 65535 || uri.getPort() == 0
                    || uri.getPath() == null || uri.getPath().indexOf('\\') >= 0) throw invalidUrl();
            return uri;
        } catch (URISyntaxException | NullPointerException exception) { throw invalidUrl(); }
    }

    static void validateOrigin(String apkUrl, String feedUrl) throws IOException {
        final URI feed = httpsUri(feedUrl);
        final URI apk = httpsUri(apkUrl);
        if (!feed.getHost().equalsIgnoreCase(apk.getHost()) || port(feed) != port(apk)
                || !apk.getRawPath().startsWith("/downloads/")
                || !apk.getPath().startsWith("/downloads/")
                || apk.getPath().length() == "/downloads/".length()) throw invalidUrl();
        // split with limit -1 keeps empty trailing segments; a decoded path like /downloads/../x
        // is rejected by segment.
        for (String segment : apk.getPath().split("/", -1)) {
            if (segment.equals(".") || segment.equals("..")) throw invalidUrl();
        }
    }

    private static int port(URI uri) { return uri.getPort() == -1 ? 443 : uri.getPort(); }

    /**
     * isLong excludes strings and fractional numbers; both bounds are inclusive.
     */
    private static long number(JsonValue root, String name, long minimum, long maximum) throws IOException {
        final JsonValue value = root.get(name);
        if (value == null || !value.isLong()) throw invalid();
        final long result = value.asLong();
        if (result < minimum || result > maximum) throw invalid();
        return result;
    }

    /**
     * maximum counts UTF-16 chars; a blank value is one that is empty after trim.
     */
    private static String string(JsonValue root, String name, int maximum, boolean allowBlank) throws IOException {
        final JsonValue value = root.get(name);
        if (value == null || !value.isString()) throw invalid();
        final String text = value.asString();
        if (text == null || text.length() > maximum || (!allowBlank && text.trim().isEmpty())) throw invalid();
        return text;
    }

    private static IOException invalid() { return new IOException("Сервер вернул некорректное описание обновления."); }
    private static IOException invalidUrl() { return new IOException("Адрес обновления не прошёл проверку безопасности."); }

    /** JSON syntax and nesting-depth check run before parsing with JsonReader. */
    private static final class JsonSyntax {
        private final String text;
        /**
         * Index of the next unread char, advanced by every scanning method; an instance is used
         * for one check only.
         */
        private int cursor;

        JsonSyntax(String text) { this.text = text; }

        /**
         * The text must hold exactly one value followed only by whitespace, so input like {} x
         * fails.
         */
        static void check(String value) throws IOException {
            final JsonSyntax parser = new JsonSyntax(value);
            parser.value(0);
            parser.whitespace();
            if (parser.cursor != parser.text.length()) throw invalid();
        }

        /**
         * depth is the number of enclosing containers. Any first char other than a quote, bracket,
         * brace, t, f or n goes to number(), which rejects non-digits.
         */
        private void value(int depth) throws IOException {
            whitespace();
            if (depth > 32 || cursor == text.length()) throw invalid();
            final char c = text.charAt(cursor);
            if (c == '"') quoted();
            else if (c == '{' || c == '[') container(c == '{', depth + 1);
            else if (c == 't') literal("true");
            else if (c == 'f') literal("false");
            else if (c == 'n') literal("null");
            else number();
        }

        /**
         * Entered with cursor on the opening bracket. A trailing comma such as [1,] fails because
         * value() then sees the closing bracket and number() rejects it. Container depth 33 throws
         * here, so at most 32 levels nest.
         */
        private void container(boolean object, int depth) throws IOException {
            if (depth > 32) throw invalid();
            cursor++;
            final char end = object ? '}' : ']';
            whitespace();
            if (consume(end)) return;
            while (true) {
                if (object) {
                    whitespace();
                    // Object keys must be quoted strings.
                    quoted();
                    whitespace();
                    if (!consume(':')) throw invalid();
                }
                value(depth);
                whitespace();
                if (consume(end)) return;
                if (!consume(',')) throw invalid();
            }
        }

        private void quoted() throws IOException {
            if (!consume('"')) throw invalid();
            while (cursor < text.length()) {
                final char c = text.charAt(cursor++);
                if (c == '"') return;
                if (c < 0x20) throw invalid();
                if (c == '\\') {
                    if (cursor == text.length()) throw invalid();
                    final char escaped = text.charAt(cursor++);
                    if (escaped == 'u') {
                        for (int i = 0; i < 4; i++) {
                            if (cursor == text.length() || "0123456789abcdefABCDEF".indexOf(text.charAt(cursor++)) < 0)
                                throw invalid();
                        }
                    } else if ("\"\\/bfnrt".indexOf(escaped) < 0) throw invalid();
                }
            }
            // Text ended before the closing quote.
            throw invalid();
        }

        /**
         * Only the prefix is matched; in trueX the X is rejected afterwards by the caller's
         * separator or end check.
         */
        private void literal(String expected) throws IOException {
            if (!text.startsWith(expected, cursor)) throw invalid();
            cursor += expected.length();
        }

        /**
         * Follows JSON number grammar: optional minus, then 0 or a 1-9 led digit run. So 01 stops
         * after 0 and fails at the caller. A leading + fails, and fraction and exponent each need
         * at least one digit.
         */
        private void number() throws IOException {
            consume('-');
            if (!consume('0')) {
                if (cursor == text.length() || text.charAt(cursor) < '1' || text.charAt(cursor) > '9') throw invalid();
                digits();
            }
            if (consume('.')) {
                final int start = cursor;
                digits();
                if (start == cursor) throw invalid();
            }
            if (consume('e') || consume('E')) {
                // At most one sign is taken after the exponent marker.
                if (!consume('+')) consume('-');
                final int start = cursor;
                digits();
                if (start == cursor) throw invalid();
            }
        }

        private void digits() {
            while (cursor < text.length() && text.charAt(cursor) >= '0' && text.charAt(cursor) <= '9') cursor++;
        }

        /**
         * Checks the end first, so it never reads past the text.
         */
        private boolean consume(char expected) {
            if (cursor != text.length() && text.charAt(cursor) == expected) {
                cursor++;
                return true;
            }
            return false;
        }

        /**
         * Only space, CR, LF and tab count, as in JSON.
         */
        private void whitespace() {
            while (cursor < text.length() && " \r\n\t".indexOf(text.charAt(cursor)) >= 0) cursor++;
        }
    }
}
