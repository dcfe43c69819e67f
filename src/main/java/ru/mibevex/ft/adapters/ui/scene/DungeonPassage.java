package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.domain.entity.RoadSign;

/**
 * The caption of a dungeon road sign on the map: where it is drawn and which
 * pixels it covers.
 */
public final class DungeonPassage {

    private DungeonPassage() {
    }

    /**
     * The caption's horizontal centre in map pixels; a sign on the bottom side
     * shifts it to the right.
     */
    public static int captionX(RoadSign sign) {
        return sign.x() + (sign.side() == RoadSign.Side.BOTTOM ? 280 : 0);
    }

    /**
     * The caption's rectangle in stage units, or an empty one when there is no
     * sign or no text.
     */
    public static Rectangle captionBounds(BitmapFont font, RoadSign sign, String text,
                                          float scale, int sceneHeight) {
        if (sign == null || text == null || text.isEmpty()) {
            return new Rectangle();
        }
        // Measured from the font's own glyph layout, so the rectangle follows
        // the drawn caption.
        BitmapFontCache cache = font.getCache();
        // The font's cache is shared and may still hold an offset from earlier drawing, so it is
        // reset first; otherwise the vertices read below would be shifted by that offset.
        cache.setPosition(0, 0);
        // Zero width with Align.center centres the text on the x given. The y and the 195 lift
        // must stay in step with drawCaption, or taps land off the drawn caption.
        cache.setText(text, captionX(sign) * scale,
                sceneHeight - sign.y() * scale + 195f,
                0, Align.center, false);
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        // Glyphs on different texture pages live in separate vertex arrays, so every page is
        // scanned.
        for (int page = 0; page < font.getRegions().size; page++) {
            float[] vertices = cache.getVertices(page);
            // Each vertex is 5 floats with x and y first, so stepping by 5 reads only positions.
            for (int i = 0; i < cache.getVertexCount(page); i += 5) {
                minX = Math.min(minX, vertices[i]);
                maxX = Math.max(maxX, vertices[i]);
                minY = Math.min(minY, vertices[i + 1]);
                maxY = Math.max(maxY, vertices[i + 1]);
            }
        }
        // No glyph produced a vertex, so there is nothing to hit.
        if (minX == Float.MAX_VALUE) {
            return new Rectangle();
        }
        // A few pixels of grace so a tap at the caption's edge still lands.
        return new Rectangle(minX - 3, minY - 3, maxX - minX + 6, maxY - minY + 6);
    }

    /**
     * Whether {@code (mapX, mapY)}, in map pixels, lies in {@code sign}'s caption.
     */
    public static boolean coversCaption(BitmapFont font, RoadSign sign, String text,
                                        float scale, int sceneHeight, int mapX, int mapY) {
        Rectangle bounds = captionBounds(font, sign, text, scale, sceneHeight);
        // An empty rectangle never matches. Map y grows downward, so it is flipped against
        // sceneHeight to meet the caption's stage coordinates.
        return bounds.width > 0 && bounds.height > 0
                && bounds.contains(mapX * scale, sceneHeight - mapY * scale);
    }

    /**
     * Draws the caption above the sign in world space, keeping the batch colour.
     */
    public static void drawCaption(SpriteBatch batch, BitmapFont font, RoadSign sign,
                                   String caption, float scale, int sceneHeight) {
        // The colour is restored even when there is no caption. The font colour is reset to white
        // separately, because the font is shared.
        float saved = batch.getPackedColor();
        float y = sceneHeight - sign.y() * scale;
        if (caption != null) {
            font.setColor(0.78f, 0.96f, 0.86f, 1f);
            SceneText.centered(batch, font, caption, captionX(sign) * scale,
                    y + 195f);
            font.setColor(Color.WHITE);
        }
        batch.setPackedColor(saved);
    }
}
