// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.esotericsoftware.spine.SlotPose;

/**
 * The atlas regions an attachment shows, one a frame, with each frame's texture coordinates and,
 * for a region attachment, its corner offsets. An attachment without a {@code "sequence"} has one
 * frame. The attachment fills the arrays in {@link HasSequence#updateSequence()}.
 */
public class Sequence {
    final TextureRegion[] regions;
    final float[][] uvs;
    final float[][] offsets;
    private final int setupIndex;

    public Sequence(TextureRegion[] regions, int setupIndex) {
        this.regions = regions;
        this.setupIndex = setupIndex;
        uvs = new float[regions.length][];
        offsets = new float[regions.length][];
    }

    /** The slot's frame, or the setup frame when the slot has none. */
    public int resolveIndex(SlotPose pose) {
        int index = pose.getSequenceIndex();
        if (index == -1) index = setupIndex;
        return Math.max(0, Math.min(regions.length - 1, index));
    }

    public TextureRegion getRegion(int index) {
        return regions[index];
    }

    /** u, v per vertex. */
    public float[] getUVs(int index) {
        return uvs[index];
    }

    /** x, y of the four corners in the slot bone's space (region attachments only). */
    public float[] getOffsets(int index) {
        return offsets[index];
    }

    /**
     * Texture u, v of the point {@code (x, y)} of the region's original image, as fractions with y
     * going down; an atlas region may have been trimmed and rotated when it was packed.
     */
    static void uv(TextureRegion region, float x, float y, float[] out, int index) {
        float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
        if (region instanceof AtlasRegion packed) {
            float top = packed.originalHeight - packed.packedHeight - packed.offsetY;
            x = (x * packed.originalWidth - packed.offsetX) / packed.packedWidth;
            y = (y * packed.originalHeight - top) / packed.packedHeight;
            if (packed.rotate) {
                out[index] = u + y * (u2 - u);
                out[index + 1] = v2 - x * (v2 - v);
                return;
            }
        }
        out[index] = u + x * (u2 - u);
        out[index + 1] = v + y * (v2 - v);
    }
}
