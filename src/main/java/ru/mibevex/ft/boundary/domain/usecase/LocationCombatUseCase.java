/*
 * Declares combat on a location map. snapshot, update and despawn keep the entity list for a map
 * id in step with the server. attack, onEnemyClick and strike drive fighting. Getters expose the
 * entities, the selection, the auto-attack target and enemy information. tick advances timed state
 * such as the debuff. Map events added later, such as arrival protection, roots, labels, boulders,
 * shaman casts and the cucumber basket, have empty defaults. An implementation without them
 * ignores those events and returns empty lists, time 0 or null.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.ContinentEnemyInfo;
import ru.mibevex.ft.domain.entity.CucumberBasket;
import ru.mibevex.ft.domain.entity.LocationBoulder;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.LocationPlayerLabel;
import ru.mibevex.ft.domain.entity.LocationShamanCast;

public interface LocationCombatUseCase {
    void reset();

    void enterMap(int mapId);

    /**
     * Takes the full entity list for a map along with the caller's own key, while update adds only
     * newly appeared entities.
     */
    void snapshot(int mapId, long timeMs, List<LocationEntity> entities, LocationKey self);

    void update(int mapId, long timeMs, List<LocationEntity> appeared);

    void despawn(int mapId, List<LocationKey> keys);

    void attack(LocationCombatant target);

    void onEnemyClick(LocationKey key);

    /**
     * Carries the entities that the strike despawned, so one message both applies damage and
     * removes entities.
     */
    void strike(int mapId, long timeMs, LocationKey attackerKey, LocationKey targetKey, long damage,
                List<LocationEntity> despawned);

    void cancelAttack();

    void debuff(int seconds);

    void onInformation(ContinentEnemyInfo info);

    void onPvpPolicy(int mapId, boolean isPeaceful, Map<LocationKey, String> playerGuilds);

    LocationKey autoAttackTarget();

    boolean pvpMap();

    boolean active();

    /**
     * Remaining attack time is given in milliseconds per target key, while debuffRemaining returns
     * a float.
     */
    long attackRemainingMillis(LocationKey targetKey);

    float debuffRemaining();

    List<LocationCombatant> entities();

    LocationCombatant find(LocationKey key);

    LocationKey selectedKey();

    LocationCombatant selectedEnemy();

    boolean informationVisible();

    boolean informationCollapsed();

    boolean loadingInformation();

    /**
     * With this default, no mine can be attacked unless an implementation overrides it.
     */
    default boolean canAttackMine(LocationCombatant mine) {
        return false;
    }

    ContinentEnemyInfo information();

    LocationCombatant player(String roleKey);

    int currentMap();

    void collapseInformation(boolean collapsed);

    void closeInformation();

    void startBossFight();

    void tick(float delta);

    /**
     * Each end time is keyed by entity, and serverNow is passed next to it so the times can be
     * read against the server clock.
     */
    default void onArrivalProtection(int mapId, long serverNow, Map<LocationKey, Long> serverEndTimes) {
    }

    default void onRoots(int mapId, long serverNow, Map<LocationKey, Long> serverEndTimes) {
    }

    default void onPlayerLabels(int mapId, Map<LocationKey, LocationPlayerLabel> labels) {
    }

    default void onBoulders(int mapId, long serverNow, List<LocationBoulder> boulders) {
    }

    default List<LocationBoulder> boulders() {
        return java.util.Collections.emptyList();
    }

    /**
     * Without an override, the server time reads as 0.
     */
    default long serverTime() {
        return 0L;
    }

    default void onShamanCasts(int mapId, long serverNow, List<LocationShamanCast> casts) {
    }

    default List<LocationShamanCast> shamanCasts() {
        return java.util.Collections.emptyList();
    }

    default List<LocationBoulder> boulderImpacts() {
        return java.util.Collections.emptyList();
    }

    default void onCucumberBasket(CucumberBasket basket) {
    }

    default CucumberBasket cucumberBasket() {
        // Callers must handle a null basket when this default is in use.
        return null;
    }
}
