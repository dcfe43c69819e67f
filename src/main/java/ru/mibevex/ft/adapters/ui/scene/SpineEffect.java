package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.spine.NearestRegionSampling;
import ru.mibevex.ft.adapters.ui.spine.TwoColorSkeletons;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Боевой спецэффект: скелет, его атлас и анимация «effect».
 */
final class SpineEffect {

	/** Анимация боевого эффекта. */
	static final String ANIMATION = "effect";
	/** Перечень боевых эффектов (по строке с путём без расширения: spine/&lt;путь&gt;/). */
	static final String INDEX = "data/spine-effects.txt";

	/** Частота кадров, если скелет её не задаёт. */
	private static final float DEFAULT_FPS = 24f;

	final SkeletonData data;
	final TextureAtlas atlas;
	final Animation animation;
	/** Данные состояния анимации без заданных смешиваний. */
	final AnimationStateData stateData;
	/** Частота кадров анимации. */
	final float fps;
	/** Число кадров анимации при частоте {@code fps}. */
	final int frames;
	/** Есть ли в скелете клиппинг. */
	final boolean clipping;
	final boolean twoColor;
	final boolean nearest;

	private SpineEffect(SkeletonData skeletonData, TextureAtlas atlas, Animation animation) {
		this.data = skeletonData;
		this.atlas = atlas;
		this.animation = animation;
		// An empty effect has no skeleton, so it gets no state data either.
		this.stateData = skeletonData == null ? null : new AnimationStateData(skeletonData);
		// A skeleton fps of zero or less falls back to 24.
		this.fps = skeletonData != null && skeletonData.getFps() > 0f ? skeletonData.getFps() : DEFAULT_FPS;
		// Duration in seconds times fps, rounded: 0.5 s at 24 fps gives 12 frames. A zero-length
		// animation gives 0, which makes the effect empty.
		this.frames = animation == null ? 0 : Math.round(animation.getDuration() * fps);
		this.clipping = TwoColorSkeletons.clipping(skeletonData);
		this.twoColor = TwoColorSkeletons.needs(skeletonData);
		this.nearest = NearestRegionSampling.hasNearest(atlas);
	}

	/** Пустой эффект: бой рисуется без него. */
	static SpineEffect empty() {
		return new SpineEffect(null, null, null);
	}

	boolean isEmpty() {
		// An animation that rounds to zero frames also counts as empty, so it is never played.
		return data == null || animation == null || frames <= 0;
	}

	void dispose() {
		// The atlas owns its page textures, so this frees them too. The empty effect has nothing
		// to free.
		if (atlas != null) atlas.dispose();
	}

	/** Путь к скелету эффекта от корня ресурсов. */
	static String skeletonPath(String path) {
		// For "fx/hit" this gives "spine/fx/hit/hit.json". The files sit in the effect's folder
		// and are named after its last path segment.
		return directory(path) + name(path) + ".json";
	}

	/** Путь к атласу эффекта от корня ресурсов. */
	static String atlasPath(String path) {
		return directory(path) + name(path) + ".atlas";
	}

	private static String directory(String path) {
		return "spine/" + path + "/";
	}

