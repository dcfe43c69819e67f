/*
 * Lays out a horizontal row of `common` pack regions, sized to the sum of their widths and the
 * tallest height, and draws them left to right, each centred vertically. `names` builds the region
 * list for a value: the head, `g_plus`, then `g` plus each decimal digit. For head `crystalbig`
 * and amount 305, this gives `crystalbig`, `g_plus`, `g3`, `g0`, `g5`.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.domain.entity.StatGain;

/**
 * Приход характеристики {@code +12}: цепочка sprite-кадров из пакета
 * {@code common} рисуется подряд, выровненная по вертикали по центру.
 */
final class GainRow extends Actor {

    private static final String PACK = "common";

    private final List<TextureRegion> parts = new ArrayList<>();

    GainRow(UiAssets assets, List<String> names) {
        for (String name : names) {
            // Regions are resolved once here; `draw` only reuses them.
            parts.add(assets.region(PACK, name));
        }
        float width = 0f;
        float height = 0f;
        for (TextureRegion part : parts) {
            width += part.getRegionWidth();
            height = Math.max(height, part.getRegionHeight());
        }
        // Width is the sum and height the maximum, so parts 20×30 and 15×20 give a row 35×30.
        setSize(width, height);
        setTouchable(Touchable.disabled);
    }

    /** Имена кадров {@code +N}: заголовок, {@code g_plus}, затем по цифрам. */
    static List<String> names(String head, long amount) {
        List<String> names = new ArrayList<>();
        names.add(head);
        names.add("g_plus");
        // Digits come straight from `String.valueOf`, so a negative amount adds `g-` before its
        // digits.
        String digits = String.valueOf(amount);
        for (int index = 0; index < digits.length(); index++) {
            names.add("g" + digits.charAt(index));
        }
        return names;
    }

    /** Приход из характеристики. */
    GainRow(UiAssets assets, StatGain gain) {
        this(assets, names(gain.kind(), gain.amount()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float alpha = getColor().a * parentAlpha;
        batch.setColor(1f, 1f, 1f, alpha);
        float x = getX();
        for (TextureRegion part : parts) {
            // Centres each part within the row height; a part 20 high in a row 30 high sits 5
            // above the row bottom.
            batch.draw(part, x, getY() + (getHeight() - part.getRegionHeight()) * 0.5f);
            x += part.getRegionWidth();
        }
        // Resets the tint so alpha fading does not carry over to later draws.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
