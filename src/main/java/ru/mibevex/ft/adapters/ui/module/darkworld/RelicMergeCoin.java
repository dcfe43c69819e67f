/*
 * Draws a clickable payment coin tagged with an integer mode. A disabled coin is dimmed to 60%
 * alpha, drawn through the gray shader if one was given, and never gets a halo. An enabled coin
 * under the pointer gets an additive gold halo behind it. Clicks reach onClick whatever the
 * enabled flag says, and only the mouse pointer reports hover changes to onHover.
 */
package ru.mibevex.ft.adapters.ui.module.darkworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.function.Consumer;

/**
 * Монета выбора оплаты: неактивная рисуется серой и приглушённой, под курсором — с ореолом.
 */
final class RelicMergeCoin extends Actor {

    /** Неактивная монета держит силуэт в сером и приглушении, а не пропадает. */
    private static final float DISABLED_ALPHA = 0.6f;

    /** Ореол: золотистое свечение за монетой при наведении. */
    private static final float[] HALO_SCALE = {1.08f, 1.16f, 1.24f};
    /**
     * Alpha for each halo layer; the widest layer, at 1.24×, is the faintest, at 0.14.
     */
    private static final float[] HALO_ALPHA = {0.45f, 0.28f, 0.14f};
    private static final Color HALO = new Color(0xffd24aff);

    private final ClickListener click;
    private final int mode;
    private final Drawable image;
    /**
     * May be null; a disabled coin is then only dimmed, not grayed.
     */
    private final ShaderProgram gray;

    private boolean enabled = true;

    RelicMergeCoin(int mode, Drawable image, ShaderProgram gray, Runnable onClick, Consumer<Boolean> onHover) {
        this.mode = mode;
        this.image = image;
        this.gray = gray;
        setSize(image.getMinWidth(), image.getMinHeight());
        /* наведение сообщается только для курсора мыши (pointer == -1). */
        click = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float hx, float hy) {
                onClick.run();
            }

            @Override
            public void enter(InputEvent e, float hx, float hy, int ptr, Actor from) {
                // Calling super keeps the listener's over state, which draw reads through isOver.
                super.enter(e, hx, hy, ptr, from);
                if (ptr == -1) onHover.accept(true);
            }

            @Override
            public void exit(InputEvent e, float hx, float hy, int ptr, Actor to) {
                super.exit(e, hx, hy, ptr, to);
                if (ptr == -1) onHover.accept(false);
            }
        };
        addListener(click);
    }

    int mode() {
        return mode;
    }

    boolean enabled() {
        return enabled;
    }

    /**
     * Only drawing reads this flag; the click listener does not check it.
     */
    void setEnabled(boolean on) {
        enabled = on;
    }

    @Override
    public void draw(Batch b, float p) {
        Color c = getColor();
        float a = c.a * p;
        if (!enabled) {
            // The batch's shader is saved and restored, so actors drawn later are not grayed.
            ShaderProgram prev = b.getShader();
            if (gray != null) b.setShader(gray);
            b.setColor(c.r, c.g, c.b, a * DISABLED_ALPHA);
            image.draw(b, getX(), getY(), getWidth(), getHeight());
            if (gray != null) b.setShader(prev);
            b.setColor(Color.WHITE);
            return;
        }
        // The halo is drawn first, so the coin image covers its center.
        if (click.isOver()) halo(b, a);
        b.setColor(c.r, c.g, c.b, a);
        image.draw(b, getX(), getY(), getWidth(), getHeight());
        b.setColor(Color.WHITE);
    }

    /**
     * Аддитивный ореол позади монеты; blend-function батча возвращается на место.
     */
    private void halo(Batch b, float a) {
        int src = b.getBlendSrcFunc(), dst = b.getBlendDstFunc();
        // Additive blending adds the tinted image onto what lies behind it, brightening that area
        // into a glow.
        b.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        float cx = getX() + getWidth() / 2f;
        float cy = getY() + getHeight() / 2f;
        // Layers go from widest to narrowest, each centered on the coin; a 64 px coin gets layers
        // of about 79, 74 and 69 px.
        for (int k = HALO_SCALE.length - 1; k >= 0; k--) {
            float w = getWidth() * HALO_SCALE[k];
            float h = getHeight() * HALO_SCALE[k];
            // Tinting the coin image itself makes the glow follow the shape of the coin's texture.
            b.setColor(HALO.r, HALO.g, HALO.b, HALO_ALPHA[k] * a);
            image.draw(b, cx - w / 2f, cy - h / 2f, w, h);
        }
        // Restores the saved blend, so later drawing is not additive.
        b.setBlendFunction(src, dst);
    }
}
