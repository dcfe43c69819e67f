/*
 * Member tab with ten reusable rows that carry only a kick button, and paging over the guild's
 * member list. onShown requests page 1, and refresh fills the rows from guild.members() and passes
 * guild.myJob() so each row can decide whether its kick button shows. A kick is checked by
 * GuildPlan.officerRefusal, then sent as officer operation 2, and the current page is requested
 * again so the removed member drops out.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.domain.entity.GuildMember;
import ru.mibevex.ft.domain.service.GuildPlan;

/** Paged member listing with a kick action checked by GuildPlan. */
final class GuildMemberPanel extends GuildTabPanel {

    private final List<GuildMemberRow> rows = new ArrayList<>();
    private final GuildUseCase guild;
    private final GuildListWindow.Notice notice;
    private final GuildInfoWindow.Self self;
    private final Label page;

    GuildMemberPanel(UiSkin ui, GuildUseCase guild, GuildListWindow.Notice notice, GuildInfoWindow.Self self) {
        super(ui, "groupMemberPanel");
        this.guild = guild;
        this.notice = notice;
        this.self = self;
        // Rows here only carry the kick button, so the other actions do nothing.
        GuildMemberRow.Actions actions = new GuildMemberRow.Actions() {
            @Override
            public void promote(GuildMember member) {
            }

            @Override
            public void demote(GuildMember member) {
            }

            @Override
            public void kick(GuildMember member) {
                GuildMemberPanel.this.kick(member);
            }

            @Override
            public void transfer(GuildMember member) {
            }
        };
        // One row per member slot, ten to a page.
        for (int i = 0; i < 10; i++) {
            GuildMemberRow row = new GuildMemberRow(ui, GuildMemberRow.BUTTONS_KICK, actions);
            row(row, i);
            rows.add(row);
        }
        // Headers reuse the row column table, shifted 17 right; column 1's header starts at 99 +
        // 17 = 116.
        for (int i = 0; i < GuildMemberRow.HEADERS.length; i++)
            header(GuildMemberRow.headerX(i) + 17, GuildMemberRow.headerWidth(i), GuildMemberRow.HEADERS[i]);
        button("lastPage", () -> turn(-1));
        button("nextPage", () -> turn(1));
        page = pageLabel();
        refresh();
    }

    @Override
    void onShown() {
        guild.requestMembers(1);
    }

    @Override
    void refresh() {
        List<GuildMember> members = guild.members();
        int myJob = guild.myJob();
        for (int i = 0; i < rows.size(); i++) {
            // Slots past the member count get null, which hides the row.
            rows.get(i).show(i < members.size() ? members.get(i) : null, myJob);
        }
        // Same rule as the guild list: page 0 gives a blank label, page 3 of 4 gives "3/4".
        page.setText(guild.memberPage() > 0 ? guild.memberPage() + "/" + guild.memberTotalPage() : "");
    }

    private void turn(int direction) {
        // A negative direction goes back a page and any other value goes forward; a target of 0 or
        // less is ignored.
        int target = direction < 0 ? GuildPlan.previousPage(guild.memberPage())
                : GuildPlan.nextPage(guild.memberPage(), guild.memberTotalPage());
        if (target > 0) guild.requestMembers(target);
    }

    private void kick(GuildMember member) {
        // A row whose member was cleared by show(null, ...) passes null here.
        if (member == null) return;
        // Officer operation 2 removes the member from the guild.
        String refusal = GuildPlan.officerRefusal(
                2,
                guild.myJob(),
                member.actorId().equals(self.actorId()),
                member.job());
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        guild.officerOperation(2, member.actorId());
        // Requests the page being viewed again, or page 1 when none has loaded, so the list
        // reflects the removal.
        guild.requestMembers(guild.memberPage() > 0 ? guild.memberPage() : 1);
    }
}
