package ru.mibevex.ft.adapters.ui.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.domain.entity.GuideStep;
import ru.mibevex.ft.domain.service.TaskGuideTarget;

/**
 * Оверлейный слой подсказок обучения: две собственные сцены, нижняя и верхняя, которые
 * не получают ввода и потому не мешают тапам по интерфейсу.
 *
 * <p>Маркер шага рисуется на том слое, который для цели указывает {@link GuideTargets};
 * рамки шагов {@code 998}/{@code 999} и стрелка трекера — всегда на верхнем.
 */
public final class GuideOverlay implements Disposable {

    /** Скрыта ли подсказка сейчас. */
    public interface Hidden {
        boolean hidden();
    }

    /** Источник цели для стрелки трекера; может отсутствовать. */
    private GuideTaskArrow taskArrow;

    /** Куда стрелке трекера вести в текущем кадре; выбирается в {@link #act}. */
    private TaskGuideTarget taskTarget = TaskGuideTarget.NONE;

    /** Переиспользуемая точка для перевода углов в {@link #rectOf}. */
    private final Vector2 corner = new Vector2();

    /** Прямоугольник цели в координатах оверлейного слоя: x, y, ширина, высота. */
    private final float[] rect = new float[4];

    /** Место под два прямоугольника, сложенное подряд: «откуда» и «куда». */
    private final float[] frames = new float[8];

    /** Прямоугольники шага из {@code step.rect()}; разбираются один раз на шаг. */
    private float[] parsed = new float[0];

    /** Номер шага, по которому собраны {@link #parsed}; {@link Integer#MIN_VALUE} — ещё ни по какому. */
    private int parsedStep = Integer.MIN_VALUE;

    private final GuideSkipGate skips = new GuideSkipGate();

    private final Stage bottom;
    private final Stage top;
    private final GuideMarker bottomMarker;
    private final GuideMarker topMarker;
    private final GuideRectSteps rectSteps;
    private final GuideMarker taskMarker;

    private final GuideUseCase guide;
    private final GuideTargets targets;
    private final Hidden hidden;

    public GuideOverlay(
            UiAssets assets, UiSkin skin, Batch batch, GuideUseCase guide, GuideTargets targets, Hidden hidden) {
        this.guide = guide;
        this.targets = targets;
        this.hidden = hidden;
        // Both stages share the given batch but each has its own ScreenViewport. resize binds both
        // to the same frame.
        bottom = new Stage(new ScreenViewport(), batch);
        top = new Stage(new ScreenViewport(), batch);
        // With the roots untouchable, taps fall through to the interface below.
        bottom.getRoot().setTouchable(Touchable.disabled);
        top.getRoot().setTouchable(Touchable.disabled);
        bottomMarker = new GuideMarker(assets, skin);
        topMarker = new GuideMarker(assets, skin);
        rectSteps = new GuideRectSteps(assets, skin);
        taskMarker = new GuideMarker(assets, skin);
        // Порядок добавления задаёт порядок отрисовки: рамки шагов под маркерами.
        bottom.addActor(bottomMarker);
        top.addActor(rectSteps);
        top.addActor(topMarker);
        top.addActor(taskMarker);
    }

    /** Задаёт источник цели для стрелки трекера. */
    public void taskArrow(GuideTaskArrow taskArrow) {
        this.taskArrow = taskArrow;
    }

    public void resize(Viewport frame) {
        resize(frame, false);
    }

    public void resize(Viewport frame, boolean logicalFrame) {
        resize(frame, logicalFrame, 1f);
    }

    public void resize(Viewport frame, boolean logicalFrame, float interfaceScale) {
        HudStage.bindToFrame(bottom.getViewport(), frame, logicalFrame, interfaceScale);
        HudStage.bindToFrame(top.getViewport(), frame, logicalFrame, interfaceScale);
    }

    public void act(float delta) {
        skipAbsent();
        // The tracker target is decided once per frame, before acting. It is NONE when there is no
        // source or the guide is hidden.
        taskTarget = taskArrow == null || hidden.hidden() ? TaskGuideTarget.NONE : taskArrow.decide();
        bottom.act(delta);
        top.act(delta);
    }

    public void applyFonts(UiFontService fonts) {
        UiFontScopes.apply(bottom.getRoot(), fonts);
        UiFontScopes.apply(top.getRoot(), fonts);
    }

    /** Рисует нижний слой, если на нём есть подсказка. */
    public void drawBottom() {
        if (placeBottom()) {
            bottom.draw();
        }
    }

    /** Рисует верхний слой: рамки шагов 998/999, маркер шага и стрелку трекера. */
    public void drawTop() {
        // | вместо ||: размещены должны быть оба.
        if (placeTop() | placeTask()) {
            top.draw();
        }
    }

