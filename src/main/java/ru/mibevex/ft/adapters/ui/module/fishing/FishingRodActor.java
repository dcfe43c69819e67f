/*
 * Draws a fishing rod and line as a Spine skeleton, loaded lazily once the asset source reports
 * that the json, the atlas and every atlas page are ready. act keeps polling for those files and
 * loads the skeleton when they are ready. It logs once if they are still not ready after twenty
 * seconds of accumulated frame time, and it stops trying for good after a read error. After
 * loading, act advances the animation every frame. show maps a fishing stage to an animation
 * through select, and defers a cast requested before loading. pose and draw rebuild the pose, put
 * the rod slot before the pond mask slot, and, once a target is set, shift the line bones and
 * bobber toward it.
 */
package ru.mibevex.ft.adapters.ui.module.fishing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BonePose;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.FishingView;

/**
 * Удочка и леска — spine-анимация spine/ui/fishingRod/Fishing_rod.
 *
 * <p>Анимации: casting a rod — заброс, bite — поклёвка, pulling out — вытягивание,
 * idle / idle_2 — простой.
 */
public final class FishingRodActor extends Actor implements Disposable {

    /**
     * The base path of the asset; ".json" and ".atlas" are appended to it.
     */
    public static final String PATH = "spine/ui/fishingRod/Fishing_rod";

    /** Если за это время скелет так и не загрузился — пишем в лог, а не молчим. */
    private static final float LOAD_WARNING = 20;

    private final AssetSource source;
    private final SkeletonRenderer renderer = new SkeletonRenderer();
    /**
     * Fourteen bones named line1 to line14. The last one anchors lineEndX/lineEndY, and the target
     * shift in pose grows with the index.
     */
    private final Bone[] line = new Bone[14];
    /**
     * This counts only while the skeleton is not loaded and loading has not failed.
     */
    private float loadingTime;
    private TextureAtlas atlas;
    /**
     * The parsed atlas is kept between polls, so the .atlas file is read once while the page files
     * are rechecked on each poll.
     */
    private TextureAtlasData description;
    private Skeleton skeleton;
    private AnimationState state;
    private Bone bobber;
    /**
     * Once set, this stops every further load attempt; nothing clears it.
     */
    private boolean failed;
    private boolean warned;
    private boolean disposed;
    /**
     * True when a cast was asked for before the skeleton existed, so that loading can still play
     * it.
     */
    private boolean pendingCast;
    private float targetX;
    private float targetY;
    /**
     * Until target is called, pose leaves the bobber and line where the animation puts them.
     */
    private boolean hasTarget;
    /** Точка приземления поплавка в собственных координатах скелета. */
    private float landingX;
    private float landingY;
    /**
     * The rod slot is moved in draw order on every pose, placed relative to the pond mask slot.
     */
    private Slot rodMesh;
    private Slot pondMask;

    /**
     * Created on the first draw and freed only in dispose.
     */
    private PolygonSpriteBatch polygons;

    /**
     * Starts at CLOSED, so show(CLOSED) does nothing at first.
     */
    private FishingView.Stage stage = FishingView.Stage.CLOSED;

    public FishingRodActor(AssetSource source) {
        this.source = source;
        renderer.setPremultipliedAlpha(false);
        // The actor ignores input.
        setTouchable(Touchable.disabled);
    }

    public boolean ready() {
        // After dispose this is false even if other fields still hold objects.
        return skeleton != null && !disposed;
    }

    /** Имя текущей анимации нулевого трека или пустая строка. */
    public String currentAnimation() {
        // Returns an empty string when nothing is loaded or track 0 has no entry.
        return state != null && state.getTrack(0) != null
            ? state.getTrack(0).getAnimation().getName() : "";
    }

    /** Время текущей анимации нулевого трека. */
    public float animationTime() {
        return state != null && state.getTrack(0) != null ? state.getTrack(0).getTrackTime() : 0;
    }

    /** Положение поплавка; пока скелета нет — точка со сдвигом от актёра. */
    public float biteX() {
        // The pose is refreshed first, so the value includes the current animation and the target
        // shift.
        if (ready()) {
            pose();
        }
        // The fallback offsets -113 and +54 from the actor's position apply only before loading or
        // after release.
        return skeleton == null ? getX() - 113 : bobber.getAppliedPose().getWorldX();
    }

