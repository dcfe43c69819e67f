/*
 * Static rules panel: a title, then each rule as a wrapped label stacked top-down, and one centred
 * button that runs onClose. The plate height must be fixed in the super call, before any label can
 * be measured. It is therefore reserved for the rule count plus WRAPPED spare rows of LINE + GAP,
 * rather than taken from the real wrapped heights.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** «Правила события»: статичная плита с кнопкой «Понятно». */
final class AuctionRulesPopup extends AuctionPopup {
    private static final float WIDTH = 620f;
    private static final float PAD = 20f;
    private static final float TITLE_HEIGHT = 26f;
    private static final float LINE = 22f;
    private static final float GAP = 5f;
    private static final float BUTTON_WIDTH = 120f;
    private static final float BUTTON_HEIGHT = 28f;
    private static final int WRAPPED = 5;

    AuctionRulesPopup(UiSkin ui, Runnable onClose) {
        // WRAPPED — запас строк под перенесённые правила.
        super(ui, WIDTH, (AuctionText.RULES.length + WRAPPED) * (LINE + GAP) + PAD + TITLE_HEIGHT + PAD + BUTTON_HEIGHT + 12f);

        // Same formula as the super call. For example, with 10 rules: 15 × 27 + 20 + 26 + 20 + 28
        // + 12 = 511.
        float plateHeight = (AuctionText.RULES.length + WRAPPED) * (LINE + GAP) + PAD + TITLE_HEIGHT + PAD + BUTTON_HEIGHT + 12f;

        GlowLabel title = new GlowLabel("Правила события", ui.skin(), "default");
        title.setColor(AuctionSkin.LIGHT);
        title.setAlignment(Align.left);
        title.setBounds(PAD, up(plateHeight, PAD, TITLE_HEIGHT), WIDTH - PAD * 2f, TITLE_HEIGHT);
        title.setTouchable(Touchable.disabled);
        plate.addActor(title);

        float y = PAD + TITLE_HEIGHT;
        for (int i = 0; i < AuctionText.RULES.length; i++) {
            GlowLabel line = new GlowLabel(AuctionText.RULES[i], ui.skin(), "default");
            line.setColor(AuctionSkin.LIGHT);
            line.setAlignment(Align.left | Align.top);
            line.setWrap(true);
            // The width is set before getPrefHeight so that the wrapped height is measured at the
            // final width.
            line.setWidth(WIDTH - PAD * 2f);
            // A rule takes at least one LINE. y then advances by its real height plus GAP, so a
            // rule that wraps pushes every rule below it down.
            float height = Math.max(LINE, line.getPrefHeight());
            line.setBounds(PAD, up(plateHeight, y, height), WIDTH - PAD * 2f, height);
            line.setTouchable(Touchable.disabled);
            plate.addActor(line);
            y += height + GAP;
        }

        AuctionButton ok = AuctionButton.drawn(ui, BUTTON_WIDTH, BUTTON_HEIGHT, "Понятно", onClose);
        // The button bottom always lands 12 above the plate bottom, however much of the reserved
        // space the rules actually used.
        ok.setPosition((WIDTH - BUTTON_WIDTH) * 0.5f, up(plateHeight, plateHeight - BUTTON_HEIGHT - 12f, BUTTON_HEIGHT));
        plate.addActor(ok);
    }
}
