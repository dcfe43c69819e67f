// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;
import java.util.List;

import com.esotericsoftware.spine.Animation.AttachmentTimeline;
import com.esotericsoftware.spine.Animation.BoneTimeline;
import com.esotericsoftware.spine.Animation.ColorTimeline;
import com.esotericsoftware.spine.Animation.EventTimeline;
import com.esotericsoftware.spine.Animation.RGB2Timeline;
import com.esotericsoftware.spine.Animation.RGBA2Timeline;
import com.esotericsoftware.spine.Animation.Timeline;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.Sequence;

/**
 * Reads a skeleton JSON file:
 * <pre>
 * {"skeleton": {"spine": "4.3.0", "x": -50, "y": 0, "width": 100, "height": 200, "fps": 30},
 *  "bones": [{"name": "root"}, {"name": "body", "parent": "root", "x": 0, "y": 40, "rotation": 0, "scaleX": 1, "scaleY": 1}],
 *  "slots": [{"name": "body", "bone": "body", "attachment": "body", "color": "ffffffff", "dark": "000000", "blend": "normal"}],
 *  "skins": [{"name": "default", "attachments": {"body": {"body": {"x": 0, "y": 60, "width": 100, "height": 120}}}}],
 *  "animations": {"idle": {"bones": {"body": {"rotate": [{"time": 0, "value": 0}, {"time": 1, "value": 10}]}},
 *                          "events": [{"time": 0.5, "name": "hit"}]}}}
 * </pre>
 * Every section and field but names may be left out. Attachment types read are {@code region}
 * (the default; its image is the atlas region named by {@code path}, else its name), {@code mesh}
 * ({@code uvs}, {@code triangles}, {@code vertices}) and {@code clipping} ({@code vertices},
 * {@code vertexCount}, {@code end}); other types are skipped. An animation lasts until its last
 * key.
 */
public class SkeletonJson {
    private final TextureAtlas atlas;

