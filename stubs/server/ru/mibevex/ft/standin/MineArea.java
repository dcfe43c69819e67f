package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ru.mibevex.ft.adapters.net.codec.MineResultDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Mines: digging crystals (321: mode 0 for the mineCosts silver, 1 for gold, 2 the quick dig for
 * gold; the roll and a critical multiplier give the crystals; each counts in the day's limits), and the western spruce mine's
 * machines (5641: each side's machine belongs to the guild of whoever first asks, whose officers
 * ship its cargo as crystals and whose members set partners to guard it, who then stand beside it on
 * its floor: LocationArea, where a character of another guild fights them and the machine, which its
 * guild takes when it falls) with the partners on guard (5642).
 */
final class MineArea implements Area {

    static final int GUARD_ROSTER = 5642;
    static final int MACHINE = 5641;
    static final int INFO = 0;
    static final int SHIP = 1;
    static final int GUARD = 2;
    /** MineMachineState results: 0 done, 5 not one's guild's machine. */
    static final int DONE = 0;
    static final int NOT_OWN = 5;
    static final String NO_SILVER = "Недостаточно серебра";
    static final long WORK_MS = 30 * 60_000L;

    /**
     * A machine of the mine: whose guild runs it, its cargo, its health, the partners set to guard it
     * (a guard keeps its place in the list once it has fallen) and the health of those hurt.
     */
    static final class Machine {
        final String installId;
        final GuildArea.Guild guild;
        final List<PartyArea.Mate> guards = new ArrayList<>();
        final Map<PartyArea.Mate, Long> hurt = new HashMap<>();
        long hp = LocationArea.MACHINE_HP;
        long started = System.currentTimeMillis();

        Machine(String installId, GuildArea.Guild guild) {
            this.installId = installId;
            this.guild = guild;
        }

        int cargo() {
            return (int) Math.min(100, (System.currentTimeMillis() - started) / 60_000L);
        }

        /** A guard's health: 100 a level until it is hurt. */
        long hp(PartyArea.Mate guard) {
            return hurt.getOrDefault(guard, 100L * guard.level);
        }
    }

    private final World world;
    private final Random random = new Random();
    private final Map<String, Machine> machines = new HashMap<>();
    private int nextMachine = 1;

    MineArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(MineResultDecoder.PROTOCOL_ID, this::dig);
        handlers.on(GUARD_ROSTER, (client, in) -> sendGuards(client));
        handlers.on(MACHINE, this::machine);
    }

    /** mode, count (1). */
    private void dig(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        JsonValue costs = world.data.table("mineCosts");
        if (mode < 0 || mode > 2) {
            return;
        }
        if (mode == 0) {
            // Each silver dig today adds a tenth of the price, as the client counts it.
            int used = LimitArea.used(actor, mode);
            int price = costs == null ? 0 : (int) Math.round(costs.getInt("silver", 0) * (1 + 0.1 * used));
            if (actor.silver < price) {
                client.alert(NO_SILVER);
                return;
            }
            actor.silver -= price;
        } else {
            int price = costs == null ? 0 : costs.getInt(mode == 1 ? "gold" : "quickGold", 0);
            if (actor.gold < price) {
                client.alert(BagArea.NO_GOLD);
                return;
            }
            actor.gold -= price;
        }
        int roll = 10 + random.nextInt(91);
        int crit = random.nextInt(5) == 0 ? 2 : 1;
        int crystals = roll * crit * (mode == 0 ? 1 : 2);
        actor.crystal += crystals;
        client.send(MineResultDecoder.PROTOCOL_ID, new ByteWriter().writeInt(mode).writeInt(roll)
                .writeInt(crystals).writeInt(crit));
        PlayerArea.sendPlayerInfo(client);
        LimitArea.count(world, client, mode);
    }

    /** The machine of this map's side, null while no guild runs it. */
    Machine machine(int mapId, int side) {
        return machines.get(mapId + ":" + side);
    }

    /** The machine of this map's side, fallen (or not yet run), passes to the guild that beat it, with no guards. */
    Machine take(int mapId, int side, GuildArea.Guild guild) {
        Machine machine = new Machine("machine-" + nextMachine++, guild);
        machines.put(mapId + ":" + side, machine);
        return machine;
    }

    /** The partners the character has set to guard a machine. */
    private static void sendGuards(Client client) {
        Set<Integer> guards = client.actor.guards == null ? Set.of() : client.actor.guards;
        ByteWriter out = new ByteWriter().writeInt(guards.size());
        for (int roleId : guards) {
            out.writeInt(roleId);
        }
        client.send(GUARD_ROSTER, out);
    }

    /** mode, map, side, install id, request id, partners (count u8 + role ids). */
    private void machine(Client client, ByteReader in) {
        int mode = in.readUnsignedByte();
        int mapId = in.readInt();
        int side = in.readUnsignedByte();
        in.readUTF();
        String requestId = in.readUTF();
        int count = in.readUnsignedByte();
        int[] partners = new int[count];
        for (int i = 0; i < count; i++) {
            partners[i] = in.readInt();
        }
        Actor actor = client.actor;
        GuildArea.Guild guild = actor.guild;
        Machine machine = machine(mapId, side);
        if (machine == null && guild != null) {
            machine = take(mapId, side, guild);
        }
        boolean own = machine != null && guild != null && machine.guild == guild;
        GuildArea.Member member = own ? guild.member(actor.id) : null;
        boolean officer = member != null && member.job != GuildArea.JOB_MEMBER;
        int result = own || mode == INFO ? DONE : NOT_OWN;
        if (own && mode == SHIP && officer) {
            int cargo = machine.cargo();
            machine.started = System.currentTimeMillis();
            actor.crystal += cargo;
            PlayerArea.sendPlayerInfo(client);
        } else if (own && mode == GUARD && count > 0) {
            if (actor.guards == null) {
                actor.guards = new LinkedHashSet<>();
            }
            for (int roleId : partners) {
                actor.guards.add(roleId);
                PartyArea.Mate mate = PartyArea.mate(actor, roleId);
                if (mate != null && !machine.guards.contains(mate)) {
                    machine.guards.add(mate);
                }
            }
            sendGuards(client);
            world.area(LocationArea.class).snapshotFloor(client);
        }
        // own guild, and for officers the right to ship
        int access = own ? 0b001 | (officer ? 0b010 : 0) : 0;
        ByteWriter out = new ByteWriter().writeByte(result).writeByte(mode).writeInt(mapId).writeByte(side);
        out.writeUTF(machine == null ? "" : machine.installId).writeUTF(mode == SHIP ? requestId : "");
        out.writeByte(access).writeInt(machine == null ? 0 : machine.cargo());
        out.writeLong(machine == null ? 0 : machine.started + WORK_MS).writeLong(0).writeLong(System.currentTimeMillis());
        client.send(MACHINE, out);
    }
}
