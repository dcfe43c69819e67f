/*
 * Shows an icon with a bold figure to its right and sizes itself to the figure's text. setValue
 * stores the amount, reformats the label through CurrencyLabels and, once describe has attached a
 * tooltip, rewrites the tooltip so its caption ends with the current amount. A font change on the
 * label reruns the same formatting and resizing.
 */
package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;

/**
 * A hud counter: an icon and a figure that shows a tooltip once described.
 */
public final class HudCounter extends Group {

    private static final String PACK = "common";
    private static final float TEXT_WIDTH = 120;
    /**
     * Smallest text width the counter reserves, unless the label itself is narrower.
     */
    private static final float MIN_TEXT_WIDTH = 24;

    private final float textOffsetX;
    private final Label value;
    private long amount;
    private TextTooltip tooltip;
    private String title = "";
    private String description = "";

    HudCounter(UiAssets assets, String iconRegion, float textOffsetX) {
        TextureRegion image = assets.region(PACK, iconRegion);
        this.textOffsetX = textOffsetX;
        setHeight(image.getRegionHeight());
        Image icon = new Image(new TextureRegionDrawable(image));
        icon.setBounds(0, 0, image.getRegionWidth(), image.getRegionHeight());
        addActor(icon);
        value = new Label("0", new Label.LabelStyle(assets.boldFont(), Color.WHITE));
        value.setBounds(textOffsetX, 3, TEXT_WIDTH, getHeight());
        value.setAlignment(Align.left);
        addActor(value);
        // With both children untouchable, pointer hits fall to the group itself, where the tooltip
        // listener is attached.
        icon.setTouchable(Touchable.disabled);
        value.setTouchable(Touchable.disabled);
        UiFontScopes.onFontChanged(value, this::refreshValue);
        resize();
    }

    /**
     * Width is textOffsetX plus the label's preferred width, raised to at least 24 and capped at
     * the label's width; with offset 30 and label width 120, preferred 50 gives 80 and preferred
     * 10 gives 54.
     */
    private void resize() {
        setWidth(textOffsetX +
                Math.max(Math.min(value.getPrefWidth(), value.getWidth()),
                        Math.min(MIN_TEXT_WIDTH, value.getWidth())));
    }

    /**
     * The label's width caps the counter's width in resize, so the figure is reformatted and the
     * counter resized at once.
     */
    public void textWidth(float width) {
        value.setWidth(width);
        refreshValue();
    }

    private void refreshValue() {
        CurrencyLabels.set(value, amount);
        resize();
    }

    /**
     * Set the counter's tooltip: the counter's name, then a paragraph of what
     * it counts.
     *
     * @param ui          the UI skin
     * @param title       the name the tooltip leads with
     * @param description what the counter measures
     */
    public void describe(UiSkin ui, String title, String description) {
        this.title = title;
        this.description = description;
        // The tooltip starts from the amount current now; each later setValue rewrites its text.
        this.tooltip = HudTooltip.titled(ui, caption(), description);
        addListener(tooltip);
    }

    public void setValue(long value) {
        this.amount = value;
        refreshValue();
        if (tooltip != null) {
            // Caption and description are split by a blank line; with an empty description only
            // the caption shows.
            tooltip.getActor().setText(description.isEmpty()
                    ? caption() : caption() + "\n\n" + description);
        }
    }

    private String caption() {
        return title + " " + amount;
    }

}
