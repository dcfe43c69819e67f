/*
 * Draws a whole number from ten digit regions, vertically centred on the actor's y, and flashes a
 * fading yellow halo when the shown value goes up. setValue either shows a value at once or,
 * during a delay window, only records it; act counts that window down and then applies the last
 * recorded value, while also running the glow timer down. Drawing lays the halo first, then the
 * digits on top.
 */
package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * A hud number: drawn from digit regions, glowing yellow when the value
 * rises.
 */
public final class HudNumber extends Actor {

    private static final String PACK = "common";
    private static final float GLOW_TIME = 1;
    private static final float GLOW_RADIUS = 10;
    private static final int GLOW_RAYS = 8;

    private final TextureRegion[] digits = new TextureRegion[10];
    private String text = "";
    /**
     * Starts at -1 so the first value applied never counts as a rise.
     */
    private long value = -1;

    private float glow;
    private long pending;
    private float pendingDelay;
    private boolean hasPending;

    HudNumber(UiAssets assets) {
        for (int d = 0; d < digits.length; d++) {
            digits[d] = assets.region(PACK, "n" + d);
        }
    }

    public HudNumber(UiSkin ui) {
        for (int d = 0; d < digits.length; d++) {
            digits[d] = ui.region(PACK, "n" + d);
        }
    }

    /**
     * Sums the region widths of the shown digits; for 120 that is the widths of n1, n2 and n0.
     */
    public float textWidth() {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += digits[text.charAt(i) - '0'].getRegionWidth();
        }
        return width;
    }

    public void setValue(long value) {
        if (hasPending) {
            pending = value;
        } else {
            apply(value);
        }
    }

    /**
     * Hold back the values set from now on for a while; the last one is shown
     * once the delay runs out.
     *
     * @param delay the delay, in seconds
     */
    public void delay(float delay) {
        if (delay <= 0) {
            return;
        }
        // Seeds the held value with the one on screen, so if nothing new arrives in the window the
        // same number is applied again.
        pending = value;
        pendingDelay = delay;
        hasPending = true;
    }

    private void apply(long next) {
        // Glows only on a rise from a positive value: 5 to 7 glows, while -1 or 0 to 7 does not.
        if (value > 0 && next > value) {
            glow = GLOW_TIME;
        }
        this.value = next;
        // Negative values print as 0, so text holds only the characters 0 to 9, each a valid index
        // into digits.
        this.text = next < 0 ? "0" : String.valueOf(next);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (hasPending) {
            // When the window runs out the latest held value is applied, which may start a glow.
            pendingDelay -= delta;
            if (pendingDelay <= 0) {
                hasPending = false;
                apply(pending);
            }
        }
        if (glow > 0) {
            glow = Math.max(0, glow - delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (glow > 0) {
            drawGlow(batch, parentAlpha);
        }
        batch.setColor(1, 1, 1, parentAlpha);
        drawDigits(batch, 0, 0);
        // Resets the batch colour so actors drawn later are not tinted by this one's alpha.
        batch.setColor(1, 1, 1, 1);
    }

    private void drawGlow(Batch batch, float parentAlpha) {
        // raw runs from 1 to 0 as the glow fades over GLOW_TIME.
        float raw = glow / GLOW_TIME;
        // bounceOut shapes the fade, and parentAlpha scales it so the halo fades along with its
        // parents.
        float intensity = Interpolation.bounceOut.apply(raw) * parentAlpha;
        int previous = batch.getBlendDstFunc();
        // GL_ONE as destination factor adds the yellow copies onto what lies beneath, brightening
        // it; the previous destination factor is put back afterwards.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        // Two rings of eight copies, rays 45° apart: ring 1 sits 10/3, about 3.3 pixels out, at
        // alpha 0.35 times intensity, ring 2 about 6.7 pixels out at half that alpha.
        for (int ring = 1; ring <= 2; ring++) {
            float radius = GLOW_RADIUS * ring / 3;
            batch.setColor(1, 1, 0, 0.35f * intensity / ring);
            for (int ray = 0; ray < GLOW_RAYS; ray++) {
                double angle = 2 * Math.PI * ray / GLOW_RAYS;
                drawDigits(batch, (float) Math.cos(angle) * radius,
                        (float) Math.sin(angle) * radius);
            }
        }
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, previous);
        batch.setColor(1, 1, 1, 1);
    }

    private void drawDigits(Batch batch, float dx, float dy) {
        float x = getX() + dx;
        for (int i = 0; i < text.length(); i++) {
            TextureRegion digit = digits[text.charAt(i) - '0'];
            // Each digit is centred on the actor's y by dropping it half its own height.
            batch.draw(digit, x, getY() + dy - digit.getRegionHeight() * 0.5f);
            x += digit.getRegionWidth();
        }
    }

}
