/*
 * Loads Spine skeletons for creature visual ids, keeps one animated skeleton per listed creature,
 * and draws them into the map scene. update() runs each frame before draw(), covers() or the
 * anchor queries. It loads per-asset Resources on demand, creates or replaces a Pose for each
 * creature key, picks base, attack and hurt clips through AnimationPriorityClock, and drops poses
 * of creatures that are no longer listed. Static helpers map a visual id to its asset, skin,
 * height and foot anchor. render() pauses the caller's SpriteBatch and draws with a
 * PolygonSpriteBatch, optionally through the obsidian palette shader.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.spine.ObsidianPalette;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.LocationBoulder;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.service.AnimationPriorityClock;
import ru.mibevex.ft.domain.service.WesternSpruceMine;

/** Общий каталог анимированных мобов. */
public final class SpineMob {
    /**
     * Visual ids with a dedicated rig. Together with the lizardman range 200040 to 200045 and
     * MACHINE, these are the only ids that assetName maps to an asset; every other id is skipped.
     */
    static final int GOBLIN = 200001;
    static final int TURTLE = 200002;
    static final int WYVERN = 200003;
    static final int CARAVAN = 200004;
    static final int TREANT = 200005;
    static final int LOOTER_DAGGER = 200006;
    static final int LOOTER_CLUB = 200007;
    static final int LOOTER_SWORD = 200008;
    static final int OBSIDIAN_GUARDIAN = 200009;
    static final int OBSIDIAN_BOSS = 200010;
    static final int JAGUAR = 200011;

    /**
     * Target on-screen heights in pixels. Resources divides them by the setup-pose bounds height
     * to get the skeleton scale.
     */
    static final float HEIGHT = 110f, WYVERN_HEIGHT = 277.5f, TURTLE_HEIGHT = 180f;
    /**
     * Track time of the cast clip that a shaman cast phase of 1 maps to. Phases from 0 to 1 scrub
     * linearly from 0 up to this time.
     */
    private static final float SHAMAN_RELEASE_SECONDS = 0.33333334f;
    /**
     * Point in the weapon bone's local space that staffAnchor converts to world coordinates.
     */
    private static final float STAFF_CRYSTAL_X = 165.68f;
    private static final float STAFF_CRYSTAL_Y = 354.36f;

    /**
     * The checks run in order, so MACHINE and TREANT are matched before the group tests. Guardians
     * multiply by variantScale, so OBSIDIAN_GUARDIAN gets 190 and OBSIDIAN_BOSS 380.
     */
    static float height(int visualId) {
        return visualId == MACHINE ? 250f
                : visualId == TREANT ? 230f
                : guardian(visualId) ? 190f * variantScale(visualId)
                : humanRig(visualId) ? 165f
                : visualId == CARAVAN ? 195.5f
                : visualId == JAGUAR ? 150f
                : visualId == WYVERN ? WYVERN_HEIGHT
                : visualId == TURTLE ? TURTLE_HEIGHT : HEIGHT;
    }

    /**
     * An id is supported exactly when assetName knows a folder for it.
     */
    static boolean supports(int visualId) { return assetName(visualId) != null; }

    private static boolean looter(int visualId) {
        // The range test relies on the three looter ids being consecutive.
        return visualId >= LOOTER_DAGGER && visualId <= LOOTER_SWORD;
    }

    private static boolean humanRig(int visualId) {
        // Human rigs share the leg-left and leg-right sole slots and the 165 px height.
        return looter(visualId) || WesternSpruceMine.lizardman(visualId);
    }

    private static boolean guardian(int visualId) {
        return visualId == OBSIDIAN_GUARDIAN || visualId == OBSIDIAN_BOSS;
    }

    /**
     * Only the red-palette boss is drawn at double size. The factor feeds height, shadowRise,
     * covers and position.
     */
    static float variantScale(int visualId) {
        return redPalette(visualId) ? 2f : 1f;
    }

    public static boolean redPalette(int visualId) { return visualId == OBSIDIAN_BOSS; }

    /**
     * Skin applied when a Pose is created; null keeps the skeleton's default skin. Looters choose
     * a weapon skin, and each id from 200040 to 200045 has its own skin on the shared lizardman
     * asset.
     */
    static String skinName(int visualId) {
        return switch (visualId) {
            case LOOTER_DAGGER -> "dagger";
            case LOOTER_CLUB -> "club";
            case LOOTER_SWORD -> "sword";
            case 200040 -> "dagger";
            case 200041 -> "soldier-dagger";
            case 200042 -> "soldier-club";
            case 200043 -> "soldier";
            case 200044 -> "chief";
            case 200045 -> "shaman";
            default -> null;
        };
    }

    /**
     * Treant uses its body region, and ids 200044 and 200045 use their own skin's head. Other ids
     * accepted by WesternSpruceMine.lizardman, except 200040, use the soldier head, and everything
     * else uses plain head.
     */
    public static String portraitRegion(int visualId) {
        if (visualId == TREANT) return "body";
        if (visualId == 200044 || visualId == 200045) {
            return skinName(visualId) + "/head";
        }
        return WesternSpruceMine.lizardman(visualId) && visualId != 200040
                ? "soldier/head" : "head";
    }

    /**
     * For these rigs the clickable box and display height come from the skeleton bounds measured
     * at draw time, not from the fixed box stored in Resources.
     */
    private static boolean animatedBounds(int visualId) {
        return visualId == WYVERN || visualId == JAGUAR || humanRig(visualId) || guardian(visualId);
    }

