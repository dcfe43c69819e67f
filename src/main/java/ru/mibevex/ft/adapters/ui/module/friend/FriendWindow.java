/*
 * Builds the friends window: a header with the player's portrait, name and flower total, a
 * three-button tab strip, a vertically scrolling row list and a disabled add button. The field
 * activeType is shared by the tab listeners, rebuild and menu. Each rebuild asks FriendUseCase for
 * that type's rows. Clicking a row builds a ContextMenu from FriendMenu.forTab, using friend and
 * black lists fetched at click time. Each entry's callback calls the friend, chat or flower use
 * case, or one of the inspect or flower-log callbacks.
 */
package ru.mibevex.ft.adapters.ui.module.friend;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;
import java.util.function.BiConsumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.ContextMenu;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.ChatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FlowerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.domain.entity.FlowerState;
import ru.mibevex.ft.domain.entity.Friend;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * Friend list with three tabs: friends (type 0), recent (type 2) and
 * black list (type 1).
 */
public final class FriendWindow extends TabWindow {
    private static final float WIDTH = 260f;
    private static final float HEIGHT = 382f;
    private static final float ROW_HEIGHT = 25f;
    private static final float TAB_HEIGHT = 22f;
    private static final float ADD_HEIGHT = 26f;
    private static final float ADD_WIDTH = 63f;
    /**
     * Maps a tab button's position to the list type passed to friends.friends. Order friends,
     * recent, black list gives types 0, 2, 1, and TAB_TITLES uses the same indices.
     */
    private static final int[] TAB_TYPES = {0, 2, 1};
    private static final String[] TAB_TITLES = {"Друзья", "Последние", "Чёрный список"};
    /**
     * Used both as the starting activeType and to choose which tab tabs() checks, so the two agree
     * when the window opens.
     */
    private static final int DEFAULT_TYPE = 2;
    private static final float FRAME = 64f;
    private static final float PORTRAIT = 50f;
    private static final float PORTRAIT_X = 7f;
    private static final float PORTRAIT_Y = 6.5f;
    private static final float NAME_X = 7f;
    private static final float NAME_Y = 18f;
    private static final String FLOWER_PACK = "friendlist";
    private static final float FLOWER_X = 16f;
    private static final float FLOWER_Y = 41f;
    private static final float FLOWER_SIZE = 20f;

    private final FriendUseCase friends;
    private final ChatUseCase chat;
    private final FlowerUseCase flowers;
    private final BiConsumer<String, String> onInspect;
    private final Runnable onFlowerLog;
    private final Group stageRoot;
    private final Table list = new Table();
    private final Image portrait = new Image();
    private final Label selfName;
    private final Label flowerTotal;
    /**
     * Written by the tab listeners, then read by rebuild to pick the rows and by menu to pick the
     * FriendMenu layout.
     */
    private int activeType = DEFAULT_TYPE;
    private String selfNick = "";

    public FriendWindow(
            UiSkin ui,
            Group stageRoot,
            FriendUseCase friends,
            ChatUseCase chat,
            FlowerUseCase flowers,
            BiConsumer<String, String> onInspect,
            Runnable onFlowerLog,
            Runnable onClose) {
        super(ui, "Друзья", WIDTH, HEIGHT, onClose);
        this.stageRoot = stageRoot;
        this.friends = friends;
        this.chat = chat;
        this.flowers = flowers;
        this.onInspect = onInspect;
        this.onFlowerLog = onFlowerLog;
        this.selfName = new GlowLabel("", ui.skin(), "default");
        this.selfName.setEllipsis(true);
        this.flowerTotal = new GlowLabel("0", ui.skin(), "default");
        this.flowerTotal.setName("friend-flower-total");

        // Body rows in order: header, tabs, scroll pane, add button. Each later cell is placed
        // below the previous one by row().
        body.add(self()).left().padBottom(2).row();
        body.add(tabs()).growX().row();
        list.top();
        var pane = new ScrollPane(list, ui.skin(), "grid");
        // Only vertical scrolling is allowed, so rows keep the pane's width.
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        body.add(pane).grow().padTop(4).row();
        var add = new TextButton("Добавить", ui.skin());
        // The button is disabled and gets no listener, so pressing it does nothing.
        add.setDisabled(true);
        // Width is at least 63 but grows to the label's preferred width if the text is wider.
        body.add(add).size(Math.max(ADD_WIDTH, add.getPrefWidth()), ADD_HEIGHT).center().padTop(6);
        // Fills the flower total and the list once at construction, so the window shows data
        // before any show call.
        showFlowers(flowers.state());
        rebuild();
    }

