package ru.mibevex.ft.adapters.ui.module.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ActorUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.service.SelectActorPlan;

/**
 * The character-selection window: the class-emblem ring with the selected character's avatar and
 * a nickname plate over it, a scrollable roster list under its caption on the left, an info panel
 * (the chosen character's details) on the right, and the create/enter buttons. Selecting a row
 * (see {@link ActorRow}) highlights it and refreshes the emblem, avatar and info panel; entering
 * defers to {@link ActorUseCase#selectActor(String)}. Creating is refused through
 * {@link ActorUseCase#createSlotRefusal()}, otherwise the create callback runs.
 *
 * Slice art ({@link UiLayout.Sprite}):
 * <ul>
 *   <li>{@code mainElement} — the class-emblem ring, under the {@link AvatarActor} avatar;</li>
 *   <li>{@code window-title} — the nickname plate over the avatar;</li>
 *   <li>{@code filter-bar} — the "Персонажи" list caption.</li>
 * </ul>
 * A tinted scrollbar knob ({@code bare} style) sits inside the roster list.
 */
public final class SelectActorWindow extends PackWindow implements Disposable {

    private static final String PACK = "element";
    private static final String BACKGROUND = "bgSelect";

    // --- the nickname plate ---------------------------------------------------------------
    private static final float PLATE_TOP = 30f;
    private static final float PLATE_WIDTH = 202f;
    private static final float PLATE_HEIGHT = 52f;
    /** The nickname label's width and its vertical middle, measured from the plate's top. */
    private static final float PLATE_NAME_WIDTH = 150f;
    private static final float PLATE_NAME_MIDDLE = 31f;

    // --- the "create" / "enter" buttons ---------------------------------------------------
    private static final float CREATE_X = 47f;
    private static final float CREATE_TOP = 486f;
    private static final float CREATE_WIDTH = 138f;
    private static final float CREATE_HEIGHT = 34f;
    private static final float ENTER_WIDTH = 150f;
    private static final float ENTER_HEIGHT = 36f;
    private static final float ENTER_TOP = 605f;

    // --- the roster list ("Персонажи" caption band and list frame) ------------------------
    private static final float CAPTION_X = 62f;
    private static final float CAPTION_WIDTH = 116f;
    private static final float CAPTION_TOP = 117f;
    private static final float CAPTION_HEIGHT = 38f;
    private static final float LIST_X = 40f;
    /** Just below the caption's bottom (155). */
    private static final float LIST_TOP = 158f;
    private static final float LIST_WIDTH = 152f;
    /** Four rows of 80px each. */
    private static final float LIST_HEIGHT = 320f;
    /** Rows the frame shows at once; a longer roster scrolls (see {@link #rebuild()}). */
    private static final int VISIBLE_ROWS = 4;
    private static final int BANNER_ROWS = 36;
    // --- the info panel (1072 → 1212) ------------------------------------------------------
    private static final float INFO_X = 1072f;
    private static final float INFO_TOP = 132f;
    private static final float INFO_WIDTH = 140f;
    private static final float INFO_LINE = 20f;
    private static final float INFO_GROUP = 46f;
    private static final float AVATAR_WIDTH = 150f;
    private static final float AVATAR_HEIGHT = 190f;
    private static final float AVATAR_FEET_X = 629f;
    private static final float AVATAR_FEET_Y = 599f;

    private static final String CAPTION = "Персонажи";
    private static final String NO_ACTOR = "Персонажей нет";

    private static final com.badlogic.gdx.graphics.Color KNOB_TINT = new com.badlogic.gdx.graphics.Color(0.62f, 0.50f, 0.36f, 1f);

    private final GameDataRepository gameData;
    private final ActorUseCase actors;
    private final Consumer<String> alert;
    private final Runnable onCreate;
    private final AvatarActor avatar;

    private final UiLayout.Sprite emblemSprite;
    private final Table rows = new Table();
    private final CircleImage circle = new CircleImage();
    private final List<Label> captions = new ArrayList<>();
    private final List<ActorInfo> shown = new ArrayList<>();
    private final Image plate;
    private final Label plateName;
    private final Label infoName;
    private final Label infoLevel;
    private final Label infoGuild;
    private final Label infoMap;

