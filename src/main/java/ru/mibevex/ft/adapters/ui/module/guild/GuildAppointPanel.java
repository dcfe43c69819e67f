/*
 * Shows one server page of guild members in ten fixed rows, lets officers promote, demote or
 * transfer through each row, and pages through the roster with two arrow buttons. Paging and each
 * accepted operation both go through requestMembers on the guild use case. refresh redraws the
 * rows and the page text from whatever members, page and job that use case holds at the time.
 * GuildPlan picks the target page and decides whether an operation is refused.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.domain.entity.GuildMember;
import ru.mibevex.ft.domain.service.GuildPlan;

/**
 * The Appoint tab embedded in {@code GuildInfoWindow}: a paged roster whose rows expose the
 * officer operations (promote / demote / transfer).
 */
final class GuildAppointPanel extends GuildTabPanel {

    /** One row per member-grid slot. */
    private final List<GuildMemberRow> rows = new ArrayList<>();
    private final GuildUseCase guild;
    private final GuildListWindow.Notice notice;
    private final GuildInfoWindow.Self self;
    /** The bottom {@code page/total} text. */
    private final Label page;

    GuildAppointPanel(UiSkin ui, GuildUseCase guild, GuildListWindow.Notice notice,
                      GuildInfoWindow.Self self) {
        super(ui, "appointPanel");
        this.guild = guild;
        this.notice = notice;
        this.self = self;
        // Kick does nothing here; each of the other three passes the row's member and its own
        // fixed operation code to operate.
        GuildMemberRow.Actions actions = new GuildMemberRow.Actions() {
            public void kick(GuildMember member) {
                // appointPanel carries no kick.
            }

            public void promote(GuildMember member) {
                operate(member, 3);
            }

            public void demote(GuildMember member) {
                operate(member, 4);
            }

            public void transfer(GuildMember member) {
                operate(member, 5);
            }
        };
        // Ten rows are built once and reused; refresh fills them by position.
        for (int slot = 0; slot < 10; slot++) {
            GuildMemberRow row = new GuildMemberRow(ui, 2, actions);
            row(row, slot);
            rows.add(row);
        }
        /* The last column gets the management header below instead. */
        for (int column = 0; column < GuildMemberRow.HEADERS.length - 1; column++) {
            // Headers sit 17 px right of the row field positions, the same shift the check panel
            // uses.
            header(GuildMemberRow.headerX(column) + 17f,
                    GuildMemberRow.headerWidth(column), GuildMemberRow.HEADERS[column]);
        }
        header(563f, 256f, "Управление");
        button("lastPage", new Runnable() {
            public void run() {
                turn(-1);
            }
        });
        button("nextPage", new Runnable() {
            public void run() {
                turn(1);
            }
        });
        page = pageLabel();
        refresh();
    }

    /** Opens on the first member page. */
    void onShown() {
        guild.requestMembers(1);
    }

    void refresh() {
        List<GuildMember> members = guild.members();
        int myJob = guild.myJob();
        // Row i shows members[i]; rows past the end of the list are given null.
        for (int index = 0; index < rows.size(); index++) {
            rows.get(index).show(index < members.size() ? members.get(index) : null,
                    myJob);
        }
        // A page of 0 or less means no page has arrived yet, so the text stays blank; otherwise it
        // reads like 2/5.
        page.setText(guild.memberPage() > 0
                ? guild.memberPage() + "/" + guild.memberTotalPage() : "");
    }

    private void turn(int direction) {
        int target = direction < 0
                ? GuildPlan.previousPage(guild.memberPage())
                : GuildPlan.nextPage(guild.memberPage(), guild.memberTotalPage());
        // Only a positive target is requested; any other value from GuildPlan leaves the current
        // page in place.
        if (target > 0) {
            guild.requestMembers(target);
        }
    }

    /** Runs an officer operation unless GuildPlan refuses it, then reloads the current page. */
    private void operate(GuildMember member, int operation) {
        if (member == null) {
            return;
        }
        // The check gets the caller's job, whether the member is the caller, and the member's job;
        // a non-null text is shown and nothing is sent.
        String refusal = GuildPlan.officerRefusal(operation, guild.myJob(),
                member.actorId().equals(self.actorId()), member.job());
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        guild.officerOperation(operation, member.actorId());
        // Reloads the current page so changed jobs show, falling back to page 1 when no page is
        // known yet.
        guild.requestMembers(guild.memberPage() > 0 ? guild.memberPage() : 1);
    }
}
