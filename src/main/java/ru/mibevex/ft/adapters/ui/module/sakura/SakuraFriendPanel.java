package ru.mibevex.ft.adapters.ui.module.sakura;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Friend;
import ru.mibevex.ft.domain.entity.RoleConfig;

/**
 * The friends panel: the owner header, three list tabs, the online friends of the open tab and the
 * water-all button.
 */
final class SakuraFriendPanel extends PackWindow {

    /**
     * Layout sprite name for this panel within the money tree pack.
     */
    static final String PANEL = "friendPanel";
    /** Panel position when slid out. */
    static final float SHOWN_X = 364;
    static final float SLID_Y = 30;
    /** Panel position when slid in. */
    static final float HIDDEN_X = 173;
    static final float START_Y = 20;
    /** Slide duration in seconds. */
    static final float SLIDE_TIME = 0.5f;

    /**
     * Title box used when the font has line glyphs; other fonts get y 8 and height 30.
     */
    private static final float TITLE_HEIGHT = 26;
    private static final float TITLE_Y = 4;
    private static final float TITLE_X = 52;
    private static final float TITLE_WIDTH = 84;
    private static final String TITLE = "Друзья";

    private static final float HEAD_X = 26;
    private static final float HEAD_Y = 61;
    private static final float HEAD = 50;
    private static final float LIST_X = 30;
    private static final float LIST_Y = 172;
    private static final float LIST_WIDTH = 133;
    private static final float LIST_HEIGHT = 210;

    /** Alpha of the water-all button while it is disabled. */
    private static final float DISABLED_ALPHA = 0.5f;

    /** The tab buttons: friends, recently seen, blacklist. */
    private static final String[] TABS = {"friendBtn", "recentlyBtn", "blacklistBtn"};
    /** The list type each tab asks for. */
    private static final int[] TAB_TYPES = {0, 2, 1};
    private static final String[] TAB_TIPS = {"Друзья", "Последние", "Чёрный список"};

    private final UiSkin ui;
    private final GameDataRepository gameData;

    private final Label owner;
    private final Image head;
    private final Table list = new Table();
    private final ScrollPane pane;
    private final PackButton[] tabs = new PackButton[TABS.length];
    private final PackButton waterAll;
    private final TextTooltip waterAllTip;
    private final Consumer<String> onFriendPicked;

    private int activeTab;
    /**
     * No-op until a listener is set, so a tab click before then does not fail.
     */
    private Runnable onTabChanged = () -> {};

    SakuraFriendPanel(UiSkin ui,
                      GameDataRepository gameData,
                      Runnable onOwnerPicked,
                      Consumer<String> onFriendPicked,
                      Runnable onWaterAll) {
        // Passes no close callback: this panel is slid in and out rather than closed.
        super(ui, SakuraPack.PACK, PANEL, null);
        this.ui = ui;
        this.gameData = gameData;
        this.onFriendPicked = onFriendPicked;
        UiLayout.Sprite panel = layout.sprite(PANEL);

        var title = SakuraPack.title(ui, TITLE);
        // Fonts with line glyphs get a tighter box than the others.
        boolean lineGlyphs = CaptionLabel.hasLineGlyphs(title.getStyle().font);
        put(title, TITLE_X, lineGlyphs ? TITLE_Y : 8, TITLE_WIDTH, lineGlyphs ? TITLE_HEIGHT : 30);

        for (int i = 0; i < TABS.length; i++) {
            final int tab = i;
            tabs[i] = SakuraPack.button(ui, panel, TABS[i], true, () -> {
                // Selecting first means activeType already returns the new tab's type inside the
                // callback.
                select(tab);
                onTabChanged.run();
            });
            tabs[i].addListener(HudTooltip.text(ui, TAB_TIPS[i]));
            addActor(tabs[i]);
        }

        head = new Image();
        head.setScaling(Scaling.fit);
        head.setTouchable(Touchable.disabled);
        put(head, HEAD_X, HEAD_Y, HEAD, HEAD);

        owner = SakuraPack.label(ui, panel, "myNameTxt");
        // Re-enabled because pack labels are built untouchable and the owner name must take
        // clicks.
        owner.setTouchable(Touchable.enabled);
        owner.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                onOwnerPicked.run();
            }
        });
        addActor(owner);

        list.top().left();
        pane = new ScrollPane(list, ui.skin(), "bare");
        // Only vertical scrolling; overscroll is off so the list stops at its ends.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        put(pane, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        waterAll = SakuraPack.button(ui, panel, "quickWateringBtn", false, onWaterAll);
        addActor(waterAll);
        waterAllTip = HudTooltip.text(ui, "");
        waterAll.addListener(waterAllTip);

        select(0);
        // Starts slid in at x 173, y 0.
        setPosition(HIDDEN_X, 0);
    }

    void onTabChanged(Runnable runnable) {
        this.onTabChanged = runnable;
    }

    /** Draws the owner's header: the name, and the role's head when the role is known. */
    void showOwner(String name, int roleId) {
        owner.setText(name == null ? "" : name);
        RoleConfig role = gameData.role(roleId);
        // An unknown role clears the head and hides it.
        head.setDrawable(role != null ? ui.icon("role", role.icon()) : null);
        head.setVisible(role != null);
    }

    /** Enables or disables the water-all button; the tooltip gives the reason when it is disabled. */
    void showWaterAll(boolean enabled, String denial) {
        waterAll.setDisabled(!enabled);
        // Disabled buttons are drawn at half alpha.
        waterAll.getColor().a = enabled ? 1f : DISABLED_ALPHA;
        HudTooltip.setText(waterAllTip,
                enabled ? "Полить деревья всех друзей" : denial);
    }

    /** Replaces the list under the open tab with the online friends. */
    void showFriends(List<Friend> friends) {
        list.clearChildren();
        for (Friend friend : friends) {
            // friends must not be null; offline friends are left out of the list.
            if (!friend.online()) continue;
            var row = new SakuraRow(ui, SakuraPack.PACK, friend,
                    () -> onFriendPicked.accept(friend.actorId()));
            list.add(row).size(row.getWidth(), row.getHeight()).left().row();
        }
        // After each refill the list is scrolled back to the top.
        pane.setScrollY(0);
    }

    /** The list type of the open tab. */
    int activeType() {
        return TAB_TYPES[activeTab];
    }

    boolean slidOut() {
        // One pixel of tolerance: an x of 173.5 still counts as slid in.
        return getX() > HIDDEN_X + 1;
    }

    /** Checks the chosen tab and unchecks the rest. */
    private void select(int tab) {
        activeTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setChecked(i == tab);
        }
    }
}
