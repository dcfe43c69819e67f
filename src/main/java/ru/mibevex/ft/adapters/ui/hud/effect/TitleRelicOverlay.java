/*
 * Draws the petals of a TitleRelicWeather across the whole viewport while the weather is active.
 * The overlay keeps no particle state of its own and reads the count and each petal from the
 * weather on every frame. place stretches it to the viewport. draw scales the weather's fixed
 * 1250×650 space to the actor's size and flips y, because petal y grows downward.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.HudView;

/** Falling-petal particles of the relic weather, drawn over the whole screen. */
public final class TitleRelicOverlay extends HudView {

    private final TitleRelicWeather weather;
    private final UiAssets assets;

    public TitleRelicOverlay(final UiAssets assets, final TitleRelicWeather weather) {
        this.assets = assets;
        this.weather = weather;
        setTouchable(Touchable.disabled);
    }

    @Override
    public void place(final float viewportWidth, final float viewportHeight) {
        setBounds(0, 0, viewportWidth, viewportHeight);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (!weather.active()) return;

        // Holy weather uses "flower", otherwise "flower1".
        final TextureRegion region = assets.region("common", weather.holy() ? "flower" : "flower1");
        if (region == null) return;

        // For example, a 2500-wide viewport gives scaleX 2.
        final float scaleX = getWidth() / TitleRelicWeather.WIDTH;
        final float scaleY = getHeight() / TitleRelicWeather.HEIGHT;

        // Nothing is drawn, and clipEnd is not called, when the clip area is empty.
        if (!clipBegin()) return;

        for (int index = 0; index < weather.particleCount(); index++) {
            final TitleRelicWeather.Petal petal = weather.petal(index);
            batch.setColor(1, 1, 1, petal.alpha * parentAlpha);

            // HEIGHT - y - height turns the petal's top into its bottom edge in stage coordinates.
            // The origin (0, height) pivots the petal about its top-left corner, and the rotation
            // is negated to match the flipped axis.
            batch.draw(region,
                    getX() + petal.x * scaleX,
                    getY() + (TitleRelicWeather.HEIGHT - petal.y - petal.height) * scaleY,
                    0,
                    petal.height * scaleY,
                    petal.width * scaleX,
                    petal.height * scaleY,
                    1,
                    1,
                    -petal.rotation);
        }

        // Flushed before clipEnd so the petals are drawn while the scissor is still set.
        batch.flush();
        clipEnd();

        batch.setColor(1, 1, 1, 1);
    }
}
