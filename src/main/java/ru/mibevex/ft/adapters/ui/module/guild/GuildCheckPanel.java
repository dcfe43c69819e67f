/*
 * Lists pending join applications ten per page and, for callers whose job is not 2, offers approve
 * and reject on each. Paging is local, unlike the appoint tab: refresh takes the whole application
 * list from the guild use case, clamps shownPage to it and fills the rows from that page's slice.
 * Approve and reject go through GuildPlan's officer check before the operation is sent.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.TimeZoneOffset;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.domain.entity.GuildApplication;
import ru.mibevex.ft.domain.service.GuildPlan;

/**
 * The Check tab embedded in {@code GuildInfoWindow}: the pending join-application list with
 * approve/reject. Regular members (job 2) only read it.
 */
final class GuildCheckPanel extends GuildTabPanel {

    /** One row per check-grid slot. */
    private final List<GuildCheckRow> rows = new ArrayList<GuildCheckRow>();
    private final GuildUseCase guild;
    private final GuildListWindow.Notice notice;
    private final Label page;
    /** The displayed page, paged locally over the full application list. */
    private int shownPage = 1;

    GuildCheckPanel(UiSkin ui, GuildUseCase guild, GuildListWindow.Notice notice) {
        super(ui, "groupCheckPanel");
        this.guild = guild;
        this.notice = notice;
        GuildCheckRow.Actions actions = new GuildCheckRow.Actions() {
            public void approve(GuildApplication application) {
                decide(application, 0);
            }

            public void reject(GuildApplication application) {
                decide(application, 1);
            }
        };
        // Ten rows, matching the page size of 10 used in refresh and turn.
        for (int slot = 0; slot < 10; slot++) {
            GuildCheckRow row = new GuildCheckRow(ui, actions);
            row(row, slot);
            rows.add(row);
        }
        for (int column = 0; column < GuildCheckRow.HEADERS.length; column++) {
            header(GuildCheckRow.headerX(column) + 17f,
                    GuildCheckRow.headerWidth(column), GuildCheckRow.HEADERS[column]);
        }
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

    void onShown() {
        shownPage = 1;
        refresh();
    }

    void refresh() {
        List<GuildApplication> applications = guild.applications();
        // Clamped on every redraw, so a list that shrank never leaves the view on a page past its
        // end.
        shownPage = GuildPlan.clampPage(shownPage, applications.size(), 10);
        // Start of the page's slice: page 3 shows applications 20 to 29.
        int first = (shownPage - 1) * 10;
        // Rows show their buttons only when the caller's job is not 2.
        boolean officer = guild.myJob() != 2;
        int offsetMinutes = TimeZoneOffset.minutes();
        for (int index = 0; index < rows.size(); index++) {
            int at = first + index;
            rows.get(index).show(at < applications.size() ? applications.get(at) : null,
                    offsetMinutes, officer);
        }
        // Reads like 2/4, from the clamped page and GuildPlan's page count at 10 per page.
        page.setText(shownPage + "/"
                + GuildPlan.pagesOf(applications.size(), 10));
    }

    private void turn(int direction) {
        int last = GuildPlan.clampPage(shownPage + direction, guild.applications().size(),
                10);
        // If clamping yields the current page, nothing is redrawn.
        if (last != shownPage) {
            shownPage = last;
            refresh();
        }
    }

    private void decide(GuildApplication application, int operation) {
        if (application == null) {
            return;
        }
        // The check always treats the applicant as someone other than the caller with job 2;
        // operation 0 comes from approve and 1 from reject.
        String refusal = GuildPlan.officerRefusal(operation, guild.myJob(), false,
                2);
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        // No list reload is requested here; rows change only when refresh runs again.
        guild.officerOperation(operation, application.actorId());
    }
}
