// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import com.esotericsoftware.spine.BonePose;
import com.esotericsoftware.spine.Slot;

/**
 * An image placed in the slot bone's space: centre x, y, rotation in degrees, scale and size of its
 * original image. Its four corners run bottom left, top left, top right, bottom right.
 */
public class RegionAttachment extends Attachment implements HasSequence {
    private final Color color = new Color(1, 1, 1, 1);
    private final Sequence sequence;
    private final float x, y, rotation, scaleX, scaleY, width, height;
    private String path;

    public RegionAttachment(String name, String path, Sequence sequence, float x, float y, float rotation,
            float scaleX, float scaleY, float width, float height) {
        super(name);
        this.path = path;
        this.sequence = sequence;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
    }

    /** World x, y of the four corners given by {@code offsets} (see {@link Sequence#getOffsets}). */
    public void computeWorldVertices(Slot slot, float[] offsets, float[] worldVertices, int offset, int stride) {
        BonePose bone = slot.getBone().getAppliedPose();
        for (int i = 0, w = offset; i < 8; i += 2, w += stride) {
            float ox = offsets[i], oy = offsets[i + 1];
            worldVertices[w] = ox * bone.getA() + oy * bone.getB() + bone.getWorldX();
            worldVertices[w + 1] = ox * bone.getC() + oy * bone.getD() + bone.getWorldY();
        }
    }

    /** Corner offsets and texture coordinates of every frame; only the packed part of a trimmed region is covered. */
    @Override
    public void updateSequence() {
        float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        for (int i = 0; i < sequence.regions.length; i++) {
            TextureRegion region = sequence.regions[i];
            float left = 0, right = 1, top = 0, bottom = 1;
            if (region instanceof AtlasRegion packed) {
                left = packed.offsetX / packed.originalWidth;
                right = (packed.offsetX + packed.packedWidth) / packed.originalWidth;
                bottom = (packed.originalHeight - packed.offsetY) / packed.originalHeight;
                top = bottom - (float) packed.packedHeight / packed.originalHeight;
            }
            float[] corners = {left, bottom, left, top, right, top, right, bottom};
            float[] offsets = new float[8], uvs = new float[8];
            for (int c = 0; c < 8; c += 2) {
                float lx = (corners[c] - 0.5f) * width * scaleX, ly = (0.5f - corners[c + 1]) * height * scaleY;
                offsets[c] = lx * cos - ly * sin + x;
                offsets[c + 1] = lx * sin + ly * cos + y;
                Sequence.uv(region, corners[c], corners[c + 1], uvs, c);
            }
            sequence.offsets[i] = offsets;
            sequence.uvs[i] = uvs;
        }
    }

    @Override
    public Sequence getSequence() {
        return sequence;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public Color getColor() {
        return color;
    }
}
