/*
 * Supplies the manacat module's shared colours, lazily cached bitmap fonts, button styles and
 * procedurally drawn panel drawables. Most surfaces are Surface instances, which paint a vertical
 * gradient from a 1-pixel white region tinted through the batch colour, with a clipped-corner
 * outline. Fonts created by text are stored in the skin, so later calls with the same size reuse
 * them.
 */
package ru.mibevex.ft.adapters.ui.module.manacat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;

final class ManacatAppearance {
    static final Color IVORY = Color.valueOf("eee2c8");
    static final Color GOLD = Color.valueOf("edc56b");
    static final Color MUTED = Color.valueOf("baa88a");
    static final Color GREEN = Color.valueOf("b8d78a");
    private final UiSkin ui;
    private final TextureRegion white;

    ManacatAppearance(UiSkin ui) {
        this.ui = ui;
        this.white = ui.skin().getRegion("white");
    }

    Label.LabelStyle text(int size, Color color) {
        // Sizes below 14 fall back to the 14 font. For example, text(12, ...) loads "shop14".
        String name = "shop" + Math.max(14, size);
        // A font is loaded once per size and registered in the skin under its name, so each later
        // call reuses it. The font is scaled by half and drawn with linear filtering at fractional
        // positions.
        if (!ui.skin().has(name, BitmapFont.class)) {
            BitmapFont font = UiFonts.open("font/" + name + ".fnt");
            font.getData().setScale(0.5f);
            font.setUseIntegerPositions(false);
            for (TextureRegion page : font.getRegions()) {
                page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            ui.skin().add(name, font, BitmapFont.class);
        }
        return new Label.LabelStyle(ui.skin().get(name, BitmapFont.class), color);
    }

    Drawable panel() { return surface("2d2117", "241a12", "88704a"); }
    Drawable card(boolean selected) { return selected ? surface("4d361b", "352514", "e5b85a") : panel(); }
    Drawable slot(boolean filled) { return surface("21180f", "352515", filled ? "bc904c" : "675740"); }
    /**
     * A null top colour makes Surface skip the gradient, so only the outline is drawn.
     */
    Drawable slotFrame(boolean filled) { return new Surface(white, null, null, Color.valueOf(filled ? "c69b54" : "675740")); }
    Drawable title() { return surface("382616", "21170f", "bf9650"); }

    TextButton.TextButtonStyle button(boolean primary, int size) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = text(size, IVORY).font;
        style.fontColor = IVORY;
        style.overFontColor = Color.WHITE;
        style.checkedFontColor = GOLD;
        style.disabledFontColor = MUTED;
        style.up = primary ? surface("a21820", "680b11", "c6994e") : surface("352619", "271b12", "8b7048");
        style.over = primary ? surface("bd2630", "8a111b", "edc56b") : surface("49331d", "332315", "d3aa61");
        style.down = primary ? surface("680b11", "8a111b", "edc56b") : surface("271b12", "352619", "d3aa61");
        style.checked = surface("60431f", "3a2713", "edc56b");
        style.checkedOver = surface("705128", "49321a", "f7d78c");
        style.disabled = surface("352b24", "29211b", "65533e");
        return style;
    }

    Drawable frame() {
        // The nine-patch has 112-pixel borders on every side.
        TransformDrawable patch = (TransformDrawable) ui.ninePatch("manacatModern", "frame", 112, 112, 112, 112);
        return new BaseDrawable() {
            @Override public void draw(Batch batch, float x, float y, float width, float height) {
                // The size is divided by the 0.45 scale so that after scaling the patch fills the
                // requested box, while its borders shrink to about 50 pixels. For example, a width
                // of 450 becomes 1000 before scaling and 450 after.
                patch.draw(batch, x, y, 0, 0, width / 0.45f, height / 0.45f, 0.45f, 0.45f, 0);
            }
        };
    }

    private Drawable surface(String top, String bottom, String edge) {
        return new Surface(white, Color.valueOf(top), Color.valueOf(bottom), Color.valueOf(edge));
    }

    private static final class Surface extends BaseDrawable {
        private final TextureRegion white;
        private final Color top;
        private final Color bottom;
        private final Color edge;

        Surface(TextureRegion white, Color top, Color bottom, Color edge) {
            this.white = white;
            this.top = top;
            this.bottom = bottom;
            this.edge = edge;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            // The batch colour is saved here and restored at the end, so that tinting does not
            // leak into later draws. The caller's alpha is carried into every tint.
            float packed = batch.getPackedColor();
            float alpha = batch.getColor().a;
            if (top != null) {
                // The height is split into 16 bands, and t runs from 0 at the bottom band to 1 at
                // the top band. For a height of 45, band 1 spans from round(2.8125)=3 to
                // round(5.625)=6. Rounding the band edges keeps adjacent bands from leaving gaps.
                for (int row = 0; row < 16; row++) {
                    float t = row / 15f;
                    batch.setColor(bottom.r + (top.r - bottom.r) * t,
                        bottom.g + (top.g - bottom.g) * t, bottom.b + (top.b - bottom.b) * t, alpha);
                    float low = Math.round(row * height / 16f);
                    float high = Math.round((row + 1) * height / 16f);
                    // The outermost bands are inset by 3 and the others by 1, which keeps the fill
                    // inside the clipped corners and the 1-pixel edge.
                    float inset = row == 0 || row == 15 ? 3f : 1f;
                    batch.draw(white, x + inset, y + low, width - 2f * inset, high - low);
                }
            }
            batch.setColor(edge.r, edge.g, edge.b, alpha);
            // Each edge line stops 3 pixels short of the corners, and the loop below fills those
            // diagonal gaps.
            batch.draw(white, x + 3f, y, width - 6f, 1f);
            batch.draw(white, x + 3f, y + height - 1f, width - 6f, 1f);
            batch.draw(white, x, y + 3f, 1f, height - 6f);
            batch.draw(white, x + width - 1f, y + 3f, 1f, height - 6f);
            // Two diagonal pixels are drawn per corner. In the lower left, corner 1 lands at (x+2,
            // y+1) and corner 2 at (x+1, y+2).
            for (int corner = 1; corner < 3; corner++) {
                batch.draw(white, x + 3f - corner, y + corner, 1f, 1f);
                batch.draw(white, corner + (x + width - 4f), y + corner, 1f, 1f);
                batch.draw(white, x + 3f - corner, y + height - 1f - corner, 1f, 1f);
                batch.draw(white, corner + (x + width - 4f), y + height - 1f - corner, 1f, 1f);
            }
            batch.setPackedColor(packed);
        }
    }
}
