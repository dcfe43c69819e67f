/*
 * Drives the user info window's fight tab. Opening on that tab or switching to it requests fight
 * points from the server. The reply is folded, with the pet fight value and the fight point norm
 * for the hero's level, into a FightBreakdown published to listeners. Replies that arrive while
 * the window is closed are dropped without computing anything.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.UserInfoUseCase;
import ru.mibevex.ft.boundary.net.FightPointGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FightBreakdown;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.FightBreakdownChanged;
import ru.mibevex.ft.domain.event.UserInfoWindowOpened;
import ru.mibevex.ft.domain.service.FightScorePlan;

/**
 * The user info window: the server's fight point rows are folded into a breakdown
 * scaled against the norm for the hero level.
 */
public final class UserInfoUseCaseImpl implements UserInfoUseCase {
    private final FightPointGateway gateway;
    private final PartyUseCase party;
    private final GameDataRepository gameData;
    private final EventBus bus;
    private boolean fightTab;
    private boolean shown;

    public UserInfoUseCaseImpl(FightPointGateway gateway, PartyUseCase party, GameDataRepository gameData, EventBus bus) {
        this.gateway = gateway;
        this.party = party;
        this.gameData = gameData;
        this.bus = bus;
    }

    @Override
    public void open(boolean fight) {
        shown = true;
        fightTab = fight;
        bus.publish(new UserInfoWindowOpened(fight));
        // Opening on the role tab sends no request.
        if (fight) {
            gateway.sendFightPoints();
        }
    }

    @Override
    public void close() {
        shown = false;
    }

    @Override
    public boolean shown() {
        return shown;
    }

    @Override
    public boolean fightTab() {
        return fightTab;
    }

    @Override
    public void selectFight() {
        // Requests fresh points on every switch, without checking shown; a reply that arrives
        // while the window is closed is discarded in onFightPoints.
        fightTab = true;
        gateway.sendFightPoints();
    }

    @Override
    public void selectRole() {
        fightTab = false;
    }

    @Override
    public void onFightPoints(List<int[]> rows) {
        // Don't compute a breakdown that is not going to be shown.
        if (!shown) {
            return;
        }
        // Only shown is checked, so a reply that arrives after switching to the role tab is still
        // folded and published.
        var breakdown = FightScorePlan.fold(rows, party.petFight(), gameData.fightPointNorm(heroLevel()));
        bus.publish(new FightBreakdownChanged(breakdown));
    }

    /**
     * Takes the level of the first partner flagged self, or 0 when none is, and that level selects
     * the norm.
     */
    private int heroLevel() {
        var partners = party.partners();
        for (var i = 0; i < partners.size(); i++) {
            if (partners.get(i).self()) {
                return partners.get(i).level();
            }
        }
        return 0;
    }
}
