package ru.mibevex.ft.adapters.ui.guide.targets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.party.TrainingPanel;

/**
 * Character beat: the party window's close button and shelf cell, and the buttons of its training panel. Every
 * target re-resolves the shown window at lookup time and resolves {@code null} while it is not shown.
 */
public final class GuideTargetsCharacter {

    /** [10] The party window's close button. */
    static final int PARTNER_CLOSE = 10;

    /** [76] The party window's shelf cell. */
    static final int STEP_EQUIP_SHELF = 76;

    /** [25] The training panel's simple mode button. */
    static final int PARTNER_TRAIN_SIMPLE = 25;

    /** [26] The training panel's train button. */
    static final int PARTNER_TRAIN_SUREBTN = 26;

    /** [27] The training panel's save button. */
    static final int PARTNER_TRAIN_SUREBTN_OK = 27;

    /** Tag the party window is shown under. */
    static final String WINDOW_PARTY = "party";

    private GuideTargetsCharacter() { }

    public static void register(GuideTargets targets, GuideSources sources) {
        // Signals exist only with both bus and guide. Otherwise signals stays null, targets still
        // resolve and party() never switches the window back.
        CharacterGuideSignals signals = null;
        if (sources.bus() != null && sources.guide() != null) {
            // The shown role is read at each check, so it follows whichever party window is shown
            // when the event arrives.
            signals = new CharacterGuideSignals(sources.guide(), () -> shownRole(sources));
        }
        if (signals != null) {
            signals.subscribe(sources.bus());
        }
        registerEquipment(targets, sources, signals);
        registerTraining(targets, sources, signals);
    }

    // === 10 / 76 ===

    private static void registerEquipment(GuideTargets targets, GuideSources sources, CharacterGuideSignals signals) {
        // Every lookup goes through party(), so whichever target is looked up first after the arm
        // takes the latch.
        targets.register(PARTNER_CLOSE, () -> { PartyWindow w = party(sources, signals); return w == null ? null : w.closeButton(); });
        targets.registerRectStep(STEP_EQUIP_SHELF,
                () -> { PartyWindow w = party(sources, signals); return w == null ? null : w.shelfCell(); });
    }

    // === 25 / 26 / 27 ===

    private static void registerTraining(GuideTargets targets, GuideSources sources, CharacterGuideSignals signals) {
        targets.register(PARTNER_TRAIN_SIMPLE,
                () -> { TrainingPanel t = training(sources, signals); return t == null ? null : t.simpleModeButton(); });
        targets.register(PARTNER_TRAIN_SUREBTN,
                () -> { TrainingPanel t = training(sources, signals); return t == null ? null : t.trainButton(); });
        targets.register(PARTNER_TRAIN_SUREBTN_OK,
                () -> { TrainingPanel t = training(sources, signals); return t == null ? null : t.saveButton(); });
    }

    /** The open party window's training panel. */
    private static TrainingPanel training(GuideSources sources, CharacterGuideSignals signals) {
        // Going through party() means a training panel lookup can also take the latch.
        PartyWindow party = party(sources, signals);
        return party == null ? null : party.training();
    }

    /**
     * The shown party window; on the first lookup after the shortcut step it is switched back to the hero and
     * its tab.
     */
    private static PartyWindow party(GuideSources sources, CharacterGuideSignals signals) {
        PartyWindow party = shownParty(sources);
        // The window is checked before the latch is taken. Thanks to the short-circuit, a lookup
        // with no window shown leaves the latch armed.
        if (party != null && signals != null && signals.takeHeroPending()) {
            // The switch is only queued, so this lookup still returns the window with its current
            // hero and tab.
            openAsOriginal(party);
        }
        return party;
    }

    /** The open party window, or {@code null} while none is shown or it is another panel. */
    private static PartyWindow shownParty(GuideSources sources) {
        Actor actor = sources.window(WINDOW_PARTY);
        // Any other actor shown under the tag resolves null.
        return actor instanceof PartyWindow party ? party : null;
    }

    /** The open party window's hero, or {@link CharacterGuideSignals#NO_ROLE} while none is shown. */
    private static int shownRole(GuideSources sources) {
        PartyWindow party = shownParty(sources);
        return party == null ? CharacterGuideSignals.NO_ROLE : party.shownRoleId();
    }

    /** Selects the hero and its tab on the window's next action pass. */
    private static void openAsOriginal(PartyWindow party) {
        RunnableAction reopen = new RunnableAction();
        reopen.setRunnable(new Runnable() {
            @Override
            public void run() {
                party.selectHero();
                party.selectTab(true);
            }
        });
        // The runnable runs when the window next acts. The lookup has already returned by then.
        party.addAction(reopen);
    }
}