    public SkeletonJson(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    /** @throws RuntimeException on a malformed file, an unknown bone or slot, or a missing atlas region */
    public SkeletonData readSkeletonData(FileHandle file) {
        if (file == null) throw new IllegalArgumentException("file cannot be null.");
        JsonValue root = new JsonReader().parse(file);
        SkeletonData data = new SkeletonData();

        JsonValue skeleton = root.get("skeleton");
        if (skeleton != null) {
            data.version = skeleton.getString("spine", null);
            data.x = skeleton.getFloat("x", 0);
            data.y = skeleton.getFloat("y", 0);
            data.width = skeleton.getFloat("width", 0);
            data.height = skeleton.getFloat("height", 0);
            data.fps = skeleton.getFloat("fps", 0);
        }

        for (JsonValue map = children(root, "bones"); map != null; map = map.next) {
            String parentName = map.getString("parent", null);
            BoneData parent = parentName == null ? null : data.findBone(parentName);
            if (parentName != null && parent == null) throw new IllegalArgumentException("Parent bone not found: " + parentName);
            BoneData bone = new BoneData(data.bones.size, map.getString("name"), parent);
            // Shear and inherit keys of a bone are not read here; the Spine runtime keeps them in
            // the setup pose.
            BonePose pose = bone.setupPose;
            pose.x = map.getFloat("x", 0);
            pose.y = map.getFloat("y", 0);
            pose.rotation = map.getFloat("rotation", 0);
            pose.scaleX = map.getFloat("scaleX", 1);
            pose.scaleY = map.getFloat("scaleY", 1);
            data.bones.add(bone);
        }

        for (JsonValue map = children(root, "slots"); map != null; map = map.next) {
            String boneName = map.getString("bone");
            BoneData bone = data.findBone(boneName);
            if (bone == null) throw new IllegalArgumentException("Slot bone not found: " + boneName);
            SlotData slot = new SlotData(data.slots.size, map.getString("name"), bone);
            slot.setupPose.color.set(Color.valueOf(map.getString("color", "ffffffff")));
            String dark = map.getString("dark", null);
            if (dark != null) slot.setupPose.darkColor = Color.valueOf(dark);
            slot.attachmentName = map.getString("attachment", null);
            slot.blendMode = BlendMode.valueOf(map.getString("blend", BlendMode.normal.name()));
            data.slots.add(slot);
        }

        JsonValue skins = root.get("skins");
        for (JsonValue skinMap = skins == null ? null : skins.child; skinMap != null; skinMap = skinMap.next) {
            // An array of named skins, or an object of skins by name.
            Skin skin = new Skin(skins.isArray() ? skinMap.getString("name") : skinMap.name);
            JsonValue attachments = skins.isArray() ? skinMap.get("attachments") : skinMap;
            for (JsonValue slotMap = attachments == null ? null : attachments.child; slotMap != null; slotMap = slotMap.next) {
                SlotData slot = slot(data, slotMap.name);
                for (JsonValue entry = slotMap.child; entry != null; entry = entry.next) {
                    Attachment attachment = readAttachment(entry, data);
                    if (attachment != null) skin.setAttachment(slot.index, entry.name, attachment);
                }
            }
            data.skins.add(skin);
            if (skin.name.equals("default")) data.defaultSkin = skin;
        }

        // The constraint sections (ik, transform, path, physics) and the top-level event
        // definitions are skipped here; the Spine runtime reads them into the skeleton data.
        for (JsonValue map = children(root, "animations"); map != null; map = map.next)
            data.animations.add(readAnimation(map, data));
        return data;
    }

    private Attachment readAttachment(JsonValue map, SkeletonData data) {
        String name = map.getString("name", map.name);
        String path = map.getString("path", name);
        Attachment attachment;
        switch (map.getString("type", "region")) {
            case "region" -> {
                // Without a size, the region's original image size.
                Sequence sequence = sequence(map, path);
                TextureRegion image = sequence.getRegion(0);
                boolean packed = image instanceof AtlasRegion;
                RegionAttachment region = new RegionAttachment(name, path, sequence,
                        map.getFloat("x", 0), map.getFloat("y", 0), map.getFloat("rotation", 0),
                        map.getFloat("scaleX", 1), map.getFloat("scaleY", 1),
                        map.getFloat("width", packed ? ((AtlasRegion) image).originalWidth : image.getRegionWidth()),
                        map.getFloat("height", packed ? ((AtlasRegion) image).originalHeight : image.getRegionHeight()));
                region.getColor().set(Color.valueOf(map.getString("color", "ffffffff")));
                region.updateSequence();
                attachment = region;
            }
            case "mesh" -> {
                float[] uvs = map.require("uvs").asFloatArray();
                float[] vertices = map.require("vertices").asFloatArray();
                MeshAttachment mesh = new MeshAttachment(name, path, sequence(map, path), weightedBones(vertices, uvs.length),
                        weightedVertices(vertices, uvs.length), uvs, map.require("triangles").asShortArray());
                mesh.getColor().set(Color.valueOf(map.getString("color", "ffffffff")));
                mesh.updateSequence();
                attachment = mesh;
            }
            case "clipping" -> {
                float[] vertices = map.require("vertices").asFloatArray();
                int length = map.getInt("vertexCount", vertices.length / 2) * 2;
                String end = map.getString("end", null);
                attachment = new ClippingAttachment(name, weightedBones(vertices, length), weightedVertices(vertices, length),
                        length, end == null ? null : slot(data, end));
            }
            // The Spine runtime also reads bounding box, path, point and linked mesh attachments;
            // here they give null and are left out of the skin.
            default -> attachment = null;
        }
        return attachment;
    }

    /** One region, or {@code count} regions named path + frame number for a {@code "sequence"}. */
    private Sequence sequence(JsonValue map, String path) {
        JsonValue sequence = map.get("sequence");
        if (sequence == null) return new Sequence(new TextureRegion[] {region(path)}, 0);
        int count = sequence.getInt("count"), start = sequence.getInt("start", 1), digits = sequence.getInt("digits", 0);
        TextureRegion[] regions = new TextureRegion[count];
        for (int i = 0; i < count; i++) {
            String frame = Integer.toString(start + i);
            while (frame.length() < digits) frame = "0" + frame;
            regions[i] = region(path + frame);
        }
        return new Sequence(regions, sequence.getInt("setup", 0));
    }

    private TextureRegion region(String path) {
        TextureRegion region = atlas.findRegion(path);
        if (region == null) throw new IllegalStateException("Region not found in atlas: " + path);
        return region;
    }

    /** Bone counts and indexes of weighted vertices, {@code null} for x, y pairs. */
    private static int[] weightedBones(float[] vertices, int length) {
        if (vertices.length == length) return null;
        IntArray bones = new IntArray();
        for (int i = 0; i < vertices.length; ) {
            int count = (int) vertices[i++];
            bones.add(count);
            for (int end = i + count * 4; i < end; i += 4) bones.add((int) vertices[i]);
        }
        return bones.toArray();
    }

    /** x, y, weight per bone of weighted vertices, or the x, y pairs themselves. */
    private static float[] weightedVertices(float[] vertices, int length) {
        if (vertices.length == length) return vertices;
        FloatArray weights = new FloatArray();
        for (int i = 0; i < vertices.length; ) {
            int count = (int) vertices[i++];
            for (int end = i + count * 4; i < end; i += 4) weights.add(vertices[i + 1], vertices[i + 2], vertices[i + 3]);
        }
        return weights.toArray();
    }

    private Animation readAnimation(JsonValue map, SkeletonData data) {
        Array<Timeline> timelines = new Array<>();
        for (JsonValue section = map.child; section != null; section = section.next) {
            switch (section.name) {
                case "bones" -> {
                    for (JsonValue boneMap = section.child; boneMap != null; boneMap = boneMap.next) {
                        BoneData bone = data.findBone(boneMap.name);
                        if (bone == null) throw new IllegalArgumentException("Bone not found: " + boneMap.name);
                        for (JsonValue keys = boneMap.child; keys != null; keys = keys.next) readBone(bone.index, keys, timelines);
                    }
                }
                case "slots" -> {
                    for (JsonValue slotMap = section.child; slotMap != null; slotMap = slotMap.next) {
                        int slot = slot(data, slotMap.name).index;
                        for (JsonValue keys = slotMap.child; keys != null; keys = keys.next) timelines.add(readSlot(slot, keys));
                    }
                }
                case "events" -> {
                    Event[] events = new Event[section.size];
                    int i = 0;
                    for (JsonValue key = section.child; key != null; key = key.next, i++)
                        events[i] = new Event(key.getString("name"), key.getFloat("time", 0));
                    timelines.add(new EventTimeline(times(section), events));
                }
                default -> readOther(section, timelines);
            }
        }
        return new Animation(map.name, timelines);
    }

    private static void readBone(int bone, JsonValue keys, Array<Timeline> timelines) {
        float[] times = times(keys);
        boolean[] stepped = stepped(keys);
        switch (keys.name) {
            case "rotate" -> timelines.add(new BoneTimeline(bone, BoneTimeline.ROTATE, times, values(keys, "value", 0), stepped));
            case "translate" -> {
                timelines.add(new BoneTimeline(bone, BoneTimeline.X, times, values(keys, "x", 0), stepped));
                timelines.add(new BoneTimeline(bone, BoneTimeline.Y, times, values(keys, "y", 0), stepped));
            }
            case "translatex" -> timelines.add(new BoneTimeline(bone, BoneTimeline.X, times, values(keys, "value", 0), stepped));
            case "translatey" -> timelines.add(new BoneTimeline(bone, BoneTimeline.Y, times, values(keys, "value", 0), stepped));
            case "scale" -> {
                timelines.add(new BoneTimeline(bone, BoneTimeline.SCALE_X, times, values(keys, "x", 1), stepped));
                timelines.add(new BoneTimeline(bone, BoneTimeline.SCALE_Y, times, values(keys, "y", 1), stepped));
            }
            case "scalex" -> timelines.add(new BoneTimeline(bone, BoneTimeline.SCALE_X, times, values(keys, "value", 1), stepped));
            case "scaley" -> timelines.add(new BoneTimeline(bone, BoneTimeline.SCALE_Y, times, values(keys, "value", 1), stepped));
            // Timelines this stub does not pose, such as shear or inherit, only add keys for the
            // duration. The Spine runtime reads shear and inherit and throws on a bone timeline
            // name it does not know.
            default -> timelines.add(new Timeline(times));
        }
    }

    private static Timeline readSlot(int slot, JsonValue keys) {
        float[] times = times(keys);
        if (keys.name.equals("attachment")) {
            String[] names = new String[times.length];
            int i = 0;
            for (JsonValue key = keys.child; key != null; key = key.next) names[i++] = key.getString("name", null);
            return new AttachmentTimeline(slot, times, names);
        }
        // A slot timeline name outside this list only adds keys for the duration here; the Spine
        // runtime throws on a slot timeline type it does not know.
        if (!List.of("rgba", "rgb", "alpha", "rgba2", "rgb2").contains(keys.name)) return new Timeline(times);
        // r g b a, then dark r g b; NaN leaves a channel as it is.
        float[] values = new float[times.length * 7];
        Arrays.fill(values, Float.NaN);
        int i = 0;
        for (JsonValue key = keys.child; key != null; key = key.next, i += 7) {
            switch (keys.name) {
                case "rgba" -> color(key.getString("color"), true, values, i);
                case "rgb" -> color(key.getString("color"), false, values, i);
                case "alpha" -> values[i + 3] = key.getFloat("value", 1);
                default -> {
                    color(key.getString("light"), keys.name.equals("rgba2"), values, i);
                    color(key.getString("dark"), false, values, i + 4);
                }
            }
        }
        boolean[] stepped = stepped(keys);
        return switch (keys.name) {
            case "rgba2" -> new RGBA2Timeline(slot, times, values, stepped);
            case "rgb2" -> new RGB2Timeline(slot, times, values, stepped);
            default -> new ColorTimeline(slot, times, values, stepped);
        };
    }

    private static void color(String hex, boolean alpha, float[] values, int index) {
        Color color = Color.valueOf(hex);
        values[index] = color.r;
        values[index + 1] = color.g;
        values[index + 2] = color.b;
        if (alpha) values[index + 3] = color.a;
    }

    /** Key arrays of sections not posed here (constraints, deforms, draw order) still set the duration. */
    private static void readOther(JsonValue value, Array<Timeline> timelines) {
        if (value.isArray()) {
            if (value.child != null && value.child.isObject()) timelines.add(new Timeline(times(value)));
        } else if (value.isObject()) {
            for (JsonValue child = value.child; child != null; child = child.next) readOther(child, timelines);
        }
    }

    private static float[] times(JsonValue keys) {
        float[] times = new float[keys.size];
        int i = 0;
        for (JsonValue key = keys.child; key != null; key = key.next) times[i++] = key.getFloat("time", 0);
        return times;
    }

    private static float[] values(JsonValue keys, String name, float otherwise) {
        float[] values = new float[keys.size];
        int i = 0;
        for (JsonValue key = keys.child; key != null; key = key.next) values[i++] = key.getFloat(name, otherwise);
        return values;
    }

    /** Keys held until the next one ({@code "curve": "stepped"}); any other curve is read as linear. */
    private static boolean[] stepped(JsonValue keys) {
        boolean[] stepped = new boolean[keys.size];
        int i = 0;
        for (JsonValue key = keys.child; key != null; key = key.next, i++) {
            JsonValue curve = key.get("curve");
            // The Spine runtime interpolates bezier curve values between keys, which this stub
            // reads as linear.
            stepped[i] = curve != null && curve.isString() && "stepped".equals(curve.asString());
        }
        return stepped;
    }

    private static JsonValue children(JsonValue root, String name) {
        JsonValue section = root.get(name);
        return section == null ? null : section.child;
    }

    private static SlotData slot(SkeletonData data, String name) {
        SlotData slot = data.findSlot(name);
        if (slot == null) throw new IllegalArgumentException("Slot not found: " + name);
        return slot;
    }
}
