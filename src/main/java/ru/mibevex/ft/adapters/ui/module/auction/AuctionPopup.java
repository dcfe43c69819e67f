package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Модалка поверх аукциона: полноэкранная вуаль, гасящая клики, и отцентрованная плита.
 * Дети {@link #plate} класть в bottom-left системе плиты.
 */
class AuctionPopup extends Group {
    static final float SCREEN_WIDTH = 1250f;
    static final float SCREEN_HEIGHT = 650f;

    protected final UiSkin ui;
    protected final Group plate;

    AuctionPopup(UiSkin ui, float plateWidth, float plateHeight) {
        this.ui = ui;
        setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
        // The veil covers the whole screen. With the group touchable, every click in that area
        // lands on the popup instead of the actors beneath.
        addActor(AuctionSkin.rect(ui, 0f, 0f, SCREEN_WIDTH, SCREEN_HEIGHT, AuctionSkin.DIM_VEIL));
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click is stopped so that it does not propagate further.
                event.stop();
            }
        });

        plate = AuctionSkin.plate(ui, plateWidth, plateHeight);
        // The position is truncated to whole pixels. A 360 px plate gives x = (1250 - 360) / 2 =
        // 445.
        plate.setPosition((int) ((SCREEN_WIDTH - plateWidth) * 0.5f),
                (int) ((SCREEN_HEIGHT - plateHeight) * 0.5f));
        addActor(plate);
    }

    /** Пересобрать {@link #plate} под другие размеры: прежние дети удаляются, ставятся новые фон и каёмка. */
    protected final void resizePlate(float width, float height) {
        // clear() also drops the plate's listeners, and the caller must add its content again.
        plate.clear();
        Group rebuilt = AuctionSkin.plate(ui, width, height);
        while (rebuilt.getChildren().size > 0) plate.addActor(rebuilt.getChildren().first());
        plate.setSize(width, height);
        plate.setPosition((int) ((SCREEN_WIDTH - width) * 0.5f), (int) ((SCREEN_HEIGHT - height) * 0.5f));
    }

    /** Перевод top-down Y макета в bottom-left координаты {@link #plate}. */
    protected static float up(float plateHeight, float topDownY, float height) {
        // Example: plate 200, layout Y 20, height 30 gives 150.
        return plateHeight - topDownY - height;
    }
}