    /** Rows are read from the use case for the active tab; the passed list is not used. */
    public void show(List<Friend> all) {
        rebuild();
    }

    /**
     * Takes the first partner flagged as self. With no such partner the name becomes empty and the
     * portrait is hidden.
     */
    public void showParty(List<Partner> partners) {
        Partner hero = null;
        for (var i = 0; i < partners.size(); i++) {
            if (partners.get(i).self()) {
                hero = partners.get(i);
                break;
            }
        }
        selfNick = hero == null ? "" : hero.name();
        selfName.setText(selfNick);
        Drawable icon = hero == null ? null : ui.icon("role", hero.icon());
        portrait.setDrawable(icon);
        // The portrait is visible exactly when a drawable was found, so a null icon hides it.
        portrait.setVisible(icon != null);
    }

    public void showFlowers(FlowerState state) {
        flowerTotal.setText(Integer.toString(state.total()));
    }

    private Table self() {
        var root = new Table();
        var frame = new Group();
        frame.setSize(FRAME, FRAME);
        var rolebg = new Image(ui.image("common", "rolebg"));
        rolebg.setBounds(0, 0, FRAME, FRAME);
        frame.addActor(rolebg);
        portrait.setBounds(PORTRAIT_X, PORTRAIT_Y, PORTRAIT, PORTRAIT);
        portrait.setScaling(Scaling.fit);
        portrait.setVisible(false);
        frame.addActor(portrait);
        root.add(frame).size(FRAME);

        var details = new Group();
        details.setTouchable(Touchable.childrenOnly);
        // Room left of the frame: 260 minus the 64 frame minus the body cell's side padding. For
        // example, pads of 8 each give 180.
        var width = WIDTH - 64f - getCell(body).getPadLeft() - getCell(body).getPadRight();
        details.setSize(width, 64f);
        // Name sits at y 30, above the flower row, and is 7 narrower than the details area.
        selfName.setBounds(NAME_X, NAME_Y + 12f, width - 7f, 16f);
        selfName.setTouchable(Touchable.disabled);
        details.addActor(selfName);
        var flower = new PackButton(ui, FLOWER_PACK, "flowerBtn", 1, false, onFlowerLog);
        flower.setName("friend-flower-log");
        // The flower button is placed at (16, 3), since 41 - 38 = 3, and is 20 by 20.
        flower.setBounds(FLOWER_X, FLOWER_Y - 38f, FLOWER_SIZE, FLOWER_SIZE);
        details.addActor(flower);
        // The total label starts 24 right of the button, at x 40, on the same y, and takes the
        // remaining width.
        flowerTotal.setBounds(FLOWER_X + 24f, flower.getY(), width - (FLOWER_X + 24f), FLOWER_SIZE);
        flowerTotal.setTouchable(Touchable.disabled);
        details.addActor(flowerTotal);
        root.add(details).size(width, 64f);
        return root;
    }

