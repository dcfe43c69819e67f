/*
 * Builds the VIP page from the "vip" pack layout: a recharge progress fill, twelve level marks,
 * current and selected level badges, two gold numbers, a banner, a scrolling list of privileges,
 * twelve level buttons that each have a glow, four award cells, and buy and claim buttons. The
 * constructor creates every actor and then calls select, so the page starts on level 1. showPlayer
 * fills the progress bar and the current badge, and it moves the selection only on its first call.
 * showAwards stores which levels can be claimed and switches the glows. select redraws everything
 * for one level. The claim button is usable only while VipPlan.giftReady accepts the selected
 * level against the stored levels. applyFonts swaps the body font and rebuilds the privilege rows,
 * and dispose frees the gray shader.
 */
package ru.mibevex.ft.adapters.ui.module.vip;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudNumber;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.effect.StripActor;
import ru.mibevex.ft.adapters.ui.window.ClippedFill;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.VipLevelConfig;
import ru.mibevex.ft.domain.service.VipPlan;

/**
 * VIP page: the recharge track and vertical level buttons, plus the selected
 * level's banner, privileges and drop. Only levels with a granted gift can be
 * claimed.
 */
public final class VipWindow extends PackWindow implements Disposable, UiFontScopes.FontActor {

    /**
     * Pack name used for the window itself, for most image lookups and for the glow strip in
     * AwardLight.
     */
    public static final String PACK = "vip";

    private static final float CLOSE_X = 700f;
    private static final float CLOSE_Y = 38f;
    /**
     * Privilege pane geometry: the pane starts at y 192 and shows 6 rows of 24, so it is 144 high,
     * and the snap in act rounds to this same row height.
     */
    private static final float ROWS_TOP = 192f;
    private static final int ROWS_VISIBLE = 6;
    /**
     * Vertical spacing of the level buttons, which is separate from ROW_HEIGHT for privilege
     * lines; button 12 sits 11 * 23 = 253 below button 1.
     */
    private static final float ROW_STEP = 23f;
    private static final float ROW_HEIGHT = 24f;
    private static final int AWARD_CELLS = 4;
    /**
     * Award cells are 110 wide and placed 115 apart, which leaves a 5 unit gap between them.
     */
    private static final float AWARD_STEP = 115f;
    /**
     * The 46x46 item icon is inset 32 from the cell's left edge, so 32 + 46 + 32 = 110 centres it
     * horizontally.
     */
    private static final float CELL_ICON_X = 32f;
    private static final float CELL_ICON_Y = 19f;
    private static final float CELL_WIDTH = 110f;
    private static final float CELL_HEIGHT = 110f;
    private static final float LIGHT_X = 14f;
    private static final float LIGHT_Y = 4f;
    private static final float LIFT = 4f;
    private static final float BADGE_WIDTH = 47f;
    private static final float BADGE_HEIGHT = 14f;
    private static final float BANNER_WIDTH = 206f;
    private static final float BANNER_HEIGHT = 152f;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final ShaderProgram gray;
    private final List<VipLevelConfig> levels;
    private final IntConsumer onClaim;
    private final GlyphLayout measure = new GlyphLayout();
    /**
     * Both arrays hold one entry per level, indexed by level minus one.
     */
    private final PackButton[] rows = new PackButton[12];
    private final StripActor[] lights = new StripActor[12];
    private final ClippedFill progress;
    private final Image nowBadge;
    private final Image willBadge;
    private final HudNumber totalGold;
    private final HudNumber maxGold;
    private final Image banner;
    private final Table privilegeRows;
    private final ScrollPane privilegesPane;
    private final ItemCell[] awards = new ItemCell[AWARD_CELLS];
    private final Label[] awardNames = new Label[AWARD_CELLS];
    private final Image[] awardBacks = new Image[AWARD_CELLS];
    private final PackButton claimButton;
    /** Label style with the original font, so a font change can rebuild. */
    private final Label.LabelStyle originalTextStyle;
    /** Current body font; replaced when the fonts change. */
    private BitmapFont textFont;
    /**
     * Always between 1 and 12 because select clamps it.
     */
    private int selected = 1;
    /**
     * Never null: showAwards replaces a null argument with an empty array.
     */
    private int[] available = new int[0];
    /**
     * Set by the first showPlayer call so that later updates do not override a level the user has
     * picked.
     */
    private boolean playerKnown;
    /** Level the privilege rows currently show, kept so a font change can rebuild them. */
    private VipLevelConfig shownPrivileges;

