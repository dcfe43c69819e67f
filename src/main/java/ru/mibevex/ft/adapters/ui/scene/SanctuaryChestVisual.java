/*
 * Loads and draws the tiered chests of the Sanctuary world, with their glow, label and opening
 * timer. Data flows one way: the use case supplies chest state, prepare lazily loads PNGs on each
 * tick, and drawThrough and drawTimer render them. at hit-tests clicks against the same anchor
 * point and HEIGHT. prepare also resets the per-frame drawn mask, so it has to run before each
 * frame's drawThrough calls. Every method does nothing while no use case is set or its state is
 * null.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.usecase.SanctuaryChestUseCase;

/**
 * Сундуки мира Святилища. Текстуры ленивые и могут отсутствовать,
 * состояние даёт {@link SanctuaryChestUseCase}.
 *
 * <p>Хит-тест, отрисовка и таймер работают в одной системе координат, поэтому по сундуку
 * можно кликать там, где он нарисован.</p>
 */
public final class SanctuaryChestVisual {

    /** Высота прямоугольника спрайта в мировых пикселях. Ширина следует пропорциям PNG. */
    public static final float HEIGHT = 110f;

    /** Центр таймера открытия в мировых координатах. */
    public static final float TIMER_X = 2005f;
    public static final float TIMER_Y = 400f;

    /**
     * Indexed by tier minus one, so tiers 1 to 4 map to these file names. Any other tier is out of
     * range for path.
     */
    private static final String[] COLORS = {"green", "blue", "purple", "gold"};

    private final Texture[] textures = new Texture[4];
    private final AssetSource source;
    private SanctuaryChestUseCase useCase;
    private Texture glow;
    /**
     * Accumulated seconds since creation. Only the glow pulse reads it.
     */
    private float elapsed;
    /**
     * Seconds left before loading may be tried again. It counts down to zero and blocks prepare
     * while positive.
     */
    private float retry;
    /**
     * One bit per chest index, marking chests already drawn since the last prepare.
     */
    private int drawn;

    SanctuaryChestVisual(AssetSource source) {
        this.source = source;
    }

    void useCase(SanctuaryChestUseCase useCase) {
        this.useCase = useCase;
    }

    public static String path(int tier) {
        return "mob/sanctuary-chest/" + COLORS[tier - 1] + ".png";
    }

    private SanctuaryChestState state() {
        return useCase == null ? null : useCase.state();
    }

    /** Догружает доступные PNG на тике; после ошибки загрузки ждёт 2 секунды. */
    void prepare(float delta, int map) {
        drawn = 0;
        // Negative deltas are ignored for elapsed, but the retry countdown uses the raw delta and
        // only clamps at zero.
        elapsed += Math.max(0f, delta);
        retry = Math.max(0f, retry - delta);
        SanctuaryChestState state = state();
        // 32154 — карта Святилища
        if (map != 32154 || state == null || retry > 0f) return;
        for (SanctuaryChestState.Chest chest : state.chests) {
            int index = chest.tier - 1;
            // A slot that already holds a texture is skipped, so every PNG loads at most once
            // until dispose clears it.
            if (!chest.visible() || index < 0 || index >= textures.length || textures[index] != null) continue;
            String file = path(chest.tier);
            try {
                if (source.fileReady(file) && Gdx.files.internal(file).exists()) {
                    textures[index] = SheetTextures.open(file);
                    textures[index].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    // The glow texture is generated on the first successful chest load and then
                    // shared by all tiers.
                    if (glow == null) glow = makeGlow();
                }
            } catch (RuntimeException ex) {
                // The loop continues with the remaining chests. The two-second pause applies only
                // to later calls.
                retry = 2f;
                Gdx.app.error("map", "Не удалось загрузить сундук святилища", ex);
            }
        }
    }

    /** Видимая ширина при нормализованной высоте 110 px. Без PNG — 150. */
    float width(int tier) {
        // Three pixels at each edge are left out of the PNG's measured size. For example, a
        // 206×116 PNG gives (200) × 110 / (110) = 200 px.
        Texture texture = textures[tier - 1];
        return texture == null ? 150f
                : (texture.getWidth() - 6f) * HEIGHT / (texture.getHeight() - 6f);
    }

    /**
     * Returns the first visible chest whose box contains the world point, or null. World y grows
     * downward, so bottomOffset is how far the point lies above the chest's ground line. Example:
     * at zoom 1, a chest at (1000, 500) with no PNG (width 150) accepts x = 1060 (60 ≤ 75) and y =
     * 400 (offset 100 ≤ 110).
     */
    SanctuaryChestState.Chest at(int worldX, int worldY, float zoom) {
        SanctuaryChestState state = state();
        if (state == null) return null;
        for (SanctuaryChestState.Chest chest : state.chests) {
            if (!chest.visible() || chest.tier < 1 || chest.tier > 4) continue;
            float screenX = (worldX - chest.x) * zoom;
            float bottomOffset = (chest.y - worldY) * zoom;
            if (Math.abs(screenX) <= width(chest.tier) / 2f
                    && bottomOffset >= -5f
                    && bottomOffset <= HEIGHT) {
                return chest;
            }
        }
        return null;
    }

