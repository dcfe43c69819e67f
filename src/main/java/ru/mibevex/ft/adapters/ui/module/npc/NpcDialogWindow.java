/*
 * Shows an NPC conversation and moves it from screen to screen. show(npc) sets the name and
 * portrait, then rebuilds the opening DialogMenu from the NPC's current missions and renders one
 * clickable row per entry inside a vertical scroll pane. Clicking a row either jumps to the next
 * dialogue node, rendering DialogMenu.node with the row's mission id, or hands the row's script to
 * DialogScript.run with the supplied actions and closes the window when the script says so. A
 * short countdown, rearmed on each click and lowered in act(), ignores clicks that arrive too soon
 * after one another. refresh() rebuilds the opening menu only after an NPC has been shown.
 */
package ru.mibevex.ft.adapters.ui.module.npc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.MapNpc;

/** An NPC conversation: portrait, speech, answer rows, close. */
public final class NpcDialogWindow extends PackWindow {

    /**
     * Names the asset pack for the window itself (passed to super) and for every row image fetched
     * through image().
     */
    private static final String PACK = "npc_dialog";

    private static final float PORTRAIT_X = 17f;
    private static final float PORTRAIT_ANCHOR_Y = 230f;
    private static final String COLOR_NAME = "FFFF00";
    private static final float MENU_X = 108f;
    private static final float MENU_Y = 119f;
    private static final float MENU_HEIGHT = 117f;
    /**
     * Once a menu holds this many rows, DialogList switches to the tighter row step.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final float ROW_WIDTH = 349f;
    private static final float ROW_HEIGHT = 29f;
    /**
     * Both steps are smaller than ROW_HEIGHT (29), so neighbouring rows overlap slightly.
     */
    private static final float ROW_STEP = 24f;
    private static final float COMPACT_ROW_STEP = 22f;
    private static final float ROW_TEXT_X = 32f;
    private static final float ROW_TEXT_Y = 1f;
    private static final float ROW_TEXT_WIDTH = 252.95f;
    private static final float ROW_TEXT_HEIGHT = 16f;
    private static final float BULLET_WIDTH = 23f;
    private static final float BULLET_HEIGHT = 19f;
    private static final float CLOSE_X = 433f;
    private static final float CLOSE_Y = 5f;

    private static final String ROW_IMAGE = "row";

    /** Seconds before a row reacts again. */
    private static final float REARM_SECONDS = 0.2f;

    private final PortraitActor portrait;
    private final Label speech;
    private final ScrollPane menuScroll;
    /**
     * Holds one Group per answer row, with child order matching the sorted entry order.
     */
    private final DialogList menu = new DialogList();
    private final GameDataRepository gameData;
    private final MissionUseCase missions;
    private final DialogScript.Actions actions;
    private final DialogMenu.Extras extras;
    private final Label title;
    /**
     * Null until show() is called. npcId() then reports -1 and refresh() does nothing.
     */
    private MapNpc npc;
    /**
     * Seconds left before rows accept another click. Any value at or below 0 means ready.
     */
    private float rearm;

    public NpcDialogWindow(UiSkin ui, GameDataRepository gameData, MissionUseCase missions,
                           AssetSource assets, DialogScript.Actions actions,
                           Runnable onClose) {
        // Delegates with Extras.NONE, so the opening menu holds only mission and node rows.
        this(ui, gameData, missions, assets, actions, DialogMenu.Extras.NONE, onClose);
    }