    private ActorInfo selected;

    public SelectActorWindow(UiSkin ui, GameDataRepository gameData, ActorUseCase actors, AssetSource assets,
                             Consumer<String> alert, Runnable onCreate) {
        super(ui, PACK, BACKGROUND, null);
        this.gameData = gameData;
        this.actors = actors;
        this.alert = alert;
        this.onCreate = onCreate;
        this.avatar = new AvatarActor(assets);

        this.emblemSprite = layout.sprite("mainElement");

        // the class-emblem ring under the avatar, with its top 36px cropped off.
        circle.setBounds(Math.round(layout.x("mainElement") + emblemSprite.offsetX()),
                Math.round(layout.y("mainElement") - emblemSprite.offsetY()),
                emblemSprite.width(), emblemSprite.height() - 36f);
        addActor(circle);

        // the selected character's avatar, centred on its feet point.
        avatar.setBounds(AVATAR_FEET_X - AVATAR_WIDTH * 0.5f, getHeight() - AVATAR_FEET_Y,
                AVATAR_WIDTH, AVATAR_HEIGHT);
        // The avatar and labels ignore touches so clicks over them reach what lies underneath.
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);

        // the nickname plate, centred over the avatar's feet point.
        float plateX = AVATAR_FEET_X - PLATE_WIDTH * 0.5f;
        plate = new Image(ui.skin().getDrawable("window-title"));
        plate.setTouchable(Touchable.disabled);
        put(plate, plateX, PLATE_TOP, PLATE_WIDTH, PLATE_HEIGHT);
        // The placeholder text is replaced by refresh, which the constructor reaches through show.
        plateName = new GlowLabel("Ник", ui.skin(), "title");
        plateName.setAlignment(Align.center);
        plateName.setEllipsis(true);
        plateName.setTouchable(Touchable.disabled);
        // 528 + (202 - 150) / 2 = 554 centres the name inside the plate.
        float nameTextX = plateX + (PLATE_WIDTH - PLATE_NAME_WIDTH) * 0.5f;
        // The label's middle sits 30 + 31 = 61 px from the top, whatever the font height.
        put(plateName, nameTextX, PLATE_TOP + PLATE_NAME_MIDDLE - plateName.getPrefHeight() * 0.5f,
                PLATE_NAME_WIDTH, plateName.getPrefHeight());

        // the "Персонажи" list caption over the scrollable roster list.
        addCaption();
        addList();

        // the create and enter buttons.
        addButton("Создать", CREATE_X, CREATE_TOP, CREATE_WIDTH, CREATE_HEIGHT, "default",
                new Runnable() {
                    @Override
                    public void run() {
                        create();
                    }
                });
        addButton("Войти", AVATAR_FEET_X - ENTER_WIDTH * 0.5f, ENTER_TOP, ENTER_WIDTH, ENTER_HEIGHT, "accent",
                new Runnable() {
            @Override
            public void run() {
                enter();
            }
        });

        // the info panel — captions in gray, values below them.
        infoLabel("Персонаж", "titleWhite", INFO_TOP);
        infoName = infoLabel("", "default", INFO_TOP + 26f);
        captions.add(infoLabel("Уровень", "gray", 198f));
        infoLevel = infoLabel("", "default", 218f);
        captions.add(infoLabel("Гильдия", "gray", 264f));
        infoGuild = infoLabel("", "default", 284f);
        captions.add(infoLabel("Последняя карта", "gray", 330f));
        infoMap = infoLabel("", "default", 350f);

