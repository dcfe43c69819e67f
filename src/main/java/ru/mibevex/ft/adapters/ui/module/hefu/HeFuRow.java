/*
 * Draws one HeFu threshold row sized from the layout's row sprite. It shows the gold threshold, up
 * to four reward item cells and a status label with a tooltip. The constructor lays everything out
 * once and starts the status at 0. showState() later switches its text, colour style and tooltip,
 * and tierId() lets the owner match rows to tiers.
 */
package ru.mibevex.ft.adapters.ui.module.hefu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.HeFuTier;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * One threshold row of HeFu: the gold threshold, its reward items and the mail status.
 */
final class HeFuRow extends Group {
    private static final String ROW = "row";
    private static final float COST_X = 0f, COST_Y = 15.5f, COST_WIDTH = 145f, COST_HEIGHT = 24f;
    private static final float STATE_X = 380f, STATE_Y = 19.5f, STATE_WIDTH = 84f, STATE_HEIGHT = 20f;

    private final UiSkin ui;
    private final HeFuTier tier;
    private final Label state;
    private final TextTooltip stateTip;

    HeFuRow(UiSkin ui, UiLayout layout, GameDataRepository gameData, HeFuTier tier) {
        this.ui = ui;
        this.tier = tier;
        UiLayout.Sprite row = layout.sprite(ROW);
        setSize(row.width(), row.height());
        // Only children take input, so item cells and the status tooltip respond while the row
        // background does not.
        setTouchable(Touchable.childrenOnly);
        Image asset = new Image(ui.image("hefu", ROW));
        asset.setBounds(0, 0, getWidth(), getHeight());
        asset.setTouchable(Touchable.disabled);
        addActor(asset);

        // the gold threshold sits centred over its own column
        Label cost = new GlowLabel(HeFuText.threshold(tier.totalCost()), ui.skin(), "yellow");
        cost.setAlignment(Align.center);
        put(cost, COST_X, COST_Y, COST_WIDTH, COST_HEIGHT);

        addRewards(layout, gameData, row);

        state = new GlowLabel("", ui.skin(), "gray");
        state.setAlignment(Align.center);
        state.setEllipsis(true);
        stateTip = HudTooltip.text(ui, "");
        state.addListener(stateTip);
        put(state, STATE_X, STATE_Y, STATE_WIDTH, STATE_HEIGHT);
        // The row starts in the not-reached state until the caller reports otherwise.
        showState(0);
    }

    private void addRewards(UiLayout layout, GameDataRepository gameData, UiLayout.Sprite row) {
        // Rewards are flat id/count pairs: even index is the item id, odd index its count.
        int[] byId = tier.reward();
        // At most four pairs are read, and only pairs whose count exists. For example, a length of
        // 5 yields pairs 0 and 1, because at i 2 the test 5 < 5 fails.
        for (int i = 0; i < 4 && i * 2 + 1 < byId.length; i++) {
            ItemConfig item = gameData.item(byId[i * 2]);
            if (item == null) {
                // An unknown item leaves its slot empty; later items still use their own slot
                // "item"+i, so positions do not shift.
                continue;
            }
            UiLayout.Slot at = row.slot("item" + i);
            // slot coordinates are measured from the top; the cell is placed 46px below the slot top
            ItemCell cell = new ItemCell(ui, gameData);
            cell.setPosition(Math.round(at.x()), Math.round(getHeight() - at.topY() - 46f));
            cell.show(item, byId[i * 2 + 1]);
            addActor(cell);
        }
    }

    /** Shows the mail status of this threshold (0 means not reached yet). */
    void showState(int passedState) {
        state.setText(HeFuText.state(passedState));
        // Any nonzero state counts as reached and switches the label to the yellow style; 0 keeps
        // it gray.
        state.setStyle(ui.skin().get(passedState == 0 ? "gray" : "yellow", Label.LabelStyle.class));
        HudTooltip.setText(stateTip, HeFuText.stateFull(passedState));
    }

    int tierId() {
        return tier.id();
    }

    private void put(Actor actor, float x, float topY, float width, float height) {
        // Flips a top-based y into bottom-up coordinates. For example, the cost label at top 15.5
        // with height 24 lands at height minus 39.5, rounded.
        actor.setBounds(Math.round(x), Math.round(getHeight() - topY - height), width, height);
        addActor(actor);
    }
}
