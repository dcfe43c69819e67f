/*
 * Shows the guild's officers ten per page, using reusable GuildMemberRow rows under column headers
 * with previous and next page buttons. Showing the tab resets it to page 1 and asks GuildUseCase
 * for the officers. refresh reads guild.officers(), clamps the current page with
 * GuildPlan.clampPage and fills each row with an officer, or with null past the end of the list.
 * The rows get no-op actions, so no member can be changed from this tab.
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
 * Вкладка офицеров гильдии: по 10 строк на страницу, без действий над участниками.
 */
final class GuildOfficialPanel extends GuildTabPanel {

    private final GuildUseCase guild;
    private final Label page;
    private final List<GuildMemberRow> rows = new ArrayList<>();
    /**
     * One-based page number, which refresh and turn keep clamped to the pages that exist.
     */
    private int shownPage = 1;

    GuildOfficialPanel(final UiSkin ui, final GuildUseCase guild) {
        super(ui, "officialPanel");
        this.guild = guild;

        // Empty callbacks: any action GuildMemberRow calls does nothing here.
        final GuildMemberRow.Actions none = new GuildMemberRow.Actions() {
            @Override
            public void kick(final GuildMember member) {
            }
            @Override
            public void promote(final GuildMember member) {
            }
            @Override
            public void demote(final GuildMember member) {
            }
            @Override
            public void transfer(final GuildMember member) {
            }
        };
        // Ten rows are created once and reused for every page.
        for (int index = 0; index < 10; index++) {
            final GuildMemberRow row = new GuildMemberRow(ui, 0, none);
            row(row, index);
            rows.add(row);
        }
        for (int i = 0; i < GuildMemberRow.HEADERS.length; i++) {
            header(GuildMemberRow.headerX(i) + 17.0f,
                    GuildMemberRow.headerWidth(i), GuildMemberRow.HEADERS[i]);
        }
        button("lastPage", new Runnable() {
            @Override
            public void run() {
                turn(-1);
            }
        });
        button("nextPage", new Runnable() {
            @Override
            public void run() {
                turn(1);
            }
        });
        this.page = pageLabel();
        // First fill uses whatever officer list GuildUseCase already holds.
        refresh();
    }

    @Override
    void onShown() {
        shownPage = 1;
        // Only resets the page and sends the request; the rows are redrawn when refresh is next
        // called.
        guild.requestOfficers();
    }

    @Override
    void refresh() {
        final List<GuildMember> officers = guild.officers();
        shownPage = GuildPlan.clampPage(shownPage, officers.size(), 10);
        // Example: page 3 starts at index 20, so the rows show officers 20 to 29, and any index
        // past the end of the list gets null.
        final int first = (shownPage - 1) * 10;
        final int myJob = guild.myJob();
        for (int index = 0; index < rows.size(); index++) {
            final int at = first + index;
            rows.get(index).show(at < officers.size() ? officers.get(at) : null, myJob);
        }
        // Shown as current/total.
        page.setText(shownPage + "/"
                + GuildPlan.pagesOf(officers.size(), 10));
    }

    /**
     * Clamps before comparing, so pressing past the first or last page changes nothing and skips
     * the redraw.
     */
    private void turn(final int delta) {
        final int next = GuildPlan.clampPage(shownPage + delta, guild.officers().size(),
                10);
        if (next != shownPage) {
            shownPage = next;
            refresh();
        }
    }
}