	/** Имя файлов — последний сегмент пути. */
	private static String name(String path) {
		// A path without '/' gives -1 + 1 = 0, which is the whole path.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Перечень боевых эффектов из {@link #INDEX}: по одному пути на строку,
	 * пустые строки и строки с «#» пропускаются. Нет файла — пустой перечень.
	 */
	static Set<String> index() {
		Set<String> paths = new HashSet<>();
		FileHandle file = Gdx.files.internal(INDEX);
		if (!file.exists()) return paths;
		// trim also strips the '\r' of CRLF lines, and duplicate lines collapse in the set.
		for (String line : file.readString("UTF-8").split("\n")) {
			String path = line.trim();
			if (!path.isEmpty() && !path.startsWith("#")) paths.add(path);
		}
		return paths;
	}

	/** Поставщик эффектов для машины ожидания. */
	static final class Loader implements AtlasWaitList.Host<SpineEffect> {

		/** Описи атласов эффектов, прочитанные ради проверки готовности их страниц. */
		private final Map<String, TextureAtlasData> described = new HashMap<>();
		/** Эффекты, чью опись прочитать не вышло. */
		private final Set<String> unreadable = new HashSet<>();

		private final AssetSource assets;

		Loader(AssetSource assets) {
			this.assets = assets;
		}

		/**
		 * Готовы скелет, файл атласа и все страницы атласа. Если опись атласа
		 * прочитать нельзя, решает готовность скелета.
		 */
		@Override
		public boolean ready(String path) {
			boolean skeleton = assets.fileReady(skeletonPath(path));
			// The atlas file must be present before its description can be read below.
			if (!assets.fileReady(atlasPath(path))) return false;
			TextureAtlasData data = describe(path);
			// An unreadable description is never retried for this path, and load then throws for
			// it.
			if (data == null) return skeleton;
			boolean pages = true;
			for (TextureAtlasData.Page page : data.getPages()) pages &= assets.fileReady(page.textureFile.path());
			return skeleton && pages;
		}

		private TextureAtlasData describe(String path) {
			TextureAtlasData cached = described.get(path);
			// A path already known to be unreadable returns null without touching the file again.
			if (cached != null || unreadable.contains(path)) return cached;

			FileHandle file = Gdx.files.internal(atlasPath(path));
			if (!file.exists()) {
				unreadable.add(path);
				return null;
			}
			// false: страницы не переворачиваются
			TextureAtlasData data;
			try {
				data = new TextureAtlasData(file, file.parent(), false);
			} catch (RuntimeException t) {
				// Нечитаемая опись: эффект считается недоступным, бой не падает.
				unreadable.add(path);
				return null;
			}
			described.put(path, data);
			return data;
		}

		/** Поднимает страницы атласа в текстуры и читает скелет эффекта. */
		@Override
		public SpineEffect load(String path) {
			TextureAtlasData atlasData = describe(path);
			if (atlasData == null) {
				throw new IllegalStateException("нет атласа " + atlasPath(path));
			}
			FileHandle skeletonFile = Gdx.files.internal(skeletonPath(path));
			if (!skeletonFile.exists()) {
				throw new IllegalStateException("нет скелета " + skeletonPath(path));
			}

			// Пока атлас не загружен, страницы ему ещё не принадлежат. Если чтение
			// прервётся посередине, эти текстуры освобождаются здесь.
			List<Texture> loose = new ArrayList<>();
			try {
				Array<TextureAtlasData.Page> pages = atlasData.getPages();
				for (int i = 0; i < pages.size; i++) {
					// Because the textures are set on the pages beforehand, atlas.load takes them
					// instead of opening the files itself.
					Texture texture = SheetTextures.open(pages.get(i).textureFile.path());
					loose.add(texture);
					pages.get(i).texture = texture;
				}

				TextureAtlas atlas = new TextureAtlas();
				atlas.load(atlasData);
				loose.clear(); // атлас забрал страницы насовсем
				SkeletonData skeletonData;
				try {
					NearestRegionSampling.apply(atlas);
					skeletonData = new SkeletonJson(atlas).readSkeletonData(skeletonFile);
				} catch (RuntimeException t) {
					atlas.dispose(); // атлас владеет страницами — освобождаем их вместе с ним
					throw t;
				}

				Animation animation = skeletonData.findAnimation(ANIMATION);
				if (animation == null) {
					// The atlas is not handed out on this path, so it is freed here.
					atlas.dispose();
					throw new IllegalStateException("в скелете " + skeletonPath(path) + " нет анимации " + ANIMATION);
				}
				return new SpineEffect(skeletonData, atlas, animation);
			} finally {
				for (Texture texture : loose) texture.dispose();
				// The description now holds textures that the atlas owns or that were already
				// freed. Dropping it forces a fresh read on the next ready or load.
				described.remove(path);
			}
		}

		@Override
		public SpineEffect empty() {
			return SpineEffect.empty();
		}

		@Override
		public boolean isEmpty(SpineEffect resource) {
			return resource.isEmpty();
		}

		@Override
		public void dispose(SpineEffect resource) {
			resource.dispose();
		}

		@Override
		public void error(String text) {
			Gdx.app.error("battle", text);
		}
	}
}
