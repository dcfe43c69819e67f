/*
 * Guild list, membership, officer, hall, welfare, contribution, party and laba requests, plus int
 * constants. Interface fields are implicitly public static final, so they are compile-time
 * constants that are inlined into callers.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия гильдий. */
public interface GuildGateway {
    void sendGuildList(int page);

    void sendGuildJoin(String guildId);

    void sendGuildOut();

    void sendGuildCaptains();

    void sendGuildBuild(String guildName, int icon);

    void sendGuildMembers(int page);

    /**
     * The default body is empty, so an implementation that skips it sends nothing for member
     * activity.
     */
    default void sendGuildMemberActivity(int page, long requestId) {}

    void sendGuildWelfare(int type); // type = WELFARE_*

    void sendGuildHall(int type); // HALL_*

    void sendGuildContribute(int type, int num);

    void sendGuildParty(int type);

    void sendGuildAttackNo1();

    void sendGuildOfficer(int operation, String id);

    void sendLabaStart(int mode);

    /** Режимы благ. */
    int WELFARE_FREE = 0;

    /**
     * The parameter is a plain int, so values outside 0 to 3 are not rejected at this level.
     */
    int WELFARE_PREMIUM = 1;
    int WELFARE_BUY = 2;
    int WELFARE_QUERY = 3;

    /** Вход/выход в зал. */
    int HALL_ENTER = 0;

    int HALL_LEAVE = 1;

    /** Пожертвования. */
    int CONTRIBUTE_SILVER = 0;

    int CONTRIBUTE_GOLD = 1;
    int CONTRIBUTE_MATE = 2;

    /** Режимы laba. */
    int LABA_ONE = 0;

    int LABA_TEN = 1;
    int LABA_QUERY = 2;
}