    public NpcDialogWindow(UiSkin ui, GameDataRepository gameData, MissionUseCase missions,
                           AssetSource assets, DialogScript.Actions actions,
                           DialogMenu.Extras extras, Runnable onClose) {
        super(ui, PACK, onClose);
        this.portrait = new PortraitActor(assets);
        this.gameData = gameData;
        this.missions = missions;
        this.actions = actions;
        this.extras = extras;

        // The portrait sits under the menu area, so it is made untouchable to let clicks through.
        portrait.setTouchable(Touchable.disabled);
        // Given zero size because PortraitActor draws its own frame downward from its y position.
        // The anchor is therefore the portrait's top-left point.
        put(portrait, PORTRAIT_X, PORTRAIT_ANCHOR_Y, 0, 0);

        title = new GlowLabel("", ui.skin(), "title");
        title.setColor(Color.valueOf(COLOR_NAME));
        title.setEllipsis(true);
        title.setAlignment(Align.left);
        place(title, "nameTxt");

        speech = new GlowLabel("", ui.skin(), "default");
        speech.setWrap(true);
        speech.setAlignment(Align.topLeft);
        speech.setName("npc-speech");
        place(speech, "descriptionTxt");

        // A copy of the skin's scroll style, without its background.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(
                ui.skin().get(ScrollPane.ScrollPaneStyle.class));
        scrollStyle.background = null;
        menuScroll = new ScrollPane(menu, scrollStyle);
        menuScroll.setName("npc-dialog-scroll");
        // Disables horizontal scrolling and keeps vertical scrolling.
        menuScroll.setScrollingDisabled(true, false);
        menuScroll.setFadeScrollBars(false);
        menuScroll.setOverscroll(false, false);
        menuScroll.setFlickScroll(true);
        // Once a drag starts scrolling, rows lose touch focus, so a drag does not end as a row
        // click.
        menuScroll.setCancelTouchFocus(true);
        // The menu is widened by the scroll bar so rows keep their full width.
        float menuWidth = ROW_WIDTH + ui.scrollBarWidth("default");
        put(menuScroll, MENU_X, MENU_Y, menuWidth, MENU_HEIGHT);

