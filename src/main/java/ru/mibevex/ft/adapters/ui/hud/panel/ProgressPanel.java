package ru.mibevex.ft.adapters.ui.hud.panel;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.HudAnchor;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudPanel;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * XP bar with the shop entry and the auto-play button.
 */
public final class ProgressPanel extends HudPanel {
    private final HudBar experience;
    private float fraction;
    private int level;
    private boolean afk;
    private boolean darkWorld;
    /** Battlefield gate for the auto-play button. */
    private boolean battlefield;
    /** Hidden until {@link #AUTO_PLAY_LEVEL}. */
    private final HudButton autoPlay;

    public ProgressPanel(UiAssets assets, HudActions actions) {
        super(assets, "progressBar", HudAnchor.right(-797).bottom(-80));
        experience = bar("bar");
        button("shopBtn", actions::openShop);
        autoPlay = button("guaBtn", actions::toggleAfk);
        // Hidden until a level at or above AUTO_PLAY_LEVEL arrives.
        autoPlay.setVisible(false);
    }

    public void show(PlayerStats stats) {
        fraction = stats.expFraction();
        experience.setFraction(fraction);
        // Stats with level 0 or below keep the previous level and leave the button as it is.
        if (stats.level() > 0) {
            level = stats.level();
            showAutoPlay();
        }
    }

    /** Dark-world gate: hides the auto-play button. */
    public void dark(boolean on) {
        darkWorld = on;
        showAutoPlay();
    }

    /** An active AFK session hides the auto-play button. */
    public void afk(boolean on) {
        this.afk = on;
        showAutoPlay();
    }

    /** A battlefield hides the auto-play button (like {@link #afk}). */
    public void battlefield(boolean on) {
        battlefield = on;
        showAutoPlay();
    }

    /** Show auto-play only outside dark world, battlefield and AFK, from {@link #AUTO_PLAY_LEVEL}. */
    private void showAutoPlay() {
        // All four gates must pass; any one of them hides the button.
        autoPlay.setVisible(!afk && !darkWorld && !battlefield && level >= AUTO_PLAY_LEVEL);
    }

    /** Lowest level at which the auto-play button is shown. */
    private static final int AUTO_PLAY_LEVEL = 30;

    /** A level change is cached then re-evaluated by {@link #showAutoPlay()}. */
    public void show(int level) {
        this.level = level;
        showAutoPlay();
    }

    /** The leading edge of the experience fill — the fly target. */
    public float targetX() {
        // The fill edge is rounded to a whole pixel: width 200 at fraction 0.25 gives bar x + 50.
        // The y coordinate is the bar's vertical middle.
        return frameX(experience.getX() + Math.round(experience.getWidth() * fraction),
            experience.getY() + experience.getHeight() * 0.5f);
    }

    public float targetY() {
        return frameY(experience.getX() + Math.round(experience.getWidth() * fraction),
            experience.getY() + experience.getHeight() * 0.5f);
    }
}
