// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/**
 * A bone of a {@link Skeleton}. The stand-in has no constraints, so the pose the animations set is
 * also the applied pose: {@link #getPose()} and {@link #getAppliedPose()} are one object.
 */
public class Bone {
    final BoneData data;
    final Bone parent;
    final BonePose pose = new BonePose();

    Bone(BoneData data, Bone parent) {
        this.data = data;
        this.parent = parent;
        pose.set(data.setupPose);
    }

    public BoneData getData() {
        return data;
    }

    public BonePose getPose() {
        return pose;
    }

    public BonePose getAppliedPose() {
        return pose;
    }

    /** Always true: the stand-in reads no bones that only a skin turns on. */
    public boolean isActive() {
        return true;
    }

    @Override
    public String toString() {
        return data.name;
    }
}
