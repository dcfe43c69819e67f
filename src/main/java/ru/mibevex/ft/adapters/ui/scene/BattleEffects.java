package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.TwoColorPolygonBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.EffectAnimation;

/**
 * Визуальные эффекты боя. Два пути рисования: полоска кадров ({@link AvatarAtlas}) или Spine-скелет
 * ({@link SpineEffect}). Путь выбирается {@link #spine(String)} по пути пака.
 * Эффекты с {@code below=true} рисуются ПОД бойцами, остальные поверх.
 */
final class BattleEffects {

	/** Spine-скелеты по пути пака. */
	private final Map<String, SpineEffect> skeletons;
	/** Атласы полосок кадров по пути пака; недостающие грузятся при запуске эффекта. */
	private final Map<String, AvatarAtlas> atlases;
	/** Пути паков, которые рисуются Spine-скелетом. */
	private Set<String> spinePaths = Collections.emptySet();

	/** Активные эффекты. */
	private final List<Playing> playing = new ArrayList<>();

	/** Батч для скелетов с two-color или clipping. Создаётся лениво. */
	private TwoColorPolygonBatch polygons;
	/** Рисовальщик скелетов. Создаётся лениво. */
	private SkeletonRenderer renderer;

	/** Блендинг сцены, сохранённый в {@link #beginPolygons} и возвращаемый в {@link #endPolygons}. */
	private final int[] sceneBlend = new int[4];
	/** Рисовал ли батч сцены до переключения на полигоны — чтобы вернуть его в то же состояние. */
	private boolean sceneDrawing;

	BattleEffects(Map<String, AvatarAtlas> atlases, Map<String, SpineEffect> skeletons) {
		this.atlases = atlases;
		this.skeletons = skeletons;
	}

	/** Какие эффектные паки держим Spine-скелетом. */
	void spinePaths(Set<String> paths) {
		this.spinePaths = paths;
	}

	/** Рисуется ли пак Spine-скелетом. */
	boolean spine(String path) {
		return spinePaths.contains(path);
	}

	/** Эффекты, привязанные к бойцу: следуют за его позицией. */
	void play(List<EffectAnimation> effects, BattleFighterActor target, boolean mirrored) {
		for (var effect : effects) {
			start(effect, target, target.x(), target.y(), mirrored, null);
		}
	}


	/** Эффекты от точки, не от бойца. {@code mirrored} зеркалит по горизонтали. */
	void playAt(List<EffectAnimation> effects, float x, float y, boolean mirrored) {
		for (var effect : effects) {
			start(effect, null, x, y, mirrored, null);
		}
	}

	/** Зацикленные эффекты под ключом {@code key}; пока эффект с тем же ключом играет, повторный запуск ничего не делает. */
	void loop(List<EffectAnimation> effects, BattleFighterActor target, boolean mirrored, String key) {
		for (var effect : playing) {
			// Any playing effect with this key blocks the whole list from starting again.
			if (key.equals(effect.key)) {
				return;    // Уже зациклено — не перезапускаем с нуля.
			}
		}
		for (var effect : effects) {
			start(effect, target, target.x(), target.y(), mirrored, key);
		}
	}

	/** Гасит {@link #loop зацикленные} эффекты с ключом {@code key}. */
	void stop(String key) {
		// Walks backwards so removing an entry does not skip the next one.
		for (int i = playing.size() - 1; i >= 0; i--) {
			if (key.equals(playing.get(i).key)) {
				playing.remove(i);
			}
		}
	}

	/**
	 * Эффект пака {@code id} над бойцом или под ним. Возвращает длительность (0 — эффект не играется).
	 */
	float playEffect(String id, int frameTime, int loop, BattleFighterActor target, boolean under) {
		return start(new EffectAnimation(new AvatarAction(id, frameTime, loop, true), under ? 0 : 1), target,
				target.x(), target.y(), false, null);
	}

	/** Баннер в точке, поверх бойцов. */
	float playBanner(AvatarAction banner, float x, float y) {
		return start(new EffectAnimation(banner, 1), null, x, y, false, null);
	}

