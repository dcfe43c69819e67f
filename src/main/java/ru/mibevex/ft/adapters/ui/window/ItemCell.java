/*
 * A fixed-size Group that stacks a frame image, an icon image and a count table in add order, so
 * the count draws over the icon and the icon over the frame. show fills the cell from an
 * ItemConfig and an amount through the skin's icon lookup and attaches the item tooltip. setGray
 * and setGrayShader together make the icon draw through a shader, restoring the batch's previous
 * one afterwards. All children ignore touches, so hits resolve to the cell itself.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/// A 46-pixel {@code itembg} frame with the icon inset by 3 pixels and its stack count in the
/// bottom-right corner.
public final class ItemCell extends Group {
    public static final float SIZE = 46;
    /// Where the icon sits inside the frame.
    private static final float INSET = 3, ICON = 40;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Label countLabel;
    private final Table count = new Table();
    /**
     * The anonymous subclass reads the outer gray and grayShader fields on every draw, so a change
     * shows on the next frame without rebuilding the icon.
     */
    private final Image icon = new Image() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (gray && grayShader != null) {
                final var previous = batch.getShader();
                batch.setShader(grayShader);
                super.draw(batch, parentAlpha);
                // The previous shader is put back so that actors drawn after the icon use the
                // batch's own shader.
                batch.setShader(previous);
                return;
            }
            super.draw(batch, parentAlpha);
        }
    };
    private ShaderProgram grayShader;
    private boolean gray;

    public ItemCell(final UiSkin ui, final GameDataRepository gameData) {
        this.ui = ui;
        this.gameData = gameData;
        setSize(SIZE, SIZE);
        setTouchable(Touchable.enabled);

        final var frame = new Image(ui.image("common", "itembg"));
        frame.setBounds(0, 0, SIZE, SIZE);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        icon.setBounds(INSET, INSET, ICON, ICON);
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        countLabel = new Label("", ui.skin(), "default");
        // The skin's white drawable is tinted to 55% black as a backdrop behind the digits.
        count.setBackground(ui.skin().newDrawable("white", new Color(0, 0, 0, 0.55f)));
        count.add(countLabel).padLeft(2).padRight(2);
        // pack sizes the table to the label, and show packs again after each text change.
        count.pack();
        count.setVisible(false);
        count.setTouchable(Touchable.disabled);
        addActor(count);
    }

    /// The shader the icon is drawn through while the cell is gray; without it the icon keeps its
    /// colour.
    public void setGrayShader(final ShaderProgram shader) {
        this.grayShader = shader;
    }

    public void setGray(final boolean gray) {
        this.gray = gray;
    }

    public void setCountColor(final Color color) {
        // A null colour resets the count text to white.
        this.countLabel.setColor(color == null ? Color.WHITE : color);
    }

    /// Hides the whole cell when there is no item; the count shows only for stacks above one.
    public void show(final ItemConfig item, final int amount) {
        // The tooltip is attached on every call, including one with a null item, before the early
        // return.
        ItemTooltip.attach(this, ui, gameData, item, amount, null);
        if (item == null) {
            icon.setDrawable(null);
            count.setVisible(false);
            setVisible(false);
            return;
        }
        setVisible(true);
        icon.setDrawable(ui.icon("item", item.icon()));
        // An amount of one or less hides the count.
        if (amount > 1) {
            countLabel.setText(String.valueOf(amount));
            count.pack();
            // The count is placed 1 pixel in from the right and bottom edges; a count 20 wide
            // lands at x = 46 - 20 - 1 = 25.
            count.setPosition(SIZE - count.getWidth() - 1, 1);
            count.setVisible(true);
        } else {
            count.setVisible(false);
        }
    }
}
