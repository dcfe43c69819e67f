package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.TimedBuff;
import ru.mibevex.ft.domain.service.BuffTimer;
import ru.mibevex.ft.domain.service.GuildBuffIcons;
import ru.mibevex.ft.domain.service.GuildBuffPlan;
import ru.mibevex.ft.domain.service.GuildBuffSeconds;
import ru.mibevex.ft.domain.service.TimedBuffIcons;

/**
 * HUD icon row: the player's guild buffs, then the persistent timed buffs,
 * then the PK death debuff. Guild buff selection is {@link GuildBuffIcons};
 * timed-buff presence is {@link TimedBuffIcons}.
 */
final class GuildBuffIconRow extends Group {
    /** Icon edge length in pixels. */
    static final float SIZE = 25.0f;
    /** Icons per row before wrapping to the next row. */
    static final int COLUMNS = 4;
    /**
     * ROW_STEP is one icon plus one gap, 25 + 6 = 31 pixels between icon origins.
     */
    private static final float GAP = 6.0f;
    private static final float ROW_STEP = SIZE + GAP;
    /** Guild buff icons shown at most. */
    private static final int MAX_GUILD_ICONS = 6;
    private final UiSkin ui;
    private final GameDataRepository gameData;
    private GuildBuffUseCase buffs;
    private GuildUseCase guild;
    private TimedBuffUseCase timed;
    /**
     * A fixed pool of icons is created once and reused. Surplus icons are hidden rather than
     * removed, so refresh never allocates actors.
     */
    private final OutlinedIcon[] icons = new OutlinedIcon[MAX_GUILD_ICONS];
    private final TextTooltip[] tips = new TextTooltip[MAX_GUILD_ICONS];
    /** persistent timed buff icons */
    private final OutlinedIcon[] timedIcons = new OutlinedIcon[TimedBuffIcons.COUNT];
    private final TextTooltip[] timedTips = new TextTooltip[TimedBuffIcons.COUNT];
    /** ~10-minute PK death debuff */
    private final OutlinedIcon deathIcon;
    private final TextTooltip deathTip;
    /** Source of the PK death debuff countdown and the PK map flag. */
    private LocationCombatUseCase combat;
    /**
     * These cached values let act detect a change in the death debuff without rebuilding every
     * frame.
     */
    private boolean deathActive;    // last applied active/inactive color
    /**
     * Holds -1 until the first refreshDeath stores a real value.
     */
    private long deathShown = -1;   // last applied countdown seconds
    /** last countdown seconds shown for each timed icon */
    private final long[] timedShown = new long[TimedBuffIcons.COUNT];
    /**
     * Scratch array reused each frame for the comparison with timedShown, so act allocates
     * nothing.
     */
    private final long[] timedNow = new long[TimedBuffIcons.COUNT];
    /** per-guild-buff countdown-second dirty state */
    private final GuildBuffSeconds seconds = new GuildBuffSeconds();

    GuildBuffIconRow(UiSkin ui, GameDataRepository gameData) {
        this.ui = ui;
        this.gameData = gameData;
        // The group is never rotated or scaled, so children draw straight in parent coordinates.
        setTransform(false);
        // The width spans four icons with no trailing gap: 4 * 31 - 6 = 118. The height is one
        // row; wrapped rows extend below y = 0, outside these bounds.
        setSize(COLUMNS * ROW_STEP - GAP, SIZE);
        // The group itself takes no hits; only the icons do, so their tooltips still fire.
        setTouchable(Touchable.childrenOnly);
        for (int i = 0; i < MAX_GUILD_ICONS; ++i) {
            OutlinedIcon icon = new OutlinedIcon(ui);
            icon.setSize(SIZE, SIZE);
            icon.setVisible(false);
            // Each tooltip starts empty and gets its text on every refresh.
            tips[i] = HudTooltip.text(ui, "");
            icon.addListener(tips[i]);
            icons[i] = icon;
            addActor(icon);
        }
        for (int i = 0; i < timedIcons.length; ++i) {
            OutlinedIcon icon = new OutlinedIcon(ui);
            icon.setSize(SIZE, SIZE);
            icon.setVisible(false);
            timedTips[i] = HudTooltip.text(ui, "");
            icon.addListener(timedTips[i]);
            timedIcons[i] = icon;
            addActor(icon);
        }
        deathIcon = new OutlinedIcon(ui);
        deathIcon.setSize(SIZE, SIZE);
        deathIcon.setDrawable(ui.icon("skill", "50345"));
        deathIcon.setVisible(false);
        deathTip = HudTooltip.text(ui, "");
        deathIcon.addListener(deathTip);
        addActor(deathIcon);
    }

