// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * A named animation: its timelines and its duration, the largest key time of its timelines.
 * Bone rotate, translate and scale keys, slot colour and attachment keys are applied (linear
 * between keys, or held with {@code "curve": "stepped"}); other timelines only count for the
 * duration. Event keys are fired by {@link AnimationState#update(float)}.
 */
public class Animation {
    final String name;
    final Array<Timeline> timelines;
    final float duration;

    Animation(String name, Array<Timeline> timelines) {
        this.name = name;
        this.timelines = timelines;
        float end = 0;
        for (Timeline timeline : timelines) end = Math.max(end, timeline.end());
        duration = end;
    }

    /** Poses the skeleton at {@code time}, blended over the current pose by {@code alpha}. */
    void apply(Skeleton skeleton, float time, float alpha) {
        for (Timeline timeline : timelines) timeline.apply(skeleton, time, alpha);
    }

    public String getName() {
        return name;
    }

    /** Seconds, the largest key time. */
    public float getDuration() {
        return duration;
    }

    public Array<Timeline> getTimelines() {
        return timelines;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Keys at increasing times; this base class poses nothing. */
    public static class Timeline {
        final float[] frames;

        Timeline(float[] frames) {
            this.frames = frames;
        }

        void apply(Skeleton skeleton, float time, float alpha) {
        }

        float end() {
            float end = 0;
            for (float frame : frames) end = Math.max(end, frame);
            return end;
        }

        /** Index of the last key at or before {@code time}, -1 before the first key. */
        int search(float time) {
            int index = -1;
            while (index + 1 < frames.length && frames[index + 1] <= time) index++;
            return index;
        }
    }

    /** Keys of {@code stride} values each, linear between keys unless a key is stepped. */
    abstract static class CurveTimeline extends Timeline {
        final float[] values;
        final boolean[] stepped;
        private final int stride;

        CurveTimeline(float[] frames, float[] values, boolean[] stepped, int stride) {
            super(frames);
            this.values = values;
            this.stepped = stepped;
            this.stride = stride;
        }

        /** Value {@code component} at {@code index}, the key at or before the time. */
        float value(int index, float time, int component) {
            float value = values[index * stride + component];
            if (index + 1 >= frames.length || stepped[index]) return value;
            float start = frames[index], end = frames[index + 1];
            float next = values[(index + 1) * stride + component];
            return end > start ? value + (next - value) * (time - start) / (end - start) : value;
        }
    }

    /** One property of a bone: rotation or x/y offsets added to setup, or scales multiplying it. */
    static final class BoneTimeline extends CurveTimeline {
        static final int ROTATE = 0, X = 1, Y = 2, SCALE_X = 3, SCALE_Y = 4;
        private final int boneIndex, property;

        BoneTimeline(int boneIndex, int property, float[] frames, float[] values, boolean[] stepped) {
            super(frames, values, stepped, 1);
            this.boneIndex = boneIndex;
            this.property = property;
        }

        @Override
        void apply(Skeleton skeleton, float time, float alpha) {
            int index = search(time);
            if (index < 0) return;
            float value = value(index, time, 0);
            Bone bone = skeleton.bones.get(boneIndex);
            BonePose setup = bone.data.setupPose, pose = bone.pose;
            switch (property) {
                case ROTATE -> pose.rotation = MathUtils.lerpAngleDeg(pose.rotation, setup.rotation + value, alpha);
                case X -> pose.x += (setup.x + value - pose.x) * alpha;
                case Y -> pose.y += (setup.y + value - pose.y) * alpha;
                case SCALE_X -> pose.scaleX += (setup.scaleX * value - pose.scaleX) * alpha;
                default -> pose.scaleY += (setup.scaleY * value - pose.scaleY) * alpha;
            }
        }
    }

    /**
     * A slot's colour: 7 values a key, r g b a of the colour and r g b of the dark colour; NaN
     * leaves a channel as it is.
     */
    public static class ColorTimeline extends CurveTimeline {
        private final int slotIndex;

        ColorTimeline(int slotIndex, float[] frames, float[] values, boolean[] stepped) {
            super(frames, values, stepped, 7);
            this.slotIndex = slotIndex;
        }

        @Override
        void apply(Skeleton skeleton, float time, float alpha) {
            int index = search(time);
            if (index < 0) return;
            SlotPose pose = skeleton.slots.get(slotIndex).pose;
            pose.color.r = mix(pose.color.r, index, time, 0, alpha);
            pose.color.g = mix(pose.color.g, index, time, 1, alpha);
            pose.color.b = mix(pose.color.b, index, time, 2, alpha);
            pose.color.a = mix(pose.color.a, index, time, 3, alpha);
            Color dark = pose.darkColor;
            if (dark == null) return;
            dark.r = mix(dark.r, index, time, 4, alpha);
            dark.g = mix(dark.g, index, time, 5, alpha);
            dark.b = mix(dark.b, index, time, 6, alpha);
        }

        private float mix(float current, int index, float time, int component, float alpha) {
            float value = value(index, time, component);
            return Float.isNaN(value) ? current : current + (value - current) * alpha;
        }
    }

    /** Colour and dark colour of a slot ({@code "rgba2"} keys). */
    public static final class RGBA2Timeline extends ColorTimeline {
        RGBA2Timeline(int slotIndex, float[] frames, float[] values, boolean[] stepped) {
            super(slotIndex, frames, values, stepped);
        }
    }

    /** Colour without alpha and dark colour of a slot ({@code "rgb2"} keys). */
    public static final class RGB2Timeline extends ColorTimeline {
        RGB2Timeline(int slotIndex, float[] frames, float[] values, boolean[] stepped) {
            super(slotIndex, frames, values, stepped);
        }
    }

    /** The attachment shown in a slot, by name; {@code null} hides it. */
    static final class AttachmentTimeline extends Timeline {
        private final int slotIndex;
        private final String[] names;

        AttachmentTimeline(int slotIndex, float[] frames, String[] names) {
            super(frames);
            this.slotIndex = slotIndex;
            this.names = names;
        }

        @Override
        void apply(Skeleton skeleton, float time, float alpha) {
            int index = search(time);
            if (index < 0) return;
            String name = names[index];
            skeleton.slots.get(slotIndex).pose.setAttachment(name == null ? null : skeleton.getAttachment(slotIndex, name));
        }
    }

    /** Named events at key times. */
    static final class EventTimeline extends Timeline {
        final Event[] events;

        EventTimeline(float[] frames, Event[] events) {
            super(frames);
            this.events = events;
        }
    }
}
