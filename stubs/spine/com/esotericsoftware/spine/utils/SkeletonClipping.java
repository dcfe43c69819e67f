// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.utils;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.ClippingAttachment;

/**
 * Clips triangles to the polygon of a {@link ClippingAttachment} while it is active, from
 * {@link #clipStart} to its end slot. The polygon is taken as convex: a concave one clips to
 * less than its area.
 */
public class SkeletonClipping {
    private final FloatArray polygon = new FloatArray();
    private final FloatArray input = new FloatArray(), output = new FloatArray();
    private final FloatArray clippedVertices = new FloatArray(), clippedUvs = new FloatArray();
    private final ShortArray clippedTriangles = new ShortArray();
    private ClippingAttachment clipAttachment;

    /** Starts clipping to the attachment's world polygon, unless a clip is already active. */
    public void clipStart(Skeleton skeleton, Slot slot, ClippingAttachment clip) {
        int length = clip.getWorldVerticesLength();
        if (clipAttachment != null || length < 6) return;
        float[] vertices = polygon.setSize(length);
        clip.computeWorldVertices(skeleton, slot, 0, length, vertices, 0, 2);
        // Counter-clockwise order keeps the inside on the left of every edge.
        float area = 0;
        for (int i = 0; i < length; i += 2) {
            int j = (i + 2) % length;
            area += vertices[i] * vertices[j + 1] - vertices[j] * vertices[i + 1];
        }
        if (area < 0) {
            for (int i = 0, j = length - 2; i < j; i += 2, j -= 2) {
                polygon.swap(i, j);
                polygon.swap(i + 1, j + 1);
            }
        }
        clipAttachment = clip;
    }

    /** Ends the clip if {@code slot} is its end slot. */
    public void clipEnd(Slot slot) {
        if (clipAttachment != null && clipAttachment.getEndSlot() == slot.getData()) clipEnd();
    }

    public void clipEnd() {
        clipAttachment = null;
        polygon.clear();
        clippedVertices.clear();
        clippedUvs.clear();
        clippedTriangles.clear();
    }

    public boolean isClipping() {
        return clipAttachment != null;
    }

    /**
     * Clips the triangles (vertex indexes; vertex i at {@code vertices[verticesOffset + i * 2]},
     * its u, v at {@code uvs[i * 2]}) into {@link #getClippedVertices()}, {@link #getClippedUvs()}
     * and {@link #getClippedTriangles()}.
     */
    public void clipTrianglesUnpacked(float[] vertices, int verticesOffset, short[] triangles, int trianglesLength,
            float[] uvs) {
        clippedVertices.clear();
        clippedUvs.clear();
        clippedTriangles.clear();
        for (int t = 0; t < trianglesLength; t += 3) {
            int a = (triangles[t] & 0xffff) * 2, b = (triangles[t + 1] & 0xffff) * 2, c = (triangles[t + 2] & 0xffff) * 2;
            float ax = vertices[verticesOffset + a], ay = vertices[verticesOffset + a + 1];
            float bx = vertices[verticesOffset + b], by = vertices[verticesOffset + b + 1];
            float cx = vertices[verticesOffset + c], cy = vertices[verticesOffset + c + 1];
            float denominator = (by - cy) * (ax - cx) + (cx - bx) * (ay - cy);
            if (denominator == 0) continue;
            input.clear();
            input.addAll(ax, ay, bx, by, cx, cy);
            if (!clip()) continue;
            int first = clippedVertices.size / 2, count = input.size / 2;
            for (int i = 0; i < input.size; i += 2) {
                float x = input.get(i), y = input.get(i + 1);
                // Barycentric weights in the source triangle carry its u, v to the new vertex.
                float wa = ((by - cy) * (x - cx) + (cx - bx) * (y - cy)) / denominator;
                float wb = ((cy - ay) * (x - cx) + (ax - cx) * (y - cy)) / denominator;
                float wc = 1 - wa - wb;
                clippedVertices.add(x, y);
                clippedUvs.add(uvs[a] * wa + uvs[b] * wb + uvs[c] * wc, uvs[a + 1] * wa + uvs[b + 1] * wb + uvs[c + 1] * wc);
            }
            for (int i = 1; i < count - 1; i++)
                clippedTriangles.add((short) first, (short) (first + i), (short) (first + i + 1));
        }
    }

    /** Cuts the polygon in {@code input} by every edge of the clip polygon; false when nothing is left. */
    private boolean clip() {
        float[] edges = polygon.items;
        int length = polygon.size;
        for (int e = 0; e < length && input.size >= 6; e += 2) {
            float ex = edges[e], ey = edges[e + 1];
            float dx = edges[(e + 2) % length] - ex, dy = edges[(e + 3) % length] - ey;
            output.clear();
            for (int i = 0, n = input.size; i < n; i += 2) {
                float px = input.get(i), py = input.get(i + 1);
                float qx = input.get((i + 2) % n), qy = input.get((i + 3) % n);
                float sideP = dx * (py - ey) - dy * (px - ex), sideQ = dx * (qy - ey) - dy * (qx - ex);
                if (sideP >= 0) output.add(px, py);
                if ((sideP >= 0) != (sideQ >= 0)) {
                    float s = sideP / (sideP - sideQ);
                    output.add(px + (qx - px) * s, py + (qy - py) * s);
                }
            }
            input.clear();
            input.addAll(output);
        }
        return input.size >= 6;
    }

    public FloatArray getClippedVertices() {
        return clippedVertices;
    }

    public FloatArray getClippedUvs() {
        return clippedUvs;
    }

    public ShortArray getClippedTriangles() {
        return clippedTriangles;
    }
}
