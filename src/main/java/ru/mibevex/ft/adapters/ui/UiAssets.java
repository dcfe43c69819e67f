package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Источник игрового UI: шрифты ui12/ui16 и атласы паков ui/&lt;pack&gt;/&lt;pack&gt;.atlas,
 * открываемые через libGDX TextureAtlasData. Листы страниц подгружаются через AssetSource
 * и подселяются в регионы по готовности.
 */
public final class UiAssets implements Disposable {
	private final AssetSource source;
	private final Map<String, Texture> textures = new HashMap<>();
	private final Map<String, TextureRegion> regions = new HashMap<>();
	private final Map<String, Pack> packs = new HashMap<>();
	private final Map<String, UiLayout> layouts = new HashMap<>();
	/** паки, чей лист запрошен, но ещё не приехал — update() добивает их по готовности */
	private final List<String> requested = new ArrayList<>();
	private final BitmapFont font12;
	private final BitmapFont font16;
	private BitmapFont boldFont12;
	private BitmapFont staminaFont;
	private final Texture blank;
	/** прозрачный пиксель до приезда листа: регионы невидимы, а не сплошной блок */
	private final Texture hidden;

	public UiAssets(AssetSource source) {
		this.source = source;
		font12 = UiFonts.open("font/ui12.fnt");
		font16 = UiFonts.open("font/ui16.fnt");
		smooth(font12);
		smooth(font16);

		Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixel.setColor(Color.WHITE);
		pixel.fill();
		blank = new Texture(pixel);
		// The pixmap is only needed to build the texture and is released right after.
		pixel.dispose();
		Pixmap clear = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		// Fully transparent, unlike blank, so placeholder regions draw as nothing.
		clear.setColor(0, 0, 0, 0);
		clear.fill();
		hidden = new Texture(clear);
		clear.dispose();
	}

	/** ассеты с локального источника */
	public UiAssets() {
		this(new LocalAssets());
	}

	/** транспорт ассетов, через который едут листы атласов UI */
	public AssetSource source() {
		return source;
	}

