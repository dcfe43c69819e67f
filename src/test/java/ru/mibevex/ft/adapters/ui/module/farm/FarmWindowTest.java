/*
 * Checks that planting and harvesting clicks in the farm window reach a recording FarmGateway
 * through a real FarmUseCaseImpl. The farm state is fed in with onState, and open then publishes
 * FarmOpened, whose subscriber fills the window with state and seeds. A confirm step that always
 * accepts and a message sink (said) stand in for dialogs. The first plant click, made before any
 * hero is chosen, is refused with a message; after the partner arrow is clicked, planting and
 * harvesting are sent.
 */
package ru.mibevex.ft.adapters.ui.module.farm;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.net.FarmGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FarmCosts;
import ru.mibevex.ft.domain.entity.FarmLand;
import ru.mibevex.ft.domain.entity.FarmState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.FarmOpened;
import ru.mibevex.ft.domain.usecase.FarmUseCaseImpl;

public class FarmWindowTest {

    /**
     * Gateway calls as "name args" strings, in call order.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Messages the window shows the player, in order.
     */
    private final List<String> said = new ArrayList<>();

    @Test
    public void plantingAndHarvestingGoThroughTheFarmUseCase() {
        FarmGateway gateway = new FarmGateway() {
            public void sendFarmPlant(int role, int slot, int crop) { sent.add("plant " + role + " " + slot + " " + crop); }
            public void sendFarmComplete(int slot, int method) { sent.add("complete " + slot + " " + method); }
            public void sendFarmUp() { sent.add("up"); }
            public void sendFarmSeedRefresh(int crop) { sent.add("refresh " + crop); }
        };
        EventBus bus = new EventBus();
        FarmUseCaseImpl farm = new FarmUseCaseImpl(gateway, bus);
        // A Храбрец hero: role 0, the first of the creation list.
        Partner mage = new Partner(0, 5, "Люси", 12, 0, 0, 1, 0, 0, 0, new int[0], new int[0], 0,
                new int[0], Collections.emptyList(), Collections.emptyList(), null, null);
        // The partners list and the single partner answer are the same hero.
        PartyUseCase party = HeadlessUi.stub(PartyUseCase.class, "partners", List.of(mage), "partner", mage);
        GameDataRepository data = HeadlessUi.stub(GameDataRepository.class,
                "farmCosts", new FarmCosts(3, 3, 10, new int[] {1, 2}));
        // Runs onYes at once, so any action that asks for confirmation goes ahead without a
        // dialog.
        ConfirmWindow.Ask yes = (text, onYes) -> onYes.run();
        FarmWindow window = new FarmWindow(HeadlessUi.skin(), farm, party, data, yes, said::add, () -> { });
        // The subscription of FtGame.subscribe().
        bus.subscribe(FarmOpened.class, event -> {
            window.showState(farm.state());
            window.showSeeds(farm.seeds());
        });
        // Two lands: slot 0 empty with no seed, and slot 1 ready holding crop 1.
        farm.onState(new FarmState(List.of(new FarmLand(0, FarmLand.EMPTY, FarmLand.NO_SEED, 0),
                new FarmLand(1, FarmLand.READY, 1, 0)), 0, 0));
        farm.open();
        Stage stage = HeadlessUi.stage();
        stage.addActor(window);
        // Validation gives actors their bounds, so clicks hit them.
        HeadlessUi.validate(window);

        // No mage works the land yet: the plant is refused here and nothing is sent.
        HeadlessUi.click(stage, window.findActor("farm-plant-1"));
        assertEquals(List.of(FarmWindow.SAY_NO_ROLE), said);
        assertEquals(List.of(), sent);

        HeadlessUi.click(stage, window.findActor("farm-partner-next"));
        HeadlessUi.click(stage, window.findActor("farm-plant-1"));
        HeadlessUi.click(stage, window.findActor("farm-plot-1"));
        // The plant lands on the empty slot 0 with crop 1 for role 0. The plot click on slot 1
        // completes the ready land with method 0.
        assertEquals(List.of("plant 0 0 1", "complete 1 0"), sent);
    }
}
