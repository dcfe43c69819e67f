/*
 * Keeps a ladder of places in memory, seeded with ten non-player entries, and gives each character
 * a Sports record and a place at the foot of the ladder the first time any handler calls sports
 * for it. Each handler reads its arguments from the ByteReader, changes the caller's Sports, gold
 * or silver, and answers with one or more packets; the attempt, cooldown, reward and challenge
 * handlers end by sending the refreshed state through sendInfo. A challenge decides each of the
 * three fights from team sizes and RankEntry values, swaps the two places on two wins, and stores
 * the outcomes and the challenge id that playFight checks later. position counts places from 1, so
 * the code subtracts one wherever the client expects a place counted from 0.
 */
package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GmgBuyTimesRequest;
import ru.mibevex.ft.adapters.net.codec.GmgChallengeRequest;
import ru.mibevex.ft.adapters.net.codec.GmgClaimRewardRequest;
import ru.mibevex.ft.adapters.net.codec.GmgClearCooldownRequest;
import ru.mibevex.ft.adapters.net.codec.GmgInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgInfoRequest;
import ru.mibevex.ft.adapters.net.codec.GmgMatchResultDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentRequest;
import ru.mibevex.ft.adapters.net.codec.GmgPlayFightRequest;
import ru.mibevex.ft.adapters.net.codec.GmgRankPageDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgRankPageRequest;
import ru.mibevex.ft.adapters.net.codec.GmgRewardOfferDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgRewardTableDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgRewardTableRequest;
import ru.mibevex.ft.adapters.net.codec.GmgSetTeamRequest;
import ru.mibevex.ft.adapters.net.codec.GmgShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GmgShopListDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgShopListRequest;
import ru.mibevex.ft.adapters.net.codec.GmgTeamsDecoder;
import ru.mibevex.ft.adapters.net.codec.GmgTeamsRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.GmgPlan;

/**
 * World sports, a ladder of this server: its state with the five rivals above the character
 * (5300), the character's three teams (5310) and a rival's (5313), a challenge (5302) answered by
 * the match (5314) whose three fights are shown on request (5307, as battles), attempts bought
 * (5303), the cooldown cleared (5304), the rank pages (5308), the rank rewards (5315) and the
 * reward of the character's rank (5316, claimed with 5305), and the credit shop (5311/5312). Ten
 * non-player fighters hold the ladder at the start; a character joins at its foot. The client counts
 * places from 0 in the state, the match and its own rank of a page, from 1 in the page's rows.
 */
final class GmgArea implements Area {

    static final int MAX_TIMES = 5;
    static final int MAX_PURCHASES = 5;
    static final int BUY_COST = 10;
    static final int CLEAR_COST = 5;
    static final long COOLDOWN_MS = 5 * 60_000L;
    static final int SLOTS = 3;
    static final int RIVALS = 5;
    static final int ROWS = 10;
    static final int NONE = -1;
    static final int WIN_CREDITS = 10;
    static final int LOSE_CREDITS = 2;
    static final String NO_TIMES = "Попытки на сегодня закончились";
    static final String COOLDOWN = "Нужно подождать окончания перерыва";

    /** A character's world sports state. */
    static final class Sports {
        long credits;
        int times = MAX_TIMES;
        int purchases;
        int wins;
        int total;
        long cooldownUntil;
        int rewardState = 1;
        long challengeId;
        int[] outcome = new int[SLOTS];
        String rival = "";
        /** [slot][position] = role id, NONE for none (role 0 is a hero's). */
        final int[][] teams = new int[SLOTS][9];

        Sports() {
            for (int[] team : teams) {
                Arrays.fill(team, NONE);
            }
        }
    }

    private final World world;
    private final List<RankEntry> ladder = new ArrayList<>();
    private long nextChallenge = 1;

