/*
 * Static helpers that build widgets from the guild pack: one shared font cached in the skin,
 * nine-patches with borders chosen by sprite name, drawables that scale their borders with the
 * drawn height, and labels and buttons placed from the parent's top edge. put turns a top offset
 * into scene2d's bottom-up y using the parent's current height, so the parent must already have
 * its size when children are added. Buttons use the height-scaled drawables, and tab buttons also
 * draw a centre marker while checked.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;

/** Name-based helpers for the guild pack. It carries no guild state. */
final class GuildModern {

    static final String PACK = "guild-modern";
    static final float WIDTH = 1250;
    static final float HEIGHT = 650;
    static final Color INK = new Color(0.26f, 0.15f, 0.075f, 1f);
    static final Color GOLD = new Color(1f, 0.87f, 0.59f, 1f);
    /**
     * Every label and caption scale is multiplied by this, so a label scale of 0.75 draws at
     * 0.375.
     */
    private static final float FONT_RASTER_SCALE = 0.5f;

    private GuildModern() {}

    /**
     * Created on the first call and registered in the skin, so later calls return the same font
     * instance.
     */
    static BitmapFont font(UiSkin ui) {
        String name = "guildSemibold16";
        if (!ui.skin().has(name, BitmapFont.class)) {
            BitmapFont font = UiFonts.open("font/chat16.fnt");
            font.getData().setScale(FONT_RASTER_SCALE);
            // Non-integer positions and linear filtering keep the half-scale glyphs smooth instead
            // of snapped to pixels.
            font.setUseIntegerPositions(false);
            for (TextureRegion page : font.getRegions()) {
                page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            ui.skin().add(name, font, BitmapFont.class);
        }
        return ui.skin().get(name, BitmapFont.class);
    }

    static Drawable patch(UiSkin ui, String name) {
        // Default border is 15 on every side; a "buttons/red/normal" sprite gets 15 left and right
        // and 10 top and bottom, and a button name containing "page-" or "close/" gets 9 on every
        // side.
        int l = 15, r = 15, t = 15, b = 15;
        if (name.startsWith("buttons/")) {
            b = t = 10; l = r = 15;
            if (name.contains("page-") || name.contains("close/")) b = t = l = r = 9;
        } else if (name.equals("window/parchment")) { l = r = b = 45; t = 67;
        } else if (name.equals("window/frame")) { l = r = b = 80; t = 92;
        } else if (name.equals("plaques/title-body")) { l = r = 52; t = 10; b = 12;
        } else if (name.equals("plaques/section")) { l = r = 27; t = b = 12;
        } else if (name.equals("panels/gold-frame")) { l = r = t = b = 18;
        } else if (name.equals("panels/input")) { l = r = t = b = 13;
        } else if (name.equals("panels/row-rule")) { l = r = t = b = 1;
        }
        return ui.ninePatch(PACK, name, l, r, t, b);
    }

    /** Draws the patch scaled uniformly to the drawn height, keeping its borders in proportion. */
    static Drawable fixedPatch(UiSkin ui, String name, float targetHeight) {
        Drawable original = patch(ui, name);
        // The sprite's height in the pack layout is the reference for all scaling.
        float sourceHeight = ui.layout(PACK).sprite(name).height();
        float scale = targetHeight / sourceHeight;
        BaseDrawable normalized = new BaseDrawable(original) {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                // Scales the patch uniformly and lays it out at width / scale, so it still spans
                // the requested width: with a source height of 50 drawn 25 high and 100 wide, it
                // is laid out 200 by 50 and drawn at half size. The cast requires the patch to
                // implement TransformDrawable, otherwise it throws ClassCastException.
                float actualScale = height / sourceHeight;
                ((TransformDrawable) original).draw(batch, x, y, 0, 0, width / actualScale,
                        sourceHeight, actualScale, actualScale, 0);
            }
        };
        // Minimum size and paddings use the scale for targetHeight so layout reserves borders in
        // the same proportion.
        normalized.setMinSize(original.getMinWidth() * scale, targetHeight);
        normalized.setLeftWidth(original.getLeftWidth() * scale);
        normalized.setRightWidth(original.getRightWidth() * scale);
        normalized.setTopHeight(original.getTopHeight() * scale);
        normalized.setBottomHeight(original.getBottomHeight() * scale);
        return normalized;
    }

