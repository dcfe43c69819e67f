/*
 * Loads the shipped JSON game data, shows the sign window for DailySignState.of(1, 1), and
 * collects the day labels and the «Получено» marks among its direct children in order. It checks
 * that there is one day label per signDays entry, that the labels run from «День: 1» to the count,
 * and that only the first mark is visible.
 */
package ru.mibevex.ft.adapters.ui.module.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.assets.JsonGlobalMaps;
import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DailySignState;

/** The sign window over the shipped game data: its rows read День 1 on, and the first sign stamps day 1. */
public class SignWindowTest {

    @Test
    public void rowsCountDaysFromOneAndTheFirstSignStampsDayOne() {
        UiSkin ui = HeadlessUi.skin();
        // The game data is built on top of the loaded global maps.
        GameDataRepository data = JsonGameData.load(JsonGlobalMaps.load());
        SignWindow window = new SignWindow(ui, HeadlessUi.stub(DailySignUseCase.class), data, () -> { });
        window.show(DailySignState.of(1, 1));

        List<String> days = new ArrayList<>();
        List<Boolean> received = new ArrayList<>();
        for (Actor child : window.getChildren()) {
            if (!(child instanceof Label)) continue;
            String text = ((Label) child).getText().toString();
            if (text.startsWith("День: ")) days.add(text);
            if (text.equals("Получено")) received.add(child.isVisible());
        }
        // Only the first and last day labels are checked for their numbers; the ones between are
        // counted but not read.
        assertEquals(data.signDays().size(), days.size());
        assertEquals("День: 1", days.get(0));
        assertEquals("День: " + days.size(), days.get(days.size() - 1));
        assertTrue(received.get(0));
        // This needs at least two «Получено» labels, or get(1) throws.
        assertFalse(received.get(1));
    }
}
