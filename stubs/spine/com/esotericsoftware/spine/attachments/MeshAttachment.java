// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;

/** Triangles over vertices, textured from a region by u, v fractions of its original image. */
public class MeshAttachment extends VertexAttachment implements HasSequence {
    private final Color color = new Color(1, 1, 1, 1);
    private final Sequence sequence;
    private final float[] regionUVs;
    private final short[] triangles;
    private String path;

    public MeshAttachment(String name, String path, Sequence sequence, int[] bones, float[] vertices,
            float[] regionUVs, short[] triangles) {
        super(name, bones, vertices, regionUVs.length);
        this.path = path;
        this.sequence = sequence;
        this.regionUVs = regionUVs;
        this.triangles = triangles;
    }

    /** Vertex indexes, three a triangle. */
    public short[] getTriangles() {
        return triangles;
    }

    /** Texture coordinates of every frame from the region u, v of the vertices. */
    @Override
    public void updateSequence() {
        for (int i = 0; i < sequence.regions.length; i++) {
            float[] uvs = new float[regionUVs.length];
            for (int v = 0; v < regionUVs.length; v += 2)
                Sequence.uv(sequence.regions[i], regionUVs[v], regionUVs[v + 1], uvs, v);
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