	private float start(EffectAnimation animation, BattleFighterActor owner, float x, float y, boolean mirrored, String key) {
		if (!animation.playable()) {
			return 0f;
		}

		var action = animation.animation();

		if (spine(action.path())) {
			return startSkeleton(animation, owner, x, y, mirrored, key);
		}

		var atlas = atlases.get(action.path());

		// The loaded atlas is cached even if it has no frames, so later runs return 0 without
		// loading it again.
		if (atlas == null) {
			atlas = AvatarAtlas.load(action.path());
			atlases.put(action.path(), atlas);
		}

		// Without frames or with a non-positive frame time no effect is added and 0 is returned.
		if (atlas.frameCount() == 0 || action.frameTime() <= 0) {
			return 0f;
		}

		var playing = new Playing();
		playing.atlas = atlas;
		playing.action = action;
		playing.owner = owner;
		playing.x = x;
		playing.y = y;
		playing.mirrored = mirrored;
		playing.below = animation.below();
		// Duration in seconds, e.g. 10 frames at 80 ms give 0.8 s.
		playing.duration = atlas.frameCount() * action.frameTime() / 1000f;
		playing.key = key;
		this.playing.add(playing);

		return playing.duration;
	}

	private float startSkeleton(EffectAnimation animation, BattleFighterActor owner, float x, float y, boolean mirrored, String key) {
		var action = animation.animation();

		var spine = skeletons.get(action.path());

		if (spine == null || spine.isEmpty() || action.frameTime() <= 0) {
			return 0f;
		}

		var playing = new Playing();
		playing.action = action;
		// Each run gets its own Skeleton and AnimationState over the shared data, so several
		// copies of one pack animate independently.
		playing.skeleton = new Skeleton(spine.data);
		playing.skeleton.setupPose();
		playing.clipping = spine.clipping;
		playing.twoColor = spine.twoColor;
		playing.state = new AnimationState(spine.stateData);
		// Скорость анимации подгоняется под длительность кадра действия, как у полоски кадров.
		var entry = playing.state.setAnimation(0, spine.animation, key != null);
		// Speeds the Spine animation so one of its frames lasts frameTime ms, as in the frame
		// strip: at frameTime 50 and fps 30 the scale is 1000 / 1500 ≈ 0.67.
		entry.setTimeScale(1000f / (action.frameTime() * spine.fps));
		playing.owner = owner;
		playing.x = x;
		playing.y = y;
		playing.mirrored = mirrored;
		playing.below = animation.below();
		// Nominal length in seconds, e.g. 12 frames at 50 ms give 0.6 s; for a keyed effect it is
		// only returned, since update() never removes keyed effects by time.
		playing.duration = spine.frames * action.frameTime() / 1000f;
		playing.key = key;
		this.playing.add(playing);

		return playing.duration;
	}

	void update(float delta) {
		// Backwards for the same reason: entries are removed during the walk.
		for (int i = playing.size() - 1; i >= 0; i--) {
			var playing = this.playing.get(i);
			playing.elapsed += delta;

			if (playing.state != null) {
				playing.state.update(delta);
			}

			if (playing.key != null) {
				continue;    // Зацикленный — до stop(), не по длительности кадров.
			}

			if (playing.elapsed >= playing.duration) {
				this.playing.remove(i);
			}
		}
	}

	/** {@code below=true} — слой под бойцами, иначе поверх. Внутри слоя two-color полигоны (Spine) и батч сцены
	 * чередуются по порядку эффектов, так что z-порядок сохраняется. */
	void draw(Batch batch, int arenaH, boolean below) {
		boolean polygons = false;

		for (var playing : playing) {
			if (playing.below != below) {
				continue;
			}

			// Only skeletons with two-color or clipping need the polygon batch; other skeletons
			// draw straight into the scene batch.
			boolean spine = playing.skeleton != null && (playing.twoColor || playing.clipping);

			if (spine != polygons) {
				// Скелеты с two-color или clipping рисуются в свой батч; при смене переключаемся между батчами.
				if (spine) {
					beginPolygons(batch);
				} else {
					endPolygons(batch);
				}

				polygons = spine;
			}

			if (playing.skeleton != null) {
				drawSkeleton(spine ? this.polygons : batch, arenaH, playing);
				continue;
			}

			var index = AvatarClock.frameAt(playing.elapsed, playing.action.frameTime(), playing.atlas.frameCount());
			var region = playing.atlas.frame(index);

			if (region == null) {
				continue;    // Кадра нет — пропускаем, тайминг не меняется.
			}

			int dx = playing.atlas.offsetX(index);
			int dy = playing.atlas.offsetY(index);

			// An owned effect follows its fighter's current position every frame.
			float ox = playing.owner == null ? playing.x : playing.owner.x();
			float oy = playing.owner == null ? playing.y : playing.owner.y();

			float y = ActorPlacement.screenY(arenaH, (int) oy, dy, region.getRegionHeight());

			if (playing.mirrored) {
				// A negative width draws the region flipped horizontally.
				batch.draw(region, ActorPlacement.screenXFlipped((int) ox, dx), y, -region.getRegionWidth(), region.getRegionHeight());
			} else {
				batch.draw(region, ActorPlacement.screenX((int) ox, dx), y);
			}
		}

		// Closes the polygon batch if the layer ended on a two-color skeleton.
		if (polygons) {
			endPolygons(batch);    // Слой кончился в two-color — вернуть сцене её батч.
		}
	}

