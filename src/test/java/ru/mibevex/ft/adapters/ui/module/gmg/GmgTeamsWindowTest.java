/*
 * Checks that the GMG teams window's hero slot shows the magic study's level and bonus once a
 * node's level changes. A real MagicPositionUseCaseImpl with a stubbed gateway publishes
 * MagicPositionsChanged on the shared bus, and the subscriber passes its levels to the window. The
 * data stub supplies one node and one step, whose bonus array gives 15 at each of five entries.
 * Labels among the window's direct children are then read in order.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.net.MagicStudyGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MagicPositionStep;
import ru.mibevex.ft.domain.event.MagicPositionsChanged;
import ru.mibevex.ft.domain.usecase.MagicPositionUseCaseImpl;

public class GmgTeamsWindowTest {

    @Test
    public void theHerosSlotReadsTheMagicStudysLevelAndBonusAsTheFormationWindowDoes() {
        EventBus bus = new EventBus();
        MagicPositionUseCaseImpl magic = new MagicPositionUseCaseImpl(HeadlessUi.stub(MagicStudyGateway.class), bus);
        // The stub answers magicPositionNodes and magicPositionStep with these values.
        GameDataRepository data = HeadlessUi.stub(GameDataRepository.class,
                "magicPositionNodes", List.of(new MagicPositionNode(1, 1, 1, 10, 10, 1)),
                "magicPositionStep", new MagicPositionStep(2, 10, 10, 200, 20, new int[] {15, 15, 15, 15, 15}));
        GmgTeamsWindow window = new GmgTeamsWindow(HeadlessUi.skin(), HeadlessUi.stub(GmgUseCase.class), data,
                new DragAndDrop(), () -> { });
        // The subscription of FtGame.subscribe().
        bus.subscribe(MagicPositionsChanged.class, event -> window.showMagicPositions(event.levels()));
        // Sets node 1 to level 2; the subscription above must already exist for the window to
        // update.
        magic.onNodeLevel(1, 2);
        List<String> texts = new ArrayList<>();
        for (Actor actor : window.getChildren()) {
            if (actor instanceof Label) {
                texts.add(((Label) actor).getText().toString());
            }
        }
        // The hero's slot (1) reads its study's level and bonus; the four others no study raised.
        assertEquals(List.of("Ур. 2", "ОЗ: 15"), texts.subList(texts.indexOf("Ур. 2"), texts.indexOf("Ур. 2") + 2));
        // Exactly four labels read level 0, which leaves one slot raised.
        assertEquals(4, texts.stream().filter("Ур. 0"::equals).count());
    }
}
