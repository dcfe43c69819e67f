/*
 * Builds a card sized to the layout's "info" sprite: a background stretched to that size, three
 * reward labels, a wrapped warning text and a Start button that runs the given callback. The card
 * keeps only its skin and the three reward labels. The reward labels start empty and stay blank
 * until show fills them from a ProtectReward. Every child is placed in the card's own coordinates
 * from the sprite's specs, with x and y rounded to whole pixels.
 */
package ru.mibevex.ft.adapters.ui.module.protect;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.ProtectReward;

/** The rules card: background, reward labels, the warning and the Start button. */
final class ProtectRulesPanel extends Group {

    /** Vertical lift of the reward labels. */
    static final float LIFT = 4;

    /** Extra height given to the warning label, taken from below. */
    private static final float WARN_EXTRA = 8;

    private static final String SPRITE = "info";

    private final UiSkin ui;
    private final Label silver;
    private final Label fame;
    private final Label crystal;

    ProtectRulesPanel(UiSkin ui, UiLayout layout, String pack, Runnable onStart) {
        this.ui = ui;
        UiLayout.Sprite sprite = layout.sprite(SPRITE);
        // Every child is positioned relative to this size, so the sprite's specs must use the
        // card's own origin.
        setSize(sprite.width(), sprite.height());

        Image background = new Image(ui.image(pack, SPRITE));
        background.setBounds(0, 0, getWidth(), getHeight());
        // With touch disabled the background never takes a hit, so taps that miss the button are
        // not consumed by the card.
        background.setTouchable(Touchable.disabled);
        addActor(background);

        silver = label(ui, sprite.label("a1txt"));
        fame = label(ui, sprite.label("a2txt"));
        crystal = label(ui, sprite.label("a3txt"));

        /* The warning label is made taller by WARN_EXTRA and moved down by the same amount. */
        UiLayout.Label warnSpec = sprite.label("warnTxt");
        GlowLabel warning = new GlowLabel(ProtectText.WARNING, ui.skin(), "default");
        warning.setColor(warnSpec.color());
        warning.setAlignment(Align.top | Align.center);
        warning.setWrap(true);
        warning.setTouchable(Touchable.disabled);
        // Example: a spec at y 100 with height 20 gets bounds y 92 and height 28, so its top edge
        // stays at 120 and the extra room opens only below.
        warning.setBounds(Math.round(warnSpec.x()), Math.round(warnSpec.y() - WARN_EXTRA),
                warnSpec.width(), warnSpec.height() + WARN_EXTRA);
        addActor(warning);

        UiLayout.Button start = sprite.button("startBtn");
        PackButton button = new PackButton(ui, pack, "startBtn", start.frames(), false, onStart);
        // Only the position is rounded; width and height pass through as the layout gives them.
        button.setBounds(Math.round(start.x()), Math.round(start.y()), start.width(), start.height());
        addActor(button);
    }

    /** Shows the reward the next round pays on its own card. */
    void show(ProtectReward reward) {
        // Silver is written through CurrencyLabels, while fame and crystal are printed as their
        // plain int values.
        CurrencyLabels.set(silver, reward.silver(), ui);
        fame.setText(String.valueOf(reward.fame()));
        crystal.setText(String.valueOf(reward.crystal()));
    }

    /**
     * Adds the label to this card as a side effect, after the background, so it draws above it.
     */
    private Label label(UiSkin ui, UiLayout.Label spec) {
        GlowLabel label = new GlowLabel("", ui.skin(), "titleWhite");
        label.setColor(spec.color());
        label.setAlignment(spec.align());
        label.setTouchable(Touchable.disabled);
        // Example: a spec y of 10.4 with LIFT 4 rounds 14.4 down to 14.
        label.setBounds(Math.round(spec.x()), Math.round(spec.y() + LIFT),
                spec.width(), spec.height());
        addActor(label);
        return label;
    }
}
