// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Draws each skeleton as a placeholder: one rectangle the size of the skeleton data's bounds
 * ({@link Skeleton#getBounds}), at the skeleton's position and scale, in the skeleton's colour, showing
 * the picture of the first region attachment a slot shows (solid when there is none).
 * It is drawn additive when every slot blends additive, else with normal blending.
 */
public class SkeletonRenderer {
    /** One white texel, made once per application and kept (managed, so it survives a lost context). */
    private static Texture white;
    private static Application whiteOwner;

    private final float[] vertices = new float[20];
    private final Vector2 offset = new Vector2(), size = new Vector2();
    private final FloatArray temp = new FloatArray();
    private boolean premultipliedAlpha;

    /** Whether the batch blends premultiplied colour. */
    public void setPremultipliedAlpha(boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }

    /** Leaves the batch's blend function changed, as slot blend modes would. */
    public void draw(Batch batch, Skeleton skeleton) {
        skeleton.getBounds(offset, size, temp);
        if (size.x <= 0 || size.y <= 0) return;
        boolean additive = skeleton.slots.size > 0;
        for (Slot slot : skeleton.slots) additive &= slot.data.blendMode == BlendMode.additive;
        int source = premultipliedAlpha ? GL20.GL_ONE : GL20.GL_SRC_ALPHA;
        batch.setBlendFunction(source, additive ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);

        Color color = skeleton.getColor();
        float alpha = Math.max(0, Math.min(1, color.a));
        float tint = premultipliedAlpha ? alpha : 1;
        float packed = Color.toFloatBits(clamp(color.r) * tint, clamp(color.g) * tint, clamp(color.b) * tint, alpha);
        TextureRegion image = null;
        for (Slot slot : skeleton.slots) {
            if (slot.pose.getAttachment() instanceof RegionAttachment region) {
                image = region.getSequence().getRegion(region.getSequence().resolveIndex(slot.pose));
                break;
            }
        }
        if (image == null) image = new TextureRegion(white());
        float x1 = offset.x, y1 = offset.y, x2 = x1 + size.x, y2 = y1 + size.y;
        corner(0, x1, y1, packed, image.getU(), image.getV2());
        corner(5, x1, y2, packed, image.getU(), image.getV());
        corner(10, x2, y2, packed, image.getU2(), image.getV());
        corner(15, x2, y1, packed, image.getU2(), image.getV2());
        batch.draw(image.getTexture(), vertices, 0, 20);
    }

    private void corner(int index, float x, float y, float color, float u, float v) {
        vertices[index] = x;
        vertices[index + 1] = y;
        vertices[index + 2] = color;
        vertices[index + 3] = u;
        vertices[index + 4] = v;
    }

    private static float clamp(float channel) {
        return Math.max(0, Math.min(1, channel));
    }

    private static Texture white() {
        if (white == null || whiteOwner != Gdx.app) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new Texture(new PixmapTextureData(pixmap, Pixmap.Format.RGBA8888, false, false, true));
            whiteOwner = Gdx.app;
        }
        return white;
    }
}
