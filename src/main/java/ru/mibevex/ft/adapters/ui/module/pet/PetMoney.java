package ru.mibevex.ft.adapters.ui.module.pet;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;

/**
 * A coin icon beside a read-only left-aligned amount: the amount is a glow
 * label in a 7-px-per-character box at x+25, its text re-set on every refresh.
 */
final class PetMoney extends Group {

    static final float DIGIT = 7f;

    static final float ICON_SIZE = 20f;

    static final float TEXT_DX = 25f;

    private final Label value;
    private final int maxChars;

    PetMoney(UiSkin ui, Drawable icon, int maxChars) {
        this.maxChars = maxChars;
        Image iconActor = new Image(icon);
        // Aligns the icon's top with the 20-px row. A 20-high icon sits at y=0; a 16-high one sits
        // at y=4.
        iconActor.setBounds(0, ICON_SIZE - iconActor.getPrefHeight(), iconActor.getPrefWidth(), iconActor.getPrefHeight());
        iconActor.setTouchable(Touchable.disabled);
        addActor(iconActor);
        value = new GlowLabel("0", ui.skin(), "default");
        value.setAlignment(Align.left);
        value.setTouchable(Touchable.disabled);
        // Text wider than the fixed box is cut short with an ellipsis rather than growing the
        // group.
        value.setEllipsis(true);
        // For example, 6 chars gives a 42-px box, so the whole counter is 25+42=67 wide.
        float valueWidth = maxChars * DIGIT;
        value.setBounds(TEXT_DX, 0f, valueWidth, ICON_SIZE);
        addActor(value);
        setTouchable(Touchable.disabled);
        setSize(TEXT_DX + valueWidth, ICON_SIZE);
    }

    /** Set the amount, fitted to at most {@code maxChars} characters. */
    void set(long amount) {
        // The width limit is passed as a character count, not pixels.
        value.setText(MoneyText.fit(amount, maxChars));
    }
}
