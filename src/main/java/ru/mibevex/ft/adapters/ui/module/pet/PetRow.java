package ru.mibevex.ft.adapters.ui.module.pet;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * One row of the pet browser: the {@code petItem} plate (86&times;67) with the
 * pet icon (46&times;46 at x=32, vertically centred), the fight badge
 * (50&times;50 at x=5, y=-3) and the selection frame (50&times;50 around the
 * icon), both hidden until set. {@link #STEP} is the row period.
 */
final class PetRow extends Group {

    static final float WIDTH = 86f;
    static final float HEIGHT = 67f;
    /**
     * Smaller than HEIGHT, so rows placed STEP apart overlap by 2 px.
     */
    static final float STEP = 65f;

    private static final float ICON_SIZE = 46f;
    private static final float ICON_X = 32f;
    /** The selection frame box: 50 at x=30, y=8.5 (2 px around the icon). */
    private static final float SELECT_SIZE = 50f;
    private static final float SELECT_X = 30f;
    private static final float SELECT_Y = 8.5f;
    /** The fight badge box: 50 at x=5, y=-3. */
    private static final float FIGHT_SIZE = 50f;
    private static final float FIGHT_X = 5f;

    private final int petId;
    private final Image select;
    private final Image fight;

    PetRow(UiSkin ui, String pack, int petId, Drawable icon, Drawable fightIcon, Drawable selectIcon) {
        this.petId = petId;
        setSize(WIDTH, HEIGHT);
        // Every child is touch-disabled, so a hit anywhere lands on the row itself, which carries
        // the pet id.
        setTouchable(Touchable.enabled);
        Image plate = new Image(ui.image(pack, "petItem"));
        plate.setBounds(0, 0, WIDTH, HEIGHT);
        plate.setTouchable(Touchable.disabled);
        addActor(plate);
        Image stageIcon = new Image(icon);
        stageIcon.setScaling(Scaling.fit);
        // Centred vertically: (67-46)/2 = 10.5.
        stageIcon.setBounds(ICON_X, (HEIGHT - ICON_SIZE) / 2f, ICON_SIZE, ICON_SIZE);
        stageIcon.setTouchable(Touchable.disabled);
        addActor(stageIcon);
        select = new Image(selectIcon);
        select.setBounds(SELECT_X, SELECT_Y, SELECT_SIZE, SELECT_SIZE);
        select.setTouchable(Touchable.disabled);
        select.setVisible(false);
        addActor(select);
        fight = new Image(fightIcon);
        // y=-3 lets the badge hang 3 px below the plate's bottom edge.
        fight.setBounds(FIGHT_X, -3f, FIGHT_SIZE, FIGHT_SIZE);
        fight.setTouchable(Touchable.disabled);
        fight.setVisible(false);
        // The fight badge is added last, so it draws over the icon and the selection frame.
        addActor(fight);
    }

    int petId() {
        return petId;
    }

    void inFight(boolean fighting) {
        fight.setVisible(fighting);
    }

    void selected(boolean selected) {
        select.setVisible(selected);
    }
}
