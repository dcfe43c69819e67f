package ru.mibevex.ft.adapters.ui.guide.targets;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.PartyChanged;

/**
 * Magic beat: targets in the magic window and the forge window, and the magic signals derived from
 * {@link PartyChanged}. Every target re-resolves the shown window at lookup time.
 */
public final class GuideTargetsMagic {

    // MagicWindow
    static final int MAGIC_CLOSE      = 65;
    /** [133] The magic window's hero tile. */
    static final int MAGIC_FIRST      = 133;

    /** [134] The magic window's fusion tab. */
    static final int MAGIC_TAB_COMBIN = 134;

    /** [135] The forge window's magic tab. */
    static final int MAGIC_TAB_AOYI   = 135;

    /** [153] The magic window's ultimate tab. */
    static final int MAGIC_AOYILIST_TAB = 153;

    /** [48] The upgrade button of the magic window's first slot. */
    static final int MAGIC_LVUPBTN = 48;

    // ForgeWindow
    /** [62] The forge window's first formula. */
    static final int AOYI_FIRST       = 62;
    /** [61] The forge window's OK button. */
    static final int AOYI_BTN         = 61;

    /** Tag the magic window is shown under. */
    static final String WINDOW_MAGIC = "magic";

    /** Tag the forge window is shown under. */
    static final String WINDOW_FORGE = "magic-forge";

    /** Index of the second magic slot. */
    private static final int SECOND_SLOT = 1;
    /** [52] Bag cell into the first slot. */
    static final int STEP_FIRST_SLOT  = 52;
    /** [906] Bag cell into the second slot. */
    static final int STEP_SECOND_SLOT = 906;

    /** [348] Bag cell into slot 3. */
    static final int STEP_ULTIMATE_SLOT = 348;

    /** Party position of the Bola partner. */
    private static final int BOLA_POSITION = 1;

    private GuideTargetsMagic() { }

    public static void register(GuideTargets targets, GuideSources sources) {
        // Each inMagic call builds a new lookup that finds the shown magic window again at every
        // lookup.
        targets.register(MAGIC_CLOSE, inMagic(sources, MagicWindow::closeButton));
        targets.register(MAGIC_FIRST, inMagic(sources, MagicWindow::heroTile));
        targets.register(MAGIC_TAB_COMBIN, inMagic(sources, MagicWindow::fusionTab));
        targets.register(MAGIC_AOYILIST_TAB, inMagic(sources, MagicWindow::ultimateTab));
        // Only the first slot's upgrade button is targeted.
        targets.register(MAGIC_LVUPBTN, inMagic(sources, window -> window.slotUpgradeButton(0)));
        targets.register(AOYI_FIRST, inForge(sources, ForgeWindow::firstFormula));
        targets.register(AOYI_BTN, inForge(sources, ForgeWindow::okButton));
        // Tab 135 is looked up in the forge window, not the magic window.
        targets.register(MAGIC_TAB_AOYI, inForge(sources, ForgeWindow::magicTab));

        // Slots 0, 1 and 3 each get a drag step from their bag cell to their socket.
        intoSlot(targets, sources, STEP_FIRST_SLOT, 0);
        intoSlot(targets, sources, STEP_SECOND_SLOT, SECOND_SLOT);
        intoSlot(targets, sources, STEP_ULTIMATE_SLOT, 3);

        signals(sources);
    }

    /** A drag step from the bag cell for {@code slot} onto that slot's socket. */
    private static void intoSlot(GuideTargets targets, GuideSources sources, int stepId, int slot) {
        // The first lookup is the drag source and the second the drop target. Both resolve null
        // while the magic window is not shown.
        targets.registerRectStep(stepId, inMagic(sources, window -> window.bagCellFor(slot)),
                inMagic(sources, window -> window.slotSocket(slot)));
    }

    /** A magic window part, re-resolved at lookup time. */
    private static GuideTargets.Lookup inMagic(GuideSources sources, MagicPart part) {
        return () -> {
            MagicWindow w = magic(sources);
            return w == null ? null : part.of(w);
        };
    }

    private static GuideTargets.Lookup inForge(GuideSources sources, ForgePart part) {
        return () -> {
            Actor actor = sources.window(WINDOW_FORGE);
            return actor instanceof ForgeWindow w ? part.of(w) : null;
        };
    }

    private interface MagicPart {
        Actor of(MagicWindow window);
    }

    private interface ForgePart {
        Actor of(ForgeWindow window);
    }

    private static MagicWindow magic(GuideSources sources) {
        Actor actor = sources.window(WINDOW_MAGIC);
        return actor instanceof MagicWindow w ? w : null;
    }

    // === signals ===

    /**
     * @see PartyChanged
     * @see #partySignals
     * @see SnapshotWatch
     */
    private static void signals(GuideSources sources) {
        EventBus bus = sources.bus();
        GuideUseCase guide = sources.guide();
        if (bus == null || guide == null) return;
        // One watch per subscription, so freshness is judged only against the previous
        // PartyChanged list.
        final SnapshotWatch watch = new SnapshotWatch();
        bus.subscribe(PartyChanged.class, e -> {
            // fresh is taken once per event. A second call for the same list would report false.
            boolean fresh = watch.fresh(e.partners());
            // The fighter the open magic window shows, if any.
            MagicWindow open = magic(sources);
            // self is the window's shown fighter, null while no magic window is shown.
            Partner self = open == null ? null : open.shownFighter();
            for (GuideSignal signal : partySignals(e.partners(), fresh, self)) {
                guide.signal(signal);
            }
        });
    }

    /**
     * The magic signals one party update implies. The partner checks run only for a new party list.
     */
    static List<GuideSignal> partySignals(List<Partner> partners, boolean fresh, Partner self) {
        List<GuideSignal> signals = new ArrayList<>();
        // The shown fighter holds a magic in the second slot.
        if (self != null && self.magicAt(SECOND_SLOT) != null) {
            signals.add(GuideSignal.EQUIP_TWO_MAGIC);
        }
        // A null list is treated like a repeated one: only the second slot check applies.
        if (!fresh || partners == null) return signals;
        // The Bola partner holds a magic.
        for (Partner p : partners) {
            // Only the first partner at position 1 with a magic counts, so at most one BOLA_SKILL
            // per update.
            if (p != null && p.position() == BOLA_POSITION && hasMagic(p)) {
                signals.add(GuideSignal.BOLA_SKILL);
                break;
            }
        }
        // The player's own hero holds a magic.
        for (Partner p : partners) {
            if (p != null && p.self() && hasMagic(p)) {
                signals.add(GuideSignal.EQUIP_AOYI);
                break;
            }
        }
        // Order is EQUIP_TWO_MAGIC, BOLA_SKILL, EQUIP_AOYI, each at most once. Example: a fresh
        // list where both qualify gives all three.
        return signals;
    }

    private static boolean hasMagic(Partner p) {
        // A null or empty magic() counts as no magic.
        return p.magic() != null && !p.magic().isEmpty();
    }

    /**
     * Tells a new party list from the one seen last.
     */
    static final class SnapshotWatch {
        private List<Partner> last;

        /** Reference identity, never content. */
        boolean fresh(List<Partner> partners) {
            // Example: the same list instance twice gives true, then false. An equal but new list
            // gives true. last starts null, so a first null list gives false.
            boolean fresh = partners != last;
            last = partners;
            return fresh;
        }
    }
}