    /** Ставит стрелку трекера на выбранную цель; возвращает, видна ли она. */
    private boolean placeTask() {
        // STOP hides the tracker arrow just like NONE does.
        if (taskTarget == TaskGuideTarget.NONE || taskTarget == TaskGuideTarget.STOP) {
            taskMarker.hide();
            return false;
        }
        Actor actor = taskArrow.target(taskTarget);
        if (actor == null || !rectOf(actor, top)) {
            // Для ответа в диалоге стрелка остаётся на прежнем месте, пока цели нет.
            if (taskTarget != TaskGuideTarget.DIALOG_ANSWER) {
                taskMarker.hide();
            }
            // When the dialog answer target is missing, this returns whether the arrow is still
            // showing at its previous position.
            return taskMarker.isVisible();
        }
        // growth carries the target stage's scale into the overlay, so the arrow matches the size
        // of the target on screen.
        float growth = GuideOverlay.stageScale(actor.getStage().getViewport(), top.getViewport());
        // The tracker arrow always uses direction 1.
        taskMarker.showArrow(rect[0], rect[1], rect[2], rect[3], 1, growth);
        return true;
    }

    /** Где стоит подсказка обучения сейчас — строка сводки проверки «подсказка на месте». */
    public String report() {
        // Markers are checked in a fixed priority order and only the first visible one is
        // reported.
        if (bottomMarker.isVisible()) {
            return "нижний слой, " + bottomMarker.placementReport();
        }
        if (topMarker.isVisible()) {
            return "верхний слой, " + topMarker.placementReport();
        }
        if (rectSteps.isVisible()) {
            return "рамки 998/999";
        }
        if (taskMarker.isVisible()) {
            return "стрелка трекера, " + taskMarker.placementReport();
        }
        return "ничего";
    }

    /** Шаг, видимый сейчас; {@code null}, если подсказка скрыта или шага нет. */
    public GuideStep visibleStep() {
        return hidden.hidden() ? null : guide.current();
    }

    private void skipAbsent() {
        GuideStep step = guide.current();
        String absent = step == null ? null : targets.absent(step);
        if (!skips.skipNow(step == null ? Integer.MIN_VALUE : step.id(), step != null && !hidden.hidden(), absent != null)) {
            return;
        }
        Gdx.app.log("guide", "шаг " + step.id() + " (цель " + step.startType() + ") пропущен: " + absent);
        guide.skipCurrent();
    }

    private boolean placeBottom() {
        GuideStep step = visibleStep();
        // The bottom marker is used only for ordinary steps whose target exists and lies on the
        // BOTTOM layer. Rect steps always go to the top.
        if (step == null || rectStep(step) || targets.absent(step) != null
                || targets.layer(step) != GuideTargets.Layer.BOTTOM) {
            bottomMarker.hide();
            return false;
        }
        return mark(bottomMarker, bottom, step);
    }

    private boolean placeTop() {
        GuideStep step = visibleStep();
        // A missing target hides both the step marker and the step frames on the top layer.
        if (step == null || targets.absent(step) != null) {
            topMarker.hide();
            rectSteps.hide();
            return false;
        }
        if (rectStep(step)) {
            topMarker.hide();
            if (!placeRects(step)) {
                rectSteps.hide();
                return false;
            }
            return true;
        }
        rectSteps.hide();
        boolean onTopLayer = targets.layer(step) == GuideTargets.Layer.TOP;
        if (!onTopLayer) {
            topMarker.hide();
            return false;
        }
        return mark(topMarker, top, step);
    }

    private boolean mark(GuideMarker marker, Stage overlay, GuideStep step) {
        Actor target = targets.target(step);
        // rectOf fills the shared rect, which is read immediately below before any other rectOf
        // call.
        if (target == null || !rectOf(target, overlay)) {
            marker.hide();
            return false;
        }
        float growth = GuideOverlay.stageScale(target.getStage().getViewport(), overlay.getViewport());
        marker.show(rect[0], rect[1], rect[2], rect[3], targets.arrow(step), growth);
        return true;
    }

    /**
     * Рамки шагов 998 (перетаскивание: «откуда» и «куда») и 999 (одна рамка): по виджетам,
     * если шаг их зарегистрировал, иначе по прямоугольникам шага внутри его вида.
     */
    private boolean placeRects(GuideStep step) {
        boolean drag = step.startType() == 998;
        GuideTargets.RectStep widgets = targets.rectStep(step);
        // Step rectangles are parsed and checked only when the step id changes, so a registration
        // mismatch is logged once per step.
        if (step.id() != parsedStep) {
            parsedStep = step.id();
            parsed = GuideGeometry.rects(step.rect());
            if (widgets != null && widgets.dragging() != drag) {
                Gdx.app.error("guide",
                        "шаг " + step.id() + " (" + step.startType() + ") зарегистрирован с "
                                + (widgets.dragging() ? "двумя ссылками" : "одной ссылкой")
                                + ", а ждёт " + (drag ? "двух: «откуда» и «куда»" : "одной"));
            }
        }
        boolean withTxt = !step.txt().isEmpty();
        return widgets != null ? placeWidgetRects(step, widgets, drag, withTxt) : placeTableRects(step, drag, withTxt);
    }

