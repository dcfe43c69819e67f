/*
 * Builds one clickable class card as a scene2d group: a background image, four thin dark frame
 * strips, a portrait and three centred text rows (class name, element, status). All child bounds
 * are given top-down from the card's top edge, and put converts them to the y-up local space. The
 * owner calls setRole to fill the portrait and text, and setCurrent and setSelected to set state.
 * draw reads that state: the current card is dimmed and grayed, while a selected or hovered card
 * gets glow rings drawn behind it.
 */
package ru.mibevex.ft.adapters.ui.module.classchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Одна панель смены класса: подложка карточки, портрет класса, имя, стихия, статус. */
final class ClassChangeCard extends Group {

    static final float CARD_W = 100;
    static final float CARD_H = 160;
    /**
     * Layout values are measured downward from the card's top edge.
     */
    private static final float PORTRAIT_X = 4, PORTRAIT_Y = 4, PORTRAIT_W = 92, PORTRAIT_H = 108;
    private static final float NAME_Y = 112, NAME_SIZE = ClassChangeWindow.BASE_12, NAME_OVERHANG = 5, ELEMENT_Y = 128, ELEMENT_SIZE = 11, STATUS_Y = 141, STATUS_SIZE = 11;
    static final String CURRENT = "Текущий класс";
    private static final float CURRENT_ALPHA = 0.75f;
    private static final float MIN_SIZE = 10;
    private static final Color FRAME = new Color(0x2a1600ff);
    private static final Color LIGHT = new Color(0xfff5e6ff);
    private static final Color GOLD = new Color(0xfce294ff);
    private static final Color MUTED = new Color(0xc8b8a0ff);
    /**
     * Ring arrays are paired by index, from the widest and faintest ring to the tightest and
     * strongest.
     */
    private static final float[] SELECT_GROW = {6, 4, 2}, SELECT_ALPHA = {0.20f, 0.31f, 0.55f};
    private static final Color SELECT_GLOW = new Color(0xffd24aff);
    private static final float[] HOVER_GROW = {4, 2}, HOVER_ALPHA = {0.15f, 0.35f};
    private static final Color HOVER_GLOW = new Color(0xfff0b0ff);

    private final int job;
    private final UiSkin ui;
    private final ShaderProgram gray;
    private final Drawable white;
    private final Image portrait;
    private final Label name, element, status;
    private final ClickListener click;
    /**
     * A card that is current is never selected: setCurrent clears selected, and setSelected
     * refuses while current is set.
     */
    private boolean current, selected;

