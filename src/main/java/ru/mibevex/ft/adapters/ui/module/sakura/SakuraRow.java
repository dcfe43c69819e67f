/*
 * Draws one clickable list row: a name label across the row and a water-drop image over it, shown
 * while the friend's tree may be watered. Both children ignore touch, so every click in the 120 by
 * 23 box reaches the group's own listener, which runs the supplied action. The row keeps the
 * friend's actor id, and showWater can switch the drop later without rebuilding the row.
 */
package ru.mibevex.ft.adapters.ui.module.sakura;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.Friend;

/**
 * One row of a sakura list: the entry's name, with a water drop when the tree may be watered. The
 * click action is supplied by the list.
 */
final class SakuraRow extends Group {

    static final float ROW_HEIGHT = 23;

    private static final float NAME_WIDTH = 120;
    private static final float NAME_HEIGHT = 25;
    private static final float NAME_Y = -2;

    private static final float DROP_WIDTH = 18;
    private static final float DROP_HEIGHT = 24;
    private static final float DROP_X = 80;
    private static final float DROP_Y = -3;

    private final String actorId;
    private final Label name;
    private final Image drop;

    SakuraRow(UiSkin ui, String pack, Friend friend, Runnable onClick) {
        this.actorId = friend.actorId();
        // SakuraFriendPanel sizes each list cell from this width and height, and this box is also
        // the click area.
        setSize(NAME_WIDTH, ROW_HEIGHT);

        name = new GlowLabel(friend.name(), ui.skin(), "default");
        name.setAlignment(Align.left);
        name.setEllipsis(true);
        name.setTouchable(Touchable.disabled);
        // The name box is 25 tall from y -2, so it reaches 2 below the row's 23-high box.
        name.setBounds(0, NAME_Y, NAME_WIDTH, NAME_HEIGHT);
        addActor(name);

        drop = new Image(ui.image(pack, "waterBmp"));
        drop.setTouchable(Touchable.disabled);
        // The drop spans x 80 to 98, inside the name's 120 width, so a long name can run under it.
        drop.setBounds(DROP_X, DROP_Y, DROP_WIDTH, DROP_HEIGHT);
        drop.setVisible(friend.waterEnable());
        addActor(drop);

        addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    String actorId() {
        return actorId;
    }

    /** Shows or hides the water drop. */
    void showWater(boolean bearsDrop) {
        drop.setVisible(bearsDrop);
    }
}