    private static final String SOLAR_ICON_PATH = "map/west/solar_trials/";

    /**
     * Place an icon in the row/column grid. Row 0 (indices 0 to
     * {@link #COLUMNS} - 1) sits at y = 0, extending rightward; further rows
     * stack downward.
     */
    private void place(Image icon, int index) {
        // Index 5 lands in column 1, row 1, at (31, -31).
        icon.setPosition((index % COLUMNS) * ROW_STEP,
            -(index / COLUMNS) * ROW_STEP);
    }

    /**
     * Watch the PK death debuff (its countdown comes from
     * {@link LocationCombatUseCase#debuffRemaining}) and show it after all guild
     * and timed buff icons. Safe to call again on a session reconnect.
     */
    void watchDeathDebuff(LocationCombatUseCase combat) {
        this.combat = combat;
        refresh();
    }

    /** Watch the persistent timed buffs beside guild buffs. */
    void watchTimed(TimedBuffUseCase timed) {
        this.timed = timed;
        refresh();
    }

    /** Start tracking guild buffs. Safe to call again on a session reconnect. */
    void watch(GuildBuffUseCase buffs, GuildUseCase guild) {
        this.buffs = buffs;
        this.guild = guild;
        refresh();
    }

    /** Rebuild after any guild or timed-buff state change. */
    void refresh() {
        // Order matters: each step returns the next free slot, so timed icons follow guild icons
        // and the death icon comes last.
        int after = refreshTimed(refreshGuild());
        // The death icon trails all active buffs in the row.
        refreshDeath(after);
    }

    /**
     * Lists up to {@link #MAX_GUILD_ICONS} buffs; extra buffs stay hidden.
     *
     * @return number of guild icons shown
     */
    private int refreshGuild() {
        if (buffs == null) return 0;
        // Records the seconds now shown, so seconds.changed in act compares against what is on
        // screen.
        seconds.mark(buffs::remainingMs);

        List<GuildBuffIcons.Icon> row = GuildBuffIcons.row(guild.myGuild(), buffs.buffs(), buffs::remainingMs, gameData::guildBuff, gameData::guildLevel);
        for (int i = 0; i < icons.length; ++i) {
            if (i < row.size()) {
                GuildBuffIcons.Icon icon = row.get(i);
                place(icons[i], i);
                icons[i].setDrawable(ui.icon("role", icon.region()));
                HudTooltip.setText(tips[i], icon.tooltip());
                // Resize a tooltip that is currently shown to its new text.
                if (tips[i].getContainer().hasParent()) tips[i].getContainer().pack();
                icons[i].setVisible(true);
            } else if (icons[i].isVisible()) {
                tips[i].hide();
                icons[i].setVisible(false);
            }
            // Only shown icons get a new band; hidden ones keep their last band.
            if (i < row.size()) {
                int id = row.get(i).id();
                // Minutes convert to milliseconds in long arithmetic: 90 minutes gives 5,400,000
                // ms.
                int minutes = GuildBuffPlan.initialMinutes(gameData.guildBuff(id), buffs.buffs().levelBasedStamina());
                icons[i].lifetime(buffs.remainingMs(id), minutes * 60000L);
            }
        }
        // Capped at the pool size, so timed icons start right after the last guild icon actually
        // shown.
        return Math.min(row.size(), icons.length);
    }

    /**
     * Shows the timed buffs after the guild icons.
     *
     * @return next free icon slot after the timed icons
     */
    private int refreshTimed(int after) {
        if (timed == null) return after;

        List<TimedBuffIcons.Icon> row = TimedBuffIcons.row(timed);
        // Stores the seconds shown now; timedChanged compares later readings against them.
        TimedBuffIcons.seconds(timed, timedShown);
        long now = timed.nowMs();
        for (int i = 0; i < timedIcons.length; ++i) {
            if (i < row.size()) {
                TimedBuffIcons.Icon icon = row.get(i);
                timedIcons[i].setDrawable(timedDrawable(icon));
                place(timedIcons[i], after + i);
                HudTooltip.setText(timedTips[i], icon.tip());
                if (timedTips[i].getContainer().hasParent()) timedTips[i].getContainer().pack();
                timedIcons[i].setVisible(true);
                TimedBuff buff = timed.active(icon.id());
                // With no active buff, remaining is 0, and the band comes from that.
                timedIcons[i].lifetime(buff == null ? 0L : buff.remainingMs(now), icon.durationMs());
            } else if (timedIcons[i].isVisible()) {
                timedTips[i].hide();
                timedIcons[i].setVisible(false);
            }
        }
        // The death icon is placed at this slot.
        return after + row.size();
    }

