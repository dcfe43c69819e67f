/*
 * A speech bubble over the activity plate, built hidden from the "activitytip" sprite of the
 * "activity_plate" pack. show(name) fills the caption and makes it visible. The join button runs
 * the callback and then hides the bubble, and a click anywhere else on the bubble only hides it.
 * offsetX() passes on the sprite offset so the owner can place the bubble.
 */
package ru.mibevex.ft.adapters.ui.module.activity;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/** The bubble shown over the activity plate, with a caption and a join button. */
public final class ActivityTip extends Group {

    private static final String BUBBLE = "activitytip";
    public static final String PACK = "activity_plate";
    /** Left inset of the caption inside the bubble. */
    private static final float TITLE_LEFT = 8f;

    private final Label title;
    private final float offsetX;

    public ActivityTip(UiSkin ui, Runnable onJoin) {
        UiLayout layout = ui.layout(PACK);
        UiLayout.Sprite sprite = layout.sprite(BUBBLE);
        setSize(sprite.width(), sprite.height());
        offsetX = sprite.offsetX();
        // The group is touchable, unlike the rows, so that its own ClickListener can dismiss it.
        setTouchable(Touchable.enabled);

        Image bubble = new Image(ui.image(PACK, BUBBLE));
        bubble.setBounds(0, 0, getWidth(), getHeight());
        bubble.setTouchable(Touchable.disabled);
        addActor(bubble);

        UiLayout.Label spec = sprite.label("titleTxt");
        title = new GlowLabel("", ui.skin(), "default");
        title.setAlignment(Align.center);
        title.setColor(spec.color());
        title.setEllipsis(true);
        title.setTouchable(Touchable.disabled);
        // The caption runs from TITLE_LEFT to the spec's right edge. For example, x 20 and width
        // 100 give a right edge of 120 and a width of 112.
        float right = spec.x() + spec.width();
        title.setBounds(TITLE_LEFT, Math.round(spec.y()), right - TITLE_LEFT, spec.height());
        addActor(title);

        UiLayout.Button join = sprite.button("joinBtn");
        // The callback runs before hide(), so it sees the bubble still visible.
        PackButton button = new PackButton(ui, PACK, "joinBtn", join.frames(), false, () -> {
            onJoin.run();
            hide();
        });
        button.setBounds(Math.round(join.x()), Math.round(join.y()), join.width(), join.height());
        addActor(button);

        addListener(new ClickListener() {   // click on the bubble itself just dismisses it
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The bubble starts hidden until show() is called.
        setVisible(false);
    }

    public void show(String name) {
        title.setText(ActivityText.tip(name));
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public float offsetX() {
        return offsetX;
    }
}
