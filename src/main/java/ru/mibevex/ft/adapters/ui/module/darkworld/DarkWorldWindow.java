/*
 * Shows a Dark/Light status window laid out from fixed pixel coordinates and fills it from a
 * DarkWorldStatus. The caption, hint and title field initialisers run right after the PackWindow
 * constructor and before the rest of the body. The body then adds ten bonus labels, a mastery
 * caption, the points, online and minutes labels, the relic icon, and the enter and close buttons.
 * It ends with showEmpty(), so the window starts with placeholders. showState() switches between a
 * neutral view showing only the hint and an aligned view with the caption and a coloured title,
 * colours each bonus by its sign, and falls back to showEmpty() on null.
 */
package ru.mibevex.ft.adapters.ui.module.darkworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.domain.entity.DarkWorldStatus;

public final class DarkWorldWindow extends PackWindow {
    public static final String PACK = "darkworld";

    /**
     * Added to a row's top y to give the baseline passed to field(); BASELINE_14 is used for the
     * title and BASELINE_12 for every other label.
     */
    private static final float BASELINE_12 = 13f;
    private static final float BASELINE_14 = 15f;
    private static final float CAPTION_X = 52f;
    private static final float CAPTION_Y = 162f;
    private static final float CELL_LEFT_X = 46f;
    private static final float CELL_LEFT_Y = 188f;
    private static final float CELL_RIGHT_X = 185f;
    private static final float CELL_RIGHT_Y = 189f;
    private static final float CELL_STEP = 27f;
    private static final float CELL_TEXT_DY = 1f;
    private static final float CELL_TEXT_W = 132f;
    private static final float CLOSE_X = 541f;
    private static final float CLOSE_Y = 29f;
    private static final float ENTER_X = 388f;
    private static final float ENTER_Y = 336f;
    /**
     * Inset applied to both sides of each field, so a box is 2 * GUTTER narrower than the given
     * width.
     */
    private static final float GUTTER = 2f;
    private static final float HINT_X = 51f;
    private static final float HINT_Y = 129f;
    private static final float MASTERY_W = 78f;
    private static final float MINUTES_W = 50f;
    private static final float MINUTES_X = 464f;
    private static final float MINUTES_Y = 300f;
    private static final float ONLINE_W = 60f;
    private static final float ONLINE_X = 479f;
    private static final float ONLINE_Y = 280f;
    private static final float POINTS_W = 110f;
    private static final float POINTS_X = 210f;
    private static final float POINTS_Y = 332f;
    private static final float RELIC_X = 417f;
    private static final float RELIC_Y = 119f;
    private static final float TITLE_X = 48f;
    private static final float TITLE_Y = 126f;
    private static final float TITLE_W = 281f;

    /**
     * Title colour for a dark status; TITLE_LIGHT is used otherwise.
     */
    private static final Color TITLE_DARK = new Color(0xA40C0CFF);
    private static final Color TITLE_LIGHT = new Color(0xFCE294FF);
    private static final Color VALUE_LIGHT = new Color(0xFFF5E6FF);
    private static final Color VALUE_PLUS = new Color(0x7CFF6BFF);
    private static final Color VALUE_MINUS = new Color(0xFF6A5AFF);
    private static final Color VALUE_ROSE = new Color(0xD3A5A1FF);

    /** Bonus cells, two per row. */
    private final Label[] cells = new Label[10];

    /**
     * Initialised in declaration order before the constructor body runs, through the same put()
     * helper used there.
     */
    private final Image caption = picture("caption", CAPTION_X, CAPTION_Y);
    private final Image hint = picture("hint", HINT_X, HINT_Y);
    private final Label title = field("titleWhite", TITLE_X, TITLE_Y + BASELINE_14, TITLE_W, Align.center);
    private final Label online;
    private final Label minutes;
    private final Label points;

    public DarkWorldWindow(UiSkin ui, Runnable onEnter, Runnable onRelic, Runnable onClose) {
        super(ui, PACK, onClose);

        for (int i = 0; i < cells.length; i++) {
            int row = i / 2;
            boolean left = i % 2 == 0;
            float x = left ? CELL_LEFT_X : CELL_RIGHT_X;
            float y = (left ? CELL_LEFT_Y : CELL_RIGHT_Y) + row * CELL_STEP + CELL_TEXT_DY;
            cells[i] = field("default", x, y + BASELINE_12, CELL_TEXT_W, Align.right);
        }
        // Shares its box origin with cells[8]: the caption is left-aligned in a 78-wide box, while
        // that cell's value is right-aligned in a 132-wide box.
        Label mastery = field("default", CELL_LEFT_X,
                CELL_LEFT_Y + 4 * CELL_STEP + CELL_TEXT_DY + BASELINE_12, MASTERY_W, Align.left);
        mastery.setName("mastery-caption");
        set(mastery, "Мастерство", VALUE_LIGHT);
        points = field("default", POINTS_X, POINTS_Y + BASELINE_12, POINTS_W, Align.left);
        online = field("default", ONLINE_X, ONLINE_Y + BASELINE_12, ONLINE_W, Align.left);
        minutes = field("default", MINUTES_X, MINUTES_Y + BASELINE_12, MINUTES_W, Align.right);

        // The icon is sized from the drawable's minimum size, like the other pictures.
        Drawable relic = ui.image(PACK, "relic");
        RelicIcon icon = new RelicIcon(relic, onRelic);
        icon.addListener(HudTooltip.text(ui, DarkWorldText.RELIC_TIP));
        put(icon, RELIC_X, RELIC_Y, relic.getMinWidth(), relic.getMinHeight());

        PackButton enter = new PackButton(ui, PACK, "enter", 3, false, onEnter);
        put(enter, ENTER_X, ENTER_Y, enter.getPrefWidth(), enter.getPrefHeight());

        addClose(CLOSE_X, CLOSE_Y);
        // Starts in the placeholder state until showState() receives data.
        showEmpty();
    }

