package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.adapters.net.codec.ArenaInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.ArenaRankPageDecoder;
import ru.mibevex.ft.adapters.net.codec.ArenaRankPageRequest;
import ru.mibevex.ft.adapters.net.codec.ArenaRecordListRequest;
import ru.mibevex.ft.adapters.net.codec.BuyChallengeTimesRequest;
import ru.mibevex.ft.adapters.net.codec.ChallengeRivalRequest;
import ru.mibevex.ft.adapters.net.codec.ClaimArenaPrizeRequest;
import ru.mibevex.ft.adapters.net.codec.FightRecordListDecoder;
import ru.mibevex.ft.adapters.net.codec.RefreshRivalsRequest;
import ru.mibevex.ft.adapters.net.codec.ReplayArenaFightRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The arena: one ranking of the characters (each joins at the bottom on entering the world) and,
 * below them at the start, fighters made from the game data's roles. A character challenges the
 * five ranked above it (ArenaInfo 1400), decided by the two sides' strength (BattleArea), and a
 * win takes the beaten one's place; its fights are its
 * records (901), the ranking is paged (1408), and win chests and attempts are bought or claimed.
 */
final class ArenaArea implements Area {

    /** Attempts a day before buying, and the arena's chests (the client's own numbers). */
    static final int BASE_TIMES = 15;
    static final int BOXES = 5;
    static final int RIVALS = 5;
    static final int PAGE_ROWS = 10;
    /** The fight mode and record list mode of the arena. */
    static final int ARENA_MODE = 1;
    static final String NO_TIMES = "Попытки на сегодня закончились";
    static final String NOT_YET = "Награда ещё не доступна";

    /** A character's arena day and its fights. */
    static final class Record {
        int wins;
        int times;
        int maxTimes = BASE_TIMES;
        int totalWins;
        int totalTimes;
        final boolean[] boxes = new boolean[BOXES];
        final Set<String> beaten = new HashSet<>();
        final List<Fight> fights = new ArrayList<>();
    }

    /** One fight of the records, replayed as it was. */
    static final class Fight {
        final String attacker;
        final String defender;
        final int defenderHead;
        final long time;
        final boolean attackerWon;

        Fight(String attacker, String defender, int defenderHead, long time, boolean attackerWon) {
            this.attacker = attacker;
            this.defender = defender;
            this.defenderHead = defenderHead;
            this.time = time;
            this.attackerWon = attackerWon;
        }
    }

    private final World world;
    private final List<RankEntry> ranking = new ArrayList<>();

