// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/** A bone of the skeleton JSON: its name, parent and setup pose. */
public class BoneData {
    final int index;
    final String name;
    final BoneData parent;
    final BonePose setupPose = new BonePose();

    BoneData(int index, String name, BoneData parent) {
        this.index = index;
        this.name = name;
        this.parent = parent;
    }

    public BonePose getSetupPose() {
        return setupPose;
    }

    @Override
    public String toString() {
        return name;
    }
}
