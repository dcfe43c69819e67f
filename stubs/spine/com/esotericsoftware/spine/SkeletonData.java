// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/** What {@link SkeletonJson} read from a skeleton JSON file. */
public class SkeletonData {
    String version;
    float x, y, width, height, fps;
    final Array<BoneData> bones = new Array<>();
    final Array<SlotData> slots = new Array<>();
    final Array<Skin> skins = new Array<>();
    Skin defaultSkin;
    final Array<Animation> animations = new Array<>();

    BoneData findBone(String name) {
        for (int i = 0; i < bones.size; i++) if (bones.get(i).name.equals(name)) return bones.get(i);
        return null;
    }

    SlotData findSlot(String name) {
        for (int i = 0; i < slots.size; i++) if (slots.get(i).name.equals(name)) return slots.get(i);
        return null;
    }

    public Animation findAnimation(String name) {
        for (int i = 0; i < animations.size; i++) if (animations.get(i).name.equals(name)) return animations.get(i);
        return null;
    }

    public Skin findSkin(String name) {
        for (int i = 0; i < skins.size; i++) if (skins.get(i).name.equals(name)) return skins.get(i);
        return null;
    }

    /** The skin named {@code "default"}, or {@code null}. */
    public Skin getDefaultSkin() {
        return defaultSkin;
    }

    public Array<BoneData> getBones() {
        return bones;
    }

    public Array<SlotData> getSlots() {
        return slots;
    }

    public Array<Skin> getSkins() {
        return skins;
    }

    public Array<Animation> getAnimations() {
        return animations;
    }

    /** The editor version ({@code skeleton.spine}), or {@code null}. */
    public String getVersion() {
        return version;
    }

    /** Frame rate of the file, 0 when it gives none. */
    public float getFps() {
        return fps;
    }

    /** Bounds of the setup pose in skeleton space: left, bottom, width, height. */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