    /** Hides the headline and fills every field with a placeholder. */
    public void showEmpty() {
        title.setVisible(false);
        caption.setVisible(false);
        hint.setVisible(false);
        // The bonus cells are blanked with an empty string, while points, online and minutes get
        // the dash.
        for (Label cell : cells) {
            set(cell, "", VALUE_LIGHT);
        }
        set(points, DarkWorldText.EMPTY, VALUE_LIGHT);
        set(online, DarkWorldText.EMPTY, VALUE_ROSE);
        set(minutes, DarkWorldText.EMPTY, VALUE_ROSE);
    }

    public void showState(DarkWorldStatus state) {
        if (state == null) {
            showEmpty();
            return;
        }
        // A neutral status shows only the hint; any other status shows the caption and a title
        // coloured by side.
        boolean neutral = state.neutral();
        hint.setVisible(neutral);
        caption.setVisible(!neutral);
        title.setVisible(!neutral);
        if (!neutral) {
            set(title, DarkWorldText.title(state.dark(), state.level()),
                    state.dark() ? TITLE_DARK : TITLE_LIGHT);
        }

        for (int i = 0; i < cells.length; i++) {
            // The value is in hundredths of a percent; a positive value gets the plus colour, a
            // negative one the minus colour, and zero the light colour.
            int value = state.bonus(i);
            set(cells[i], DarkWorldText.percent(value),
                    value > 0 ? VALUE_PLUS : value < 0 ? VALUE_MINUS : VALUE_LIGHT);
        }
        set(points, state.maxLevel() ? DarkWorldText.MAX : String.valueOf(state.pointsToNext()),
                VALUE_LIGHT);
        set(online, String.valueOf(state.darkOnline()), VALUE_ROSE);
        set(minutes, String.valueOf(state.freeMinutesLeft()), VALUE_ROSE);
    }

    private Image picture(String name, float flashX, float flashY) {
        Drawable drawable = ui.image(PACK, name);
        Image image = new Image(drawable);
        image.setTouchable(Touchable.disabled);
        // Pictures never take touches and keep the drawable's minimum size.
        return put(image, flashX, flashY, drawable.getMinWidth(), drawable.getMinHeight());
    }

    /** A label whose text sits on the given baseline, inset by a small gutter on both sides. */
    private Label field(String style, float fieldX, float baseline, float fieldWidth, int align) {
        GlowLabel label = new GlowLabel("", ui.skin(), style);
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        // The box is one font line high and its bottom sits one line height below the baseline;
        // for example, the title baseline 126 + 15 = 141 with a line height of 18 gives y = 123.
        float height = label.getStyle().font.getLineHeight();
        return put(label, fieldX + GUTTER, baseline - height, fieldWidth - 2 * GUTTER, height);
    }

    private static void set(Label label, String text, Color color) {
        // Text and colour are always set together, so a label never keeps a colour from its
        // previous value.
        label.setText(text);
        label.setColor(color);
    }

    /** Clickable relic icon: darker and one pixel lower while pressed, additively lit under the pointer. */
    private static final class RelicIcon extends Actor {
        /**
         * Colour drawn additively over the icon while the pointer hovers without pressing.
         */
        private static final float OVER_B = 0.1171875f;
        private static final float OVER_G = 0.3125f;
        private static final float OVER_R = 0.3515625f;
        /**
         * Multiplies the red, green and blue channels while the icon is pressed; alpha is not
         * affected.
         */
        private static final float PRESSED_SHADE = 0.780f;

        private final Drawable image;
        private final ClickListener click;

        RelicIcon(Drawable image, Runnable action) {
            this.image = image;
            // Any completed click runs the action; the same listener also reports the press and
            // hover states read in draw().
            click = new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    action.run();
                }
            };
            addListener(click);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            Color own = getColor();
            // Both the actor's own alpha and the parent's alpha apply to the base pass and the
            // hover pass.
            float alpha = own.a * parentAlpha;
            boolean pressed = click.isVisualPressed();
            float shade = pressed ? PRESSED_SHADE : 1f;
            // While pressed, the icon also drops one pixel and the hover pass is skipped.
            float y = pressed ? getY() - 1f : getY();
            batch.setColor(own.r * shade, own.g * shade, own.b * shade, alpha);
            image.draw(batch, getX(), y, getWidth(), getHeight());
            if (click.isOver() && !pressed) {
                int source = batch.getBlendSrcFunc();
                int destination = batch.getBlendDstFunc();
                // The current blend functions are saved first and restored after the second draw,
                // so actors drawn later use normal blending.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                batch.setColor(OVER_R, OVER_G, OVER_B, alpha);
                image.draw(batch, getX(), y, getWidth(), getHeight());
                batch.setBlendFunction(source, destination);
            }
            // Resets the batch tint so the following actors are not drawn with this icon's colour.
            batch.setColor(Color.WHITE);
        }
    }
}
