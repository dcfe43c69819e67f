/*
 * Draws clickable, wrapping, centre-aligned text with a one-pixel underline under each line,
 * switching colour while the pointer is over it. sizeChanged() pushes the group's size onto the
 * inner label. lines() and textHeight() validate that label to measure it, so the size must be set
 * before measuring. A click anywhere on the group runs the given action.
 */
package ru.mibevex.ft.adapters.ui.module.powertip;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Подчёркнутая ссылка, меняющая цвет при наведении. */
final class TipLink extends Group {

    /** Сдвиг подчёркивания от строки. */
    private static final float LIFT = -9f;

    static final Color NORMAL = new Color(0x33FFCCFF);
    static final Color OVER = new Color(0xFF0000FF);

    private final GlowLabel label;
    private final ClickListener listener;
    private final Drawable strip;
    private final Color tint = new Color();

    TipLink(UiSkin ui, Runnable action) {
        label = new GlowLabel("", ui.skin(), "titleWhite");
        label.setWrap(true);
        label.setAlignment(Align.center | Align.top);
        label.setTouchable(Touchable.disabled);
        label.setColor(NORMAL);
        addActor(label);
        strip = ui.skin().newDrawable("white", Color.WHITE);
        setTouchable(Touchable.enabled);
        listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        };
        addListener(listener);
    }

    void setText(CharSequence text) {
        label.setText(text);
        // Invalidation makes the next validate() lay out the new text before lines are counted.
        label.invalidate();
    }

    @Override
    protected void sizeChanged() {
        label.setSize(getWidth(), getHeight());
    }

    int lines() {
        label.validate();
        return Math.max(1, label.getGlyphLayout().runs.size);
    }

    float textHeight() {
        return lines() * label.getStyle().font.getLineHeight();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The colour is chosen before drawing, so the text and underline share one hover state in
        // the same frame.
        label.setColor(listener.isOver() ? OVER : NORMAL);
        super.draw(batch, parentAlpha);

        BitmapFont font = label.getStyle().font;
        GlyphLayout layout = label.getGlyphLayout();
        float pitch = font.getLineHeight();
        Color c = label.getColor();
        // Underline alpha multiplies the label, parent and group alpha, so fading the panel fades
        // the lines too.
        tint.set(c.r, c.g, c.b, c.a * parentAlpha * getColor().a);
        batch.setColor(tint);
        // Centres the laid-out block in the group, and run.x then offsets each line inside it.
        float block = (getWidth() - layout.width) * 0.5f;
        for (int i = 0; i < layout.runs.size; i++) {
            GlyphLayout.GlyphRun run = layout.runs.get(i);
            float x = getX() + block + run.x;
            float y = getY() + getHeight() - (i + 1) * pitch
                            + LIFT;
            strip.draw(batch, Math.round(x), Math.round(y), Math.round(run.width), 1f);
        }
        // Reset so later draws in the batch are not tinted.
        batch.setColor(Color.WHITE);
    }
}
