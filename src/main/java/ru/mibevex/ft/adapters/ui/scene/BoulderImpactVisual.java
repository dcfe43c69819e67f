/*
 * Loads a Spine impact effect once its atlas, JSON and page textures are all ready, then draws one
 * copy for each boulder impact whose animation is still playing. prepare has to run every frame to
 * try the load, and after a failure it waits 2 seconds before trying again. draw keeps one
 * skeleton and animation state per impact id. It sets the track time straight from the elapsed
 * server time instead of stepping the animation, and it drops the state of impacts that are no
 * longer playing. The batch blend functions and color are restored after drawing.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.LocationBoulder;

/** «Взрыв» от попадания булыжника — Spine-эффект на месте приземления. */
final class BoulderImpactVisual {
	private static final String DIR = "spine/effect/obsidian-boulder-impact/";
	private static final String NAME = "boulder-impact";

	private final AssetSource fs;
	private final SkeletonRenderer renderer = new SkeletonRenderer();
	/**
	 * Parsed atlas description, kept between calls so the .atlas file is parsed only once while
	 * page textures are still arriving; cleared after a failed load.
	 */
	private TextureAtlas.TextureAtlasData described;
	private TextureAtlas atlas;
	private SkeletonData data;
	private Animation animation;
	private final Map<String, Pose> poses = new HashMap<>();
	private final Set<String> alive = new HashSet<>();
	/**
	 * Cooldown after a failed load; no new attempt is made until it reaches zero.
	 */
	private float retrySeconds;

	BoulderImpactVisual(AssetSource fs) {
		this.fs = fs;
		renderer.setPremultipliedAlpha(false);
	}

	void prepare(float deltaSeconds, boolean available) {
		retrySeconds = Math.max(0, retrySeconds - deltaSeconds);
		// Once data is set, loading is finished for good, so later calls do nothing.
		if (!available || data != null || retrySeconds > 0) return;
		boolean json = fs.fileReady(DIR + NAME + ".json");
		if (!fs.fileReady(DIR + NAME + ".atlas") || !Gdx.files.internal(DIR + NAME + ".atlas").exists()) return;
		// Page textures opened but not yet owned by the atlas; the finally block disposes whatever
		// is still listed.
		List<Texture> loositePages = new ArrayList<>();
		try {
			if (described == null)
				described = new TextureAtlas.TextureAtlasData(
					Gdx.files.internal(DIR + NAME + ".atlas"), Gdx.files.internal(DIR), false);
			// No texture is opened until the JSON and every page file are reported ready and
			// present.
			boolean ready = json && Gdx.files.internal(DIR + NAME + ".json").exists();
			for (TextureAtlas.TextureAtlasData.Page page : described.getPages())
				ready &= fs.fileReady(page.textureFile.path()) && page.textureFile.exists();
			if (!ready) return;
			atlas = new TextureAtlas();
			for (TextureAtlas.TextureAtlasData.Page page : described.getPages()) {
				// Пока атлас не загружен, открытые страницы освобождаются в finally при сбое.
				page.texture = SheetTextures.open(page.textureFile.path());
				loositePages.add(page.texture);
			}
			atlas.load(described);
			// After atlas.load the atlas owns the page textures, so the list is emptied to keep
			// finally from disposing them.
			loositePages.clear();
			data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(DIR + NAME + ".json"));
			animation = data.findAnimation("impact");
			if (animation == null) throw new IllegalStateException("Нет impact");
		} catch (RuntimeException ex) {
			// Any runtime failure resets the loaded state, so the next attempt after the cooldown
			// starts from parsing the atlas again.
			retrySeconds = 2f;
			Gdx.app.error("map", "Не удалось загрузить попадание булыжника", ex);
			if (atlas != null) atlas.dispose();
			atlas = null;
			data = null;
			described = null;
		} finally {
			for (Texture page : loositePages) page.dispose();
		}
	}

	void draw(SpriteBatch batch, LocationCombatUseCase combat, int mapHeight, float mapScale) {
		if (data == null) return;
		alive.clear();
		float packedColor = batch.getPackedColor();
		int blendSrc = batch.getBlendSrcFunc();
		int blendDst = batch.getBlendDstFunc();
		int blendAlphaSrc = batch.getBlendSrcFuncAlpha();
		int blendAlphaDst = batch.getBlendDstFuncAlpha();
		for (LocationBoulder impact : combat.boulderImpacts()) {
			// Server time is in milliseconds, so an impact that landed 1500 ms ago is 1.5 s into
			// its animation.
			float time = (combat.serverTime() - impact.impactAt) / 1000f;
			// Impacts that have not landed yet, or whose animation has ended, are skipped and lose
			// their pose below.
			if (time < 0 || time >= animation.getDuration()) continue;
			alive.add(impact.id);
			Pose pose = poses.computeIfAbsent(impact.id, id -> new Pose(data));
			Skeleton skeleton = pose.skeleton;
			// Resetting to the setup pose first makes the pose depend only on the track time and
			// not on what was applied last frame.
			skeleton.setupPose();
			skeleton.setScale(mapScale, mapScale);
			// Map y grows downward, so it is flipped: with mapHeight 1000, toY 200 and scale 1 the
			// effect sits at y 800.
			skeleton.setPosition(impact.toX * mapScale, mapHeight - impact.toY * mapScale);
			pose.state.getTrack(0).setTrackTime(time);
			pose.state.apply(skeleton);
			skeleton.updateWorldTransform(Physics.none);
			skeleton.getColor().set(batch.getColor());
			renderer.draw(batch, skeleton);
		}
		// Drops the skeleton and state of any impact not drawn this frame.
		poses.keySet().retainAll(alive);
		// SkeletonRenderer can switch the batch blend function per slot, so the saved functions
		// are put back.
		batch.setBlendFunctionSeparate(blendSrc, blendDst, blendAlphaSrc, blendAlphaDst);
		batch.setPackedColor(packedColor);
	}

	void dispose() {
		if (atlas != null) atlas.dispose();
		poses.clear();
	}

	/**
	 * Per-impact skeleton and state, with the impact animation on track 0, not looping.
	 */
	private static final class Pose {
		final Skeleton skeleton;
		final AnimationState state;
		Pose(SkeletonData data) {
			skeleton = new Skeleton(data);
			state = new AnimationState(new AnimationStateData(data));
			state.setAnimation(0, "impact", false);
		}
	}
}
