/*
 * Draws a combatant's health bar and a stack of labels from the state of a LocationCombatant. The
 * constructor requests the figure_marks atlas and builds solid-colour drawables for the shield.
 * prepareAutoAttack fetches the auto-attack picture only once the asset source reports the file
 * ready, and the owner may set a MaturityCrystalUseCase that supplies wyvern bonus text. draw
 * places the bar at hpY + 3; each following row raises a running y by the font line height, or by
 * 32 for the shield, so rows never overlap.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.service.MobMaturity;
import ru.mibevex.ft.domain.service.NamaiWyvern;
import ru.mibevex.ft.domain.service.ObsidianCrystal;
import ru.mibevex.ft.domain.service.WesternSpruceMine;
import ru.mibevex.ft.domain.usecase.MaturityCrystalUseCase;

/**
 * Полоса жизни участника боя и подписи под ней: добыча, зрелость, атака, щит, корни, автоатака.
 * Иконку автоатаки берём только когда её файл готов.
 */
final class LocationCombatDecor {

    static final String AUTO_ATTACK_ICON = "continent/autoattack.png";
    private static final float AUTO_ATTACK_SIZE = 32f;

    private final UiAssets assets;
    private final TextureRegion back;
    private final TextureRegion fill;
    private final Drawable shieldRim;
    private final Drawable shieldFace;
    private final Drawable shieldMark;
    /**
     * A reusable sub-region of fill; its bounds are set again before each use.
     */
    private final TextureRegion part = new TextureRegion();
    /**
     * Stays null until prepareAutoAttack succeeds; while it is null, draw skips the icon.
     */
    private Drawable autoAttackIcon;
    private MaturityCrystalUseCase maturityCrystals;

    /** Сценарий кристаллов зрелости владелец ставит снаружи. */
    void maturityCrystals(MaturityCrystalUseCase useCase) {
        maturityCrystals = useCase;
    }

    LocationCombatDecor(UiAssets assets) {
        this.assets = assets;
        assets.request("figure_marks");
        back = assets.region("figure_marks", "hp-bg");
        fill = assets.region("figure_marks", "hp-fill");
        shieldRim = assets.solid(new Color(0.98f, 0.84f, 0.40f, 1f));
        shieldFace = assets.solid(new Color(0.12f, 0.47f, 0.76f, 1f));
        shieldMark = assets.solid(new Color(0.82f, 0.97f, 1f, 1f));
    }

    void prepareAutoAttack(AssetSource source, boolean enabled) {
        // Loads at most once. It returns early when disabled, when already loaded or when the file
        // is not ready yet, so a later call tries again.
        if (!enabled || autoAttackIcon != null || !source.fileReady(AUTO_ATTACK_ICON)) return;
        autoAttackIcon = assets.picture(AUTO_ATTACK_ICON);
    }

    /** Без иконки автоатаки, с оставшимся временем атаки самого участника. */
    void draw(SpriteBatch batch, BitmapFont font, LocationCombatant entity, int centreX, float hpY) {
        // Passing false means this overload never draws the auto-attack icon.
        draw(batch, font, entity, centreX, hpY, false, entity.remaining());
    }