	/** линейный фильтр страниц шрифта, иначе края букв ступеньками */
	static void smooth(BitmapFont font) {
		for (TextureRegion page : font.getRegions()) {
			page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	public BitmapFont font() {
		return font12;
	}

	public BitmapFont titleFont() {
		return font16;
	}

	/** 16 и больше — ui16, меньше — ui12 */
	public BitmapFont font(int size) {
		// A size of 14 gets ui12, while 16 and 24 both get ui16.
		return size >= 16 ? font16 : font12;
	}

	/** жирный шрифт forge12, открывается при первом запросе */
	public BitmapFont boldFont() {
		if (boldFont12 == null) boldFont12 = openHudFont("font/forge12.fnt", 12);
		return boldFont12;
	}

	/** шрифт полосы выносливости — chat16, открывается при первом запросе */
	public BitmapFont staminaFont() {
		if (staminaFont == null) staminaFont = openHudFont("font/chat16.fnt", 16);
		return staminaFont;
	}

	/** hud-шрифт: имя hud&lt;размер&gt;, масштаб 0.5, дробные позиции, линейный фильтр */
	private static BitmapFont openHudFont(String path, int nominal) {
		BitmapFont font = UiFonts.open(path);
		font.getData().name = "hud" + nominal;
		font.getData().setScale(0.5f);
		// Text positions are not rounded to whole pixels, which matters at half scale.
		font.setUseIntegerPositions(false);
		smooth(font);
		return font;
	}

	// --- раскладка экрана ---------------------------------------------------

	/** раскладка пака из ui/&lt;pack&gt;/layout.json, кэш */
	public UiLayout layout(String pack) {
		UiLayout layout = layouts.get(pack);
		if (layout == null) {
			layout = UiLayout.load(Gdx.files.internal("ui/" + pack + "/layout.json"));
			layouts.put(pack, layout);
		}
		return layout;
	}

	// --- атласы -------------------------------------------------------------

	/**
	 * готов ли лист пака: если все страницы у источника готовы — заливаем сразу.
	 * Для паков без атласа, уже залитых или сломанных — true
	 */
	public boolean ready(String pack) {
		Pack entry = pack(pack);
		if (entry.filled || entry.broken || entry.data == null) return true;
		boolean all = true;
		// This uses &= instead of an early exit so that fileReady is asked about every page;
		// request() relies on that same call to start fetching.
		for (TextureAtlasData.Page page : entry.data.getPages()) all &= source.fileReady(page.textureFile.path());
		if (!all) return false;
		fill(pack, entry);
		return true;
	}

	/**
	 * Presence check only; fetching is started by fileReady in ready() and request().
	 */
	private boolean here(Pack pack) {
		for (TextureAtlasData.Page page : pack.data.getPages()) {
			if (!source.present(page.textureFile.path())) return false;
		}
		return true;
	}

	/** лист уже на диске: открываем текстуру и подселяем её в ждущие регионы */
	private void fill(String name, Pack pack) {
		// Pages opened earlier are skipped. Waiting regions are rebound only after every page has
		// opened, so a missing or unreadable page returns first and leaves them on the transparent
		// placeholder.
		for (TextureAtlasData.Page page : pack.data.getPages()) {
			if (page.texture != null) continue;
			String path = page.textureFile.path();
			if (!Gdx.files.internal(path).exists()) {
				pack.broken = true;
				Gdx.app.error("assets", "нет картинки пака " + name + " (" + path + ") — окно останется без оформления");
				return;
			}
			try {
				page.texture = SheetTextures.open(path);
				page.texture.setFilter(page.minFilter, page.magFilter);
			} catch (RuntimeException unreadable) {
				// нечитаемый лист помечает пак сломанным
				pack.broken = true;
				Gdx.app.error("assets", "картинка пака " + name + " не читается (" + path + "): " + unreadable.getMessage());
				return;
			}
		}
		for (Waiting waiting : pack.waiting) {
			waiting.region.setTexture(waiting.entry.page.texture);
			// setRegion comes after setTexture because the pixel coordinates are turned into
			// texture coordinates using the current texture's size.
			waiting.region.setRegion(waiting.entry.left, waiting.entry.top, waiting.entry.width, waiting.entry.height);
		}
		int late = pack.waiting.size();
		pack.waiting.clear();
		pack.filled = true;
		if (late > 0 && Gdx.app != null) {
			Gdx.app.log("assets", "пак " + name + " приехал, картинку получили " + late + " регионов");
		}
	}

	/** дёрнуть подгрузку листов пака — заливка придёт в update() */
	public void request(String pack) {
		Pack entry = pack(pack);
		if (entry.filled || entry.broken || entry.data == null) return;
		// The result is ignored: the call only starts fetching, and update() does the filling.
		for (TextureAtlasData.Page page : entry.data.getPages()) source.fileReady(page.textureFile.path());
		// No duplicates, so update() handles each pack once per pass.
		if (!requested.contains(pack)) requested.add(pack);
	}

	/** каждый запрошенный пак, чей лист уже приехал, подселяет картинку в свои регионы */
	public void update() {
		// The loop runs backwards so that remove(i) does not skip the next entry.
		for (int i = requested.size() - 1; i >= 0; i--) {
			String name = requested.get(i);
			Pack pack = packs.get(name);
			// Packs that are gone, already filled or broken leave the queue without another check.
			if (pack == null || pack.filled || pack.broken) {
				requested.remove(i);
				continue;
			}
			if (here(pack)) {
				fill(name, pack);
				requested.remove(i);
			}
		}
	}

	/** регион пака, кэш по «пак/имя»; без атласа — отдельная картинка ui/&lt;pack&gt;/&lt;name&gt;.png|.jpg */
	public TextureRegion region(String pack, String name) {
		// release() finds this pack's entries by the "pack/" prefix of this key.
		String key = pack + "/" + name;
		TextureRegion region = regions.get(key);
		if (region != null) return region;
		Pack entry = pack(pack);
		if (entry.data == null) {
			region = new TextureRegion(loose(key));
		} else {
			TextureAtlasData.Region found = entry.byName.get(name);
			if (found == null) throw new IllegalStateException(
				"В атласе пака " + pack + " нет региона " + name + " — пересобери ./gradlew :tools:uiPack");
			// If the sheet is already on disk, it is filled now and a real region is handed out
			// instead of a placeholder.
			if (!entry.filled && !entry.broken && here(entry)) fill(pack, entry);
			if (entry.filled) {
				region = new TextureRegion(found.page.texture, found.left, found.top, found.width, found.height);
			} else {
				// лист ещё едет: отдаём невидимый регион и перепривязываем, когда приедет
				region = new TextureRegion(hidden, 0, 0, found.width, found.height);
				entry.waiting.add(new Waiting(region, found));
			}
		}
		// Placeholders are cached too: fill() rebinds this same object, so every holder sees the
		// sheet.
		regions.put(key, region);
		return region;
	}

	/** картинка из атласа пака ПО ТРЕБОВАНИЮ: первый показ подтягивает пак */
	public Drawable drawable(String pack, String name) {
		return new PackDrawable(pack, region(pack, name));
	}

	public Drawable atlasDrawable(String pack, String name) {
		Pack atlas = pack(pack);
		if (atlas.broken) throw new IllegalStateException("Не удалось загрузить страницы атласа пака " + pack);
		TextureAtlasData.Region entry = atlas.byName.get(name);
		if (entry == null) throw new IllegalArgumentException("В атласе пака " + pack + " нет региона " + name);
		// Split values are applied to the packed pixels, so only untrimmed, unrotated regions are
		// accepted.
		if (entry.rotate || entry.offsetX != 0 || entry.offsetY != 0 || entry.originalWidth != entry.width || entry.originalHeight != entry.height) {
			throw new IllegalArgumentException("Регион раскладки должен быть без поворота и обрезки: " + pack + "/" + name);
		}
		int[] patch = entry.findValue("split");
		// Without split, the region is drawn stretched as a plain picture.
		if (patch == null) return drawable(pack, name);
		int[] padding = entry.findValue("pad");
		// split должен умещаться в размеры региона, pad — ровно четыре поля
		if (patch.length != 4 || patch[0] < 0 || patch[1] < 0 || patch[2] < 0 || patch[3] < 0
			|| patch[0] > entry.width - patch[1] || patch[2] > entry.height - patch[3]
			|| padding != null && padding.length != 4) {
			throw new IllegalArgumentException("Некорректные поля split или pad региона " + pack + "/" + name);
		}
		return new PackNinePatch(pack, region(pack, name), patch[0], patch[1], patch[2], patch[3], padding);
	}

	public Drawable ninePatch(String pack, String name, int left, int right, int top, int bottom) {
		return new PackNinePatch(pack, region(pack, name), left, right, top, bottom, null);
	}

	/** выгрузить пак: текстуры листов, кэш его регионов и отдельных картинок */
	public void release(String name) {
		Pack pack = packs.get(name);
		if (pack != null && pack.data != null) {
			for (TextureAtlasData.Page page : pack.data.getPages()) {
				if (page.texture != null) {
					page.texture.dispose();
					page.texture = null;
				}
			}
			// This is reset so the next ready() or request() opens the sheets again. Cached
			// regions are dropped below, so later lookups build new ones.
			pack.filled = false;
			pack.waiting.clear();
		}
		requested.remove(name);
		// The slash keeps release("a") from touching keys of a pack named "ab".
		String prefix = name + "/";
		Iterator<Map.Entry<String, TextureRegion>> regionEntries = regions.entrySet().iterator();
		while (regionEntries.hasNext()) {
			if (regionEntries.next().getKey().startsWith(prefix)) regionEntries.remove();
		}
		Iterator<Map.Entry<String, Texture>> textureEntries = textures.entrySet().iterator();
		while (textureEntries.hasNext()) {
			Map.Entry<String, Texture> entry = textureEntries.next();
			if (entry.getKey().startsWith(prefix)) {
				entry.getValue().dispose();
				textureEntries.remove();
			}
		}
	}

	/**
	 * Also true for broken packs and packs without an atlas; false for a pack never looked up.
	 */
	private boolean filled(String name) {
		Pack entry = packs.get(name);
		return entry != null && (entry.filled || entry.broken || entry.data == null);
	}

	private Pack pack(String name) {
		Pack pack = packs.get(name);
		if (pack == null) {
			FileHandle atlas = Gdx.files.internal("ui/" + name + "/" + name + ".atlas");
			// With no .atlas file, data stays null and regions come from separate pictures through
			// loose().
			pack = new Pack(atlas.exists() ? new TextureAtlasData(atlas, atlas.parent(), false) : null);
			packs.put(name, pack);
		}
		return pack;
	}

	/** картинка региона без атласа — ui/&lt;key&gt;.png, иначе .jpg; один экземпляр */
	private Texture loose(String key) {
		Texture texture = textures.get(key);
		if (texture == null) {
			String path = "ui/" + key + ".png";
			// The .png wins when both files exist.
			if (!Gdx.files.internal(path).exists()) path = "ui/" + key + ".jpg";
			texture = new Texture(Gdx.files.internal(path));
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			textures.put(key, texture);
		}
		return texture;
	}

	/** крупная картинка ПО ТРЕБОВАНИЮ целиком, кэш по пути. null — картинки нет */
	public Drawable picture(String assetPath) {
		// This shares the texture cache with loose(), keyed by the full asset path.
		Texture texture = textures.get(assetPath);
		if (texture == null) {
			if (!Gdx.files.internal(assetPath).exists()) {
				Gdx.app.error("assets", "нет картинки " + assetPath + " — собери ./gradlew :tools:gameData");
				return null;
			}
			texture = SheetTextures.open(assetPath);
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			textures.put(assetPath, texture);
		}
		return new TextureRegionDrawable(texture);
	}

	/** сплошная заливка через 1×1-белый + tint */
	public Drawable solid(Color color) {
		// Each call creates a new drawable; all of them tint the one shared white pixel.
		return new TextureRegionDrawable(blank).tint(color);
	}

	@Override
	public void dispose() {
		for (Pack pack : packs.values()) {
			if (pack.data == null) continue;
			for (TextureAtlasData.Page page : pack.data.getPages()) {
				if (page.texture != null) {
					page.texture.dispose();
					page.texture = null;
				}
			}
			pack.waiting.clear();
		}
		packs.clear();
		regions.clear();
		for (Texture texture : textures.values()) texture.dispose();
		textures.clear();
		blank.dispose();
		hidden.dispose();
		font12.dispose();
		font16.dispose();
		if (boldFont12 != null) boldFont12.dispose();
		if (staminaFont != null) staminaFont.dispose();
	}

	/** атлас пака и состояние его листов */
	private static final class Pack {
		final TextureAtlasData data;
		/** регионы-обёртки, открытые ДО готовности листа: получат текстуру после приезда */
		final List<Waiting> waiting = new ArrayList<>();
		final Map<String, TextureAtlasData.Region> byName = new HashMap<>();
		/** лист приехал и подселён */
		boolean filled;
		/** лист не найден или не читается — пак остаётся без оформления */
		boolean broken;

		Pack(TextureAtlasData data) {
			this.data = data;
			if (data != null) {
				for (TextureAtlasData.Region region : data.getRegions()) byName.put(region.name, region);
			}
		}
	}

	private static final class Waiting {
		final TextureRegion region;
		final TextureAtlasData.Region entry;

		Waiting(TextureRegion region, TextureAtlasData.Region entry) {
			this.region = region;
			this.entry = entry;
		}
	}

	/** 9-patch пака: патч собирается, когда лист пака готов */
	private final class PackNinePatch extends NinePatchDrawable {
		private final String pack;
		private final TextureRegion region;
		private final int left;
		private final int right;
		private final int top;
		private final int bottom;
		private final int[] pad;
		private Texture resolved;

		PackNinePatch(String pack, TextureRegion region, int left, int right, int top, int bottom, int[] pad) {
			this.pack = pack;
			this.region = region;
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
			this.pad = pad;
			// The minimum size is the whole region; border widths take pad when given and split
			// otherwise.
			setMinSize(region.getRegionWidth(), region.getRegionHeight());
			setLeftWidth(padding(0, left));
			setRightWidth(padding(1, right));
			setTopHeight(padding(2, top));
			setBottomHeight(padding(3, bottom));
		}

		private int padding(int side, int fallback) {
			return pad == null || pad[side] == -1 ? fallback : pad[side];
		}

		/** лист приехал — собираем NinePatch из пакового региона и пересобираем, если текстура региона сменилась */
		private boolean resolve() {
			request(pack);
			// packs.get cannot return null here, because filled() is false for unknown packs.
			// Until the sheet is ready, nothing is drawn.
			if (!filled(pack) || packs.get(pack).broken) return false;
			// Comparing by identity rebuilds the patch whenever the region's texture changes, such
			// as from the placeholder to the opened sheet.
			if (resolved != region.getTexture()) {
				NinePatch patch = new NinePatch(region, left, right, top, bottom);
				if (pad != null) patch.setPadding(pad[0], pad[1], pad[2], pad[3]);
				setPatch(patch);
				resolved = region.getTexture();
			}
			return true;
		}

		@Override
		public void draw(Batch batch, float x, float y, float width, float height) {
			if (resolve()) super.draw(batch, x, y, width, height);
		}

		@Override
		public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
						 float scaleX, float scaleY, float rotation) {
			if (resolve()) super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		}
	}

	/** обёртка региона ленивого пака: пока пак не готов, каждый показ запрашивает его */
	private final class PackDrawable extends TextureRegionDrawable {
		private final String pack;
		private boolean done;

		PackDrawable(String pack, TextureRegion region) {
			super(region);
			this.pack = pack;
		}

		private void ask() {
			if (done) return;
			request(pack);
			// Once the pack is filled, broken or has no atlas, draws stop asking for it.
			done = filled(pack);
		}

		@Override
		public void draw(Batch batch, float x, float y, float width, float height) {
			ask();
			// This draws even before the sheet arrives; until then the region points at the
			// transparent pixel.
			super.draw(batch, x, y, width, height);
		}

		@Override
		public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
						 float scaleX, float scaleY, float rotation) {
			ask();
			super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		}
	}
}
