/*
 * Answers whether a pixel of a texture is opaque. The first query for a texture attaches it to a
 * temporary framebuffer, copies its RGBA bytes back from the GPU and packs every nonzero alpha
 * into a one-bit-per-pixel Mask, which is cached until clear(). Reads go through Gdx.gl, so the
 * first query for each texture must come from the thread that owns the GL context.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

final class TextureHitMask {
    private final Map<Texture, Mask> masks = new HashMap<Texture, Mask>();

    boolean covers(Texture texture, int x, int y) {
        // Out-of-range coordinates return before the cache lookup, so they never trigger a GPU
        // read.
        if (x < 0 || y < 0 || x >= texture.getWidth() || y >= texture.getHeight()) return false;
        Mask mask = masks.get(texture);
        if (mask == null) {
            mask = read(texture);
            masks.put(texture, mask);
        }
        return mask.covers(x, y);
    }

    void clear() { masks.clear(); }

    private static Mask read(Texture texture) {
        GL20 gl = Gdx.gl;
        IntBuffer previous = BufferUtils.newIntBuffer(1);
        // The current binding is saved so the finally block can restore it, even when the status
        // check throws.
        gl.glGetIntegerv(GL20.GL_FRAMEBUFFER_BINDING, previous);
        int framebuffer = gl.glGenFramebuffer();
        try {
            gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebuffer);
            gl.glFramebufferTexture2D(
                    GL20.GL_FRAMEBUFFER,
                    GL20.GL_COLOR_ATTACHMENT0,
                    GL20.GL_TEXTURE_2D,
                    texture.getTextureObjectHandle(),
                    0
            );
            if (gl.glCheckFramebufferStatus(GL20.GL_FRAMEBUFFER)
                    != GL20.GL_FRAMEBUFFER_COMPLETE) {
                throw new IllegalStateException("Не читается альфа текстуры игрока");
            }
            int width = texture.getWidth();
            int height = texture.getHeight();
            // RGBA with unsigned bytes makes each row width * 4 bytes. That is a multiple of the
            // default pack alignment, so there is no row padding and pixel i starts at byte i * 4.
            ByteBuffer rgba = BufferUtils.newByteBuffer(width * height * 4);
            gl.glReadPixels(0, 0, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, rgba);
            return new Mask(width, height, rgba);
        } finally {
            gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, previous.get(0));
            gl.glDeleteFramebuffer(framebuffer);
        }
    }

    static final class Mask {
        private final int width;
        private final int height;
        private final int[] bits;

        Mask(int width, int height, ByteBuffer rgba) {
            this.width = width;
            this.height = height;
            // One bit per pixel, rounded up to whole ints: a 10 by 5 texture has 50 pixels and
            // needs (50 + 31) / 32 = 2 ints.
            bits = new int[(width * height + 31) / 32];
            for (int i = 0; i < width * height; i++) {
                if (rgba.get(i * 4 + 3) != 0) bits[i / 32] |= 1 << (i % 32);
            }
        }

        boolean covers(int x, int y) {
            if (x < 0 || y < 0 || x >= width || y >= height) return false;
            // Rows follow glReadPixels order. Pixel (3, 2) of a 10-wide mask is index 23, which is
            // bit 23 of bits[0].
            int i = y * width + x;
            return (bits[i / 32] & (1 << (i % 32))) != 0;
        }
    }
}
