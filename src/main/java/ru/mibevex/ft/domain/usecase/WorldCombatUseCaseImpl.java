/*
 * Decides what a click on a map actor does. It does nothing for a null target, for the player's
 * own actor, or when the player's actor is missing. On maps matched by westCountryMap it hides the
 * player menu and hands the click to location combat. Otherwise it attacks monsters, delegates to
 * the grinder arena or the siege when active, sends a dark-world challenge, or falls back to the
 * player menu. The checks run in that order and the first match wins, so a monster on a siege map
 * is handled as a monster.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.function.IntPredicate;

import ru.mibevex.ft.boundary.domain.usecase.DarkWorldUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PlayerMenuUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SiegeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldCombatUseCase;
import ru.mibevex.ft.boundary.net.DarkWorldGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.MapActor;

public final class WorldCombatUseCaseImpl implements WorldCombatUseCase {

    /** Дальность атаки по монстру; сравнивается с квадратом расстояния. */
    private static final float MONSTER_REACH = 400f;

    private final DarkWorldGateway gateway;
    private final MapRepository maps;
    private final MoveUseCase moves;
    private final DarkWorldUseCase darkWorld;
    private final PlayerMenuUseCase menu;
    private final GrinderUseCase grinder;
    private final SiegeUseCase siege;
    private final LocationCombatUseCase locationCombat;
    /**
     * Selects the maps where clicks go to location combat; the seven-argument constructor passes a
     * predicate that matches no map together with a null locationCombat.
     */
    private final IntPredicate westCountryMap;

    public WorldCombatUseCaseImpl(DarkWorldGateway gateway, MapRepository maps,
                                  MoveUseCase moves, DarkWorldUseCase darkWorld,
                                  PlayerMenuUseCase menu, GrinderUseCase grinder,
                                  SiegeUseCase siege) {
        // Без боя на локациях: ни одна карта не считается западной.
        this(gateway, maps, moves, darkWorld, menu, grinder, siege,
                null, mapId -> false);
    }

    /**
     * locationCombat may be null, and onActorClick checks for that before using it.
     */
    public WorldCombatUseCaseImpl(DarkWorldGateway gateway, MapRepository maps,
                                  MoveUseCase moves, DarkWorldUseCase darkWorld,
                                  PlayerMenuUseCase menu, GrinderUseCase grinder,
                                  SiegeUseCase siege,
                                  LocationCombatUseCase locationCombat,
                                  IntPredicate westCountryMap) {
        this.gateway = gateway;
        this.maps = maps;
        this.moves = moves;
        this.darkWorld = darkWorld;
        this.menu = menu;
        this.grinder = grinder;
        this.siege = siege;
        this.locationCombat = locationCombat;
        this.westCountryMap = westCountryMap;
    }

    @Override
    public void onActorClick(MapActor target) {
        if (target == null) {
            return;
        }
        // Клик по себе ничего не делает.
        MapActor self = maps.self();
        if (self == null
                || self.actorId().equals(target.actorId())) {
            return;
        }
        // On these maps the click never reaches the later branches, even when location combat is
        // absent or is tracking another map.
        if (westCountryMap.test(maps.currentMapId())) {
            menu.hide();
            // Forwards the click only when location combat tracks the map the repository reports
            // as current; a target not found among its players is ignored.
            if (locationCombat != null
                    && locationCombat.currentMap() == maps.currentMapId()) {
                LocationCombatant player = locationCombat.player(target.actorId());
                if (player != null) {
                    locationCombat.onEnemyClick(player.key());
                }
            }
            return;
        }
        // Monsters are checked before arena, siege and dark world, so none of those modes receives
        // a monster click.
        if (target.kind().monster()) {
            attackMonster(self, target);
            return;
        }
        if (grinder.onArena()) {
            grinder.attack(target);
            return;
        }
        if (siege.onSiegeMap()) {
            siege.attack(target);
            return;
        }
        if (darkWorld.dark()) {
            gateway.sendDarkWorldChallenge(target.actorId());
            return;
        }
        // В остальных случаях — меню игрока.
        menu.show(target);
    }

    private void attackMonster(MapActor self, MapActor target) {
        // With a reach of 400 the limit is 160000. A target at dx 300, dy 300 gives 180000, which
        // triggers a move. A target at dx 200, dy 300 gives 130000, which attacks.
        float dx = target.x() - self.x();
        float dy = target.y() - self.y();
        if (dx * dx + dy * dy > MONSTER_REACH * MONSTER_REACH) {
            // Далеко — сначала идём к монстру.
            moves.onMapClick(target.x(), target.y());
            return;
        }
        gateway.sendMonsterAttack(target.actorId());
    }
}
