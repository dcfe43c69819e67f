package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeEndDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeFightInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeFightInfoRequest;
import ru.mibevex.ft.adapters.net.codec.SiegeNpcsDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeOwnerDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegePlayerDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegePlayersDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeRankDecoder;
import ru.mibevex.ft.adapters.net.codec.SiegeRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The city siege on its own map: joining (5101 mode 0: attackers are characters outside the
 * city owner's guild, defenders inside it), getting up after a death (1) or clearing the attack
 * cooldown (4) for the siegeCosts gold, leaving (2), the battle window closed (3), attacks on a
 * fighter or a structure ({@link #attack}, from ThiefCatch) fought as battles, and a fight shown
 * again (5107). The fighters (5102), one's own state (5104), the structures and fights (5103), the
 * ranks (5106) and the owner (1518) follow each change; with every structure down the city
 * passes to the attacker's guild (5108).
 */
final class SiegeArea implements Area {

    static final int MAP_SIEGE = 60_000;
    static final String CLOSED = "Осада недоступна";
    static final long HP = MapFighter.HP;
    static final int DEATH_MS = 30_000;
    static final int ATTACK_MS = 10_000;
    static final int ROUND_MS = 3_600_000;

    /** A fighter of the siege. */
    static final class Fighter extends MapFighter {
        int con;
        long deathUntil;
        long attackUntil;

        Fighter(Actor actor, int team) {
            super(actor, team);
        }
    }

    private final World world;
    private final Map<String, Fighter> fighters = new LinkedHashMap<>();
    /** The siege map's NPCs of the game data, by id, with their health. */
    private final Map<String, long[]> structures = new LinkedHashMap<>();
    private final List<MapFight> fights = new ArrayList<>();
    private final Map<String, Integer> guildScores = new LinkedHashMap<>();
    private GuildArea.Guild owner;
    private long roundEnds;

    SiegeArea(World world) {
        this.world = world;
        JsonValue npcs = world.data.table("npcs");
        for (JsonValue npc = npcs == null ? null : npcs.child; npc != null; npc = npc.next) {
            if (npc.getInt("map", 0) == MAP_SIEGE) {
                structures.put(String.valueOf(npc.getInt("id")), new long[] {HP * 10, HP * 10});
            }
        }
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(SiegeRequest.PROTOCOL_ID, this::siege);
        handlers.on(SiegeFightInfoRequest.PROTOCOL_ID, this::fightInfo);
    }

    @Override
    public void left(Client client) {
        if (fighters.remove(client.actor.id) != null) {
            broadcast();
        }
    }

    /** mode: 0 join, 1 get up, 2 leave, 3 battle window closed, 4 clear the attack cooldown. */
    private void siege(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        Fighter fighter = fighters.get(actor.id);
        JsonValue costs = world.data.table("siegeCosts");
        if (mode == 0) {
            if (world.data.map(MAP_SIEGE) == null) {
                client.alert(CLOSED);
                return;
            }
            if (fighter == null) {
                boolean defends = owner != null && actor.guild == owner;
                fighter = new Fighter(actor, defends ? 1 : 0);
                fighters.put(actor.id, fighter);
            }
            if (roundEnds < System.currentTimeMillis()) {
                roundEnds = System.currentTimeMillis() + ROUND_MS;
            }
            client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(MAP_SIEGE).writeInt(0));
            broadcast();
        } else if (fighter == null) {
            return;
        } else if (mode == 2) {
            fighters.remove(actor.id);
            fighter.sendBack(world, client);
            broadcast();
        } else if (mode == 1 || mode == 4) {
            int price = costs == null ? 0 : costs.getInt(mode == 1 ? "clearDeathCdGold" : "clearBossCdGold", 0);
            if (actor.gold < price) {
                client.alert(BagArea.NO_GOLD);
                return;
            }
            actor.gold -= price;
            if (mode == 1) {
                fighter.deathUntil = 0;
                fighter.hp = HP;
            } else {
                fighter.attackUntil = 0;
            }
            PlayerArea.sendPlayerInfo(client);
            sendSelf(client, fighter);
        } else {
            sendSelf(client, fighter);
        }
    }

    /**
     * An attack on another fighter (of the other side) or a structure (its NPC id): a battle won
     * by the attacker unless it is down or cooling down; the loser's health falls.
     */
    void attack(Client client, String target) {
        Fighter attacker = fighters.get(client.actor.id);
        long now = System.currentTimeMillis();
        if (attacker == null || attacker.deathUntil > now || attacker.attackUntil > now) {
            return;
        }
        Fighter defender = fighters.get(target);
        long[] structure = structures.get(target);
        if ((defender == null || defender.team == attacker.team) && structure == null) {
            return;
        }
        String name;
        boolean won;
        if (defender != null) {
            name = defender.actor.nick;
            won = defender.deathUntil <= now;
            if (won) {
                defender.hp = Math.max(0, defender.hp - HP / 2);
                if (defender.hp == 0) {
                    defender.deathUntil = now + DEATH_MS;
                }
            }
        } else {
            name = world.data.row("npcs", "id", Integer.parseInt(target)).getString("name", "");
            won = structure[0] > 0;
            structure[0] = Math.max(0, structure[0] - HP);
            attacker.attackUntil = now + ATTACK_MS;
        }
        if (won) {
            attacker.con += 10;
            String guild = attacker.actor.guild == null ? "" : attacker.actor.guild.name;
            if (!guild.isEmpty()) {
                guildScores.merge(guild, 10, Integer::sum);
            }
        }
        MapFight fight = defender != null ? new MapFight(fights.size() + 1L, attacker.actor, defender.actor, won)
                : new MapFight(fights.size() + 1L, attacker.actor, name, Integer.parseInt(target), won);
        fights.add(0, fight);
        fight.replay(client, BattleArea.field(world, client));
        if (structure != null && structures.values().stream().allMatch(hp -> hp[0] == 0)) {
            taken(attacker.actor.guild);
        }
        broadcast();
    }

    /** Every structure down: the attacker's guild holds the city, and the structures stand again. */
    private void taken(GuildArea.Guild guild) {
        owner = guild;
        for (long[] hp : structures.values()) {
            hp[0] = hp[1];
        }
        byte[] end = new ByteWriter().writeInt(1).writeUTF(guild == null ? "" : guild.name).toByteArray();
        for (Fighter fighter : fighters.values()) {
            Client client = world.online(fighter.actor.id);
            if (client != null) {
                client.send(SiegeEndDecoder.PROTOCOL_ID, end);
            }
        }
    }

    /** fight id: its record, and the fight as a battle. */
    private void fightInfo(Client client, ByteReader in) {
        long id = in.readLong();
        for (MapFight fight : fights) {
            if (fight.id == id) {
                client.send(SiegeFightInfoDecoder.PROTOCOL_ID, new ByteWriter().writeLong(fight.id)
                        .writeLong(System.currentTimeMillis()).writeUTF(fight.attacker.nick)
                        .writeUTF(fight.defenderName()).writeInt(fight.attackerWon ? 0 : 1));
                fight.replay(client, BattleArea.field(world, client));
            }
        }
    }

    /** Everything the fighters see, to each of them. */
    private void broadcast() {
        ByteWriter players = new ByteWriter().writeInt(fighters.size());
        for (Fighter fighter : fighters.values()) {
            players.writeUTF(fighter.actor.id).writeByte(fighter.team).writeInt(fighter.con)
                    .writeLong(HP).writeLong(fighter.hp).writeByte(1);
        }
        ByteWriter npcs = new ByteWriter().writeInt(structures.size());
        for (Map.Entry<String, long[]> structure : structures.entrySet()) {
            npcs.writeUTF(structure.getKey()).writeLong(structure.getValue()[0]).writeLong(structure.getValue()[1]);
        }
        MapFight.writeLast(npcs, fights);
        ByteWriter rank = new ByteWriter();
        rank.writeInt((int) Math.max(0, roundEnds - System.currentTimeMillis()));
        rank.writeUTF(owner == null ? "" : owner.name).writeInt(owner == null ? 0 : 1);
        for (int team = 0; team < 2; team++) {
            List<Fighter> side = new ArrayList<>();
            for (Fighter fighter : fighters.values()) {
                if (fighter.team == team) {
                    side.add(fighter);
                }
            }
            side.sort((a, b) -> Integer.compare(b.con, a.con));
            rank.writeInt(side.size());
            for (Fighter fighter : side) {
                rank.writeUTF(fighter.actor.id).writeUTF(fighter.actor.nick).writeInt(fighter.con)
                        .writeInt(fighter.actor.level);
            }
        }
        rank.writeInt(guildScores.size());
        for (Map.Entry<String, Integer> guild : guildScores.entrySet()) {
            rank.writeUTF(guild.getKey()).writeInt(guild.getValue());
        }
        for (Fighter fighter : fighters.values()) {
            Client client = world.online(fighter.actor.id);
            if (client != null) {
                client.send(SiegePlayersDecoder.PROTOCOL_ID, players.toByteArray());
                client.send(SiegeNpcsDecoder.PROTOCOL_ID, npcs.toByteArray());
                client.send(SiegeRankDecoder.PROTOCOL_ID, rank.toByteArray());
                client.send(SiegeOwnerDecoder.PROTOCOL_ID, new ByteWriter()
                        .writeUTF(owner == null ? "" : owner.id).writeUTF(owner == null ? "" : owner.name));
                sendSelf(client, fighter);
            }
        }
    }

    private static void sendSelf(Client client, Fighter fighter) {
        long now = System.currentTimeMillis();
        client.send(SiegePlayerDecoder.PROTOCOL_ID, new ByteWriter().writeUTF(fighter.actor.id)
                .writeByte(fighter.team).writeLong(fighter.hp).writeLong(HP).writeByte(1)
                .writeInt((int) Math.max(0, fighter.deathUntil - now))
                .writeInt((int) Math.max(0, fighter.attackUntil - now)));
    }
}
