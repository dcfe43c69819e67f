/*
 * Immutable pair of server and guild names that LocationCombatant.label() copies into a combatant,
 * marking it as labelled.
 */
package ru.mibevex.ft.domain.entity;

/** Подпись игрока: имя сервера и гильдии. */
public final class LocationPlayerLabel {
    public final String serverName;
    public final String guildName;

    public LocationPlayerLabel(String serverName, String guildName) {
        this.serverName = serverName;
        this.guildName = guildName;
    }
}
