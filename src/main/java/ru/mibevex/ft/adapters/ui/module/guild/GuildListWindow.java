/*
 * Shows one page of up to ten guild entries from GuildUseCase, lets the player open a detail panel
 * for an entry or send a join request, and pages through the list. The constructor builds every
 * widget once and ends with refresh, which rereads guild.list(), guild.myGuild() and the page
 * numbers and redraws all rows. onShown and the page buttons only call requestList, so the rows
 * change only when refresh is called again. Join requests mark the row as applied at once, before
 * any refresh.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.service.GuildPlan;

/** Guild picker with paging, join requests and a detail panel. */
public final class GuildListWindow extends PackWindow {

    /**
     * Layout sprite name used for the window base and for looking up every child widget spec.
     */
    private static final String PANEL = "listPanel";
    private static final float CLOSE_X = 723;
    private static final float CLOSE_Y = 38;

    /**
     * Ten rows built once and reused, so row i always shows entries.get(i) of the current page.
     */
    private final List<GuildListRow> rows = new ArrayList<>();
    private final GuildUseCase guild;
    private final Notice notice;
    private final Label page;
    private final PackButton confirm;
    private final PackButton create;
    private final GuildOtherPanel other;

    public GuildListWindow(UiSkin ui, GuildUseCase guild, Screens screens, Notice notice, Runnable onClose) {
        super(ui, "group", PANEL, onClose);
        this.guild = guild;
        this.notice = notice;
        UiLayout.Sprite panel = layout.sprite(PANEL);

        page = GuildPack.label(ui, panel, "pageTxt");
        addActor(page);

        confirm = button(ui, panel, "confirmBtn", screens::showGuild);
        create = button(ui, panel, "newBtn", screens::showBuild);
        button(ui, panel, "lastPage", () -> turn(GuildPlan.previousPage(guild.page())));
        button(ui, panel, "nextPage", () -> turn(GuildPlan.nextPage(guild.page(), guild.totalPage())));

        // The callback uses the qualified field because a lambda in a final field's own
        // initializer may not read that field by its simple name before it is assigned.
        other = new GuildOtherPanel(ui, () -> GuildListWindow.this.other.setVisible(false));
        // The panel's left edge is at x 256 and its top is 55 units below the window top, since y
        // grows upward.
        other.setPosition(Math.round(256), Math.round(getHeight() - 55 - other.getHeight()));
        other.setVisible(false);
        for (int i = 0; i < 10; i++) {
            int index = i;
            GuildListRow row = new GuildListRow(ui, () -> look(index), () -> apply(index));
            // Rows are stacked 28 apart from offset 150, so row 9 sits at 150 + 9 * 28 = 402.
            put(row, 70, 150 + i * 28, row.getWidth(), row.getHeight());
            rows.add(row);
        }
        // Added after the rows, so the detail panel draws on top of them.
        addActor(other);
        addClose(CLOSE_X, CLOSE_Y);
        refresh();
    }

    public void refresh() {
        List<GuildListEntry> entries = guild.list();
        GuildInfo info = guild.myGuild();
        boolean inGuild = info != null;
        for (int i = 0; i < rows.size(); i++) {
            GuildListRow row = rows.get(i);
            // Rows past the entry count get a null entry so a shorter page does not leave stale
            // entries behind.
            if (i >= entries.size()) {
                row.show(null, 0);
                continue;
            }
            GuildListEntry entry = entries.get(i);
            // 2: already in a guild, 1: applied, 0: may apply
            int state = inGuild ? 2
                    : guild.applied(entry.id()) ? 1 : 0;
            row.show(entry, state);
        }
        // Page 0 means no list has loaded yet and leaves the label blank; page 2 of 5 shows "2/5".
        page.setText(guild.page() > 0 ? guild.page() + "/" + guild.totalPage() : "");
        confirm.setVisible(inGuild);
        create.setVisible(!inGuild);
        // Closed on every refresh because the shown entry may no longer match any row.
        other.setVisible(false);
    }

    public void onShown() {
        other.setVisible(false);
        guild.requestList(1);
    }

    private void turn(int target) {
        // A target of 0 or less is ignored, so no request goes out.
        if (target > 0) guild.requestList(target);
    }

    private void look(int index) {
        GuildListEntry entry = rows.get(index).entry();
        if (entry == null) return;
        other.show(entry);
        other.setVisible(true);
    }

    private void apply(int index) {
        GuildListRow row = rows.get(index);
        GuildListEntry entry = row.entry();
        if (entry == null) return;
        // A non-null result is a message to show, and the join is not sent.
        String refusal = GuildPlan.joinRefusal(guild.myGuild() != null, entry, guild.applied(entry.id()));
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        guild.join(entry.id());
        // Marks the row as applied at once; the next refresh takes the state from guild.applied
        // again.
        row.setState(1);
    }

    private PackButton button(UiSkin ui, UiLayout.Sprite panel, String name, Runnable action) {
        UiLayout.Button spec = panel.button(name);
        PackButton widget = new PackButton(ui, "group", name, spec.frames(), false, action);
        // Position and frames come from the layout spec; x and y are rounded to whole pixels.
        widget.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        addActor(widget);
        return widget;
    }

    public interface Screens {
        void showGuild();
        void showBuild();
    }

    public interface Notice {
        void say(String message);
    }
}
