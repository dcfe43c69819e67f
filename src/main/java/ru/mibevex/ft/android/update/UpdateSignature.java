/*
 * Stateless static checks on a downloaded APK before install. They estimate the free space a
 * download needs and compare package name, version code and signer set against the installed app
 * and the manifest. They also confirm that the file sits directly in the updates directory with
 * the expected size and SHA-256 hash. Each check reports failure by throwing IOException with a
 * user-facing message.
 */
package ru.mibevex.ft.android.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class UpdateSignature {
    private UpdateSignature() {}

    /**
     * Twice the APK size plus 64 MiB, minus bytes already present, floored at zero; a negative
     * existing count is treated as zero. Example: 100 MiB APK, 50 MiB present gives 200 + 64 - 50
     * = 214 MiB.
     */
    static long downloadSpaceNeeded(long apkBytes, long existingBytes) {
        return Math.max(0, apkBytes * 2 + 64L * 1024 * 1024 - Math.max(0, existingBytes));
    }

    /**
     * The APK's code must equal the manifest's code and also exceed the installed one.
     */
    static void requireIdentity(String expectedPackage, long installedCode, long expectedCode,
                                String actualPackage, long actualCode,
                                byte[][] installedSigners, byte[][] actualSigners) throws IOException {
        if (expectedPackage == null || !expectedPackage.equals(actualPackage))
            throw new IOException("APK предназначен для другого приложения.");
        if (actualCode != expectedCode || actualCode <= installedCode)
            throw new IOException("Версия APK не соответствует обновлению или уже установлена.");
        if (!sameSigners(installedSigners, actualSigners))
            throw new IOException("Подпись APK отличается от установленной игры.");
    }

    /**
     * Compares as multisets, ignoring order. Each left signer must match a distinct unused right
     * entry by content. Example: [A, A] against [A, B] fails because the second A finds no unused
     * match. Null or empty lists, and null or empty left entries, fail.
     */
    static boolean sameSigners(byte[][] left, byte[][] right) {
        if (left == null || right == null || left.length == 0 || left.length != right.length) return false;
        final boolean[] used = new boolean[right.length];
        for (byte[] current : left) {
            if (current == null || current.length == 0) return false;
            boolean found = false;
            for (int i = 0; i < right.length; i++) {
                if (!used[i] && Arrays.equals(current, right[i])) {
                    used[i] = true;
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve symlinks and dot segments before the parent check, so the file must
     * lie directly in updatesDirectory.
     */
    static void requireFile(File apk, File updatesDirectory, long expectedBytes, String expectedSha256)
            throws IOException {
        if (apk == null || !apk.isFile() || !apk.getCanonicalFile().getParentFile()
                .equals(updatesDirectory.getCanonicalFile()))
            throw new IOException("Файл обновления отсутствует. Скачайте его повторно.");
        if (expectedBytes <= 0 || apk.length() != expectedBytes)
            throw new IOException("APK скачан не полностью. Скачайте обновление повторно.");
        if (expectedSha256 == null || !expectedSha256.matches("[0-9a-fA-F]{64}"))
            throw new IOException("Отсутствует контрольная сумма обновления.");
        final MessageDigest digest;
        try { digest = MessageDigest.getInstance("SHA-256"); }
        catch (NoSuchAlgorithmException impossible) { throw new IOException(impossible); }
        // Hashes in 128 KiB chunks and checks the thread's interrupt flag per chunk, so cancelling
        // stops a long hash.
        try (FileInputStream input = new FileInputStream(apk)) {
            final byte[] buffer = new byte[128 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted())
                    throw new IOException("Проверка обновления отменена.");
                digest.update(buffer, 0, read);
            }
        }
        // Two lowercase hex chars per byte; the & 0xF masks remove sign extension from negative
        // bytes.
        final StringBuilder hash = new StringBuilder(64);
        for (byte value : digest.digest()) {
            hash.append(Character.forDigit((value >>> 4) & 0xF, 16))
                    .append(Character.forDigit(value & 0xF, 16));
        }
        // Case-insensitive, so a manifest hash in uppercase hex still matches.
        if (!hash.toString().equalsIgnoreCase(expectedSha256))
            throw new IOException("Файл обновления повреждён. Скачайте его повторно.");
    }
}
