package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;

public final class CurrencyLabels {
    private CurrencyLabels() {
    }

    public static void clear(final Label label) {
        label.setText("");
        // Text and tooltip are cleared together, so no stale exact number stays on hover.
        HudTooltip.clearNumber(label);
    }

    /// The amount in a bounded cell: whole, or shortened until it fits the label's width.
    public static void set(final Label label, final long amount) {
        // Ellipsis trims whatever still overflows after shortening.
        label.setEllipsis(true);
        label.setText(MoneyText.fit(amount, shown -> {
            label.setText(shown);
            // Compares against the current width, so the label must be sized before this call;
            // each probe overwrites the text.
            return label.getPrefWidth() <= label.getWidth();
        }));
    }

    /// As {@link #set(Label, long)}, with the exact count one hover away.
    public static void set(final Label label, final long amount, final UiSkin ui) {
        set(label, amount);
        HudTooltip.number(ui, label, amount);
    }

    /// As {@link #set(Label, long, UiSkin)}, with {@code prefix} and {@code suffix} around the amount;
    /// the amount is shortened to what the whole text leaves of the width.
    public static void set(final Label label, final long amount, final String prefix, final String suffix, final UiSkin ui) {
        label.setEllipsis(true);
        // Probed as "prefix + amount + suffix", exactly as it is set afterwards.
        final String shown = MoneyText.fit(amount, body -> {
            label.setText(prefix + body + suffix);
            return label.getPrefWidth() <= label.getWidth();
        });
        label.setText(prefix + shown + suffix);
        // The tooltip shows the unshortened amount inside the same prefix and suffix.
        HudTooltip.number(ui, label, prefix + amount + suffix);
    }
}
