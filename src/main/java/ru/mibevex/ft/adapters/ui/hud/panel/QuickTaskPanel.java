/*
 * Shows a HUD quest tracker with two tabs, one for missions in the journal and one for missions on
 * offer, as a scrolling list of clickable rows. The constructor builds the fixed actors and then
 * calls refresh, which may switch away from an empty tab before rebuild makes one Row per mission.
 * Each Row gets its markup from MissionRequestText, and clicks on labels or rows go through follow
 * to the navigation use case. A capture listener on the stage records the mouse position, and act
 * checks it every frame to show the list frame only while the pointer is over the list.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudAnchor;
import ru.mibevex.ft.adapters.ui.hud.HudScaleGeometry;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.module.task.JournalGroups;
import ru.mibevex.ft.adapters.ui.module.task.MarkupLabel;
import ru.mibevex.ft.adapters.ui.module.task.MissionLink;
import ru.mibevex.ft.adapters.ui.module.task.MissionRequestText;
import ru.mibevex.ft.adapters.ui.module.task.MissionSort;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionProgress;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.NamaiQuestSources;

public final class QuickTaskPanel extends HudView {
    private static final String PACK = "taskQuick";
    private static final String IMAGE_COLLAPSED = "showBtn";
    private static final String IMAGE_EXPANDED = "hideBtn";
    private static final String IMAGE_BADGE = "newTaskMc-0";
    private static final int TOGGLE_FRAMES = 3;
    private static final float WIDTH = 198f;
    private static final float HEIGHT = 228f;
    private static final float NAME_X = 5f;
    private static final float NAME_WIDTH = 175f;
    /**
     * List offsets are measured from the panel's top edge and put flips them into y-up
     * coordinates, so a y of 38 with a height of 173 puts the list's bottom edge at 228 - 38 - 173
     * = 17.
     */
    private static final float LIST_X = 2f;
    private static final float LIST_Y = 38f;
    private static final float LIST_WIDTH = 190f;
    private static final float LIST_HEIGHT = 173f;
    private static final float DESC_X = 20f;
    private static final float DESC_WIDTH = 148f;
    private static final float DESC_GAP = 2f;
    private static final float DESC_PAD_BOTTOM = 4f;
    private static final String COLOR_TYPE = "#DCC878";
    private static final String COLOR_NAME = "#FFCC00";
    private static final String COLOR_READY = "#00FF00";
    private static final String COLOR_UNDONE = "#FF0000";
    private static final String COLOR_LOW_LEVEL = "#FF0000";
    private static final String SUFFIX_AVAILABLE = " (можно взять)";
    private static final String SUFFIX_UNDONE = " (не выполнено)";
    private static final String SUFFIX_READY = " (нажмите, чтобы сдать)";
    /**
     * Cyan at half alpha, used to tint the skin's "white" drawable into the single highlight
     * background that every row shares.
     */
    private static final Color HIGHLIGHT = new Color(0f, 1f, 1f, 0.5f);

    private final UiSkin ui;
    private final MissionUseCase missions;
    private final GameDataRepository gameData;
    private final TaskNavUseCase nav;
    private final Drawable highlight;

    private final Image background;
    private final ScrollPane list;
    private final PackButton activeTab;
    private final PackButton availableTab;
    private final PackButton toggle;
    private final Image badge;

    /**
     * NaN means the pointer position is unknown, and pointerOverList treats that as "not over the
     * list"; setStage resets it to NaN whenever the stage changes.
     */
    private final Vector2 pointer = new Vector2(Float.NaN, Float.NaN);
    /**
     * Scratch vector reused by pointerOverList on every frame.
     */
    private final Vector2 pointerLocal = new Vector2();

    /**
     * Registered on the stage as a capture listener by setStage, so it records the pointer in
     * stage coordinates before any child can handle the event.
     */
    private final InputListener pointerWatch = new InputListener() {
        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            pointer.set(event.getStageX(), event.getStageY());
            return false; // observe only, never consume
        }

        @Override
        public void enter(InputEvent event, float x, float y, int ptr, Actor from) {
            // Pointer -1 marks mouse hover enter and exit events rather than touches, so touch
            // enter and exit leave the recorded position alone.
            if (ptr == -1) pointer.set(event.getStageX(), event.getStageY());
        }

        @Override
        public void exit(InputEvent event, float x, float y, int ptr, Actor to) {
            if (ptr == -1) pointer.set(event.getStageX(), event.getStageY());
        }
    };

    private final Table rows = new Table();

    /**
     * Replaced by scaleContext; place reads whichever anchor is current.
     */
    private HudAnchor anchor = HudAnchor.rightMinusWidth(0).top(150);
    /**
     * True shows the journal tab and false the available tab; refresh may flip it when the shown
     * tab has no rows.
     */
    private boolean active = true;
    private boolean collapsed;

    /**
     * Describe the first row that rebuild actually built, skipping missions without info;
     * firstState keeps its previous value when no row is built, so check firstMission against -1
     * first.
     */
    private Row firstRow;
    private int firstMission = -1;
    private int firstState;

    private PlayerStats stats;

    public QuickTaskPanel(
            UiSkin ui,
            MissionUseCase missions,
            GameDataRepository gameData,
            TaskNavUseCase nav,
            Runnable openJournal) {
        this.ui = ui;
        this.missions = missions;
        this.gameData = gameData;
        this.nav = nav;
        // Created once here and shared by all rows as their hover background.
        this.highlight = ui.skin().newDrawable("white", HIGHLIGHT);
        setSize(WIDTH, HEIGHT);
        UiLayout layout = ui.layout(PACK);

        background = new Image(ui.image(PACK, "taskQuickBg"));
        background.setTouchable(Touchable.disabled);
        background.setVisible(false);
        // Unlike put, place uses the pack layout's coordinates as given, without flipping y.
        place(background, layout, "taskQuickBg");

        rows.top().left();
        list = new ScrollPane(rows, ui.skin(), "bare");
        list.setFadeScrollBars(false);
        list.setOverscroll(false, false);
        // Only vertical scrolling is allowed, so rows wrap to the list width instead of widening
        // it.
        list.setScrollingDisabled(true, false);
        put(list, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        activeTab = new PackButton(ui, PACK, layout, "nowTaskBtn", true, () -> showTab(true));
        availableTab = new PackButton(ui, PACK, layout, "allowTaskBtn", true, () -> showTab(false));
        // A min and max check count of 1 keeps exactly one tab checked; rebuild still sets both
        // tabs explicitly to match active.
        ButtonGroup<PackButton> tabs = new ButtonGroup<>();
        tabs.setMinCheckCount(1);
        tabs.setMaxCheckCount(1);
        tabs.add(activeTab);
        tabs.add(availableTab);
        activeTab.setChecked(true);
        addActor(activeTab);
        addActor(availableTab);

        PackButton journal = new PackButton(ui, PACK, layout, "taskBtn", false, openJournal);
        journal.addListener(HudTooltip.text(ui, "Открыть панель заданий"));
        addActor(journal);

        toggle = new PackButton(ui, PACK, layout, IMAGE_EXPANDED, false, () -> setCollapsed(!collapsed));
        addActor(toggle);

        badge = new Image(ui.image(PACK, IMAGE_BADGE));
        badge.setTouchable(Touchable.disabled);
        badge.setVisible(false);
        place(badge, layout, "newTaskMc");

        // Runs last because rebuild uses the badge and both tabs, which must already exist.
        refresh();
    }

    /**
     * For example, with the journal tab shown, an empty journal and two offered missions, active
     * becomes false before rebuilding; if both lists are empty the tab stays as it is.
     */
    public void refresh() {
        // auto-switch a tab that has fallen empty to the one that is not
        if (active && journalRows().isEmpty() && !availableRows().isEmpty()) {
            active = false;
        } else if (!active && availableRows().isEmpty() && !journalRows().isEmpty()) {
            active = true;
        }
        rebuild();
    }

    private void rebuild() {
        List<MissionSort.Row> journal = journalRows();
        List<MissionSort.Row> available = availableRows();
        // the "new" badge counts only offered quests, not the next-main marker (state -2) appended below
        badge.setVisible(hasNew(available));
        appendNextMain(available);
        activeTab.setChecked(active);
        availableTab.setChecked(!active);

        List<MissionSort.Row> shown = active ? journal : available;
        MissionSort.sort(shown);
        rows.clearChildren();
        firstRow = null;
        firstMission = -1;
        // Rows whose mission info is missing are skipped, so firstRow is the first row that can be
        // shown.
        for (MissionSort.Row key : shown) {
            MissionInfo info = gameData.mission(key.missionId());
            if (info == null) {
                continue;
            }
            Row row = new Row(key, info);
            if (firstRow == null) {
                firstRow = row;
                firstMission = key.missionId();
                firstState = key.state();
            }
            rows.add(row).growX().left().row();
        }
    }

    /**
     * The getters below return null or -1 when the last rebuild built no rows.
     */
    public Actor firstRowName() {
        return firstRow == null ? null : firstRow.name;
    }

    public Actor firstRowDescription() {
        return firstRow == null ? null : firstRow.desc;
    }

    public Actor firstRow() {
        return firstRow;
    }

    public int firstRowMission() {
        return firstMission;
    }

    public int firstRowState() {
        return firstState;
    }

    public boolean currentTab() {
        return active;
    }

    /**
     * Only stores the stats; rows pick up the new battle rating the next time they are rebuilt.
     */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    public void showTab(boolean activeMissions) {
        // An unchanged tab returns early, so repeated calls do not rebuild the list.
        if (active == activeMissions) {
            return;
        }
        active = activeMissions;
        rebuild();
    }

    /**
     * Hides the list and its frame without rebuilding the rows; the toggle image switches between
     * the show and hide buttons.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        toggle.setImage(collapsed ? IMAGE_COLLAPSED : IMAGE_EXPANDED, TOGGLE_FRAMES);
        list.setVisible(!collapsed);
        refreshBackground();
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        // Rounded to whole pixels so the panel's children do not sit between pixels.
        setPosition(Math.round(anchor.x(frameWidth, WIDTH, 0)), Math.round(anchor.y(frameHeight, HEIGHT, 0)));
    }

    @Override
    public void scaleContext(float scale, float mapScale) {
        // Only the anchor changes here; the new position takes effect on the next place call.
        anchor = HudAnchor.rightMinusWidth(0).top(HudScaleGeometry.trackerTop(mapScale));
    }

    /** Rows of the missions in the journal that have known mission info. */
    private List<MissionSort.Row> journalRows() {
        List<MissionSort.Row> out = new ArrayList<>();
        for (ActorMission mission : missions.journal()) {
            MissionInfo info = gameData.mission(mission.missionId());
            if (info != null) {
                out.add(new MissionSort.Row(mission.missionId(), info.type(), mission.state()));
            }
        }
        return out;
    }

    /** Rows of the missions on offer; those of type 0 go to the top of the list. */
    private List<MissionSort.Row> availableRows() {
        List<MissionSort.Row> out = new ArrayList<>();
        for (Integer id : missions.available()) {
            MissionInfo info = gameData.mission(id);
            if (info == null) {
                continue;
            }
            // State -1 marks an offered mission, as opposed to a journal state or the -2 next-main
            // marker.
            MissionSort.Row row = new MissionSort.Row(id, info.type(), -1);
            if (info.type() == 0) {
                // Each type-0 mission goes to the front, which reverses their order: ids 5 (type
                // 2), 7 (type 0) and 9 (type 0) give [5], then [7, 5], then [9, 7, 5].
                out.add(0, row);
            } else {
                out.add(row);
            }
        }
        return out;
    }

    /** Appends the next main mission, if any, as a row with the marker state -2. */
    private void appendNextMain(List<MissionSort.Row> available) {
        int next = missions.nextMainMission();
        // -1 from nextMainMission means there is no next main mission to show.
        if (next == -1) {
            return;
        }
        MissionInfo info = gameData.mission(next);
        if (info != null) {
            available.add(new MissionSort.Row(next, info.type(), -2));
        }
    }

    private static boolean hasNew(List<MissionSort.Row> available) {
        for (MissionSort.Row row : available) {
            if (row.state() != -2) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the available tab, the marker row shows the mission level in red and other rows get the
     * available suffix; on the journal tab, state 1 becomes a green underlined link and any other
     * state gets the red "not done" suffix.
     */
    private String nameHtml(MissionSort.Row key, MissionInfo info, MissionRequestText text) {
        String type = font(COLOR_TYPE, JournalGroups.shortLabel(info.type())) + " ";
        if (!active) {
            if (key.state() == -2) {
                return type + font(COLOR_NAME, info.name()) + font(COLOR_LOW_LEVEL,
                        " (" + info.level() + " ур. можно взять)");
            }
            return type + font(COLOR_NAME, info.name()) + font(COLOR_NAME, SUFFIX_AVAILABLE);
        }
        if (key.state() == 1) {
            // MarkupLabel hands this href to follow when the link is clicked, so the name link and
            // the row click can lead to the same place.
            return type + "<font color='" + COLOR_READY + "'><u><a href='" + text.npc1Link() + "'>"
                    + info.name() + SUFFIX_READY + "</a></u></font>";
        }
        return type + font(COLOR_NAME, info.name()) + font(COLOR_UNDONE, SUFFIX_UNDONE);
    }

    private static String font(String color, String text) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /** The link a click anywhere on the row follows. */
    private String rowLink(MissionSort.Row key, MissionRequestText text) {
        // Available rows go to npc0Link, journal rows in state 0 go to descLink and state 1 goes
        // to npc1Link; any other state yields "", which follow ignores.
        if (!active) {
            return text.npc0Link();
        }
        if (key.state() == 0) {
            return text.descLink();
        }
        return key.state() == 1 ? text.npc1Link() : "";
    }

    private void follow(String href) {
        // Empty or missing links do nothing, and MissionLink.allowClick decides from the current
        // time in milliseconds whether the click goes through.
        if (href == null || href.isEmpty() || !MissionLink.allowClick(TimeUtils.millis())) {
            return;
        }
        nav.follow(MissionLink.parse(href));
    }

    private int battleRating() {
        // A null stats gives 0, and larger ratings clamp before the cast, so 3,000,000,000 becomes
        // 2,147,483,647 instead of wrapping negative.
        return stats == null ? 0 : (int) Math.min(stats.battleRating(), Integer.MAX_VALUE);
    }

    private MissionRequestText.Names names() {
        // Unknown npcs, items and instances resolve to ""; unknown enemies fall back to
        // NamaiQuestSources.enemyName.
        return new MissionRequestText.Names() {
            @Override
            public String npc(int id) {
                MapNpc npc = gameData.npc(id);
                return npc == null ? "" : npc.name();
            }

            @Override
            public String item(int id) {
                ItemConfig item = gameData.item(id);
                return item == null ? "" : item.name();
            }

            @Override
            public String enemy(int id) {
                EnemyInfo enemy = gameData.enemy(id);
                return enemy == null ? NamaiQuestSources.enemyName(id) : enemy.name();
            }

            @Override
            public String instance(int id) {
                InstanceInfo instance = gameData.instance(id);
                return instance == null ? "" : instance.name();
            }
        };
    }

    private void put(Actor actor, float flashX, float flashY, float width, float height) {
        // Converts a top-left offset into a bottom-left position: y = HEIGHT - flashY - height.
        actor.setBounds(Math.round(flashX), Math.round(HEIGHT - flashY - height), width, height);
        addActor(actor);
    }

    private void place(Actor actor, UiLayout layout, String element) {
        actor.setBounds(Math.round(layout.x(element)), Math.round(layout.y(element)),
                layout.width(element), layout.height(element));
        addActor(actor);
    }

    @Override
    protected void setStage(Stage stage) {
        Stage old = getStage();
        // The capture listener moves with the panel between stages, so an old stage keeps no
        // reference to it.
        if (old != stage) {
            if (old != null) {
                old.removeCaptureListener(pointerWatch);
            }
            if (stage != null) {
                // capture listener: sees the pointer even over children that consume their events
                stage.addCaptureListener(pointerWatch);
            }
            // Clears the last position so a reading taken on another stage is never tested against
            // this list.
            pointer.set(Float.NaN, Float.NaN);
        }
        super.setStage(stage);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs every frame because pointer movement reaches this panel only through the recorded
        // position, not through a callback.
        refreshBackground();
    }

    /** The list frame shows only while the pointer hovers the scrolling area. */
    private void refreshBackground() {
        background.setVisible(!collapsed && pointerOverList());
    }

    private boolean pointerOverList() {
        // A collapsed list or a detached panel never counts as hovered.
        if (Float.isNaN(pointer.x) || !list.isVisible() || getStage() == null) {
            return false;
        }
        // Converts in place into pointerLocal; the bounds are half-open, so x must fall in [0,
        // width) and y in [0, height).
        list.stageToLocalCoordinates(pointerLocal.set(pointer));
        return pointerLocal.x >= 0 && pointerLocal.y >= 0
                && pointerLocal.x < list.getWidth() && pointerLocal.y < list.getHeight();
    }

    /**
     * A hover that survives moving across the row's children: enter/exit events whose other actor
     * lies inside the target are ignored, so the highlight does not flicker between child actors.
     */
    private static InputListener hover(Actor target, Consumer<Boolean> onChange) {
        return new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int ptr, Actor from) {
                if (ptr == -1 && !inside(from)) {
                    onChange.accept(true);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int ptr, Actor to) {
                if (ptr == -1 && !inside(to)) {
                    onChange.accept(false);
                }
            }

            private boolean inside(Actor actor) {
                // A null other actor means the pointer came from or went to outside any actor,
                // which counts as outside the target.
                return actor != null && actor.isDescendantOf(target);
            }
        };
    }

    /**
     * One mission entry holding a name label and an optional description below it; the whole row
     * is clickable and highlighted while hovered.
     */
    private final class Row extends Table {
        final MarkupLabel name;
        final MarkupLabel desc;

        Row(MissionSort.Row key, MissionInfo info) {
            // Only journal rows look up the player's mission for progress; offered missions are
            // described with empty progress.
            ActorMission mission = active ? missions.actorMission(key.missionId()) : null;
            List<MissionProgress> progress = mission == null
                    ? Collections.<MissionProgress>emptyList() : mission.progress();
            int mode = active ? 1 : 2;
            MissionRequestText text = MissionRequestText.of(
                    info, key.state(), progress, mode, true, names(), battleRating());

            left().top();
            pad(0);

            name = new MarkupLabel(ui, NAME_WIDTH, QuickTaskPanel.this::follow);
            name.show(nameHtml(key, info, text));
            add(name).width(NAME_WIDTH).padLeft(NAME_X).left().row();

            if (text.html().isEmpty()) {
                // A null desc also makes firstRowDescription return null for this row.
                desc = null;
            } else {
                desc = new MarkupLabel(ui, DESC_WIDTH, QuickTaskPanel.this::follow);
                desc.show(text.html());
                add(desc).width(DESC_WIDTH).padLeft(DESC_X).padTop(DESC_GAP).padBottom(DESC_PAD_BOTTOM)
                        .left().row();
            }

            // The link is fixed when the row is built; the click listener keeps using it until the
            // next rebuild replaces the row.
            String href = rowLink(key, text);
            setTouchable(Touchable.enabled);
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    follow(href);
                }
            });
            addListener(hover(this, (Boolean inside) -> setBackground(inside ? highlight : null)));
        }

        @Override
        public void layout() {
            super.layout();
            // Runs after the table has placed its children, so snap sees their final bounds.
            MarkupLabel.snap(this);
        }
    }
}
