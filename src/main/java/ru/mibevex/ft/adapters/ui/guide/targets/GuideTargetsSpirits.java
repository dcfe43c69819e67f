/*
 * Registers guide targets for the star-key turntable, the arena, the elite dungeons and the bounty
 * board. Each target is a supplier that looks up a window in GuideSources by key, checks its class
 * and returns a child actor, or null while that window is absent or of another class. The
 * turntable and board lookups also hand the SpiritsGuideSignals callbacks to their window on every
 * resolve. This lets a spin or an instant finish sent from those windows finish the current guide
 * step. The equip window is reached only through the turntable, and every bounty target uses the
 * bar at index 0.
 */
package ru.mibevex.ft.adapters.ui.guide.targets;

import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyBar;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.adapters.ui.module.starkey.EquipWindow;
import ru.mibevex.ft.adapters.ui.module.starkey.TurntableWindow;

/**
 * Гайд-мишени спиритов — star-keys, arena, elite, board.
 *
 * <p>Каждый resolver достаёт открытое окно из {@code GuideSources} по ключу; пока окно
 * не открыто, resolver возвращает null. Окнам колеса и доски заданий при этом
 * навешиваются сигналы {@link SpiritsGuideSignals} (спин и мгновенное завершение).
 */
public final class GuideTargetsSpirits {

    /**
     * Keys passed to GuideSources.window. A lookup whose actor is not of the class noted beside
     * the key yields null, so the target stays unresolved.
     */
    static final String WINDOW_STAR_KEYS = "star-keys";   // TurntableWindow (+ embed EquipWindow)
    static final String WINDOW_ARENA = "arena";           // ArenaScreen
    static final String WINDOW_ELITE = "elite-dungeons";  // EliteWindow
    static final String WINDOW_BOARD = "board";           // BountyWindow

    /**
     * Guide step ids used as registration keys. Steps 55 and 86 are declared in
     * SpiritsGuideSignals instead, which compares them against the current step's start type.
     */
    static final int STARSPRITE_FIRSTGETBTN = 116;
    static final int STARSPRITE_EQUIPBTN = 117;
    /**
     * Registered through registerRectStep with two suppliers rather than one, unlike the other ids
     * here.
     */
    static final int STEP_EQUIP_KEY = 934;
    static final int STARSPRITE_EQUIPVIEW_CLOSEBTN = 118;
    static final int STARSPRITE_TURNTABLE_CLOSEBTN = 119;
    static final int JINGJICHANG_FIRSTHEAD = 47;
    static final int SPORTE_CLOSBTN = 19;
    static final int JINGYING_FIRSTCELL = 121;
    static final int JINGYING_CLOSEBTN = 137;
    static final int GROUPTASK_ACCEPTBTN = 81;
    static final int GROUPTASK_AWARDBTN = 87;
    static final int GROUPTASK_CLOSEBTN = 82;

    private GuideTargetsSpirits() {
    }

    /**
     * Регистрация мишеней спиритов.
     */
    public static void register(GuideTargets guide, GuideSources sources) {
        // Signals are built only when a GuideUseCase exists, because finishStepAt calls it
        // unconditionally. With a null guide the windows still resolve, but no callbacks are
        // attached, so spins and instant finishes signal nothing.
        SpiritsGuideSignals signals = sources.guide() == null ? null : new SpiritsGuideSignals(sources.guide());
        registerStarKeys(guide, sources, signals);
        registerArena(guide, sources);
        registerElite(guide, sources);
        registerBoard(guide, sources, signals);
    }

    private static void registerStarKeys(GuideTargets guide, GuideSources sources, SpiritsGuideSignals signals) {
        // Targets the person at index 0 of the turntable.
        guide.register(SpiritsGuideSignals.STARSPRITE_NOMALBTN, () -> {
            TurntableWindow win = turntable(sources, signals);
            return win == null ? null : win.person(0);
        });
        guide.register(STARSPRITE_FIRSTGETBTN, () -> {
            TurntableWindow win = turntable(sources, signals);
            return win == null ? null : win.firstPutAction();
        });
        guide.register(STARSPRITE_EQUIPBTN, () -> {
            TurntableWindow win = turntable(sources, signals);
            return win == null ? null : win.equipButton();
        });
        // Both suppliers go through equip(), so both return null together while the turntable is
        // closed. The first supplier gives the first key cell; the second gives equip slot 0.
        guide.registerRectStep(STEP_EQUIP_KEY, () -> {
            EquipWindow eq = equip(sources, signals);
            return eq == null ? null : eq.firstKeyCell();
        }, () -> {
            EquipWindow eq = equip(sources, signals);
            return eq == null ? null : eq.slot(0);
        });
        guide.register(STARSPRITE_EQUIPVIEW_CLOSEBTN, () -> {
            EquipWindow eq = equip(sources, signals);
            return eq == null ? null : eq.closeButton();
        });
        guide.register(STARSPRITE_TURNTABLE_CLOSEBTN, () -> {
            TurntableWindow win = turntable(sources, signals);
            return win == null ? null : win.backButton();
        });
    }

