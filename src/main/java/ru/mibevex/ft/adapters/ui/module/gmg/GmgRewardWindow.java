/*
 * Displays the ranking reward the player has not collected yet and lets them claim it. For an
 * offer in state 0, show resets every field to a loading placeholder. Otherwise it fills the rank,
 * the three amounts, an optional chest item and a multi-line prize text, and shows the claim
 * button only when the offer is claimable. A claim goes to gmg.claimReward, guarded by a countdown
 * that act lowers each frame, so taps within GATE seconds of the previous claim are dropped.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgRewardOffer;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** 领取奖励: the rank reward the player hasn't collected yet, plus the claim button. */
public final class GmgRewardWindow extends PackWindow {

    private static final String PACK = "worldSportGetReward";

    /** A new claim is ignored within 1.5 s of the previous one. */
    private static final float GATE = 1.5f;
    private static final float BOX_X = 96f;
    private static final float BOX_Y = 172f;
    private static final float BOX_W = 249f;
    /** Height of the prize text. */
    private static final float TEXT_H = 56f;
    /** When a chest occupies the fixed slot, the text shifts right past the chest. */
    private static final float TEXT_SHIFT = 54f;
    private static final Color RANK_COLOR = new Color(0xFF3B1EFF);

    private final GameDataRepository gameData;
    private final GlowLabel rank;
    private final GlowLabel silver;
    private final GlowLabel fame;
    private final GlowLabel energy;
    private final ItemCell chest;
    private final GlowLabel prize;
    private final PackButton claim;

    /**
     * Seconds left before another claim is accepted; 0 means ready. The claim action sets it and
     * act counts it down.
     */
    private float gate;

    public GmgRewardWindow(UiSkin ui, GmgUseCase gmg, GameDataRepository gameData, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        addClose(getWidth() - 44f, 8f);

        rank = new GlowLabel("", ui.skin(), "titleWhite");
        rank.setAlignment(Align.center);
        rank.setColor(RANK_COLOR);
        rank.setTouchable(Touchable.disabled);
        place(rank, "rankTxt");

        silver = label("moneyTxt", Align.center);
        fame = label("shengwangTxt", Align.center);
        energy = label("yuansuTxt", Align.center);

        chest = new ItemCell(ui, gameData);
        chest.setPosition(layout.x("prizeBox"), layout.y("prizeBox"));
        addActor(chest);

        prize = new GlowLabel("", ui.skin(), "default");
        prize.setAlignment(Align.topLeft);
        prize.setWrap(true);
        prize.setTouchable(Touchable.disabled);
        // y is measured down from the window top: the box's top edge sits 176 below it. The width
        // is BOX_W − 70 = 179. x is set again on every show.
        prize.setBounds(BOX_X + 8f, getHeight() - 176f - TEXT_H, BOX_W - 70f, TEXT_H);
        addActor(prize);

        // The gate is armed before the use case is called and whatever the outcome, so a second
        // tap during the cooldown never sends a claim.
        claim = new PackButton(ui, PACK, layout, "getBtn", false, () -> {
            if (gate > 0f) {
                return;
            }
            gate = GATE;
            gmg.claimReward();
        });
        addActor(claim);
    }

    private GlowLabel label(String element, int alignment) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(alignment);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        return label;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The clamp keeps the value at 0 once the time is up; for example, 0.01 left with a delta
        // of 0.016 gives −0.006, which becomes 0.
        if (gate > 0f) {
            gate -= delta;
            if (gate < 0f) {
                gate = 0f;
            }
        }
    }

    public void show(GmgRewardOffer offer) {
        // State 0 means the offer is not loaded yet, so none of its other fields are read.
        if (offer.state() == 0) {
            showLoading();
            return;
        }

        // Shows "-" when the offer has no rank.
        rank.setText(offer.hasRank() ? String.valueOf(offer.rank()) : "-");
        CurrencyLabels.set(silver, offer.silver(), ui);
        fame.setText(String.valueOf(offer.fame()));
        energy.setText(String.valueOf(offer.energy()));

        // A positive item id puts a chest in the fixed slot. Without one, the chest is hidden and
        // the text starts 8 past BOX_X (x 104) instead of 54 past it (x 150).
        boolean hasChest = offer.itemId() > 0;
        chest.setVisible(hasChest);
        chest.show(hasChest ? gameData.item(offer.itemId()) : null, 1);
        prize.setX(BOX_X + (hasChest ? TEXT_SHIFT : 8f));
        prize.setText(prizeText(offer, hasChest));

        // The button is hidden rather than disabled, so an offer that cannot be claimed shows no
        // button at all.
        claim.setVisible(offer.claimable());
    }

    private void showLoading() {
        rank.setText("-");
        CurrencyLabels.set(silver, 0L, ui);
        fame.setText("0");
        energy.setText("0");
        chest.setVisible(false);
        chest.show(null, 1);
        prize.setX(BOX_X + 8f);
        prize.setText("Загружаем данные о награде…");
        claim.setVisible(false);
    }

    /**
     * Builds up to three lines: the chest's item name (or a fallback text with the id when the
     * item has no config), a credit line only when credit is positive, and always a state line.
     * With no chest and no credit, the result is just the state line.
     */
    private String prizeText(GmgRewardOffer offer, boolean hasChest) {
        StringBuilder text = new StringBuilder();
        if (hasChest) {
            ItemConfig item = gameData.item(offer.itemId());
            text.append(item == null ? "Предмет N" + offer.itemId() : item.name());
        }
        if (offer.credit() > 0) {
            line(text);
            text.append("Кредиты БМИ: ").append(offer.credit());
        }
        line(text);
        text.append(stateText(offer.state()));
        return text.toString();
    }

    /**
     * A newline is added only after existing text, so the result never starts with an empty line.
     */
    private static void line(StringBuilder text) {
        if (text.length() > 0) {
            text.append('\n');
        }
    }

    /**
     * States 1, 2 and 3 each have their own text; any other value falls to the default.
     */
    private static String stateText(int state) {
        return switch (state) {
            case 1 -> "Награда ждёт получения";
            case 2 -> "Награда получена";
            case 3 -> "Награда отправлена почтой";
            default -> "Награды нет";
        };
    }
}