    /** Role-atlas icons normally; solar_trials has no atlas and uses PNG files. */
    private Drawable timedDrawable(TimedBuffIcons.Icon icon) {
        if (!icon.solarTrial()) return ui.icon("role", icon.region());
        String path = SOLAR_ICON_PATH + icon.region() + ".png";
        // Returns null until the PNG is both ready and present; a later refresh swaps in the
        // picture.
        return ui.source().fileReady(path) && ui.source().present(path) ? ui.picture(path) : null;
    }

    /** Remaining PK death debuff, rounded up to whole milliseconds. */
    private long deathRemainingMs() {
        // Seconds become milliseconds rounded up: 1.2341 s gives 1235 ms. Any positive remainder
        // therefore stays above zero and keeps the icon visible.
        return combat == null ? 0L : (long) Math.ceil(combat.debuffRemaining() * 1000.0);
    }

    /**
     * Rebuilds the death icon (tooltip, color, lifecycle band) from the current
     * combat state, placed after the last guild/timed buff.
     */
    private void refreshDeath(int after) {
        long remaining = deathRemainingMs();
        // Caches the shown second and the PK map state, so act rebuilds only when either changes.
        deathShown = BuffTimer.seconds(remaining);
        deathActive = combat != null && combat.pvpMap();
        deathIcon.setVisible(remaining > 0L);
        if (remaining > 0L) {
            place(deathIcon, after);
            deathIcon.setColor(deathActive ? Color.SALMON : Color.GRAY);
            HudTooltip.setText(deathTip, BuffTimer.deathTooltip(deathActive, remaining));
            if (deathTip.getContainer().hasParent()) deathTip.getContainer().pack();
        } else {
            deathTip.hide();
        }
        // The band is measured against a fixed 600000 ms, which is 10 minutes.
        deathIcon.lifetime(remaining, 600000L);
    }

    /** @return true when any timed buff countdown rounds to a different second */
    private boolean timedChanged() {
        TimedBuffIcons.seconds(timed, timedNow);
        for (int i = 0; i < timedNow.length; ++i) {
            if (timedNow[i] != timedShown[i]) return true;
        }
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // One refresh rebuilds guild, timed and death icons together, so later checks are skipped
        // once any earlier one fires.
        if (buffs != null && seconds.changed(buffs::remainingMs)) {
            refresh();
        } else if (timed != null && timedChanged()) {
            refresh();
        } else if (BuffTimer.seconds(deathRemainingMs()) != deathShown
            || (combat != null && combat.pvpMap() != deathActive)) {
            // Rebuild only when the death countdown second or the PK map state changes.
            refresh();
        }
    }

    /**
     * Buff icon with a 2-pixel edge in its current lifecycle color.
     */
    static final class OutlinedIcon extends Image {
        private BuffTimer.Band band = BuffTimer.Band.NONE;
        private final Drawable line;

        OutlinedIcon(UiSkin ui) {
            this.line = ui.skin().getDrawable("white");
        }

        void lifetime(long remainingMs, long durationMs) {
            band = BuffTimer.band(remainingMs, durationMs);
        }

        /** Current outline band. */
        BuffTimer.Band band() {
            return band;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (band == BuffTimer.Band.NONE) return;

            // The batch color is saved and restored below; otherwise later actors would draw with
            // the outline tint.
            float saved = batch.getPackedColor();
            Color color = band == BuffTimer.Band.GREEN ? Color.GREEN
                : band == BuffTimer.Band.ORANGE ? Color.ORANGE : Color.RED;
            // The outline runs at 65% opacity and also follows parent and actor alpha, so fades
            // apply to it.
            batch.setColor(color.r, color.g, color.b, 0.65f * parentAlpha * getColor().a);

            float x = getX();
            float y = getY();
            float w = getWidth();
            float h = getHeight();
            // The edges are drawn bottom, top, left, right. Sides span h - 4 between the top and
            // bottom strips, so the corners are not drawn twice and do not look darker. A 25-pixel
            // icon gets 21-pixel sides.
            line.draw(batch, x, y, w, 2f);
            line.draw(batch, x, y + h - 2f, w, 2f);
            line.draw(batch, x, y + 2f, 2f, h - 4f);
            line.draw(batch, x + w - 2f, y + 2f, 2f, h - 4f);
            batch.setPackedColor(saved);
        }
    }
}
