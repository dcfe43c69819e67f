/*
 * Builds and drives the quest journal panel on top of a pack window. The constructor lays out the
 * counters, tabs, detail blocks and the grouped scrolling list, then calls refresh once. Each tab
 * change goes through select and rebuild, which fetch rows from the mission use case, sort them,
 * store them in shown and hand row widgets to the per-type group panels made in the constructor.
 * Selection goes through showSelected into showDetail, which looks the id up in shown, so details
 * appear only for quests in the current list. showStats stores the stats that feed the battle
 * rating and re-renders the selected quest.
 */
package ru.mibevex.ft.adapters.ui.module.task;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionProgress;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.NamaiElderQuests;
import ru.mibevex.ft.domain.service.NamaiQuestSources;

/**
 * Quest journal window: the Active / Available tabs switch the list between the player's
 * quests and the quests that can be taken, the list is split into collapsible groups by quest
 * type, and the selected quest shows its name, description, requirements, rewards and the
 * give-up button. Currency counters (gold / silver / fame) sit above the list.
 */
public final class JournalWindow extends PackWindow {

    /** The journal pack. */
    public static final String PACK = "task";

    /**
     * Coordinates in the pack's space for widgets placed directly with put or addClose rather than
     * by layout element name.
     */
    private static final float CLOSE_X = 552f, CLOSE_Y = 25f;
    private static final float LIST_X = 53f, LIST_Y = 145f, LIST_WIDTH = 240f, LIST_HEIGHT = 260f;
    /**
     * COUNTER_TEXT is the gap from a counter's left edge to its value; the gold value starts at 60
     * + 25 = 85 and runs up to 147, so it is 62 wide.
     */
    private static final float COUNTER_Y = 63f, COUNTER_HEIGHT = 20f, COUNTER_TEXT = 25f;
    /** Left edges of the gold / silver / fame counters. */
    private static final float[] COUNTER_X = {60f, 147f, 235f};
    /** Value width of the last counter. */
    private static final float COUNTER_WIDTH = 80f;
    /**
     * Counter labels get the value fitted to this many characters; the tooltip carries the full
     * number.
     */
    private static final int COUNTER_CHARS = 8;
    /**
     * The padding between reward icons is AWARD_STEP - AWARD_ICON = 19 - 17 = 2.
     */
    private static final float AWARD_Y = 373f, AWARD_ICON = 17f, AWARD_STEP = 19f;
    /** Most reward icons shown. */
    private static final int AWARD_MAX = 5;
    /** Colour of the quest name. */
    private static final String COLOR_NAME = "FF9900";
    /** No selection. */
    private static final int NO_MISSION = -1;

    private final MissionUseCase missions;
    private final GameDataRepository gameData;
    private final TaskNavUseCase nav;
    /**
     * Shows a question and runs the given action; only askDrop uses it.
     */
    private final ConfirmWindow.Ask confirm;
    /**
     * Shows a plain message; used when a main quest cannot be dropped.
     */
    private final Consumer<String> message;

    private final Label gold, silver, fame;
    private final PackButton activeTab, availableTab;
    private final Label name;
    private final MarkupLabel desc, request, reward;
    private final PackButton drop;
    private final ScrollPane list;
    /**
     * One panel per group type, filled in the constructor; rebuild finds panels by the group types
     * that JournalGroups.layout returns, so the keys must cover those types.
     */
    private final Map<Integer, JournalGroupPanel> panels = new LinkedHashMap<>();
    private final Table groups = new Table();
    /**
     * Both arrays are indexed like COUNTER_X; counterValue rewrites each tip as "name: value" from
     * counterNames.
     */
    private final TextTooltip[] counterTips = new TextTooltip[COUNTER_X.length];
    private final String[] counterNames = new String[COUNTER_X.length];
    private final Table awards = new Table();

