/*
 * Builds a fixed panel of rank rewards from game data: a background sprite with eight rows, each
 * holding a place-range label and an item cell. All content is created once in the constructor
 * from gameData.arenaRankRewards(), and rows beyond that list stay blank. Label and slot positions
 * come from the panel sprite's named labels and slots in the given pack.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ArenaReward;

/** Панель наград за ранг: восемь строк с диапазоном мест и предметом. */
final class ArenaRewardPanel extends Group {

    private static final String PANEL = "rankReward";
    private static final int ROWS = 8;

    ArenaRewardPanel(UiSkin ui, String pack, GameDataRepository gameData) {
        UiLayout.Sprite panel = ui.layout(pack).sprite(PANEL);
        setSize(panel.width(), panel.height());
        Image background = new Image(ui.image(pack, PANEL));
        background.setBounds(0f, 0f, getWidth(), getHeight());
        background.setTouchable(Touchable.disabled);
        addActor(background);
        List<ArenaReward> rewards = gameData.arenaRankRewards();
        for (int row = 0; row < ROWS; row++) {
            // Rows past the end of the reward list get null, which leaves an empty label and an
            // empty item cell.
            ArenaReward reward = row < rewards.size() ? rewards.get(row) : null;
            UiLayout.Label rankSpec = panel.label("rank" + row);
            GlowLabel rank = new GlowLabel(places(reward), ui.skin(), "default");
            rank.setAlignment(Align.center);
            rank.setBounds(rankSpec.x(), rankSpec.y(), rankSpec.width(), rankSpec.height());
            // Each label takes its colour from the panel layout.
            rank.setColor(rankSpec.color());
            rank.setTouchable(Touchable.disabled);
            addActor(rank);
            ItemCell cell = new ItemCell(ui, gameData);
            UiLayout.Slot slot = panel.slot("item" + row);
            // Slot topY counts down from the panel top, so it is subtracted from the panel height
            // to get the cell's bottom-up y.
            cell.setPosition(slot.x(), getHeight() - slot.topY() - 46f);
            // The cell gets an item only when the reward has one; the count shown is always 1.
            cell.show(reward != null && reward.hasItem() ? gameData.item(reward.itemId()) : null, 1);
            addActor(cell);
        }
    }

    private static String places(ArenaReward reward) {
        if (reward == null) {
            return "";
        }
        // A single place prints as "Ранг 3"; a range prints as "Ранг 4-10".
        return reward.rankFrom() == reward.rankTo()
                ? "Ранг " + reward.rankFrom()
                : "Ранг " + reward.rankFrom() + "-" + reward.rankTo();
    }
}
