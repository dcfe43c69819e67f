package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.net.DarkWorldGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.DarkWorldChanged;
import ru.mibevex.ft.domain.event.MageCouncilChanged;

/**
 * Домен тёмного мира и Совета: хранит признак тёмного мира, режим и множитель раунда, состояние Совета;
 * шлёт настройку/вход/выход через гейтвей и публикует изменения.
 */
public final class DarkWorldUseCaseImpl implements DarkWorldUseCase {

    /**
     * Outgoing mode, multiplier and enter/leave go through here; the dark flag itself only changes
     * from server-side updates.
     */
    private final DarkWorldGateway gateway;
    private final EventBus bus;

    private boolean dark;
    private int mode = 0;
    private boolean council;
    private int roundMult = 1;
    private String ownActorId = "";

    public DarkWorldUseCaseImpl(DarkWorldGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    /** Id своего героя; {@link #onActorUpdate} учитывает только его обновления. */
    @Override
    public void setOwnActor(String ownActorId) {
        this.ownActorId = ownActorId == null ? "" : ownActorId;
    }

    /** Обновление актёра: применяется, только если это свой герой. */
    @Override
    public void onActorUpdate(String actorId, boolean atDarkWorld) {
        // An empty own id means no hero is set yet, so every update is dropped, including one with
        // an empty actorId.
        if (ownActorId.isEmpty() || !ownActorId.equals(actorId)) {
            return;
        }
        apply(atDarkWorld);
    }

    /** Вход на карту: признак тёмного мира берётся из карты. */
    @Override
    public void onJoinMap(boolean interworld) {
        apply(interworld);
    }

    /**
     * Восстанавливает режим и множитель прошлого визита. Режим вне -1..3 игнорируется целиком; -1 = вне тёмного
     * мира (режим 0, множитель 1); множитель вне 1..5 сбрасывается на 1.
     */
    @Override
    public void restoreVisit(int gmlMode, int gmlRoundMult) {
        // An out-of-range mode leaves all three fields untouched and publishes nothing.
        if (gmlMode < -1 || gmlMode > 3) {
            return;
        }
        boolean gmlInterworld = gmlMode >= 0;
        int restoredMode = gmlInterworld ? gmlMode : 0;
        int restoredRoundMult =
                gmlInterworld && gmlRoundMult >= 1 && gmlRoundMult <= 5 ? gmlRoundMult : 1;
        // Compared after normalising, so restoreVisit(-1, 4) while already outside with mode 0 and
        // multiplier 1 publishes nothing.
        if (dark == gmlInterworld && mode == restoredMode && roundMult == restoredRoundMult) {
            return; // ничего не изменилось — не публикуем
        }
        dark = gmlInterworld;
        mode = restoredMode;
        roundMult = restoredRoundMult;
        publish();
    }

    /**
     * Only a real flip of the flag resets mode to 0 and multiplier to 1; repeating the same flag
     * keeps the chosen mode and multiplier.
     */
    private void apply(boolean newDark) {
        if (dark == newDark) {
            return;
        }
        dark = newDark;
        mode = 0;
        roundMult = 1;
        publish();
    }

    @Override
    public boolean dark() {
        return dark;
    }

    @Override
    public int mode() {
        return mode;
    }

    @Override
    public void mode(int next) {
        // Out-of-range mode is dropped silently: nothing is sent and nothing is published.
        if (next < 0 || next > 3) {
            return;
        }
        mode = next;
        // The local mode changes and is published at once, without waiting for the server.
        gateway.sendDarkMode(next);
        publish();
    }

    @Override
    public void onCouncilState(boolean open) {
        if (council == open) {
            return;
        }
        council = open;
        bus.publish(new MageCouncilChanged(open));
    }

    @Override
    public boolean council() {
        return council;
    }

    @Override
    public int roundMult() {
        return roundMult;
    }

    @Override
    public void roundMult(int next) {
        // The multiplier can change only while the Council is open; otherwise nothing is sent.
        if (!council) {
            return;
        }
        if (next < 1 || next > 5) {
            return;
        }
        roundMult = next;
        gateway.sendRoundMult(next);
        publish();
    }

    @Override
    public void enter() {
        // Only sends; dark() changes later through onActorUpdate or onJoinMap.
        gateway.sendCrossRealm(true);
    }

    @Override
    public void leave() {
        gateway.sendCrossRealm(false);
    }

    private void publish() {
        bus.publish(new DarkWorldChanged(dark, mode, roundMult));
    }
}
