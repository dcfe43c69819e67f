/*
 * Checks the use of two card item ids, one for a rename and one for a gender switch. It returns an
 * empty string when the use is allowed and a message otherwise. Nickname trimming and validity are
 * delegated to NicknamePolicy.
 */
package ru.mibevex.ft.domain.service;

public final class IdentityCardPlan {

    public static final int RENAME = 12100;
    public static final int GENDER = 12101;
    public static final int MAX_NICK_LENGTH = 14;

    private IdentityCardPlan() {}

    public static boolean isCard(int itemId) {
        return itemId == RENAME || itemId == GENDER;
    }

    public static String trim(String nick) {
        return NicknamePolicy.trim(nick);
    }

    public static boolean validName(String nick) {
        return NicknamePolicy.valid(nick);
    }

    public static int gender(int role) {
        // Only roles 0..7 count: even roles give 1, odd roles give 0, and anything else gives -1.
        return role < 0 || role > 7 ? -1 : role % 2 == 0 ? 1 : 0;
    }

    public static int targetRole(int role, int gender) {
        if (gender(role) < 0 || gender < 0 || gender > 1) {
            return -1;
        }
        // Keeps the role's even/odd pair and picks the even member for gender 1 and the odd member
        // for gender 0: role 5 with gender 1 gives 4.
        return role / 2 * 2 + (gender == 1 ? 0 : 1);
    }

    public static String refusal(int itemId, String nick, int oppositeGender,
            String currentNick, int role) {
        if (!isCard(itemId) || gender(role) < 0) {
            return "\u041f\u0435\u0440\u0441\u043e\u043d\u0430\u0436 \u0435\u0449\u0451 \u043d\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d.";
        }
        if (itemId == RENAME) {
            if (!validName(nick)) {
                return "\u041d\u0438\u043a: \u043e\u0442 1 \u0434\u043e 14 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432, \u0431\u0443\u043a\u0432\u044b, \u0446\u0438\u0444\u0440\u044b, _ \u0438 -.";
            }
            // Both names are compared after trimming, so a name that differs only in what trim
            // removes counts as unchanged.
            if (trim(nick).equals(trim(currentNick))) {
                return "\u042d\u0442\u043e \u0442\u0435\u043a\u0443\u0449\u0435\u0435 \u0438\u043c\u044f \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430.";
            }
            return "";
        }
        // The gender card needs a choice of 0 or 1 that differs from the gender derived from the
        // current role.
        if (oppositeGender < 0 || oppositeGender > 1
                || oppositeGender == gender(role)) {
            return "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439 \u043f\u043e\u043b.";
        }
        return "";
    }
}
