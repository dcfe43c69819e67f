// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/** The skeleton an {@link AnimationState} plays and how long it crossfades between animations. */
public class AnimationStateData {
    final SkeletonData skeletonData;
    private float defaultMix;

    public AnimationStateData(SkeletonData skeletonData) {
        if (skeletonData == null) throw new IllegalArgumentException("skeletonData cannot be null.");
        this.skeletonData = skeletonData;
    }

    /** Crossfade in seconds between any two animations. */
    public void setDefaultMix(float defaultMix) {
        this.defaultMix = defaultMix;
    }

    float getMix(Animation from, Animation to) {
        return defaultMix;
    }
}
