/*
 * Draws the frame over the full bounds, then tiles the paper over a smaller rectangle whose
 * position and size come from WindowPaper. Insets and minimum size are copied from the frame, so
 * layouts size and pad this drawable exactly as they would the frame alone.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

/** Фон окна: рама, а внутри — плитка бумаги. Отступы и минимальный размер берутся у рамы. */
public final class PaperBackground extends BaseDrawable {

    private final Drawable frame;
    private final TiledDrawable paper;

    public PaperBackground(Drawable frame, TextureRegion paper) {
        this.frame = frame;
        this.paper = new TiledDrawable(paper);
        setLeftWidth(frame.getLeftWidth());
        setRightWidth(frame.getRightWidth());
        setTopHeight(frame.getTopHeight());
        setBottomHeight(frame.getBottomHeight());
        setMinWidth(frame.getMinWidth());
        setMinHeight(frame.getMinHeight());
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // The frame goes first, so the paper drawn after it covers the frame's inner area.
        frame.draw(batch, x, y, width, height);
        float paperWidth = WindowPaper.width(width);
        float paperHeight = WindowPaper.height(height);
        // For bounds too small to leave a positive paper area, only the frame is drawn.
        if (paperWidth <= 0 || paperHeight <= 0) {
            return;
        }
        // Only the origin is rounded to whole pixels; the width and height pass through unrounded.
        paper.draw(batch, Math.round(WindowPaper.x(x)), Math.round(WindowPaper.y(y)),
                paperWidth, paperHeight);
    }
}
