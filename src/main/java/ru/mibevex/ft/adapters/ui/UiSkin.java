/*
 * Wraps a scene2d Skin together with the UiAssets packs and a cache of icon atlases, and hands out
 * drawables, regions and layouts from them. Every constructor path ends in the private
 * constructor, which applies UiAssets.smooth to each BitmapFont in the skin and then, when the
 * skin has a paper region, wraps window-style backgrounds in PaperBackground. Pack lookups are
 * passed straight through to UiAssets. Icon atlases load on first request and stay cached until
 * dispose, which releases them and then the skin.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.window.PaperBackground;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.service.NamaiEquipment;

/**
 * Скин окон ({@code ui/skin/uiskin.json}) с лениво загружаемыми атласами иконок
 * {@code icons/<name>.atlas}.
 */
public final class UiSkin implements Disposable {

  public static final String SKIN_DEFAULT = "ui/skin/uiskin.json";
  public static final String SKIN_GAME = "ui/skin/game.json";

  // пакеты и их картинки
  public static final String PACK_COMMON = "common";
  public static final String PACK_BATTLE = "battle";
  public static final String DRAWABLE_PANEL = "panel";
  public static final String DRAWABLE_SLOT = "slot";
  public static final String DRAWABLE_SLOT_HOVER = "slotHover";
  public static final String DRAWABLE_FILTER_BAR = "filter-bar";
  public static final String DRAWABLE_ROW_ODD = "rowOdd";
  public static final String DRAWABLE_DIM = "dialogDim";
  public static final String DRAWABLE_TITLE_PLAQUE = "window-title";
  // стили надписей
  public static final String LABEL = "default";
  public static final String LABEL_GRAY = "gray";
  public static final String LABEL_YELLOW = "yellow";
  public static final String LABEL_BEIGE = "beige";
  public static final String LABEL_ONLINE = "online";
  public static final String LABEL_OFFLINE = "offline";
  public static final String LABEL_TITLE = "title";
  public static final String LABEL_TITLE_WHITE = "titleWhite";
  public static final String LABEL_CAPTION = "caption";

  // стили окон, фон которых подкладывается бумагой
  private static final String[] WINDOW_STYLES = {"default", "dialog"};
  private static final String REGION_PAPER = "paper";
  public static final String IMAGE_ITEM_SELECT = "itemselect";
  public static final String IMAGE_ITEM_LOCK = "itemlock";
  public static final String IMAGE_ITEM_SLOT = "itembg";

  // атласы иконок (icons/<name>.atlas)
  public static final String ICONS_ITEM = "item";
  public static final String ICONS_SKILL = "skill";
  public static final String ICONS_ENEMY = "enemy";
  public static final String ICONS_MAP = "map";
  public static final String ICONS_ROLE = "role";
  public static final String ICONS_TITLE = "title";
  public static final String ICONS_TRAITS = "traits";

  // стили кнопок
  public static final String BUTTON_TOGGLE = "toggle";
  public static final String BUTTON_WIDE = "wide";
  public static final String BUTTON_SMALL = "small";
  public static final String BUTTON_ACCENT = "accent";
  public static final String BUTTON_ALT = "alt";

  // стили скролла
  public static final String SCROLL_BARE = "bare";
  public static final String SCROLL_GRID = "grid";

  /**
   * Owned by this object and disposed in dispose().
   */
  private final Skin skin;
  private final UiAssets packs;
  private final Map<String, TextureAtlas> atlases = new HashMap<>(); // атласы иконок по имени, грузятся лениво

  /** Свой скин по пути — см. {@link UiFonts#skin(String)}. */
  public UiSkin(String skinPath, UiAssets packs) {
    // Skin construction goes through UiFonts.skin; the result then gets the same font smoothing
    // and paper step as the other constructors.
    this(UiFonts.skin(skinPath), packs);
  }

  /** Скин {@code ui/skin/game.json} для раскладок экспорта. */
  public static UiSkin forExportedLayout(UiAssets packs) {
    // Loads game.json directly into a Skin, without going through UiFonts.skin.
    return new UiSkin(new Skin(Gdx.files.internal(SKIN_GAME)), packs);
  }

  public UiSkin(UiAssets packs) {
    this(SKIN_DEFAULT, packs);
  }

