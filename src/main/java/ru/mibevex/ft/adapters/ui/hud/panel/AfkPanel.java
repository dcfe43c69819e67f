/*
 * Shows AFK progress in a panel that stays hidden until start. start records the experience per
 * tick and the tick length and resets the clock. While active, act adds frame time and rewrites
 * all three labels each frame; stop hides the panel. The experience and time texts come from
 * AfkTally using whole elapsed seconds.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.AfkTally;
import ru.mibevex.ft.adapters.ui.hud.HudAnchor;
import ru.mibevex.ft.adapters.ui.hud.HudPanel;

/** AFK progress readout: experience gained, elapsed time and hero level. */
public final class AfkPanel extends HudPanel {

    private static final String PACK = "gua";
    /**
     * Suffix appended after the experience figure.
     */
    private static final String EXPERIENCE = "Опыт";

    private final Label score = label("scoreTxt");
    private final Label time = label("timeTxt");
    private final Label level = label("lvTxt");

    /**
     * Kept while other code hides the panel, so restore shows it again only if a session is
     * running.
     */
    private boolean active;
    private float elapsed;
    private int exp;
    private int tickSeconds;
    private int heroLevel;

    public AfkPanel(final UiAssets assets) {
        super(assets, PACK, PACK, HudAnchor.right(-259f).bottom(-199f));
        setVisible(false);
    }

    public void start(final int exp, final int tickSeconds) {
        this.exp = exp;
        this.tickSeconds = tickSeconds;
        this.elapsed = 0;
        this.active = true;
        setVisible(true);
        redraw();
    }

    public void stop() {
        active = false;
        setVisible(false);
    }

    public void restore() {
        // Re-applies visibility from active.
        setVisible(active);
    }

    public void showLevel(final int heroLevel) {
        // The level is stored even while inactive, so the next start shows it.
        this.heroLevel = heroLevel;
        if (active) {
            redraw();
        }
    }

    @Override
    public void act(final float delta) {
        super.act(delta);

        if (!active) return;

        elapsed += delta;
        redraw();
    }

    private void redraw() {
        // Truncated to whole seconds; for example, 12.9 becomes 12.
        final int seconds = (int) elapsed;
        score.setText(AfkTally.experience(seconds, tickSeconds, exp) + " " + EXPERIENCE);
        time.setText(AfkTally.time(seconds));
        level.setText(heroLevel);
    }
}