    public float biteY() {
        if (ready()) {
            pose();
        }
        return skeleton == null ? getY() + 54 : bobber.getAppliedPose().getWorldY();
    }

    /**
     * Конец лески: локальная позиция поплавка, пересчитанная через мировую позу
     * последней кости лески.
     */
    public float lineEndX() {
        if (!ready()) {
            return biteX();
        }
        pose();
        // This maps the bobber's local position through the last line bone's applied world
        // transform: world = origin + [a b; c d]·local. For example, with a = 1, b = 0 and a local
        // x of 10, the result is that bone's worldX + 10. Because pose has already shifted that
        // bone, the line end follows the target.
        BonePose rod = line[line.length - 1].getAppliedPose();
        BonePose tip = bobber.getPose();
        return rod.getWorldX() + rod.getA() * tip.getX() + rod.getB() * tip.getY();
    }

    public float lineEndY() {
        if (!ready()) {
            return biteY();
        }
        pose();
        BonePose rod = line[line.length - 1].getAppliedPose();
        BonePose tip = bobber.getPose();
        return rod.getWorldY() + rod.getC() * tip.getX() + rod.getD() * tip.getY();
    }

    /** Точка, куда смещается поплавок после заброса. */
    public void target(float x, float y) {
        targetX = x;
        targetY = y;
        hasTarget = true;
    }

    /** Показать стадию; повторный вызов с той же стадией ничего не делает. */
    public void show(FishingView.Stage next) {
        // A repeated stage keeps the current animation running.
        if (next == stage) {
            return;
        }
        // Если скелет ещё не загружен, заброс откладывается до загрузки
        // и сохраняется при переходе в TIMING.
        pendingCast = next == FishingView.Stage.STARTING
            ? !ready()
            : pendingCast && next == FishingView.Stage.TIMING;
        // The stage is stored even while not loaded, so select picks it up after loading.
        stage = next;
        if (ready()) {
            String playing = state.getTrack(0) == null ? ""
                : state.getTrack(0).getAnimation().getName();
            // Уже идущие заброс или вытягивание не перезапускаются.
            if (next == FishingView.Stage.TIMING && "casting a rod".equals(playing)
                || next == FishingView.Stage.RESULT && "pulling out".equals(playing)) {
                return;
            }
            select();
        }
    }

    private void select() {
        // Заброс играется на STARTING и на TIMING, если он был отложен.
        boolean cast = stage == FishingView.Stage.STARTING
            || stage == FishingView.Stage.TIMING && pendingCast;
        // Cleared here, so the deferred cast plays once.
        pendingCast = false;
        // RESULT and any other stage fall back to "idle".
        String playing = switch (stage) {
            case BITE -> "bite";
            case STARTING -> "casting a rod";
            case TIMING -> cast ? "casting a rod" : "idle_2";
            case RESOLVING -> "pulling out";
            default -> "idle";
        };
        // The pose and the tracks are reset, so the new animation starts clean and does not blend
        // from the previous one.
        skeleton.setupPose();
        state.clearTracks();
        // The cast and pulling out play once; every other animation loops. For example, BITE plays
        // "bite" on a loop.
        state.setAnimation(0, playing, !cast && stage != FishingView.Stage.RESOLVING);
        // With a delay of 0, Spine starts the queued animation when the one-shot animation ends.
        if (cast) {
            // после заброса удочка переходит в idle_2
            state.addAnimation(0, "idle_2", true, 0);
        }
        if (stage == FishingView.Stage.RESOLVING) {
            // после вытягивания удочка переходит в idle
            state.addAnimation(0, "idle", true, 0);
        }
        // The animation is applied at once, so the skeleton reflects the new animation before the
        // next act.
        state.apply(skeleton);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // No loading and no animation update happen while the actor is off stage or disposed.
        if (disposed || getStage() == null) {
            return;
        }
        // A negative delta counts as zero, for both the load timer and the animation.
        float time = Math.max(0, delta);
        if (skeleton == null && !failed) {
            // Скелет грузится лениво, когда все файлы готовы; ошибка чтения
            // отключает дальнейшие попытки.
            loadingTime += time;
            try {
                if (filesReady()) {
                    load();
                } else if (!warned && loadingTime >= LOAD_WARNING) {
                    warned = true;
                    Gdx.app.error("fishing", "Не загрузилась анимация удочки");
                }
            } catch (RuntimeException error) {
                failed = true;
                release();
                Gdx.app.error("fishing", "Не читается анимация удочки", error);
            }
        }
        // state exists only after a successful load.
        if (state != null) {
            state.update(time);
            state.apply(skeleton);
        }
    }