  private UiSkin(Skin skin, UiAssets packs) {
    this.skin = skin;
    // Applies UiAssets.smooth to every font registered in the skin before the window styles are
    // touched.
    for (BitmapFont font : skin.getAll(BitmapFont.class).values()) {
      UiAssets.smooth(font);
    }
    this.packs = packs;
    layPaper();
  }

  /** Оборачивает фон стилей окон в {@link PaperBackground}, если в скине есть регион бумаги. */
  private void layPaper() {
    // Without a paper region the window styles keep their original backgrounds.
    if (!skin.has(REGION_PAPER, TextureRegion.class)) {
      return;
    }
    TextureRegion paper = skin.getRegion(REGION_PAPER);
    for (String style : WINDOW_STYLES) {
      // skin.get throws for an unknown style name, so both listed window styles must exist
      // whenever the skin has paper.
      Window.WindowStyle windowStyle = skin.get(style, Window.WindowStyle.class);
      // A style with no background is left as is; an existing background becomes the inner
      // drawable of PaperBackground.
      if (windowStyle.background != null) {
        windowStyle.background = new PaperBackground(windowStyle.background, paper);
      }
    }
  }

  public Skin skin() {
    return skin;
  }

  /** Источник ассетов пакетов UI. */
  public AssetSource source() {
    return packs.source();
  }

  /**
   * Ширина вертикальной полосы прокрутки стиля — большая из ширин полосы и ползунка.
   */
  public float scrollBarWidth(String scrollStyleName) {
    ScrollPane.ScrollPaneStyle style = skin.get(scrollStyleName, ScrollPane.ScrollPaneStyle.class);
    // Example: bar min width 8 and knob min width 12 give 12; a style with neither drawable gives
    // 0.
    float width = 0f;
    if (style.vScroll != null) {
      width = style.vScroll.getMinWidth();
    }
    if (style.vScrollKnob != null) {
      width = Math.max(width, style.vScrollKnob.getMinWidth());
    }
    return width;
  }

  /**
   * Иконка из атласа {@code icons/<atlas>.atlas} по имени региона; {@code null} при пустом имени
   * или если региона нет.
   */
  public Drawable icon(String atlasName, String regionName) {
    if (regionName == null || regionName.isEmpty()) {
      return null;
    }
    TextureAtlas atlas = atlas(atlasName);
    // The atlas is loaded here on first use and reused from the cache afterwards.
    TextureRegion region = atlas.findRegion(regionName);
    // у предмета без своей иконки пробуем запасную
    if (region == null && ICONS_ITEM.equals(atlasName)) {
      // An empty alias means there is no substitute, and the lookup is skipped.
      String alias = NamaiEquipment.fallbackIcon(regionName);
      if (!alias.isEmpty()) {
        // Uses the same cached atlas again; no second load happens.
        region = atlas(atlasName).findRegion(alias);
      }
    }
    if (region == null) {
      return null;
    }
    // Each call wraps the shared region in a new drawable.
    return new TextureRegionDrawable(region);
  }

  /**
   * Картинка из пакета UI по имени.
   */
  public Drawable image(String pack, String name) {
    return packs.drawable(pack, name);
  }

  /** Девятисрезовый фон из пакета с заданными отступами. */
  public Drawable ninePatch(String pack, String region,
      int left, int right, int top, int bottom) {
    return packs.ninePatch(pack, region, left, right, top, bottom);
  }

  /** Картинка по пути ассета. */
  public Drawable picture(String path) {
    return packs.picture(path);
  }

  /** Регион пакета — см. {@link UiAssets#region}. */
  public TextureRegion region(String pack, String region) {
    return packs.region(pack, region);
  }

  /** Раскладка пакета — см. {@link UiLayout}. */
  public UiLayout layout(String screen) {
    return packs.layout(screen);
  }

  private TextureAtlas atlas(String atlasName) {
    TextureAtlas atlas = atlases.get(atlasName);
    if (atlas == null) {
      // The path is icons/<name>.atlas; if loading throws, nothing is put in the cache.
      atlas = new TextureAtlas(Gdx.files.internal("icons/" + atlasName + ".atlas"));
      atlases.put(atlasName, atlas);
    }
    return atlas;
  }

  @Override
  public void dispose() {
    // Disposes every loaded atlas, empties the cache, then disposes the skin; the object should
    // not be used afterwards.
    for (TextureAtlas atlas : atlases.values()) {
      atlas.dispose();
    }
    atlases.clear();
    skin.dispose();
  }
}