    /** Рисует ещё не нарисованные за кадр видимые сундуки с y не больше playerY. */
    void drawThrough(SpriteBatch batch, BitmapFont font, GroundShadow shadow,
                     int viewportHeight, float zoom, int playerY) {
        SanctuaryChestState state = state();
        if (state == null) return;
        for (int i = 0; i < state.chests.length; i++) {
            SanctuaryChestState.Chest chest = state.chests[i];
            // A chest's bit is set even when its texture is missing. Repeated calls with a rising
            // playerY therefore draw each chest once, and callers can interleave chests with other
            // y-sorted sprites.
            if ((drawn & 1 << i) != 0 || chest.y > playerY || !chest.visible()) continue;
            drawn |= 1 << i;
            Texture texture = textures[chest.tier - 1];
            if (texture == null) continue;
            float screenX = chest.x * zoom;
            float ground = viewportHeight - chest.y * zoom;
            // The PNG height minus 6 is scaled to HEIGHT, and the bottom is lowered by 3 scaled
            // pixels. A 116 px PNG thus has scale 1 and spans from ground−3 to ground+113.
            float scale = HEIGHT / (texture.getHeight() - 6f);
            float width = texture.getWidth() * scale;
            drawGlow(batch, chest.tier, chest.state, screenX, ground, width);
            shadow.drawMap(batch, screenX, ground + 5f, 0.85f);
            float packedColor = batch.getPackedColor();
            // State 0, shown with the "Запечатан" label, is tinted grey while keeping the batch
            // alpha. The packed colour saved above is restored right after the draw.
            if (chest.state == 0) batch.setColor(0.78f, 0.78f, 0.78f, batch.getColor().a);
            batch.draw(texture, screenX - width / 2f, ground - 3f * scale,
                    width, texture.getHeight() * scale);
            batch.setPackedColor(packedColor);
            Color old = new Color(font.getColor());
            font.setColor(chest.state == 0 ? Color.LIGHT_GRAY : Color.GOLD);
            SceneText.centered(batch, font, chest.state == 0 ? "Запечатан" : "Открыть сундук",
                    screenX, ground + HEIGHT + 20f);
            font.setColor(old);
        }
    }

    private static Texture makeGlow() {
        // Builds a 64×32 ellipse whose alpha is (1 − r²)² × 0.8. It is close to 0.8 at the centre
        // and 0 at the rim.
        Pixmap pixmap = new Pixmap(64, 32, Pixmap.Format.RGBA8888);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                float dx = (x - 31.5f) / 31.5f;
                float dy = (y - 15.5f) / 15.5f;
                float value = Math.max(0f, 1f - dx * dx - dy * dy);
                pixmap.setColor(1f, 1f, 1f, value * value * 0.8f);
                pixmap.drawPixel(x, y);
            }
        }
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    /** Мягкое цветное свечение: blend восстанавливается даже если отрисовка спрайта упадёт. */
    private void drawGlow(SpriteBatch batch, int tier, int state, float x, float ground, float width) {
        if (glow == null) return;
        int sourceRgb = batch.getBlendSrcFunc();
        int destinationRgb = batch.getBlendDstFunc();
        int sourceAlpha = batch.getBlendSrcFuncAlpha();
        int destinationAlpha = batch.getBlendDstFuncAlpha();
        boolean blendingEnabled = batch.isBlendingEnabled();
        float packedColor = batch.getPackedColor();
        float colorAlpha = batch.getColor().a;
        // pulse swings between 0 and 1, and each tier gets a phase offset so the chests do not
        // glow in step. alpha therefore ranges from 0.12 to 0.25, or from 0.078 to 0.1625 for
        // state 0.
        float pulse = 0.5f + 0.5f * (float) Math.sin(elapsed * 2.6f + tier * 0.7f);
        float alpha = (0.12f + 0.13f * pulse) * (state == 0 ? 0.65f : 1f);
        try {
            batch.enableBlending();
            // SRC_ALPHA with ONE is additive blending. The glow brightens whatever lies under it
            // instead of covering it.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            if (tier == 1) batch.setColor(0.25f, 1f, 0.40f, colorAlpha * alpha);
            else if (tier == 2) batch.setColor(0.20f, 0.55f, 1f, colorAlpha * alpha);
            else if (tier == 3) batch.setColor(0.80f, 0.25f, 1f, colorAlpha * alpha);
            else batch.setColor(1f, 0.68f, 0.15f, colorAlpha * alpha);
            // The glow is 1.5 times the sprite width, centred on x, and extends from 22 px below
            // the ground line to 63 px above it.
            batch.draw(glow, x - width * 0.75f, ground - 22f, width * 1.5f, 85f);
        } finally {
            // Restores the four separately saved blend factors, the blending flag and the colour
            // even if a draw throws.
            batch.setBlendFunctionSeparate(sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
            if (!blendingEnabled) batch.disableBlending();
            batch.setPackedColor(packedColor);
        }
    }

    /** Таймер открытия с обводкой толщиной 2. */
    void drawTimer(SpriteBatch batch, BitmapFont font, int viewportHeight, float zoom) {
        // An empty timer string means nothing is shown.
        if (useCase == null || useCase.timer().isEmpty()) return;
        float scaleX = font.getData().scaleX;
        float scaleY = font.getData().scaleY;
        Color saved = new Color(font.getColor());
        try {
            // Высота заглавных букв приводится к 26 px.
            float textScale = 26f / font.getCapHeight();
            // The scale is multiplied onto the current one. For example, a cap height of 13
            // doubles it. The scale and colour are restored in finally, because the font is
            // shared.
            font.getData().setScale(scaleX * textScale, scaleY * textScale);
            font.setColor(1f, 0.94f, 0.65f, saved.a);
            SceneText.centeredOutlined(batch, font, useCase.timer(),
                    TIMER_X * zoom, viewportHeight - TIMER_Y * zoom, 2);
        } finally {
            font.getData().setScale(scaleX, scaleY);
            font.setColor(saved);
        }
    }

    void dispose() {
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                textures[i].dispose();
                // Nulling the slots lets a later prepare reload the textures and recreate the
                // glow.
                textures[i] = null;
            }
        }
        if (glow != null) {
            glow.dispose();
            glow = null;
        }
    }
}
