/*
 * Builds the guild management window: a fixed 1250x650 layout of decorations, information and
 * contribution labels, an emblem, action buttons and six tab panels that share one area, with at
 * most one of them shown. refresh reads the player's guild from the use case and either blanks the
 * window when there is none or fills the labels, emblem and buttons, then recomputes the tabs. Tab
 * switching is driven by a GuildTabs object, which calls back through its View to check access,
 * show a panel or let a panel load on show. Reputation content depends on a separately injected
 * service, whose state picks the reputation panel's message or zones.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildReputationUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.service.GuildPlan;

public final class GuildInfoWindow extends PackWindow {
    /**
     * Index i means the same tab in TABS, TAB_IDS, the tabs list and the panels list, so all four
     * must keep the same order.
     */
    private static final String[] TABS = {
            "Офицеры", "Назначить", "Новости", "Участники", "Заявки", "Репутация"
    };
    /**
     * Each id becomes part of a button's actor name, as "guild-tab-" + id.
     */
    private static final String[] TAB_IDS = {
            "official", "appoint", "notice", "members", "check", "reputation"
    };

    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final GuildListWindow.Notice notice;
    private final Label title;
    private final Label titleRank;
    private final Label name;
    private final Label master;
    private final Label level;
    private final Label members;
    private final Label exp;
    private final Label contribute;
    private final Label totalContribute;
    private final Label rank;
    private final Label announcement;
    private final Image emblem;
    private final Button hall;
    private final Button leave;
    private final List<Button> tabs = new ArrayList<>();
    private final List<GuildTabPanel> panels = new ArrayList<>();
    private final GuildTabs tabState;
    private final GuildReputationPanel reputation;
    /**
     * Stays null until reputationService() is called; refreshReputation does nothing while it is
     * null.
     */
    private GuildReputationUseCase reputationService;
    /**
     * Remembered so that a later refresh with a guild present still honours an earlier
     * showHallButton(false).
     */
    private boolean hallAllowed = true;

    public GuildInfoWindow(UiSkin ui, GuildUseCase guild, GameDataRepository gameData, Screens screens,
                           GuildListWindow.Notice notice, Confirm confirm, Self self, Runnable close) {
        super(ui, "guild-modern", null, close);
        setSize(1250, 650);
        setName("guild-management");
        this.guild = guild;
        this.gameData = gameData;
        this.notice = notice;

        picture("window/parchment", 0, 0, 1250, 650, true);
        picture("window/frame", 0, 0, 1250, 650, true);
        picture("decor/banner-left", 7, 56, 39, 134, false);
        picture("decor/banner-right", 1204, 56, 39, 134, false);
        picture("plaques/title-body", 380, 39, 490, 40, true);
        picture("decor/title-left", 375, 0, 155, 39, false);
        picture("decor/title-center", 530, 0, 190, 49, false);
        picture("decor/title-right", 720, 0, 155, 39, false);
        title = label("guild-title", "", 440, 44, 345, 29, 1.2f, Align.center);
        title.setColor(GuildModern.GOLD);
        title.setEllipsis(true);
        titleRank = label("guild-title-rank", "", 793, 48, 43, 23, 0.9f, Align.center);
        titleRank.setColor(GuildModern.GOLD);

        section(55, 83, 290, 200, "Информация");
        section(55, 291, 290, 132, "Вклад в Ги");
        section(55, 430, 290, 174, "Сообщения дня");
        String[] infoTitles = {"Гильдия:", "М.Гильдии:", "Ур.Гильдии:", "Участники:", "Общ.Вклад:"};
        Label[] infoValues = new Label[infoTitles.length];
        // Rows start at y 134 and step by 27, so the fifth row sits at 134 + 4 * 27 = 242; values
        // sit at x 200, beside titles at x 73.
        for (int i = 0; i < infoTitles.length; i++) {
            label("guild-info-label-" + i, infoTitles[i], 73, 134 + i * 27, 125, 24, 0.85f, Align.left);
            infoValues[i] = label("guild-info-value-" + i, "", 200, 134 + i * 27, 127, 24, 0.85f, Align.left);
        }
        // Indices follow the infoTitles order, so the fifth value (exp) appears on the
        // "Общ.Вклад:" row.
        name = infoValues[0];
        master = infoValues[1];
        level = infoValues[2];
        members = infoValues[3];
        exp = infoValues[4];
        name.setEllipsis(true);
        master.setEllipsis(true);
        String[] contributionTitles = {"Сегодня:", "Общее:", "Ранг:"};
        Label[] contributionValues = new Label[contributionTitles.length];
        // The contribution rows step by 25 from y 338, so the rank row lands at 388.
        for (int i = 0; i < contributionTitles.length; i++) {
            label("guild-contribution-label-" + i, contributionTitles[i], 73, 338 + i * 25, 125, 24, 0.85f, Align.left);
            contributionValues[i] = label("guild-contribution-value-" + i, "", 200, 338 + i * 25, 127, 24, 0.85f, Align.left);
        }
        contribute = contributionValues[0];
        totalContribute = contributionValues[1];
        rank = contributionValues[2];
        announcement = label("guild-announcement", "", 75, 478, 247, 109, 0.85f, Align.topLeft);
        announcement.setWrap(true);
        emblem = new Image();
        emblem.setScaling(Scaling.fit);
        emblem.setTouchable(Touchable.disabled);
        // The emblem box (x 305 to 331) lies inside the right edge of the information section,
        // which spans x 55 to 345.
        GuildModern.put(this, emblem, 305, 91, 26, 26);

        hall = GuildModern.button(ui, this, "guild-hall", "Записаться", "red", 984, 69, 160, 36,
                screens::enterHall);
        // Leaving goes through askLeave, so a refusal can stop it before any confirmation is
        // shown.
        leave = GuildModern.button(ui, this, "guild-leave", "Покинуть", "red", 371, 555, 185, 39,
                () -> askLeave(confirm));
        GuildModern.button(ui, this, "guild-list", "Гильдии", "red", 575, 555, 185, 39, screens::showList);

        // The order in which panels are added sets their tab index and must match TABS.
        panels.add(new GuildOfficialPanel(ui, guild));
        panels.add(new GuildAppointPanel(ui, guild, notice, self));
        panels.add(new GuildNoticePanel(ui, guild, notice));
        panels.add(new GuildMemberPanel(ui, guild, notice, self));
        panels.add(new GuildCheckPanel(ui, guild, notice));
        reputation = new GuildReputationPanel(ui);
        panels.add(reputation);
        // All panels share the same bounds and start hidden; select later makes at most one of
        // them visible.
        for (GuildTabPanel panel : panels) {
            GuildModern.put(this, panel, 354, 148, 841, 446);
            panel.setVisible(false);
        }
        // A tab is available only with a guild and a role that allows it; select forwards to this
        // window, and request lets the panel load through onShown.
        tabState = new GuildTabs(new GuildTabs.View() {
            @Override
            public boolean available(int tab) {
                return guild.myGuild() != null
                        && GuildTabs.availableForRole(tab, guild.myJob());
            }

            @Override
            public void select(int tab, boolean attached) {
                GuildInfoWindow.this.select(tab, attached);
            }

            @Override
            public void request(int tab) {
                panels.get(tab).onShown();
            }
        }, 3);
        // The copy into tab is needed because the lambda can only capture an effectively final
        // value.
        for (int i = 0; i < TABS.length; i++) {
            int tab = i;
            // The starting width is 835 / 6 ≈ 139.17 per tab, minus 3 px for a gap; layoutTabs
            // later spreads the width over only the visible tabs.
            float width = 835f / TABS.length;
            tabs.add(GuildModern.button(ui, this, "guild-tab-" + TAB_IDS[i], TABS[i], "tab",
                    359 + i * width, 111, width - 3, 37, () -> tabState.press(tab)));
        }
        GuildModern.button(ui, this, "close", "", "close", 1196, 18, 44, 44, this::close);
        // Runs last because it uses tabState, tabs and panels, which must all exist by then.
        refresh();
    }

    /**
     * Stretched pictures use a patch, and "plaques/" paths use a fixed patch sized by height;
     * non-stretched pictures use a plain image from the "guild-modern" atlas.
     */
    private void picture(String path, float x, float y, float width, float height, boolean stretch) {
        GuildModern.picture(this, stretch
                ? path.startsWith("plaques/") ? GuildModern.fixedPatch(ui, path, height)
                : GuildModern.patch(ui, path) : ui.image("guild-modern", path), x, y, width, height);
    }

    /**
     * Parchment is inset 10 px on each side, the gold frame covers the full box, a 40 px plaque
     * forms the header, and the gold title is inset 30 px on each side.
     */
    private void section(float x, float y, float width, float height, String text) {
        picture("panels/parchment", x + 10, y + 10, width - 20, height - 20, true);
        picture("panels/gold-frame", x, y, width, height, true);
        picture("plaques/section", x, y, width, 40, true);
        Label label = label("guild-section-" + text, text, x + 30, y + 7, width - 60, 27,
                1f, Align.center);
        label.setColor(GuildModern.GOLD);
    }

    /**
     * Every label starts in INK colour; callers switch titles to GOLD afterwards.
     */
    private Label label(String id, String text, float x, float y, float width, float height,
                        float scale, int align) {
        return GuildModern.label(ui, this, id, text, x, y, width, height, scale, GuildModern.INK,
                align);
    }

    /**
     * Even when show is true, the button appears only while the player has a guild; the flag is
     * kept for refresh.
     */
    public void showHallButton(boolean show) {
        hallAllowed = show;
        hall.setVisible(show && guild.myGuild() != null);
    }

    public void refresh() {
        GuildInfo info = guild.myGuild();
        // Without a guild the labels, emblem and buttons are cleared, and the tabs and reputation
        // panel are reset; the early return skips refreshTabs.
        if (info == null) {
            for (Label label : new Label[]{title, titleRank, name, master, level, members, exp,
                    contribute, totalContribute, rank, announcement}) {
                label.setText("");
            }
            emblem.setDrawable(null);
            leave.setVisible(false);
            hall.setVisible(false);
            tabState.reset();
            layoutTabs();
            reputation.reset();
            refreshReputation();
            return;
        }
        title.setText(info.name());
        name.setText(info.name());
        master.setText(info.master());
        titleRank.setText(String.valueOf(info.rank()));
        rank.setText(String.valueOf(info.rank()));
        level.setText(String.valueOf(info.level()));
        // Shown as count/capacity; for example, 12 members with a capacity of 30 reads "12/30".
        members.setText(info.memberNum() + "/" + GuildPlan.capacity(info.level()));
        exp.setText(GuildPresentation.number(info.exp()));
        contribute.setText(GuildPresentation.number(info.myContribute()));
        totalContribute.setText(GuildPresentation.number(info.myTotalContribute()));
        announcement.setText(info.announcement());
        List<String> icons = gameData.guildIcons();
        // An icon index that is negative or not below the list size clears the emblem instead of
        // indexing out of range.
        emblem.setDrawable(info.icon() >= 0 && info.icon() < icons.size()
                ? ui.icon("item", icons.get(info.icon())) : null);
        leave.setVisible(true);
        hall.setVisible(hallAllowed);
        refreshTabs();
    }

    private void askLeave(Confirm confirm) {
        // A non-null refusal is shown as a notice and no dialog opens; guild.leave runs only if
        // the confirmation is accepted.
        String refusal = GuildPlan.leaveRefusal(guild.myGuild());
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        confirm.ask("Собираетесь ли вы выйти из гильдии, вклад будет сброшен на 0 после выхода"
                + " из гильдии.", guild::leave);
    }

    /**
     * The tab layout is redone on every show, since the role may have changed; tab state is
     * notified only when a guild exists.
     */
    public void onShown() {
        layoutTabs();
        if (guild.myGuild() != null) {
            tabState.onShown();
        }
    }

    /**
     * With guard false, the button check marks still move, but every panel is hidden and none is
     * refreshed.
     */
    private void select(int selected, boolean guard) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setChecked(i == selected);
        }
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setVisible(guard && i == selected);
        }
        if (guard) panels.get(selected).refresh();
    }

    public void refreshTabs() {
        layoutTabs();
        // GuildTabs is told whether the window is actually on a stage and visible; afterwards the
        // current panel is refreshed either way.
        tabState.refreshAccess(getStage() != null && isVisible());
        panels.get(tabState.current()).refresh();
    }

    private void layoutTabs() {
        int visible = 0;
        for (int i = 0; i < tabs.size(); i++) {
            // Uses the same access test as View.available, so visible buttons match the selectable
            // tabs.
            boolean allow = guild.myGuild() != null
                    && GuildTabs.availableForRole(i, guild.myJob());
            tabs.get(i).setVisible(allow);
            tabs.get(i).setTouchable(allow ? Touchable.enabled : Touchable.disabled);
            if (allow) visible++;
        }
        // With no visible tab, the positions are left as they were.
        if (visible == 0) return;

        // For example, with 4 visible tabs each gets 208.75: the x values are 359,
        // round(567.75)=568, round(776.5)=777 and round(985.25)=985, each 205.75 wide.
        float width = 835f / visible;
        int slot = 0;
        for (Button tab : tabs) {
            // Relies on the visibility set in the first loop.
            if (!tab.isVisible()) continue;
            tab.setX(Math.round(359 + slot++ * width));
            tab.setWidth(width - 3);
        }
    }

    public void showReputationZones(List<GuildReputation.Zone> zones) {
        reputation.setZones(zones);
    }

    public void reputationService(GuildReputationUseCase service) {
        reputationService = service;
        // The panel's request action goes to the service, and the current state is shown at once.
        reputation.onRequest(service::request);
        refreshReputation();
    }

    public void refreshReputation() {
        if (reputationService == null) return;
        // READY shows zones built from the points, FAILED and NO_GUILD show their messages, and
        // any other state shows the loading text.
        switch (reputationService.state()) {
            case READY -> reputation.setZones(GuildReputation.fromPoints(
                    reputationService.points()));
            case FAILED -> reputation.message(
                    "Не удалось получить репутацию. Откройте вкладку повторно.");
            case NO_GUILD -> reputation.message(
                    "Репутация поселений доступна участникам гильдии.");
            default -> reputation.message("Загрузка репутации…");
        }
    }

    /**
     * Navigation actions supplied by the owner of the window.
     */
    public interface Screens {
        void enterHall();

        void showList();
    }

    public interface Confirm {
        /**
         * accepted is run once the question is agreed to; askLeave passes guild::leave.
         */
        void ask(String text, Runnable accepted);
    }

    public interface Self {
        /**
         * Passed to the appoint and member panels.
         */
        String actorId();
    }
}