    ClassChangeCard(UiSkin ui, String pack, int job, ShaderProgram gray, Runnable onClick) {
        this.job = job;
        this.ui = ui;
        this.gray = gray;
        white = ui.skin().getDrawable("white");
        setSize(CARD_W, CARD_H);
        // Without a transform the batch stays in the parent's coordinates, which is why halo
        // offsets its rings by getX and getY.
        setTransform(false);
        Image frame = new Image(ui.image(pack, "card"));
        frame.setTouchable(Touchable.disabled);
        put(frame, 0, 0, CARD_W, CARD_H);
        // Example: a strip at top 3 with height 1 lands at local y = round(160 - 3 - 1) = 156.
        frame(3, 3, CARD_W - 6, 1);
        frame(3, NAME_Y, CARD_W - 6, 1);
        frame(3, 4, 1, 108);
        frame(96, 4, 1, 108);
        portrait = new Image();
        portrait.setTouchable(Touchable.disabled);
        put(portrait, PORTRAIT_X, PORTRAIT_Y, PORTRAIT_W, PORTRAIT_H);
        // The name row sticks out 5 units past each side, so long class names have more room
        // before fit shrinks them.
        name = field(-5, NAME_Y, CARD_W + 10, NAME_SIZE, LIGHT);
        element = field(0, ELEMENT_Y, CARD_W, ELEMENT_SIZE, MUTED);
        status = field(0, STATUS_Y, CARD_W, STATUS_SIZE, GOLD);
        // The listener also tracks the pointer, and draw reads that through isOver for the hover
        // glow.
        click = new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        };
        addListener(click);
    }

    int job() {
        return job;
    }

    /** Портрет класса ({@code null}, когда такого класса у героя нет) и подписи. */
    void setRole(Drawable portraitImage, String className, String elementName) {
        portrait.setDrawable(portraitImage);
        portrait.setVisible(portraitImage != null);
        fit(name, className);
        fit(element, elementName);
    }

    void setCurrent(boolean value) {
        current = value;
        status.setText(value ? CURRENT : "");
        // The current card stops taking input, so it can't be clicked or selected.
        setTouchable(value ? Touchable.disabled : Touchable.enabled);
        if (value) selected = false;
    }

    boolean current() {
        return current;
    }

    void setSelected(boolean value) {
        // Selecting a current card leaves it unselected.
        selected = value && !current;
    }

    boolean selected() {
        return selected;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The current card draws no halo; it is drawn with the gray shader when one was loaded,
        // then the previous shader is restored.
        if (current) {
            ShaderProgram prev = batch.getShader();
            if (gray != null) batch.setShader(gray);
            super.draw(batch, parentAlpha * CURRENT_ALPHA);
            if (gray != null) batch.setShader(prev);
            return;
        }
        // Selection takes priority over hover; the halo comes before super.draw, so the rings sit
        // behind the card's children.
        if (selected) halo(batch, parentAlpha, SELECT_GLOW, 1f, SELECT_GROW, SELECT_ALPHA);
        else if (click.isOver()) halo(batch, parentAlpha, HOVER_GLOW, 0.8f, HOVER_GROW, HOVER_ALPHA);
        super.draw(batch, parentAlpha);
    }

    /** Кольца свечения за актёром; первое кольцо шире и прозрачнее. */
    private void halo(Batch batch, float parentAlpha, Color c, float scale, float[] grow, float[] alpha) {
        // Ring opacity follows the card's own alpha and the parent's alpha; the hover glow is
        // scaled down by 0.8.
        float base = getColor().a * parentAlpha * scale;
        for (int i = 0; i < grow.length; i++) {
            float g = grow[i];
            batch.setColor(c.r, c.g, c.b, alpha[i] * base);
            // Each ring grows by g on every side. Example: the 6-unit select ring covers 112 by
            // 172 at 0.20 opacity.
            white.draw(batch, getX() - g, getY() - g, getWidth() + 2 * g, getHeight() + 2 * g);
        }
        // Resets the batch tint so later drawing isn't colored by the glow.
        batch.setColor(Color.WHITE);
    }

    private void frame(float x, float y, float w, float h) {
        Image rect = new Image(white);
        rect.setColor(FRAME);
        rect.setTouchable(Touchable.disabled);
        put(rect, x, y, w, h);
    }

    /** Подпись шириной области с центрированием. */
    private Label field(float x, float y, float w, float size, Color color) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        label.setColor(color);
        applySize(label, ClassChangeWindow.BASE_12);
        // Example: status at y 141, size 11 gives bottom 153, so the label's lower edge sits at
        // top-down 153 and local y 7.
        float h = label.getHeight(), bottom = y + size + 1;
        put(label, x + 2, bottom - h, w - 4, h);
        return label;
    }

    /**
     * Tries 12, then 11, then 10 until the preferred width fits. A text still too wide at 10 stays
     * at 10 and overflows.
     */
    private static void fit(Label label, String text) {
        label.setText(text == null ? "" : text);
        float size = ClassChangeWindow.BASE_12;
        applySize(label, size);
        while (size > MIN_SIZE && label.getPrefWidth() > label.getWidth()) applySize(label, --size);
    }

    private static void applySize(Label label, float size) {
        float s = size / ClassChangeWindow.BASE_12;
        // Keeps the bottom edge in place, so height changes only move the top of the label.
        float bottom = label.getY();
        label.setFontScale(s);
        ((GlowLabel) label).setIntegerGlyphs(s == 1);
        label.setHeight(label.getStyle().font.getLineHeight() * s);
        label.setY(bottom);
    }

    private <T extends Actor> T put(T actor, float x, float y, float w, float h) {
        // Example: y 4 with height 108 gives local y = round(160 - 4 - 108) = 48; only the
        // position is rounded.
        actor.setBounds(Math.round(x), Math.round(CARD_H - y - h), w, h);
        addActor(actor);
        return actor;
    }
}
