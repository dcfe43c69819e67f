// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.BonePose;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * An attachment made of vertices. Without weights ({@code bones == null}) the vertices are x, y
 * pairs in the slot bone's space; with weights {@code bones} holds, per vertex, a bone count and
 * that many bone indexes, and {@code vertices} an x, y, weight triple per bone.
 */
public abstract class VertexAttachment extends Attachment {
    private final int[] bones;
    private final float[] vertices;
    private final int worldVerticesLength;

    protected VertexAttachment(String name, int[] bones, float[] vertices, int worldVerticesLength) {
        super(name);
        this.bones = bones;
        this.vertices = vertices;
        this.worldVerticesLength = worldVerticesLength;
    }

    /** Two floats a vertex. */
    public int getWorldVerticesLength() {
        return worldVerticesLength;
    }

    /**
     * World x, y of the vertices from float {@code start} on, {@code count} floats in all, written
     * to {@code worldVertices} from {@code offset}, {@code stride} floats apart.
     */
    public void computeWorldVertices(Skeleton skeleton, Slot slot, int start, int count, float[] worldVertices,
            int offset, int stride) {
        int end = offset + (count >> 1) * stride;
        if (bones == null) {
            BonePose bone = slot.getBone().getAppliedPose();
            for (int v = start, w = offset; w < end; v += 2, w += stride) {
                float x = vertices[v], y = vertices[v + 1];
                worldVertices[w] = x * bone.getA() + y * bone.getB() + bone.getWorldX();
                worldVertices[w + 1] = x * bone.getC() + y * bone.getD() + bone.getWorldY();
            }
            return;
        }
        // Skips the weights of the vertices before start.
        int b = 0, f = 0;
        for (int v = 0; v < start; v += 2) {
            int n = bones[b];
            b += n + 1;
            f += n * 3;
        }
        for (int w = offset; w < end; w += stride) {
            float wx = 0, wy = 0;
            for (int n = b + 1 + bones[b++]; b < n; b++, f += 3) {
                BonePose bone = skeleton.getBones().get(bones[b]).getAppliedPose();
                float x = vertices[f], y = vertices[f + 1], weight = vertices[f + 2];
                wx += (x * bone.getA() + y * bone.getB() + bone.getWorldX()) * weight;
                wy += (x * bone.getC() + y * bone.getD() + bone.getWorldY()) * weight;
            }
            worldVertices[w] = wx;
            worldVertices[w + 1] = wy;
        }
    }
}
