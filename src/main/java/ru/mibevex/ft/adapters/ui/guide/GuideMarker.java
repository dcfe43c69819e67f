/*
 * Draws one tutorial hint as a single actor that ignores touches: an optional frame around a
 * target rectangle, plus a guide figure and an arrow placed around the target. The constructor
 * reads the figure and arrow boxes for each direction from the pack layout into a MarkerLayout.
 * show or showArrow stores the target, direction and scale and makes the actor visible. Each draw
 * asks GuideGeometry.place to fit the marker inside the stage's world size, which may mirror the
 * direction and shift it. Both images are then drawn from that shifted anchor. Time gathered in
 * act drives the bobbing, and placementReport describes the placement from the last draw.
 */
package ru.mibevex.ft.adapters.ui.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Маркер подсказки обучения: рамка вокруг цели, проводник и стрелка, нарисованные одним
 * актёром. Расположение проводника и стрелки для каждого направления берётся из раскладки
 * пакета {@value #PACK}.
 *
 * <p>Работает в координатах оверлейного слоя: {@link GuideOverlay} переводит в них цель.
 * Геометрия вынесена в {@link GuideGeometry}.
 */
final class GuideMarker extends Actor {

    /**
     * The layout and the guide figure come from this pack, while the frame and the arrow image
     * come from the skin.
     */
    static final String PACK = "guide";
    static final String DRAWABLE_FRAME = "guide-rect";
    static final String DRAWABLE_ARROW = "guide-arrow";

    /** Имена регионов в пакете по номеру направления (индекс 0 не используется). */
    private static final String[] FAIRY = {null, "fairy1", "fairy2", "fairy3", "fairy4"};
    /**
     * Both tables are indexed by direction 1 to 4, so any direction used to look up a name must
     * stay in that range.
     */
    private static final String[] ARROW = {null, "arrow1", "arrow2", "arrow3", "arrow4"};

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final GuideGeometry.MarkerLayout boxes = new GuideGeometry.MarkerLayout();
    /**
     * Overwritten on every draw that has an arrow; placementReport reads whatever the last draw
     * left here.
     */
    private final GuideGeometry.Placement placement = new GuideGeometry.Placement();
    private final UiLayout layout;

    private final Drawable frame;
    /** Изображение стрелки; направление задаётся отражением и поворотом при отрисовке. */
    private final Drawable arrowImage;

    private final Drawable fairy;

    /** Размер стрелки {@link #arrowImage} по раскладке пакета; при отрисовке умножается на {@link #scale}. */
    private final float arrowWidth;
    private final float arrowHeight;

    private float targetX;
    private float targetY;
    private float targetWidth;
    private float targetHeight;
    private int arrow;
    /** Множитель размера рамки, проводника и стрелки. */
    private float scale = 1f;
    /** Рисовать ли рамку вокруг цели. */
    private boolean framed = true;
    /** Секунды жизни актёра — для покачивания проводника и стрелки. */
    private float time;

    GuideMarker(UiAssets assets, UiSkin skin) {
        this.layout = assets.layout(PACK);
        frame = skin.skin().getDrawable(DRAWABLE_FRAME);
        arrowImage = skin.skin().getDrawable(DRAWABLE_ARROW);
        fairy = assets.drawable(PACK, "fairy");
        // All directions share the size of arrow1, because each direction is drawn from the same
        // image turned by flips and rotation.
        arrowWidth = layout.width("arrow1");
        arrowHeight = layout.height("arrow1");
        // Copies the figure and arrow boxes for every direction so GuideGeometry.place can test
        // each direction for fit without reading the layout.
        for (int direction = 1; direction <= 4; direction++) {
            boxes.set(
                    direction,
                    layout.x(FAIRY[direction]),
                    layout.y(FAIRY[direction]),
                    layout.width(FAIRY[direction]),
                    layout.height(FAIRY[direction]),
                    layout.x(ARROW[direction]),
                    layout.y(ARROW[direction]),
                    layout.width(ARROW[direction]),
                    layout.height(ARROW[direction]));
        }
        // The marker must never take taps meant for the interface below it, and it stays hidden
        // until show is called.
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    void show(float x, float y, float width, float height, int arrow, float scale) {
        targetX = x;
        targetY = y;
        targetWidth = width;
        targetHeight = height;
        this.arrow = arrow;
        this.scale = scale;
        // Resets the flag so that a marker last shown through showArrow gets its frame back.
        framed = true;
        setVisible(true);
    }

    /** Показывает одну только стрелку, без рамки вокруг цели. */
    void showArrow(float x, float y, float width, float height, int arrow, float scale) {
        show(x, y, width, height, arrow, scale);
        // Has to run after show, since show always sets the flag back to true.
        framed = false;
    }

    void hide() {
        setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Grows for as long as the actor lives and feeds the bob functions as their phase.
        time += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // Multiplies the actor tint by the parent alpha; the batch colour is reset to white at the
        // end so later draws are not tinted.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        if (framed) {
            // For example, with scale 1.5 the outset is 12, so a 100×40 target at (10,20) gets a
            // frame at (-2,8) sized 124×64.
            float outset = scale * 8f;
            frame.draw(
                    batch,
                    targetX - outset,
                    targetY - outset,
                    targetWidth + outset * 2f,
                    targetHeight + outset * 2f);
        }
        if (GuideGeometry.hasArrow(arrow)) {
            // With no stage both limits become Float.MAX_VALUE, so no edge restricts where the
            // marker goes.
            Viewport viewport = getStage() == null ? null : getStage().getViewport();
            GuideGeometry.place(
                    arrow,
                    targetX,
                    targetY,
                    targetWidth,
                    targetHeight,
                    scale,
                    viewport == null ? Float.MAX_VALUE : viewport.getWorldWidth(),
                    viewport == null ? Float.MAX_VALUE : viewport.getWorldHeight(),
                    boxes,
                    placement);
            // Проводник и стрелка ставятся от одного якоря, сдвинутого так, чтобы маркер
            // уместился в поле; направление может смениться отражением.
            int direction = placement.arrow;
            // The anchor is taken for the direction after placement, which may be mirrored, and
            // the fit shift is added on top.
            float anchorX = GuideGeometry.anchorX(direction, targetX, targetWidth) + placement.shiftX;
            float anchorY = GuideGeometry.anchorY(direction, targetY, targetHeight) + placement.shiftY;
            drawFairy(batch, direction, anchorX, anchorY);
            drawArrow(batch, direction, anchorX, anchorY);
        }
        batch.setColor(Color.WHITE);
    }

    /** Куда встал маркер — для сводки проверки «а стоит ли на месте». */
    String placementReport() {
        // Returns an empty string when the marker is hidden or has no arrow, so callers can append
        // it without a check.
        if (!isVisible() || !GuideGeometry.hasArrow(arrow)) {
            return "";
        }
        StringBuilder report = new StringBuilder();
        report
                .append("цель (")
                .append(Math.round(targetX))
                .append(',').append(Math.round(targetY))
                .append(' ')
                .append(Math.round(targetWidth))
                .append('×')
                .append(Math.round(targetHeight))
                .append("), стрелка ")
                .append(arrow);
        // Shows the requested direction followed by the one actually drawn.
        if (placement.mirrored) {
            report.append("→").append(placement.arrow).append(" (отражена)");
        }
        if (placement.shiftX != 0f || placement.shiftY != 0f) {
            report
                    .append(" сдвиг ")
                    .append(Math.round(placement.shiftX))
                    .append(',')
                    .append(Math.round(placement.shiftY));
        }
        return report.toString();
    }

    /** Проводник для данного направления стрелки, с покачиванием и, где нужно, отражённый по горизонтали. */
    private void drawFairy(Batch batch, int arrow, float anchorX, float anchorY) {
        String name = FAIRY[arrow];
        float width = layout.width(name) * scale;
        float height = layout.height(name) * scale;
        float x = anchorX + layout.x(name) * scale;
        // The bob is added in layout units before scaling, so its swing grows and shrinks with the
        // marker.
        float y = anchorY + (layout.y(name) + GuideGeometry.fairyBob(time)) * scale;
        // A flipX of -1 mirrors the figure about its own centre, because transformed uses the
        // centre as origin.
        float flipX = GuideGeometry.fairyMirrored(arrow) ? -1f : 1f;
        transformed(fairy, batch, x, y, width, height, flipX, 1f, 0f);
    }

    /** Стрелка, покачивающаяся в сторону цели; направление задаётся отражением и поворотом. */
    private void drawArrow(Batch batch, int arrow, float anchorX, float anchorY) {
        String name = ARROW[arrow];
        float bob = GuideGeometry.arrowBob(time);
        // Starts at the centre of this direction's arrow box and moves the bob along towardX and
        // towardY, so the arrow swings toward the target.
        float centerX = anchorX + (layout.x(name) + layout.width(name) * 0.5f + GuideGeometry.towardX(arrow) * bob) * scale;
        float centerY = anchorY + (layout.y(name) + layout.height(name) * 0.5f + GuideGeometry.towardY(arrow) * bob) * scale;
        // The drawn size is always that of arrow1, centred on the box centre, while the
        // per-direction box only fixes the position.
        float width = arrowWidth * scale;
        float height = arrowHeight * scale;
        transformed(
                arrowImage,
                batch,
                centerX - width * 0.5f,
                centerY - height * 0.5f,
                width,
                height,
                GuideGeometry.arrowScaleX(arrow),
                GuideGeometry.arrowScaleY(arrow),
                GuideGeometry.arrowRotation(arrow));
    }

    /** Общее для обоих изображений отражение и поворот вокруг центра рисуемого прямоугольника. */
    static void transformed(
            Drawable drawable,
            Batch batch,
            float x,
            float y,
            float width,
            float height,
            float scaleX,
            float scaleY,
            float rotation) {
        // Only a TransformDrawable can take an origin, scale and rotation. Any other drawable is
        // drawn plainly, without the flip or rotation.
        if (drawable instanceof TransformDrawable transform) {
            transform.draw(
                    batch,
                    x,
                    y,
                    width * 0.5f,
                    height * 0.5f,
                    width,
                    height,
                    scaleX,
                    scaleY,
                    rotation);
        } else {
            drawable.draw(batch, x, y, width, height);
        }
    }
}
