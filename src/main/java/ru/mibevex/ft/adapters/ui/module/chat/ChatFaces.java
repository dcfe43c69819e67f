package ru.mibevex.ft.adapters.ui.module.chat;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Resolves chat faces to regions of the "common" atlas. A face name maps to a region of the
 *  same name without the {@code _smiley} suffix; animated faces add {@code -N} per frame,
 *  counted from 0. */
public final class ChatFaces {

    /**
     * Example: t = 0.5 s gives frame index 12. jGrin has 7 frames, so it draws "jGrin-5".
     */
    private static final float FRAME_TIME = 1f / 24f;

    /** The animated faces and their frame counts; every other face is a single region without index. */
    private static final Map<String, Integer> ANIMATED = new HashMap<String, Integer>();
    static { ANIMATED.put("jGrin", 7); ANIMATED.put("jLaugh", 6); ANIMATED.put("jWink", 20); }

    private ChatFaces() { }

    /** The bare region name behind a face name: the {@code _smiley} suffix stripped; "" for null. */
    public static String regionName(String faceName) {
        if (faceName == null) return "";
        // 7 is the length of "_smiley". "jWink_smiley" becomes "jWink"; names without the suffix
        // pass through unchanged.
        return faceName.endsWith("_smiley") ? faceName.substring(0, faceName.length() - 7) : faceName;
    }

    /** The region frame to draw for a face at absolute time {@code t}. */
    public static TextureRegion region(UiSkin ui, String faceName, float t) {
        String name = regionName(faceName);
        Integer frames = ANIMATED.get(name);
        if (frames == null) return ui.region("common", name);   // single-frame face, no index
        int frame = (int) (t / FRAME_TIME) % frames;
        if (frame < 0) frame += frames;      // int % is negative for a negative t — would miss the atlas
        return ui.region("common", name + "-" + frame);
    }

    /** The VIP badge's word region: VIP 0 uses 1, otherwise (vip + 1) / 2, clamped to 1..6. */
    public static String vipWordRegion(int vip) {
        // Examples: vip 5 gives 3, vip 12 gives 6. Negative vip gives 0 or less and clamps up to
        // 1.
        int half = vip == 0 ? 1 : (vip + 1) / 2;
        return "p_vip_" + Math.max(1, Math.min(6, half));
    }

    /** The VIP badge's number region, clamped to 0..12. */
    public static String vipNumberRegion(int vip) {
        return "e_vip_" + Math.max(0, Math.min(12, vip));
    }
}
