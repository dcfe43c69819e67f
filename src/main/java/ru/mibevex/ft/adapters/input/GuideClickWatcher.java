package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.guide.GuideOverlay;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.domain.entity.GuideStep;

/**
 * Отслеживает нажатия на подсвеченную цель текущего шага обучения и сообщает о них
 * {@link GuideUseCase#targetClicked}. Нажатие засчитывается, если и касание, и отпускание
 * пришлись на ту же цель того же шага и её не перекрывают верхние слои. События не съедает.
 */
public final class GuideClickWatcher extends InputAdapter {

    private final GuideUseCase guide;
    private final GuideTargets targets;
    private final GuideOverlay.Hidden hidden;
    // Слои сверху вниз; слои выше слоя цели могут её перекрывать.
    private final Stage[] layers;

    // Цель, на которой началось касание, его указатель и шаг обучения.
    private Actor pressed;
    private int pressedPointer;
    private int pressedStep;
    // Рабочий вектор для пересчёта координат.
    private final Vector2 point = new Vector2();

    public GuideClickWatcher(GuideUseCase guide, GuideTargets targets,
                             GuideOverlay.Hidden hidden, Stage... layers) {
        this.guide = guide;
        this.targets = targets;
        this.hidden = hidden;
        // The varargs array is copied, so later changes to the caller's array cannot reorder the
        // layers.
        this.layers = layers.clone();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // While one pointer holds a press, other pointers are ignored and that press is kept.
        if (pressed != null && pointer != pressedPointer) return false;
        // A new press by the same pointer replaces the old one; any early return below leaves no
        // press recorded.
        pressed = null;
        if (button != Input.Buttons.LEFT) return false;
        final GuideStep step = step();
        if (step == null) return false;
        final Actor target = targets.target(step);
        if (target == null) return false;
        if (reaches(target, x, y)) {
            pressed = target;
            pressedPointer = pointer;
            pressedStep = step.id();
        }
        return false; // не съедаем событие
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (pressed == null || pointer != pressedPointer) return false;
        final Actor target = pressed;
        pressed = null;
        final GuideStep step = step();
        // A press that began under another step does not count.
        if (step == null || step.id() != pressedStep) return false;
        // Если прежняя цель снята со сцены, сверяемся с текущей целью шага.
        final Actor now = targets.target(step);
        // While the pressed target is still on a stage, the current target must be that same
        // actor. If it was removed, whatever target the step has now is accepted at the release
        // point.
        if (now == null || now != (target.getStage() == null ? now : target)
                || !reaches(now, x, y)) return false;
        guide.targetClicked(step.startType());
        return false;
    }

    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button) {
        pressed = null;
        return false;
    }

    // Текущий шаг с доступной целью, или null, если отслеживать нечего.
    private GuideStep step() {
        // While the overlay is hidden, neither touchDown nor touchUp tracks anything.
        if (hidden.hidden()) return null;
        final GuideStep step = guide.current();
        if (step == null) return null;
        final int ctl = step.startType();
        if (ctl == 999 || ctl == 998) return null;
        // A non-null result from absent() turns tracking off for this step.
        return targets.absent(step) == null ? step : null;
    }

    /**
     * Попадает ли точка экрана в цель так, что её не перекрывают ни верхние слои,
     * ни другие акторы её сцены.
     */
    private boolean reaches(Actor target, int x, int y) {
        final Stage stage = target.getStage();
        if (stage == null) return false;
        for (final Stage layer : layers) {
            // Layers go top to bottom. If the target's stage is not in the list, every layer is
            // checked.
            if (layer == stage) break; // проверяем только слои выше цели
            // point is converted in place, so it is reset from the screen position for each layer.
            layer.screenToStageCoordinates(point.set(x, y));
            if (LayerInput.covers(layer.getRoot(), point.x, point.y)) return false;
        }
        stage.screenToStageCoordinates(point.set(x, y));
        // These are saved because stageToLocalCoordinates overwrites point, and hit() needs stage
        // coordinates.
        final float startX = point.x, startY = point.y;
        target.stageToLocalCoordinates(point);
        // Bounds are half-open: a point with x equal to the width lies outside.
        if (point.x < 0 || point.y < 0 || point.x >= target.getWidth()
                || point.y >= target.getHeight()) return false;
        // Попадание засчитывается, если hit находит саму цель или её потомка; для нетрогаемой
        // цели — также если ничего не найдено или найден её предок.
        final Actor hit = stage.hit(startX, startY, true);
        if (hit == null) return target.getTouchable() == Touchable.disabled;
        if (target.isAscendantOf(hit)) return true;
        return target.getTouchable() != Touchable.enabled && hit.isAscendantOf(target);
    }
}
