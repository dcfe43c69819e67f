/*
 * An untouchable layer covering the frame that spawns short-lived actors. These are `GainRow` for
 * stat gains and crystal counts, `MoneyFly` for currency and `ItemFly` for items, plus one shared
 * `EffectFlash` that plays at the bag. `place` must run before the `show` methods, because start
 * points and avatar-coordinate conversion use `frameWidth` and `frameHeight`, which are zero until
 * then. Destinations come from `Targets`; fixed avatar points are given Y-from-top and converted
 * through `avatarX`/`avatarY`.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.StatGain;

/**
 * Полёты HUD: приход {@code +12} к аватару, кристаллы, деньги к своему
 * счётчику и предметы к сумке.
 */
public final class HudEffects extends HudView implements Disposable {

    /** Приход идёт по очереди. */
    private static final float GAIN_STEP = 1f;
    /**
     * Seconds each gain row spends moving and fading.
     */
    private static final float GAIN_FLIGHT = 2f;
    /** Кристаллы поднимаются на 80 и гаснут за 1 сек. */
    private static final float CRYSTAL_RISE = 80f;
    private static final float CRYSTAL_FLIGHT = 1f;
    /**
     * Avatar-area points in original frame units with Y measured from the top; `Targets` converts
     * them to stage coordinates.
     */
    private static final float ELEMENT_X = 60f;
    private static final float ELEMENT_Y = 60f;
    private static final float GAIN_TARGET_X = 97f;
    private static final float GAIN_TARGET_Y = 136f;
    private static final float GOLD_X = 117f;
    private static final float GOLD_Y = 12f;
    private static final float SILVER_X = 212f;
    private static final float SILVER_Y = 12f;
    private static final float FAME_X = 117f;
    private static final float FAME_Y = 67f;
    /** Эффект вспышки сумки. */
    private static final int BAG_EFFECT = 62;

    private final UiAssets assets;
    private final UiSkin ui;
    private final Targets targets;
    /**
     * A single flash shared by all item landings; every landing restarts it.
     */
    private final EffectFlash bagFlash;

    private float frameWidth;
    private float frameHeight;

    public HudEffects(UiAssets assets, UiSkin ui, GameDataRepository gameData, Targets targets) {
        this.assets = assets;
        this.ui = ui;
        this.targets = targets;
        this.bagFlash = new EffectFlash(gameData.effect(BAG_EFFECT));
        setTouchable(Touchable.disabled);
        // Added at construction, so actors added later draw above it; this is why the landing
        // callback calls `toFront`.
        addActor(bagFlash);
    }

    /** Точки, к которым летят эффекты. */
    public interface Targets {

        float expX();

        float expY();

        /** Переводит координаты из исходного фрейма (Y от верха) в координаты stage. */
        default float avatarX(float originalFrameX) {
            return originalFrameX;
        }

        default float avatarY(float originalTop, float frameHeight) {
            // The default flips Y: with a frame 600 high, top 136 becomes 464.
            return frameHeight - originalTop;
        }

        float bagX();

        float bagY();
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Covers the whole frame at the origin, so child coordinates equal frame coordinates.
        setPosition(0, 0);
        setSize(frameWidth, frameHeight);
    }

    /**
     * Строки прихода поочерёдно появляются в центре фрейма, летят к аватару,
     * одновременно гаснут, и затем снимаются со сцены.
     */
    public void showGains(List<StatGain> gains) {
        // Row i waits i × `GAIN_STEP` before appearing. With three gains, the last appears at 2 s
        // and is removed at 4 s.
        for (int index = 0; index < gains.size(); index++) {
            GainRow row = new GainRow(assets, gains.get(index));
            float startX = (frameWidth - row.getWidth()) * 0.5f;
            float startY = (frameHeight - row.getHeight()) * 0.5f;
            row.setPosition(startX, startY);
            // Hidden until its delay ends, so queued rows don't stack visibly at the centre.
            row.setVisible(false);
            addActor(row);
            // Every row gets the same destination, converted with the current frame height.
            float targetCenterX = targets.avatarX(GAIN_TARGET_X);
            float targetCenterY = targets.avatarY(GAIN_TARGET_Y, frameHeight);
            // `moveTo` sets the lower-left corner, so subtracting half the size makes the row's
            // centre end on the target.
            row.addAction(Actions.sequence(
                Actions.delay(index * GAIN_STEP),
                Actions.visible(true),
                Actions.parallel(
                    Actions.moveTo(targetCenterX - row.getWidth() * 0.5f, targetCenterY - row.getHeight() * 0.5f,
                        GAIN_FLIGHT, Interpolation.exp10In),
                    Actions.alpha(0f, GAIN_FLIGHT, Interpolation.exp10In)
                ),
                Actions.removeActor()
            ));
        }
    }

