/*
 * Draws one row of the achievements list as a fixed 417 by 70 group with a background, an item
 * icon, a one-line title, a description of up to two lines and a finish mark. The constructor
 * builds all children once, and each call to show() refills them for the given achievement. The
 * source texts are kept in fields, so the font-change callbacks re-fit the labels to the text of
 * the latest shown achievement. All layout constants count from the top edge and place() converts
 * them to scene2d coordinates.
 */
package ru.mibevex.ft.adapters.ui.module.achievements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.AchievementConfig;

/**
 * Строка пакета {@code success}: фон, иконка 40 px и две строки текста.
 */
final class AchievementCell extends Group {

    static final float WIDTH = 417f;

    static final float HEIGHT = 70f;

    private static final float ICON_X = 14f;

    private static final float ICON_Y = 10f;

    private static final float ICON_SIZE = 40f;

    private static final float TEXT_X = 71.9f;

    private static final float TEXT_WIDTH = 155f;

    private static final float TITLE_Y = 14.95f;

    private static final float DESC_Y = 38.95f;

    /**
     * Height of the single title line; the description gets DESC_HEIGHT for its two wrapped lines.
     */
    private static final float LINE = 18f;

    private static final float DESC_HEIGHT = 34f;

    private static final int DESC_LINES = 2;

    private static final int BASELINE_LIFT = 3;

    private static final float FINISH_X = 266f;

    private static final float FINISH_Y = 12.95f;

    private static final float FINISH_WIDTH = 100f;

    private static final float FINISH_HEIGHT = 51f;

    private final UiSkin ui;

    private final GlowLabel title;

    private final GlowLabel desc;

    private final Image icon = new Image();

    // Исходники сохраняются для повторной подстройки после смены шрифта.
    private String sourceTitle = "";

    private String sourceDesc = "";

    private final Image finish;

    AchievementCell(final UiSkin ui) {
        this.ui = ui;
        setSize(WIDTH, HEIGHT);
        // The whole row ignores touches, including its child images and labels.
        setTouchable(Touchable.disabled);
        final var background = new Image(ui.image("success", "cell"));
        background.setBounds(0f, 0f, WIDTH, HEIGHT);
        addActor(background);
        icon.setScaling(Scaling.fit);
        addActor(place(icon, ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE));
        title = label(TITLE_Y, LINE, false);
        desc = label(DESC_Y, DESC_HEIGHT, true);
        // The lambdas read sourceTitle and sourceDesc when the font changes, so they re-fit
        // whatever show() stored last; before the first show() they fit empty strings.
        UiFontScopes.onFontChanged(title, () -> AchievementFit.line(title, sourceTitle));
        UiFontScopes.onFontChanged(desc, () -> AchievementFit.lines(desc, sourceDesc, DESC_LINES));
        finish = new Image(ui.image("success", "finish"));
        addActor(place(finish, FINISH_X, FINISH_Y, FINISH_WIDTH, FINISH_HEIGHT));
    }

    void show(
        final AchievementConfig achievement,
        final boolean done
    ) {
        // The icon key is the achievement's numeric icon as text; when ui.icon returns null the
        // icon is hidden instead of drawn empty.
        final var iconDrawable = ui.icon("item", String.valueOf(achievement.icon()));
        icon.setDrawable(iconDrawable);
        icon.setVisible(iconDrawable != null);
        sourceTitle = AchievementTexts.of(achievement.name());
        sourceDesc = AchievementTexts.of(achievement.desc());
        // Fitting may shrink the font scale, down to AchievementFit's minimum, to keep the title
        // within TEXT_WIDTH.
        AchievementFit.line(title, sourceTitle);
        AchievementFit.lines(desc, sourceDesc, DESC_LINES);
        finish.setVisible(done);
    }

    private GlowLabel label(
        final float prototypeY,
        final float height,
        final boolean wrap
    ) {
        final var result = new GlowLabel("", ui.skin(), "default");
        result.setAlignment(Align.left | Align.top);
        result.setWrap(wrap);
        place(result, TEXT_X, prototypeY, TEXT_WIDTH, height);
        // Небольшой сдвиг вверх для выравнивания базовой линии текста.
        result.setY(result.getY() + BASELINE_LIFT);
        addActor(result);
        return result;
    }

    private <T extends Actor> T place(
        final T actor,
        final float x,
        final float prototypeY,
        final float width,
        final float height
    ) {
        // For the title, x 71.9 rounds to 72 and y = round(70 - 14.95 - 18) = round(37.05) = 37,
        // which label() then lifts to 40; width and height stay unrounded.
        actor.setBounds(Math.round(x), Math.round(HEIGHT - prototypeY - height), width, height);
        return actor;
    }
}