    public VipWindow(UiSkin ui, UiAssets assets, GameDataRepository gameData,
                     Runnable onBuyGold, IntConsumer onClaim, Runnable onClose) {
        super(ui, PACK, onClose);
        this.ui = ui;
        this.gameData = gameData;
        this.gray = GrayImage.loadShader();
        this.levels = gameData.vipLevels();
        this.onClaim = onClaim;
        // The default skin style is copied, and its font is kept as the base that applyFonts
        // resolves against.
        this.originalTextStyle = new Label.LabelStyle(ui.skin().get("default", Label.LabelStyle.class));
        this.textFont = originalTextStyle.font;

        usePack("common");
        UiLayout.Sprite background = layout.sprite("bg");
        progress = new ClippedFill(ui.region(PACK, "progress"));
        place(progress, "progress");
        for (int level = 1; level <= 12; level++) {
            place(new Image(ui.image(PACK, "mark" + level)), "mark" + level);
        }
        nowBadge = badge(background.slot("nowLv"));
        willBadge = badge(background.slot("willLv"));
        totalGold = number(background.slot("totalGold"));
        maxGold = number(background.slot("maxGold"));
        UiLayout.Slot bannerSlot = background.slot("banner");
        banner = new Image();
        banner.setScaling(Scaling.none);
        banner.setTouchable(Touchable.disabled);
        put(banner, bannerSlot.x(), bannerSlot.topY(),
                BANNER_WIDTH, BANNER_HEIGHT);
        UiLayout.Label desc = background.label("descTxt");
        privilegeRows = new Table();
        privilegeRows.top().left();
        // The anonymous subclass adds snapping to act. It runs only while the pane is not being
        // dragged, panned or flung, so the user's own scrolling is never interrupted.
        privilegesPane = new ScrollPane(privilegeRows, ui.skin(), "bare") {
            @Override
            public void act(float delta) {
                super.act(delta);
                // Snap to whole rows once the user stops scrolling.
                if (!isDragging() && !isPanning() && !isFlinging()) {
                    // Example: a scrollY of 50 gives 50 / 24 ≈ 2.08, which rounds to 2, giving 48.
                    // The 0.01 tolerance stops a second snap once the pane is already aligned.
                    float snapped = Math.round(getScrollY() / ROW_HEIGHT) * ROW_HEIGHT;
                    if (Math.abs(snapped - getScrollY()) > 0.01f) {
                        setScrollY(snapped);
                        updateVisualScroll();
                    }
                }
            }
        };
        // Horizontal scrolling is disabled; only vertical scrolling remains.
        privilegesPane.setScrollingDisabled(true, false);
        privilegesPane.setFadeScrollBars(false);
        privilegesPane.setOverscroll(false, false);
        put(privilegesPane, desc.x(), ROWS_TOP, desc.width(),
                ROW_HEIGHT * ROWS_VISIBLE);
        UiLayout.Slot rowsSlot = background.slot("levels");
        for (int i = 0; i < 12; i++) {
            addRow(assets, rowsSlot, i);
        }
        UiLayout.Slot awardSlot = background.slot("awards");
        for (int i = 0; i < AWARD_CELLS; i++) {
            addAwardCell(awardSlot, i);
        }
        PackButton buy = new PackButton(ui, PACK, layout, "buyBtn", false, onBuyGold);
        addActor(buy);
        buy.addListener(HudTooltip.text(ui,
                "Пополнение открывается в браузере"));
        // The claim action goes through claimSelected, which checks readiness again. The gray
        // shader lets updateClaim show the disabled state.
        claimButton = new PackButton(ui, PACK, layout,
                "getItemBtn", false,
                new Runnable() {
                    @Override
                    public void run() {
                        claimSelected();
                    }
                });
        claimButton.setGrayShader(gray);
        addActor(claimButton);
        addClose(CLOSE_X, CLOSE_Y);
        // Must run last: select touches the rows, banner, badges, award cells and claimButton, so
        // every one of them has to exist by this point.
        select(selected);
    }

    /**
     * The progress ratio is computed by VipPlan from maxGoldAgo and the configured levels. The
     * current badge follows vip on every call.
     */
    public void showPlayer(int vip, long maxGoldAgo) {
        progress.ratio(VipPlan.progress(maxGoldAgo, levels));
        totalGold.setValue(maxGoldAgo);
        nowBadge.setDrawable(badgeImage(vip));
        if (!playerKnown) {
            playerKnown = true;
            select(VipPlan.initialSelection(vip));
        }
    }

    /**
     * Index i stands for level i + 1. Each glow is shown exactly when that level's gift is ready
     * according to the stored array.
     */
    public void showAwards(int[] levels) {
        available = levels == null ? new int[0] : levels;
        for (int i = 0; i < lights.length; i++) {
            lights[i].setVisible(VipPlan.giftReady(i + 1, available));
        }
        updateClaim();
    }

    public int selected() {
        return selected;
    }

