/*
 * Holds the decoded enemy info as public mutable fields filled by ContinentEnemyInfoDecoder. The
 * two skill lists start empty and are final, so the decoder appends to them. potentialLootIds
 * stays null until the decoder assigns it.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.LocationKey;

/** S2C 5557: параметры выбранного материкового противника. */
public final class ContinentEnemyInfoMessage implements IncomingMessage {

    /**
     * One skill entry, read from the wire as id, then name, then description.
     */
    public static final class Skill {
        public int id;
        public String name;
        public String description;
    }

    public int mapId;
    public LocationKey target;
    public int avatarId;
    public String name;
    public int count;
    public long hp;
    public long hpMax;
    public long attack;
    public long defense;
    public int maturityPermille;
    public final List<Skill> passiveSkills = new ArrayList<Skill>();
    public final List<Skill> activeSkills = new ArrayList<Skill>();
    public long silver;
    public long exp;
    public int[] potentialLootIds;
}
