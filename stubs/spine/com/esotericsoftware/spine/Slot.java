// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/** A slot of a {@link Skeleton}: its bone and current pose. */
public class Slot {
    final SlotData data;
    final Bone bone;
    final SlotPose pose = new SlotPose();

    Slot(SlotData data, Bone bone) {
        this.data = data;
        this.bone = bone;
    }

    /** Setup colours and the setup attachment looked up in the skeleton's skins. */
    void setupPose(Skeleton skeleton) {
        pose.set(data.setupPose);
        pose.setAttachment(data.attachmentName == null ? null : skeleton.getAttachment(data.index, data.attachmentName));
    }

    public SlotData getData() {
        return data;
    }

    public Bone getBone() {
        return bone;
    }

    public SlotPose getAppliedPose() {
        return pose;
    }

    @Override
    public String toString() {
        return data.name;
    }
}