        addClose(CLOSE_X, CLOSE_Y);
    }

    /** Opens the dialogue of {@code npc}. */
    public void show(MapNpc npc) {
        // Stored before rebuild(), which reads the NPC's id and dialogue ids.
        this.npc = npc;
        title.setText(npc.name());
        awaitAtlas(npc.headPath());
        portrait.show(npc.headPath());
        rebuild();
    }

    public int npcId() { return npc == null ? -1 : npc.id(); }

    public void refresh() {
        if (npc != null) rebuild();
    }

    private void rebuild() {
        // Mission states are queried again on every rebuild, so refresh() shows taken, open or
        // done changes made since the last render.
        DialogMenu dialog = DialogMenu.of(npc, missions.missionsOfNpc(npc.id()), gameData, extras);
        show(dialog);
    }

    /** One menu line, by position, or null when there is none. */
    public Actor answer(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index < 0 || index >= menu.getChildren().size) return null;
        return menu.getChild(index);
    }

    /** Renders a whole menu, replacing whatever the previous screen showed. */
    private void show(DialogMenu dialog) {
        speech.setText(strip(dialog.npcText()));
        // Drops the previous rows together with their click listeners.
        menu.clearChildren();
        // select() sets the countdown before it calls show() to move to a node. This reset
        // therefore lets rows on the new screen react at once.
        rearm = 0;
        List<DialogEntry> entries = dialog.entries();
        for (int i = 0; i < entries.size(); i++) menu.addActor(row(entries.get(i)));
        // Makes the scroll pane read the new preferred height, which depends on the row count.
        menu.invalidateHierarchy();
        // Stops any fling still in progress, then jumps to the top. updateVisualScroll applies the
        // position without an animated glide.
        menuScroll.fling(0, 0, 0);
        menuScroll.setScrollY(0);
        menuScroll.updateVisualScroll();
    }

    private static final class DialogList extends WidgetGroup {
        /** Rows step closer once the menu holds {@link #VISIBLE_ROWS} or more. */
        private float rowStep() {
            // For example, four rows step by 24 and five rows step by 22.
            return getChildren().size >= VISIBLE_ROWS ? COMPACT_ROW_STEP : ROW_STEP;
        }

        @Override public float getPrefWidth() { return ROW_WIDTH; }
        @Override public float getPrefHeight() {
            // Traced through: five rows give 4 × 22 + 29 = 117, which equals MENU_HEIGHT and
            // exactly fills the pane. Six rows give 139 and scroll. Four rows give 3 × 24 + 29 =
            // 101.
            return getChildren().size == 0 ? 0 : (getChildren().size - 1) * rowStep() + ROW_HEIGHT;
        }

        @Override public void layout() {
            // The first answer at the top.
            for (int i = 0; i < getChildren().size; i++) {
                // Positions are measured down from the group's top edge, so row i starts at height
                // − 29 − i × step.
                getChild(i).setBounds(0, getHeight() - ROW_HEIGHT - i * rowStep(),
                        ROW_WIDTH, ROW_HEIGHT);
            }
        }
    }

    private Group row(final DialogEntry entry) {
        // Declared final so the listener can swap its drawable between the plain, hover and
        // pressed images.
        final Image background = new Image(image(ROW_IMAGE));
        background.setBounds(0, 0, ROW_WIDTH, ROW_HEIGHT);
        background.setTouchable(Touchable.disabled);

        Image bullet = new Image(image("bullet"));
        // The bullet is aligned to the top edge of the row.
        bullet.setBounds(0, ROW_HEIGHT - BULLET_HEIGHT, BULLET_WIDTH, BULLET_HEIGHT);
        bullet.setTouchable(Touchable.disabled);

        Label text = new Label(strip(entry.text()), ui.skin(), "default");
        // An empty colour leaves the label at the skin's style colour. Mission rows and opening
        // node rows supply a hex value.
        if (!entry.color().isEmpty()) text.setColor(Color.valueOf(entry.color()));
        text.setEllipsis(true);
        text.setAlignment(Align.topLeft);
        // The text sits 12 units above the row's bottom (29 − 16 − 1).
        text.setBounds(ROW_TEXT_X, ROW_HEIGHT - ROW_TEXT_HEIGHT - ROW_TEXT_Y, ROW_TEXT_WIDTH,
                ROW_TEXT_HEIGHT);
        text.setTouchable(Touchable.disabled);

        Group row = new Group();
        row.setSize(ROW_WIDTH, ROW_HEIGHT);
        row.addActor(background);
        row.addActor(bullet);
        row.addActor(text);
        row.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                select(entry);
            }

            @Override public void enter(InputEvent event, float x, float y, int pointer,
                                        Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // A pointer of −1 is a mouse hover rather than a touch, so only mouse movement
                // shows the hover image.
                if (pointer == -1) background.setDrawable(image("row-over"));
            }

            @Override public void exit(InputEvent event, float x, float y, int pointer,
                                       Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                if (pointer == -1) background.setDrawable(image("row"));
            }

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                               int button) {
                // The pressed image appears only when ClickListener accepts the press.
                boolean tracked = super.touchDown(event, x, y, pointer, button);
                if (tracked) background.setDrawable(image("row-down"));
                return tracked;
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer,
                                          int button) {
                super.touchUp(event, x, y, pointer, button);
                // Always goes back to the plain image on release, even while the mouse still
                // hovers.
                background.setDrawable(image("row"));
            }
        });
        return row;
    }

    private Drawable image(String name) {
        return ui.image(PACK, name);
    }

    private void select(DialogEntry entry) {
        // Clicks are ignored until act() has counted the delay down.
        if (rearm > 0) return;
        rearm = REARM_SECONDS;
        // A non-zero next id always moves to another node and never runs the row's script.
        if (entry.next() != 0) {
            DialogNode node = gameData.dialog(entry.next());
            // A missing node closes the window.
            if (node == null) {
                close();
                return;
            }
            // Carries the row's mission id so that scripts on following nodes act on the same
            // mission.
            show(DialogMenu.node(node, entry.missionId()));
            return;
        }
        // Reached when next is 0. A row with an empty script closes the window, because
        // DialogScript.run returns true for it.
        if (DialogScript.run(entry.script(), entry.missionId(), actions)) close();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The countdown may go slightly negative. The > 0 checks treat that as ready.
        if (rearm > 0) rearm -= delta;
    }

    /** Drops {@code <...>} markup and the {@code &num&} marker, then trims. */
    private static String strip(String text) {
        // Both null and empty text render as an empty label.
        if (text == null || text.isEmpty()) return "";
        StringBuilder out = new StringBuilder(text.length());
        boolean inTag = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Everything from '<' to the next '>' is dropped. For example, "<b>Hi</b>" becomes
            // "Hi", and an unclosed '<' drops the rest of the text.
            if (c == '<') inTag = true;
            else if (c == '>') inTag = false;
            else if (!inTag) out.append(c);
        }
        // The marker is removed after tags are stripped, and only then is the result trimmed.
        return out.toString().replace("&num&", "").trim();
    }

    public void dispose() {
        // Releases every avatar atlas the portrait has cached for the paths it has shown.
        portrait.dispose();
    }
}
