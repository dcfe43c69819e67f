/*
 * Reads a window layout from JSON into lookup tables: the canvas size, an optional row step, named
 * elements, and named sprites that each carry labels, buttons, parts and slots. parse builds
 * everything in one pass and the instance is read-only afterwards; load only reads the file as
 * UTF-8 and hands the text to parse. Element Y stays top-down as stored and is flipped against the
 * canvas height on every y(name) call. Labels, buttons and parts are flipped once at parse time
 * against their sprite's height, after the sprite offset is subtracted; slots keep file
 * orientation minus the offset. Any lookup of a missing name throws IllegalArgumentException
 * listing the names that exist.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Раскладка окна из JSON: размеры холста, элементы и спрайты.
 *
 * <p>В файле Y отсчитывается сверху вниз, у libGDX — снизу вверх: {@linkplain #y(String)},
 * а также подписи, кнопки и части спрайтов отдаются уже в координатах libGDX.</p>
 */
public final class UiLayout {

  /**
   * Keyed by the JSON child name; a repeated name in the file keeps the later entry because put
   * overwrites.
   */
  private final Map<String, Element> elements = new HashMap<>();
  private final Map<String, Sprite> sprites = new HashMap<>();
  /**
   * packHeight is the reference height for flipping element Y in y(String).
   */
  private float packWidth;
  private float packHeight;
  private float rowStep;

  private UiLayout() { }

  public static UiLayout load(FileHandle file) {
    return parse(file.readString("UTF-8"));
  }

  public static UiLayout parse(String json) {
    JsonValue root = new JsonReader().parse(json);
    UiLayout layout = new UiLayout();
    // width and height have no default, so getFloat throws if either is absent from the root
    // object.
    layout.packWidth = root.getFloat("width");
    layout.packHeight = root.getFloat("height");
    // шаг строки; 0, если в файле не задан
    layout.rowStep = root.getFloat("rowStep", 0f);
    JsonValue elements = root.get("elements");
    if (elements != null) {
      // Walks the children of the elements object; each child's name is the key and its y is kept
      // top-down as topY.
      for (JsonValue e = elements.child; e != null; e = e.next) {
        layout.elements.put(e.name, new Element(e.getFloat("x"), e.getFloat("y"),
            e.getFloat("width"), e.getFloat("height")));
      }
    }
    JsonValue sprites = root.get("sprites");
    if (sprites != null) {
      for (JsonValue sprite = sprites.child; sprite != null; sprite = sprite.next) {
        // offsetX and offsetY default to 0 and frames to 1, while width and height are required.
        Sprite parsed = new Sprite(sprite.getFloat("width"), sprite.getFloat("height"),
            sprite.getFloat("offsetX", 0), sprite.getFloat("offsetY", 0),
            sprite.getInt("frames", 1));
        // The Sprite must exist before these calls because every nested parser reads its height
        // and offsets to convert coordinates.
        parseLabels(sprite.get("labels"), parsed);
        parseButtons(sprite.get("buttons"), parsed);
        parseParts(sprite.get("parts"), parsed);
        parseSlots(sprite.get("slots"), parsed);
        layout.sprites.put(sprite.name, parsed);
      }
    }
    return layout;
  }

  private static void parseButtons(JsonValue nodes, Sprite sprite) {
    if (nodes == null) {
      return;
    }
    for (JsonValue b = nodes.child; b != null; b = b.next) {
      float h = b.getFloat("height");
      // Example: sprite height 100, offsetY 10, button y 30 and height 20 give topY 20 and a
      // libGDX y of 100 - 20 - 20 = 60, measured from the sprite's bottom edge.
      float topY = b.getFloat("y") - sprite.offsetY;
      // The hit rectangle is flipped against the button's own height, not the sprite's.
      sprite.buttons.put(b.name, new Button(
          b.getFloat("x") - sprite.offsetX, sprite.height - topY - h,
          b.getFloat("width"), h, b.getInt("frames", 1), hitRect(b.get("hit"), h)));
    }
  }

