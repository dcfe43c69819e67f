/*
 * Lays out one shop shelf slot as a Group with absolute child positions given with Y measured down
 * from the cell top, which bounds converts to scene2d's upward Y. The constructor creates every
 * child once. setFrame then picks the background art, show fills or hides the cell for an offer,
 * and setBuyDisabled greys the buy button. The owning window reuses the same cells across pages,
 * and the stored offer is what offer() returns to the buy callback.
 */
package ru.mibevex.ft.adapters.ui.module.magicshop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.MagicShopOffer;
import ru.mibevex.ft.domain.entity.SkillConfig;

/**
 * Одно место на полке «Лавки кристаллов»: подложка, иконка, название,
 * цена и кнопка покупки. Координаты заданы по flash-оси (Y сверху ячейки)
 * и пересчитываются в {@link #bounds}.
 */
final class MagicShopCell extends Group {
    /** Размер ячейки. */
    static final float WIDTH = 79f;
    /**
     * Used by bounds to flip top-down coordinates into scene2d's bottom-up Y.
     */
    static final float HEIGHT = 136.3f;

    private static final String PACK = "magicshop";
    private static final String LINE_BREAK = "\n\n";

    // Раскладка ячейки во flash-координатах: Y отсчитывается сверху ячейки.
    private static final float BG_X = 14.5f, BG_Y = 6.35f;
    private static final float ICON_SIZE = 40f;
    private static final float ICON_X = 23f, ICON_Y = 14f;
    private static final float PLATE_X = 7f, PLATE_Y = 67f;
    private static final float NAME_X = 11f;
    private static final float NAME_WIDTH = 64f;
    private static final float NAME_Y = 71.6f;
    private static final float CRYSTAL_X = 4f, CRYSTAL_Y = 89.05f;
    private static final float PRICE_X = 20f;
    private static final float PRICE_WIDTH = 55f;
    private static final float PRICE_Y = 90.05f;
    /** Высота ряда названия и цены. */
    private static final float TEXT_HEIGHT = 17.45f;
    private static final float BUY_X = 19.5f, BUY_Y = 114.3f;

    private final UiSkin ui;
    private final Image background;
    private final Image icon;
    private final Label name;
    /** Цена рядом с иконкой кристалла. */
    private final Label price;
    private final PackButton buy;
    private final TextTooltip tip;

    private MagicShopOffer offer;

    MagicShopCell(UiSkin ui, Runnable onBuy) {
        this.ui = ui;
        setSize(WIDTH, HEIGHT);
        // The background starts with no drawable and a 0x0 size, so it shows nothing until
        // setFrame supplies art and its real size.
        background = put(new Image(), BG_X, BG_Y, 0, 0);
        background.setTouchable(Touchable.disabled);

        icon = new Image();
        icon.setTouchable(Touchable.disabled);
        put(icon, ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE);

        // Плашка лежит под названием.
        Image plate = new Image(ui.image(PACK, "cellPlate"));
        plate.setTouchable(Touchable.disabled);
        // The plate is placed at its drawable's natural size.
        put(plate, PLATE_X, PLATE_Y, plate.getPrefWidth(), plate.getPrefHeight());

        name = new GlowLabel("", ui.skin(), "default");
        name.setAlignment(Align.center);
        name.setEllipsis(true); // длинное название обрезается
        name.setTouchable(Touchable.disabled);
        put(name, NAME_X, NAME_Y, NAME_WIDTH, TEXT_HEIGHT);

        Image crystal = new Image(ui.image("common", "iconShuijing"));
        crystal.setTouchable(Touchable.disabled);
        put(crystal, CRYSTAL_X, CRYSTAL_Y, crystal.getPrefWidth(), crystal.getPrefHeight());
        price = new GlowLabel("", ui.skin(), "default");
        price.setAlignment(Align.center);
        price.setTouchable(Touchable.disabled);
        put(price, PRICE_X, PRICE_Y, PRICE_WIDTH, TEXT_HEIGHT);

        UiLayout.Sprite buyLayer = ui.layout(PACK).sprite("buyBtn");
        // The button takes its frames from the layout sprite and runs onBuy on click.
        buy = new PackButton(ui, PACK, "buyBtn", buyLayer.frames(), false, onBuy);
        float flashX = buyLayer.offsetX() + BUY_X;
        // Нижний край кнопки по Y-вверх: от её слоя до низа ячейки.
        float flashY = 22f - buyLayer.height() - buyLayer.offsetY();
        // Position is rounded to whole pixels; the size comes from the layout sprite.
        buy.setBounds(Math.round(flashX), Math.round(flashY),
                buyLayer.width(), buyLayer.height());
        addActor(buy);

        // The tooltip listens on the whole cell; its text starts empty and is filled by show.
        tip = HudTooltip.text(ui, "");
        addListener(tip);
    }

    /** Ставит подложку ячейки кадра {@code cellBg<frame>}. */
    void setFrame(int frame) {
        Drawable art = ui.image(PACK, "cellBg" + frame);
        background.setDrawable(art);
        // Recomputed from the chosen art's minimum size, so the flipped Y follows the actual
        // height of each frame.
        bounds(background, BG_X, BG_Y, art.getMinWidth(), art.getMinHeight());
    }

    /** Товар ячейки; {@code null} — ячейка пуста. */
    MagicShopOffer offer() {
        return offer;
    }

    /** Показывает товар; {@code skill == null} — навык не найден, ячейка без иконки и названия. */
    void show(MagicShopOffer offer, SkillConfig skill) {
        // The offer is stored before the null check, so a hidden cell reports null from offer().
        this.offer = offer;
        if (offer == null) {
            setVisible(false);
            return;
        }
        setVisible(true);
        // The price is shown even when the skill cannot be resolved.
        price.setText(String.valueOf(offer.price()));
        if (skill == null) {
            // Icon, name and tooltip are cleared because a reused cell would otherwise keep the
            // previous offer's skill.
            icon.setDrawable(null);
            name.setText("");
            HudTooltip.setText(tip, "");
            return;
        }
        Drawable art = ui.icon("skill", skill.icon());
        icon.setDrawable(art);
        name.setText(skill.name());
        HudTooltip.setText(tip, tooltip(skill));
    }

    private static String tooltip(SkillConfig skill) {
        String explain = skill.explain() == null ? "" : skill.explain();
        // Gives "name", a blank line, then "explain"; a null or empty explain leaves the name
        // alone.
        return explain.isEmpty() ? skill.name() : skill.name() + LINE_BREAK + explain;
    }

    /** Недоступная кнопка «Купить» полупрозрачна. */
    void setBuyDisabled(boolean disabled) {
        buy.setDisabled(disabled);
        // A disabled button draws at half alpha.
        buy.getColor().a = disabled ? 0.5f : 1f;
    }

    private <T extends Actor> T put(
            T actor, float flashX, float flashY, float width, float height) {
        bounds(actor, flashX, flashY, width, height);
        addActor(actor);
        return actor;
    }

    private static void bounds(Actor actor,
            float flashX, float flashY, float width, float height) {
        // Example: the name row has flashY 71.6 and height 17.45, giving y = round(136.3 - 71.6 -
        // 17.45) = round(47.25) = 47 and x = 11. Only the position is rounded.
        actor.setBounds(Math.round(flashX),
                Math.round(HEIGHT - flashY - height), width, height);
    }

}
