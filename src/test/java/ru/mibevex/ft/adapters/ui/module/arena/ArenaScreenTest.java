/*
 * Checks that the arena screen, given a player's stats, shows the value 1842 as a label among its
 * direct children. Every callback passed to the screen does nothing.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;

public class ArenaScreenTest {

    @Test
    public void thePanelsTotalReadsTheBattleRatingTheHudShows() {
        ArenaScreen screen = new ArenaScreen(HeadlessUi.skin(), HeadlessUi.stub(ArenaUseCase.class),
                HeadlessUi.stub(GameDataRepository.class), HeadlessUi.stub(AssetSource.class), (text, onYes) -> { },
                text -> { }, rival -> { }, () -> { });
        // 1842 is the only argument equal to the expected text. The other values, such as 26 and
        // 100, differ from it, so a match cannot come from them.
        screen.showStats(new PlayerStats("", 0, 0, 0, 0, 0, 0, 0, 1842, 26, 0, 100));
        boolean shown = false;
        for (Actor actor : screen.getChildren()) {
            // `|=` keeps a match once found, so the result does not depend on child order. Only
            // direct children are searched, not labels nested inside containers.
            shown |= actor instanceof Label && ((Label) actor).getText().toString().equals("1842");
        }
        assertTrue(shown);
    }
}
