/*
 * Holds an intro animation timeline: stage size, frame count, an ordered list of layers, lookup
 * maps of text blocks and glow pictures, and a skip hint. Playback time in seconds becomes a
 * fractional frame number starting at 1 through frameAt. Each Layer then answers visibility, pose
 * and glow at that frame by interpolating between its keyframes. Pose and Glow are mutable holders
 * that Layer.pose, Layer.glow and GlowPicture.place write into, so a caller can reuse one instance
 * per frame. Layer construction rejects key arrays whose frames are not strictly increasing, and
 * the interpolation loops depend on that order.
 */
package ru.mibevex.ft.adapters.ui.module.intro;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Сценарий вступительной заставки: слои с ключами анимации в кадрах, тексты, картинки свечения и
 * подсказка о пропуске. Все коллекции защищены от правки.
 */
public final class IntroScript {

    /** Частота кадров сценария. */
    public static final float FPS = 24f;

    private final float width, height;
    /**
     * Total frame count; frames are numbered from 1, so the last one is reached at (frames - 1) /
     * FPS seconds.
     */
    private final int frames;

    private final List<Layer> layers;
    private final Map<String, Text> texts;
    private final Map<String, GlowPicture> glows;
    private final Hint hint;

    public IntroScript(float width, float height, int frames,
                       List<Layer> layers,
                       Map<String, Text> texts, Map<String, GlowPicture> glows, Hint hint) {
        this.width = width;
        this.height = height;
        this.frames = frames;
        // The unmodifiable wrappers are views, not copies, so later changes to the caller's list
        // or maps would still show through these fields.
        this.layers = Collections.unmodifiableList(layers);
        this.texts = Collections.unmodifiableMap(texts);
        this.glows = Collections.unmodifiableMap(glows);
        this.hint = hint;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /**
     * Номер кадра в момент {@code seconds} от начала воспроизведения; нулевой секунде соответствует
     * кадр 1.
     */
    public static float frameAt(float seconds) {
        // The result is fractional and unclamped: 0 s gives frame 1, 0.5 s gives 1 + 24 * 0.5 =
        // 13, and 0.1 s gives 3.4.
        return 1f + FPS * seconds;
    }

    /** Момент последнего кадра в секундах. */
    public float endSeconds() {
        // With 49 frames this is 48 / 24 = 2 seconds; with 1 frame it is 0, so the intro counts as
        // finished at once.
        return (frames - 1) / FPS;
    }

    /** Заставка закончилась, когда воспроизведение дошло до последнего кадра. */
    public boolean finished(float seconds) {
        // At exactly endSeconds, frameAt returns frames, which is the last frame, so that frame
        // counts as reached.
        return seconds >= endSeconds();
    }

    public List<Layer> layers() {
        return layers;
    }

    /**
     * Returns null when no text has this id.
     */
    public Text text(String id) {
        return texts.get(id);
    }

    public Map<String, Text> texts() {
        return texts;
    }

    /**
     * Returns null when no glow picture has this name.
     */
    public GlowPicture glowPicture(String name) {
        return glows.get(name);
    }

    public Map<String, GlowPicture> glowPictures() {
        return glows;
    }

    public Hint hint() {
        return hint;
    }

    /**
     * Not clamped: t = 0 gives a, t = 1 gives b, and values outside 0..1 would extrapolate, so
     * callers keep t within that range.
     */
    static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public enum Kind {IMAGE, TEXT}

    /**
     * Two corner coordinates of a mask rectangle, stored as given; nothing checks which corner is
     * which.
     */
    public static final class Clip {
        private final float x0, y0, x1, y1;

        public Clip(float x0, float y0, float x1, float y1) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }

        public float x0() {
            return x0;
        }

        public float y0() {
            return y0;
        }

        public float x1() {
            return x1;
        }

        public float y1() {
            return y1;
        }
    }

    /**
     * Colour channels as read by the parser lie in 0..1; blur and strength are stored unchanged.
     * The fields are mutable so Layer.glow can write into an instance the caller reuses.
     */
    public static final class Glow {
        float r, g, b, blur, strength;

        public Glow() {
        }

        public Glow(float r, float g, float b, float blur, float strength) {
            set(r, g, b, blur, strength);
        }

        void set(float r, float g, float b, float blur, float strength) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.blur = blur;
            this.strength = strength;
        }

        /**
         * Copies the values, so the target never aliases the other instance and later edits to the
         * target leave the script's keys untouched.
         */
        void set(Glow other) {
            set(other.r, other.g, other.b, other.blur, other.strength);
        }

        public float r() {
            return r;
        }

        public float g() {
            return g;
        }

        public float b() {
            return b;
        }

        public float blur() {
            return blur;
        }