    /** Готовы ли json, atlas и все страницы атласа. */
    private boolean filesReady() {
        // The json readiness is combined with the page readiness at the end, but the atlas must be
        // ready before the pages can be listed.
        boolean json = source.fileReady(PATH + ".json");
        boolean atlasLoaded = source.fileReady(PATH + ".atlas");
        if (!atlasLoaded) {
            return false;
        }
        if (description == null) {
            FileHandle listing = Gdx.files.internal(PATH + ".atlas");
            if (!listing.exists()) {
                throw new IllegalStateException("Нет " + listing.path());
            }
            // The final false leaves the regions unflipped.
            description = new TextureAtlasData(listing, listing.parent(), false);
        }
        boolean pages = true;
        for (TextureAtlasData.Page page : description.getPages()) {
            // &= checks every page, and all of them must be ready.
            pages &= source.fileReady(page.textureFile.path());
        }
        return json && pages;
    }

    private void load() {
        // Holds page textures that the atlas does not own yet; finally disposes them if something
        // throws before the atlas takes them.
        List<Texture> loose = new ArrayList<>();
        try {
            for (TextureAtlasData.Page page : description.getPages()) {
                page.texture = SheetTextures.open(page.textureFile.path());
                loose.add(page.texture);
            }
            atlas = new TextureAtlas();
            atlas.load(description);
            // After atlas.load the atlas owns the textures, which atlas.dispose frees, so the list
            // is emptied to keep finally from freeing them too.
            loose.clear();

            SkeletonData data = new SkeletonJson(atlas)
                .readSkeletonData(Gdx.files.internal(PATH + ".json"));
            // All five animations that select and pose use must exist.
            for (String animation : new String[]{"idle", "idle_2", "casting a rod", "bite", "pulling out"}) {
                if (data.findAnimation(animation) == null) {
                    throw new IllegalStateException("Нет анимации " + animation);
                }
            }
            skeleton = new Skeleton(data);
            state = new AnimationState(new AnimationStateData(data));
            rodMesh = skeleton.findSlot("Rod");
            pondMask = skeleton.findSlot("root");
            if (rodMesh == null || pondMask == null) {
                throw new IllegalStateException("Нет удочки или маски пруда");
            }
            bobber = skeleton.findBone("float");
            for (int i = 0; i < line.length; i++) {
                line[i] = skeleton.findBone("line" + (i + 1));
            }
            if (bobber == null) {
                throw new IllegalStateException("Нет кости float");
            }
            for (Bone joint : line) {
                if (joint == null) {
                    throw new IllegalStateException("Нет кости лески");
                }
            }
            // Точка приземления поплавка берётся из позы idle_2 без физики.
            state.setAnimation(0, "idle_2", true);
            state.apply(skeleton);
            skeleton.updateWorldTransform(Physics.none);
            landingX = bobber.getAppliedPose().getWorldX();
            landingY = bobber.getAppliedPose().getWorldY();
            // Plays the animation for the stored stage, including any deferred cast.
            select();
        } finally {
            for (Texture texture : loose) {
                texture.dispose();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!ready()) {
            return;
        }
        pose();
        // The skeleton is tinted by the actor's colour, with alpha multiplied by parentAlpha.
        skeleton.getColor().set(getColor());
        skeleton.getColor().a *= parentAlpha;
        // The caller's blending and colour are saved, so its batch resumes with them after the
        // polygon batch has drawn.
        int blendSrc = batch.getBlendSrcFunc();
        int blendDst = batch.getBlendDstFunc();
        int blendSrcAlpha = batch.getBlendSrcFuncAlpha();
        int blendDstAlpha = batch.getBlendDstFuncAlpha();
        float packedColor = batch.getPackedColor();
        if (polygons == null) {
            polygons = new PolygonSpriteBatch();
        }
        // The caller's batch has to end before the second batch begins.
        batch.end();
        try {
            // The matrices and shader are copied, so the skeleton draws in the same space as the
            // caller.
            polygons.setProjectionMatrix(batch.getProjectionMatrix());
            polygons.setTransformMatrix(batch.getTransformMatrix());
            polygons.setShader(batch.getShader());
            polygons.begin();
            renderer.draw(polygons, skeleton);
        } finally {
            // end is called only if begin succeeded, and the caller's batch is restarted either
            // way.
            if (polygons.isDrawing()) {
                polygons.end();
            }
            batch.begin();
            batch.setBlendFunctionSeparate(blendSrc, blendDst, blendSrcAlpha, blendDstAlpha);
            batch.setPackedColor(packedColor);
        }
    }

    private void pose() {
        // The pose is rebuilt from the setup pose on each call, so the target shift never builds
        // up across frames.
        skeleton.setupPose();
        state.apply(skeleton);
        // удочка рисуется перед маской пруда
        Array<Slot> order = skeleton.getDrawOrder().getPose();
        // The rod is removed before the mask's index is looked up. For example, [A, root, Rod]
        // becomes [A, root], and Rod is inserted at index 1, giving [A, Rod, root].
        order.removeValue(rodMesh, true);
        order.insert(order.indexOf(pondMask, true), rodMesh);
        skeleton.setPosition(getX(), getY());
        skeleton.setScale(getScaleX(), getScaleY());
        skeleton.updateWorldTransform(Physics.none);
        if (!hasTarget) {
            return;
        }
        // Доля смещения поплавка к цели: полностью в idle_2, плавно растёт
        // во время заброса и плавно спадает при вытягивании.
        String current = currentAnimation();
        float throwing;
        if ("idle_2".equals(current)) {
            throwing = 1;
        } else if ("casting a rod".equals(current)) {
            // The ramp starts 0.8 s into the cast and is full at about 1.633 s. At 1.2167 s, t =
            // 0.5 and smooth gives 0.5.
            throwing = smooth((animationTime() - 0.8f) / 0.8333333f);
        } else if ("pulling out".equals(current)) {
            // The share is full when the pull starts and reaches zero at about 1.133 s; at about
            // 0.567 s it is 0.5.
            throwing = 1 - smooth(animationTime() / 1.1333333f);
        } else {
            throwing = 0;
        }
        // The shift is the distance from the actor-based landing point to the target, times the
        // share. For example, with x = 100, landingX = 50, scale 1 and targetX = 200, the full
        // shift is 50.
        float shiftX = (targetX - getX() - landingX * getScaleX()) * throwing;
        float shiftY = (targetY - getY() - landingY * getScaleY()) * throwing;
        // кости лески сдвигаются пропорционально номеру, поплавок — целиком
        for (int i = 0; i < line.length; i++) {
            // Bone i moves by i/13 of the shift: line1 does not move and line14 moves fully, the
            // same as the bobber.
            offset(line[i].getAppliedPose(), i * shiftX / (line.length - 1f),
                i * shiftY / (line.length - 1f));
        }
        offset(bobber.getAppliedPose(), shiftX, shiftY);
    }

    /** Плавный разгон и торможение (smoothstep). */
    private static float smooth(float t) {
        // Inputs are clamped to 0..1, so the result also stays in 0..1.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    private static void offset(BonePose pose, float shiftX, float shiftY) {
        // Only the world position changes; child bones are not recomputed.
        pose.setWorldX(pose.getWorldX() + shiftX);
        pose.setWorldY(pose.getWorldY() + shiftY);
    }

    /**
     * Frees the atlas and its textures and drops the skeleton objects, which makes ready() false.
     * The polygon batch is left alone.
     */
    private void release() {
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeleton = null;
        state = null;
        description = null;
        rodMesh = null;
        pondMask = null;
    }

    @Override
    public void dispose() {
        // Repeated calls do nothing.
        if (!disposed) {
            disposed = true;
            release();
            if (polygons != null) {
                polygons.dispose();
            }
            polygons = null;
        }
    }
}
