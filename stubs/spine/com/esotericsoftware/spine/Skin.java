// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import com.esotericsoftware.spine.attachments.Attachment;

/** A skin of the skeleton JSON: attachments by slot and attachment name. */
public class Skin {
    final String name;
    private final Array<SkinEntry> entries = new Array<>();
    private final IntMap<ObjectMap<String, Attachment>> bySlot = new IntMap<>();

    Skin(String name) {
        this.name = name;
    }

    void setAttachment(int slotIndex, String attachmentName, Attachment attachment) {
        ObjectMap<String, Attachment> slot = bySlot.get(slotIndex);
        if (slot == null) bySlot.put(slotIndex, slot = new ObjectMap<>());
        slot.put(attachmentName, attachment);
        entries.add(new SkinEntry(attachment));
    }

    Attachment getAttachment(int slotIndex, String attachmentName) {
        ObjectMap<String, Attachment> slot = bySlot.get(slotIndex);
        return slot == null ? null : slot.get(attachmentName);
    }

    /** Every attachment of the skin, in file order. */
    public Array<SkinEntry> getAttachments() {
        return entries;
    }

    @Override
    public String toString() {
        return name;
    }

    /** One attachment of a skin. */
    public static final class SkinEntry {
        private final Attachment attachment;

        SkinEntry(Attachment attachment) {
            this.attachment = attachment;
        }

        public Attachment getAttachment() {
            return attachment;
        }
    }
}