        public float strength() {
            return strength;
        }
    }

    /**
     * Положение и прозрачность в один момент. Заполняется извне ({@link Layer#pose},
     * {@link GlowPicture#place}), так что один объект можно переиспользовать.
     */
    public static final class Pose {
        /**
         * Package-private so GlowPicture.place can read the image pose's fields directly.
         */
        float x, y, w, h, alpha;

        void set(float x, float y, float w, float h, float alpha) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.alpha = alpha;
        }

        public float x() {
            return x;
        }

        public float y() {
            return y;
        }

        public float w() {
            return w;
        }

        public float h() {
            return h;
        }

        public float alpha() {
            return alpha;
        }
    }

    /** Текстовый блок: строки, отступы в пробелах и параметры вёрстки. */
    public static final class Text {
        private final String[] lines;
        private final int[] indentSpaces; // отступ в пробелах на каждую строку
        private final int color;
        private final float size;
        private final float letterSpacing;
        private final float spaceAdvance; // ширина пробела
        private final float linePitch; // шаг между соседними строками
        private final float firstBaseline; // базовая линия первой строки, от неё считаются остальные

        public Text(String[] lines, int[] indentSpaces, int color, float size,
                    float letterSpacing, float spaceAdvance, float linePitch, float firstBaseline) {
            // Lines and indents are paired by index; rejecting a length mismatch here keeps
            // indent(i) within bounds for every valid line index.
            if (lines.length != indentSpaces.length) {
                throw new IllegalArgumentException("строк " + lines.length + ", а отступов " + indentSpaces.length);
            }
            // Both arrays are copied, so later edits to the caller's arrays do not change this
            // text.
            this.lines = lines.clone();
            this.indentSpaces = indentSpaces.clone();
            this.color = color;
            this.size = size;
            this.letterSpacing = letterSpacing;
            this.spaceAdvance = spaceAdvance;
            this.linePitch = linePitch;
            this.firstBaseline = firstBaseline;
        }

        public int lineCount() {
            return lines.length;
        }

        public String line(int i) {
            return lines[i];
        }

        public int color() {
            return color;
        }

        public float size() {
            return size;
        }

        public float letterSpacing() {
            return letterSpacing;
        }

        /**
         * Отступ {@code i}-й строки слева: число пробелов, умноженное на ширину пробела вместе с
         * межбуквенным интервалом.
         */
        public float indent(int i) {
            // Example: 4 spaces with spaceAdvance 10 and letterSpacing 2 give 4 * (10 + 2) = 48.
            return indentSpaces[i] * (spaceAdvance + letterSpacing);
        }

        public float baseline(int i) {
            return firstBaseline + i * linePitch;
        }
    }

    /** Картинка свечения вокруг изображения: внутренняя часть и поле {@code pad} вокруг неё. */
    public static final class GlowPicture {
        private final String source; // изображение, к которому относится свечение (ключ for)
        private final float pad, innerWidth, innerHeight;

        public GlowPicture(String source, float pad, float innerWidth, float innerHeight) {
            this.source = source;
            this.pad = pad;
            this.innerWidth = innerWidth;
            this.innerHeight = innerHeight;
        }

        public String source() {
            return source;
        }

        /**
         * Растягивает картинку свечения по положению изображения: внутренняя часть совпадает с
         * изображением, поле {@code pad} масштабируется отдельно по ширине и высоте.
         */
        public void place(Pose image, Pose out) {
            // Scale factors map the inner size onto the image size, so innerWidth and innerHeight
            // must be nonzero.
            float sx = image.w / innerWidth;
            float sy = image.h / innerHeight;
            // Example: innerWidth 100, pad 10, image x 50 and width 200 give sx = 2. The glow then
            // starts at 50 - 20 = 30 and is (100 + 20) * 2 = 240 wide, leaving 20 on each side of
            // the image. Alpha is taken from the image, so the glow fades with it.
            out.set(image.x - pad * sx, image.y - pad * sy,
                    (innerWidth + 2f * pad) * sx,
                    (innerHeight + 2f * pad) * sy, image.alpha);
        }
    }

    /** Подсказка о пропуске заставки. */
    public static final class Hint {
        private final String text;
        private final int color;
        private final float size, endX, baseline;

        public Hint(String text, int color, float size, float endX, float baseline) {
            this.text = text;
            this.color = color;
            this.size = size;
            this.endX = endX;
            this.baseline = baseline;
        }

        public String text() {
            return text;
        }

        public int color() {
            return color;
        }

        public float size() {
            return size;
        }

        public float endX() {
            return endX;
        }

        public float baseline() {
            return baseline;
        }
    }

    public static final class Key {
        /**
         * f is the frame number and may be fractional; the other values are what Layer.pose
         * interpolates.
         */
        final float f, x, y, w, h, alpha;

        public Key(float f, float x, float y, float w, float h, float alpha) {
            this.f = f;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.alpha = alpha;
        }
    }

    public static final class GlowKey {
        final float f;
        final Glow glow;     // может быть null — тогда свечения нет
        /**
         * A step key keeps the previous key's glow unchanged up to its own frame.
         */
        final boolean step;  // true — к этому ключу переходят скачком, без интерполяции

        public GlowKey(float f, Glow glow, boolean step) {
            this.f = f;
            this.glow = glow;
            this.step = step;
        }
    }

    /** Один слой заставки: ключи положения, ключи свечения и ссылки на маску и картинку свечения. */
    public static final class Layer {
        private final String id;
        private final Kind kind;
        private final String source;
        /**
         * Inclusive on both ends; visible() extends the last frame through its fractional part.
         */
        private final int from, to; // кадры видимости, включительно
        private final Clip clip;
        private final boolean flipX;
        private final Key[] keys;
        private final GlowKey[] glow;
        private final String glowPicture; // имя картинки свечения или null
        private final Glow innerGlow; // может быть null

        public Layer(String id, Kind kind, String source, int from, int to,
                     Clip clip, boolean flipX, Key[] keys, GlowKey[] glow, String glowPicture, Glow innerGlow) {
            // At least one key is required because pose reads keys[0] unconditionally.
            if (keys.length == 0) {
                throw new IllegalArgumentException("у слоя " + id + " нет ни одного ключа");
            }
            // Strictly increasing frames are required: equal frames would make b.f - a.f zero in
            // pose, and the search there assumes sorted keys.
            for (int i = 1; i < keys.length; i++) {
                if (keys[i].f <= keys[i - 1].f) {
                    throw new IllegalArgumentException("у слоя " + id + " ключ кадра " + keys[i].f
                            + " стоит после ключа кадра " + keys[i - 1].f);
                }
            }
            // Glow keys may be empty, but when present they must also be strictly increasing.
            for (int i = 1; i < glow.length; i++) {
                if (glow[i].f <= glow[i - 1].f) {
                    throw new IllegalArgumentException("у слоя " + id + " ключ свечения кадра " + glow[i].f
                            + " стоит после ключа кадра " + glow[i - 1].f);
                }
            }
            this.id = id;
            this.kind = kind;
            this.source = source;
            this.from = from;
            this.to = to;
            this.clip = clip;
            this.flipX = flipX;
            // Shallow copies: later edits to the caller's arrays do not reach the layer, but the
            // Key and GlowKey objects themselves are shared.
            this.keys = keys.clone();
            this.glow = glow.clone();
            this.glowPicture = glowPicture;
            this.innerGlow = innerGlow;
        }

        public String id() {
            return id;
        }

        public Kind kind() {
            return kind;
        }

        public String source() {
            return source;
        }

        public Clip clip() {
            return clip;
        }

        public boolean flipX() {
            return flipX;
        }

        public String glowPicture() {
            return glowPicture;
        }

        public Glow innerGlow() {
            return innerGlow;
        }

        public boolean visible(float frame) {
            // Example: from 5 and to 10 give visibility for 5.0 <= frame < 11.0, so frame 10.9 is
            // still shown.
            return frame >= from && frame < to + 1;
        }

        /** Положение слоя в {@code frame}: линейная интерполяция между соседними ключами. */
        public void pose(float frame, Pose out) {
            // Before the first key, or with a single key, the first key's values are held.
            if (frame <= keys[0].f || keys.length == 1) {
                Key k = keys[0];
                out.set(k.x, k.y, k.w, k.h, k.alpha);
                return;
            }
            // Keys are sorted, so the first key with frame <= b.f is the upper end, and its
            // predecessor lies strictly below frame.
            for (int i = 1; i < keys.length; i++) {
                Key b = keys[i];
                if (frame <= b.f) {
                    Key a = keys[i - 1];
                    // t lies in (0, 1]; example: a.f = 1, b.f = 11 and frame 6 give t = 0.5.
                    float t = (frame - a.f) / (b.f - a.f);
                    out.set(lerp(a.x, b.x, t), lerp(a.y, b.y, t),
                            lerp(a.w, b.w, t), lerp(a.h, b.h, t),
                            lerp(a.alpha, b.alpha, t));
                    return;
                }
            }
            // Past the last key, its values are held.
            Key last = keys[keys.length - 1];
            out.set(last.x, last.y, last.w, last.h, last.alpha);
        }

        /** Заполняет {@code out} свечением в {@code frame} и возвращает false, если свечения нет. */
        public boolean glow(float frame, Glow out) {
            // The loop keeps the last glow key at or before frame; it scans the whole array
            // instead of stopping early.
            int idx = -1;
            for (int i = 0; i < glow.length; i++) {
                if (glow[i].f <= frame) idx = i;
            }
            // Returns false before the first glow key, or when the governing key has a null glow,
            // meaning glow is off until the next key.
            if (idx < 0 || glow[idx].glow == null) return false;
            Glow a = glow[idx].glow;
            GlowKey next = idx + 1 < glow.length ? glow[idx + 1] : null;
            // The value is held when there is no next key, when the next key turns glow off, or
            // when it is a step key; in those cases the change happens abruptly at the next key's
            // frame.
            if (next == null || next.glow == null || next.step) {
                out.set(a);
                return true;
            }
            Glow b = next.glow;
            // Example: keys at frames 10 and 20 with frame 15 give t = 0.5.
            float t = (frame - glow[idx].f) / (next.f - glow[idx].f);
            out.set(lerp(a.r, b.r, t), lerp(a.g, b.g, t), lerp(a.b, b.b, t),
                    lerp(a.blur, b.blur, t), lerp(a.strength, b.strength, t));
            return true;
        }
    }
}
