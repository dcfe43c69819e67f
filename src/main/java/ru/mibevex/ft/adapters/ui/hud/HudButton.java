/*
 * Builds an image button whose up, over and down images are drawables named after the button, with
 * -over and -down suffixes, as far as the frame count allows, and runs the given action on each
 * click. An optional hit rectangle narrows the clickable area inside the button's bounds.
 * asCheckbox reworks the same style into a two-state look.
 */
package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiAssets;

/**
 * A hud button with its strip states, an optional hit mask and an action to
 * run on click.
 */
public final class HudButton extends ImageButton {

    /**
     * Hit rectangle in the button's local coordinates as x, y, width, height; null lets the whole
     * bounds respond.
     */
    private final float[] hit;
    private final UiAssets assets;
    private final String pack;
    private final String name;

    public HudButton(UiAssets assets, String pack, String name, float x, float y, float w, float h,
                     int frames, Runnable action) {
        this(assets, pack, name, x, y, w, h, frames, null, action);
    }

    /** Turn the button into a checkbox: no over or down look, the down image shown when checked. */
    public HudButton asCheckbox() {
        // Edits the style this button holds, leaving the up image plus a checked image taken from
        // the -down drawable; returns this for chaining.
        ImageButtonStyle button = getStyle();
        button.imageOver = null;
        button.imageDown = null;
        button.imageChecked = assets.drawable(pack, name + "-down");
        return this;
    }

    public HudButton(UiAssets assets, String pack, String name, float x, float y, float w, float h,
                     int frames, float[] hit, Runnable action) {
        super(style(assets, pack, name, frames));
        this.hit = hit;
        this.assets = assets;
        this.pack = pack;
        this.name = name;
        setBounds(x, y, w, h);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float ex, float ey) {
                action.run();
            }
        });
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Points outside the half-open rectangle return null, so the stage goes on to the actors
        // behind the button.
        if (hit != null && (x < hit[0] || y < hit[1]
                || x >= hit[0] + hit[2] || y >= hit[1] + hit[3])) {
            return null;
        }
        return super.hit(x, y, touchable);
    }

    private static ImageButtonStyle style(UiAssets assets, String pack, String name, int frames) {
        ImageButtonStyle button = new ImageButtonStyle();
        button.imageUp = assets.drawable(pack, name);
        // One frame gives only the up image, two add the over image, three or more add the down
        // image as well.
        if (frames > 1) {
            button.imageOver = assets.drawable(pack, name + "-over");
        }
        if (frames > 2) {
            button.imageDown = assets.drawable(pack, name + "-down");
        }
        return button;
    }

}
