package ru.mibevex.ft.adapters.ui.guide.targets;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.GuideStep;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.GuideStepChanged;
import ru.mibevex.ft.domain.event.PartyChanged;

/**
 * Guide signals of the character beat: {@code EQUIP} once the player's own hero wears a full set, and
 * {@code EQUIP_BOLA} once the partner shown in the party window does. Also arms the party window reopen
 * for the shortcut step.
 */
final class CharacterGuideSignals {

    /** Supplies the role id of the hero the party window shows. */
    interface Shown {
        int roleId();
    }

    /** Role id reported while no party window is shown. */
    static final int NO_ROLE = -1;

    /** How many items after the first must share its quality. */
    static final int SAME_AFTER_FIRST = 5;

    /** Start type of the step that opens the party window from the shortcut. */
    static final int SHORTCUT_PARTNER = 3;

    private final GuideUseCase guide;
    private final Shown shown;

    // The last party list received.
    private List<Partner> partners = Collections.emptyList();
    // Set when the shortcut step starts, cleared once taken or when no step is current.
    private boolean heroPending;

    CharacterGuideSignals(GuideUseCase guide, Shown shown) {
        this.guide = guide;
        this.shown = shown;
    }

    void subscribe(EventBus bus) {
        bus.subscribe(PartyChanged.class, e -> partyChanged(e.partners()));
        bus.subscribe(GuideStepChanged.class, e -> stepChanged());
    }

    /** The open-once latch - true exactly once per {@code SHORTCUT_PARTNER} arm, on the first open after it. */
    boolean takeHeroPending() {
        // Reading and clearing in one call means two lookups after one arm get true and then
        // false.
        boolean armed = heroPending;
        heroPending = false;
        return armed;
    }

    private void partyChanged(List<Partner> next) {
        // A null list is stored as empty, so the loops in checkEquip never meet a null list.
        this.partners = next == null ? Collections.emptyList() : next;
        checkEquip();
    }

    /** Arms the reopen on the shortcut step and rechecks the equipment against the new step. */
    private void stepChanged() {
        GuideStep step = guide.current();
        if (step == null) {
            // With no current step, a pending reopen is dropped, so a later open does not switch
            // the window back.
            heroPending = false;
            return;
        }
        if (step.startType() == SHORTCUT_PARTNER) {
            heroPending = true;
        }
        checkEquip();
    }

    private void checkEquip() {
        // Nothing is signalled while the guide is not running, but the stored party list is kept
        // for the next check.
        if (!guide.running()) return;
        for (Partner p : partners) {
            if (p != null && p.self() && fullSet(p)) {
                guide.signal(GuideSignal.EQUIP);
                // At most one EQUIP per check, even if several own entries qualify.
                break;
            }
        }
        // EQUIP_BOLA looks at the hero the open party window shows, other than the player.
        int shownId = shown.roleId();
        // With no party window shown EQUIP_BOLA cannot fire; EQUIP above has already been checked.
        if (shownId == NO_ROLE) return;
        for (Partner p : partners) {
            if (p != null && p.roleId() == shownId && !p.self() && fullSet(p)) {
                guide.signal(GuideSignal.EQUIP_BOLA);
                return;
            }
        }
    }

    /** {@code true} when every worn item is present and exactly five after the first share the first one's
     *  quality. */
    static boolean fullSet(Partner partner) {
        List<Item> worn = partner.equips();
        if (worn == null || worn.isEmpty()) return false;
        int quality = 0;
        int matching = 0;
        // Example: qualities 4,4,4,4,4,4 give 5 matches and a full set. 4,4,4,4,4,4,2 also passes.
        // Seven items all at 4 give 6 and fail, and so do five items.
        for (int i = 0; i < worn.size(); i++) {
            Item item = worn.get(i);
            // One null slot rejects the whole set.
            if (item == null) return false;
            if (i == 0) {
                quality = item.quality();
            } else if (item.quality() == quality) {
                matching++;
            }
        }
        return matching == SAME_AFTER_FIRST;
    }
}
