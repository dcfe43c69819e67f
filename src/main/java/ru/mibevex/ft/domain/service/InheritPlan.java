/*
 * Drives a partner-inheritance screen. It builds candidates (non-self partners sorted by roleId)
 * and keeps a donor and a recipient pick that name two different candidates. It finds the card
 * stack in the bag and checks whether the bag can take back the donor's equipment. Picks are
 * roleIds, not list indexes, with NONE for no pick. pair and step expect the list from candidates,
 * so their order matches the screen. refusal and question build the texts shown before confirming.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;

public final class InheritPlan {

    public static final int NONE = -1;
    public static final int MIN_PARTNERS = 2;

    public static final String TOO_FEW = "Менее 2 партнеров, нельзя передать.";
    public static final String CARD_GONE = "Карта наследия не найдена";
    public static final String DONE = "Наследие партнера сохраняется!";

    private InheritPlan() {}

    public static List<Partner> candidates(List<Partner> partners) {
        List<Partner> out = new ArrayList<Partner>();
        if (partners == null) {
            return out;
        }
        for (Partner p : partners) {
            if (p != null && !p.self()) {
                out.add(p);
            }
        }
        // Sorting by roleId gives the fixed order that step walks through.
        Collections.sort(out, new Comparator<Partner>() {
            @Override
            public int compare(Partner a, Partner b) {
                return Integer.compare(a.roleId(), b.roleId());
            }
        });
        return out;
    }

    public static String openRefusal(List<Partner> partners) {
        // null means the screen may open, which needs at least two candidates.
        return candidates(partners).size() < MIN_PARTNERS ? TOO_FEW : null;
    }

    public static int[] pair(List<Partner> candidates, int selectedDonor,
            int selectedRecipient) {
        if (candidates == null || candidates.size() < MIN_PARTNERS) {
            return new int[]{NONE, NONE};
        }
        int donor = indexOf(candidates, selectedDonor);
        // indexOf only checks membership; the kept value is the roleId itself.
        donor = donor < 0 ? NONE : selectedDonor;
        int recipient = indexOf(candidates, selectedRecipient);
        // When both sides name the same roleId the donor keeps it: donor 7 and recipient 7 give
        // donor 7 and the first other candidate as recipient.
        recipient = recipient < 0 || selectedRecipient == donor ? NONE : selectedRecipient;
        if (donor == NONE) {
            // A missing pick is filled with the first candidate whose roleId differs from the
            // other side.
            donor = firstExcept(candidates, recipient);
        }
        if (recipient == NONE) {
            recipient = firstExcept(candidates, donor);
        }
        return new int[]{donor, recipient};
    }

    /**
     * The pressed side advances one step along {@code candidates}; the other side is its
     * current pick and must be skipped.
     */
    public static int[] step(List<Partner> candidates, int selectedDonor,
            int selectedRecipient, boolean donorSide, int dir) {
        int count = candidates == null ? 0 : candidates.size();
        if (count < MIN_PARTNERS) {
            return new int[]{selectedDonor, selectedRecipient};
        }
        int moving = donorSide ? selectedDonor : selectedRecipient;
        int anchored = donorSide ? selectedRecipient : selectedDonor;
        int position = indexOf(candidates, moving);
        // A pick not in the list starts at the first entry going forward or the last going back;
        // otherwise it wraps, so position 0 with dir -1 among 4 becomes 3.
        position = position < 0 ? (dir > 0 ? 0 : count - 1)
                : Math.floorMod(position + dir, count);
        if (candidates.get(position).roleId() == anchored) {
            if (count == 2) {
                // With two candidates the step simply swaps them.
                return new int[]{selectedRecipient, selectedDonor};
            }
            // The anchored pick is skipped by one further step in the same direction.
            position = Math.floorMod(position + dir, count);
        }
        int newPick = candidates.get(position).roleId();
        return donorSide ? new int[]{newPick, selectedRecipient}
                : new int[]{selectedDonor, newPick};
    }

    public static int percent(ItemConfig config) {
        return config == null ? 0 : config.dropListId();
    }

    public static Item card(Bag bag, int selectedPosition, int cardItemId) {
        if (bag == null) {
            return null;
        }
        // The selected bag slot is preferred when it holds the card with a positive count;
        // otherwise the stack at the lowest position is used.
        Item selected = bag.item(selectedPosition);
        if (selected != null && selected.itemId() == cardItemId && selected.num() > 0) {
            return selected;
        }
        Item found = null;
        for (Item item : bag.items()) {
            if (item != null && item.itemId() == cardItemId && item.num() > 0
                    && (found == null || item.position() < found.position())) {
                found = item;
            }
        }
        return found;
    }

    /** Cells the bag must gain before the donor's equipment can go back into it. */
    public static int missingCells(Bag bag, Partner donor, Item card) {
        if (bag == null || donor == null) {
            return 0;
        }
        int wearing = donor.equips() == null ? 0 : donor.equips().size();
        // Using up the last card of a stack frees its cell; a larger stack keeps it.
        int freedByConsuming = card != null && card.num() == 1 ? 1 : 0;
        // For example, size 30 with 28 items and a single card gives capacity 3, so a donor
        // wearing 5 items is 2 cells short. A negative capacity is treated as 0.
        int capacity = bag.size() - bag.items().size() + freedByConsuming;
        return Math.max(0, wearing - Math.max(capacity, 0));
    }

    public static String refusal(Bag bag, Partner donor, Partner recipient, Item card,
            String donorName) {
        // Picking the same roleId on both sides is reported with the same message as having too
        // few partners.
        if (donor == null || recipient == null || donor.roleId() == recipient.roleId()) {
            return TOO_FEW;
        }
        if (card == null) {
            return CARD_GONE;
        }
        int missing = missingCells(bag, donor, card);
        if (missing > 0) {
            return "Снаряжение «" + donorName + "» вернётся в сумку — освободите в ней ещё "
                    + missing + " яч.";
        }
        return null;
    }

    /** A recipient already at the hero's level or above cannot grow from the exchange. */
    public static boolean capped(Partner recipient, int heroLevel) {
        // A self recipient or a non-positive hero level never counts as capped.
        return recipient != null && !recipient.self() && heroLevel > 0
                && recipient.level() >= heroLevel;
    }

    public static String question(String donorName, String recipientName, boolean capped) {
        String text = "Хотите перевести " + donorName + " на " + recipientName + ", "
                + donorName + " исчезнет";
        return capped
                ? text + "\n" + recipientName + " уже на уровне главного героя: уровень"
                        + " не вырастет, и перенесённый опыт пропадёт."
                : text;
    }

    static int indexOf(List<Partner> candidates, int roleId) {
        if (roleId == NONE) {
            // NONE returns at once without scanning; otherwise the result is the first index with
            // that roleId, or NONE.
            return NONE;
        }
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).roleId() == roleId) {
                return i;
            }
        }
        return NONE;
    }

    private static int firstExcept(List<Partner> candidates, int forbidden) {
        for (Partner p : candidates) {
            if (p.roleId() != forbidden) {
                return p.roleId();
            }
        }
        return NONE;
    }
}
