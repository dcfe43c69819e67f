// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import com.esotericsoftware.spine.attachments.Attachment;

/** One posable copy of a {@link SkeletonData}: bones, slots, draw order, skin, colour and placement. */
public class Skeleton {
    final SkeletonData data;
    final Array<Bone> bones = new Array<>();
    final Array<Slot> slots = new Array<>();
    private final DrawOrder drawOrder = new DrawOrder();
    private final Color color = new Color(1, 1, 1, 1);
    private Skin skin;
    float x, y, scaleX = 1, scaleY = 1;
    private float time;

    /** Starts in the setup pose with its world transform computed. */
    public Skeleton(SkeletonData data) {
        if (data == null) throw new IllegalArgumentException("data cannot be null.");
        this.data = data;
        // Parents come before their children in the file, so their bones already exist.
        for (BoneData boneData : data.bones)
            bones.add(new Bone(boneData, boneData.parent == null ? null : bones.get(boneData.parent.index)));
        for (SlotData slotData : data.slots) slots.add(new Slot(slotData, bones.get(slotData.boneData.index)));
        setupPose();
        updateWorldTransform(Physics.none);
    }

    /** Puts every bone and slot, and the draw order, back to the setup pose. */
    public void setupPose() {
        for (Bone bone : bones) bone.pose.set(bone.data.setupPose);
        for (Slot slot : slots) slot.setupPose(this);
        drawOrder.slots.clear();
        drawOrder.slots.addAll(slots);
    }

    /** World transforms of all bones from their poses and this skeleton's position and scale. */
    public void updateWorldTransform(Physics physics) {
        for (Bone bone : bones) bone.pose.updateWorldTransform(bone.parent == null ? null : bone.parent.pose, this);
    }

    /** Advances the skeleton's own clock, which physics would run on. */
    public void update(float delta) {
        time += delta;
    }

    /**
     * Bounds of the skeleton data ({@code skeleton.x/y/width/height} of the file) placed at this
     * skeleton's position and scale; a negative scale mirrors them. {@code temp} is not needed.
     */
    public void getBounds(Vector2 offset, Vector2 size, FloatArray temp) {
        float x1 = x + data.x * scaleX, x2 = x + (data.x + data.width) * scaleX;
        float y1 = y + data.y * scaleY, y2 = y + (data.y + data.height) * scaleY;
        offset.set(Math.min(x1, x2), Math.min(y1, y2));
        size.set(Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Sets the skin by name and shows its attachments for the slots' setup attachment names. */
    public void setSkin(String skinName) {
        Skin found = data.findSkin(skinName);
        if (found == null) throw new IllegalArgumentException("Skin not found: " + skinName);
        skin = found;
        for (Slot slot : slots) {
            String name = slot.data.attachmentName;
            if (name == null) continue;
            Attachment attachment = getAttachment(slot.data.index, name);
            if (attachment != null) slot.pose.setAttachment(attachment);
        }
    }

    /** The attachment from the current skin, else from the default skin. */
    Attachment getAttachment(int slotIndex, String name) {
        Attachment attachment = skin == null ? null : skin.getAttachment(slotIndex, name);
        if (attachment == null && data.defaultSkin != null) attachment = data.defaultSkin.getAttachment(slotIndex, name);
        return attachment;
    }

    public Bone findBone(String name) {
        for (int i = 0; i < bones.size; i++) if (bones.get(i).data.name.equals(name)) return bones.get(i);
        return null;
    }

    public Slot findSlot(String name) {
        for (int i = 0; i < slots.size; i++) if (slots.get(i).data.name.equals(name)) return slots.get(i);
        return null;
    }

    /** The first bone of the file, or {@code null} for a skeleton without bones. */
    public Bone getRootBone() {
        return bones.size == 0 ? null : bones.first();
    }

    public Array<Bone> getBones() {
        return bones;
    }

    public DrawOrder getDrawOrder() {
        return drawOrder;
    }

    public Color getColor() {
        return color;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** The order slots are drawn in; {@link #setupPose()} restores the file's order. */
    public static final class DrawOrder {
        final Array<Slot> slots = new Array<>();

        /** The order to change. */
        public Array<Slot> getPose() {
            return slots;
        }

        /** The order as drawn: the same list, since nothing else changes it. */
        public Array<Slot> getAppliedPose() {
            return slots;
        }
    }
}