  private static float[] hitRect(JsonValue hit, float height) {
    if (hit == null) {
      return null;
    }
    // The array needs at least four numbers; a shorter one makes the index access below throw.
    float[] r = hit.asFloatArray(); // x, y (сверху), ширина, высота
    // Example: button height 20 and hit [2, 3, 10, 5] give a local y of 20 - 3 - 5 = 12.
    return new float[]{r[0], height - r[1] - r[3], r[2], r[3]}; // в локальные координаты libGDX
  }

  private static void parseParts(JsonValue nodes, Sprite sprite) {
    if (nodes == null) {
      return;
    }
    for (JsonValue p = nodes.child; p != null; p = p.next) {
      float h = p.getFloat("height");
      // Same conversion as buttons: the offset is removed, then the top-down y is turned into
      // distance from the sprite's bottom.
      float topY = p.getFloat("y") - sprite.offsetY;
      sprite.parts.put(p.name, new Part(
          p.getFloat("x") - sprite.offsetX, sprite.height - topY - h,
          p.getFloat("width"), h));
    }
  }

  private static void parseSlots(JsonValue nodes, Sprite sprite) {
    if (nodes == null) {
      return;
    }
    for (JsonValue s = nodes.child; s != null; s = s.next) {
      // Slots are not flipped; only the offset is removed, so callers receive x and a top-down
      // topY.
      sprite.slots.put(s.name,
          new Slot(s.getFloat("x") - sprite.offsetX, s.getFloat("y") - sprite.offsetY));
    }
  }

  /*
    Выравнивание надписи: "center" — по центру, иначе по левому краю.
   */
  private static void parseLabels(JsonValue nodes, Sprite sprite) {
    if (nodes == null) {
      return;
    }
    for (JsonValue l = nodes.child; l != null; l = l.next) {
      float h = l.getFloat("height");
      float topY = l.getFloat("y") - sprite.offsetY;
      // color, font and align must all be present, since these getters are called without
      // defaults; Color.valueOf parses the color string.
      sprite.labels.put(l.name, new Label(
          l.getFloat("x") - sprite.offsetX, sprite.height - topY - h,
          l.getFloat("width"), h, Color.valueOf(l.getString("color")),
          l.getInt("font"), "center".equals(l.getString("align")) ? Align.center : Align.left));
    }
  }

  /**
   * Весь холст окна.
   */
  public float width() {
    return packWidth;
  }

  public float height() {
    return packHeight;
  }

  /** Шаг строки; 0, если в файле не задан. */
  public float rowStep() {
    return rowStep;
  }

  /** Есть ли такой элемент в раскладке. */
  public boolean has(String name) {
    return elements.containsKey(name);
  }

  public float x(String name) {
    // Returns the file's x unchanged; no offset applies to elements.
    return element(name).x;
  }

  /**
   * Y по сцене libGDX.
   */
  public float y(String name) {
    Element element = element(name);
    // Example: canvas height 600, element topY 100 and height 50 give 600 - 100 - 50 = 450.
    return packHeight - element.topY - element.height;
  }

  public float width(String name) {
    return element(name).width;
  }

  public float height(String name) {
    return element(name).height;
  }

  /** Спрайт окна по имени. */
  public Sprite sprite(String name) {
    Sprite sprite = sprites.get(name);
    // Throws instead of returning null, so callers with optional sprites check hasSprite first.
    if (sprite == null) {
      throw new IllegalArgumentException("В раскладке нет спрайта " + name
          + ", есть: " + sprites.keySet());
    }
    return sprite;
  }

  public boolean hasSprite(String name) {
    return sprites.containsKey(name);
  }

  /**
   * Shared lookup behind x, y, width and height; throws with the available element names when the
   * name is absent.
   */
  private Element element(String name) {
    Element element = elements.get(name);
    if (element == null) {
      throw new IllegalArgumentException("В раскладке нет элемента " + name
          + ", есть: " + elements.keySet());
    }
    return element;
  }

  /**
   * {@code offsetX}/{@code offsetY} вычитаются из координат подписей, кнопок, частей и точек.
   */
  public static final class Sprite {
    /**
     * These maps are filled by the outer class's parse helpers through direct field access; Sprite
     * exposes no mutators.
     */
    private final Map<String, Label> labels = new HashMap<>();
    private final Map<String, Button> buttons = new HashMap<>();
    private final Map<String, Part> parts = new HashMap<>();
    private final Map<String, Slot> slots = new HashMap<>();
    private final float width;
    private final float height;
    private final float offsetX;
    private final float offsetY;
    private final int frames;

