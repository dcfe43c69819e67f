/*
 * 46×46 item slot built from layers in draw order: the pack background, the ItemCell, the
 * selection frame, and a caption that is created on first use. The frame starts hidden. select
 * toggles it, and markColor recolours it while keeping its visibility. Clicks reach onClick only
 * when a handler is given.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Слот 46×46: подложка slot, предмет, опциональная подпись и рамка выделения. */
final class AuctionSlotCell extends Group {
    static final float SIZE = 46f;

    private final ItemCell item;
    private final Group mark;
    private final UiSkin ui;
    private GlowLabel caption;

    AuctionSlotCell(UiSkin ui, String pack, GameDataRepository gameData, Runnable onClick) {
        this.ui = ui;
        setSize(SIZE, SIZE);

        Image background = new Image(ui.image(pack, "slot"));
        background.setSize(SIZE, SIZE);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        item = new ItemCell(ui, gameData);
        addActor(item);

        mark = AuctionSkin.frame(ui, SIZE, SIZE, AuctionSkin.GOLD);
        mark.setVisible(false);
        mark.setTouchable(Touchable.disabled);
        addActor(mark);

        // With a null handler no listener is added, so the slot ignores clicks.
        if (onClick != null) {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClick.run();
                }
            });
        }
    }

    void caption(String text) {
        // The caption is created lazily and added after the frame, so it draws above it.
        if (caption == null) {
            caption = new GlowLabel("", ui.skin(), "default");
            caption.setColor(AuctionSkin.LIGHT);
            caption.setAlignment(Align.center);
            caption.setSize(SIZE, SIZE);
            caption.setTouchable(Touchable.disabled);
            addActor(caption);
        }
        caption.setText(text);
        // Null or empty text hides the caption, but the actor is kept for reuse by later calls.
        caption.setVisible(text != null && !text.isEmpty());
    }

    void show(ItemConfig item) {
        // The single-item form uses quantity 1. Passing null, as AuctionPlacePopup.hide does,
        // empties the slot.
        show(item, 1);
    }

    void show(ItemConfig item, int quantity) {
        this.item.show(item, quantity);
    }

    void select(boolean selected) {
        mark.setVisible(selected);
    }

    void markColor(Color color) {
        // Only the frame's strips are replaced. mark itself keeps its visibility, so a selected
        // slot stays selected in the new colour.
        mark.clear();
        Group frame = AuctionSkin.frame(ui, SIZE, SIZE, color);
        // Iterates a copy, because addActor takes each strip out of frame's live child list.
        for (Actor actor : frame.getChildren().toArray()) mark.addActor(actor);
    }
}
