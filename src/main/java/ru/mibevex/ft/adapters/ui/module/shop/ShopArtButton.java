/*
 * Draws a shop button as a nine-piece framed background with an optional icon, two centered labels
 * (normal and selected styles) and an optional triangle arrow. selected swaps the frame between
 * the normal and selected region names and shows one of the two labels. disabled blocks the click
 * action and dims the group. sizeChanged does all child placement and is re-run when an icon or
 * arrow is added, so those can be set before or after sizing. Every child is untouchable, so
 * clicks reach the group's own ClickListener.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Кнопка магазина: рамка, картинка, текст и треугольные стрелки. */
final class ShopArtButton extends Group {
    private final UiSkin ui;
    private final Frame background;
    private final Image icon = new Image();
    private final ShopLabel label;
    private final ShopLabel selectedLabel;
    private Triangle arrow;
    /**
     * Region base names handed to Frame: "footer" gets a smaller default corner, "category"
     * changes icon margins, and "close" uses one centered image.
     */
    private final String normal, selected;
    private boolean disabled;
    private boolean categoryIcon;

    ShopArtButton(UiSkin ui, String text, String normal, String selected, Runnable action) {
        // Default corner size is 7 for the "footer" frame and 12 for any other.
        this(ui, text, normal, selected, action, "footer".equals(normal) ? 7 : 12);
    }

