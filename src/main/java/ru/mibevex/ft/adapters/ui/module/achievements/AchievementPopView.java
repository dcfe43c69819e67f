/*
 * Shows a popup for one newly earned achievement with its icon, a fixed heading and the
 * achievement name, each fitted to two lines. show() records the achievement id and starts a timer
 * that act() advances. After HOLD_TIME seconds or a press of the close button, finish() runs the
 * remove callback and reports the id to achievements.close. The playing flag limits this to one
 * report per show: finish() clears it before remove.run(), so a stage removal caused there is not
 * reported twice, while setStage reports a removal from any other path.
 */
package ru.mibevex.ft.adapters.ui.module.achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.AchievementUseCase;
import ru.mibevex.ft.domain.entity.AchievementConfig;

/**
 * Всплывающее окно о получении достижения; закрывается кнопкой или через {@link #HOLD_TIME} секунд.
 */
public final class AchievementPopView extends PackWindow {

    public static final String PACK = "success_complete";

    public static final float HOLD_TIME = 3f;

    // Тёплый оранжевый цвет текста.
    private static final Color TEXT_COLOR = new Color(1f, 0.654902f, 0.011764706f, 1f);

    private static final String TITLE = "Получение нового достижения";

    private static final float ICON_X = 28f;

    private static final float ICON_Y = 49f;

    private static final float ICON_SIZE = 40f;

    private static final float TEXT_X = 90.25f;

    private static final float TEXT_WIDTH = 186f;

    private static final float TITLE_Y = 31f;

    private static final float TITLE_HEIGHT = 46f;

    private static final float NAME_Y = 83.75f;

    private static final float NAME_HEIGHT = 44f;

    private final AchievementUseCase achievements;

    private final GlowLabel name;

    private final Runnable remove;

    private final Image icon = new Image();

    private String sourceName = "";

    /**
     * Stays -1 until the first show().
     */
    private int shown = -1;

    private float elapsed;

    private boolean playing;

    public AchievementPopView(
        final UiSkin ui,
        final AchievementUseCase achievements,
        final Runnable remove
    ) {
        super(ui, PACK, null);
        this.achievements = achievements;
        this.remove = remove;
        // Рамка под иконкой.
        final var frame = new Image(ui.image(PACK, "iconFrame"));
        frame.setTouchable(Touchable.disabled);
        place(frame, "iconFrame");
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        put(icon, ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE);
        final var title = label(TITLE_Y, TITLE_HEIGHT, Align.center);
        // The heading never changes, so it is fitted once here and again on each font change.
        AchievementFit.lines(title, TITLE, 2);
        UiFontScopes.onFontChanged(title, () -> AchievementFit.lines(title, TITLE, 2));
        name = label(NAME_Y, NAME_HEIGHT, Align.center | Align.top);
        UiFontScopes.onFontChanged(name, () -> AchievementFit.lines(name, sourceName, 2));
        // The close button calls finish(), which does nothing once the popup has already finished.
        addActor(new PackButton(ui, PACK, layout, "closeBtn", false, this::finish));
    }

    public void show(final AchievementConfig achievement) {
        shown = achievement.id();
        final var iconDrawable = ui.icon("item", String.valueOf(achievement.icon()));
        icon.setDrawable(iconDrawable);
        icon.setVisible(iconDrawable != null);
        sourceName = AchievementTexts.of(achievement.name());
        AchievementFit.lines(name, sourceName, 2);
        // A repeated show() restarts the hold and replaces the id that close will receive.
        elapsed = 0f;
        playing = true;
    }

    public float elapsed() {
        return elapsed;
    }

    @Override
    public void act(final float delta) {
        // super.act runs first, so inherited actions advance every frame even when no popup is
        // playing.
        super.act(delta);
        if (!playing)
            return;
        elapsed += delta;
        // At 60 frames per second each delta is about 0.0167 s, so the popup finishes on about the
        // 180th frame.
        if (elapsed >= HOLD_TIME)
            finish();
    }

    private void finish() {
        if (!playing)
            return;
        playing = false;
        // remove runs with playing already false and before the use case hears of the close.
        remove.run();
        achievements.close(shown);
    }

    @Override
    protected void setStage(final Stage value) {
        // Если окно сняли со сцены не через finish(), показ всё равно закрывается в use case.
        final boolean removed = value == null && getStage() != null;
        super.setStage(value);
        // Only an unfinished show is closed here, because finish() has already cleared playing.
        if (removed && playing) {
            playing = false;
            achievements.close(shown);
        }
    }

    private GlowLabel label(
        final float prototypeY,
        final float height,
        final int align
    ) {
        // The "titleWhite" skin style draws the text, and the actor color TEXT_COLOR tints it.
        final var result = new GlowLabel("", ui.skin(), "titleWhite");
        result.setColor(TEXT_COLOR);
        result.setAlignment(align);
        result.setWrap(true);
        result.setTouchable(Touchable.disabled);
        put(result, TEXT_X, prototypeY, TEXT_WIDTH, height);
        return result;
    }
}
