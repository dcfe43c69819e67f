package ru.mibevex.ft.standin;

import java.util.List;

import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * One finished fight of a fight held on its own map (the grinder, the siege): a character against
 * another character, or against a target known by its name and figure (a siege structure).
 */
final class MapFight {
    final long id;
    final Actor attacker;
    /** The character attacked, or null for a named target. */
    private final Actor defender;
    private final String target;
    /** The named target's figure (its NPC id). */
    private final int head;
    final boolean attackerWon;

    MapFight(long id, Actor attacker, Actor defender, boolean attackerWon) {
        this(id, attacker, defender, null, 0, attackerWon);
    }

    MapFight(long id, Actor attacker, String target, int head, boolean attackerWon) {
        this(id, attacker, null, target, head, attackerWon);
    }

    private MapFight(long id, Actor attacker, Actor defender, String target, int head, boolean attackerWon) {
        this.id = id;
        this.attacker = attacker;
        this.defender = defender;
        this.target = target;
        this.head = head;
        this.attackerWon = attackerWon;
    }

    String defenderName() {
        return defender == null ? target : defender.nick;
    }

    /**
     * The fight on the instance's ground, against the defender's role or the target's figure: as it is fought
     * (SiegeArea) and when it is shown again.
     */
    void replay(Client client, int dungeonId) {
        BattleArea.sendBattle(client, attacker, 0, dungeonId, defenderName(), defender == null ? head : defender.roleId,
                defender != null, attackerWon, 0, false, 0, new int[] {0, 0});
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
