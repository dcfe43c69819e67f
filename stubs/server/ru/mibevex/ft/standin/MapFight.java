package ru.mibevex.ft.standin;

import java.util.List;

import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * One finished fight of a fight held on its own map (the grinder, the siege): a character against
 * another character, or against a target known by its name alone (a siege structure).
 */
final class MapFight {
    final long id;
    final Actor attacker;
    /** The character attacked, or null for a named target. */
    private final Actor defender;
    private final String target;
    final boolean attackerWon;

    MapFight(long id, Actor attacker, Actor defender, boolean attackerWon) {
        this(id, attacker, defender, null, attackerWon);
    }

    MapFight(long id, Actor attacker, String target, boolean attackerWon) {
        this(id, attacker, null, target, attackerWon);
    }

    private MapFight(long id, Actor attacker, Actor defender, String target, boolean attackerWon) {
        this.id = id;
        this.attacker = attacker;
        this.defender = defender;
        this.target = target;
        this.attackerWon = attackerWon;
    }

    String defenderName() {
        return defender == null ? target : defender.nick;
    }

    /** The fight again on the instance's ground, as a battle against the defender's role (0 for a named target). */
    void replay(Client client, int dungeonId) {
        BattleArea.sendBattle(client, attacker, 0, dungeonId, defenderName(), defender == null ? 0 : defender.roleId,
                true, attackerWon, 0, false, 0, new int[] {0, 0});
    }

    /** The ten newest of the fights (newest first): count, then id, attacker, defender, 0 when the attacker won. */
    static void writeLast(ByteWriter out, List<MapFight> fights) {
        List<MapFight> last = fights.subList(0, Math.min(10, fights.size()));
        out.writeInt(last.size());
        for (MapFight fight : last) {
            out.writeLong(fight.id).writeUTF(fight.attacker.nick).writeUTF(fight.defenderName())
                    .writeInt(fight.attackerWon ? 0 : 1);
        }
    }
}