    private boolean placeWidgetRects(GuideStep step, GuideTargets.RectStep widgets, boolean drag, boolean withTxt) {
        Actor source = widgets.from();
        if (source == null || !rectOf(source, top)) {
            return false;
        }
        // The next rectOf call overwrites rect, so the "from" rectangle is copied out before the
        // destination is measured.
        System.arraycopy(rect, 0, frames, 0, 4);
        int count = 1;
        if (widgets.dragging()) {
            Actor destination = widgets.to();
            if (destination == null || !rectOf(destination, top)) {
                return false;
            }
            System.arraycopy(rect, 0, frames, 4, 4);
            count = 2;
        }
        float growth = GuideOverlay.stageScale(source.getStage().getViewport(), top.getViewport());
        // Поправка от виджета перекрывает смещение надписи, заданное шагом.
        float offsetX = widgets.txtOffsetSet() ? widgets.txtOffsetX() : GuideGeometry.txtOffsetX(parsed, step.txtX()) * growth;
        float offsetY = widgets.txtOffsetSet() ? widgets.txtOffsetY() : GuideGeometry.txtOffsetY(parsed, step.txtY()) * growth;
        // Надпись ставится от центра первого прямоугольника.
        rectSteps.show(step.id(), frames, count, drag && widgets.dragging(), withTxt,
                frames[0] + frames[2] * 0.5f + offsetX, frames[1] + frames[3] * 0.5f + offsetY, growth);
        return true;
    }

    private boolean placeTableRects(GuideStep step, boolean drag, boolean withTxt) {
        Actor view = targets.view(step.viewId());
        // count is capped by how many full rectangles were parsed. With 4 numbers and drag, count
        // is 1; with fewer than 4, count is 0 and nothing is drawn.
        int count = Math.min(drag ? 2 : 1, parsed.length / 4);
        if (view == null || count == 0 || !rectOf(view, top)) {
            return false;
        }
        // growth is overlay units per local unit of the view. For example, a view 200 wide that
        // measures 300 in the overlay gives 1.5. A zero-width view has already been rejected by
        // rectOf.
        float growth = rect[2] / view.getWidth();
        float viewHeight = view.getHeight();
        for (int i = 0; i < count; i++) {
            float x = parsed[i * 4];
            float y = parsed[i * 4 + 1];
            float w = parsed[i * 4 + 2];
            float h = parsed[i * 4 + 3];
            // Координата y шага отсчитывается сверху вида; localY переводит её в локальную снизу.
            frames[i * 4] = rect[0] + x * growth;
            frames[i * 4 + 1] = rect[1] + GuideGeometry.localY(viewHeight, y, h) * growth;
            frames[i * 4 + 2] = w * growth;
            frames[i * 4 + 3] = h * growth;
        }
        rectSteps.show(step.id(), frames, count, drag, withTxt,
                rect[0] + step.txtX() * growth, rect[1] + (viewHeight - step.txtY()) * growth, growth);
        return true;
    }

    private static boolean rectStep(GuideStep step) {
        return step.startType() == 999 || step.startType() == 998;
    }

    /**
     * Отношение масштаба сцены цели к масштабу оверлейной сцены (экранные пиксели на
     * единицу мира); 1, если размеры ещё не заданы.
     */
    static float stageScale(Viewport source, Viewport overlay) {
        // Example: source 1080 screen px over a 540-unit world gives 2 px per unit; overlay 1080
        // world over 1080 px gives 1; the result is 2. Unset sizes return 1 to avoid division by
        // zero.
        if (source.getWorldWidth() <= 0f || overlay.getScreenWidth() <= 0) {
            return 1f;
        }
        if (overlay.getWorldWidth() <= 0f) {
            return 1f;
        }
        float sourceFactor = source.getScreenWidth() / source.getWorldWidth();
        float overlayFactor = overlay.getWorldWidth() / overlay.getScreenWidth();
        return sourceFactor * overlayFactor;
    }

    /** Прямоугольник актёра в координатах оверлейного слоя. */
    private boolean rectOf(Actor actor, Stage overlay) {
        Stage source = actor.getStage();
        if (source == null) {
            return false;
        }
        toOverlay(actor, source, overlay, 0f, 0f);
        float x1 = corner.x;
        float y1 = corner.y;
        toOverlay(actor, source, overlay, actor.getWidth(), actor.getHeight());
        float x2 = corner.x;
        float y2 = corner.y;
        // min and abs keep the rect valid whatever order the two corners come out in after the
        // transforms.
        rect[0] = Math.min(x1, x2);
        rect[1] = Math.min(y1, y2);
        rect[2] = Math.abs(x2 - x1);
        rect[3] = Math.abs(y2 - y1);
        // Zero width or height counts as no target, which also guards the divisions by view width
        // in placeTableRects.
        return rect[2] > 0f && rect[3] > 0f;
    }

    private void toOverlay(Actor actor, Stage source, Stage overlay, float x, float y) {
        // The point goes from actor-local to source stage, then to screen, then to overlay stage.
        // corner is shared scratch, so callers read it right away.
        actor.localToStageCoordinates(corner.set(x, y));
        source.stageToScreenCoordinates(corner);
        overlay.screenToStageCoordinates(corner);
    }

    @Override
    public void dispose() {
        // The batch was passed in, so disposing the stages leaves it to its owner.
        bottom.dispose();
        top.dispose();
    }
}