    /**
     * The listed rigs get 5 px, so the boss gets 10 after doubling. Turtle gets 10 and every other
     * rig 30.
     */
    static float shadowRise(int visualId) {
        if (visualId == CARAVAN || visualId == JAGUAR || humanRig(visualId) || guardian(visualId)) {
            return 5f * variantScale(visualId);
        }
        return visualId == TURTLE ? 10f : 30f;
    }

    /**
     * Returns the x, in setup-pose skeleton units, under which the creature stands; Resources uses
     * it so that the map position falls between the feet. Treant anchors at its origin, and wyvern
     * and goblin average two foot bones. Other rigs average the lowest vertices of each sole slot.
     * fallbackX is returned when the needed bones or slots are missing.
     */
    static float footAnchor(Skeleton skeleton, int visualId, float fallbackX, float fallbackHeight) {
        if (visualId == TREANT) return 0f;
        if (visualId == WYVERN) {
            Bone left = skeleton.findBone("foot-left");
            Bone right = skeleton.findBone("foot-right");
            return left == null || right == null ? fallbackX
                    : (left.getAppliedPose().getWorldX() + right.getAppliedPose().getWorldX()) / 2f;
        }
        if (visualId == GOBLIN) {
            Bone left = skeleton.findBone("leg-left-foot");
            Bone right = skeleton.findBone("leg-right-foot");
            return left == null || right == null ? fallbackX
                    : (left.getAppliedPose().getWorldX() + right.getAppliedPose().getWorldX()) / 2f;
        }
        // For each sole mesh, find its lowest y, then average the x of the vertices within 0.3% of
        // the skeleton height above it. With fallbackHeight 200, vertices up to 0.6 units above
        // the bottom count, so a flat sole contributes its middle rather than a single corner.
        float sum = 0f;
        int feet = 0;
        for (String name : soleSlots(visualId)) {
            Slot slot = skeleton.findSlot(name);
            if (slot == null) continue;
            Attachment attachment = slot.getAppliedPose().getAttachment();
            // Only vertex attachments have vertices to read; empty slots and other attachment
            // types are skipped.
            if (!(attachment instanceof VertexAttachment vertexAttachment)) continue;
            float[] vertices = new float[vertexAttachment.getWorldVerticesLength()];
            // Vertices are packed as x,y pairs with stride 2, so odd indexes hold y.
            vertexAttachment.computeWorldVertices(skeleton, slot, 0, vertices.length, vertices, 0, 2);
            float bottom = Float.POSITIVE_INFINITY;
            for (int i = 1; i < vertices.length; i += 2) bottom = Math.min(bottom, vertices[i]);
            float x = 0f;
            int hits = 0;
            for (int i = 0; i < vertices.length; i += 2) {
                if (vertices[i + 1] <= bottom + fallbackHeight * 0.003f) {
                    x += vertices[i];
                    hits++;
                }
            }
            if (hits > 0) {
                sum += x / hits;
                feet++;
            }
        }
        // Averages only the feet that produced hits. For example, soles centred at -10 and 14 give
        // an anchor of 2.
        return feet == 0 ? fallbackX : sum / feet;
    }

    /**
     * The last list is the four-legged default. footAnchor reaches it for turtle, caravan and
     * machine, and footBase never does.
     */
    private static String[] soleSlots(int visualId) {
        if (humanRig(visualId)) return new String[] { "leg-left", "leg-right" };
        if (guardian(visualId)) return new String[] { "leg L", "leg R" };
        if (visualId == JAGUAR) {
            return new String[] {
                    "paw front near", "paw back near", "paw front far", "paw back far" };
        }
        return new String[] {
                "leg-front-near", "leg-back-near", "leg-front-far", "leg-back-far" };
    }

    /**
     * Lowest vertex y across the sole slots, so that the feet rather than the bounds bottom sit on
     * the creature's map point. Rigs not listed keep the fallback bounds bottom. If no sole vertex
     * is found, bottom stays infinite and the fallback is returned.
     */
    static float footBase(Skeleton skeleton, int visualId, float fallback) {
        if (!humanRig(visualId) && !guardian(visualId) && visualId != JAGUAR) return fallback;
        float bottom = Float.POSITIVE_INFINITY;
        for (String name : soleSlots(visualId)) {
            Slot slot = skeleton.findSlot(name);
            if (slot == null) continue;
            Attachment attachment = slot.getAppliedPose().getAttachment();
            if (!(attachment instanceof VertexAttachment vertexAttachment)) continue;
            float[] vertices = new float[vertexAttachment.getWorldVerticesLength()];
            vertexAttachment.computeWorldVertices(skeleton, slot, 0, vertices.length, vertices, 0, 2);
            for (int i = 1; i < vertices.length; i += 2) bottom = Math.min(bottom, vertices[i]);
        }
        return Float.isFinite(bottom) ? bottom : fallback;
    }

    /**
     * Created on the first render and reused. dispose releases it and sets it back to null.
     */
    private PolygonSpriteBatch polygons;
    /**
     * Created on the first red-palette render.
     */
    private ShaderProgram redPalette;
    /**
     * Shared by all skeletons. The constructor turns premultiplied alpha off for every draw.
     */
    private final SkeletonRenderer renderer = new SkeletonRenderer();
    private final AssetSource source;
    /**
     * Keyed by a representative id, so all looters share LOOTER_DAGGER's entry and both guardians
     * share OBSIDIAN_GUARDIAN's.
     */
    private final Map<Integer, Resources> resources = new HashMap<>();
    /**
     * One skeleton per creature, rebuilt when the avatar id or its Resources change and pruned in
     * each update to the keys in alive.
     */
    private final Map<LocationKey, Pose> poses = new HashMap<>();
    /**
     * Treant root-attack skeletons for rooted creatures, keyed by the rooted creature rather than
     * by a treant.
     */
    private final Map<LocationKey, Pose> roots = new HashMap<>();
    /**
     * Refilled in each update with the keys that received a pose, then used to prune poses.
     */
    private final Set<LocationKey> alive = new HashSet<>();
    /**
     * Scratch boss pose used only by boulderReleaseAnchor.
     */
    private Pose boulderReleasePose;