    /** Rows currently laid out. */
    private List<MissionSort.Row> shown = new ArrayList<>();
    /** True while the Active tab is shown. */
    private boolean active = true;
    /** Selected quest; {@link #NO_MISSION} when nothing is selected. */
    private int selected = NO_MISSION;
    /**
     * Latest stats from showStats; null until the first call, which battleRating reads as 0.
     */
    private PlayerStats stats;

    public JournalWindow(final UiSkin ui, final MissionUseCase missions, final GameDataRepository gameData,
                         final TaskNavUseCase nav, final ConfirmWindow.Ask confirm, final Consumer<String> message,
                         final Runnable onClose) {
        super(ui, PACK, onClose);
        this.missions = missions;
        this.gameData = gameData;
        this.nav = nav;
        this.confirm = confirm;
        this.message = message;
        addClose(CLOSE_X, CLOSE_Y);

        // The indices 0, 1, 2 must match the ones showStats passes to counterValue.
        gold = counter("iconGold", 0, "Золото");
        silver = counter("iconSilver", 1, "Серебро");
        fame = counter("iconFame", 2, "Репутация");

        activeTab = new PackButton(ui, PACK, layout, "nowTaskBtn", true, () -> select(true));
        availableTab = new PackButton(ui, PACK, layout, "allowTaskBtn", true, () -> select(false));
        final ButtonGroup<PackButton> tabs = new ButtonGroup<>();
        // With min and max both 1, clicking the checked tab cannot leave both tabs unchecked.
        tabs.setMinCheckCount(1);
        tabs.setMaxCheckCount(1);
        tabs.add(activeTab);
        tabs.add(availableTab);
        // Starts checked to agree with active = true.
        activeTab.setChecked(true);
        addActor(activeTab);
        addActor(availableTab);

        name = new GlowLabel("", ui.skin(), "title");
        name.setColor(Color.valueOf(COLOR_NAME));
        name.setEllipsis(true);
        name.setAlignment(Align.left);
        place(name, "nameTxt");
        desc = markup("descTxt");
        request = markup("requestTxt");
        reward = markup("awardTxt");
        drop = new PackButton(ui, PACK, layout, "giveupBtn", false, this::askDrop);
        addActor(drop);

        awards.left().top();
        put(awards, layout.x("awardTxt"), AWARD_Y, 95f, AWARD_ICON);

        groups.top().left();
        // Laying out an empty row list is used only to get the groups and their labels, one panel
        // per group type.
        for (final JournalGroups.Group group : JournalGroups.layout(new ArrayList<>())) {
            final JournalGroupPanel panel = new JournalGroupPanel(ui, group.label());
            panels.put(group.type(), panel);
            groups.add(panel).growX().left().row();
        }
        list = new ScrollPane(groups, ui.skin(), "bare");
        list.setFadeScrollBars(false);
        list.setOverscroll(false, false);
        list.setScrollingDisabled(true, false); // vertical scrolling only
        put(list, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        // The first fill goes through refresh, because select(true) would return early while
        // active is already true.
        refresh();
    }

    /** Switches to the Active tab and re-reads the journal. */
    public void refresh() {
        // Setting the flag directly instead of calling select forces a rebuild even when the
        // Active tab is already shown.
        active = true;
        rebuild();
    }

    /** Re-fills the currency counters and the selected quest's details. */
    public void showStats(final PlayerStats playerStats) {
        stats = playerStats;
        counterValue(0, gold, playerStats.gold());
        counterValue(1, silver, playerStats.silver());
        counterValue(2, fame, playerStats.fame());
        // Re-renders the detail because the request text uses the battle rating taken from these
        // stats.
        showDetail(selected);
    }

    private void counterValue(final int index, final Label label, final long value) {
        label.setText(MoneyText.fit(value, COUNTER_CHARS));
        HudTooltip.setText(counterTips[index], counterNames[index] + ": " + value);
    }

    /** Picks the Active or the Available tab. */
    public void showTab(final boolean activeTab) {
        select(activeTab);
    }

    /** Collapses or opens one journal group. */
    public void collapse(final int type, final boolean collapsed) {
        // Unknown types are ignored.
        final JournalGroupPanel panel = panels.get(type);
        if (panel != null) {
            panel.setCollapsed(collapsed);
        }
    }

    /**
     * A currency counter: the icon at its left edge, then the value from x + 25 up to the next
     * counter, or {@link #COUNTER_WIDTH} wide for the last one, with the counter's name as tooltip.
     */
    private Label counter(final String icon, final int index, final String name) {
        final float x = COUNTER_X[index];
        final Drawable drawable = ui.image("common", icon);
        // When the icon is missing the value is still placed at its usual offset.
        if (drawable != null) {
            final Image image = new Image(drawable);
            image.setScaling(Scaling.fit);
            image.setTouchable(Touchable.disabled);
            put(image, x, COUNTER_Y, drawable.getMinWidth(), drawable.getMinHeight());
        }
        final Label value = new GlowLabel("0", ui.skin(), "default");
        // Made touchable so the tooltip listener receives hover events.
        value.setTouchable(Touchable.enabled);
        value.setAlignment(Align.left);
        value.setEllipsis(true);
        final float width;
        // Width runs to the next counter's left edge; for fame, index 2 is last, so it takes
        // COUNTER_WIDTH = 80.
        if (index + 1 < COUNTER_X.length) {
            width = COUNTER_X[index + 1] - (x + COUNTER_TEXT);
        } else {
            width = COUNTER_WIDTH;
        }
        put(value, x + COUNTER_TEXT, COUNTER_Y, width, COUNTER_HEIGHT);
        counterNames[index] = name;
        counterTips[index] = HudTooltip.text(ui, name);
        value.addListener(counterTips[index]);
        return value;
    }

    /** A rich-text block whose links navigate, clipped to its layout slot. */
    private MarkupLabel markup(final String element) {
        // The slot width serves both as the wrap width and as the width of the clipped cell.
        final float width = layout.width(element);
        final MarkupLabel label = new MarkupLabel(ui, width, href -> {
            // The click is passed on only when MissionLink.allowClick accepts the current time;
            // the parsed href then goes to nav.follow.
            if (MissionLink.allowClick(TimeUtils.millis())) {
                nav.follow(MissionLink.parse(href));
            }
        });
        label.setName("task-" + element);
        // Rows get the default font's line height, so lines stay evenly spaced when fonts are
        // swapped.
        label.linePitch(ui.skin().get("default", Label.LabelStyle.class).font.getLineHeight());
        final Table box = new Table();
        box.top().left();
        box.setClip(true);
        box.add(label).width(width).growY().top().left();
        place(box, element);
        return label;
    }

    private void select(final boolean activeTab) {
        // Clicking the tab that is already shown does not rebuild.
        if (this.active == activeTab) {
            return;
        }
        this.active = activeTab;
        rebuild();
    }

    private void rebuild() {
        // Both buttons are synced from the flag because rebuild is also reached from refresh and
        // showTab, not only from a click.
        activeTab.setChecked(active);
        availableTab.setChecked(!active);
        final List<MissionSort.Row> rows = active ? journalRows() : availableRows();
        // Rows are sorted in place before being stored as shown, so find sees the same order the
        // panels do.
        MissionSort.sort(rows);
        shown = rows;
        // Each group's rows become row widgets that replace the contents of that type's panel.
        for (final JournalGroups.Group group : JournalGroups.layout(rows)) {
            final JournalGroupPanel panel = panels.get(group.type());
            final List<JournalRow> widgets = new ArrayList<>(group.rows().size());
            for (final MissionSort.Row row : group.rows()) {
                widgets.add(rowWidget(row));
            }
            panel.show(widgets);
        }
        drop.setVisible(active); // the give-up button only on the Active tab
        // The default selection comes from JournalGroups; with no rows it is null and the detail
        // is cleared through NO_MISSION.
        final MissionSort.Row first = JournalGroups.defaultSelection(rows);
        showSelected(first == null ? NO_MISSION : first.missionId());
    }

    private JournalRow rowWidget(final MissionSort.Row row) {
        final MissionInfo info = gameData.mission(row.missionId());
        // A quest missing from the game data gets an empty name but stays clickable.
        return new JournalRow(ui, row, info == null ? "" : info.name(), () -> showSelected(row.missionId()));
    }

    /** Rows for the player's current quests. */
    private List<MissionSort.Row> journalRows() {
        final List<MissionSort.Row> rows = new ArrayList<>();
        for (final ActorMission m : missions.journal()) {
            final MissionInfo info = gameData.mission(m.missionId());
            // Quests missing from the game data are skipped.
            if (info != null) {
                rows.add(new MissionSort.Row(m.missionId(), info.type(), m.state()));
            }
        }
        return rows;
    }

    /** Rows for the quests that can be taken, main quests first, then the next main quest. */
    private List<MissionSort.Row> availableRows() {
        final List<MissionSort.Row> rows = new ArrayList<>();
        // Main quests (type 0) are inserted at the front, which reverses their order among
        // themselves: available 5 then 7 give [7, 5, ...]; MissionSort.sort runs afterwards.
        for (final Integer id : missions.available()) {
            final MissionInfo info = gameData.mission(id);
            if (info == null) {
                continue;
            }
            final MissionSort.Row row = new MissionSort.Row(id, info.type(), NO_STATE);
            if (info.type() == 0) {
                rows.add(0, row);
            } else {
                rows.add(row);
            }
        }
        // The next main quest is appended with NO_STATE_AFTER; it is skipped when the id is
        // NO_MISSION or the quest is unknown.
        final int next = missions.nextMainMission();
        if (next != NO_MISSION) {
            final MissionInfo info = gameData.mission(next);
            if (info != null) {
                rows.add(new MissionSort.Row(next, info.type(), NO_STATE_AFTER));
            }
        }
        return rows;
    }

    private void showSelected(final int missionId) {
        selected = missionId;
        // Every panel receives the id, so the one holding it can mark it.
        for (final JournalGroupPanel panel : panels.values()) {
            panel.select(missionId);
        }
        showDetail(missionId);
    }

    /** Fills the detail pane for the given quest, or clears it when the quest is not listed. */
    private void showDetail(final int missionId) {
        // Only the rows in shown are searched, so an id left over from the other tab clears the
        // pane.
        final MissionSort.Row row = find(missionId);
        final MissionInfo info = row == null ? null : gameData.mission(missionId);
        if (info == null) {
            name.setText("");
            desc.show("");
            request.show("");
            reward.show("");
            awards.clearChildren();
            // Keeping the button disabled makes askDrop return early when nothing is selected.
            drop.setDisabled(true);
            return;
        }
        name.setText(info.name());
        desc.show(info.desc());
        // Progress exists only for quests on the Active tab.
        final ActorMission actor = active ? missions.actorMission(missionId) : null;
        final List<MissionProgress> progress = actor == null ? Collections.emptyList() : actor.progress();
        // Mode 1 for the Active tab and 2 for Available is passed on to MissionRequestText.
        final int mode = active ? 1
                : 2;
        request.show(MissionRequestText.of(info, row.state(), progress, mode, false, names(),
                battleRating()).html());
        reward.show(MissionReward.currencyHtml(info));
        showAwards(info);
        drop.setDisabled(false);
    }

    private void showAwards(final MissionInfo info) {
        // Old icons are cleared before new ones are added, so repeated calls do not stack them.
        awards.clearChildren();
        final List<MissionReward.Award> items = MissionReward.items(info);
        // No more than AWARD_MAX items are shown; any further items are left out.
        for (int i = 0; i < items.size() && i < AWARD_MAX; i++) {
            final MissionReward.Award award = items.get(i);
            final ItemConfig config = gameData.item(award.itemId());
            // An item missing from the game data is titled by its numeric id.
            final String title = config == null ? String.valueOf(award.itemId()) : config.name();
            final Table cell = new Table();
            cell.setTouchable(Touchable.enabled);
            final Drawable icon = config == null ? null : ui.icon("item", config.icon());
            // With no icon, the title is drawn as an ellipsized gray label squeezed into one icon
            // width.
            if (icon == null) {
                final Label fallback = new Label(title, ui.skin(), "gray");
                UiFontScopes.mark(fallback, UiFontScope.ITEM_NAMES);
                fallback.setEllipsis(true);
                cell.add(fallback).width(AWARD_ICON);
            } else {
                final Image image = new Image(icon);
                image.setScaling(Scaling.fit);
                cell.add(image).size(AWARD_ICON);
            }
            // The tooltip is attached even when config is null.
            ItemTooltip.attach(cell, ui, gameData, config, award.num(), null);
            // Elder quests show the item count over the icon.
            if (NamaiElderQuests.contains(info.id())) {
                final Label count = new GlowLabel(String.valueOf(award.num()), ui.skin(), "default");
                count.setName("task-reward-count-" + award.itemId());
                count.setAlignment(Align.bottomRight);
                // The count spans the icon's width, 16 high, and sits at the bottom right.
                count.setBounds(0f, 0f, AWARD_ICON, 16f);
                count.setTouchable(Touchable.disabled);
                cell.addActor(count);
            }
            awards.add(cell).size(AWARD_ICON).padRight(AWARD_STEP - AWARD_ICON);
        }
    }

    /**
     * Linear search through the current rows; the first row with the id wins.
     */
    private MissionSort.Row find(final int missionId) {
        for (final MissionSort.Row row : shown) {
            if (row.missionId() == missionId) {
                return row;
            }
        }
        return null;
    }

    /** The player's battle rating, clamped to the int range; 0 before stats arrive. */
    private int battleRating() {
        if (stats == null) {
            return 0;
        }
        // Values above Integer.MAX_VALUE become Integer.MAX_VALUE before the cast.
        return (int) Math.min(stats.battleRating(), Integer.MAX_VALUE);
    }

    private MissionRequestText.Names names() {
        // Missing npc, item and instance entries resolve to an empty string; an unknown enemy
        // falls back to NamaiQuestSources.enemyName.
        return new MissionRequestText.Names() {
            @Override
            public String npc(final int id) {
                final MapNpc npc = gameData.npc(id);
                return npc == null ? "" : npc.name();
            }

            @Override
            public String item(final int id) {
                final ItemConfig item = gameData.item(id);
                return item == null ? "" : item.name();
            }

            @Override
            public String enemy(final int id) {
                final EnemyInfo enemy = gameData.enemy(id);
                return enemy == null ? NamaiQuestSources.enemyName(id) : enemy.name();
            }

            @Override
            public String instance(final int id) {
                final InstanceInfo instance = gameData.instance(id);
                return instance == null ? "" : instance.name();
            }
        };
    }

    /** Asks for confirmation, then drops the selected quest; main quests cannot be dropped. */
    private void askDrop() {
        // Also blocked on the Available tab, even though the button is hidden there.
        if (drop.isDisabled() || !active) {
            return;
        }
        // The handler captures this id, not the selection, so a later re-selection does not
        // change which quest gets dropped.
        final int missionId = selected;
        final MissionInfo info = gameData.mission(missionId);
        if (info == null) {
            return;
        }
        // Main quests are refused with a message and no question is asked.
        if (info.type() == 0) {
            message.accept("От основного сюжетного задания отказаться нельзя.");
            return;
        }
        // The drop is deferred into the action handed to confirm.ask.
        confirm.ask("Точно отказаться от задания «" + info.name() + "»?",
                () -> missions.drop(missionId));
    }

    /** Row state of an available quest that is not taken yet. */
    private static final int NO_STATE = -1;
    /** Row state of the next main quest. */
    private static final int NO_STATE_AFTER = -2;
}
