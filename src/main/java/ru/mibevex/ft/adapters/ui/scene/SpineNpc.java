/*
 * Loads and draws one NPC's Spine skeleton on the map. ready() is polled until the JSON, the atlas
 * and every atlas page are available, and the parsed atlas description is kept for load(). load()
 * turns the pages into an atlas, reads the skeleton, requires an "idle" animation, and derives the
 * scale, the feet anchor and a hit box from the setup pose. update() advances the idle loop,
 * draw() places and mirrors the skeleton per NPC, covers() tests a tap against the box, and
 * drawAnimation() renders a chosen animation at a given time. Any RuntimeException in ready() or
 * load() goes to fail(), and after that the NPC is never drawn and never hit.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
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

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * Анимированный образ NPC на карте: петля «idle», привязка к ногам скелета
 * и проверка нажатия по габаритам образа.
 *
 * <p>Ошибка загрузки не роняет экран: не загруженный NPC не рисуется и не
 * реагирует на нажатие.
 */
final class SpineNpc {

	/**
	 * Shared by draw() and drawAnimation() through drawSkeleton().
	 */
	private final SkeletonRenderer renderer = new SkeletonRenderer();
	private final String asset;
	/** Заданная высота образа; {@code 0} означает габариты самого скелета. */
	private final float authoredHeight;

	/**
	 * anchorX and anchorY are in unscaled skeleton units. left, bottom, width and height form the
	 * hit box in scaled pixels relative to the anchor. All of them are set by load().
	 */
	private float anchorX, anchorY, scale, left, bottom, width, height;
	private final float displayHeight;
	/**
	 * Once set, this is never cleared, so ready() keeps answering true and load(), update() and
	 * draw() return at once.
	 */
	private boolean failed;
	private final AssetSource source;
	private final String dir;
	/** Опись атласа читается проверкой готовности и потом переиспользуется загрузкой. */
	private TextureAtlasData described;
	private TextureAtlas atlas;
	private Skeleton skeleton;
	private AnimationState state;
	/** Заданная ширина образа; используется вместе с заданной высотой. */
	private final float authoredWidth;
	/** Скелет рисуется своим PolygonSpriteBatch. */
	private PolygonSpriteBatch polygons;

	SpineNpc(AssetSource source, String asset, float displayHeight) {
		// Files are looked up as spine/npc/<asset>/<asset>.json and .atlas. A zero authored size
		// means the box comes from the skeleton's own bounds.
		this(source, asset, "spine/npc/" + asset + "/", displayHeight, 0f, 0f);
	}

	SpineNpc(AssetSource source) {
		this(source, "navigator", 195.5f);
	}

	SpineNpc(AssetSource source, String asset, String dir, float displayHeight,
			float authoredHeight, float authoredWidth) {
		this.source = source;
		this.asset = asset;
		this.dir = dir;
		this.displayHeight = displayHeight;
		this.authoredHeight = authoredHeight;
		this.authoredWidth = authoredWidth;
		renderer.setPremultipliedAlpha(false); // текстуры без предумноженной альфы
	}

	/** Целевая высота образа на экране. */
	float displayHeight() {
		return displayHeight;
	}

	/** Готовы ли все файлы скелета; после загрузки или сбоя — всегда да. */
	boolean ready() {
		if (skeleton != null || failed) return true;
		boolean json = source.fileReady(dir + asset + ".json");
		if (!source.fileReady(dir + asset + ".atlas")) return false;
		try {
			// Parsed once and cached across polls. The atlas file must be ready first because its
			// pages are listed only inside it.
			if (described == null) {
				described = new TextureAtlasData(Gdx.files.internal(dir + asset + ".atlas"),
						Gdx.files.internal(dir), false);
			}
			boolean pages = true;
			for (TextureAtlasData.Page page : described.getPages()) {
				pages &= source.fileReady(page.textureFile.path());
			}
			return json && pages;
		} catch (RuntimeException t) {
			fail(t);
			return true;
		}
	}