    SpineMob(AssetSource source) {
        this.source = source;
        renderer.setPremultipliedAlpha(false);
    }

    /**
     * Folder and file base name under spine/mob/. Null means the id has no Spine rig.
     */
    public static String assetName(int visualId) {
        return switch (visualId) {
            case GOBLIN -> "goblin";
            case TURTLE -> "turtle-a";
            case WYVERN -> "namaiVivern";
            case CARAVAN -> "caravan";
            case TREANT -> "treant";
            case LOOTER_DAGGER, LOOTER_CLUB, LOOTER_SWORD -> "looter";
            case OBSIDIAN_GUARDIAN, OBSIDIAN_BOSS -> "obsidian-guardian";
            case JAGUAR -> "jaguar";
            case 200040, 200041, 200042, 200043, 200044, 200045 -> "lizardman";
            case MACHINE -> "machine";
            default -> null;
        };
    }

    /**
     * MACHINE requires only MACHINE_CLIP, and animateMachine drives it instead of the priority
     * clock.
     */
    private static final int MACHINE = 200033;
    private static final String MACHINE_CLIP = "animation";

    /**
     * Collapses variants onto a representative id before the lookup, so a Resources' visualId can
     * differ from the creature's id; this is why poses keep their own visualId. Resources are
     * created here but not loaded, and callers call load().
     */
    Resources resourcesFor(int visualId) {
        if (!supports(visualId)) return null;
        int asset = looter(visualId)
                ? LOOTER_DAGGER
                : guardian(visualId) ? OBSIDIAN_GUARDIAN
                : WesternSpruceMine.lizardman(visualId) ? 200040 : visualId;
        return resources.computeIfAbsent(asset, id -> new Resources(id, source));
    }