    Sprite(float width, float height, float offsetX, float offsetY, int frames) {
      this.width = width;
      this.height = height;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.frames = frames;
    }

    public Label label(String name) {
      Label label = labels.get(name);
      if (label == null) {
        throw new IllegalArgumentException("У панели нет подписи " + name
            + ", есть: " + labels.keySet());
      }
      return label;
    }

    public Button button(String name) {
      Button button = buttons.get(name);
      if (button == null) {
        throw new IllegalArgumentException("У панели нет кнопки " + name
            + ", есть: " + buttons.keySet());
      }
      return button;
    }

    /**
     * Returns the live key view of the button map, so iteration order follows HashMap, not the
     * file.
     */
    public Iterable<String> buttonNames() {
      return buttons.keySet();
    }

    public Part part(String name) {
      Part part = parts.get(name);
      if (part == null) {
        throw new IllegalArgumentException("У панели нет части " + name
            + ", есть: " + parts.keySet());
      }
      return part;
    }

    public Slot slot(String name) {
      Slot slot = slots.get(name);
      if (slot == null) {
        throw new IllegalArgumentException("У панели нет точки " + name
            + ", есть: " + slots.keySet());
      }
      return slot;
    }

    public float width() {
      return width;
    }

    public float height() {
      return height;
    }

    public float offsetX() {
      return offsetX;
    }

    public float offsetY() {
      return offsetY;
    }

    /** Число кадров; 1, если в файле не задано. */
    public int frames() {
      return frames;
    }
  }

  /**
   * Точка привязки в координатах файла: Y растёт вниз, поэтому хранится {@code topY}.
   */
  public static final class Slot {
    private final float x;
    private final float topY;

    Slot(float x, float topY) {
      this.x = x;
      this.topY = topY;
    }

    public float x() {
      return x;
    }

    public float topY() {
      return topY;
    }
  }

  /** Часть спрайта — уже по сцене libGDX, как и {@link Button}. */
  public static final class Part {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    Part(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public float x() {
      return x;
    }

    public float y() {
      return y;
    }

    public float width() {
      return width;
    }

    public float height() {
      return height;
    }
  }

  /**
   * Подпись спрайта — уже по сцене libGDX, с цветом, номером шрифта и выравниванием.
   */
  public static final class Label {
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final Color color;
    private final int font;
    /**
     * Holds an Align constant, either Align.center or Align.left.
     */
    private final int align;

    Label(float x, float y, float width, float height, Color color, int font, int align) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.color = color;
      this.font = font;
      this.align = align;
    }

    public float x() {
      return x;
    }

    public float y() {
      return y;
    }

    public float width() {
      return width;
    }

    public float height() {
      return height;
    }

    public Color color() {
      return color;
    }

    /** Номер шрифта из файла. */
    public int font() {
      return font;
    }

    public int align() {
      return align;
    }
  }

  public static final class Button {
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final int frames;
    /**
     * null when the file has no hit entry; hit() returns this same array reference.
     */
    private final float[] hit;

    Button(float x, float y, float width, float height, int frames, float[] hit) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.frames = frames;
      this.hit = hit;
    }

    public float x() {
      return x;
    }

    public float y() {
      return y;
    }

    public float width() {
      return width;
    }

    public float height() {
      return height;
    }

    /** Число кадров; 1, если в файле не задано. */
    public int frames() {
      return frames;
    }

    /**
     * Область нажатия {x, y, ширина, высота} в координатах кнопки, уже со знаком libGDX;
     * {@code null}, если в файле её нет.
     */
    public float[] hit() {
      return hit;
    }
  }

  /**
   * Element rectangle kept in file space; topY stays top-down, so y(String) flips it on each call.
   */
  private static final class Element {
    final float x;
    final float topY;
    final float width;
    final float height;

    Element(float x, float topY, float width, float height) {
      this.x = x;
      this.topY = topY;
      this.width = width;
      this.height = height;
    }
  }
}
