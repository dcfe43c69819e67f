/*
 * Shows one received-flowers entry: a row background, the sender's name, a line with the rose
 * count and an optional role portrait inside a frame scaled to three quarters. The constructor
 * builds the actors once and show only refills text and the portrait, so the same row can be
 * filled again for another record. Text positions are measured from the row's top and flipped by
 * place, like the card layout.
 */
package ru.mibevex.ft.adapters.ui.module.flower;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FlowerRecord;
import ru.mibevex.ft.domain.entity.RoleConfig;

/**
 * Запись об одном подарке цветов в списке. Координаты заданы от верха ряда и пересчитываются в {@link #place}.
 */
final class FlowerRecordRow extends Group {

    static final float HEIGHT = 55f;
    static final float WIDTH = 284f;

    private static final int BASELINE_LIFT = 3;
    private static final float DESC_Y = 33.1f;
    private static final float FRAME = 64f;
    private static final float NAME_Y = 9.1f;
    private static final float PICTURE = 50f;
    private static final float PICTURE_X = 7f;
    private static final float PICTURE_Y = 6.5f;
    private static final float PORTRAIT_X = 5f;
    private static final float PORTRAIT_Y = 5f;
    private static final float SCALE = 0.75f;
    private static final float TEXT_HEIGHT = 17f;
    private static final float TEXT_WIDTH = 200f;
    private static final float TEXT_X = 69f;
    /**
     * The int constructor reads the value as RGBA8888, so the last byte, FF, is full opacity.
     */
    private static final Color TEXT_COLOR = new Color(0xECE3B8FF);

    private final Image portrait = new Image();
    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Label name;
    private final Label desc;

    FlowerRecordRow(UiSkin ui, GameDataRepository gameData) {
        this.ui = ui;
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);

        Image back = new Image(ui.image(FlowerRecordWindow.PACK, "rowBg"));
        back.setBounds(0, 0, WIDTH, HEIGHT);
        back.setTouchable(Touchable.disabled);
        addActor(back);

        // Рамка портрета и сам портрет уменьшены в SCALE раз.
        float frameSize = FRAME * SCALE;
        Group frame = new Group();
        frame.setSize(frameSize, frameSize);
        Image rim = new Image(ui.image("common", "rolebg"));
        rim.setBounds(0, 0, frameSize, frameSize);
        frame.addActor(rim);
        portrait.setBounds(PICTURE_X * SCALE, PICTURE_Y * SCALE, PICTURE * SCALE, PICTURE * SCALE);
        portrait.setScaling(Scaling.fit);
        // The portrait starts hidden and becomes visible only after show finds a role icon.
        portrait.setVisible(false);
        frame.addActor(portrait);
        // The frame lands at x 5 and y 55 - 5 - 48 = 2 inside the row.
        place(frame, PORTRAIT_X, PORTRAIT_Y, frameSize, frameSize);
        addActor(frame);

        name = label(ui, NAME_Y);
        desc = label(ui, DESC_Y);
    }

    void show(FlowerRecord record) {
        name.setText(record.name());
        desc.setText("подарил тебе " + record.roses() + " роз");
        // A negative mageId skips the lookup. When there is no role or its icon is empty, the
        // portrait is hidden again, so a reused row never keeps the previous record's picture.
        RoleConfig role = record.mageId() < 0 ? null : gameData.role(record.mageId());
        if (role == null || role.icon().isEmpty()) {
            portrait.setVisible(false);
        } else {
            portrait.setDrawable(ui.icon("role", role.icon()));
            portrait.setVisible(true);
        }
    }

    private Label label(UiSkin ui, float y) {
        Label label = new Label("", ui.skin(), "default");
        label.setAlignment(Align.topLeft);
        label.setColor(TEXT_COLOR);
        label.setTouchable(Touchable.disabled);
        place(label, TEXT_X, y, TEXT_WIDTH, TEXT_HEIGHT);
        // Example: the name label gets y round(55 - 9.1 - 17) = 29, plus 3 = 32; the description
        // gets 5 + 3 = 8.
        label.setY(label.getY() + BASELINE_LIFT);
        addActor(label);
        return label;
    }

    private <T extends Actor> T place(T actor, float x, float y, float width, float height) {
        // Same top-to-bottom-up conversion as the card: y = HEIGHT - y - height, with rounded
        // position and unrounded size.
        actor.setBounds(Math.round(x), Math.round(HEIGHT - y - height), width, height);
        return actor;
    }
}
