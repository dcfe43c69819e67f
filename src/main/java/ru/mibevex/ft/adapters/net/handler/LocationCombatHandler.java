/*
 * Routes location-combat packets by their numeric command to the combat use case. The one
 * exception is loot, which is published on the event bus as a LocationLoot event. A single packet
 * type carries the fields for every command, and each branch reads only the fields it needs.
 * Unknown commands raise an exception rather than being ignored.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.LocationCombatMessage;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.LocationLoot;

public final class LocationCombatHandler {

    private final LocationCombatUseCase combat;
    private final EventBus bus;

    public LocationCombatHandler(LocationCombatUseCase combat, EventBus bus) {
        this.combat = combat;
        this.bus = bus;
    }

    // Разбирает команды боя на локации по коду пакета.
    public void handle(LocationCombatMessage packet) {
        switch (packet.command) {
            case 5550 ->
                    combat.snapshot(packet.mapId, packet.serverTime, packet.entities, packet.self);
            // Commands 5551 and 5554 are handled alike: both apply an entity update without the
            // self field that the 5550 snapshot takes.
            case 5551,
                    5554 -> combat.update(packet.mapId, packet.serverTime, packet.entities);
            case 5552 -> combat.despawn(packet.mapId, packet.keys);
            case 5553 -> combat.strike(
                    packet.mapId, packet.serverTime, packet.attacker, packet.target, packet.damage, packet.entities);
            // Loot does not go through the combat use case; it reaches whatever is subscribed to
            // LocationLoot on the bus.
            case 5555 ->
                    bus.publish(new LocationLoot(
                            packet.mapId, packet.recipient, packet.silver, packet.exp, packet.items));
            case 5556 -> combat.debuff(packet.remainSeconds);
            case 5558 ->
                    combat.onPvpPolicy(packet.mapId, packet.peace, packet.guilds);
            case 5559 ->
                    combat.onArrivalProtection(packet.mapId, packet.serverTime, packet.protection);
            case 5622 ->
                    combat.onRoots(packet.mapId, packet.serverTime, packet.roots);
            case 5623 ->
                    combat.onPlayerLabels(packet.mapId, packet.labels);
            case 5624 ->
                    combat.onBoulders(packet.mapId, packet.serverTime, packet.boulders);
            case 5643 ->
                    combat.onShamanCasts(packet.mapId, packet.serverTime, packet.shamanCasts);
            // Any command not listed, 5557 for example, throws IllegalArgumentException, so each
            // new command needs its own branch here.
            default -> throw new IllegalArgumentException("Команда локации");
        }
    }
}
