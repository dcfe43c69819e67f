/*
 * Draws an integer as a row of digit images, taken from the "common" region set as "bigblock_"
 * plus each character of the decimal text. setValue rebuilds the image list and sizes the actor to
 * fit, and draw lays the images out left to right. The actor starts hidden and ignores touches, so
 * the owner must make it visible.
 */
package ru.mibevex.ft.adapters.ui.module.mine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;

final class MineDigits extends Actor {
    private static final String COMMON = "common";

    private final UiSkin ui;
    private final List<TextureRegion> digits = new ArrayList<>();

    MineDigits(UiSkin ui) {
        this.ui = ui;
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    /**
     * Width is the sum of all image widths and height is the tallest image. For 42 the regions are
     * bigblock_4 and bigblock_2. A negative value also looks up a region for its minus sign.
     */
    void setValue(int value) {
        digits.clear();
        String text = String.valueOf(value);
        float width = 0f;
        float height = 0f;
        for (int index = 0; index < text.length(); index++) {
            TextureRegion digit = ui.region(
                    COMMON,
                    "bigblock_" + text.charAt(index)
            );
            digits.add(digit);
            width += digit.getRegionWidth();
            height = Math.max(height, digit.getRegionHeight());
        }
        setSize(width, height);
    }

    @Override
    public void draw(
            Batch batch,
            float parentAlpha
    ) {
        // Multiplying by the parent alpha lets fades on this actor or its parents pass through to
        // the digits.
        float alpha = getColor().a * parentAlpha;
        batch.setColor(1f, 1f, 1f, alpha);
        float x = getX();
        for (TextureRegion digit : digits) {
            // Shorter images are centred vertically. With an actor height of 20 and an image
            // height of 16, the image is drawn 2 above getY().
            batch.draw(
                    digit,
                    x,
                    getY()
                            + (getHeight() - digit.getRegionHeight())
                                    * 0.5f
            );
            x += digit.getRegionWidth();
        }
        // Restores opaque white so the faded alpha does not leak into later batch draws.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
