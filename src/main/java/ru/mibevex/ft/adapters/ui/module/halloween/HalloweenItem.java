/*
 * Builds one fixed 53x49 Halloween reward tile from an item id and count. It layers a slot
 * backdrop, the item icon and a gold frame on top, and adds a count label and an item tooltip when
 * they apply.
 */
package ru.mibevex.ft.adapters.ui.module.halloween;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Halloween reward tile: a {@code slot} backdrop, the item icon and a gold frame.
 */
final class HalloweenItem extends Group {
    HalloweenItem(UiSkin ui, GameDataRepository gameData, int itemId, int count) {
        setName("halloween-item-" + itemId);
        setSize(53, 49);
        // The group itself is touchable while every child is disabled, so hover events reach the
        // tooltip attached to the group.
        setTouchable(Touchable.enabled);
        // Without a repository, or with an unknown id, item stays null. The tile then draws an
        // empty icon and gets no tooltip.
        ItemConfig item = gameData == null ? null : gameData.item(itemId);

        Image asset = new Image(ui.image("halloween", "slot"));
        asset.setName("slot-background");
        asset.setBounds(0, 0, 53, 49);
        asset.setTouchable(Touchable.disabled);
        addActor(asset);

        Image icon = new Image(item == null ? null : ui.icon("item", item.icon()));
        icon.setName("slot-item");
        // Fit keeps the icon's aspect inside the 40x40 box inset 6,5 within the frame.
        icon.setScaling(Scaling.fit);
        icon.setBounds(6, 5, 40, 40);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        Image frame = new Image(ui.image("halloween", "slot-frame"));
        frame.setName("slot-gold-frame");
        frame.setBounds(0, 0, 53, 49);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        // A single item shows no number; only counts of 2 or more get a label.
        if (count > 1) {
            Label amount = new GlowLabel(String.valueOf(count), ui.skin(), "titleWhite");
            amount.setAlignment(Align.right);
            amount.setBounds(2, 0, 47, 18);
            amount.setTouchable(Touchable.disabled);
            addActor(amount);
        }
        if (item != null) {
            ItemTooltip.attach(this, ui, gameData, item, count, null);
        }
    }
}
