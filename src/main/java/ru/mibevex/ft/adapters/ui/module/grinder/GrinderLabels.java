package ru.mibevex.ft.adapters.ui.module.grinder;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;

/** Label writes with hover text only when the value does not fit. */
final class GrinderLabels {

    private GrinderLabels() {}

    /** Writes text and keeps the overflow tooltip in sync. */
    static void setText(Label label, UiSkin ui, String text) {
        // Unchanged text returns early, which also skips measuring and replacing the tooltip.
        if (label.getText().toString().equals(text)) return;
        label.setText(text);
        // Pref width is measured after setText. Only TextTooltip listeners are swapped, and null
        // is passed when the text fits.
        HudTooltip.replace(label, l -> l instanceof TextTooltip, label.getPrefWidth() > label.getWidth()
                ? HudTooltip.text(ui, text) : null);
    }
}
