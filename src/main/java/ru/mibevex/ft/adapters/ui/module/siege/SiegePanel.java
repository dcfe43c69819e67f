/*
 * Shared frame for the siege list panels: a three-strip background and a pair of toggle buttons on
 * a Group whose height is fixed at the expanded height plus bgFlashY. setExpanded switches between
 * the collapsed and expanded background heights, re-lays the strips and buttons, then calls the
 * onExpandedChanged hook that subclasses can override. Positions are written top-based and
 * converted by flipY.
 */
package ru.mibevex.ft.adapters.ui.module.siege;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.HudButton;

/**
 * Общий каркас панелей осады — левой ({@link SiegeRankPanel}) и правой ({@link SiegeFightsPanel}).
 *
 * <p>Подложка ({@code panelBg}) из трёх полос и кнопки-переключатели
 * ({@code openListBtn / closeListBtn}), меняющие высоту панели.</p>
 */
class SiegePanel extends Group {

    /** строк в развёрнутом списке. */
    static final int ROWS = 10;
    static final int COLLAPSED_ROWS = 2;

    /** Высота подложки в свёрнутом и развёрнутом виде. */
    static final float COLLAPSED_HEIGHT = 92f;
    static final float EXPANDED_HEIGHT = 262f;

    //  положение кнопки-переключателя
    private static final float TOGGLE_X = 122.95f;
    private static final float TOGGLE_LIFT = 20f;

    private static final float BG_TOP = 19.850f;
    private static final float BG_BOTTOM = 19.900f;

    /**
     * Top-based offset of the background inside the panel.
     */
    private final float bgFlashY;
    private final Image bgTop;
    private final Image bgMiddle;
    private final Image bgBottom;
    private final HudButton openBtn;
    private final HudButton closeBtn;

    /**
     * Starts false, so a new panel is laid out collapsed.
     */
    private boolean expanded;

    SiegePanel(UiAssets assets, String pack, float bgFlashY) {
        this.bgFlashY = bgFlashY;
        setTouchable(Touchable.childrenOnly);

        TextureRegion whole = assets.region(pack, "panelBg");
        float w = whole.getRegionWidth(), h = whole.getRegionHeight();
        setSize(w, EXPANDED_HEIGHT + bgFlashY);

        // подложка режется на три полосы: верх и низ фиксированы, середина растягивается по высоте
        int topFrame = Math.round(BG_TOP);
        int bottomFrame = Math.round(BG_BOTTOM);
        int glass = whole.getRegionHeight() - topFrame - bottomFrame;
        bgTop = strip(new TextureRegion(whole, 0, 0, (int) w, topFrame));
        bgMiddle = strip(new TextureRegion(whole, 0, topFrame, (int) w, glass));
        bgBottom = strip(new TextureRegion(whole, 0, topFrame + glass, (int) w, bottomFrame));
        addActor(bgTop);
        addActor(bgMiddle);
        addActor(bgBottom);

        openBtn = new HudButton(assets, pack, "openListBtn", 0f, 0f,
                assets.layout(pack).sprite("openListBtn").width(), assets.layout(pack).sprite("openListBtn").height(),
                3, () -> setExpanded(true));
        closeBtn = new HudButton(assets, pack, "closeListBtn", 0f, 0f,
                assets.layout(pack).sprite("closeListBtn").width(), assets.layout(pack).sprite("closeListBtn").height(),
                3, () -> setExpanded(false));
        addActor(openBtn);
        addActor(closeBtn);

        // Runs only after every strip and both buttons exist, since it positions all of them.
        layoutBackground();
    }

    final boolean expanded() {
        return expanded;
    }

    final void setExpanded(boolean value) {
        // Repeating the current value returns early, so the hook runs only on a real change.
        if (expanded == value) return;
        expanded = value;
        layoutBackground();
        onExpandedChanged();
    }

    /** вызывается после смены развёрнутости панели. */
    void onExpandedChanged() {
    }

    /** высота подложки в текущем состоянии. */
    final float backgroundHeight() {
        return expanded ? EXPANDED_HEIGHT : COLLAPSED_HEIGHT;
    }

    /** flash-верх → y для actor'а, якорь которого — нижний левый угол. */
    final float flipY(float flashY, float height) {
        return getHeight() - flashY - height;
    }

    /**
     * The background hangs bgFlashY below the panel top, so collapsing keeps its top edge still
     * and raises its bottom: baseY is 262 - 92 = 170 when collapsed and 0 when expanded. The
     * middle stretches to h minus both frame heights, 52.25 when collapsed.
     */
    private void layoutBackground() {
        float h = backgroundHeight();
        float baseY = flipY(bgFlashY, h);
        bgBottom.setBounds(0f, baseY, getWidth(), BG_BOTTOM);
        bgMiddle.setBounds(0f, baseY + BG_BOTTOM, getWidth(), h - BG_TOP - BG_BOTTOM);
        bgTop.setBounds(0f, baseY + h - BG_TOP, getWidth(), BG_TOP);

        // Both buttons share one spot, with their top 20 units above the background's bottom edge;
        // only the one matching the state is visible.
        float btnY = flipY(bgFlashY + h - TOGGLE_LIFT, openBtn.getHeight());
        openBtn.setPosition(TOGGLE_X, btnY);
        closeBtn.setPosition(TOGGLE_X, btnY);
        openBtn.setVisible(!expanded);
        closeBtn.setVisible(expanded);
    }

    private static Image strip(TextureRegion region) {
        Image strip = new Image(region);
        strip.setTouchable(Touchable.disabled);
        return strip;
    }
}
