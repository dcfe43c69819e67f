package ru.mibevex.ft.adapters.ui.spine;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.ClippingAttachment;

/** Which scheme a skeleton must be requested in.
 *
 * <p>A skeleton that colour-tweens with two colours, carries a slot dark colour or clips needs the
 * polygon scheme; everything else keeps the indexed scheme. */
public final class TwoColorSkeletons {
    private TwoColorSkeletons() {
    }

    /** Whether any clipping attachment appears in any skin. */
    public static boolean clipping(final SkeletonData data) {
        // A null skeleton needs no polygons, so it stays on the indexed scheme.
        if (data == null) return false;
        for (final var skin : data.getSkins()) {
            for (final var entry : skin.getAttachments()) {
                // One clipping attachment in any skin is enough, even a skin that is never
                // applied.
                if (entry.getAttachment() instanceof ClippingAttachment) return true;
            }
        }
        return false;
    }

    /** Whether any slot has a dark colour or any animation has a two-colour timeline. */
    public static boolean needs(final SkeletonData data) {
        if (data == null) return false;
        for (final SlotData slot : data.getSlots()) {
            // A dark colour in the setup pose alone forces polygons, even when no timeline changes
            // it.
            if (slot.getSetupPose().getDarkColor() != null) return true;
        }
        for (final var animation : data.getAnimations()) {
            for (final var timeline : animation.getTimelines()) {
                // Single-colour tint timelines do not count; only the two-colour kinds need
                // polygons.
                if (timeline instanceof Animation.RGBA2Timeline || timeline instanceof Animation.RGB2Timeline) return true;
            }
        }
        return false;
    }

    /** Polygon for everything that is two-colour tinted or clips. */
    public static boolean needsPolygons(final SkeletonData data) {
        return needs(data) || clipping(data);
    }
}
