/*
 * Draws a non-interactive guide overlay: a padded frame around each of up to two screen
 * rectangles, an optional text sprite, and, when two rectangles form a drag, an animated hand
 * moving between their centres with ripples and a release disc and ring. Callers pass the current
 * rectangles and options through show() and remove the overlay with hide(). act() advances the
 * animation clock only while the overlay is visible, and draw() renders everything with the batch
 * tint scaled by the actor's alpha. Animation positions are computed in unscaled units and
 * multiplied by scale when drawn.
 */
package ru.mibevex.ft.adapters.ui.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

final class GuideRectSteps extends Actor {

    /**
     * Only the RGB of this tint is used; each ripple's alpha is set separately from the pose.
     */
    private static final Color RIPPLE_TINT = new Color(0.6f, 1f, 0.75f, 1f);

    private final Drawable frame;
    private final Drawable txt;
    private final Drawable hand;
    private final Drawable ripple;
    private final Drawable disc;
    private final Drawable ring;
    private final UiLayout.Sprite txtSprite;
    private final UiLayout.Sprite handSprite;
    private final UiLayout.Sprite discSprite;
    private final UiLayout.Sprite ringSprite;
    private final GuideGeometry.Hand pose = new GuideGeometry.Hand();

    /**
     * Starts at Integer.MIN_VALUE, so the first show() with any other id resets the animation
     * clock.
     */
    private int stepId = Integer.MIN_VALUE;
    /**
     * Packed x, y, width, height for up to two rectangles: indices 0 to 3 hold the first and 4 to
     * 7 the second.
     */
    private final float[] rects = new float[8];
    private int frames;
    private boolean drag;
    private boolean withTxt;
    private float txtX;
    private float txtY;
    private float scale = 1f;
    private float time;

    GuideRectSteps(UiAssets assets, UiSkin skin) {
        UiLayout layout = assets.layout("guide");
        frame = skin.skin().getDrawable("guide-rect");
        txt = assets.drawable("guide", "txt");
        hand = assets.drawable("guide", "hand");
        ripple = assets.drawable("guide", "ripple");
        disc = assets.drawable("guide", "putdown-disc");
        ring = assets.drawable("guide", "putdown-ring");
        txtSprite = layout.sprite("txt");
        handSprite = layout.sprite("hand");
        discSprite = layout.sprite("putdown-disc");
        ringSprite = layout.sprite("putdown-ring");
        // Disabled touch lets input reach the actors under the highlight.
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    void show(int stepId, float[] rects, int count, boolean drag, boolean withTxt,
              float txtX, float txtY, float scale) {
        // The clock restarts only when the step changes, so calling show() every frame for the
        // same step keeps the hand animation running.
        if (stepId != this.stepId) {
            this.stepId = stepId;
            time = 0f;
        }
        // At most two rectangles are kept and frames * 4 floats are copied, so the caller's array
        // must hold that many. A count of zero draws no frames.
        frames = Math.min(count, 2);
        System.arraycopy(rects, 0, this.rects, 0, frames * 4);
        // Drag needs both rectangles because drawHand reads indices 4 to 7.
        this.drag = drag && frames == 2;
        this.withTxt = withTxt;
        this.txtX = txtX;
        this.txtY = txtY;
        this.scale = scale;
        setVisible(true);
    }

    void hide() {
        setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isVisible()) {
            time += delta;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float alpha = getColor().a * parentAlpha;
        batch.setColor(1f, 1f, 1f, alpha);
        // Each frame grows by pad on every side: at scale 1.5, pad is 12, and a rectangle at (100,
        // 50) sized 80x40 is drawn at (88, 38) sized 104x64.
        float pad = scale * 8f;
        for (int i = 0; i < frames; i++) {
            frame.draw(batch, rects[i * 4] - pad, rects[i * 4 + 1] - pad,
                    rects[i * 4 + 2] + pad * 2f, rects[i * 4 + 3] + pad * 2f);
        }
        if (withTxt) {
            // txtX and txtY act as a top-left anchor. The offset is subtracted on y because y
            // grows upward, and the sprite's bottom edge is its top minus its scaled height.
            float left = txtX + txtSprite.offsetX() * scale;
            float top = txtY - txtSprite.offsetY() * scale;
            txt.draw(batch, left, top - txtSprite.height() * scale,
                    scale * txtSprite.width(), scale * txtSprite.height());
        }
        if (drag) {
            drawHand(batch, alpha);
        }
        // Restores an untinted batch colour so later actors are not drawn with this alpha.
        batch.setColor(Color.WHITE);
    }

    private void drawHand(Batch batch, float alpha) {
        // Uses the centres of both rectangles, for example (10, 20, 100, 40) gives (60, 40).
        float ax = rects[0] + rects[2] * 0.5f;
        float ay = rects[1] + rects[3] * 0.5f;
        float bx = rects[4] + rects[6] * 0.5f;
        float by = rects[5] + rects[7] * 0.5f;
        // Centres are divided by scale because the pose is computed in unscaled units and every
        // draw below multiplies by scale again.
        GuideGeometry.hand(time, ax / scale, ay / scale, bx / scale, by / scale, pose);

        // All ripples share one position and differ only in scale and alpha. Those with no alpha
        // are skipped.
        for (int i = 0; i < GuideGeometry.RIPPLES; i++) {
            if (pose.rippleAlpha[i] <= 0f) {
                continue;
            }
            batch.setColor(RIPPLE_TINT.r, RIPPLE_TINT.g, RIPPLE_TINT.b,
                    pose.rippleAlpha[i] * alpha);
            centered(batch, ripple, pose.rippleX, pose.rippleY,
                    ripple.getMinWidth() * pose.rippleScale[i],
                    ripple.getMinHeight() * pose.rippleScale[i]);
        }

        // Resets the tint after the ripple colour, keeping the actor's alpha.
        batch.setColor(1f, 1f, 1f, alpha);
        if (pose.hand) {
            // The hand sprite's offsets and size are multiplied by both the pose's handScale and
            // the overlay scale.
            float s = pose.handScale;
            float left = pose.handX + handSprite.offsetX() * s;
            float top = pose.handY - handSprite.offsetY() * s;
            hand.draw(batch, scale * left, scale * (top - handSprite.height() * s),
                    handSprite.width() * s * scale, handSprite.height() * s * scale);
        }
        if (pose.release) {
            batch.setColor(1f, 1f, 1f, pose.discAlpha * alpha);
            centered(batch, disc, pose.releaseX, pose.releaseY,
                    discSprite.width() * pose.discScale,
                    discSprite.height() * pose.discScale);
            if (pose.ringAlpha > 0f) {
                // The current blend functions are saved and restored after the ring, so additive
                // blending does not carry over to other drawing in the batch.
                int src = batch.getBlendSrcFunc();
                int dst = batch.getBlendDstFunc();
                // Additive blending for the ring glow
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                batch.setColor(1f, 1f, 1f, pose.ringAlpha * alpha);
                centered(batch, ring, pose.releaseX, pose.releaseY,
                        ringSprite.width() * pose.ringScale,
                        ringSprite.height() * pose.ringScale);
                batch.setBlendFunction(src, dst);
            }
        }
    }

    /**
     * Takes an unscaled centre and size and draws the scaled box around it: x 50, width 20 and
     * scale 2 give left edge 80 and width 40.
     */
    private void centered(Batch batch, Drawable drawable, float x, float y,
                          float width, float height) {
        drawable.draw(batch, (x - width * 0.5f) * scale, (y - height * 0.5f) * scale,
                width * scale, height * scale);
    }
}
