package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import ru.mibevex.ft.adapters.net.codec.BattleResultDecoder;
import ru.mibevex.ft.adapters.net.codec.ChapterEnteredDecoder;
import ru.mibevex.ft.adapters.net.codec.EnterBattleRequest;
import ru.mibevex.ft.adapters.net.codec.EnterChapterRequest;
import ru.mibevex.ft.adapters.net.codec.EnterTowerFloorRequest;
import ru.mibevex.ft.adapters.net.codec.SweepResultDecoder;
import ru.mibevex.ft.adapters.net.codec.TowerFloorEnteredDecoder;
import ru.mibevex.ft.adapters.net.codec.TowerStateDecoder;
import ru.mibevex.ft.adapters.net.codec.VitDecoder;
import ru.mibevex.ft.adapters.ui.module.party.TrainingMath;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.service.HallOfFamePlan;
import ru.mibevex.ft.domain.service.PartnerPreview;

/**
 * Battles: chapters (1001), the game data's instances fought (BattleResult 900) or swept (902),
 * and the tower's floors (1010, 1012). A fight is decided by the two sides' strength
 * ({@link #wins}) and shown as one blow. {@link #sendBattle} writes the battle other areas send too.
 */
final class BattleArea implements Area {

    static final String LOCKED = "Этот бой ещё закрыт";
    static final String NO_VIT = "Недостаточно выносливости";
    static final String LOW_LEVEL = "Этаж открыт с уровня ";
    static final String NO_PASS = "Нет предмета прохода этажа";

    private final World world;
    /** The tower's record: the furthest climb (its floor, then the fights won there), when and by whom. */
    private int recordFloor;
    private int recordFight;
    private long recordTime;
    private String recordName = "";

    BattleArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(EnterChapterRequest.PROTOCOL_ID, this::enterChapter);
        handlers.on(EnterBattleRequest.PROTOCOL_ID, this::enterBattle);
        handlers.on(EnterTowerFloorRequest.PROTOCOL_ID, this::enterTowerFloor);
    }

    @Override
    public void enter(Client client) {
        sendTower(client);
    }

    /**
     * chapter (its id is its map's: a gate walked through sends the map's), gate: the chapter opens;
     * a chapter none of whose instances the character has reached yet (none up to its next
     * instance) stays closed.
     */
    private void enterChapter(Client client, ByteReader in) {
        int chapterId = in.readInt();
        boolean reached = false;
        int next = nextInstance(client.actor);
        for (JsonValue row : ShopArea.rows(world.data, "instances")) {
            reached |= row.getInt("class", 0) == 0 && row.getInt("chapter", 0) == chapterId && row.getInt("id") <= next;
        }
        if (ShopArea.row(world.data, "chapters", chapterId) == null || !reached) {
            client.alert(LOCKED);
            return;
        }
        client.send(ChapterEnteredDecoder.PROTOCOL_ID, new ByteWriter().writeInt(chapterId));
    }

    /** The instance the character fights next: the one after the last cleared, in id order. */
    int nextInstance(Actor actor) {
        int next = Integer.MAX_VALUE;
        for (JsonValue row : ShopArea.rows(world.data, "instances")) {
            int id = row.getInt("id");
            if (row.getInt("class", 0) == 0 && id > actor.clearedInstance && id < next) {
                next = id;
            }
        }
        return next;
    }

    /**
     * instance, mode (0 fight, 1 sweep), auto-sale: the instance is fought for its energy in
     * vitality, or swept for the game data's instanceVitCost, what the sweep window costs each fight
     * at (a sweep short of it ends with SweepResult 1, no vitality); a win pays its experience,
     * silver, fame and first drop (with auto-sale, a swept drop the bag may sell is sold at once for
     * its price, as the bag sells it), counts for the missions' steps, and clears it when it was the
     * next one. A tower room's instance moves the climb on. A loss costs and pays nothing. The
     * vitality left goes out before the result, so the sweep window plans its next fight from it.
     */
    private void enterBattle(Client client, ByteReader in) {
        int instanceId = in.readInt();
        boolean sweep = in.readInt() == 1;
        boolean autoSale = in.readInt() == 1;
        Actor actor = client.actor;
        JsonValue instance = ShopArea.row(world.data, "instances", instanceId);
        JsonValue room = towerRoom(actor.towerFloor, actor.towerFight);
        boolean tower = room != null && room.getInt("instance", 0) == instanceId;
        // Only the chapters' instances (class 0) are unlocked one after another.
        boolean chapter = instance != null && instance.getInt("class", 0) == 0;
        if (instance == null || !tower && chapter
                && (instanceId > nextInstance(actor) || sweep && instanceId > actor.clearedInstance)) {
            if (sweep) {
                client.send(SweepResultDecoder.PROTOCOL_ID, new ByteWriter().writeByte(1));
            } else {
                client.alert(LOCKED);
            }
            return;
        }
        int vit = tower ? 0 : Math.max(0, sweep ? world.data.table("instanceVitCost").asInt()
                : instance.getInt("energy", 0));
        if (actor.vit < vit) {
            if (sweep) {
                client.send(SweepResultDecoder.PROTOCOL_ID, new ByteWriter().writeByte(1));
            } else {
                client.alert(NO_VIT);
            }
            return;
        }
        // A sweep repeats a fight already won.
        if (!sweep && !wins(world.data, actor, roster(instance))) {
            JsonValue enemy = ShopArea.row(world.data, "enemies", instance.getInt("enemy", 0));
            sendBattle(client, 0, instanceId, enemy == null ? instance.getString("name", "") : enemy.getString("name", ""),
                    instance.getInt("enemy", 0), false, false, 0, false, 0, null);
            return;
        }
        actor.vit -= vit;
        client.send(VitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(actor.vit).writeInt(actor.vitBuyTimes));
        int exp = instance.getInt("exp", 0);
        int silver = instance.getInt("silver", 0);
        int[] drop = drop(instance, room, tower);
        boolean levelUp = reward(actor, exp, silver);
        actor.fame += instance.getInt("fame", 0);
        JsonValue item = world.data.item(drop[0]);
        if (sweep && autoSale && item != null && (item.getInt("flag", 0) & ItemConfig.FLAG_SALE) != 0) {
            actor.silver += (long) item.getInt("price", 0) * drop[1];
        } else if (drop[0] > 0 && !BagArea.give(world.data, actor, drop[0], drop[1])) {
            drop[0] = 0;
        }
        if (sweep) {
            ByteWriter out = new ByteWriter().writeByte(0).writeInt(instanceId).writeByte(3);
            out.writeInt(0).writeInt(silver).writeInt(vit).writeInt(0);
            out.writeByte(1).writeByte(0).writeInt(exp).writeBoolean(levelUp);
            writeLoot(out, drop);
            client.send(SweepResultDecoder.PROTOCOL_ID, out);
        } else {
            JsonValue enemy = ShopArea.row(world.data, "enemies", instance.getInt("enemy", 0));
            String name = enemy == null ? instance.getString("name", "") : enemy.getString("name", "");
            sendBattle(client, 0, instanceId, name,
                    instance.getInt("enemy", 0), false, true, exp, levelUp, silver, drop);
        }
        if (tower) {
            // The floor's last room clears it and the floor becomes the character's best; a climb
            // further than the record becomes the record.
            int won = actor.towerFight + 1;
            boolean last = towerRoom(actor.towerFloor, won) == null;
            actor.towerFight = last ? -1 : won;
            if (actor.towerFight == -1) {
                actor.towerMaxFloor = Math.max(actor.towerMaxFloor, actor.towerFloor);
            }
            if (actor.towerFloor > recordFloor || actor.towerFloor == recordFloor && won > recordFight) {
                recordFloor = actor.towerFloor;
                recordFight = won;
                recordTime = System.currentTimeMillis();
                recordName = actor.nick;
            }
            sendTower(client);
        } else if (chapter && instanceId > actor.clearedInstance) {
            actor.clearedInstance = instanceId;
            // a new level sends the list with the rest of its news (afterReward)
            if (!levelUp) {
                ChapterArea.send(world.data, client);
            }
        }
        MissionArea.fightWon(world, client, instance);
        afterReward(world, client, drop[0] > 0);
        FameArea.send(world, client);
    }

    /** The instance of ids {@code from..to} of fights on this map (its stand, else its ground's); 0 for none. */
    static int instanceOn(GameData data, int mapId, int from, int to) {
        for (JsonValue row : ShopArea.rows(data, "instances")) {
            int id = row.getInt("id", 0);
            if (id >= from && id <= to && row.getInt("stand", row.getInt("map", 0)) == mapId) {
                return id;
            }
        }
        return 0;
    }

    /** The instance of a fight where the character stands: the game data's one of its map (9000 on). */
    static int field(World world, Client client) {
        return instanceOn(world.data, client.actor.mapId, 9000, 9999);
    }

    /** The enemies an instance sets against the character: its roster, else its one enemy. */
    static int[] roster(JsonValue instance) {
        JsonValue roster = instance.get("roster");
        return roster != null && roster.size > 0 ? roster.asIntArray() : new int[] {instance.getInt("enemy", 0)};
    }

    /**
     * Whether the character's side (the hero and the mages placed in the formation) beats these
     * game data enemies. A fighter's health, attack and defence are the client's own preview of
     * its role at its level ({@link HallOfFamePlan#stats}, {@link PartnerPreview}), with the worn
     * equipment's health (6), attack (1) and defence (2) added; each round a side deals its attack
     * less the other side's mean defence (at least 1 a fighter), and the side that fells the
     * other in no more rounds wins, the character first.
     */
    static boolean wins(GameData data, Actor actor, int[] enemies) {
        return beats(side(data, actor), enemies(data, enemies));
    }

    /** These game data enemies as a side. */
    static long[] enemies(GameData data, int[] enemies) {
        long[] theirs = new long[4];
        for (int id : enemies) {
            JsonValue enemy = data.row("enemies", "id", id);
            if (enemy != null) {
                add(theirs, enemy.getInt("hp", 0), enemy.getInt("atk", 0), enemy.getInt("def", 0));
            }
        }
        return theirs;
    }

    /** Whether side {@code mine} fells {@code theirs} in no more rounds than it takes to be felled. */
    static boolean beats(long[] mine, long[] theirs) {
        return theirs[3] == 0 || rounds(theirs, mine) <= rounds(mine, theirs);
    }

    /** Rounds the side {@code by} needs to fell {@code target} ({hp, attack, defence, fighters}). */
    private static long rounds(long[] target, long[] by) {
        long damage = Math.max(by[3], by[1] - by[3] * target[2] / Math.max(1, target[3]));
        return (target[0] + damage - 1) / Math.max(1, damage);
    }

    /** A character's side as {hp, attack, defence, fighters}. */
    static long[] side(GameData data, Actor actor) {
        long[] side = new long[4];
        int[] stats = hero(data, actor);
        add(side, stats[0], stats[1], stats[2]);
        for (PartyArea.Mate mate : PartyArea.mates(actor)) {
            if (mate.position != PartyArea.BENCH) {
                int[] mateStats = mate(data, mate);
                add(side, mateStats[0], mateStats[1], mateStats[2]);
            }
        }
        return side;
    }

    /** Fight power (the partner row's): a fighter's health, attack and defence in battle, added up. */
    static long power(GameData data, Actor actor) {
        int[] stats = hero(data, actor);
        return (long) stats[0] + stats[1] + stats[2];
    }

    /** The same for a mage. */
    static long power(GameData data, PartyArea.Mate mate) {
        int[] stats = mate(data, mate);
        return (long) stats[0] + stats[1] + stats[2];
    }

    /** A character's power as the HUD adds up its partners' (PartnerListHandler): the hero's and every mage's. */
    static long totalPower(GameData data, Actor actor) {
        long power = power(data, actor);
        for (PartyArea.Mate mate : PartyArea.mates(actor)) {
            power += power(data, mate);
        }
        return power;
    }

    /** A mage's {hp, attack, defence} with its kept training. */
    private static int[] mate(GameData data, PartyArea.Mate mate) {
        return trained(data, fighter(data, mate.roleId, mate.job, mate.level), mate.job, mate.trained);
    }

    /** The hero's {hp, attack, defence} with its kept training and its worn equipment. */
    private static int[] hero(GameData data, Actor actor) {
        int[] stats = trained(data, fighter(data, actor.roleId, actor.job, actor.level), actor.job, actor.trained);
        for (Bag.Stack worn : EquipArea.worn(actor).slots.values()) {
            JsonValue item = data.item(worn.itemId);
            JsonValue base = item == null ? null : item.get("equipEffect");
            for (int[] effects : new int[][] {base == null ? new int[0] : base.asIntArray(), worn.effects}) {
                for (int i = 0; i + 1 < effects.length; i += 2) {
                    int at = effects[i] == 6 ? 0 : effects[i] == 1 ? 1 : effects[i] == 2 ? 2 : -1;
                    if (at >= 0) {
                        stats[at] += effects[i + 1];
                    }
                }
            }
        }
        return stats;
    }

    /** Stats with what kept training (int, dex, mnd) gives attack and defence by the job's rates. */
    private static int[] trained(GameData data, int[] stats, int job, int[] trained) {
        int[] gained = TrainingMath.derived(data.jobRates(job), trained[0], trained[2], trained[1]);
        stats[1] += gained[0];
        stats[2] += gained[1];
        return stats;
    }

    /** A fighter made from a role (its own job, no equipment) as a side of one. */
    static long[] side(GameData data, int roleId, int level) {
        long[] side = new long[4];
        JsonValue role = data.row("roles", "role", roleId);
        int[] stats = fighter(data, roleId, role == null ? 0 : role.getInt("job", 0), level);
        add(side, stats[0], stats[1], stats[2]);
        return side;
    }

    /** A role's {hp, attack, defence} at a level, from its profile and its job's rates. */
    private static int[] fighter(GameData data, int roleId, int job, int level) {
        RoleProfile profile = data.profile(roleId);
        if (profile == null) {
            return new int[3];
        }
        int[] stats = HallOfFamePlan.stats(profile, data.jobRates(job), level);
        return new int[] {PartnerPreview.at(Math.max(1, level), profile).hp(), stats[3], stats[4]};
    }

    private static void add(long[] side, int hp, int attack, int defence) {
        side[0] += hp;
        side[1] += attack;
        side[2] += defence;
        side[3]++;
    }

    /** The item and count a win drops: the tower room's fixed reward, else the instance's first drop. */
    private static int[] drop(JsonValue instance, JsonValue room, boolean tower) {
        JsonValue fixed = tower ? room.get("fixed") : null;
        if (fixed != null && fixed.size >= 2) {
            return new int[] {fixed.getInt(0), fixed.getInt(1)};
        }
        JsonValue drops = instance.get("drop");
        if (drops != null && drops.isArray() && drops.size > 0 && drops.child.isNumber()) {
            return new int[] {drops.child.asInt(), 1};
        }
        return new int[] {0, 0};
    }

    /**
     * Experience (levelling up past each level's need) and silver; true on a level up of the hero.
     * The mages placed in the formation take the same experience.
     */
    static boolean reward(Actor actor, int exp, int silver) {
        return reward(actor, exp, silver, false);
    }

    /** The same, with the mages on the bench taking the experience too when {@code bench} is set. */
    static boolean reward(Actor actor, int exp, int silver, boolean bench) {
        actor.silver += silver;
        actor.exp += exp;
        boolean levelUp = false;
        while (actor.exp >= actor.levelUpExp()) {
            actor.exp -= actor.levelUpExp();
            actor.level++;
            levelUp = true;
        }
        for (PartyArea.Mate mate : PartyArea.mates(actor)) {
            if (bench || mate.position != PartyArea.BENCH) {
                mate.gain(exp);
            }
        }
        return levelUp;
    }

    /**
     * What a reward changed: the wallet, the hero's level and experience, and the bag; a new level
     * opens modules and missions and moves the level race.
     */
    static void afterReward(World world, Client client, boolean bag) {
        PlayerArea.sendPlayerInfo(client);
        PlayerArea.sendPartners(client);
        if (bag) {
            BagArea.sendBag(world.data, client, client.actor.bag);
        }
        AchievementArea.send(world.data, client);
        if (client.actor.level != client.actor.modulesLevel) {
            ChapterArea.send(world.data, client);
            MissionArea.send(world, client);
            world.area(EventArea.class).sendLevelRace(client);
            MapArea.sendJoin(world, client);
        }
    }

    /**
     * floor: the climb starts at the floor's first room (no further than one past the character's
     * best), at its needLevel, its pass items (itemId, itemNum) taken from the bag.
     */
    private void enterTowerFloor(Client client, ByteReader in) {
        int floor = in.readInt();
        Actor actor = client.actor;
        JsonValue first = towerRoom(floor, 0);
        if (floor < 1 || floor > actor.towerMaxFloor + 1 || first == null) {
            client.alert(LOCKED);
            return;
        }
        if (actor.level < first.getInt("needLevel", 0)) {
            client.alert(LOW_LEVEL + first.getInt("needLevel", 0));
            return;
        }
        BagArea.bags(world.data, actor);
        int pass = first.getInt("itemNum", 0);
        if (pass > 0 && !actor.bag.takeAny(first.getInt("itemId", 0), pass)) {
            client.alert(NO_PASS);
            return;
        }
        BagArea.sendBag(world.data, client, actor.bag);
        actor.towerFloor = floor;
        actor.towerFight = 0;
        client.send(TowerFloorEnteredDecoder.PROTOCOL_ID, new byte[0]);
        sendTower(client);
    }

    /** The tower's row for a floor's room by its index from 0 (the row's fight counts from 1), or null. */
    private JsonValue towerRoom(int floor, int index) {
        for (JsonValue row : ShopArea.rows(world.data, "towers")) {
            if (floor > 0 && row.getInt("floor", 0) == floor && row.getInt("fight", 0) == index + 1) {
                return row;
            }
        }
        return null;
    }

    /**
     * TowerState: the record (the best climber in the world), the character's best floor and
     * where its climb stands: the fights won on the floor (-1 once cleared) and the floor (0 when
     * out of the tower).
     */
    void sendTower(Client client) {
        Actor actor = client.actor;
        ByteWriter out = new ByteWriter();
        out.writeInt(recordFloor).writeInt(recordFight).writeLong(recordTime).writeUTF(recordName);
        out.writeInt(actor.towerMaxFloor).writeInt(actor.towerFight).writeInt(actor.towerFloor);
        client.send(TowerStateDecoder.PROTOCOL_ID, out);
    }

    /**
     * A battle as BattleResultDecoder reads it: the character against one enemy, one round in
     * which the winner strikes the loser down; the character's experience, the silver and one
     * drop (item id 0 for none) as the rewards. {@code versusPlayer} makes the enemy a role (its
     * head a role id) rather than a game data enemy.
     */
    static void sendBattle(Client client, int fightMode, int dungeonId, String enemyName, int enemyHead,
                           boolean versusPlayer, boolean win, int exp, boolean levelUp, int silver, int[] drop) {
        sendBattle(client, client.actor, fightMode, dungeonId, enemyName, enemyHead, versusPlayer, win, exp,
                levelUp, silver, drop);
    }

    /** The same with another character ({@code actor}) on the left, for a fight shown again. */
    static void sendBattle(Client client, Actor actor, int fightMode, int dungeonId, String enemyName,
                           int enemyHead, boolean versusPlayer, boolean win, int exp, boolean levelUp,
                           int silver, int[] drop) {
        sendBattle(client, actor, fightMode, dungeonId, enemyName, enemyHead, versusPlayer, win, exp, levelUp,
                silver, 0, drop);
    }

    /** The same with the element energy the fight paid (the result's Энергия). */
    static void sendBattle(Client client, Actor actor, int fightMode, int dungeonId, String enemyName,
                           int enemyHead, boolean versusPlayer, boolean win, int exp, boolean levelUp,
                           int silver, int energy, int[] drop) {
        ByteWriter out = new ByteWriter();
        out.writeInt(-1);
        // report flag: 1 makes the right side game data enemies
        out.writeByte(versusPlayer ? 0 : 1);
        out.writeByte(fightMode);
        out.writeBoolean(win);
        out.writeInt(dungeonId);
        out.writeByte(win ? 3 : 0);
        // gold, silver, energy, class repute
        out.writeInt(0).writeInt(silver).writeInt(energy).writeInt(0);
        out.writeByte(1).writeByte(0).writeInt(exp).writeBoolean(levelUp);
        writeLoot(out, drop);
        out.writeInt(0);
        out.writeUTF(actor.nick).writeUTF(enemyName);
        writeFight(out, actor.nick, actor.roleId, enemyName, enemyHead, win);
        out.writeLong(0).writeLong(0);
        client.send(BattleResultDecoder.PROTOCOL_ID, out);
    }

    /**
     * The fight itself, as both BattleResult and a challenge duel carry it: one fighter a side
     * (id 0, the middle spot, no pet, 100 health, no skills), no cars, and one round in which the
     * winner's fighter strikes the loser down to 0 and keeps his own 100 (the target's last long, the
     * striker's health after the blow).
     */
    static void writeFight(ByteWriter out, String leftName, int leftHead, String rightName, int rightHead,
                           boolean win) {
        out.writeByte(1).writeByte(1);
        fighter(out, leftName, leftHead);
        fighter(out, rightName, rightHead);
        for (int side = 0; side < 2; side++) {
            out.writeInt(-1).writeInt(-1).writeInt(0);
        }
        out.writeShort(1);
        // the round: no events, one action of the winner (team 0 or 1, fighter 0, no pet skill)
        out.writeShort(0);
        out.writeByte(1);
        out.writeByte(win ? 0 : 1).writeByte(0).writeByte(0).writeByte(0).writeInt(-1);
        out.writeShort(0);
        // one strike, one target: the loser
        out.writeByte(1);
        out.writeByte(0).writeInt(0).writeInt(0).writeByte(0).writeByte(0);
        out.writeByte(1);
        out.writeByte(win ? 1 : 0).writeByte(0).writeLong(0).writeInt(0);
        out.writeByte(0).writeByte(0).writeByte(0).writeByte(0).writeLong(100);
        out.writeByte(0);
        out.writeShort(0);
    }

    /** One fighter: id 0, the middle spot, no pet, full health (100), no skills. */
    private static void fighter(ByteWriter out, String name, int head) {
        out.writeByte(0).writeUTF(name).writeByte(4).writeInt(head).writeByte(0).writeInt(-1);
        out.writeLong(100).writeLong(100).writeInt(0).writeInt(0).writeInt(0);
    }

    private static void writeLoot(ByteWriter out, int[] drop) {
        if (drop != null && drop[0] > 0) {
            out.writeByte(1).writeInt(drop[0]).writeInt(drop[1]);
        } else {
            out.writeByte(0);
        }
    }
}
