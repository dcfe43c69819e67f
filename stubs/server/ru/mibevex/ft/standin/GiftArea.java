package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.adapters.net.codec.ActivityListDecoder;

import ru.mibevex.ft.adapters.net.codec.CashGiftRequest;
import ru.mibevex.ft.adapters.net.codec.CashGiftStateDecoder;
import ru.mibevex.ft.adapters.net.codec.CdKeyRequest;
import ru.mibevex.ft.adapters.net.codec.DailySignClaimRequest;
import ru.mibevex.ft.adapters.net.codec.DailySignDecoder;
import ru.mibevex.ft.adapters.net.codec.FightActivityDecoder;
import ru.mibevex.ft.adapters.net.codec.FightGiftClaimRequest;
import ru.mibevex.ft.adapters.net.codec.FightPointDecoder;
import ru.mibevex.ft.adapters.net.codec.FightPointRequest;
import ru.mibevex.ft.adapters.net.codec.FirstCashAwardRequest;
import ru.mibevex.ft.adapters.net.codec.GetGiftRequest;
import ru.mibevex.ft.adapters.net.codec.GiftRechargeClaimRequest;
import ru.mibevex.ft.adapters.net.codec.GiftRechargeDecoder;
import ru.mibevex.ft.adapters.net.codec.TimeGiftDecoder;
import ru.mibevex.ft.adapters.net.codec.VipAwardListDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.FightActTier;
import ru.mibevex.ft.domain.entity.RankMode;

/**
 * Gifts and the activities' states: the online gift (2400, the game data's {@code timeGift} in
 * turn, each after its minutes), the daily sign (2600, the {@code signs} day's drop), the fight
 * breakdown (5000), the open-server power race (3605, sent with the partner list, whose power it reads: the
 * character's place on the power board, the game data's fightAct main tier due once that power reaches its
 * value and the tier whose no is the place; each claimed once for its items, from level 20, the window's
 * condition) and recharge gifts (3604), the cash gift
 * calendar (3608). Whatever needs money paid (first recharge, VIP awards, recharge gifts) stays
 * unpaid: nothing of it is ever due. The day's activities (3600) are the game data's {@code activity}
 * rows whose {@code days} hold today's weekday; a gift code (3602) of the game data's {@code cdKeys}
 * gives its items once a character, any other is refused.
 */
final class GiftArea implements Area {

    static final String UNPAID = "Сначала пополните счёт";
    static final String NO_CODE = "Код не найден";
    static final String CODE_USED = "Код уже использован";
    static final String CODE_DONE = "Код активирован";
    static final String SIGNED = "Сегодня вы уже отметились";
    static final String NOT_YET = "Подарок ещё не готов";
    static final int RECHARGE_TIERS = 4;
    static final int CASH_DAYS = 7;
    static final long DAY_MS = 86_400_000L;

    /** A character's online gift and sign state. */
    static final class Gifts {
        /** The timeGift row next claimed (its index), and when it is ready (ms). */
        int next;
        long readyAt;
        int signTimes;
        boolean signedToday;
        /** The gift codes this character has used. */
        final Set<String> codes = new HashSet<>();
    }

    private final World world;
    /** The cash gift's second day: the stand-in's start. */
    private final long started = System.currentTimeMillis();

    GiftArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GetGiftRequest.PROTOCOL_ID, (client, in) -> claimOnlineGift(client));
        handlers.on(DailySignClaimRequest.PROTOCOL_ID, (client, in) -> sign(client));
        handlers.on(FirstCashAwardRequest.PROTOCOL_ID, (client, in) -> client.alert(UNPAID));
        handlers.on(CdKeyRequest.PROTOCOL_ID, this::redeem);
        handlers.on(GiftRechargeClaimRequest.PROTOCOL_ID, (client, in) -> sendRecharge(client));
        handlers.on(FightGiftClaimRequest.PROTOCOL_ID, this::claimFightRank);
        handlers.on(CashGiftRequest.PROTOCOL_ID, (client, in) -> sendCashGift(client));
        handlers.on(FightPointRequest.PROTOCOL_ID, (client, in) -> sendFightPoints(client));
    }

    @Override
    public void enter(Client client) {
        sendOnlineGift(client);
        sendSign(client);
        sendRecharge(client);
        sendCashGift(client);
        sendActivities(client);
        // The VIP levels whose award is due: none, as nothing is ever paid (the window lists each
        // level's award from the game data's vipLevels).
        client.send(VipAwardListDecoder.PROTOCOL_ID, new ByteWriter().writeInt(0));
    }

    /** Today's activities: id, open, not joined, no reward. */
    private void sendActivities(Client client) {
        int today = LocalDate.now(World.MOSCOW).getDayOfWeek().getValue();
        ByteWriter rows = new ByteWriter();
        int count = 0;
        for (JsonValue row : ShopArea.rows(world.data, "activity")) {
            JsonValue days = row.get("days");
            for (int day : days == null ? new int[0] : days.asIntArray()) {
                if (day == today) {
                    rows.writeInt(row.getInt("id", 0)).writeInt(1).writeInt(0).writeInt(0);
                    count++;
                }
            }
        }
        client.send(ActivityListDecoder.PROTOCOL_ID, new ByteWriter().writeInt(count).writeBytes(rows.toByteArray()));
    }

    /** activity id, code: a known code not yet used by the character gives its items. */
    private void redeem(Client client, ByteReader in) {
        in.readInt();
        String code = in.readUTF().trim();
        JsonValue key = null;
        for (JsonValue row : ShopArea.rows(world.data, "cdKeys")) {
            if (row.getString("key", "").equalsIgnoreCase(code)) {
                key = row;
            }
        }
        Gifts gifts = gifts(client.actor);
        if (key == null) {
            client.alert(NO_CODE);
        } else if (!gifts.codes.add(key.getString("key"))) {
            client.alert(CODE_USED);
        } else {
            int[] items = key.get("items") == null ? new int[0] : key.get("items").asIntArray();
            for (int i = 0; i + 1 < items.length; i += 2) {
                BagArea.give(world.data, client.actor, items[i], items[i + 1]);
            }
            BagArea.sendBag(world.data, client, client.actor.bag);
            client.alert(CODE_DONE);
        }
    }

    private Gifts gifts(Actor actor) {
        if (actor.gifts == null) {
            actor.gifts = new Gifts();
            actor.gifts.readyAt = System.currentTimeMillis() + minutes(0) * 60_000L;
        }
        return actor.gifts;
    }

    private int minutes(int index) {
        List<JsonValue> rows = ShopArea.rows(world.data, "timeGift");
        return index < rows.size() ? rows.get(index).getInt("minutes", 0) : 0;
    }

    /** The next online gift and how long until it is ready; id -1 when all are taken. */
    private void sendOnlineGift(Client client) {
        Gifts gifts = gifts(client.actor);
        List<JsonValue> rows = ShopArea.rows(world.data, "timeGift");
        int id = gifts.next < rows.size() ? rows.get(gifts.next).getInt("id", 0) : -1;
        long delay = Math.max(0, gifts.readyAt - System.currentTimeMillis());
        client.send(TimeGiftDecoder.PROTOCOL_ID, new ByteWriter().writeInt(id).writeInt((int) delay));
    }

    /** The ready online gift's items; the next one starts counting. */
    private void claimOnlineGift(Client client) {
        Gifts gifts = gifts(client.actor);
        List<JsonValue> rows = ShopArea.rows(world.data, "timeGift");
        if (gifts.next >= rows.size() || System.currentTimeMillis() < gifts.readyAt) {
            client.alert(NOT_YET);
            sendOnlineGift(client);
            return;
        }
        JsonValue items = rows.get(gifts.next).get("items");
        for (JsonValue item = items == null ? null : items.child; item != null; item = item.next) {
            BagArea.give(world.data, client.actor, item.getInt("item", 0), item.getInt("count", 0));
        }
        gifts.next++;
        gifts.readyAt = System.currentTimeMillis() + minutes(gifts.next) * 60_000L;
        BagArea.sendBag(world.data, client, client.actor.bag);
        sendOnlineGift(client);
    }

    private void sendSign(Client client) {
        Gifts gifts = gifts(client.actor);
        client.send(DailySignDecoder.PROTOCOL_ID, new ByteWriter().writeInt(gifts.signTimes)
                .writeInt(gifts.signedToday ? 1 : 0));
    }

    /** Today's sign: one more day signed and that day's drop (item and count pairs). */
    private void sign(Client client) {
        Gifts gifts = gifts(client.actor);
        if (gifts.signedToday) {
            client.alert(SIGNED);
            sendSign(client);
            return;
        }
        gifts.signedToday = true;
        gifts.signTimes++;
        List<JsonValue> days = ShopArea.rows(world.data, "signs");
        if (!days.isEmpty()) {
            JsonValue drop = days.get((gifts.signTimes - 1) % days.size()).get("drop");
            for (int i = 0; drop != null && i + 1 < drop.size; i += 2) {
                BagArea.give(world.data, client.actor, drop.getInt(i), drop.getInt(i + 1));
            }
        }
        BagArea.sendBag(world.data, client, client.actor.bag);
        sendSign(client);
    }

    /** The recharge gift tiers: none reached, as nothing is ever paid. */
    private void sendRecharge(Client client) {
        ByteWriter out = new ByteWriter().writeInt(RECHARGE_TIERS);
        for (int i = 0; i < RECHARGE_TIERS; i++) {
            out.writeInt(0);
        }
        client.send(GiftRechargeDecoder.PROTOCOL_ID, out);
    }

    /** The power race: the character's place, the race's end, the main tier due (1) or not, the place's tier due or 0. */
    static void sendFightRank(World world, Client client) {
        int place = world.area(RankArea.class).place(client.actor, RankMode.POWER.mode());
        client.send(FightActivityDecoder.PROTOCOL_ID, new ByteWriter().writeInt(place)
                .writeLong(System.currentTimeMillis() + 7 * DAY_MS)
                .writeInt(fightTier(world, client.actor, FightActTier.MAIN_NO, place) == null ? 0 : 1)
                .writeInt(fightTier(world, client.actor, place, place) == null ? 0 : place));
    }

    /** The fightAct tier of this no when it is due to the character at this place of the power race, else null. */
    private static JsonValue fightTier(World world, Actor actor, int no, int place) {
        JsonValue tier = world.data.row("fightAct", "no", no);
        if (actor.fightRace == null) {
            actor.fightRace = new HashSet<>();
        }
        RankArea board = world.area(RankArea.class);
        boolean reached = tier != null && (no == FightActTier.MAIN_NO
                ? board.value(actor, RankMode.POWER.mode()) >= tier.getInt("value", 0)
                : no == place);
        return reached && actor.level >= EventArea.RACE_LEVEL && !actor.fightRace.contains(no) ? tier : null;
    }

    /** tier: its items go to the bag when it is due. */
    private void claimFightRank(Client client, ByteReader in) {
        int no = in.readInt();
        Actor actor = client.actor;
        int place = world.area(RankArea.class).place(actor, RankMode.POWER.mode());
        JsonValue tier = fightTier(world, actor, no, place);
        int[] items = tier == null || tier.get("items") == null ? new int[0] : tier.get("items").asIntArray();
        if (tier != null && BagArea.giveAll(world.data, client, items)) {
            actor.fightRace.add(no);
        }
        sendFightRank(world, client);
    }

    /** The cash gift week: begun the day before the stand-in started, its time left counting down; nothing paid on any day. */
    private void sendCashGift(Client client) {
        long end = started + (CASH_DAYS - 1) * DAY_MS;
        ByteWriter out = new ByteWriter().writeLong(started - DAY_MS).writeLong(end);
        out.writeLong(Math.max(0, end - System.currentTimeMillis())).writeInt(2).writeInt(CASH_DAYS);
        for (int day = 1; day <= CASH_DAYS; day++) {
            out.writeInt(day).writeInt(0);
        }
        client.send(CashGiftStateDecoder.PROTOCOL_ID, out);
    }

    /**
     * The fight breakdown's rows: the client folds the rows after the first 14, ten columns each;
     * one for the hero's level and one for its worn equipment's strengthen levels.
     */
    private void sendFightPoints(Client client) {
        Actor actor = client.actor;
        int equipment = 0;
        for (Bag.Stack stack : EquipArea.worn(actor).slots.values()) {
            equipment += 10 + stack.level;
        }
        ByteWriter out = new ByteWriter().writeInt(16);
        for (int row = 0; row < 14; row++) {
            for (int column = 0; column < 10; column++) {
                out.writeInt(0);
            }
        }
        int level = actor.level;
        int[][] rows = {{level * 10, level * 5, level * 5, level * 3, level * 3, level * 2, 0, 0, level, 0},
            {equipment, 0, 0, equipment, equipment, 0, 0, 0, 0, 0}};
        for (int[] row : rows) {
            for (int value : row) {
                out.writeInt(value);
            }
        }
        client.send(FightPointDecoder.PROTOCOL_ID, out);
    }
}
