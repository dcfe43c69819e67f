/*
 * A scene2d group that shows counts of turned-in missions: a total and one count for each rank
 * from 1 to 8. Its size, its number slots and their colors come from the "missionPanel" sprite of
 * the pack layout. update must be called again whenever the state changes, because the labels keep
 * whatever text they were last given. The close button only runs the callback it receives, so
 * removing the panel is left to its owner.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.FameRankState;

/**
 * Панель статистики сданных миссий: общее число и по каждому рангу.
 */
public final class FameStatsPanel extends Group {

    public static final float X = 150f;
    public static final float Y = 100f;
    private static final int FIRST_RANK = 1;
    /**
     * byRank is sized LAST_RANK + 1 so it can be indexed by rank directly, and slot 0 stays
     * unused.
     */
    private static final int LAST_RANK = 8;
    private static final float CLOSE_X = 345f;
    private static final float CLOSE_Y = 0f;
    private static final float CLOSE_WIDTH = 36f;
    private static final float CLOSE_HEIGHT = 35f;
    /** Отступ подписи от общего числа. */
    private static final float BEFORE_CLASSES_GAP = 12f;
    private static final Color BEFORE_CLASSES_COLOR = new Color(0xCCCCCCFF);

    private final Label[] byRank = new Label[LAST_RANK + 1];
    /** Общее число. */
    private final Label total;
    /** Сданные до учёта по рангам. */
    private final Label beforeClasses;
    private final UiSkin ui;
    private final UiLayout.Sprite sprite;

    public FameStatsPanel(UiSkin ui, String pack, Runnable onClose) {
        this.ui = ui;
        // The sprite has to be set before number() is called, because number() reads its label
        // slots.
        this.sprite = ui.layout(pack).sprite("missionPanel");
        setSize(sprite.width(), sprite.height());
        Image bg = new Image(ui.image(pack, "missionPanel"));
        bg.setBounds(0, 0, sprite.width(), sprite.height());
        // The background ignores input so it can't take clicks meant for the labels or the button.
        bg.setTouchable(Touchable.disabled);
        addActor(bg);
        // Making the group itself touchable lets clicks inside its bounds hit the panel and not
        // the actors beneath it.
        setTouchable(Touchable.enabled);

        total = number("totalTxt");
        for (int rank = FIRST_RANK; rank <= LAST_RANK; rank++) {
            byRank[rank] = number("mission_" + rank);
        }
        beforeClasses = new GlowLabel("", ui.skin(), "default");
        beforeClasses.setColor(BEFORE_CLASSES_COLOR);
        beforeClasses.setAlignment(Align.topLeft);
        beforeClasses.setTouchable(Touchable.disabled);
        // The note stays hidden until update sees a positive count.
        beforeClasses.setVisible(false);
        addActor(beforeClasses);

        Button close = new Button(ui.skin(), "close");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClose.run();
            }
        });
        // The layout measures y from the top, so y = height − 0 − 35, which puts the button flush
        // with the top edge; rounding keeps it on whole pixels.
        close.setBounds(
            Math.round(CLOSE_X),
            Math.round(getHeight() - CLOSE_Y - CLOSE_HEIGHT),
            CLOSE_WIDTH,
            CLOSE_HEIGHT
        );
        addActor(close);
    }

    /**
     * Заполняет числа по рангам, общее число и подпись о сданных до учёта по рангам.
     */
    public void update(FameRankState state) {
        for (int rank = FIRST_RANK; rank <= LAST_RANK; rank++) {
            // Every slot from 1 to 8 is refreshed, so a rank whose count drops to zero shows "0"
            // instead of an old value.
            byRank[rank].setText(String.valueOf(state.bountiesOfClass(rank)));
        }
        total.setText(String.valueOf(state.bountiesTotal()));
        int beforeClassesCount = state.bountiesBeforeClasses();
        // Visibility is set before the text, so a count of zero or less hides any note from an
        // earlier call.
        beforeClasses.setVisible(beforeClassesCount > 0);
        if (beforeClassesCount > 0) {
            beforeClasses.setText("из них " + beforeClassesCount + " сданы\nдо учёта по рангам");
            // The label is resized after its text is set, so its height reflects both lines before
            // it is used to place the label.
            beforeClasses.setSize(beforeClasses.getPrefWidth(), beforeClasses.getPrefHeight());
            // The note sits 12 units to the right of the total's text width, and its top lines up
            // with the total's top: y = total top − note height.
            beforeClasses.setPosition(
                Math.round(total.getX() + total.getPrefWidth() + BEFORE_CLASSES_GAP),
                Math.round(total.getTop() - beforeClasses.getHeight())
            );
        }
    }

    /** Число в слоте разметки: цвет, выравнивание и границы берутся из слота. */
    private Label number(String slot) {
        UiLayout.Label spec = sprite.label(slot);
        // Each number starts as "0" so the panel shows something before the first update.
        Label label = new Label("0", ui.skin(), "title");
        label.setColor(spec.color());
        label.setAlignment(spec.align());
        label.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        addActor(label);
        return label;
    }
}