	/** Переключиться с батча сцены на two-color батч: запомнить блендинг сцены, остановить её батч и взять её матрицы. */
	private void beginPolygons(Batch scene) {
		if (polygons == null) {
			polygons = new TwoColorPolygonBatch();
		}

		sceneBlend[0] = scene.getBlendSrcFunc();
		sceneBlend[1] = scene.getBlendDstFunc();
		sceneBlend[2] = scene.getBlendSrcFuncAlpha();
		sceneBlend[3] = scene.getBlendDstFuncAlpha();

		// Remembered so endPolygons restarts the scene batch only if it was running before.
		sceneDrawing = scene.isDrawing();

		if (sceneDrawing) {
			scene.end();
		}

		// Same matrices as the scene, so skeletons land in the same coordinates as frame strips.
		polygons.setProjectionMatrix(scene.getProjectionMatrix());
		polygons.setTransformMatrix(scene.getTransformMatrix());
		polygons.begin();
	}

	/** Закончить two-color батч и вернуть сцену в её батч с прежним блендингом. */
	private void endPolygons(Batch scene) {
		polygons.end();

		if (sceneDrawing) {
			scene.begin();
		}

		// Set after begin() so the scene batch gets back the blending saved in beginPolygons.
		scene.setBlendFunctionSeparate(sceneBlend[0], sceneBlend[1], sceneBlend[2], sceneBlend[3]);
	}

	private void drawSkeleton(Batch batch, int arenaH, Playing playing) {
		float ox = playing.owner == null ? playing.x : playing.owner.x();
		float oy = playing.owner == null ? playing.y : playing.owner.y();

		var skeleton = playing.skeleton;
		// Arena y is turned into screen y by subtracting it from arenaH; both coordinates are cut
		// to whole pixels like the frame strip.
		skeleton.setPosition((int) ox, arenaH - (int) oy);
		// A negative x scale mirrors the skeleton horizontally.
		skeleton.setScale(playing.mirrored ? -1 : 1, 1);
		playing.state.apply(skeleton);
		// World transform is computed without any physics step.
		skeleton.updateWorldTransform(Physics.none);

		if (renderer == null) {
			renderer = new SkeletonRenderer();
			renderer.setPremultipliedAlpha(false);
		}

		// Рисовальщик меняет блендинг батча — сохраняем, чтобы вернуть после.
		int src = batch.getBlendSrcFunc();
		int dst = batch.getBlendDstFunc();
		int srcAlpha = batch.getBlendSrcFuncAlpha();
		int dstAlpha = batch.getBlendDstFuncAlpha();

		try {
			renderer.draw(batch, skeleton);
		} catch (RuntimeException failure) {
			// Сломанный скелет не роняет бой: пишем в лог и снимаем эффект.
			Gdx.app.error("battle", "скелет " + playing.action.path() + " не рисуется: " + failure);
			// Zero duration and no key let the next update() remove the effect, since elapsed is
			// never below zero.
			playing.duration = 0f;
			playing.key = null;
		} finally {
			batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
		}
	}

	/** Убрать все эффекты. */
	void clear() {
		playing.clear();
	}

	void dispose() {
		if (polygons != null) {
			polygons.dispose();
			polygons = null;
		}
	}

	private static final class Playing {
		AvatarAtlas atlas;
		boolean below;
		AvatarAction action;
		BattleFighterActor owner;
		float x, y;
		boolean mirrored;

		/** Spine-скелет; {@code null} — рисуется полоской {@link #atlas}. */
		Skeleton skeleton;
		AnimationState state;
		/** Из {@link SpineEffect#twoColor} — рисуется через two-color батч. */
		boolean twoColor;
		/** Из {@link SpineEffect#clipping} — рисуется через two-color батч. */
		boolean clipping;

		float elapsed;
		float duration;
		/** Ключ зацикленного эффекта, {@code null} — одноразовый эффект. */
		String key;
	}
}
