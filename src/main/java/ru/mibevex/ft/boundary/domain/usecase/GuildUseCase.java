/*
 * Declares the guild operations: the guild list and hall, join, leave and create, applications,
 * the strongest-member challenge, the party stage, the login message, the laba spin, welfare,
 * members, officers, activity and contributions. Commands such as requestList, startParty and
 * spinLaba send requests. Calls prefixed "on" take the responses, and getters such as list(),
 * party() and labaResult() read them back. The guild list and the member list keep separate page
 * counters.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.GuildApplication;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.entity.GuildMember;
import ru.mibevex.ft.domain.entity.GuildMemberActivity;
import ru.mibevex.ft.domain.entity.GuildPartyState;
import ru.mibevex.ft.domain.entity.GuildStrongest;
import ru.mibevex.ft.domain.entity.GuildWelfareState;
import ru.mibevex.ft.domain.entity.LabaResult;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GuildContributePlan;

public interface GuildUseCase {
    void requestList(int page);

    void enterHall();

    void leaveHall();

    /**
     * The page and totalPage given here are what page() and totalPage() report. They are separate
     * from the member list's counters.
     */
    void onGuildList(int page, int totalPage, List<GuildListEntry> list);

    List<GuildListEntry> list();

    int page();

    int totalPage();

    void join(String guildId);

    void leave();

    void create(String name, int icon);

    void onGuildInfo(GuildInfo info);

    GuildInfo myGuild();

    void onLeft();

    List<GuildApplication> applications();

    void onApplications(List<GuildApplication> applications);

    boolean applied(String guildId);

    void onStrongest(GuildStrongest strongest);

    GuildStrongest strongest();

    /**
     * Returns a String instead of sending silently, unlike most commands here.
     */
    String challengeStrongest();

    void startParty(int stage);

    /**
     * The remaining time arrives in milliseconds, the unit partyRemainingMs reports.
     */
    void onPartyState(int stage, int remainingMs);

    GuildPartyState party();

    int partyRemainingMs();

    String loginMessage();

    /**
     * Takes the guild name and the message text as separate Strings, while loginMessage() returns
     * one String.
     */
    void onLoginMessage(String guildName, String message);

    void openLaba();

    void onLabaResult(LabaResult result);

    /**
     * The mode argument is an int. The result comes back through onLabaResult and is read with
     * labaResult().
     */
    void spinLaba(int mode);

    LabaResult labaResult();

    void labaStopped();

    GuildWelfareState welfareState();

    void openWelfare();

    void onWelfare(GuildWelfareState state);

    void welfare(int welfareId);

    /**
     * This callback passes the member list's page and page count. Pagers should read
     * memberTotalPage.
     */
    void onMembers(int page, int totalPage, List<GuildMember> members);

    void requestMembers(int page);

    void onOfficers(List<GuildMember> officers);

    void requestOfficers();

    /**
     * Unlike onMembers, this callback also carries a long requestId next to the page values.
     */
    void onMemberActivity(int page, int totalPage, long requestId, List<GuildMemberActivity> activity);

    /**
     * The caller supplies the owned PlayerStats. The check against them comes back as a
     * GuildContributePlan.Refusal.
     */
    GuildContributePlan.Refusal contribute(int element, int amount, PlayerStats owned);

    /**
     * Takes an int operation id and the target member's id as a String.
     */
    void officerOperation(int operateId, String targetId);

    int myJob();

    List<GuildMember> members();

    List<GuildMember> officers();

    int memberPage();

    int memberTotalPage();
}