    /**
     * Out-of-range input is clamped, so 0 selects 1 and 15 selects 12. If VipPlan finds no config
     * for the level, the recharge amount shows 0 and both the privileges and the drop show empty.
     */
    public void select(int level) {
        selected = Math.max(1, Math.min(12, level));
        for (int i = 0; i < rows.length; i++) {
            rows[i].setChecked(i + 1 == selected);
        }
        VipLevelConfig config = VipPlan.level(selected, levels);
        banner.setDrawable(ui.image(PACK, "level-" + selected));
        willBadge.setDrawable(badgeImage(selected));
        maxGold.setValue(config == null ? 0L : config.recharge());
        showPrivileges(config);
        showGift(config);
        updateClaim();
    }

    /**
     * Nothing is sent unless the selected level's gift is ready.
     */
    private void claimSelected() {
        if (VipPlan.giftReady(selected, available)) {
            onClaim.accept(selected);
        }
    }

    /**
     * Disabled state, gray tint and touchability all move together, so an unready button neither
     * reacts nor looks active.
     */
    private void updateClaim() {
        boolean ready = VipPlan.giftReady(selected, available);
        claimButton.setDisabled(!ready);
        claimButton.setGray(!ready);
        claimButton.setTouchable(ready ? Touchable.enabled : Touchable.disabled);
    }

    @Override
    public void dispose() {
        // The shader loaded in the constructor is released here. The window keeps no other
        // reference to it.
        if (gray != null) {
            gray.dispose();
        }
    }

    /**
     * Cell i reads drop[2i] and drop[2i+1]. Example: {101, 5, 202, 1} fills cells 0 and 1 and
     * hides cells 2 and 3. A trailing id without a count is ignored, because for length 3, cell 1
     * checks 3 < 3. An item id that gameData does not know still shows the cell, but with an empty
     * name.
     */
    private void showGift(VipLevelConfig config) {
        // Drop is laid out as (item id, count) pairs.
        int[] drop = config == null ? new int[0] : config.drop();
        for (int i = 0; i < AWARD_CELLS; i++) {
            int slot = i * 2;
            boolean present = slot + 1 < drop.length;
            awardBacks[i].setVisible(present);
            awards[i].setVisible(present);
            awardNames[i].setVisible(present);
            if (!present) {
                awards[i].show(null, 0);
                awardNames[i].setText("");
                continue;
            }
            ItemConfig item = gameData.item(drop[slot]);
            awards[i].show(item, drop[slot + 1]);
            awardNames[i].setText(item == null ? "" : item.name());
        }
    }

    /**
     * Each award string is word-wrapped to the slot width, and every visual line becomes its own
     * Label of ROW_HEIGHT. That keeps one line per snap step. The scroll is reset to the top after
     * each rebuild.
     */
    private void showPrivileges(VipLevelConfig config) {
        shownPrivileges = config;
        privilegeRows.clearChildren();
        UiLayout.Sprite background = layout.sprite("bg");
        Label.LabelStyle inherited = originalTextStyle;
        UiLayout.Label slot = background.label("descTxt");
        String[] lines = config == null ? new String[0] : config.award();
        for (int i = 0; i < lines.length; i++) {
            List<String> visual = wrap(lines[i], slot.width());
            for (int j = 0; j < visual.size(); j++) {
                // Each row gets its own copy of the original style with textFont swapped in, so
                // the shared skin style is never changed.
                Label.LabelStyle style = new Label.LabelStyle(inherited);
                style.font = textFont;
                Label row = new Label(visual.get(j), style);
                row.setColor(slot.color());
                row.setAlignment(slot.align());
                row.setTouchable(Touchable.disabled);
                privilegeRows.add(row).width(slot.width()).height(ROW_HEIGHT).left().row();
            }
        }
        privilegesPane.setScrollY(0);
        privilegesPane.updateVisualScroll();
    }

    @Override
    public void applyFonts(UiFontService fonts) {
        // If the resolved font is the same object as the current one, nothing needs rebuilding.
        BitmapFont next = fonts.resolve(UiFontScope.INTERFACE, originalTextStyle.font);
        if (next == textFont) {
            return;
        }
        textFont = next;
        // Rebuild the rows with the new font and keep the scroll position.
        float scrolled = privilegesPane.getScrollY();
        showPrivileges(shownPrivileges);
        privilegesPane.validate();
        privilegesPane.setScrollY(scrolled);
        privilegesPane.updateVisualScroll();
    }

