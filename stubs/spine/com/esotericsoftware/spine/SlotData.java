// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/** A slot of the skeleton JSON: its bone, setup colours, setup attachment name and blend mode. */
public class SlotData {
    final int index;
    final String name;
    final BoneData boneData;
    final SlotPose setupPose = new SlotPose();
    String attachmentName;
    BlendMode blendMode = BlendMode.normal;

    SlotData(int index, String name, BoneData boneData) {
        this.index = index;
        this.name = name;
        this.boneData = boneData;
    }

    /** Colours of the setup pose; its attachment stays {@code null}, see the skins. */
    public SlotPose getSetupPose() {
        return setupPose;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    public String toString() {
        return name;
    }
}