    private static void registerArena(GuideTargets guide, GuideSources sources) {
        guide.register(JINGJICHANG_FIRSTHEAD, () -> {
            ArenaScreen screen = arena(sources);
            return screen == null ? null : screen.guideChallenge();
        });
        guide.register(SPORTE_CLOSBTN, () -> {
            ArenaScreen screen = arena(sources);
            return screen == null ? null : screen.townButton();
        });
    }

    private static void registerElite(GuideTargets guide, GuideSources sources) {
        guide.register(JINGYING_FIRSTCELL, () -> {
            EliteWindow win = elite(sources);
            return win == null ? null : win.firstCell();
        });
        guide.register(JINGYING_CLOSEBTN, () -> {
            EliteWindow win = elite(sources);
            return win == null ? null : win.closeButton();
        });
    }

    private static void registerBoard(GuideTargets guide, GuideSources sources, SpiritsGuideSignals signals) {
        guide.register(GROUPTASK_ACCEPTBTN, () -> {
            BountyBar bar = firstBar(sources, signals);
            return bar == null ? null : bar.acceptButton();
        });
        guide.register(SpiritsGuideSignals.GROUPTASK_FINISHBTN, () -> {
            BountyBar bar = firstBar(sources, signals);
            return bar == null ? null : bar.finishNowButton();
        });
        guide.register(GROUPTASK_AWARDBTN, () -> {
            BountyBar bar = firstBar(sources, signals);
            return bar == null ? null : bar.awardButton();
        });
        guide.register(GROUPTASK_CLOSEBTN, () -> {
            BountyWindow win = board(sources, signals);
            return win == null ? null : win.closeButton();
        });
    }

    /**
     * Every resolve passes the spin callback to the window again when signals exist. spinSent()
     * returns the same stored Runnable each time, not a new lambda.
     */
    private static TurntableWindow turntable(GuideSources sources, SpiritsGuideSignals signals) {
        Actor win = sources.window(WINDOW_STAR_KEYS);
        if (!(win instanceof TurntableWindow)) {
            return null;
        }
        TurntableWindow turntable = (TurntableWindow) win;
        if (signals != null) {
            turntable.onSpinSent(signals.spinSent());
        }
        return turntable;
    }

    /**
     * The equip window is taken from the open turntable, never from its own key. Resolving it also
     * re-attaches the spin callback through turntable().
     */
    private static EquipWindow equip(GuideSources sources, SpiritsGuideSignals signals) {
        TurntableWindow turntable = turntable(sources, signals);
        return turntable == null ? null : turntable.equipWindow();
    }

    private static ArenaScreen arena(GuideSources sources) {
        Actor win = sources.window(WINDOW_ARENA);
        return win instanceof ArenaScreen ? (ArenaScreen) win : null;
    }

    private static EliteWindow elite(GuideSources sources) {
        Actor win = sources.window(WINDOW_ELITE);
        return win instanceof EliteWindow ? (EliteWindow) win : null;
    }

    /**
     * Mirrors turntable(): the class check comes first, then the instant-finish callback is passed
     * on each resolve when signals exist.
     */
    private static BountyWindow board(GuideSources sources, SpiritsGuideSignals signals) {
        Actor win = sources.window(WINDOW_BOARD);
        if (!(win instanceof BountyWindow)) {
            return null;
        }
        BountyWindow board = (BountyWindow) win;
        if (signals != null) {
            board.onFinishNowSent(signals.finishNowSent());
        }
        return board;
    }

    /**
     * Always bar 0; a null board gives null without calling bar().
     */
    private static BountyBar firstBar(GuideSources sources, SpiritsGuideSignals signals) {
        BountyWindow win = board(sources, signals);
        return win == null ? null : win.bar(0);
    }
}