    /**
     * Greedy word wrap measured with textFont. Words are split on single spaces. A word wider than
     * the width on its own still takes a whole line. An empty string yields no lines, because
     * current stays empty and is never added.
     */
    private List<String> wrap(String line, float width) {
        List<String> parts = new ArrayList<String>();
        String[] words = line.split(" ");
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String test = current.length() == 0 ? words[i] : current + " " + words[i];
            measure.setText(textFont, test);
            // The first word of a line is always accepted, which prevents an endless loop on
            // over-wide words.
            if (measure.width <= width || current.length() == 0) {
                current.setLength(0);
                current.append(test);
            } else {
                parts.add(current.toString());
                current.setLength(0);
                current.append(words[i]);
            }
        }
        if (current.length() > 0) {
            parts.add(current.toString());
        }
        return parts;
    }

    /**
     * Button index i is placed at topY + i * ROW_STEP inside its own Group. Clicking it selects
     * level i + 1, and the button is stored in rows[i] so select can set its checked state.
     */
    private void addRow(UiAssets assets, UiLayout.Slot slot, final int index) {
        final int level = index + 1;
        float x = slot.x();
        float y = slot.topY() + index * ROW_STEP;
        Group row = new Group();
        UiLayout.Sprite button = layout.sprite("vipBtn");
        put(row, x, y, button.width(), button.height());
        PackButton pick = new PackButton(ui, PACK, "vipBtn", button.frames(), true,
                new Runnable() {
                    @Override
                    public void run() {
                        select(level);
                    }
                });
        pick.setBounds(0, 0, button.width(), button.height());
        row.addActor(pick);
        rows[index] = pick;
        Image badge = new Image(badgeImage(level));
        badge.setTouchable(Touchable.disabled);
        // The badge is centred and rounded to whole pixels. For a button 100 wide, x = round((100
        // - 47) * 0.5) = round(26.5) = 27.
        badge.setBounds(Math.round((button.width() - BADGE_WIDTH) * 0.5f),
                Math.round((button.height() - BADGE_HEIGHT) * 0.5f),
                BADGE_WIDTH, BADGE_HEIGHT);
        row.addActor(badge);
        // The glow stays hidden until showAwards marks this level as ready.
        StripActor light = new AwardLight(assets);
        light.setPosition(LIGHT_X, button.height() - LIGHT_Y);
        light.setVisible(false);
        row.addActor(light);
        lights[index] = light;
    }

    private void addAwardCell(UiLayout.Slot slot, int index) {
        float x = slot.x() + index * AWARD_STEP;
        float y = slot.topY();
        Image back = new Image(ui.image(PACK, "cell"));
        back.setTouchable(Touchable.disabled);
        put(back, x, y, CELL_WIDTH, CELL_HEIGHT);
        awardBacks[index] = back;
        ItemCell cell = new ItemCell(ui, gameData);
        put(cell, CELL_ICON_X + x, CELL_ICON_Y + y,
                46f, 46f);
        awards[index] = cell;
        // The name label uses the "txt" label of the "cell" sprite, offset by the cell position
        // and raised by LIFT. It is tagged for the item-name font scope.
        UiLayout.Label label = layout.sprite("cell").label("txt");
        Label name = UiFontScopes.mark(new Label("", ui.skin(), "default"),
                UiFontScope.ITEM_NAMES);
        name.setColor(label.color());
        name.setAlignment(label.align());
        name.setEllipsis(true);
        name.setTouchable(Touchable.disabled);
        put(name, label.x() + x, label.y() + y + LIFT,
                label.width(), label.height());
        awardNames[index] = name;
    }

    private Image badge(UiLayout.Slot slot) {
        Image image = new Image();
        image.setScaling(Scaling.none);
        image.setTouchable(Touchable.disabled);
        put(image, slot.x(), slot.topY(), BADGE_WIDTH, BADGE_HEIGHT);
        return image;
    }

    /**
     * HudNumber is placed with setPosition directly rather than put. Its y is flipped from the
     * top-based slot coordinate by subtracting it from the window height.
     */
    private HudNumber number(UiLayout.Slot slot) {
        HudNumber value = new HudNumber(ui);
        value.setPosition(Math.round(slot.x()),
                Math.round(getHeight() - slot.topY()));
        addActor(value);
        return value;
    }

    /**
     * The level is clamped to 0..12 and used as a frame in the "common" pack, so level 0 shows
     * vip-0.
     */
    private Drawable badgeImage(int vip) {
        int frame = Math.max(0, Math.min(12, vip));
        return ui.image("common", "vip-" + frame);
    }

    /** Gift-ready glow drawn with additive blending. */
    private static final class AwardLight extends StripActor {
        AwardLight(UiAssets assets) {
            super(assets, PACK, "light", true);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The batch's blend functions are saved before and restored after the additive
            // GL_SRC_ALPHA / GL_ONE draw, so actors drawn afterwards keep the blending they had
            // before.
            int source = batch.getBlendSrcFunc();
            int destination = batch.getBlendDstFunc();
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            super.draw(batch, parentAlpha);
            batch.setBlendFunction(source, destination);
        }
    }
}