    /**
     * Root skeletons are refreshed first. Then each creature with loaded data gets a pose and a
     * clip chosen by priority, with the cast or boulder track layered on top and the boss neck
     * eased while dormant. A creature whose assets are not ready gets no pose, so draw skips it
     * that frame.
     */
    void update(float delta, List<LocationCombatant> creatures) {
        updateRoots(creatures);
        alive.clear();
        for (LocationCombatant creature : creatures) {
            Resources value = resourcesFor(creature.avatarId());
            if (value == null) continue;
            value.load();
            // load() returns early once loaded or while files are pending, and data stays null
            // after a failure.
            if (value.data == null) continue;
            alive.add(creature.key());
            Pose pose = poses.get(creature.key());
            // A fresh Pose is needed when the skin variant changes or when Resources were
            // recreated, because the skeleton is built from that data.
            if (pose == null || pose.resources != value || pose.visualId != creature.avatarId()) {
                pose = new Pose(value, creature.avatarId());
                poses.put(creature.key(), pose);
            }
            if (creature.avatarId() == MACHINE) {
                animateMachine(pose, creature.state().count > 0, delta);
                continue;
            }
            // Running caravans walk and other running creatures run. A wyvern out of combat with
            // moveState 0 sleeps, and anything else idles.
            String base = creature.running() ? value.visualId == CARAVAN ? "walk" : "run"
                    : value.visualId == WYVERN && !creature.combat() && creature.state().moveState == 0 ? "sleep" : "idle";
            // A change in the strike counter starts a new attack. The name is chosen once per
            // strike, so turtle's random pick is not rerolled every frame. Caravans never change
            // their attack clip.
            if (creature.strikes() != pose.strikes && value.visualId != CARAVAN) {
                pose.attack = attackName(value.visualId, creature.strikes());
                pose.strikes = creature.strikes();
            }
            // Negative, NaN or infinite deltas advance nothing.
            float step = delta > 0f && !Float.isInfinite(delta) ? delta : 0f;
            pose.time += step;
            // The clock takes the looping base clip, the strike and hit counters and their clips,
            // and decides which clip plays and how long it has run. Caravans and jaguars use hurt,
            // and all others use hit.
            pose.playback.update(pose.time,
                    value.clip(base, creature.running()
                            ? AnimationPriorityClock.Priority.WALK : AnimationPriorityClock.Priority.IDLE, true),
                    creature.strikes(),
                    pose.attack == null ? null : value.clip(pose.attack, AnimationPriorityClock.Priority.ATTACK, false),
                    creature.hits(),
                    value.clip(value.visualId == CARAVAN || value.visualId == JAGUAR ? "hurt" : "hit",
                            AnimationPriorityClock.Priority.HURT, false));
            // Advancing the state lets the 0.08 s mix between clips progress. The track time is
            // then overwritten from the clock.
            pose.animation.update(step);
            AnimationPriorityClock.Clip<String> clip = pose.playback.clip();
            // setAnimation runs only when the clock's revision changes, so an unchanged clip is
            // not restarted each frame.
            if (pose.revision != pose.playback.revision()) {
                pose.animation.setAnimation(0, clip.value, clip.loop);
                pose.revision = pose.playback.revision();
            }
            // The clock owns the playback time, while AnimationState only blends.
            pose.animation.getTrack(0).setTrackTime(pose.playback.elapsed());
            boolean wasCasting = pose.castingSpecial;
            // Id 200045 takes its cast phase from shamanCastPhase, and other poses with a special
            // clip from boulderWindup. A negative phase means no cast.
            boolean shamanCast = pose.visualId == 200045;
            float castPhase = shamanCast ? creature.shamanCastPhase() : creature.boulderWindup();
            pose.castingSpecial = pose.specialAnimation != null && castPhase >= 0f;
            // When a cast ends, the skeleton returns to the setup pose, so bones keyed only by the
            // cast do not keep their last values.
            if (wasCasting && !pose.castingSpecial) pose.skeleton.setupPose();
            if (pose.castingSpecial) {
                // Phase 0 to 1 winds up to the release time, and phase above 1 plays the
                // remainder. For a boss clip lasting 1.5 s, phase 0.5 gives 0.45 s and phase 1.5
                // gives 0.9 + 0.5 × 0.6 = 1.2 s.
                float releaseTime = shamanCast ? SHAMAN_RELEASE_SECONDS : 0.9f;
                AnimationState.TrackEntry cast = pose.specialAnimation.getTrack(0);
                float animationTime = cast.getAnimation().getDuration();
                cast.setTrackTime(castPhase <= 1f
                        ? castPhase * releaseTime
                        : releaseTime + (castPhase - 1f) * (animationTime - releaseTime));
                // While casting, the shaman shows only the cast clip from the setup pose and skips
                // the base track and dormancy.
                if (shamanCast) {
                    pose.skeleton.setupPose();
                    pose.specialAnimation.apply(pose.skeleton);
                    continue;
                }
            }
            // The boss is dormant when out of combat with moveState 0. dormant starts at -1, so
            // the first frame snaps it to 0 or 1; after that it eases over 0.6 s, so a 0.1 s step
            // moves it by about 0.167.
            boolean dormant = redPalette(pose.visualId)
                    && !creature.combat() && creature.state().moveState == 0;
            if (pose.dormant < 0f) pose.dormant = dormant ? 1f : 0f;
            else pose.dormant = dormant
                    ? Math.min(1f, pose.dormant + step / 0.6f)
                    : Math.max(0f, pose.dormant - step / 0.6f);
            // While dormant, the base track is frozen on its first frame.
            if (dormant) pose.animation.getTrack(0).setTrackTime(0f);
            // Resetting bone5 to its setup rotation before applying keeps the tilt below from
            // compounding frame after frame if the clip does not key that bone.
            Bone neck = redPalette(pose.visualId) ? pose.skeleton.findBone("bone5") : null;
            if (neck != null) neck.getPose().setRotation(neck.getData().getSetupPose().getRotation());
            pose.animation.apply(pose.skeleton);
            // The special track is applied after the base, so its keyed bones override the base
            // values.
            if (pose.castingSpecial) pose.specialAnimation.apply(pose.skeleton);
            // Tilts toward the setup rotation minus 15 degrees by the dormant fraction; at 0.5 it
            // is halfway.
            if (neck != null && pose.dormant > 0f) {
                neck.getPose().setRotation(MathUtils.lerpAngleDeg(neck.getPose().getRotation(),
                        neck.getData().getSetupPose().getRotation() - 15f, pose.dormant));
            }
        }
        // Drops poses of creatures that are missing from the list or whose data is not loaded.
        poses.keySet().retainAll(alive);
    }

    /**
     * Loops the single clip while enabled. When disabled it rewinds to frame 0 instead of pausing.
     */
    private static void animateMachine(Pose pose, boolean enabled, float delta) {
        if (pose.animation.getTrack(0) == null)
            pose.animation.setAnimation(0, MACHINE_CLIP, true);
        if (enabled) pose.animation.update(delta);
        else pose.animation.getTrack(0).setTrackTime(0f);
        pose.animation.apply(pose.skeleton);
    }

    boolean hasPose(LocationCombatant creature) {
        Pose pose = poses.get(creature.key());
        return pose != null && pose.visualId == creature.avatarId();
    }

    /**
     * Reports the special track while casting and the base track otherwise, matching what update
     * applied last.
     */
    String currentAnimation(LocationKey creature) {
        Pose pose = poses.get(creature);
        return pose == null ? null
                : (pose.castingSpecial ? pose.specialAnimation : pose.animation)
                .getTrack(0).getAnimation().getName();
    }

    float currentAnimationTime(LocationKey creature) {
        Pose pose = poses.get(creature);
        return pose == null ? 0f : (pose.castingSpecial ? pose.specialAnimation : pose.animation)
                .getTrack(0).getTrackTime();
    }

    float currentAnimationDuration(LocationKey creature) {
        Pose pose = poses.get(creature);
        return pose == null ? 0f : (pose.castingSpecial ? pose.specialAnimation : pose.animation)
                .getTrack(0).getAnimation().getDuration();
    }

    /**
     * Choice by strike parity: odd strikes give attack and even give attack_2 for treant and
     * guardians; even strikes give claws and odd give bite for the wyvern; even strikes give
     * attack_jump for the jaguar. Turtle picks at random. For example, strike 3 on a wyvern gives
     * attack-bite.
     */
    static String attackName(int visualId, int strikes) {
        if (visualId == TREANT || guardian(visualId)) return strikes % 2 != 0 ? "attack" : "attack_2";
        if (visualId == TURTLE) return MathUtils.randomBoolean() ? "attack" : "attack_2";
        if (visualId == WYVERN) return strikes % 2 == 0 ? "attack-claws" : "attack-bite";
        if (visualId == JAGUAR) return strikes % 2 == 0 ? "attack_jump" : "attack";
        return "attack";
    }

