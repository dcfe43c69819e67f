/*
 * Shows one attached item as a fixed 46-unit square: a frame image, an icon inset by 3 units on
 * each side, and a dark translucent count badge in the top-left corner. Cells are reused, so
 * show(Item) resets everything the previous item set: it hides the whole cell on null, or fills
 * the icon and badge from the item.
 */
package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;

/**
 * One attached-item slot inside the inbox: icon, quantity label and
 * hover tooltip ({@link ItemTooltip}).
 */
final class MailItemCell extends Group {

    static final float SIZE = 46f;
    private static final float INSET = 3f;
    /**
     * ICON = 46 - 3 * 2 = 40, leaving a 3-unit strip of the frame visible on every side of the
     * icon.
     */
    private static final float ICON = SIZE - INSET * 2;

    private final Image icon = new Image();
    private final Label countLabel;
    private final Table count = new Table();
    private final UiSkin ui;
    private final GameDataRepository gameData;

    MailItemCell(UiSkin ui, GameDataRepository gameData) {
        this.ui = ui;
        this.gameData = gameData;
        setSize(SIZE, SIZE);
        setTouchable(Touchable.enabled);

        Image frame = new Image(ui.image("common", "itembg"));
        frame.setBounds(0f, 0f, SIZE, SIZE);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        icon.setBounds(INSET, INSET, ICON, ICON);
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        countLabel = new Label("", ui.skin(), "default");
        // The badge background is the skin's "white" drawable tinted to 55% opaque black, behind
        // the count label padded 2 units left and right.
        count.setBackground(ui.skin().newDrawable("white", new Color(0f, 0f, 0f, 0.55f)));
        count.add(countLabel).padLeft(2f).padRight(2f);
        count.pack();
        count.setVisible(false);
        count.setTouchable(Touchable.disabled);
        addActor(count);
    }

    /** Fills cell for {@code item}; {@code null} hides cell. */
    void show(Item item) {
        // Called before the null check, so ItemTooltip.attach also receives null when the slot is
        // emptied.
        ItemTooltip.attach(this, ui, gameData, item);
        if (item == null) {
            icon.setDrawable(null);
            count.setVisible(false);
            setVisible(false);
            return;
        }
        setVisible(true);
        // An item without a config passes a null icon name to ui.icon.
        icon.setDrawable(ui.icon("item", item.config() != null ? item.config().icon() : null));
        // The badge shows only for quantities above 1 of non-equipment: a stack of 5 shows "5",
        // while an equip item with num 2 shows nothing.
        boolean stacked = item.num() > 1 && !item.isEquip();
        countLabel.setText(stacked ? String.valueOf(item.num()) : "");
        // The badge is re-packed after the text changes so its size fits the new digits, then
        // anchored 2 units from the left and top edges: with badge height h, y = 46 - h - 2.
        count.pack();
        count.setPosition(2f, SIZE - count.getHeight() - 2f);
        count.setVisible(stacked);
    }
}
