package ru.mibevex.ft.standin;

import java.time.LocalDate;
import java.util.List;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.LuckyDiceActionRequest;
import ru.mibevex.ft.adapters.net.codec.LuckyDiceStateDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Lucky dice (5627 the state, 5628 an action): a board of 62 cells walked with a die, three free
 * and three gold throws a day (a gold throw chooses its number). Every sixth cell holds a chest
 * (its goods claimed with action 4), every tenth a fight (action 5, a battle of instance 4350 that
 * the stronger side wins; a win's reward comes by mail), the last one the finish (its goods claimed,
 * the walk starts again). An action on an old revision or one not allowed answers the state with result 1.
 */
final class LuckyDiceArea implements Area {

    static final int ROLL_FREE = 1;
    static final int ROLL_GOLD = 2;
    static final int CLAIM = 4;
    static final int FIGHT = 5;
    static final int FINISH = 61;
    static final int THROWS = 3;
    static final int GOLD_COST = 10;
    static final int CHEST = 1;
    static final int BATTLE = 2;
    static final int PENDING_FINISH = 4;
    static final int CELL_FINISH = 8;
    static final int BATTLE_INSTANCE = 4350;
    /** A won fight's mail: this much silver a level of the character, and a chest's goods. */
    static final int WIN_SILVER = 100;

    /** A character's walk. */
    static final class Dice {
        int revision = 1;
        int position;
        int free = THROWS;
        int gold = THROWS;
        int lastRoll;
        int pending;
        int lastFight;
        LocalDate day = LocalDate.now(World.MOSCOW);
    }

    private final World world;
    private final Random random = new Random();

    LuckyDiceArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(LuckyDiceStateDecoder.PROTOCOL_ID, (client, in) -> send(client, 0));
        handlers.on(LuckyDiceActionRequest.PROTOCOL_ID, this::action);
    }

    private Dice dice(Actor actor) {
        if (actor.dice == null) {
            actor.dice = new Dice();
        }
        Dice dice = actor.dice;
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (!today.equals(dice.day)) {
            dice.day = today;
            dice.free = THROWS;
            dice.gold = THROWS;
        }
        return dice;
    }

    static int cell(int position) {
        if (position == FINISH) {
            return CELL_FINISH;
        }
        return (position > 0 && position % 6 == 0 ? CHEST : 0) | (position > 0 && position % 10 == 0 ? BATTLE : 0);
    }

    /** action (u8), value (u8: a gold throw's number), revision the client saw. */
    private void action(Client client, ByteReader in) {
        int action = in.readUnsignedByte();
        int value = in.readUnsignedByte();
        int revision = in.readInt();
        Actor actor = client.actor;
        Dice dice = dice(actor);
        boolean done = revision == dice.revision;
        if (done && (action == ROLL_FREE || action == ROLL_GOLD)) {
            done = dice.position < FINISH && (action == ROLL_FREE ? dice.free > 0
                    : dice.gold > 0 && value >= 1 && value <= 6 && actor.gold >= GOLD_COST);
            if (done) {
                if (action == ROLL_FREE) {
                    dice.free--;
                    dice.lastRoll = 1 + random.nextInt(6);
                } else {
                    dice.gold--;
                    actor.gold -= GOLD_COST;
                    dice.lastRoll = value;
                    PlayerArea.sendPlayerInfo(client);
                }
                dice.position = Math.min(FINISH, dice.position + dice.lastRoll);
                int cell = cell(dice.position);
                dice.pending = (cell & (CHEST | BATTLE)) | (cell == CELL_FINISH ? PENDING_FINISH : 0);
            }
        } else if (done && action == CLAIM) {
            done = (dice.pending & (CHEST | PENDING_FINISH)) != 0 && give(client, dice.pending);
            if (done) {
                if ((dice.pending & PENDING_FINISH) != 0) {
                    dice.position = 0;
                }
                dice.pending &= BATTLE;
            }
        } else if (done && action == FIGHT) {
            done = (dice.pending & BATTLE) != 0;
            if (done) {
                List<Integer> enemies = world.data.ids("enemies", "id");
                int enemy = enemies.isEmpty() ? 0 : enemies.get(0);
                // the field's guard against the character, the stronger side winning: 1 won, 2 lost
                boolean won = BattleArea.wins(world.data, actor, new int[] {enemy});
                // the dice's instance of the character's map, else its first
                int instance = BattleArea.instanceOn(world.data, actor.mapId, BATTLE_INSTANCE, BATTLE_INSTANCE + 9);
                BattleArea.sendBattle(client, 0, Math.max(instance, BATTLE_INSTANCE), "Страж поля", enemy,
                        false, won, 0, false, 0, new int[] {0, 0});
                dice.pending &= ~BATTLE;
                dice.lastFight = won ? 1 : 2;
                if (won) {
                    int[] goods = rewards(CHEST);
                    world.area(MailArea.class).post(actor, "Кости удачи", "Награда за победу над стражем поля.",
                            WIN_SILVER * actor.level, goods[0], goods[1]);
                }
            }
        } else {
            // Skipping a cooldown: throws have none.
            done = false;
        }
        if (done) {
            dice.revision++;
        }
        send(client, done ? 0 : 1);
    }

    /** A chest's or the finish's goods into the bag; false when the bag is full. */
    private boolean give(Client client, int pending) {
        int[] goods = rewards(pending);
        Actor actor = client.actor;
        if (!BagArea.give(world.data, actor, goods[0], goods[1])) {
            client.alert(BagArea.BAG_FULL);
            return false;
        }
        BagArea.sendBag(world.data, client, actor.bag);
        return true;
    }

    /** The first of the game data's goods for a chest, the second (five of it) for the finish. */
    private int[] rewards(int pending) {
        List<Integer> goods = ShopArea.goods(world.data);
        boolean finish = (pending & PENDING_FINISH) != 0;
        int index = finish && goods.size() > 1 ? 1 : 0;
        return goods.isEmpty() ? new int[] {0, 0} : new int[] {goods.get(index), finish ? 5 : 1};
    }

    /** The state as LuckyDiceStateDecoder reads it, to its last byte. */
    private void send(Client client, int result) {
        Dice dice = dice(client.actor);
        ByteWriter out = new ByteWriter();
        out.writeByte(1).writeByte(result).writeInt(dice.revision);
        out.writeByte(dice.position).writeByte(dice.free).writeByte(dice.gold).writeByte(dice.lastRoll);
        out.writeByte(dice.pending).writeByte(dice.lastFight);
        out.writeInt(GOLD_COST).writeInt(0);
        out.writeLong(System.currentTimeMillis()).writeLong(0);
        out.writeLong(dice.day.plusDays(1).atStartOfDay().toEpochSecond(World.MOSCOW) * 1000);
        int cells = 0;
        for (int position = 0; position <= FINISH; position++) {
            cells += cell(position) != 0 ? 1 : 0;
        }
        out.writeByte(cells);
        for (int position = 0; position <= FINISH; position++) {
            if (cell(position) != 0) {
                out.writeByte(position).writeByte(cell(position));
            }
        }
        writeGoods(out, (dice.pending & CHEST) != 0 ? rewards(CHEST) : null);
        // the first of the four boards
        out.writeByte(0);
        writeGoods(out, rewards(PENDING_FINISH));
        client.send(LuckyDiceStateDecoder.PROTOCOL_ID, out);
    }

    private static void writeGoods(ByteWriter out, int[] goods) {
        if (goods == null || goods[1] <= 0) {
            out.writeByte(0);
        } else {
            out.writeByte(1).writeInt(goods[0]).writeInt(goods[1]);
        }
    }
}
