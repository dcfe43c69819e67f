package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.mibevex.ft.adapters.net.codec.LocationAttackRequest;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.service.NamaiQuestSources;
import ru.mibevex.ft.domain.service.NamaiWyvern;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;
import ru.mibevex.ft.domain.service.WesternSpruceMine;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Location combat on the global maps' locations: the location's snapshot (5550: its monsters, the
 * first two of the game data's enemies without maps of their own and those whose maps hold it, and
 * the character), an attack on a monster (LocationAttack 5550)
 * answered to everyone on the location with the strike (5553) and, when it falls, its removal (5552),
 * and to the striker with the loot (5555,
 * silver and experience; a goblin's a rainbow beetle too, and each Namai monster the loot of the elders'
 * quests whose source the client names it, NamaiQuestSources). A character entering the world on a
 * location gets the snapshot; an attack on a target the location no longer holds is answered with
 * a fresh snapshot. A spruce mine floor's snapshot holds its machine (kind 3) and the partners
 * set to guard it (kind 4, MineArea) too, followed by the floor's PvP policy (5558: peace between
 * players, each one's guild, and the machine's and its guards' as server/guild), by which a character
 * of another guild strikes the guards and the machine; the machine fallen passes to its guild. A maturity crystal is used on a monster (5604, its
 * effect 5605). The sanctuary ({@link SanctuaryChestState#MAP})
 * holds {@link #CHESTS} chests (5607, tiers 1..3), sealed while its obsidian golem stands; once it has
 * fallen each character may claim each chest once (5606) for tier pieces of one of the game data's
 * goods, until the golem comes back ({@link #GOLEM_RETURN_MS} after its fall) with new chests. A monster
 * still standing {@link #COMBAT_MS} after its last strike is sent out of combat to everyone on its
 * location (5551).
 */
final class LocationArea implements Area {

    static final int SNAPSHOT = 5550;
    static final int UPDATE = 5551;
    static final int DESPAWN = 5552;
    static final int STRIKE = 5553;
    static final int LOOT = 5555;
    static final int MATURITY_CRYSTAL = 5604;
    static final int CRYSTAL_EFFECTS = 5605;
    static final int SANCTUARY_CHEST = 5606;
    static final int CHEST_STATE = 5607;
    static final int CUCUMBER_BASKET = 5603;
    static final int PVP_POLICY = 5558;
    static final int PEACE = 1;
    static final int BASKET_SHOWN = 0;
    static final int BASKET_FILLED = 1;
    /** How far right of the character a location's basket is set down. */
    static final int BASKET_DX = 150;
    static final int CHESTS = 3;
    static final int SEALED = 0;
    static final int CLOSED = 1;
    static final int OPENED = 2;
    static final int CRYSTAL_MS = 30 * 60_000;
    static final int CRYSTAL_MULTIPLIER = 2;
    static final String SERVER = "1";
    static final int KIND_PLAYER = 0;
    static final int KIND_MONSTER = 1;
    static final int KIND_MACHINE = 3;
    static final int KIND_GUARD = 4;
    /** The spruce mine machine's server, as WesternSpruceMine.machineSide knows its key. */
    static final String MACHINE_SERVER = "continent";
    /** How far right of a floor's born point, on its line, the machine stands (past the floor's wolves). */
    static final int MACHINE_DX = 1200;
    static final int MACHINE_HP = 10_000;
    /**
     * How far apart the machine's guards stand to its right, the first two steps off, clear of its
     * picture (420 wide) with the health bar over its head (some 90 on the floor's map).
     */
    static final int GUARD_DX = 140;
    static final String MACHINE_TAKEN = "Машина захвачена вашей гильдией";
    /** The goblin's enemy id (NamaiQuestSources). */
    static final int GOBLIN = 200001;
    /** How long after its fall a sleeping wyvern comes back (its panel: an hour). */
    static final long WYVERN_RETURN_MS = 60 * 60_000L;
    /** How long after its fall the sanctuary's sleeping obsidian golem comes back (its panel: 6 hours). */
    static final long GOLEM_RETURN_MS = 6 * 60 * 60_000L;
    /** How long after a character's strike a monster is in combat (the client strikes every 3 s). */
    static final long COMBAT_MS = 10_000;
    /** One clock for the golem's returns and the monsters' fights' ends of every stand-in in this process. */
    private static final Timer RETURNS = new Timer("stand-in returns", true);

    /** A monster of a location. */
    static final class Monster {
        final String id;
        final JsonValue enemy;
        final int x;
        final int y;
        long hp;
        /** When a character last struck it. */
        long struck;
        /** When each maturity crystal used on it stops working. */
        final List<Long> crystals = new ArrayList<>();

        Monster(String id, JsonValue enemy, int x, int y) {
            this.id = id;
            this.enemy = enemy;
            this.x = x;
            this.y = y;
            this.hp = hpMax();
        }

        long hpMax() {
            return Math.max(1, enemy.getInt("hp", 100));
        }
    }

    private final World world;
    private final Map<Integer, List<Monster>> monsters = new HashMap<>();
    /** Each location's cucumber basket: x, y and the cucumbers in it. */
    private final Map<Integer, int[]> baskets = new HashMap<>();
    /** The sanctuary chests' generation, new with each coming of its golem (unread on other locations). */
    private final Map<Integer, Integer> spawns = new HashMap<>();
    /** When each location's sleeping boss, fallen, comes back: its fall and its {@link #returnMs}. */
    private final Map<Integer, Long> bossReturns = new HashMap<>();
    private int nextMonster = 1;

    LocationArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(new LocationAttackRequest("", "").protocolId(), this::attack);
        handlers.on(MATURITY_CRYSTAL, this::crystal);
        handlers.on(SANCTUARY_CHEST, this::chest);
    }

    @Override
    public void enter(Client client) {
        if (world.data.location(client.actor.mapId)) {
            snapshot(client);
        }
    }

    /**
     * The monsters of the location, spawned again once all have fallen but a sleeping boss (the wyvern,
     * the golem), which stays where it is; one that has fallen comes back when its panel says.
     */
    private List<Monster> monsters(int mapId) {
        List<Monster> list = monsters.computeIfAbsent(mapId, id -> new ArrayList<>());
        boolean others = list.stream().allMatch(monster -> sleeping(monster.enemy));
        boolean boss = list.stream().noneMatch(monster -> sleeping(monster.enemy))
                && System.currentTimeMillis() >= bossReturns.getOrDefault(mapId, 0L);
        if (others || boss) {
            if (boss) {
                spawns.merge(mapId, 1, Integer::sum);
            }
            GameData.MapRow map = world.data.map(mapId);
            JsonValue enemies = world.data.table("enemies");
            int i = 0;
            // the monsters that come now are spaced among themselves, past none that stayed
            int stayed = list.size();
            for (JsonValue enemy = enemies == null ? null : enemies.child; enemy != null; enemy = enemy.next) {
                // The first two enemies without maps of their own come everywhere, one with its maps there
                // (at its own x, if it has one, and dy below the spawn line).
                if ((enemy.has("maps") ? contains(enemy.get("maps"), mapId) : i++ < 2)
                        && (sleeping(enemy) ? boss : others)) {
                    int x = enemy.getInt("x", map.bornX + 300 + 200 * (list.size() - stayed));
                    list.add(new Monster("mob-" + nextMonster++, enemy, x, map.bornY + enemy.getInt("dy", 0)));
                }
            }
        }
        return list;
    }

    private static boolean sleeping(JsonValue enemy) {
        int avatar = enemy.getInt("avatar", 0);
        return avatar == NamaiWyvern.AVATAR || avatar == SleepingLocationBoss.OBSIDIAN;
    }

    /** How long after its fall a sleeping boss comes back. */
    private static long returnMs(JsonValue enemy) {
        return enemy.getInt("avatar", 0) == NamaiWyvern.AVATAR ? WYVERN_RETURN_MS : GOLEM_RETURN_MS;
    }

    /** The experience a monster's fall pays. */
    static int exp(JsonValue enemy) {
        return 10 * enemy.getInt("level", 1);
    }

    /** The silver a monster's fall pays. */
    static int silver(JsonValue enemy) {
        return 50 * enemy.getInt("level", 1);
    }

    /** The items a monster's fall drops, one of each: the goblin's bait, the Namai loot of its source. */
    static List<Integer> loot(JsonValue enemy) {
        List<Integer> loot = new ArrayList<>();
        for (int item : new int[] {FishingArea.BAIT, 12002, 12008, NamaiWyvern.HEART}) {
            int source = item == FishingArea.BAIT ? GOBLIN : NamaiQuestSources.enemyForItem(item);
            if (enemy.getInt("id", 0) == source) {
                loot.add(item);
            }
        }
        return loot;
    }

    /** The monster of this id on the location, or null. */
    Monster monster(int mapId, String id) {
        for (Monster monster : monsters.getOrDefault(mapId, List.of())) {
            if (monster.id.equals(id)) {
                return monster;
            }
        }
        return null;
    }

    private static boolean contains(JsonValue ids, int id) {
        for (JsonValue at = ids.child; at != null; at = at.next) {
            if (at.asInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The location the character stands on, as a snapshot. */
    void snapshot(Client client) {
        Actor actor = client.actor;
        ByteWriter out = new ByteWriter().writeInt(actor.mapId).writeLong(System.currentTimeMillis());
        List<Monster> list = monsters(actor.mapId);
        boolean mine = WesternSpruceMine.contains(actor.mapId);
        MineArea.Machine machine = mine ? world.area(MineArea.class).machine(actor.mapId, 0) : null;
        List<Integer> guards = standing(machine);
        out.writeInt(list.size() + 1 + (mine ? 1 + guards.size() : 0));
        for (Monster monster : list) {
            monster(out, monster);
        }
        if (mine) {
            // the floor's machine (side 0), its guards beside it
            machine(out, actor.mapId, machine);
            for (int i : guards) {
                guard(out, actor.mapId, machine, i);
            }
        }
        self(out, actor);
        out.writeUTF(SERVER).writeUTF(actor.id);
        client.send(SNAPSHOT, out);
        if (mine) {
            sendPolicy(client, machine, guards);
        }
        sendChests(client);
        int[] basket = baskets.get(actor.mapId);
        if (basket != null) {
            client.send(CUCUMBER_BASKET, basket(actor.mapId, BASKET_SHOWN, basket, "", basket[0], basket[1], 0));
        }
    }

    /**
     * The character's cucumbers fly into its location's basket, set down beside it the first time;
     * everyone on the location sees them land (5603).
     */
    void addCucumbers(Client client, int num) {
        Actor actor = client.actor;
        int[] basket = baskets.computeIfAbsent(actor.mapId, id -> new int[] {actor.x + BASKET_DX, actor.y, 0});
        basket[2] += num;
        ByteWriter out = basket(actor.mapId, BASKET_FILLED, basket, actor.id, actor.x, actor.y, num);
        client.send(CUCUMBER_BASKET, out);
        for (Client other : world.others(client)) {
            other.send(CUCUMBER_BASKET, out);
        }
    }

    /** A basket as CucumberBasketDecoder reads it: its change, who threw from where, no mob. */
    private static ByteWriter basket(int mapId, int mode, int[] basket, String thrower, int fromX, int fromY,
                                     int added) {
        ByteWriter out = new ByteWriter().writeInt(mapId).writeLong(System.currentTimeMillis()).writeByte(mode);
        out.writeUTF("basket-" + mapId).writeInt(basket[0]).writeInt(basket[1]).writeInt(basket[2]);
        out.writeUTF(SERVER).writeUTF(thrower).writeInt(fromX).writeInt(fromY).writeInt(added);
        return out.writeUTF("").writeUTF("");
    }

    /** The chest's state for the character: sealed while the golem stands, then closed until it claims it. */
    private int chestState(Actor actor, int chest) {
        if (golemStands(actor.mapId)) {
            return SEALED;
        }
        return actor.chests.contains(spawns.get(actor.mapId) + ":" + chest) ? OPENED : CLOSED;
    }

    /** Whether the sanctuary's golem stands on the location. */
    private boolean golemStands(int mapId) {
        return monsters.getOrDefault(mapId, List.of()).stream()
                .anyMatch(monster -> monster.enemy.getInt("avatar", 0) == SleepingLocationBoss.OBSIDIAN);
    }

    /** The places in the machine's guard list of the guards still standing. */
    private static List<Integer> standing(MineArea.Machine machine) {
        List<Integer> standing = new ArrayList<>();
        for (int i = 0; machine != null && i < machine.guards.size(); i++) {
            if (machine.hp(machine.guards.get(i)) > 0) {
                standing.add(i);
            }
        }
        return standing;
    }

    private static String machineId(int mapId) {
        return "mine-machine/" + mapId + "/0";
    }

    private static String guardId(int mapId, int i) {
        return "mine-guard/" + mapId + "/0/" + i;
    }

    private void machine(ByteWriter out, int mapId, MineArea.Machine machine) {
        GameData.MapRow map = world.data.map(mapId);
        entity(out, KIND_MACHINE, MACHINE_SERVER, machineId(mapId), WesternSpruceMine.MACHINE, "Добывающая машина", 1,
                map.bornX + MACHINE_DX, map.bornY, 0, machine == null ? MACHINE_HP : machine.hp, MACHINE_HP, false);
    }

    private void guard(ByteWriter out, int mapId, MineArea.Machine machine, int i) {
        GameData.MapRow map = world.data.map(mapId);
        PartyArea.Mate guard = machine.guards.get(i);
        entity(out, KIND_GUARD, SERVER, guardId(mapId, i), guard.roleId, guard.name, guard.level,
                map.bornX + MACHINE_DX + GUARD_DX * (i + 2), map.bornY, 0, machine.hp(guard), 100L * guard.level,
                false);
    }

    /**
     * The floor's PvP policy: peace between players (the stand-in has no fights between them), the
     * character's guild, and the guild that runs the machine, as server/guild, for it and each guard.
     */
    private void sendPolicy(Client client, MineArea.Machine machine, List<Integer> guards) {
        Actor actor = client.actor;
        String owner = machine == null ? null : SERVER + "/" + machine.guild.id;
        ByteWriter out = new ByteWriter().writeInt(actor.mapId).writeByte(PEACE);
        out.writeInt(owner == null ? 1 : 2 + guards.size());
        out.writeUTF(SERVER).writeUTF(actor.id).writeUTF(actor.guild == null ? "" : actor.guild.id);
        if (owner != null) {
            out.writeUTF(MACHINE_SERVER).writeUTF(machineId(actor.mapId)).writeUTF(owner);
            for (int i : guards) {
                out.writeUTF(SERVER).writeUTF(guardId(actor.mapId, i)).writeUTF(owner);
            }
        }
        client.send(PVP_POLICY, out);
    }

    /**
     * A strike on the floor's machine or one of its guards by a character of a guild other than the
     * machine's: a guard that falls leaves, the machine that falls passes to the striker's guild. Everyone
     * on the floor sees the strike and what follows.
     */
    private boolean strikeMine(Client client, String target) {
        Actor actor = client.actor;
        MineArea.Machine machine = WesternSpruceMine.contains(actor.mapId)
                ? world.area(MineArea.class).machine(actor.mapId, 0) : null;
        if (machine == null || actor.guild == null || actor.guild == machine.guild) {
            return false;
        }
        int guard = -1;
        for (int i : standing(machine)) {
            guard = target.equals(guardId(actor.mapId, i)) ? i : guard;
        }
        if (guard < 0 && !target.equals(machineId(actor.mapId))) {
            return false;
        }
        long damage = damage(actor);
        long now = System.currentTimeMillis();
        ByteWriter strike;
        if (guard >= 0) {
            PartyArea.Mate mate = machine.guards.get(guard);
            machine.hurt.put(mate, Math.max(0, machine.hp(mate) - damage));
            strike = strike(actor, now, SERVER, guardId(actor.mapId, guard), damage);
            guard(strike, actor.mapId, machine, guard);
        } else {
            machine.hp = Math.max(0, machine.hp - damage);
            strike = strike(actor, now, MACHINE_SERVER, machineId(actor.mapId), damage);
            machine(strike, actor.mapId, machine);
        }
        self(strike, actor);
        List<Client> floor = floor(client);
        for (Client on : floor) {
            on.send(STRIKE, strike);
        }
        if (guard >= 0 && machine.hp(machine.guards.get(guard)) == 0) {
            for (Client on : floor) {
                on.send(DESPAWN, despawn(actor.mapId, guardId(actor.mapId, guard)));
            }
        } else if (guard < 0 && machine.hp == 0) {
            world.area(MineArea.class).take(actor.mapId, 0, actor.guild);
            client.alert(MACHINE_TAKEN);
            snapshotFloor(client);
        }
        return true;
    }

    /** Everyone on the character's floor, the character too, gets its snapshot. */
    void snapshotFloor(Client client) {
        for (Client on : floor(client)) {
            snapshot(on);
        }
    }

    /** Everyone on the character's floor or location, the character too. */
    private List<Client> floor(Client client) {
        List<Client> floor = world.others(client);
        floor.add(client);
        return floor;
    }

    /** A character's strike: 20 and 5 a level. */
    private static long damage(Actor actor) {
        return 20L + 5L * actor.level;
    }

    /** A strike's opening: map, time, the striker, the target and the damage; the two entities it names follow. */
    private static ByteWriter strike(Actor actor, long now, String server, String target, long damage) {
        return new ByteWriter().writeInt(actor.mapId).writeLong(now).writeUTF(SERVER).writeUTF(actor.id)
                .writeUTF(server).writeUTF(target).writeLong(damage).writeInt(2);
    }

    /** Runs the job, under the world's lock, ms from now. */
    private void later(long ms, Runnable job) {
        RETURNS.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (world) {
                    job.run();
                }
            }
        }, ms);
    }

    /** Everyone in the world on the map. */
    private List<Client> onMap(int mapId) {
        List<Client> on = new ArrayList<>();
        for (Client client : world.inWorld()) {
            if (client.actor.mapId == mapId) {
                on.add(client);
            }
        }
        return on;
    }

    /** One entity of the map leaves it. */
    static ByteWriter despawn(int mapId, String id) {
        return new ByteWriter().writeInt(mapId).writeInt(1).writeUTF(SERVER).writeUTF(id);
    }

    /**
     * The sanctuary's chests, along its middle: map, server time, the server time of the golem's return
     * while it is away (0 while it stands or before it first fell), the chests.
     */
    private void sendChests(Client client) {
        Actor actor = client.actor;
        GameData.MapRow map = world.data.map(actor.mapId);
        if (actor.mapId != SanctuaryChestState.MAP || map == null) {
            return;
        }
        long respawnAt = golemStands(actor.mapId) ? 0 : bossReturns.getOrDefault(actor.mapId, 0L);
        ByteWriter out = new ByteWriter().writeInt(actor.mapId).writeLong(System.currentTimeMillis())
                .writeLong(respawnAt);
        out.writeInt(CHESTS);
        for (int chest = 1; chest <= CHESTS; chest++) {
            out.writeUTF(SERVER).writeUTF("chest-" + chest).writeUTF("g" + spawns.get(actor.mapId));
            out.writeByte(chest).writeInt(map.bornX + 1000 + 400 * chest).writeInt(map.bornY);
            out.writeByte(chestState(actor, chest));
        }
        client.send(CHEST_STATE, out);
    }

    /** server, target: the character strikes a monster of its location. */
    private void attack(Client client, ByteReader in) {
        in.readUTF();
        String target = in.readUTF();
        Actor actor = client.actor;
        if (!world.data.location(actor.mapId)) {
            return;
        }
        List<Monster> list = monsters(actor.mapId);
        Monster monster = null;
        for (Monster candidate : list) {
            if (candidate.id.equals(target)) {
                monster = candidate;
            }
        }
        if (monster == null) {
            if (!strikeMine(client, target)) {
                snapshot(client);
            }
            return;
        }
        long damage = damage(actor);
        monster.hp = Math.max(0, monster.hp - damage);
        long now = System.currentTimeMillis();
        monster.struck = now;
        ByteWriter strike = strike(actor, now, SERVER, monster.id, damage);
        monster(strike, monster);
        self(strike, actor);
        List<Client> map = floor(client);
        for (Client on : map) {
            on.send(STRIKE, strike);
        }
        Monster fought = monster;
        int mapId = actor.mapId;
        later(COMBAT_MS, () -> {
            // its fight is over unless it was struck since or fell
            if (fought.struck == now && monsters.get(mapId).contains(fought)) {
                ByteWriter out = new ByteWriter().writeInt(mapId).writeLong(System.currentTimeMillis()).writeInt(1);
                monster(out, fought);
                for (Client on : onMap(mapId)) {
                    on.send(UPDATE, out);
                }
            }
        });
        if (monster.hp == 0) {
            list.remove(monster);
            if (sleeping(monster.enemy)) {
                bossReturns.put(actor.mapId, now + returnMs(monster.enemy));
                if (actor.mapId == SanctuaryChestState.MAP) {
                    // when the golem comes back, everyone in the hall gets the hall again
                    later(returnMs(monster.enemy), () -> onMap(SanctuaryChestState.MAP).forEach(this::snapshot));
                }
            }
            for (Client on : map) {
                on.send(DESPAWN, despawn(actor.mapId, monster.id));
            }
            int exp = exp(monster.enemy);
            int silver = silver(monster.enemy);
            BattleArea.reward(actor, exp, silver);
            List<Integer> drops = new ArrayList<>();
            for (int item : loot(monster.enemy)) {
                if (BagArea.give(world.data, actor, item, 1)) {
                    drops.add(item);
                }
            }
            ByteWriter loot = new ByteWriter().writeInt(actor.mapId).writeLong(now)
                    .writeUTF(SERVER).writeUTF(actor.id).writeLong(silver).writeLong(exp).writeInt(drops.size());
            for (int item : drops) {
                loot.writeInt(item).writeInt(1);
            }
            client.send(LOOT, loot);
            if (!drops.isEmpty()) {
                BagArea.sendBag(world.data, client, actor.bag);
            }
            actor.kills.merge(monster.enemy.getInt("id", 0), 1, Integer::sum);
            BattleArea.afterReward(world, client, false);
            for (Client on : map) {
                sendChests(on);
            }
        }
    }

    /**
     * request id, the crystal's bag position, the monster (server, id): a maturity crystal is used
     * on a monster of the location and works on it for half an hour at multiplier 2 (5605: the
     * crystals working on it).
     */
    private void crystal(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int position = in.readInt();
        String server = in.readUTF();
        String target = in.readUTF();
        Actor actor = client.actor;
        Monster found = null;
        for (Monster monster : world.data.location(actor.mapId) ? monsters(actor.mapId) : new ArrayList<Monster>()) {
            found = monster.id.equals(target) ? monster : found;
        }
        BagArea.bags(world.data, actor);
        Bag.Stack crystal = actor.bag.slots.get(position);
        boolean used = found != null && crystal != null && actor.bag.take(position, crystal.itemId, 1);
        client.send(MATURITY_CRYSTAL, new ByteWriter().writeUTF(requestId).writeByte(used ? 1 : 0)
                .writeUTF(used ? "" : "Цель не найдена").writeInt(used ? 1 : 0));
        if (used) {
            BagArea.sendBag(world.data, client, actor.bag);
            long now = System.currentTimeMillis();
            found.crystals.removeIf(endsAt -> endsAt <= now);
            found.crystals.add(now + CRYSTAL_MS);
            // the server time, the target, its multiplier and each crystal still working on it
            ByteWriter out = new ByteWriter().writeInt(actor.mapId).writeLong(now).writeUTF(server).writeUTF(target)
                    .writeInt(CRYSTAL_MULTIPLIER).writeInt(found.crystals.size());
            for (int i = 0; i < found.crystals.size(); i++) {
                out.writeUTF("crystal-" + i).writeLong(found.crystals.get(i));
            }
            client.send(CRYSTAL_EFFECTS, out);
        }
    }

    /** request id, the chest (server, id): a closed chest of the sanctuary gives its goods. */
    private void chest(Client client, ByteReader in) {
        String requestId = in.readUTF();
        in.readUTF();
        String id = in.readUTF();
        Actor actor = client.actor;
        int chest = id.startsWith("chest-") ? Integer.parseInt(id.substring(6)) : 0;
        List<Integer> goods = ShopArea.goods(world.data);
        boolean here = actor.mapId == SanctuaryChestState.MAP && chest >= 1 && chest <= CHESTS;
        if (!here || goods.isEmpty() || chestState(actor, chest) != CLOSED) {
            client.send(SANCTUARY_CHEST, new ByteWriter().writeUTF(requestId).writeByte(0)
                    .writeUTF(here && chestState(actor, chest) == SEALED ? "Сундук запечатан" : "Сундук не найден"));
            return;
        }
        actor.chests.add(spawns.get(actor.mapId) + ":" + chest);
        BagArea.give(world.data, actor, goods.get((chest - 1) % goods.size()), chest);
        client.send(SANCTUARY_CHEST, new ByteWriter().writeUTF(requestId).writeByte(1).writeUTF("Сундук открыт"));
        BagArea.sendBag(world.data, client, actor.bag);
        sendChests(client);
    }

    private static void monster(ByteWriter out, Monster monster) {
        entity(out, KIND_MONSTER, SERVER, monster.id, monster.enemy.getInt("avatar", 0),
                monster.enemy.getString("name", ""), monster.enemy.getInt("level", 1), monster.x, monster.y,
                monster.enemy.getInt("speed", 0), monster.hp, monster.hpMax(),
                System.currentTimeMillis() - monster.struck < COMBAT_MS);
    }

    private static void self(ByteWriter out, Actor actor) {
        entity(out, KIND_PLAYER, SERVER, actor.id, actor.roleId, actor.nick, actor.level, actor.x, actor.y, 0,
                100L * actor.level, 100L * actor.level, false);
    }

    /** One participant as LocationCombatDecoder's entity reads it. */
    private static void entity(ByteWriter out, int kind, String server, String id, int avatar, String name,
                               int level, int x, int y, int speed, long hp, long hpMax, boolean combat) {
        out.writeByte(kind).writeUTF(server).writeUTF(id).writeInt(avatar).writeUTF(name).writeInt(level);
        out.writeInt(x).writeInt(y).writeInt(speed).writeLong(hp).writeLong(hpMax);
        // count, loot percent, maturity, standing, in combat or not, no next attack
        out.writeByte(1).writeInt(100).writeInt(0).writeByte(0).writeByte(combat ? 1 : 0).writeLong(0);
    }
}