    /**
     * Hit test in pixels relative to the creature's foot point, with y pointing up and 6 px of
     * slack. Rigs with measured bounds use the box recorded by the last draw. Others use the fixed
     * Resources box from 0 up to the nominal height.
     */
    boolean covers(LocationCombatant creature, int tileX, int tileY, float mapScale) {
        Pose pose = poses.get(creature.key());
        if (pose == null || pose.visualId != creature.avatarId()) return false;
        float x = MapScale.pixel(tileX, mapScale) - MapScale.pixel(creature.x(), mapScale);
        float y = MapScale.pixel(creature.y(), mapScale) - MapScale.pixel(tileY, mapScale);
        Resources value = pose.resources;
        if (animatedBounds(pose.visualId) && pose.boundsReady) {
            return x >= pose.minX - 6f && x <= pose.maxX + 6f && y >= pose.minY - 6f && y <= pose.maxY + 6f;
        }
        // The fixed box was measured facing right, so x is mirrored instead of the box.
        if (creature.facingLeft()) x = -x;
        // position also multiplies MACHINE by the map scale, so its box does the same.
        float drawnScale = variantScale(pose.visualId)
                * (pose.visualId == MACHINE ? mapScale : 1f);
        return x >= value.left * drawnScale - 6f
                && x <= (value.left + value.width) * drawnScale + 6f
                && y >= -6f && y <= height(pose.visualId) * (pose.visualId == MACHINE ? mapScale : 1f) + 6f;
    }

    /**
     * After a draw, rigs with measured bounds report the box top above the feet; otherwise the
     * nominal height is returned.
     */
    float displayHeight(LocationCombatant creature) {
        Pose pose = poses.get(creature.key());
        return pose != null && animatedBounds(pose.visualId) && pose.boundsReady
                ? pose.maxY : height(creature.avatarId());
    }