    ArenaArea(World world) {
        this.world = world;
        // Fighters from the roles no player plays (a player's role is below 8), levels 1 up.
        for (JsonValue role : ShopArea.rows(world.data, "roles")) {
            int id = role.getInt("role");
            if (id >= 8 && ranking.size() < RIVALS) {
                ranking.add(new RankEntry("arena-" + id, role.getString("name", String.valueOf(id)), id,
                        ranking.size() + 1, null));
            }
        }
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ChallengeRivalRequest.PROTOCOL_ID, this::challenge);
        handlers.on(BuyChallengeTimesRequest.PROTOCOL_ID, (client, in) -> buyTimes(client));
        handlers.on(RefreshRivalsRequest.PROTOCOL_ID, (client, in) -> sendInfo(client));
        handlers.on(ClaimArenaPrizeRequest.PROTOCOL_ID, this::claim);
        handlers.on(ArenaRecordListRequest.PROTOCOL_ID, (client, in) -> sendRecords(client));
        handlers.on(ReplayArenaFightRequest.PROTOCOL_ID, this::replay);
        handlers.on(ArenaRankPageRequest.PROTOCOL_ID, this::rankPage);
    }

    @Override
    public void enter(Client client) {
        sendInfo(client);
    }

    private Record record(Actor actor) {
        if (actor.arena == null) {
            actor.arena = new Record();
        }
        return actor.arena;
    }

    /** The character's place, from 0; a character new to the arena joins at the bottom. */
    private int place(Actor actor) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).actor == actor) {
                return i;
            }
        }
        ranking.add(new RankEntry(actor));
        return ranking.size() - 1;
    }

    /** A ranked fighter who is no character, as a character of its role at its level; else null. */
    Actor fighter(String id) {
        for (RankEntry entry : ranking) {
            if (entry.actor == null && entry.id.equals(id)) {
                JsonValue role = world.data.row("roles", "role", entry.mageId);
                Actor fighter = new Actor(entry.id, entry.name, entry.mageId, 0,
                        role == null ? 0 : role.getInt("job", 0));
                fighter.level = entry.level;
                return fighter;
            }
        }
        return null;
    }

    /** The five ranked just above the character (below it, for the first places). */
    private List<Integer> rivals(Actor actor) {
        int place = place(actor);
        int from = Math.max(0, Math.min(place - RIVALS, ranking.size() - RIVALS - 1));
        List<Integer> rivals = new ArrayList<>();
        for (int i = from; i < ranking.size() && rivals.size() < RIVALS; i++) {
            if (i != place) {
                rivals.add(i);
            }
        }
        return rivals;
    }

    /** ArenaInfo in ArenaInfoDecoder's order; places are numbered from 0, as the arena screen reads them. */
    private void sendInfo(Client client) {
        Actor actor = client.actor;
        Record record = record(actor);
        ByteWriter out = new ByteWriter();
        out.writeInt(place(actor)).writeInt(record.wins).writeInt(record.times).writeInt(record.maxTimes);
        out.writeInt(record.totalWins).writeInt(record.totalTimes);
        for (boolean box : record.boxes) {
            out.writeInt(box ? 1 : 0);
        }
        // no rank prize waiting
        out.writeInt(0);
        List<Integer> rivals = rivals(actor);
        out.writeInt(rivals.size());
        for (int place : rivals) {
            RankEntry rival = ranking.get(place);
            out.writeInt(place).writeUTF(rival.id).writeUTF(rival.name).writeInt(rival.mageId);
            out.writeInt(rival.level()).writeInt(record.beaten.contains(rival.id) ? 1 : 0);
        }
        // no freeze, no refresh wait
        out.writeInt(0).writeInt(0);
        client.send(ArenaInfoDecoder.PROTOCOL_ID, out);
    }

    /**
     * place, mode: a challenge of the rival at that place, or (mode 2) the end of a freeze, which
     * never starts here. The stronger side wins (BattleArea); a winner takes the rival's place
     * when it was above, and the fight becomes a record of both.
     */
    private void challenge(Client client, ByteReader in) {
        int index = in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        Record record = record(actor);
        if (mode != ChallengeRivalRequest.MODE_CHALLENGE || !rivals(actor).contains(index)) {
            sendInfo(client);
            return;
        }
        if (record.times >= record.maxTimes) {
            client.alert(NO_TIMES);
            return;
        }
        RankEntry rival = ranking.get(index);
        boolean won = BattleArea.beats(BattleArea.side(world.data, actor), rival.actor != null
                ? BattleArea.side(world.data, rival.actor) : BattleArea.side(world.data, rival.mageId, rival.level()));
        record.times++;
        record.totalTimes++;
        if (won) {
            record.wins++;
            record.totalWins++;
            record.beaten.add(rival.id);
        }
        Fight fight = new Fight(actor.nick, rival.name, rival.mageId, System.currentTimeMillis(), won);
        record.fights.add(fight);
        if (rival.actor != null) {
            record(rival.actor).fights.add(fight);
        }
        int place = place(actor);
        if (won && index < place) {
            ranking.add(index, ranking.remove(place));
        }
        BattleArea.sendBattle(client, ARENA_MODE, BattleArea.field(world, client), rival.name, rival.mageId, true, won,
                0, false, 0, null);
        sendInfo(client);
    }

    /** One more attempt for gold: 5 for each bought so far (at least 5), as the client prices it. */
    private void buyTimes(Client client) {
        Record record = record(client.actor);
        int price = 5 * Math.max(1, record.maxTimes - BASE_TIMES + 1);
        if (client.actor.gold < price) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        client.actor.gold -= price;
        record.maxTimes++;
        PlayerArea.sendPlayerInfo(client);
        sendInfo(client);
    }

    /**
     * box: a win chest (0..4, the game data's arena rewards with a win count, in that order)
     * once today's wins reach it: its silver and item. Box 5, the rank prize, is never due.
     */
    private void claim(Client client, ByteReader in) {
        int box = in.readInt();
        Record record = record(client.actor);
        List<JsonValue> chests = new ArrayList<>();
        for (JsonValue reward : ShopArea.rows(world.data, "arenaRewards")) {
            if (reward.getInt("winTimes", 0) > 0) {
                chests.add(reward);
            }
        }
        chests.sort((a, b) -> a.getInt("winTimes", 0) - b.getInt("winTimes", 0));
        if (box < 0 || box >= Math.min(BOXES, chests.size()) || record.boxes[box]
                || record.wins < chests.get(box).getInt("winTimes", 0)) {
            client.alert(NOT_YET);
            return;
        }
        JsonValue chest = chests.get(box);
        int itemId = chest.getInt("itemId", -1);
        if (itemId > 0 && !BagArea.give(world.data, client.actor, itemId, 1)) {
            client.alert(BagArea.BAG_FULL);
            return;
        }
        record.boxes[box] = true;
        client.actor.silver += chest.getInt("silver", 0);
        BattleArea.afterReward(world, client, itemId > 0);
        sendInfo(client);
    }

    /** FightRecordList in the arena's mode: the character's fights, numbered from 0. */
    private void sendRecords(Client client) {
        Record record = record(client.actor);
        ByteWriter out = new ByteWriter();
        out.writeInt(ARENA_MODE).writeInt(0).writeInt(record.totalTimes).writeInt(record.totalWins);
        out.writeInt(record.fights.size());
        for (int i = 0; i < record.fights.size(); i++) {
            Fight fight = record.fights.get(i);
            out.writeInt(i).writeUTF(fight.attacker).writeUTF(fight.defender).writeLong(fight.time);
            out.writeInt(fight.attackerWon ? 0 : 1);
        }
        client.send(FightRecordListDecoder.PROTOCOL_ID, out);
    }

    /** record: that fight again (there is no champion fight, -1). */
    private void replay(Client client, ByteReader in) {
        int index = in.readInt();
        List<Fight> fights = record(client.actor).fights;
        if (index < 0 || index >= fights.size()) {
            client.alert(NOT_YET);
            return;
        }
        Fight fight = fights.get(index);
        BattleArea.sendBattle(client, ARENA_MODE, BattleArea.field(world, client), fight.defender, fight.defenderHead, true,
                fight.attackerWon, 0, false, 0, null);
    }

    /** page (from 1): ten places of the ranking, each with its power as the HUD adds it up. */
    private void rankPage(Client client, ByteReader in) {
        place(client.actor);
        int pages = Math.max(1, (ranking.size() + PAGE_ROWS - 1) / PAGE_ROWS);
        int page = Math.max(1, Math.min(pages, in.readInt()));
        ByteWriter out = new ByteWriter();
        int from = (page - 1) * PAGE_ROWS;
        int to = Math.min(ranking.size(), from + PAGE_ROWS);
        out.writeInt(page).writeInt(pages).writeInt(to - from);
        for (int i = from; i < to; i++) {
            RankEntry entry = ranking.get(i);
            Record record = entry.actor == null ? new Record() : record(entry.actor);
            // place (from 0), id, name, level, power, job, role, post level, wins, fights, no guild
            out.writeInt(i).writeUTF(entry.id).writeUTF(entry.name).writeInt(entry.level());
            out.writeInt((int) BattleArea.totalPower(world.data, entry.actor != null ? entry.actor : fighter(entry.id)));
            out.writeInt(entry.actor == null ? 0 : entry.actor.job).writeInt(entry.mageId);
            out.writeInt(0).writeInt(record.totalWins).writeInt(record.totalTimes).writeUTF("");
        }
        client.send(ArenaRankPageDecoder.PROTOCOL_ID, out);
    }
}