        // An empty first show puts every label and the avatar into the no-character state until a
        // real roster arrives.
        show(new ArrayList<ActorInfo>());
    }

    /**
     * Shows the roster, keeping the current selection (by character id) when still present, else
     * selecting the first row. Null entries are skipped; the window keeps its own copy.
     */
    public void show(List<ActorInfo> incoming) {
        // The window keeps its own list, so later changes to the caller's list do not reach it; a
        // null list counts as empty.
        shown.clear();
        if (incoming != null) {
            for (ActorInfo actor : incoming) {
                if (actor != null) {
                    shown.add(actor);
                }
            }
        }
        // The selection is looked up again by id in the new roster, so selected ends up pointing
        // at the fresh ActorInfo instance rather than the old one.
        selected = SelectActorPlan.find(shown, selected == null ? null : selected.id());
        // If the old selection is gone or nothing was selected, the first row is taken; an empty
        // roster leaves selected null.
        if (selected == null && !shown.isEmpty()) {
            selected = shown.get(0);
        }
        rebuild();
        refresh();
    }

    private void rebuild() {
        rows.clearChildren();
        // Rows are narrowed by the scrollbar's width so the knob never covers them (152 minus the
        // "bare" bar width); the clamp keeps the width at 0 if the bar is wider than the list.
        float matrixWidth = Math.max(LIST_WIDTH - ui.scrollBarWidth("bare"), 0f);
        for (final ActorInfo actor : shown) {
            RoleConfig role = gameData.role(actor.roleId());
            // Rows are matched by id, not by reference, so the highlight survives a new roster
            // holding equal characters.
            boolean isSelected = selected != null && selected.id().equals(actor.id());
            rows.add(new ActorRow(ui, actor, role, isSelected, matrixWidth, new Runnable() {
                        @Override
                        public void run() {
                            // A click rebuilds every row, because the highlight is fixed when an
                            // ActorRow is built; refresh then updates the emblem, avatar and info
                            // panel.
                            selected = actor;
                            rebuild();
                            refresh();
                        }
                    }))
                    .width(matrixWidth).height(LIST_HEIGHT / VISIBLE_ROWS).row();
        }
    }

    private void refresh() {
        int job = selected == null ? 0 : SelectActorPlan.job(selected.roleId());
        // A job outside the sheet's frame count, like nothing selected, falls back to frame 0; job
        // 2 loads region "mainElement-2".
        int frame = job >= 0 && job < emblemSprite.frames() ? job : 0;
        circle.frame(ui.region(PACK, "mainElement-" + frame));

        showAvatar();

        plateName.setText(selected == null ? "" : selected.name());
        plate.setVisible(selected != null);
        // the nickname is shown together with its plate.
        plateName.setVisible(selected != null);

        infoName.setText(selected == null ? NO_ACTOR : selected.name());
        infoLevel.setText(selected == null ? "" : String.valueOf(selected.level()));
        // An empty guild name shows as a dash rather than a blank line.
        infoGuild.setText(selected == null ? "" : selected.guildName().isEmpty() ? "—" : selected.guildName());
        MapConfig last = selected == null ? null : gameData.map(selected.mapId());
        // A map id that gameData cannot resolve leaves the line blank.
        infoMap.setText(last != null ? last.name() : "");
        // With nothing selected only the "Персонаж" heading and the NO_ACTOR text remain; the gray
        // captions are hidden.
        for (Label caption : captions) {
            caption.setVisible(selected != null);
        }
    }

    /**
     * Shows the selected character's idle avatar; hides it when nothing is selected or the
     * character's avatar is unknown.
     */
    private void showAvatar() {
        if (selected == null) {
            avatar.hide();
            return;
        }
        AvatarConfig config = gameData.avatar(gameData.avatarIdOfRole(selected.roleId()));
        if (config == null) {
            avatar.hide();
            return;
        }
        avatar.show(config.idle());
    }

    private void enter() {
        // With no selection a null id is passed; a non-null result is refusal text shown to the
        // player.
        String refusal = actors.selectActor(selected == null ? null : selected.id());
        if (refusal != null) {
            say(refusal);
        }
    }

    private void create() {
        // A refusal stops here, so onCreate runs only when a slot may be created.
        String refusal = actors.createSlotRefusal();
        if (refusal != null) {
            say(refusal);
            return;
        }
        onCreate.run();
    }

    private void say(String text) {
        // With no alert callback, refusals are dropped silently.
        if (alert != null) {
            alert.accept(text);
        }
    }

    private void addCaption() {
        Image plate = new Image(ui.skin().getDrawable("filter-bar"));
        plate.setTouchable(Touchable.disabled);
        put(plate, CAPTION_X, CAPTION_TOP, CAPTION_WIDTH, CAPTION_HEIGHT);
        Label label = new GlowLabel(CAPTION, ui.skin(), "titleWhite");
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        put(label, CAPTION_X, CAPTION_TOP + (CAPTION_HEIGHT - label.getPrefHeight()) * 0.5f,
                CAPTION_WIDTH, label.getPrefHeight());
    }

    /** The roster list — the "bare" ScrollPane with a tinted knob, scrolling vertically only so a
     *  roster past the visible rows stays reachable. */
    private void addList() {
        rows.top().left();
        ScrollPane pane = new ScrollPane(rows, darkKnob());
        // The knob stays visible even when the roster fits, there is no bounce at the ends,
        // scrolling is vertical only, and dragging over rows does not scroll the list.
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        pane.setScrollingDisabled(true, false);
        pane.setFlickScroll(false);
        put(pane, LIST_X, LIST_TOP, LIST_WIDTH, LIST_HEIGHT);
    }

    private ScrollPane.ScrollPaneStyle darkKnob() {
        // The skin's "bare" style is copied so tinting the knob does not change other panes
        // sharing that style.
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(
                ui.skin().get("bare", ScrollPane.ScrollPaneStyle.class));
        // A style without a vertical knob is used untinted.
        if (style.vScrollKnob != null) {
            style.vScrollKnob = ui.skin().newDrawable(style.vScrollKnob, KNOB_TINT);
        }
        return style;
    }

    private void addButton(String label, float x, float top, float width, float height, String skinStyle,
                           final Runnable action) {
        TextButton button = new TextButton(label, ui.skin(), skinStyle);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor target) {
                action.run();
            }
        });
        put(button, x, top, width, height);
    }

    // --- the info panel: each label one INFO_LINE tall. ------------------------------------

    private Label infoLabel(String caption, String skinStyle, float top) {
        Label label = new GlowLabel(caption, ui.skin(), skinStyle);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        put(label, INFO_X, top, INFO_WIDTH, INFO_LINE);
        return label;
    }

    @Override
    public void dispose() {
        // Only the avatar is disposed here; the skin-owned drawables stay with the skin.
        avatar.dispose();
    }

    /**
     * Draws the class-emblem ring with its top {@link #AVATAR_TOP_HIDDEN} pixels cropped off,
     * re-cropping when the source frame's texture changes.
     */
    private static final class CircleImage extends Image {
        /**
         * This must match the 36 subtracted from the ring's bounds height, or the cropped art gets
         * stretched.
         */
        private static final int AVATAR_TOP_HIDDEN = 36;

        private com.badlogic.gdx.graphics.g2d.TextureRegion full;
        private final com.badlogic.gdx.graphics.g2d.TextureRegion cropped =
                new com.badlogic.gdx.graphics.g2d.TextureRegion();

        CircleImage() {
            setTouchable(Touchable.disabled);
        }

        void frame(com.badlogic.gdx.graphics.g2d.TextureRegion region) {
            full = region;
            apply();
            // The drawable is set once; later frames only change the shared cropped region in
            // place, so the same drawable shows them.
            if (getDrawable() == null) {
                setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(cropped));
            }
        }

        private void apply() {
            // Texture-region y grows downward, so starting 36 px in drops the ring's top rows; the
            // actor's height is cut by the same 36 in the constructor.
            cropped.setRegion(full, 0, AVATAR_TOP_HIDDEN,
                    full.getRegionWidth(), full.getRegionHeight() - AVATAR_TOP_HIDDEN);
        }

        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
            // The crop is redone whenever the cropped region's texture no longer matches the
            // source frame's texture.
            if (full != null && cropped.getTexture() != full.getTexture()) {
                apply();
            }
            super.draw(batch, parentAlpha);
        }
    }
}
