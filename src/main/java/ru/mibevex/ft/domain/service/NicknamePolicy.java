/*
 * Validates player nicknames. trim strips a fixed set of whitespace characters from both ends, and
 * valid then requires 1 to 14 UTF-16 units made only of letters, digits, underscores and hyphens.
 */
package ru.mibevex.ft.domain.service;

public final class NicknamePolicy {
    public static final int MAX_UTF16_UNITS = 14;

    private NicknamePolicy() {
    }

    public static String trim(String value) {
        if (value == null) {
            return "";
        }
        int start = 0;
        int end = value.length();
        while (start < end && whitespace(value.charAt(start))) {
            start++;
        }
        // The second loop stops at start, so an all-whitespace input ends as "" without the two
        // scans overlapping.
        while (end > start && whitespace(value.charAt(end - 1))) {
            end--;
        }
        return value.substring(start, end);
    }

    private static boolean whitespace(int codePoint) {
        return (codePoint >= 0x9 && codePoint <= 0xD)
                || codePoint == 0x20
                || codePoint == 0x85
                || codePoint == 0xA0
                || codePoint == 0x1680
                || (codePoint >= 0x2000 && codePoint <= 0x200A)
                || codePoint == 0x2028
                || codePoint == 0x2029
                || codePoint == 0x202F
                || codePoint == 0x205F
                || codePoint == 0x3000;
    }

    public static boolean valid(String nickname) {
        String value = trim(nickname);
        // Length counts UTF-16 units, so a nickname made of characters outside the BMP fits only 7
        // of them.
        if (value.isEmpty() || value.length() > MAX_UTF16_UNITS) {
            return false;
        }
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (!Character.isLetterOrDigit(codePoint) && codePoint != '_' && codePoint != '-') {
                return false;
            }
            // Advancing by charCount keeps a surrogate pair as one code point for the letter test.
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
