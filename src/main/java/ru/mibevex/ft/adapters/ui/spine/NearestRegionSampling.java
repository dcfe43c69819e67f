/*
 * Adjusts atlas regions whose texture uses Nearest for both filters. Each region's coordinates are
 * rounded to texel edges, then the whole rectangle is shifted by a fraction of a texel in a
 * per-region direction. hasNearest() lets callers check an atlas first, and apply(atlas) changes
 * only the Nearest regions.
 */
package ru.mibevex.ft.adapters.ui.spine;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/** Snaps texcoords of Nearest-filtered atlas regions to texel edges and nudges them by a small bias. */
public final class NearestRegionSampling {
    private static final float MIN_TEXEL_BIAS = 0.0005f;
    public static final String PHASE = "nearestPhase";

    private NearestRegionSampling() { }

    public static boolean hasNearest(TextureAtlas atlas) {
        if (atlas == null) return false;
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if (nearest(region)) return true;
        }
        return false;
    }

    public static void apply(TextureAtlas atlas) {
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if (nearest(region)) apply(region);
        }
    }

    private static boolean nearest(TextureAtlas.AtlasRegion region) {
        return region.getTexture().getMinFilter() == Texture.TextureFilter.Nearest
                && region.getTexture().getMagFilter() == Texture.TextureFilter.Nearest;
    }

    static void apply(TextureAtlas.AtlasRegion region) {
        int width = region.getTexture().getWidth();
        int height = region.getTexture().getHeight();
        // Rounds to the nearest texel edge: width 256 and u 0.1 give 25.6, then 26, then 26 / 256
        // = 0.1015625.
        float u = Math.round(region.getU() * width) / (float) width;
        float u2 = Math.round(region.getU2() * width) / (float) width;
        float v = Math.round(region.getV() * height) / (float) height;
        float v2 = Math.round(region.getV2() * height) / (float) height;
        // The bias is measured in texels. It is at least 0.0005, or four times the larger float
        // spacing of the u or v coordinates scaled to texels, whichever is larger.
        float bias = Math.max(
                MIN_TEXEL_BIAS,
                Math.max(
                        Math.ulp(Math.max(Math.abs(u), Math.abs(u2))) * width,
                        Math.ulp(Math.max(Math.abs(v), Math.abs(v2))) * height
                ) * 4
        );
        // Negative angles are folded into 0 to 359, so -90 becomes 270. Any angle that is not a
        // right angle throws before the region is changed.
        int degrees = ((region.degrees % 360) + 360) % 360;
        if (degrees % 90 != 0) {
            throw new IllegalArgumentException("Atlas rotation " + region.degrees);
        }
        int[] phase = region.findValue(PHASE);
        // Without a nearestPhase value, both shifts default to -1.
        int px = -1;
        int py = -1;
        if (phase != null) {
            if (phase.length != 2 || Math.abs(phase[0]) != 1 || Math.abs(phase[1]) != 1) {
                throw new IllegalArgumentException("Invalid nearestPhase in " + region.name);
            }
            px = phase[0];
            py = phase[1];
        }
        // Phase is given in unrotated space; map it onto the packed orientation.
        float shiftU = degrees == 0 ? px : degrees == 90 ? py : degrees == 180 ? -px : -py;
        float shiftV = degrees == 0 ? py : degrees == 90 ? -px : degrees == 180 ? -py : px;
        // signum follows the direction the region runs in texture space. Both edges get the same
        // offset, so the region keeps its size. With phase -1, no rotation and u2 > u, du is -bias
        // / width.
        float du = Math.signum(u2 - u) * shiftU * bias / width;
        float dv = Math.signum(v2 - v) * shiftV * bias / height;
        region.setRegion(u + du, v + dv, u2 + du, v2 + dv);
    }
}