    static <T extends Actor> T put(Group parent, T actor, float x, float top, float w, float h) {
        // y = parent height - top - h; in a 33-high row, top 4 and height 25 give y 4.
        actor.setBounds(Math.round(x), Math.round(parent.getHeight() - top - h), w, h);
        parent.addActor(actor);
        return actor;
    }

    static Image picture(Group parent, Drawable drawable, float x, float top, float w, float h) {
        Image image = new Image(drawable);
        image.setTouchable(Touchable.disabled);
        return put(parent, image, x, top, w, h);
    }

    static Label label(UiSkin ui, Group parent, String name, String text, float x, float top,
                                float width, float height, float scale, Color color, int align) {
        // The style colour stays white and the real colour is set as a tint on the actor.
        Label label = new Label(text, new Label.LabelStyle(font(ui), Color.WHITE));
        label.setName(name);
        label.setColor(color);
        label.setAlignment(align);
        label.setFontScale(FONT_RASTER_SCALE * scale);
        label.setTouchable(Touchable.disabled);
        return put(parent, label, x, top, width, height);
    }

    static Button button(UiSkin ui, Group parent, String name, String text, String type,
                                  float x, float top, float width, float height, Runnable action) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = fixedPatch(ui, "buttons/" + type + "/normal", height);
        style.over = fixedPatch(ui, "buttons/" + type + "/hover", height);
        style.down = fixedPatch(ui, "buttons/" + type + "/pressed", height);
        // Only tab buttons get checked styles and the centre marker.
        boolean tab = type.equals("tab");
        if (tab) {
            style.checked = fixedPatch(ui, "buttons/selected-tab/normal", height);
            style.checkedOver = fixedPatch(ui, "buttons/selected-tab/hover", height);
            style.checkedDown = fixedPatch(ui, "buttons/selected-tab/pressed", height);
        }
        Drawable[] center = tab ? new Drawable[] {
                ui.image(PACK, "buttons/selected-tab/center-normal"),
                ui.image(PACK, "buttons/selected-tab/center-hover"),
                ui.image(PACK, "buttons/selected-tab/center-pressed")
        } : null;
        Button button = new Button(style) {
            @Override
            public void draw(Batch batch, float alpha) {
                super.draw(batch, alpha);
                if (tab && isChecked()) {
                    // The index matches the centre array order: 0 normal, 1 hover, 2 pressed.
                    int state = isPressed() ? 2 : isOver() ? 1 : 0;
                    // Marker sizes are for a 38-high button: 19 by 10, centred horizontally and
                    // starting 3 below the button's bottom; a 19-high button halves all of them.
                    float scale = getHeight() / 38f;
                    Color old = batch.getColor();
                    // The colour components are copied so the restore below does not depend on
                    // whether getColor returns a live object.
                    float r = old.r, g = old.g, b = old.b, a = old.a;
                    batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * alpha);
                    center[state].draw(batch, getX() + (getWidth() - 19 * scale) / 2f,
                            getY() - 3 * scale, 19 * scale, 10 * scale);
                    batch.setColor(r, g, b, a);
                }
            }
        };
        button.setName(name);
        button.setTouchable(Touchable.enabled);
        button.pad(0);
        // An empty text gives a button with no caption.
        if (!text.isEmpty()) {
            Label caption = new Label(text, new Label.LabelStyle(font(ui), Color.WHITE));
            caption.setColor(GOLD);
            // Buttons under 30 high get a smaller caption; a 25-high button draws at 0.75 * 0.5 =
            // 0.375.
            caption.setFontScale((height < 30 ? 0.75f : 1f) * FONT_RASTER_SCALE);
            caption.setAlignment(Align.center);
            caption.setTouchable(Touchable.disabled);
            button.add(caption).grow();
        }
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float px, float py) {
                // Clicks on a disabled button are ignored, so the action never runs.
                if (!button.isDisabled()) action.run();
            }
        });
        return put(parent, button, x, top, width, height);
    }
}