    /** Время до окончания полёта строки с данным индексом. */
    public static float gainDuration(int index) {
        // Matches the schedule in `showGains`: index 2 gives 2 × 1 + 2 = 4 seconds.
        return index * GAIN_STEP + GAIN_FLIGHT;
    }

    /** Число кристаллов в центре фрейма поднимается, гаснет и снимается. */
    public void showCrystals(int amount) {
        GainRow row = new GainRow(assets, GainRow.names("crystalbig", amount));
        row.setPosition((frameWidth - row.getWidth()) * 0.5f, (frameHeight - row.getHeight()) * 0.5f);
        addActor(row);
        // Rises by `CRYSTAL_RISE` while fading over `CRYSTAL_FLIGHT`, then removes itself; there
        // is no stagger, unlike gain rows.
        row.addAction(Actions.sequence(
            Actions.parallel(
                Actions.moveBy(0, CRYSTAL_RISE, CRYSTAL_FLIGHT, Interpolation.exp10In),
                Actions.alpha(0f, CRYSTAL_FLIGHT, Interpolation.exp10In)
            ),
            Actions.removeActor()
        ));
    }

    /** Деньги летят из центра фрейма к своему счётчику. */
    public void showMoney(int kind) {
        showMoney(kind, frameWidth * 0.5f, frameHeight * 0.5f);
    }

    public void showMoney(int kind, float x, float y) {
        String type = type(kind);
        // Ids not listed in `type` add no actor.
        if (type == null) {
            return;
        }
        addActor(new MoneyFly(assets, type, x, y, targetX(kind), targetY(kind)));
    }

    /** Иконки предметов летят из центра к сумке, которая по прилёте вспыхивает. */
    public void showItems(List<Item> items) {
        for (Item item : items) {
            // Items whose icon the skin cannot resolve are skipped silently.
            Drawable icon = ui.icon("item", item.icon());
            if (icon == null) {
                continue;
            }
            // Starts centred in the frame and targets a lower-left corner that puts the icon's
            // centre on the bag point.
            ItemFly fly = new ItemFly(
                icon,
                (frameWidth - icon.getMinWidth()) * 0.5f,
                (frameHeight - icon.getMinHeight()) * 0.5f,
                targets.bagX() - icon.getMinWidth() * 0.5f,
                targets.bagY() - icon.getMinHeight() * 0.5f,
                new Runnable() {
                    @Override
                    public void run() {
                        // Each landing replays the flash from the start at the bag point;
                        // `toFront` lifts it above later-added actors such as icons still in
                        // flight.
                        bagFlash.play(targets.bagX(), targets.bagY());
                        bagFlash.toFront();
                    }
                }
            );
            addActor(fly);
        }
    }

    /** Иконка предмета летит из заданного левого верхнего угла к центру цели, без вспышки. */
    public void showItemFrom(ItemConfig item, float left, float top, float targetX, float targetY) {
        if (item == null) {
            return;
        }
        Drawable icon = ui.icon("item", item.icon());
        if (icon == null) {
            return;
        }
        // Y points up, so subtracting the icon height puts its top-left corner at (`left`, `top`).
        addActor(new ItemFly(icon, left, top - icon.getMinHeight(),
            targetX - icon.getMinWidth() * 0.5f, targetY - icon.getMinHeight() * 0.5f, null));
    }

    /** Тип денег по id; для неизвестного id полёта нет. */
    private static String type(int kind) {
        // Id 35 maps to "exp", 37 to "gold", 38 to "silver", 39 to "fame" and 41 to "yuansu".
        return switch (kind) {
            case 35 -> "exp";
            case 37 -> "gold";
            case 38 -> "silver";
            case 39 -> "fame";
            case 41 -> "yuansu";
            default -> null;
        };
    }

    private float targetX(int kind) {
        return switch (kind) {
            case 37 -> targets.avatarX(GOLD_X);
            case 38 -> targets.avatarX(SILVER_X);
            case 39 -> targets.avatarX(FAME_X);
            case 41 -> targets.avatarX(ELEMENT_X);
            // The default also serves id 35; other ids never get here because `showMoney` returns
            // when `type` is null.
            default -> targets.expX();
        };
    }

    private float targetY(int kind) {
        return switch (kind) {
            case 37 -> targets.avatarY(GOLD_Y, frameHeight);
            case 38 -> targets.avatarY(SILVER_Y, frameHeight);
            case 39 -> targets.avatarY(FAME_Y, frameHeight);
            case 41 -> targets.avatarY(ELEMENT_Y, frameHeight);
            default -> targets.expY();
        };
    }

    @Override
    public void dispose() {
        // Only the flash owns an atlas; the spawned fly and row actors hold no disposable
        // resources here.
        bagFlash.dispose();
    }
}
