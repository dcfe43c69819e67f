/*
 * Draws extra decorations for a few specific rooms: a pulsing pedestal image, three door labels,
 * trap warning zones with strike animations, and a row of animated masks. draw picks what to paint
 * by room id, and prepare calls ready on the spine objects for the trap and wave rooms. The hover
 * index set by hover is shared by the pedestal, which is highlighted at 0, and the doors, which
 * are highlighted at routes 1 to 3. The pedestal and warning textures are created on first use and
 * released in dispose along with the three SpineNpc instances.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.service.SolarTrialRooms;
import ru.mibevex.ft.domain.usecase.SolarTrialsUseCase;

final class SolarTrialDecor implements Disposable {

    private static final String ROOT = "map/west/solar_trials/";
    private static final String PEDESTAL = ROOT + "pedestal.png";
    private static final Color DOOR_NAME = Color.valueOf("fae9b4");
    private static final Color HOVER = Color.valueOf("fff4cb");

    private final AssetSource source;
    private final SolarTrialsUseCase trials;
    private final SpineNpc spikes;
    private final SpineNpc arrows;
    private final SpineNpc mask;
    private Texture pedestal;
    private Texture warningPixel;
    /**
     * -1 matches neither the pedestal check (0) nor any door route (1..3), so nothing is
     * highlighted.
     */
    private int target = -1;

    SolarTrialDecor(AssetSource source, SolarTrialsUseCase trials) {
        this.source = source;
        this.trials = trials;
        spikes = new SpineNpc(source, "spikes", ROOT + "traps/spikes/", 70f, 70f, 156f);
        arrows = new SpineNpc(source, "arrows", ROOT + "traps/arrows/", 47f, 47f, 160f);
        mask = new SpineNpc(source, "solar-mask", "spine/mob/solar-mask/", 127f, 1410f, 991f);
    }

    void prepare(int room) {
        if (room == 32142) { spikes.ready(); arrows.ready(); }
        else if (room == 32140) mask.ready();
    }

    void hover(int target) { this.target = target; }

    /**
     * Each room id matches at most one branch, and any other room draws nothing.
     */
    void draw(SpriteBatch batch, BitmapFont font, int room, float scale, int height, float world) {
        if (room == 32104) drawPedestal(batch, scale, height, world);
        if (room == 32139) drawDoors(batch, font, scale, height);
        if (room == 32142) drawTraps(batch, scale, height);
        if (room == 32140) drawWave(batch, scale, height);
    }

    private void drawPedestal(SpriteBatch batch, float scale, int height, float world) {
        // Until the asset source reports the file ready and it exists internally, each frame
        // retries the check and draws nothing.
        if (pedestal == null && source.fileReady(PEDESTAL) && Gdx.files.internal(PEDESTAL).exists()) {
            pedestal = SheetTextures.open(PEDESTAL);
        }
        if (pedestal == null) return;
        // The packed colour is saved so that the alpha change does not leak into later batch
        // draws.
        float base = batch.getPackedColor(); Color color = batch.getColor();
        // When hovered, the pedestal is fully opaque; otherwise its alpha swings between 0.42 and
        // 0.66 as world time advances.
        float pulse = target == 0 ? 1f : 0.54f + 0.12f * (float) Math.sin(world * 3.6f);
        batch.setColor(color.r, color.g, color.b, color.a * pulse);
        batch.draw(pedestal, 1180f * scale, height - 888f * scale, 360f * scale, 190f * scale);
        batch.setPackedColor(base);
    }

    private void drawDoors(SpriteBatch batch, BitmapFont font, float scale, int height) {
        for (int route = 1; route <= 3; route++) {
            // Only the route equal to the hover target gets the HOVER colour.
            font.setColor(route == target ? HOVER : DOOR_NAME);
            SceneText.centered(batch, font, SolarTrialRooms.name(route),
                    MapScale.pixel(SolarTrialRooms.doorX(route), scale), height - MapScale.pixel(888, scale));
        }
        // Resets the font colour so that later text is not tinted.
        font.setColor(Color.WHITE);
    }

    private void drawTraps(SpriteBatch batch, float scale, int height) {
        spikes.load();
        arrows.load();
        long now = System.currentTimeMillis();
        for (SolarTrialsUseCase.Trap trap : trials.traps()) {
            boolean spike = trap.type == 1;
            SpineNpc spine = spike ? spikes : arrows;
            float x = MapScale.pixel(trap.x, scale);
            float y = height - MapScale.pixel(trap.y, scale);
            // Gives age in seconds, clamped at zero for a start time still in the future; for
            // example, 1500 ms elapsed gives 1.5.
            float age = Math.max(0L, now - trap.startAt) / 1000f;
            if (!trap.fired) drawWarningZone(batch, spike, x, y, age, scale);
            boolean drawn = spine.drawAnimation(batch, trap.fired ? "strike" : "warn", x, y, age, !trap.fired, scale);
            // Falls back to plain bars only for a fired trap whose spine animation reported that
            // nothing was drawn.
            if (!drawn && trap.fired) drawFallbackStrike(batch, spike, x, y, age, scale);
        }
    }

    private void drawWarningZone(SpriteBatch batch, boolean spike, float x, float y, float age, float scale) {
        // Fill alpha runs from 0.16 to 0.32, and the border alpha is that value times 2.6 capped
        // at 1, giving 0.416 to 0.832.
        float pulse = 0.16f + 0.08f * (float) (1 + Math.sin(age * 13f));
        // A spike zone is 110 units tall and starts 55 below y; an arrow zone is 310 tall and
        // starts at y. Both are 220 wide and centred on x.
        float top = spike ? y - 55f * scale : y;
        float height = (spike ? 110f : 310f) * scale;
        float width = 220f * scale;
        float border = 2f * scale;
        float base = batch.getPackedColor();
        batch.setColor(1f, 0.54f, 0.14f, pulse);
        Texture pixel = warningPixel();
        batch.draw(pixel, x - width / 2f, top, width, height);
        batch.setColor(1f, 0.74f, 0.28f, Math.min(1f, pulse * 2.6f));
        batch.draw(pixel, x - width / 2f, top, border, height);
        batch.draw(pixel, x + width / 2f - border, top, border, height);
        batch.draw(pixel, x - width / 2f, top + height - border, width, border);
        // Only spike zones close the fourth side at top; arrow zones leave it open.
        if (spike) batch.draw(pixel, x - width / 2f, top, width, border);
        batch.setPackedColor(base);
    }

    private void drawFallbackStrike(SpriteBatch batch, boolean spike, float x, float y, float age, float scale) {
        float base = batch.getPackedColor();
        // Alpha fades from 0.9 at age 0 down to 0 at 0.9 s and stays there.
        batch.setColor(1f, 0.77f, 0.32f, Math.max(0f, 0.9f - age));
        Texture pixel = warningPixel();
        if (spike) {
            // Height follows half a sine wave over 0.7 s, peaking at 78 at 0.35 s and staying at 0
            // afterwards. Five 6-wide bars sit at offsets -60..60 in steps of 30, each shifted 3
            // so that it is centred.
            float height = 78f * (float) Math.sin(Math.PI * Math.min(1f, age / 0.7f)) * scale;
            for (int spoke = -2; spoke <= 2; spoke++)
                batch.draw(pixel, x + (spoke * 30 - 3) * scale, y, 6f * scale, height);
        } else {
            // The offset moves 16 over the first 0.09 s, then 324 more over the next 0.57 s. For
            // example, at 0.375 s it is 16 + 324 × 0.285 / 0.57 = 178, and it ends at 340.
            float fall = 16f * Math.min(age, 0.09f) / 0.09f
                    + 324f * Math.min(0.57f, Math.max(0f, age - 0.09f)) / 0.57f;
            batch.draw(pixel, x - 2f * scale, y + fall * scale, 4f * scale, 42f * scale);
        }
        batch.setPackedColor(base);
    }

    private Texture warningPixel() {
        if (warningPixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            // The pixmap is freed even if creating the texture throws; the white pixel takes its
            // colour from the batch tint.
            try { pixmap.setColor(Color.WHITE); pixmap.fill(); warningPixel = new Texture(pixmap); }
            finally { pixmap.dispose(); }
        }
        return warningPixel;
    }

    private void drawWave(SpriteBatch batch, float scale, int height) {
        mask.load();
        SolarTrialsUseCase.StrengthWave wave = trials.wave();
        // Without an active wave, no masks are drawn.
        if (wave == null) return;
        float age = Math.max(0L, System.currentTimeMillis() - wave.startAt) / 1000f;
        // Masks are placed 160 map units apart along x, starting at wave.x.
        for (int i = 0; i < wave.count; i++)
            mask.drawAnimation(batch, "idle", MapScale.pixel(wave.x + i * 160, scale),
                    height - MapScale.pixel(wave.y, scale), age, true, scale);
    }

    @Override
    public void dispose() {
        if (pedestal != null) pedestal.dispose();
        if (warningPixel != null) warningPixel.dispose();
        spikes.dispose(); arrows.dispose(); mask.dispose();
    }
}
