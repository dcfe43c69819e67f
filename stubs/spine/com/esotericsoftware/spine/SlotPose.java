// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

import com.esotericsoftware.spine.attachments.Attachment;

/** A slot's colour, dark colour ({@code null} without one), attachment and sequence frame. */
public class SlotPose {
    final Color color = new Color(1, 1, 1, 1);
    Color darkColor;
    Attachment attachment;
    int sequenceIndex = -1;

    void set(SlotPose pose) {
        color.set(pose.color);
        if (pose.darkColor == null) darkColor = null;
        else if (darkColor == null) darkColor = new Color(pose.darkColor);
        else darkColor.set(pose.darkColor);
        setAttachment(pose.attachment);
    }

    /** A new attachment starts at its sequence's setup frame. */
    void setAttachment(Attachment attachment) {
        if (this.attachment != attachment) sequenceIndex = -1;
        this.attachment = attachment;
    }

    public Color getColor() {
        return color;
    }

    public Color getDarkColor() {
        return darkColor;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /** Frame of the attachment's sequence, -1 for its setup frame. */
    public int getSequenceIndex() {
        return sequenceIndex;
    }
}
