/*
 * A small pack window that shows how many fight slots are available, with an OK button that closes
 * it. show sets the number and can be called again at any time.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;

/**
 * Окно {@code addFightPartner}: число доступных в бою слотов и кнопка OK.
 */
public final class FightSlotsPopup extends PackWindow {
    public static final String PACK = "addFightPartner";
    /** Центр надписи по X. */
    private static final float CENTER_X = 129.8f;
    /**
     * The number is laid out in a fixed box 30 × 16 units in size.
     */
    private static final float NUMBER_WIDTH = 30f;
    private static final float NUMBER_HEIGHT = 16f;
    private static final float NUMBER_Y = 99.7f;
    /**
     * With these values the box starts at x = 129.8 − 15 = 114.8 and y = 99.7 − 5 = 94.7.
     */
    private static final float BASELINE_LIFT = 5f;
    private final Label count;

    public FightSlotsPopup(UiSkin ui, Runnable remove) {
        super(ui, PACK, remove);
        count = new GlowLabel("", ui.skin(), "default");
        count.setAlignment(Align.center);
        count.setTouchable(Touchable.disabled);
        // Надпись центрируется по CENTER_X и опускается на BASELINE_LIFT.
        put(count, CENTER_X - NUMBER_WIDTH / 2f, NUMBER_Y - BASELINE_LIFT, NUMBER_WIDTH, NUMBER_HEIGHT);
        // OK calls the window's close, which uses the remove callback passed to the constructor.
        addActor(new PackButton(ui, PACK, layout, "okBtn", false, this::close));
    }

    /** Показывает число слотов. */
    public void show(int slots) {
        // The label is empty until this is first called.
        count.setText(String.valueOf(slots));
    }
}
