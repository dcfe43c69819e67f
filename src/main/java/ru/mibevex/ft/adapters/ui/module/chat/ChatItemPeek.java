package ru.mibevex.ft.adapters.ui.module.chat;

import ru.mibevex.ft.domain.entity.Item;

/** Which item's details the preview shows — one at a time, and tap-latched. Hover shows an
 *  item while nothing is pinned; a tap pins it, a second tap on the same item dismisses it, and
 *  a tap on another item retargets. {@link #hover} is ignored while the latch is engaged, so
 *  gliding across neighbouring items cannot replace a pinned card.
 *  Pure state — the card widget and every inventory lookup belong to the screen. */
public final class ChatItemPeek {

    private Item shown;                    // the item whose details are up; null = hidden
    private boolean tapped;                // latch: engaged by a tap

    public Item shown() { return shown; }

    /** The cursor is over {@code item} (null for none). Returns whether {@link #shown()}
     *  changed. While the latch is engaged this is a no-op. */
    public boolean hover(Item item) {
        // Hovering the item already shown reports no change. hover(null) hides the card when
        // nothing is pinned.
        if (tapped || item == shown) return false;
        shown = item;
        tapped = false;
        return true;
    }

    /** A tap on {@code item}; null is ignored. Pins it on the first tap, dismisses when the same
     *  pinned item is tapped again, and retargets when another is. Returns whether
     *  {@link #shown()} changed. */
    public boolean tap(Item item) {
        if (item == null) return false;
        // A different item, whether first tap or retarget, opens and pins in one step.
        if (item != shown) { shown = item; tapped = true; return true; }   // open, then pin
        // The item is already shown by hover, so only the latch changes and shown() stays the
        // same.
        if (!tapped) { tapped = true; return false; }                       // pin what hover showed
        // A second tap on the pinned item clears both the card and the latch.
        shown = null;  tapped = false;                                      // same card: off
        return true;
    }

    /** Any press outside the card closes it. Returns whether there was a peek. */
    public boolean pressElsewhere() {
        return reset();
    }

    /** Closes the card and drops the latch. Returns whether a card was shown. */
    public boolean reset() {
        boolean had = shown != null;
        shown = null;  tapped = false;
        return had;
    }
}