	void load() {
		// Calling ready() first is what fills described, which the page loop below reads.
		if (skeleton != null || !ready() || failed) return;
		// Holds the opened textures until atlas.load takes ownership. If anything throws before
		// that, the finally block disposes them.
		List<Texture> loose = new ArrayList<>();
		try {
			for (TextureAtlasData.Page page : described.getPages()) {
				page.texture = SheetTextures.open(page.textureFile.path());
				loose.add(page.texture);
			}
			atlas = new TextureAtlas();
			atlas.load(described);
			loose.clear(); // атлас забрал страницы насовсем
			SkeletonData data = new SkeletonJson(atlas)
					.readSkeletonData(Gdx.files.internal(dir + asset + ".json"));
			if (data.findAnimation("idle") == null) {
				throw new IllegalStateException("У NPC " + asset + " нет idle");
			}
			skeleton = new Skeleton(data);
			// The setup pose and its world transform must be computed before getBounds, or the
			// bounds would be stale.
			skeleton.setupPose();
			skeleton.updateWorldTransform(Physics.none);
			Vector2 bounds = new Vector2(), scratch = new Vector2();
			// getBounds writes the lower-left corner into bounds and the width and height into
			// scratch.
			skeleton.getBounds(bounds, scratch, new FloatArray());
			if (scratch.y <= 0f) throw new IllegalStateException("Пустой меш NPC " + asset);
			// For example, a displayHeight of 195.5 and a skeleton height of 391 give a scale of
			// 0.5. With an authoredHeight of 200, the scale is 0.9775 whatever the mesh size.
			scale = displayHeight / (authoredHeight > 0f ? authoredHeight : scratch.y);
			Bone leftFoot = skeleton.findBone("foot-left"), rightFoot = skeleton.findBone("foot-right");
			// The horizontal anchor sits between the two foot bones when both exist, otherwise at
			// the centre of the bounds. The vertical anchor is the bottom of the bounds.
			anchorX = leftFoot != null && rightFoot != null
					? (leftFoot.getAppliedPose().getWorldX() + rightFoot.getAppliedPose().getWorldX()) / 2f
					: bounds.x + scratch.x / 2f;
			anchorY = bounds.y;
			if (authoredHeight > 0f) {
				anchorX = 0f;
				anchorY = 0f;
			}
			left = (bounds.x - anchorX) * scale;
			bottom = (bounds.y - anchorY) * scale;
			width = scratch.x * scale;
			height = scratch.y * scale;
			// With an authored size, the box is centred on the origin and spans from 0 up to
			// displayHeight. For example, an authoredWidth of 100 at scale 0.5 gives a width of 50
			// and left = -25.
			if (authoredHeight > 0f) {
				width = authoredWidth * scale;
				height = displayHeight;
				left = -width / 2f;
				bottom = 0f;
			}
			skeleton.setScale(scale, scale);
			state = new AnimationState(new AnimationStateData(data));
			state.setAnimation(0, "idle", true);
			// Created last so that a failure earlier in the method leaves no batch behind. fail()
			// disposes the atlas.
			polygons = new PolygonSpriteBatch();
		} catch (RuntimeException t) {
			fail(t);
		} finally {
			for (Texture texture : loose) texture.dispose();
		}
	}

	void update(float delta) {
		// Retrying load() every frame lets the NPC appear as soon as its files are ready.
		load();
		if (skeleton == null || failed) return;
		state.update(delta);
		state.apply(skeleton);
	}

	boolean covers(MapNpc npc, int mapX, int mapY, float visualScale) {
		if (skeleton == null || failed) return false;
		// This converts to pixels relative to the NPC's feet, with y pointing up. The x value is
		// mirrored for a left-facing NPC so it can be checked against the unmirrored box, with a
		// 4-pixel margin on each side.
		float x = MapScale.pixel(mapX, visualScale) - MapScale.pixel(npc.x(), visualScale);
		if (npc.facingLeft()) x = -x;
		float y = MapScale.pixel(npc.y(), visualScale) - MapScale.pixel(mapY, visualScale);
		return x >= left - 4f && x <= left + width + 4f && y >= bottom - 4f && y <= bottom + height + 4f;
	}

	void draw(SpriteBatch batch, MapNpc npc, int mapHeight, boolean emphasized, float visualScale) {
		if (skeleton == null || failed) return;
		float direction = npc.facingLeft() ? -1f : 1f;
		// A negative x scale mirrors the skeleton. Multiplying the anchor offset by the direction
		// keeps the feet on the NPC's position.
		skeleton.setScale(scale * direction, scale);
		skeleton.setPosition(MapScale.pixel(npc.x(), visualScale) - anchorX * scale * direction,
				mapHeight - MapScale.pixel(npc.y(), visualScale) - anchorY * scale);
		skeleton.getColor().set(batch.getColor());
		// Emphasis cuts the blue channel to 80% of the batch colour.
		if (emphasized) skeleton.getColor().b *= 0.8f;
		skeleton.updateWorldTransform(Physics.update);
		drawSkeleton(batch);
	}

	boolean drawAnimation(SpriteBatch batch, String name, float x, float y, float time, boolean loop,
			float visualScale) {
		load();
		if (skeleton == null || failed) return false;
		// Track 0 is reset and replaced by the named animation at a fixed time, and it stays on
		// that animation afterwards. The mirroring from draw() is also overwritten by the
		// non-negative scale.
		skeleton.setupPose();
		skeleton.setScale(scale * visualScale, scale * visualScale);
		skeleton.setPosition(x, y);
		skeleton.getColor().set(batch.getColor());
		state.setAnimation(0, name, loop).setTrackTime(time);
		state.apply(skeleton);
		skeleton.updateWorldTransform(Physics.none);
		drawSkeleton(batch);
		return true;
	}

	private void drawSkeleton(SpriteBatch batch) {
		// The caller's SpriteBatch must be begun. It is ended while the PolygonSpriteBatch draws
		// with the same projection, transform and shader, then begun again.
		batch.end();
		polygons.setProjectionMatrix(batch.getProjectionMatrix());
		polygons.setTransformMatrix(batch.getTransformMatrix());
		polygons.setShader(batch.getShader());
		polygons.begin();
		renderer.draw(polygons, skeleton);
		polygons.end();
		batch.begin();
	}

	private void fail(RuntimeException cause) {
		failed = true;
		Gdx.app.error("map", "Не удалось загрузить NPC Spine " + asset, cause);
		// failed is set before disposing, so the null fields are never touched again.
		dispose();
	}

	/**
	 * Nulling the fields makes repeated calls harmless. Without a failure, a later update() parses
	 * the atlas again and reloads.
	 */
	void dispose() {
		if (polygons != null) polygons.dispose();
		if (atlas != null) atlas.dispose();
		polygons = null;
		atlas = null;
		skeleton = null;
		state = null;
		described = null;
	}
}