    /**
     * Places the skeleton as draw would and returns the centre of the body mesh's bounding box in
     * screen coordinates. Fails when there is no matching pose, no vertex attachment on body, or
     * no vertex pair.
     */
    boolean bodyAnchor(LocationCombatant creature, int mapHeight, float mapScale, Vector2 result) {
        Pose pose = poses.get(creature.key());
        if (pose == null || pose.visualId != creature.avatarId()) return false;
        position(pose, creature, mapHeight, mapScale);
        // Physics.none recomputes world transforms without stepping physics, so queries between
        // draws do not advance the simulation.
        pose.skeleton.updateWorldTransform(Physics.none);
        Slot body = pose.skeleton.findSlot("body");
        if (body == null || !(body.getAppliedPose().getAttachment() instanceof VertexAttachment attachment)) return false;
        int length = attachment.getWorldVerticesLength();
        if (length < 2) return false;
        // Reuses the pose's scratch array instead of allocating.
        float[] vertices = pose.vertices.setSize(length);
        attachment.computeWorldVertices(pose.skeleton, body, 0, length, vertices, 0, 2);
        float minX = Float.POSITIVE_INFINITY, minY = minX;
        float maxX = Float.NEGATIVE_INFINITY, maxY = maxX;
        for (int i = 0; i < length; i += 2) {
            minX = Math.min(minX, vertices[i]);
            maxX = Math.max(maxX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
        }
        result.set((minX + maxX) / 2f, (minY + maxY) / 2f);
        return true;
    }

    /**
     * Only for id 200045 with an attachment in the weapon slot. The fixed crystal point is mapped
     * through the weapon bone to screen coordinates.
     */
    boolean staffAnchor(LocationCombatant creature, int mapHeight, float mapScale, Vector2 result) {
        Pose pose = poses.get(creature.key());
        if (pose == null || pose.visualId != 200045
                || creature.avatarId() != pose.visualId) return false;
        position(pose, creature, mapHeight, mapScale);
        pose.skeleton.updateWorldTransform(Physics.none);
        Slot weapon = pose.skeleton.findSlot("weapon");
        if (weapon == null || weapon.getAppliedPose().getAttachment() == null) return false;
        Bone bone = weapon.getBone();
        bone.getAppliedPose().localToWorld(result.set(STAFF_CRYSTAL_X, STAFF_CRYSTAL_Y));
        return true;
    }

    /**
     * Midpoint of the boss's two hand bones in whatever pose update last applied.
     */
    boolean boulderAnchor(LocationCombatant creature, int mapHeight, float mapScale, Vector2 result) {
        Pose pose = poses.get(creature.key());
        if (pose == null || !redPalette(pose.visualId)) return false;
        position(pose, creature, mapHeight, mapScale);
        pose.skeleton.updateWorldTransform(Physics.none);
        Bone left = pose.skeleton.findBone("arm L 3");
        Bone right = pose.skeleton.findBone("arm R3");
        if (left == null || right == null) return false;
        result.set((left.getAppliedPose().getWorldX() + right.getAppliedPose().getWorldX()) / 2f,
                (left.getAppliedPose().getWorldY() + right.getAppliedPose().getWorldY()) / 2f);
        return true;
    }

    /**
     * A scratch boss pose is set to the special clip at 0.9 s, then placed at the boulder's start
     * point facing its direction of travel, and the hand midpoint is returned. Boulder coordinates
     * are multiplied by mapScale directly rather than through MapScale.pixel.
     */
    boolean boulderReleaseAnchor(LocationBoulder boulder, int mapHeight, float mapScale, Vector2 result) {
        Resources value = resourcesFor(OBSIDIAN_BOSS);
        if (value == null || value.data == null) return false;
        if (boulderReleasePose == null || boulderReleasePose.resources != value) {
            boulderReleasePose = new Pose(value, OBSIDIAN_BOSS);
        }
        Pose pose = boulderReleasePose;
        pose.skeleton.setupPose();
        pose.specialAnimation.getTrack(0).setTrackTime(0.9f);
        pose.specialAnimation.apply(pose.skeleton);
        // Faces left when the boulder travels toward smaller x.
        float direction = boulder.toX < boulder.fromX ? -1f : 1f;
        float drawnScale = value.scale * variantScale(OBSIDIAN_BOSS);
        pose.skeleton.setScale(drawnScale * direction, drawnScale);
        pose.skeleton.setPosition(
                boulder.fromX * mapScale - value.anchorX * drawnScale * direction,
                mapHeight - boulder.fromY * mapScale - value.anchorY * drawnScale);
        pose.skeleton.updateWorldTransform(Physics.none);
        Bone left = pose.skeleton.findBone("arm L 3");
        Bone right = pose.skeleton.findBone("arm R3");
        if (left == null || right == null) return false;
        result.set((left.getAppliedPose().getWorldX() + right.getAppliedPose().getWorldX()) / 2f,
                (left.getAppliedPose().getWorldY() + right.getAppliedPose().getWorldY()) / 2f);
        return true;
    }

    /**
     * Flips the skeleton with a negative x scale and scales the anchor offsets the same way, so
     * the foot point lands on the creature's pixel. y is inverted because map y grows downward
     * while world y grows up: pixel y 100 on a 720 map becomes 620 minus the scaled foot base.
     */
    private void position(Pose pose, LocationCombatant creature, int mapHeight, float mapScale) {
        float direction = creature.facingLeft() ? -1f : 1f;
        float base = pose.resources.scale * variantScale(pose.visualId)
                * (pose.visualId == MACHINE ? mapScale : 1f);
        pose.skeleton.setScale(base * direction, base);
        pose.skeleton.setPosition(MapScale.pixel(creature.x(), mapScale) - pose.resources.anchorX * base * direction,
                mapHeight - MapScale.pixel(creature.y(), mapScale) - pose.resources.anchorY * base);
    }

    void draw(SpriteBatch batch, LocationCombatant creature, int mapHeight, boolean selected, float mapScale) {
        draw(batch, creature, mapHeight, selected, mapScale, 1f);
    }

    /**
     * paletteKeep and the dormant fraction only reach the red palette shader. Bounds are recorded
     * here relative to the foot pixel for covers and displayHeight, so those queries lag one draw
     * behind.
     */
    void draw(SpriteBatch batch, LocationCombatant creature, int mapHeight, boolean selected,
              float mapScale, float paletteKeep) {
        Pose pose = poses.get(creature.key());
        if (pose == null || pose.visualId != creature.avatarId()) return;
        Skeleton skeleton = pose.skeleton;
        position(pose, creature, mapHeight, mapScale);
        // The tint follows the batch colour, and selection lowers blue to 70%.
        skeleton.getColor().set(batch.getColor());
        if (selected) skeleton.getColor().b *= 0.7f;
        // Physics.update steps physics once per draw.
        skeleton.updateWorldTransform(Physics.update);
        if (animatedBounds(pose.visualId)) {
            skeleton.getBounds(pose.boundsOrigin, pose.boundsSize, pose.vertices);
            pose.minX = pose.boundsOrigin.x - MapScale.pixel(creature.x(), mapScale);
            pose.minY = pose.boundsOrigin.y - (mapHeight - MapScale.pixel(creature.y(), mapScale));
            pose.maxX = pose.minX + pose.boundsSize.x;
            pose.maxY = pose.minY + pose.boundsSize.y;
            pose.boundsReady = true;
        }
        render(batch, skeleton, redPalette(pose.visualId), paletteKeep, Math.max(0f, pose.dormant));
    }

    /**
     * A creature with kind 0, root time left and positive hp gets a treant root-attack skeleton.
     * Its track time comes from rootRemaining rather than from accumulated delta.
     */
    private void updateRoots(List<LocationCombatant> creatures) {
        Set<LocationKey> active = new HashSet<>();
        for (LocationCombatant creature : creatures) {
            if (creature.state().kind != 0 || creature.rootRemaining() <= 0f
                    || creature.state().hp <= 0) continue;
            Resources value = resourcesFor(TREANT);
            value.load();
            if (value.data == null) continue;
            active.add(creature.key());
            Pose pose = roots.get(creature.key());
            if (pose == null) {
                pose = new Pose(value, TREANT);
                pose.animation.setAnimation(0, "root-attack", false);
                roots.put(creature.key(), pose);
            }
            float duration = value.data.findAnimation("root-attack").getDuration();
            float emergeEnd = duration * 0.58f;
            // With a 2 s clip, emergeEnd is 1.16. rootRemaining 4.5 gives 0.5 and 3 holds at 1.16,
            // while below 0.84 the time is 2 minus the remaining time, so 0.5 gives 1.5 and the
            // clip ends as the root expires.
            float time = creature.rootRemaining() < duration - emergeEnd
                    ? duration - creature.rootRemaining()
                    : Math.min(emergeEnd, Math.max(0f, 5f - creature.rootRemaining()));
            pose.animation.getTrack(0).setTrackTime(time);
            pose.animation.apply(pose.skeleton);
        }
        // Drops root skeletons of creatures that no longer qualify.
        roots.keySet().retainAll(active);
    }

    /**
     * Drawn at the tile's pixel at 70% of the treant scale, with no foot anchor or flip.
     */
    void drawRoots(SpriteBatch batch, LocationCombatant treant, int tileX, int tileY,
                   int mapHeight, float mapScale) {
        Pose pose = roots.get(treant.key());
        if (pose == null) return;
        Skeleton skeleton = pose.skeleton;
        skeleton.setScale(pose.resources.scale * 0.7f, pose.resources.scale * 0.7f);
        skeleton.setPosition(MapScale.pixel(tileX, mapScale),
                mapHeight - MapScale.pixel(tileY, mapScale));
        skeleton.getColor().set(batch.getColor());
        skeleton.updateWorldTransform(Physics.update);
        render(batch, skeleton, false, 1f, 0f);
    }

    /**
     * Ends the caller's batch, which must be begun, draws with the polygon batch using the same
     * matrices and either the caller's shader or the palette shader, then begins the caller's
     * batch again. The finally block restores both batches even if drawing throws.
     */
    private void render(SpriteBatch batch, Skeleton skeleton, boolean useRedPalette,
                        float paletteKeep, float paletteDormant) {
        if (polygons == null) polygons = new PolygonSpriteBatch();
        if (useRedPalette && redPalette == null) redPalette = ObsidianPalette.create();
        batch.end();
        polygons.setProjectionMatrix(batch.getProjectionMatrix());
        polygons.setTransformMatrix(batch.getTransformMatrix());
        ShaderProgram spriteShader = batch.getShader();
        polygons.setShader(useRedPalette ? redPalette : spriteShader);
        polygons.begin();
        try {
            if (useRedPalette) {
                // Uniforms are set after begin, while the palette shader is bound.
                redPalette.setUniformf("u_keep", paletteKeep);
                redPalette.setUniformf("u_dormant", paletteDormant);
            }
            renderer.draw(polygons, skeleton);
        } finally {
            polygons.end();
            // Leaves the polygon batch on the sprite shader between calls.
            polygons.setShader(spriteShader);
            batch.begin();
        }
    }

    /**
     * After this, the polygon batch and the palette shader are recreated on demand, and assets
     * load again through new Resources.
     */
    void dispose() {
        poses.clear();
        roots.clear();
        for (Resources value : resources.values()) value.dispose();
        resources.clear();
        if (polygons != null) polygons.dispose();
        polygons = null;
        if (redPalette != null) redPalette.dispose();
        redPalette = null;
    }

    /**
     * Per-asset data shared by all creatures of one rig: atlas, skeleton data, clip cache and fit
     * values measured on the setup pose. ready() polls AssetSource until the json, the atlas and
     * every page texture exist, and load() then builds everything once. After a failure, failed
     * stays set and the asset is not retried.
     */
    static final class Resources {
        final int visualId;
        final String asset;
        final String directory;
        private final AssetSource source;
        private final Map<String, AnimationPriorityClock.Clip<String>> clips = new HashMap<>();
        private TextureAtlas atlas;
        private TextureAtlasData described;
        private SkeletonData data;
        private boolean failed;
        /**
         * left and width describe the setup-pose box relative to the foot anchor, already in
         * pixels. scale maps skeleton units to the nominal height, and anchorX and anchorY give
         * the foot point in skeleton units.
         */
        private float left;
        private float width;
        private float scale;
        private float anchorX;
        private float anchorY;

        Resources(int visualId, AssetSource source) {
            this.visualId = visualId;
            this.asset = assetName(visualId);
            this.directory = "spine/mob/" + asset + "/";
            this.source = source;
        }

        boolean ready() {
            if (data != null) return true;
            if (failed) return false;
            // The json readiness is combined only after the atlas is parsed, because the page
            // texture paths come from the atlas file.
            boolean json = source.fileReady(directory + asset + ".json");
            boolean files = source.fileReady(directory + asset + ".atlas")
                    && Gdx.files.internal(directory + asset + ".atlas").exists();
            if (!files) return false;
            try {
                // The atlas description is parsed once and kept between polls.
                if (described == null) {
                    described = new TextureAtlasData(
                            Gdx.files.internal(directory + asset + ".atlas"),
                            Gdx.files.internal(directory), false);
                }
                boolean textures = true;
                for (TextureAtlasData.Page page : described.getPages()) {
                    textures &= source.fileReady(page.textureFile.path()) && page.textureFile.exists();
                }
                return json && textures
                        && Gdx.files.internal(directory + asset + ".json").exists();
            } catch (RuntimeException error) {
                fail(error);
                return false;
            }
        }

        void load() {
            if (data != null || !ready()) return;
            // Textures opened but not yet owned by the atlas. If loading fails before atlas.load,
            // they are disposed in finally; after atlas.load the list is cleared because the atlas
            // owns them.
            List<Texture> loose = new ArrayList<>();
            try {
                for (TextureAtlasData.Page page : described.getPages()) {
                    page.texture = SheetTextures.open(page.textureFile.path());
                    loose.add(page.texture);
                }
                atlas = new TextureAtlas();
                atlas.load(described);
                loose.clear();
                SkeletonData loaded = new SkeletonJson(atlas)
                        .readSkeletonData(Gdx.files.internal(directory + asset + ".json"));
                // A missing required clip or skin throws into fail, so later lookups of these
                // names find data.
                String[] required = visualId == MACHINE
                        ? new String[] { MACHINE_CLIP }
                        : visualId == CARAVAN ? new String[] { "idle", "walk", "hurt" }
                        : visualId == JAGUAR ? new String[] {
                        "idle", "walk", "run", "attack", "attack_jump", "hurt" }
                        : visualId == WYVERN ? new String[] {
                        "idle", "run", "attack-bite", "attack-claws", "hit", "sleep" }
                        : visualId == TURTLE ? new String[] { "idle", "run", "attack", "attack_2", "hit" }
                        : new String[] { "idle", "run", "attack", "hit" };
                for (String name : required) {
                    if (loaded.findAnimation(name) == null)
                        throw new IllegalStateException(asset + ": нет " + name);
                }
                if (looter(visualId)) {
                    for (String name : new String[] { "dagger", "club", "sword" }) {
                        if (loaded.findSkin(name) == null)
                            throw new IllegalStateException(asset + ": нет skin " + name);
                    }
                }
                if (visualId == OBSIDIAN_GUARDIAN && loaded.findAnimation("attack_2") == null)
                    throw new IllegalStateException(asset + ": нет attack_2");
                Skeleton skeleton = new Skeleton(loaded);
                // Checked on the representative id, so every lizardman skin and the cast clip must
                // exist. Without a default skin, the measuring skeleton takes a skin so that its
                // bounds include attachments.
                if (WesternSpruceMine.lizardman(visualId)) {
                    for (int id = 200040; id <= 200045; id++) {
                        if (loaded.findSkin(skinName(id)) == null)
                            throw new IllegalStateException(asset + ": нет skin " + skinName(id));
                    }
                    if (loaded.findAnimation("cast") == null)
                        throw new IllegalStateException(asset + ": нет cast");
                    if (loaded.getDefaultSkin() == null) {
                        skeleton.setSkin(skinName(visualId));
                    }
                }
                // Bounds, scale and anchors are measured on the setup pose.
                skeleton.setupPose();
                skeleton.updateWorldTransform(Physics.none);
                Vector2 origin = new Vector2();
                Vector2 size = new Vector2();
                skeleton.getBounds(origin, size, new FloatArray());
                if (size.y <= 0f) throw new IllegalStateException("Пустой меш " + asset);
                // For example, a looter whose setup pose is 330 units tall gets scale 0.5 to stand
                // 165 px. The guardian height here excludes variantScale, which is applied later
                // at draw time.
                scale = height(visualId) / size.y;
                anchorX = footAnchor(skeleton, visualId, origin.x + size.x / 2f, size.y);
                anchorY = footBase(skeleton, visualId, origin.y);
                // covers multiplies left and width only by variantScale, plus mapScale for
                // MACHINE.
                left = (origin.x - anchorX) * scale;
                width = size.x * scale;
                // data is assigned last, so data != null means fully loaded.
                data = loaded;
            } catch (RuntimeException error) {
                fail(error);
            } finally {
                for (Texture texture : loose) texture.dispose();
            }
        }

        /**
         * Marks the asset failed, logs the error and frees partial state.
         */
        private void fail(RuntimeException error) {
            failed = true;
            Gdx.app.error("map", "Не удалось загрузить моба Spine " + asset, error);
            dispose();
        }

        /**
         * failed is not reset, so ready() keeps returning false after a failure.
         */
        void dispose() {
            if (atlas != null) atlas.dispose();
            atlas = null;
            data = null;
            described = null;
            clips.clear();
        }

        /**
         * Cached by name, so the priority and loop flag of the first request stick. Requires data
         * to be loaded.
         */
        AnimationPriorityClock.Clip<String> clip(String name,
                                                 AnimationPriorityClock.Priority priority,
                                                 boolean loop) {
            AnimationPriorityClock.Clip<String> found = clips.get(name);
            if (found == null) {
                found = new AnimationPriorityClock.Clip<>(name, priority,
                        data.findAnimation(name).getDuration(), loop);
                clips.put(name, found);
            }
            return found;
        }
    }

    /**
     * Per-creature skeleton with a base AnimationState and, for the boss and id 200045, a special
     * state for the attack or cast. It also holds the playback clock, the bounds from the last
     * draw, the cast flag and the dormancy fraction.
     */
    private static final class Pose {
        final Resources resources;
        final int visualId;
        final Skeleton skeleton;
        final AnimationState animation;
        final AnimationState specialAnimation;
        final AnimationPriorityClock<String> playback = new AnimationPriorityClock<>();
        final Vector2 boundsOrigin = new Vector2();
        final Vector2 boundsSize = new Vector2();
        final FloatArray vertices = new FloatArray();
        float minX;
        float minY;
        float maxX;
        float maxY;
        boolean boundsReady;
        boolean castingSpecial;
        /**
         * -1 marks that dormancy is not yet set, so the first update snaps it instead of easing.
         */
        float dormant = -1f;
        double time;
        long revision;
        String attack;
        int strikes;

        Pose(Resources resources, int visualId) {
            this.resources = resources;
            this.visualId = visualId;
            skeleton = new Skeleton(resources.data);
            String skin = skinName(visualId);
            if (skin != null) skeleton.setSkin(skin);
            skeleton.setupPose();
            AnimationStateData mixes = new AnimationStateData(resources.data);
            // Every clip change on the base state cross-fades over 0.08 s.
            mixes.setDefaultMix(0.08f);
            animation = new AnimationState(mixes);
            String special = redPalette(visualId) ? "attack"
                    : visualId == 200045 ? "cast" : null;
            // The special state keeps its single clip on track 0 with no mix, and update scrubs it
            // by setting the track time.
            specialAnimation = special == null ? null
                    : new AnimationState(new AnimationStateData(resources.data));
            if (specialAnimation != null) specialAnimation.setAnimation(0, special, false);
        }
    }
}
