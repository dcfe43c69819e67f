// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.SlotData;

/** A polygon that clips the slots drawn after it, up to and including its end slot. */
public class ClippingAttachment extends VertexAttachment {
    private final SlotData endSlot;

    public ClippingAttachment(String name, int[] bones, float[] vertices, int worldVerticesLength, SlotData endSlot) {
        super(name, bones, vertices, worldVerticesLength);
        this.endSlot = endSlot;
    }

    /** The last slot clipped, or {@code null} to clip to the end of the draw order. */
    public SlotData getEndSlot() {
        return endSlot;
    }
}