    ShopArtButton(UiSkin ui, String text, String normal, String selected, Runnable action, float corner) {
        this.ui = ui;
        this.normal = normal; this.selected = selected;
        setTransform(false);
        background = frame(ui, normal, corner);
        background.setTouchable(Touchable.disabled);
        addActor(background);
        label = new ShopLabel(text, ShopFonts.style(ui, 20));
        label.setColor(new Color(0xF6DFAFFF)); label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        addActor(label);
        selectedLabel = new ShopLabel(text, ShopFonts.style(ui, 20, true));
        selectedLabel.setColor(new Color(0x35200CFF)); selectedLabel.setAlignment(Align.center);
        selectedLabel.setTouchable(Touchable.disabled); selectedLabel.setVisible(false);
        addActor(selectedLabel);
        icon.setTouchable(Touchable.disabled); icon.setScaling(Scaling.fit);
        addActor(icon);
        addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (!disabled) action.run();
            }
        });
    }

    void icon(Drawable drawable) {
        // Only "category" frames get the smaller 6 px vertical icon margin in sizeChanged; others
        // use 10.
        categoryIcon = normal.equals("category"); icon.setDrawable(drawable); sizeChanged();
    }
    void selected(boolean value) {
        background.region(value ? selected : normal);
        label.setVisible(!value); selectedLabel.setVisible(value);
    }
    /**
     * A disabled button still receives clicks, but the listener skips the action; alpha 0.65 dims
     * the whole group, children included.
     */
    void disabled(boolean value) { disabled = value; getColor().a = value ? 0.65f : 1f; }
    void smallText() {
        label.setStyle(ShopFonts.style(ui, 18)); selectedLabel.setStyle(ShopFonts.style(ui, 18));
        label.setFontScale(1f); selectedLabel.setFontScale(1f);
        label.setIntegerGlyphs(false);
    }
    void buttonText() {
        label.setStyle(ShopFonts.style(ui, 16)); selectedLabel.setStyle(ShopFonts.style(ui, 16));
        label.setFontScale(1f); selectedLabel.setFontScale(1f);
    }
    void arrow(boolean left) {
        arrow = new Triangle(ui, left); addActor(arrow);
        // Both labels are hidden so only the arrow shows; sizeChanged then centers the new arrow.
        label.setVisible(false); selectedLabel.setVisible(false); sizeChanged();
    }

    @Override protected void sizeChanged() {
        // Guards calls made before the constructor has assigned background.
        if (background == null) return;
        background.setBounds(0, 0, getWidth(), getHeight());
        boolean hasIcon = icon.getDrawable() != null;
        // The icon square is the height minus its margin, capped at 34; e.g. a 40-high plain
        // button gives min(34, 30) = 30, and a category one gives min(34, 34) = 34.
        float size = Math.min(34f, getHeight() - (categoryIcon ? 6 : 10));
        // Buttons narrower than 60 center the icon horizontally, e.g. width 44 and size 30 give
        // left 7; wider ones place it 12 px from the left edge.
        float left = getWidth() < 60f ? (getWidth() - size) / 2f : 12f;
        icon.setBounds(left, (getHeight() - size) / 2f, size, size);
        // With an icon, text starts at 50 px so it clears the icon; the label width leaves 5 px on
        // the right.
        float textLeft = hasIcon ? 50f : 5f;
        label.setBounds(textLeft, 0, getWidth() - textLeft - 5f, getHeight());
        selectedLabel.setBounds(label.getX(), label.getY(), label.getWidth(), label.getHeight());
        // The arrow has a fixed 16×21 size and is centered in the button.
        if (arrow != null) arrow.setBounds((getWidth() - 16f) / 2f, (getHeight() - 21f) / 2f, 16, 21);
    }

    static Frame frame(UiSkin ui, String region, float corner) { return new Frame(ui, region, corner); }

    /** Треугольная стрелка с обводкой, нарисованная из белой текстуры. */
    private static final class Triangle extends Actor {
        private final TextureRegion white;
        /**
         * Four vertices of five floats each (x, y, packed color, u, v), the layout
         * Batch.draw(Texture, float[], int, int) takes for one quad.
         */
        private final float[] vertices = new float[4 * 5];
        private final boolean left;
        Triangle(UiSkin ui, boolean left) { white = ui.skin().getRegion("white"); this.left = left;
            setTouchable(Touchable.disabled); }
        @Override public void draw(Batch batch, float parentAlpha) {
            // Drawn twice, first dark at full size, then light and inset by 2 px, so the dark rim
            // remains as an outline.
            triangle(batch, 0, new Color(0x4F2A06FF), parentAlpha);
            triangle(batch, 2, new Color(0xFFD676FF), parentAlpha);
        }
        private void triangle(Batch batch, float padding, Color color, float alpha) {
            // Each draw passes a new Color, so scaling its alpha in place does not accumulate
            // across frames.
            color.a *= alpha; float x = getX() + padding, y = getY() + padding;
            float width = getWidth() - padding * 2, height = getHeight() - padding * 2;
            // A left arrow has its tip at x and its base on the right; otherwise the tip is at x +
            // width. The tip is at half height either way.
            float[] shape = left ? new float[] { x + width, y, x + width, y + height, x, y + height / 2 }
                    : new float[] { x, y, x, y + height, x + width, y + height / 2 };
            for (int i = 0; i < 4; i++) {
                // j stops at 2, so the fourth vertex repeats the third and the quad collapses into
                // a triangle.
                int j = Math.min(i, 2);
                vertices[i * 5] = shape[j * 2]; vertices[i * 5 + 1] = shape[j * 2 + 1];
                vertices[i * 5 + 2] = color.toFloatBits();
                // Every vertex samples the same white texel, so the vertex color alone decides the
                // fill.
                vertices[i * 5 + 3] = white.getU(); vertices[i * 5 + 4] = white.getV();
            }
            batch.draw(white.getTexture(), vertices, 0, vertices.length);
        }
    }

    static final class Frame extends Group {
        /**
         * Order is bottom row, middle row, top row, each left to right, so piece i uses column i %
         * 3 and row i / 3 in sizeChanged.
         */
        private static final String[] PARTS = { "bl", "b", "br", "l", "c", "r", "tl", "t", "tr" };
        private final UiSkin ui;
        private final Image[] pieces = new Image[9];
        private final float corner;
        Frame(UiSkin ui, String name, float corner) {
            this.ui = ui; this.corner = corner; setTransform(false); setTouchable(Touchable.disabled);
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = new Image(); pieces[i].setTouchable(Touchable.disabled); addActor(pieces[i]);
            }
            region(name);
        }
        void region(String name) {
            if ("close".equals(name)) {
                // "close" uses one whole image in the center slot and hides the other eight
                // pieces.
                for (int i = 0; i < pieces.length; i++) pieces[i].setVisible(i == 4);
                pieces[4].setDrawable(ui.image("shop-redesign", name));
            } else {
                for (int i = 0; i < pieces.length; i++) {
                    pieces[i].setVisible(true);
                    pieces[i].setDrawable(ui.image("shop-redesign", name + "-" + PARTS[i]));
                }
            }
            // Reset on every region change, so switching away from "slot" clears its dark tint.
            pieces[4].setColor("slot".equals(name) ? new Color(0x292929FF) : Color.WHITE);
            sizeChanged();
        }
        @Override protected void sizeChanged() {
            // Guards calls made before the constructor fills the pieces array.
            if (pieces[4] == null) return;
            // A hidden corner piece means the single-image "close" layout, so the center image
            // fills the frame.
            if (!pieces[0].isVisible()) {
                pieces[4].setBounds(0, 0, getWidth(), getHeight()); return;
            }
            // The corner is capped at half the smaller side so opposite corners never overlap;
            // e.g. corner 12 on a 20-high frame gives 10 and a zero-height middle row.
            float size = Math.min(corner, Math.min(getWidth(), getHeight()) / 2f);
            float[] x = { 0, size, getWidth() - size }, y = { 0, size, getHeight() - size };
            float[] width = { size, getWidth() - size * 2, size }, height = { size, getHeight() - size * 2, size };
            for (int i = 0; i < pieces.length; i++) {
                pieces[i].setBounds(x[i % 3], y[i / 3], width[i % 3], height[i / 3]);
            }
        }
    }
}
