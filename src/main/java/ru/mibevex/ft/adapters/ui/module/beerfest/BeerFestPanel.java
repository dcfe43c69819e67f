/*
 * Base group for beerfest screens that places children in Flash-style coordinates, where y grows
 * downward from the top. It converts them to the group's bottom-up space and rounds positions to
 * whole pixels. Text size is a point size relative to BASE, applied as a label font scale. The
 * line and block methods build labels; fit and ellipsis shrink the scale and then cut the text
 * until the measured preferred width fits the label's width. block stores its flash bounds in the
 * label's user object, so layoutBlock can place the label again after its text changes.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLabel;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * Общая геометрия экрана пивофеста: раскладка в координатах флеша и поэлементное масштабирование текста.
 */
class BeerFestPanel extends Group {

    /**
     * Point size that maps to font scale 1; size 11 gives scale 11 / 12, about 0.917.
     */
    static final float BASE = 12f;
    /** Поле вокруг текста. */
    static final float GUTTER = 2f;
    /** Нижняя граница автоподгонки кегля. */
    static final float MIN_SIZE = BASE * 0.75f;

    static final Color DARK = new Color(0x45380bff);
    static final Color BROWN = new Color(0x7a5424ff);
    static final Color LIGHT = new Color(0xffdd80ff);
    static final Color RARE = new Color(0xa3170fff);

    protected final UiSkin ui;

    BeerFestPanel(UiSkin ui, float width, float height) {
        this.ui = ui;
        setSize(width, height);
        setTouchable(Touchable.childrenOnly);
    }

    /**
     * Флешные координаты (y сверху вниз) переводятся в координаты группы с округлением позиции до пикселя.
     */
    final <T extends Actor> T put(T actor, float flashX, float flashY, float width, float height) {
        // Only the position is rounded; width and height stay fractional. Example: in a 546-high
        // group, flashY 96 with height 414 gives y = 546 - 96 - 414 = 36, so the actor's top lands
        // 96 below the group's top.
        actor.setBounds(Math.round(flashX), Math.round(getHeight() - flashY - height), width, height);
        addActor(actor);
        return actor;
    }

    /**
     * Uses the actor's current height, so the actor must already be sized, as with labels from
     * line.
     */
    final void moveTo(Actor actor, float flashX, float flashY) {
        actor.setPosition(Math.round(flashX), Math.round(getHeight() - flashY - actor.getHeight()));
    }

    final Image image(String region, float flashX, float flashY) {
        Image image = new Image(ui.image("beerfest", region));
        image.setTouchable(Touchable.disabled);
        return put(image, flashX, flashY, image.getPrefWidth(), image.getPrefHeight());
    }

    final Label line(float flashX, float flashY, float width, float size, Color color, int align) {
        Text label = new Text(ui);
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        label.setColor(color);
        // The slot is the font's line height scaled by size / BASE. Passing flashY + size + 1 -
        // slot with height slot puts the label box's bottom at flashY + size + 1 in flash
        // coordinates, inset by GUTTER on both sides.
        float slot = label.getStyle().font.getLineHeight() * size / BASE;
        applySize(label, size);
        put(label, flashX + GUTTER, flashY + size + 1f - slot, width - 2 * GUTTER, slot);
        return label;
    }

    /** Многострочная подпись с фактическим верхом первой строки, а не верхом пустых ascent-полей шрифта. */
    final Label block(float flashX, float flashY, float width, float size, Color color) {
        Text label = new Text(ui);
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        label.setTouchable(Touchable.disabled);
        label.setColor(color);
        applySize(label, size);
        // layoutBlock casts this array back, so it only works on labels created here.
        label.setUserObject(new float[]{flashX, flashY, width, size});
        addActor(label);
        layoutBlock(label, flashY);
        return label;
    }

    /** Перекладывает многострочный блок после смены текста. */
    final void layoutBlock(Label label, float flashY) {
        // The flashY argument is used instead of the stored bounds[1], so a caller can shift the
        // block vertically while keeping its x, width and size.
        float[] bounds = (float[]) label.getUserObject();
        float size = bounds[3];
        float ratio = size / BASE;
        label.setWidth(bounds[2] - 2 * GUTTER);
        // The width is set and the label invalidated before reading the preferred height, so
        // wrapping is measured at the current width.
        label.invalidate();
        float height = label.getPrefHeight();
        BitmapFont font = label.getStyle().font;
        // BitmapFont reports descent as a negative value, so the term is the cap height plus the
        // descent depth, scaled. Taking it from the same bottom line that line uses aligns the
        // first row of glyphs rather than the empty ascent area above it.
        float top = flashY + size + 1f - (font.getCapHeight() - font.getDescent()) * ratio;
        label.setBounds(Math.round(bounds[0] + GUTTER), Math.round(getHeight() - top - height),
                bounds[2] - 2 * GUTTER, height);
    }

    /**
     * Полная высота многострочного блока с переносом строк под текущую ширину.
     */
    static float textHeight(Label label) {
        // Invalidating forces a new layout, so the preferred height reflects the latest text and
        // width.
        label.invalidate();
        return label.getPrefHeight();
    }

    /** SetText + автоподгонка кегля и обрезка с «…» по измеренной ширине. */
    static void fit(Label label, String text, float size) {
        // Null text is treated as empty.
        String value = text == null ? "" : text;
        applySize(label, size);
        label.setText(value);
        // The size drops by one point per step while it is above MIN_SIZE: 11 becomes 10, then 9,
        // and then the loop stops.
        while (size > MIN_SIZE && tooWide(label)) {
            applySize(label, --size);
        }
        // Each step keeps one fewer character of the original text and appends "…". It stops at
        // the first character plus "…" even if that is still too wide.
        for (int length = value.length(); length > 1 && tooWide(label); length--) {
            label.setText(value.substring(0, length - 1) + "…");
        }
    }

    /** SetText + обрезка с «…» при переполнении. */
    static void ellipsis(Label label, String text) {
        // Same truncation as in fit, but the font scale is left as it is.
        String value = text == null ? "" : text;
        label.setText(value);
        for (int length = value.length(); length > 1 && tooWide(label); length--) {
            label.setText(value.substring(0, length - 1) + "…");
        }
    }

    /** Задаёт кегль масштабом шрифта; целочисленные позиции глифов только без масштаба. */
    static void applySize(Label label, float size) {
        float scale = size / BASE;
        label.setFontScale(scale);
        // Only Text and GlowLabel can switch glyph snapping; any other label only gets the font
        // scale.
        if (label instanceof Text text) {
            text.integerGlyphs(scale == 1f);
        } else if (label instanceof GlowLabel glow) {
            glow.setIntegerGlyphs(scale == 1f);
        }
    }

    /**
     * Invalidating makes the preferred width reflect the latest text and scale. The label must
     * already have a width: at width zero any non-empty text counts as too wide.
     */
    private static boolean tooWide(Label label) {
        label.invalidate();
        return label.getPrefWidth() > label.getWidth();
    }

    /** Подпись с управлением целочисленными позициями глифов. */
    static final class Text extends UiLabel {
        /**
         * Uses the skin's "default" label style and starts with empty text.
         */
        Text(UiSkin ui) {
            super("", ui.skin(), "default");
        }

        void integerGlyphs(boolean value) {
            getBitmapFontCache().setUseIntegerPositions(value);
        }
    }
}
