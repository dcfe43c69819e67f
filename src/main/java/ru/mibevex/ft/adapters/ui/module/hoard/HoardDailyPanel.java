/*
 * Builds the daily-reward panel of the Hoard window as a group sized from the layout's "panel"
 * sprite. It holds a background that ignores touches, up to three reward cells and a claim button
 * that runs the supplied callback. The cells come from the first expense tier flagged as daily and
 * are fixed when the panel is built. After that, only showState changes the panel, by hiding or
 * graying the button.
 */
package ru.mibevex.ft.adapters.ui.module.hoard;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ExpenseTier;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Панель суточной награды Клада: до трёх ячеек награды и кнопка получения. */
final class HoardDailyPanel extends Group {

    private static final String PANEL = "panel";
    private static final String GET_BUTTON = "getBtn";
    private static final int CELLS = 3;

    private final PackButton claim;

    HoardDailyPanel(UiSkin ui, UiLayout layout, GameDataRepository gameData, ShaderProgram gray,
                    Runnable daily) {
        UiLayout.Sprite panel = layout.sprite(PANEL);
        setSize(panel.width(), panel.height());
        // With touch enabled, the group itself answers hits inside its bounds, not only its
        // children do.
        setTouchable(Touchable.enabled);

        Image background = new Image(ui.image(HoardWindow.PACK, PANEL));
        background.setBounds(0, 0, getWidth(), getHeight());
        // The background ignores touches, so a hit on it lands on the group or on the claim
        // button.
        background.setTouchable(Touchable.disabled);
        addActor(background);

        addRewards(ui, gameData, panel);

        UiLayout.Button button = panel.button(GET_BUTTON);
        claim = new PackButton(ui, HoardWindow.PACK, GET_BUTTON, button.frames(), false, daily);
        claim.setBounds(Math.round(button.x()), Math.round(button.y()), button.width(), button.height());
        claim.setGrayShader(gray);
        addActor(claim);
    }

    private void addRewards(UiSkin ui, GameDataRepository gameData, UiLayout.Sprite panel) {
        int[] reward = dailyReward(gameData);
        for (int index = 0; index < CELLS; index++) {
            int pair = index * 2;
            // The reward is flat id/amount pairs, and an incomplete pair stops the loop: a length
            // of 5 gives two cells, and an empty array gives none.
            if (pair + 1 >= reward.length) {
                break;
            }
            ItemConfig item = gameData.item(reward[pair]);
            // An unknown item id leaves its slot empty but keeps the numbering, so the next item
            // still goes to slot "item" plus its own index.
            if (item == null) {
                continue;
            }
            UiLayout.Slot slot = panel.slot("item" + index);
            ItemCell cell = new ItemCell(ui, gameData);
            // topY is measured from the top, so it is flipped to y-up and the 46 px cell height is
            // subtracted: with height 200 and topY 30, y is 124.
            cell.setPosition(Math.round(slot.x()), Math.round(getHeight() - slot.topY() - 46f));
            cell.show(item, reward[pair + 1]);
            addActor(cell);
        }
    }

    /** Награда суточного тира: пары id предмета и количества подряд. */
    private static int[] dailyReward(GameDataRepository gameData) {
        // The first daily tier wins, and with none the panel shows no cells.
        for (ExpenseTier tier : gameData.expenseTiers()) {
            if (tier.daily()) {
                return tier.reward();
            }
        }
        return new int[0];
    }

    /**
     * Status 2 hides the button and 0 grays it; any other value shows it in colour.
     */
    void showState(int status) {
        claim.setVisible(status != 2);
        claim.setGray(status == 0);
    }
}
