package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;

/**
 * Crystal props on the map: recognised by their avatar, with the owning NPC
 * and a branch ({@code _crystal_0} or {@code _crystal_1}) encoded in the id.
 */
public final class ObsidianCrystal {

    /** The crystal avatar. */
    public static final int AVATAR = 200012;

    /** Marker between the owner id and the branch digit. */
    private static final String SUFFIX = "_crystal_";

    /** Height of the crystal icon in pixels, above the {@link #HOVER} offset. */
    public static final float HEIGHT = 130f;
    /** How far the crystal floats above its foot point, in pixels. */
    public static final float HOVER = 20f;

    /** Amplitude of the hover sway in pixels. */
    public static final float BOB = 6f;
    /** Period of the hover sway in seconds. */
    private static final double BOB_PERIOD = 3.2;

    private ObsidianCrystal() {
    }

    /** Whether the entity is a crystal prop, not a conversation partner. */
    public static boolean isCrystal(final LocationEntity entity) {
        // Same kind-1 test as NamaiWyvern. Only the avatar tells a crystal from the wyvern.
        return entity != null && entity.kind == 1 && entity.avatarId == AVATAR;
    }

    /**
     * The owner npc key, encoded in the prop id ({@code *_crystal_0} or
     * {@code *_crystal_1}). Null for any other prop.
     */
    public static LocationKey owner(final LocationEntity entity) {
        if (!isCrystal(entity)) return null;
        final String id = entity.key.id;
        final int marker = id.lastIndexOf(SUFFIX);
        // The marker cannot start the id, because an owner part is required. Exactly one character
        // must follow it: "npc_crystal_1" passes, "npc_crystal_10" does not.
        if (marker <= 0 || marker + SUFFIX.length() + 1 != id.length()) return null;
        final char branch = id.charAt(id.length() - 1);
        if (branch != '0' && branch != '1') return null;
        // The owner keeps the crystal's server id, and its id is everything before the marker:
        // "npc_crystal_0" gives "npc".
        return new LocationKey(entity.key.serverId, id.substring(0, marker));
    }

    /** The hover sway offset (in pixels) at {@code elapsed} seconds; the second crystal swings in opposite phase. */
    public static float bob(final LocationKey key, final float elapsed) {
        // A phase of pi makes branch 1 sway opposite branch 0 of the same owner.
        final float phase = key.id.endsWith("_1") ? (float) Math.PI : 0f;
        // Sine with a 3.2 s period. At 0.8 s branch 0 is at +6 px and branch 1 at -6 px.
        return BOB * (float) Math.sin(elapsed * Math.PI * 2.0 / BOB_PERIOD + phase);
    }

    /**
     * Whether a world pixel hits the crystal's icon (bottom-centred on the
     * anchor), including the sway, for the click.
     */
    public static boolean covers(
            final float anchorX, final float feetY, final float iconWidth,
            final float px, final float py) {
        // The box is widened by BOB at both ends so a click hits whatever the sway phase. With
        // feetY 100 it spans y 114 to 256.
        final float bottom = feetY + HOVER;
        return px >= anchorX - iconWidth / 2f && px <= anchorX + iconWidth / 2f
                && py >= bottom - BOB && py <= bottom + HEIGHT + BOB;
    }
}