    GmgArea(World world) {
        this.world = world;
        List<Integer> roles = world.data.ids("roles", "role");
        for (int i = 0; i < 10; i++) {
            int mage = roles.isEmpty() ? 0 : roles.get(i % roles.size());
            ladder.add(new RankEntry("gmg-" + (i + 1), "Боец " + (i + 1), mage, 60 - 5 * i, null));
        }
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GmgInfoRequest.PROTOCOL_ID, (client, in) -> sendInfo(client));
        handlers.on(GmgChallengeRequest.PROTOCOL_ID, this::challenge);
        handlers.on(GmgBuyTimesRequest.PROTOCOL_ID, this::buyTimes);
        handlers.on(GmgClearCooldownRequest.PROTOCOL_ID, this::clearCooldown);
        handlers.on(GmgClaimRewardRequest.PROTOCOL_ID, this::claim);
        handlers.on(GmgPlayFightRequest.PROTOCOL_ID, this::playFight);
        handlers.on(GmgRankPageRequest.PROTOCOL_ID, this::rankPage);
        handlers.on(GmgSetTeamRequest.PROTOCOL_ID, this::setTeam);
        handlers.on(GmgTeamsRequest.PROTOCOL_ID, (client, in) -> sendTeams(client));
        handlers.on(GmgShopListRequest.PROTOCOL_ID, (client, in) -> sendShop(client, in.readInt()));
        handlers.on(GmgShopBuyRequest.PROTOCOL_ID, this::buy);
        handlers.on(GmgOpponentRequest.PROTOCOL_ID, this::opponent);
        handlers.on(GmgRewardTableRequest.PROTOCOL_ID, (client, in) -> sendRewardTable(client));
    }

    /** The character's state, made on first use: its hero in the first team, a place at the foot. */
    private Sports sports(Actor actor) {
        if (actor.sports == null) {
            actor.sports = new Sports();
            actor.sports.teams[0][GmgPlan.POSITIONS[0]] = actor.roleId;
            ladder.add(new RankEntry(actor));
        }
        return actor.sports;
    }

    private int position(Actor actor) {
        for (int i = 0; i < ladder.size(); i++) {
            if (ladder.get(i).id.equals(actor.id)) {
                return i + 1;
            }
        }
        return ladder.size();
    }

    private void sendInfo(Client client) {
        Actor actor = client.actor;
        Sports sports = sports(actor);
        int position = position(actor);
        long now = System.currentTimeMillis();
        ByteWriter out = new ByteWriter();
        out.writeByte(1);
        out.writeInt(1);
        out.writeInt(position - 1);
        out.writeLong(sports.credits);
        out.writeInt(sports.times).writeInt(MAX_TIMES);
        out.writeInt(sports.purchases).writeInt(MAX_PURCHASES);
        out.writeInt(BUY_COST * (sports.purchases + 1));
        out.writeInt(sports.wins).writeInt(sports.total);
        out.writeInt(sports.rewardState == 1 ? 1 : 0);
        out.writeLong(Math.max(0, sports.cooldownUntil - now));
        out.writeInt(CLEAR_COST);
        // the prize is handed out at the next midnight
        out.writeLong(86_400_000L - now % 86_400_000L);
        out.writeUTF("1");
        out.writeUTF(world.serverName);
        int from = Math.max(0, position - 1 - RIVALS);
        out.writeInt(position - 1 - from);
        for (int i = from; i < position - 1; i++) {
            RankEntry rival = ladder.get(i);
            out.writeInt(i);
            out.writeUTF(rival.id);
            out.writeUTF(rival.name);
            out.writeUTF("1");
            out.writeUTF(world.serverName);
            out.writeUTF(rival.actor == null || rival.actor.guild == null ? "" : rival.actor.guild.name);
            out.writeInt(rival.mageId);
            out.writeInt(0);
            out.writeInt(rival.level());
            out.writeLong(rival.value());
            // not beaten (a won challenge swaps the places, so no rival above is), not below
            out.writeInt(0);
            out.writeInt(0);
        }
        client.send(GmgInfoDecoder.PROTOCOL_ID, out);
        sendRewardOffer(client);
    }

    /**
     * index (the rival's place, from 0), rival: three fights of team against team, each won by the
     * stronger side; two won fights win the match and the places are swapped.
     */
    private void challenge(Client client, ByteReader in) {
        int index = in.readInt();
        String rivalId = in.readUTF();
        Actor actor = client.actor;
        Sports sports = sports(actor);
        if (sports.times <= 0) {
            client.alert(NO_TIMES);
            return;
        }
        if (sports.cooldownUntil > System.currentTimeMillis()) {
            client.alert(COOLDOWN);
            return;
        }
        int mine = position(actor);
        RankEntry rival = index >= 0 && index < mine - 1 ? ladder.get(index) : null;
        if (rival == null || !rival.id.equals(rivalId)) {
            sendInfo(client);
            return;
        }
        RankEntry me = ladder.get(mine - 1);
        sports.times--;
        sports.total++;
        sports.challengeId = nextChallenge++;
        sports.rival = rival.name;
        int wins = 0;
        int[][] rivalTeams = teams(rival);
        for (int slot = 0; slot < SLOTS; slot++) {
            // A filled team beats an empty one, and the rival's when the character's value is at least theirs.
            sports.outcome[slot] = members(sports.teams[slot]) > 0 && (members(rivalTeams[slot]) == 0
                    || me.value() >= rival.value() - 1_000L * slot) ? 0 : 1;
            wins += sports.outcome[slot] == 0 ? 1 : 0;
        }
        boolean win = wins >= 2;
        int newPosition = mine;
        if (win) {
            sports.wins++;
            ladder.set(index, me);
            ladder.set(mine - 1, rival);
            newPosition = index + 1;
        }
        int credits = win ? WIN_CREDITS : LOSE_CREDITS;
        sports.credits += credits;
        long silver = win ? 1_000 : 200;
        actor.silver += silver;
        sports.cooldownUntil = System.currentTimeMillis() + COOLDOWN_MS;
        ByteWriter out = new ByteWriter();
        out.writeLong(sports.challengeId);
        out.writeLong(System.currentTimeMillis());
        out.writeUTF(actor.nick).writeUTF(world.serverName);
        out.writeUTF(rival.name).writeUTF(world.serverName);
        out.writeInt(SLOTS);
        for (int slot = 0; slot < SLOTS; slot++) {
            // slot, winner (0 the challenger), the fight can be watched
            out.writeByte(slot).writeByte(sports.outcome[slot]).writeByte(1);
        }
        out.writeInt(wins).writeInt(SLOTS - wins);
        out.writeInt(win ? 1 : 0);
        // the places before and after, from 0
        out.writeInt(mine - 1).writeInt(newPosition - 1);
        out.writeInt(credits);
        out.writeLong(silver);
        out.writeInt(0);
        out.writeLong(COOLDOWN_MS);
        client.send(GmgMatchResultDecoder.PROTOCOL_ID, out);
        PlayerArea.sendPlayerInfo(client);
        sendInfo(client);
    }

    /** challenge, slot: that fight of the last match, as a battle. */
    private void playFight(Client client, ByteReader in) {
        long challengeId = in.readLong();
        int slot = in.readInt();
        Sports sports = sports(client.actor);
        if (challengeId != sports.challengeId || slot < 0 || slot >= SLOTS) {
            return;
        }
        List<Integer> roles = world.data.ids("roles", "role");
        BattleArea.sendBattle(client, 0, BattleArea.field(world, client), sports.rival, roles.isEmpty() ? 0 : roles.get(0), true,
                sports.outcome[slot] == 0, 0, false, 0, new int[] {0, 0});
    }

    private void buyTimes(Client client, ByteReader in) {
        Actor actor = client.actor;
        Sports sports = sports(actor);
        int cost = BUY_COST * (sports.purchases + 1);
        if (sports.purchases >= MAX_PURCHASES) {
            client.alert("Докупать попытки сегодня больше нельзя.");
        } else if (actor.gold < cost) {
            client.alert(BagArea.NO_GOLD);
        } else {
            actor.gold -= cost;
            sports.purchases++;
            sports.times++;
            PlayerArea.sendPlayerInfo(client);
        }
        sendInfo(client);
    }

    private void clearCooldown(Client client, ByteReader in) {
        Actor actor = client.actor;
        Sports sports = sports(actor);
        if (actor.gold < CLEAR_COST) {
            client.alert(BagArea.NO_GOLD);
        } else if (sports.cooldownUntil > System.currentTimeMillis()) {
            actor.gold -= CLEAR_COST;
            sports.cooldownUntil = 0;
            PlayerArea.sendPlayerInfo(client);
        }
        sendInfo(client);
    }

    /** The rank reward once a day: silver and credits by place. */
    private void claim(Client client, ByteReader in) {
        Actor actor = client.actor;
        Sports sports = sports(actor);
        if (sports.rewardState == 1) {
            sports.rewardState = 2;
            actor.silver += reward(position(actor));
            sports.credits += credit(position(actor));
            PlayerArea.sendPlayerInfo(client);
        }
        sendRewardOffer(client);
        sendInfo(client);
    }

    private void sendRewardOffer(Client client) {
        Sports sports = sports(client.actor);
        int position = position(client.actor);
        client.send(GmgRewardOfferDecoder.PROTOCOL_ID, new ByteWriter()
                .writeInt(sports.rewardState).writeInt(1).writeInt(position)
                .writeLong(reward(position)).writeInt(0).writeInt(0)
                .writeLong(credit(position)).writeInt(0));
    }

    private static long reward(int position) {
        return position <= 3 ? 20_000 : position <= 10 ? 10_000 : 5_000;
    }

    private static int credit(int position) {
        return position <= 3 ? 100 : position <= 10 ? 50 : 20;
    }

    /** The reward table: the places 1-3, 4-10 and the rest. */
    private void sendRewardTable(Client client) {
        int[][] bands = {{1, 3}, {4, 10}, {11, 9999}};
        ByteWriter out = new ByteWriter().writeInt(bands.length);
        for (int i = 0; i < bands.length; i++) {
            out.writeInt(i + 1).writeInt(bands[i][0]).writeInt(bands[i][1]);
            out.writeLong(reward(bands[i][0])).writeInt(0).writeInt(0).writeLong(credit(bands[i][0]));
            // no item, no chest
            out.writeInt(0).writeInt(0);
        }
        client.send(GmgRewardTableDecoder.PROTOCOL_ID, out);
    }

    /** page (from 1): ten places a page; the character's own rank counts from 0. */
    private void rankPage(Client client, ByteReader in) {
        int pages = Math.max(1, (ladder.size() + ROWS - 1) / ROWS);
        int page = Math.max(1, Math.min(pages, in.readInt()));
        int from = (page - 1) * ROWS;
        int to = Math.min(ladder.size(), from + ROWS);
        ByteWriter out = new ByteWriter().writeInt(page).writeInt(pages).writeInt(position(client.actor) - 1);
        out.writeInt(to - from);
        for (int i = from; i < to; i++) {
            RankEntry entry = ladder.get(i);
            Sports sports = entry.actor == null ? null : entry.actor.sports;
            out.writeInt(i + 1).writeUTF(entry.id).writeUTF(entry.name);
            out.writeUTF("1").writeUTF(world.serverName);
            out.writeUTF(entry.actor == null || entry.actor.guild == null ? "" : entry.actor.guild.name);
            out.writeInt(0).writeInt(entry.level()).writeLong(entry.value());
            out.writeInt(sports == null ? 0 : sports.wins).writeInt(sports == null ? 0 : sports.total);
        }
        client.send(GmgRankPageDecoder.PROTOCOL_ID, out);
    }

    /** slot (u8), role, position (u8, 0 the bench): the role moves to that place of that team. */
    private void setTeam(Client client, ByteReader in) {
        int slot = in.readUnsignedByte();
        int roleId = in.readInt();
        int position = in.readUnsignedByte();
        Sports sports = sports(client.actor);
        if (slot < SLOTS && position < 9) {
            for (int[] team : sports.teams) {
                for (int i = 0; i < team.length; i++) {
                    if (team[i] == roleId) {
                        team[i] = NONE;
                    }
                }
            }
            if (position != GmgPlan.BENCH) {
                sports.teams[slot][position] = roleId;
            }
        }
        sendTeams(client);
    }

    private void sendTeams(Client client) {
        Actor actor = client.actor;
        Sports sports = sports(actor);
        ByteWriter out = new ByteWriter();
        out.writeLong(1_000L * actor.level * count(sports.teams));
        out.writeInt(SLOTS);
        for (int slot = 0; slot < SLOTS; slot++) {
            int[] team = sports.teams[slot];
            int members = members(team);
            long value = 1_000L * actor.level * members;
            out.writeByte(slot).writeLong(value).writeLong(value / 10).writeLong(value / 20)
                    .writeLong(value).writeInt(members * 10).writeInt(members * 10);
            out.writeInt(members);
            for (int position = 0; position < team.length; position++) {
                if (team[position] != NONE) {
                    out.writeInt(team[position]).writeByte(position)
                            .writeByte(team[position] == actor.roleId ? 1 : 0);
                }
            }
        }
        client.send(GmgTeamsDecoder.PROTOCOL_ID, out);
    }

    static int count(int[][] teams) {
        int count = 0;
        for (int[] team : teams) {
            count += members(team);
        }
        return count;
    }

    private static int members(int[] team) {
        int members = 0;
        for (int role : team) {
            members += role != NONE ? 1 : 0;
        }
        return members;
    }

    /** A place's teams: a character's own, a non-player fighter alone in its first team, as a character starts. */
    static int[][] teams(RankEntry entry) {
        if (entry.actor != null) {
            return entry.actor.sports.teams;
        }
        int[][] teams = new Sports().teams;
        teams[0][GmgPlan.POSITIONS[0]] = entry.mageId;
        return teams;
    }

    /** A rival's teams beside the character's, each fighter worth 1,000 a level of its place. */
    private void opponent(Client client, ByteReader in) {
        String id = in.readUTF();
        Sports sports = sports(client.actor);
        RankEntry rival = null;
        for (RankEntry entry : ladder) {
            if (entry.id.equals(id)) {
                rival = entry;
            }
        }
        if (rival == null) {
            return;
        }
        ByteWriter out = new ByteWriter();
        out.writeUTF(rival.id).writeUTF(rival.name).writeUTF("1").writeUTF(world.serverName);
        int[][] teams = teams(rival);
        out.writeInt(rival.level()).writeLong(rival.value());
        stats(out, teams, rival.level());
        stats(out, sports.teams, client.actor.level);
        out.writeInt(count(teams));
        for (int slot = 0; slot < SLOTS; slot++) {
            for (int position = 0; position < teams[slot].length; position++) {
                int role = teams[slot][position];
                if (role != NONE) {
                    PartyArea.Mate mate = rival.actor == null ? null : PartyArea.mate(rival.actor, role);
                    out.writeByte(slot).writeByte(position).writeInt(role).writeUTF(mate == null ? rival.name : mate.name)
                            .writeInt(mate == null ? rival.level() : mate.level).writeLong(1_000L * rival.level());
                }
            }
        }
        client.send(GmgOpponentDecoder.PROTOCOL_ID, out);
    }

    /** Each team's fighters, each worth 1,000 a level. */
    private static void stats(ByteWriter out, int[][] teams, int level) {
        out.writeInt(SLOTS);
        for (int slot = 0; slot < SLOTS; slot++) {
            int members = members(teams[slot]);
            stat(out, slot, members, 1_000L * level * members);
        }
    }

    private static void stat(ByteWriter out, int slot, int roles, long value) {
        out.writeByte(slot).writeInt(roles).writeLong(value).writeLong(value / 10).writeLong(value / 20)
                .writeLong(value).writeInt(roles * 10).writeInt(roles * 10).writeInt(roles * 10)
                .writeInt(roles * 10).writeInt(roles * 10);
    }

    /** page: the credit shop, the game data's goods at 10 credits apiece. */
    private void sendShop(Client client, int page) {
        Sports sports = sports(client.actor);
        List<Integer> goods = ShopArea.goods(world.data);
        ByteWriter out = new ByteWriter().writeInt(1).writeInt(1).writeLong(sports.credits);
        out.writeInt(goods.size());
        for (int i = 0; i < goods.size(); i++) {
            out.writeInt(i + 1).writeInt(goods.get(i)).writeInt(1).writeLong(price(i));
            out.writeInt(0).writeInt(0).writeInt(1);
        }
        client.send(GmgShopListDecoder.PROTOCOL_ID, out);
    }

    private static long price(int index) {
        return 10L * (index + 1);
    }

    /** shop item: bought for credits into the bag. */
    private void buy(Client client, ByteReader in) {
        int shopItemId = in.readInt();
        Actor actor = client.actor;
        Sports sports = sports(actor);
        List<Integer> goods = ShopArea.goods(world.data);
        int index = shopItemId - 1;
        if (index < 0 || index >= goods.size()) {
            client.alert(ShopArea.NO_GOODS);
        } else if (sports.credits < price(index)) {
            client.alert("Недостаточно очков");
        } else if (!BagArea.give(world.data, actor, goods.get(index), 1)) {
            client.alert(BagArea.BAG_FULL);
        } else {
            sports.credits -= price(index);
            BagArea.sendBag(world.data, client, actor.bag);
        }
        sendShop(client, 1);
    }
}