    /**
     * Рисует полосу жизни и подписи стопкой снизу вверх; таймер атаки показывается только в бою
     * или пока время атаки не вышло.
     */
    void draw(SpriteBatch batch, BitmapFont font, LocationCombatant entity, int centreX, float hpY,
              boolean autoSkill, float attackRemaining) {
        int top = Math.round(hpY + 3f);
        batch.draw(back, centreX - back.getRegionWidth() / 2f, top);
        // The fill is cut to the health fraction. For example, a 100-pixel fill at health 0.35
        // gives 35 pixels, and a width of 0 skips the draw.
        int width = Math.round(fill.getRegionWidth() * entity.health());
        if (width > 0) {
            part.setRegion(fill, 0, 0, width, fill.getRegionHeight());
            batch.draw(part, centreX - fill.getRegionWidth() / 2f, top);
        }
        String value = entity.state().hp + " / " + entity.state().hpMax;
        text(batch, font, value, centreX, top + 23f, Color.WHITE);
        float next = top + 39f;
        // Crystals, whether obsidian or mine ones, get neither the loot and maturity rows nor the
        // attack timer.
        boolean crystal = ObsidianCrystal.isCrystal(entity.state())
                || WesternSpruceMine.crystal(entity.avatarId());
        // The count, loot and maturity rows appear only for kind 1 entries that are not crystals.
        if (entity.state().kind == 1 && !crystal) {
            text(batch, font, "×" + entity.state().count
                            + "  ·  Добыча " + entity.state().lootPct + "%",
                    centreX, next, Color.GOLD);
            next += font.getLineHeight();
            text(batch, font, "Зрелость " + MobMaturity.percent(entity.state().maturityPermille),
                    centreX, next, Color.LIGHT_GRAY);
            next += font.getLineHeight();
        }
        // Mine machines also get no timer. Otherwise it shows during combat, or after combat while
        // attack time remains.
        if (!crystal && !WesternSpruceMine.machine(entity.state())
                && (entity.state().inCombat || attackRemaining > 0f)) {
            text(batch, font, countdown(attackRemaining), centreX, next, Color.CYAN);
            next += font.getLineHeight();
        }
        // Бонусы кристаллов зрелости у виверны.
        if (maturityCrystals != null && NamaiWyvern.isWyvern(entity.state())) {
            String boost = maturityCrystals.summary(entity.key());
            // An empty summary adds no row and does not move y.
            if (!boost.isEmpty()) {
                text(batch, font, boost, centreX, next, Color.PINK);
                next += font.getLineHeight();
            }
        }
        // The shield and roots rows are shown only for kind 0 entries with time remaining.
        if (entity.state().kind == 0 && entity.protectionRemaining() > 0f) {
            drawShield(batch, centreX, next);
            next += 32f;
        }
        if (entity.state().kind == 0 && entity.rootRemaining() > 0f) {
            // Rounded up, so 0.2 s left shows as 1 s.
            text(batch, font, "Корни " + (int) Math.ceil(entity.rootRemaining()) + " с",
                    centreX, next, Color.GREEN);
            next += font.getLineHeight();
        }
        if (autoSkill && autoAttackIcon != null) {
            autoAttackIcon.draw(batch, centreX - AUTO_ATTACK_SIZE / 2f, next,
                    AUTO_ATTACK_SIZE, AUTO_ATTACK_SIZE);
        }
        // text changes the font colour, so it is reset to white for whoever uses the font next.
        font.setColor(Color.WHITE);
    }

    private void drawShield(SpriteBatch batch, float centreX, float y) {
        // The shield is 28 one-pixel rows. Half-width grows from 2 by 0.85 per row up to row 11
        // (11.35), then stays at 12. The inner face is inset 2 pixels on each side for rows 3–24.
        for (int row = 0; row < 28; row++) {
            float half = row < 12 ? 2f + row * 0.85f : 12f;
            shieldRim.draw(batch, centreX - half, y + row, half * 2f, 1f);
            if (row >= 3 && row < 25 && half > 3f) {
                shieldFace.draw(batch, centreX - half + 2f, y + row, half * 2f - 4f, 1f);
            }
        }
        // Two bars form a cross on the shield face.
        shieldMark.draw(batch, centreX - 1.5f, y + 10f, 3f, 12f);
        shieldMark.draw(batch, centreX - 5.5f, y + 15f, 11f, 3f);
    }

    static String countdown(float seconds) {
        // Rounded up to tenths and clamped at 0. For example, 2.34 becomes 24 tenths and "Атака
        // 2,4 с", while −1 gives "Атака 0,0 с".
        int tenths = (int) Math.ceil(Math.max(0f, seconds) * 10f);
        return "Атака " + (tenths / 10) + "," + (tenths % 10) + " с";
    }

    private void text(SpriteBatch batch, BitmapFont font, String value, float centreX, float baseline, Color color) {
        font.setColor(color);
        SceneText.centered(batch, font, value, centreX, baseline);
    }
}