    private Table tabs() {
        var tabs = new Table();
        var group = new ButtonGroup<TextButton>();
        // Min and max of one keep exactly one tab checked; clicking the checked tab cannot leave
        // none checked.
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        for (var i = 0; i < TAB_TYPES.length; i++) {
            final var type = TAB_TYPES[i];
            var tab = new TextButton(TAB_TITLES[i], ui.skin(), "toggle");
            tab.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Sets the type before rebuilding so rebuild queries the newly chosen
                            // list.
                            activeType = type;
                            rebuild();
                        }
                    });
            group.add(tab);
            tabs.add(tab).growX().height(TAB_HEIGHT);
            // setChecked fires no ClickListener, so this selection neither changes activeType nor
            // rebuilds.
            if (type == DEFAULT_TYPE) tab.setChecked(true);
        }
        return tabs;
    }

    /**
     * Rows are fetched again on every call, and clearChildren drops the previous rows first. An
     * empty result gives a single gray placeholder label instead.
     */
    private void rebuild() {
        var rows = friends.friends(activeType);
        list.clearChildren();
        for (var i = 0; i < rows.size(); i++) {
            list.add(row(rows.get(i), i)).growX().height(ROW_HEIGHT).row();
        }
        if (rows.isEmpty()) {
            list.add(new Label("Список пуст", ui.skin(), "gray")).padTop(6).row();
        }
    }

    /** Row label style follows presence: "online" or "offline". */
    private Table row(Friend friend, int index) {
        var row = new Table();
        row.left();
        // Odd indices (1, 3, 5…) get the striped background; even rows keep the default.
        if ((index & 1) == 1) {
            row.setBackground(ui.skin().getDrawable("rowOdd"));
        }
        var style = friend.online() ? "online" : "offline";
        row.add(new GlowLabel(friend.name(), ui.skin(), style))
                .left()
                .padLeft(4)
                .expandX()
                .fillX();
        row.setTouchable(Touchable.enabled);
        row.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Click coordinates are local to the row and are converted to stage space
                        // so the menu opens at the pointer inside stageRoot.
                        var stage = row.localToStageCoordinates(new Vector2(x, y));
                        // menu(friend) runs on each click, so enabled flags reflect the lists at
                        // that moment rather than when the row was built.
                        ContextMenu.show(ui, stageRoot, stage.x, stage.y, menu(friend));
                    }
                });
        return row;
    }

    /**
     * Fetches the friend (0) and black (1) lists to derive alreadyFriend, alreadyBlocked and the
     * counts. A null actorId makes self and both contains checks false.
     */
    private List<ContextMenu.Entry> menu(Friend friend) {
        var actorId = friend.actorId();
        var all = friends.friends(0);
        var blocked = friends.friends(1);
        var self = actorId != null && actorId.equals(chat.ownActorId());
        var menu = ContextMenu.entries();
        for (var item :
                FriendMenu.forTab(
                        activeType,
                        contains(all, actorId),
                        contains(blocked, actorId),
                        all.size(),
                        blocked.size(),
                        self)) {
            menu.add(entry(item, friend));
        }
        return menu;
    }

    /**
     * Maps each action to a label and callback, passing the item's enabled flag through. Callbacks
     * capture actorId and friend. REMOVE and UNBLOCK both call friends.remove, with list type 0 or
     * 1.
     */
    private ContextMenu.Entry entry(FriendMenu.Item item, Friend friend) {
        var actorId = friend.actorId();
        return switch (item.action()) {
            case INSPECT ->
                    new ContextMenu.Entry(
                            "Осмотр", () -> onInspect.accept(actorId, friend.name()), item.enabled());
            case WHISPER ->
                    new ContextMenu.Entry(
                            "Написать",
                            () -> chat.whisperTo(actorId, friend.name(), friend.mageId()),
                            item.enabled());
            case ADD ->
                    new ContextMenu.Entry(
                            "Добавить в друзья", () -> friends.add(actorId), item.enabled());
            case BLOCK ->
                    new ContextMenu.Entry("В чёрный список", () -> friends.block(actorId), item.enabled());
            case REMOVE ->
                    new ContextMenu.Entry(
                            "Удалить из друзей", () -> friends.remove(0, actorId), item.enabled());
            case FLOWER ->
                    new ContextMenu.Entry(
                            "Присылайте цветы", () -> flowers.openCard(actorId), item.enabled());
            case UNBLOCK ->
                    new ContextMenu.Entry(
                            "Убрать из чёрного списка", () -> friends.remove(1, actorId), item.enabled());
        };
    }

    /**
     * Linear scan by actorId. A null actorId never matches, so it yields false.
     */
    private static boolean contains(List<Friend> rows, String actorId) {
        for (var i = 0; i < rows.size(); i++) {
            if (actorId != null && actorId.equals(rows.get(i).actorId())) return true;
        }
        return false;
    }
}
