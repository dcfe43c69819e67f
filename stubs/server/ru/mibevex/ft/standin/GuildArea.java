package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.GuildAttackNo1Request;
import ru.mibevex.ft.adapters.net.codec.GuildBuffBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GuildBuffsDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildBuildRequest;
import ru.mibevex.ft.adapters.net.codec.GuildCaptainDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildCaptainRequest;
import ru.mibevex.ft.adapters.net.codec.GuildContributeRequest;
import ru.mibevex.ft.adapters.net.codec.GuildHallRequest;
import ru.mibevex.ft.adapters.net.codec.GuildHallStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildJoinRequest;
import ru.mibevex.ft.adapters.net.codec.GuildLeftDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildListDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildListRequest;
import ru.mibevex.ft.adapters.net.codec.GuildMemberActivityDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildMemberActivityRequest;
import ru.mibevex.ft.adapters.net.codec.GuildMemberDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildMemberRequest;
import ru.mibevex.ft.adapters.net.codec.GuildOfficerRequest;
import ru.mibevex.ft.adapters.net.codec.GuildOutRequest;
import ru.mibevex.ft.adapters.net.codec.GuildPosterDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildReputationRequest;
import ru.mibevex.ft.adapters.net.codec.GuildStrongDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildWelfareDecoder;
import ru.mibevex.ft.adapters.net.codec.GuildWelfareRequest;
import ru.mibevex.ft.adapters.net.codec.LabaResultDecoder;
import ru.mibevex.ft.adapters.net.codec.LabaStartRequest;
import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.OfferBoardTimerDecoder;
import ru.mibevex.ft.adapters.net.codec.RefreshOfferBoardRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Guilds: the list (1502), founding, joining and leaving one, its info (1500), members (1506),
 * officers (1517) and their presence (5594), officer operations (1507), contributions (1509), the
 * hall (1508: its map, where a guild's members see only each other, left for the map the member came
 * from once out of the guild; banquet 1512, the strongest mage 1516), the slot machine (1513), gifts
 * (1514/1519), buffs (1515), Namai reputation (5597) and the offer board's refresh (1510/1511).
 * Two guilds led by non-player masters exist from the start; such a guild takes an applicant at
 * once, and the first character to join it becomes its vice-master. An application to a guild led by
 * a player waits in the guild's list (1501, sent to its officers online) until an officer approves or
 * rejects it. Challenging the strongest mage (1516) fights the highest-level character of the guild.
 */
final class GuildArea implements Area {

    static final String NAME_TAKEN = "Гильдия с таким названием уже есть";
    static final String NO_GUILD = "Вы не состоите в гильдии";
    static final String IN_GUILD = "Вы уже состоите в гильдии";
    static final String FULL = "В гильдии нет свободных мест";
    static final String NO_SILVER = "Недостаточно серебра";
    static final String NO_CONTRIBUTION = "Недостаточно очков вклада";
    static final String NO_RIGHTS = "Это может только глава или заместитель";
    static final String NO_HALL = "Холл гильдии недоступен";
    static final String STRONGEST_SELF = "Ты уже сильнейший маг гильдии";
    static final String PARTY_HELD = "Сегодня банкет этого вида уже был";

    /** Job codes of GuildPlan. */
    static final int JOB_MASTER = 0;
    static final int JOB_VICE = 1;
    static final int JOB_MEMBER = 2;
    static final int ROWS = 10;
    /** The hall's map (GuildPlan.HALL_MAP). */
    static final int HALL_MAP = 10_000;
    /** Buff ids 0..5; the premium gift's price in gold. */
    static final int BUFFS = 6;
    /** The guild level row's bonus of each buff, as GuildBuffPlan.bonus reads it. */
    static final String[] BUFF_BONUSES = {"expBonus", "silverBonus", "elementBonus", "fameBonus", "oreBonus", "staminaBonus"};
    static final int PREMIUM_PRICE = 100;
    /** The Namai settlements whose reputation the guild window shows. */
    static final int[] SETTLEMENTS = {32106, 32102, 32108, 32129};
    /** Time to the offer board's next free refresh; the board's NPC and its places. */
    static final int OFFER_BOARD_MS = 3_600_000;
    static final int BOARD_NPC = 8;
    static final int BOARD_SLOTS = 4;
    /** LimitArea's index of the day's free board refreshes. */
    static final int FREE_REFRESHES = 3;

    /** One member: a character, or the non-player master of a starting guild. */
    static final class Member {
        final String id;
        final String name;
        final int mageId;
        final Actor actor;
        int job = JOB_MEMBER;
        int daily;
        int total;
        long lastSeen;
        int page = 1;
        int returnMap = -1;
        boolean freeGot;
        boolean premiumGot;
        boolean premiumBought;

        Member(String id, String name, int mageId, Actor actor) {
            this.id = id;
            this.name = name;
            this.mageId = mageId;
            this.actor = actor;
        }

        int level() {
            return actor == null ? 50 : actor.level;
        }

        int sex() {
            return actor == null ? 0 : actor.sex;
        }
    }

    /** One guild. */
    static final class Guild {
        final String id;
        /** The guild's number, for the messages that carry guilds as ints. */
        final int number;
        final String name;
        final int icon;
        int level = 1;
        int exp;
        int gold;
        int mate;
        String announcement = "";
        String greeting = "";
        final List<Member> members = new ArrayList<>();
        int partyStage;
        long partyEnds;
        /** The days of the last officers' banquet (types 1-2) and master's (3-4): one of each a day. */
        final LocalDate[] partyDays = new LocalDate[2];
        final long[] buffEnds = new long[BUFFS];
        final int[] buffBuys = new int[BUFFS];
        final Map<Integer, Integer> laba = new LinkedHashMap<>();
        final Map<Integer, Integer> reputation = new LinkedHashMap<>();
        /** The applicants waiting, with the time each applied. */
        final Map<Actor, Long> applications = new LinkedHashMap<>();

        Guild(int number, String name, int icon) {
            this.id = "guild-" + number;
            this.number = number;
            this.name = name;
            this.icon = icon;
        }

        Member master() {
            for (Member member : members) {
                if (member.job == JOB_MASTER) {
                    return member;
                }
            }
            return members.isEmpty() ? null : members.get(0);
        }

        Member member(String id) {
            for (Member member : members) {
                if (member.id.equals(id)) {
                    return member;
                }
            }
            return null;
        }
    }

    private final World world;
    private final List<Guild> guilds = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1;

    GuildArea(World world) {
        this.world = world;
        List<Integer> roles = world.data.ids("roles", "role");
        int mage = roles.isEmpty() ? 0 : roles.get(0);
        seed("Стражи рассвета", "Арвин", mage, 3, "Собираемся по вечерам.");
        seed("Вольные странники", "Мирна", mage, 2, "Принимаем всех.");
    }

    private void seed(String name, String master, int mageId, int level, String announcement) {
        Guild guild = new Guild(nextId++, name, 0);
        guild.level = level;
        guild.exp = 100 * level;
        guild.announcement = announcement;
        Member head = new Member(guild.id + "-master", master, mageId, null);
        head.job = JOB_MASTER;
        head.total = 500;
        guild.members.add(head);
        guild.reputation.put(SETTLEMENTS[0], 1_200);
        guild.reputation.put(SETTLEMENTS[1], 300);
        guilds.add(guild);
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GuildListRequest.PROTOCOL_ID, this::list);
        handlers.on(GuildBuildRequest.PROTOCOL_ID, this::build);
        handlers.on(GuildJoinRequest.PROTOCOL_ID, this::join);
        handlers.on(GuildOutRequest.PROTOCOL_ID, this::out);
        handlers.on(GuildMemberRequest.PROTOCOL_ID, this::members);
        handlers.on(GuildMemberActivityRequest.PROTOCOL_ID, this::activity);
        handlers.on(GuildCaptainRequest.PROTOCOL_ID, (client, in) -> sendOfficers(client));
        handlers.on(GuildOfficerRequest.PROTOCOL_ID, this::officer);
        handlers.on(GuildHallRequest.PROTOCOL_ID, this::hall);
        handlers.on(GuildContributeRequest.PROTOCOL_ID, this::contribute);
        handlers.on(GuildAttackNo1Request.PROTOCOL_ID, (client, in) -> challengeStrongest(client));
        handlers.on(LabaStartRequest.PROTOCOL_ID, this::laba);
        handlers.on(GuildWelfareRequest.PROTOCOL_ID, this::welfare);
        handlers.on(GuildBuffBuyRequest.PROTOCOL_ID, this::buff);
        handlers.on(GuildReputationRequest.PROTOCOL_ID, this::reputation);
        handlers.on(RefreshOfferBoardRequest.PROTOCOL_ID, this::refreshOfferBoard);
    }

    /** A member finds the guild, its greeting and buffs; one in the hall its strongest mage too, as the hall's entry sends. */
    @Override
    public void enter(Client client) {
        Guild guild = client.actor.guild;
        if (guild != null) {
            sendWhole(client, guild);
            if (client.actor.mapId == HALL_MAP) {
                sendStrongest(client);
            }
        }
    }

    @Override
    public void left(Client client) {
        Guild guild = client.actor.guild;
        Member member = guild == null ? null : guild.member(client.actor.id);
        if (member != null) {
            member.lastSeen = System.currentTimeMillis();
        }
    }

    /** page (from 1): ten guilds a page, by rank. */
    private void list(Client client, ByteReader in) {
        sendList(client, in.readInt());
    }

    private void sendList(Client client, int asked) {
        List<Guild> ranked = ranked();
        int pages = pages(ranked.size());
        int page = Math.max(1, Math.min(pages, asked));
        List<Guild> rows = page(ranked, page);
        ByteWriter out = new ByteWriter().writeInt(page).writeInt(pages).writeInt(rows.size());
        for (Guild guild : rows) {
            Member master = guild.master();
            out.writeUTF(guild.id);
            out.writeUTF(guild.name);
            out.writeUTF(master == null ? "" : master.name);
            out.writeUTF(master == null ? "" : master.name);
            out.writeInt(guild.level);
            out.writeInt(ranked.indexOf(guild) + 1);
            out.writeInt(guild.members.size());
            out.writeInt(guild.exp);
            out.writeUTF(guild.announcement);
        }
        client.send(GuildListDecoder.PROTOCOL_ID, out);
    }

    /** name, emblem: a new guild led by the character, for the game data's founding price. */
    private void build(Client client, ByteReader in) {
        String name = in.readUTF().trim();
        int icon = in.readInt();
        Actor actor = client.actor;
        if (actor.guild != null) {
            client.alert(IN_GUILD);
            return;
        }
        for (Guild guild : guilds) {
            if (guild.name.equalsIgnoreCase(name)) {
                client.alert(NAME_TAKEN);
                return;
            }
        }
        JsonValue costs = world.data.table("guildCosts");
        int level = costs == null ? 0 : costs.getInt("createLevel", 0);
        int silver = costs == null ? 0 : costs.getInt("createSilver", 0);
        int gold = costs == null ? 0 : costs.getInt("createGold", 0);
        if (name.isEmpty() || actor.level < level) {
            client.alert("Для создания гильдии нужен " + level + " уровень");
            return;
        }
        if (actor.silver < silver) {
            client.alert(NO_SILVER);
            return;
        }
        if (actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.silver -= silver;
        actor.gold -= gold;
        Guild guild = new Guild(nextId++, name, icon);
        guilds.add(guild);
        Member member = enlist(guild, actor);
        member.job = JOB_MASTER;
        PlayerArea.sendPlayerInfo(client);
        sendWhole(client, guild);
    }

    /** guild id: the application waits for an officer in a player's guild; another takes the applicant when there is room. */
    private void join(Client client, ByteReader in) {
        Guild guild = find(in.readUTF());
        Actor actor = client.actor;
        if (guild == null) {
            return;
        }
        if (actor.guild != null) {
            client.alert(IN_GUILD);
            return;
        }
        if (guild.members.size() >= capacity(guild)) {
            client.alert(FULL);
            return;
        }
        if (guild.master().actor != null) {
            guild.applications.putIfAbsent(actor, System.currentTimeMillis());
            sendApplications(guild);
            return;
        }
        Member member = enlist(guild, actor);
        // A non-player master makes the first character to join its vice-master.
        if (officers(guild).size() == 1) {
            member.job = JOB_VICE;
        }
        admitted(client, guild);
    }

    /** The joiner (when online) gets the guild, its members its new info and strongest mage. */
    private void admitted(Client client, Guild guild) {
        if (client != null) {
            sendWhole(client, guild);
        }
        broadcastInfo(guild, client);
        sendStrongest(guild);
        if (client != null) {
            // The list page holding the guild, which the joiner's open list shows with its new count.
            sendList(client, ranked().indexOf(guild) / ROWS + 1);
        }
    }

    private void out(Client client, ByteReader in) {
        Actor actor = client.actor;
        Guild guild = actor.guild;
        if (guild == null) {
            client.alert(NO_GUILD);
            return;
        }
        Member member = guild.member(actor.id);
        if (member != null && member.job == JOB_MASTER && guild.members.size() > 1) {
            client.alert("Глава не может покинуть гильдию: сначала передайте пост");
            return;
        }
        dismiss(guild, actor.id);
        client.send(GuildLeftDecoder.PROTOCOL_ID, new byte[0]);
    }

    /** page (from 1): ten members a page. */
    private void members(Client client, ByteReader in) {
        int page = in.readInt();
        Guild guild = client.actor.guild;
        if (guild == null) {
            return;
        }
        Member me = guild.member(client.actor.id);
        if (me != null) {
            me.page = page;
        }
        sendMembers(client, guild, page);
    }

    private void sendMembers(Client client, Guild guild, int page) {
        int pages = pages(guild.members.size());
        page = Math.max(1, Math.min(pages, page));
        List<Member> rows = page(guild.members, page);
        ByteWriter out = new ByteWriter().writeInt(page).writeInt(pages).writeInt(rows.size());
        for (Member member : rows) {
            member(out, member);
        }
        client.send(GuildMemberDecoder.PROTOCOL_ID, out);
    }

    /** page, request id: who of that page (0: the officers) is online and when each was last. */
    private void activity(Client client, ByteReader in) {
        int page = in.readInt();
        long requestId = in.readLong();
        Guild guild = client.actor.guild;
        if (guild == null || page < 0) {
            return;
        }
        int pages = pages(guild.members.size());
        List<Member> rows = page == 0 ? officers(guild) : page(guild.members, Math.min(page, pages));
        if (rows.size() > ROWS) {
            rows = rows.subList(0, ROWS);
        }
        ByteWriter out = new ByteWriter();
        out.writeInt(page);
        // Page 0 (the officers) is one page of its own.
        out.writeInt(page == 0 ? 0 : pages);
        out.writeLong(requestId);
        out.writeInt(rows.size());
        for (Member member : rows) {
            boolean online = online(member);
            out.writeUTF(member.id);
            out.writeByte(online ? 1 : 0);
            out.writeLong(online ? System.currentTimeMillis() : member.lastSeen);
        }
        client.send(GuildMemberActivityDecoder.PROTOCOL_ID, out);
    }

    private void sendOfficers(Client client) {
        Guild guild = client.actor.guild;
        if (guild == null) {
            return;
        }
        List<Member> officers = officers(guild);
        ByteWriter out = new ByteWriter().writeInt(officers.size());
        for (Member member : officers) {
            member(out, member);
        }
        client.send(GuildCaptainDecoder.PROTOCOL_ID, out);
    }

    /**
     * operation, target (a member's id, or the text of the announcement or greeting), param (the
     * banquet's stage).
     */
    private void officer(Client client, ByteReader in) {
        int operation = in.readInt();
        String target = in.readUTF();
        int param = in.readInt();
        Guild guild = client.actor.guild;
        Member me = guild == null ? null : guild.member(client.actor.id);
        if (me == null) {
            client.alert(NO_GUILD);
            return;
        }
        if (me.job == JOB_MEMBER) {
            client.alert(NO_RIGHTS);
            return;
        }
        switch (operation) {
            case GuildOfficerRequest.APPROVE:
            case GuildOfficerRequest.REJECT:
                decide(client, guild, operation == GuildOfficerRequest.APPROVE, target);
                return;
            case GuildOfficerRequest.AMEND:
                guild.announcement = target;
                break;
            case GuildOfficerRequest.PUBLISH:
                guild.greeting = target;
                for (Client member : online(guild)) {
                    sendGreeting(member, guild);
                }
                break;
            case GuildOfficerRequest.PARTY:
                party(client, guild, me, param);
                return;
            default:
                if (!appoint(client, guild, me, operation, target)) {
                    return;
                }
                break;
        }
        broadcastInfo(guild, null);
        sendMembers(client, guild, me.page);
        sendOfficers(client);
        sendApplications(guild);
    }

    /** The applicant joins when there is room (an applicant who joined another guild meanwhile leaves the list), or leaves it. */
    private void decide(Client client, Guild guild, boolean approve, String actorId) {
        Actor applicant = world.actor(actorId);
        if (!guild.applications.containsKey(applicant)) {
            return;
        }
        if (approve && applicant.guild == null && guild.members.size() >= capacity(guild)) {
            client.alert(FULL);
            return;
        }
        guild.applications.remove(applicant);
        if (approve && applicant.guild == null) {
            enlist(guild, applicant);
            admitted(world.online(applicant.id), guild);
            sendMembers(client, guild, guild.member(client.actor.id).page);
        }
        sendApplications(guild);
    }

    private void sendApplications(Guild guild) {
        for (Client member : online(guild)) {
            sendApplications(member, guild);
        }
    }

    /** The waiting applications, to an officer. */
    private static void sendApplications(Client client, Guild guild) {
        if (guild.member(client.actor.id).job == JOB_MEMBER) {
            return;
        }
        ByteWriter out = new ByteWriter().writeInt(guild.applications.size());
        for (Map.Entry<Actor, Long> entry : guild.applications.entrySet()) {
            Actor actor = entry.getKey();
            out.writeUTF(actor.id).writeUTF(actor.nick).writeInt(actor.roleId).writeInt(actor.level).writeLong(entry.getValue());
        }
        client.send(GuildPosterDecoder.PROTOCOL_ID, out);
    }

    /** Kick, promote, demote, transfer; false (with an alert) when it may not be done. */
    private boolean appoint(Client client, Guild guild, Member me, int operation, String target) {
        Member member = guild.member(target);
        if (member == null || member == me || member.job == JOB_MASTER) {
            client.alert("Эту операцию нельзя применить");
            return false;
        }
        boolean master = me.job == JOB_MASTER;
        switch (operation) {
            case GuildOfficerRequest.KICK:
                if (!master && member.job == JOB_VICE) {
                    client.alert("Заместитель не может исключить равного по должности");
                    return false;
                }
                dismiss(guild, member.id);
                Client kicked = member.actor == null ? null : world.online(member.actor.id);
                if (kicked != null) {
                    kicked.send(GuildLeftDecoder.PROTOCOL_ID, new byte[0]);
                }
                return true;
            case GuildOfficerRequest.PROMOTE:
            case GuildOfficerRequest.DEMOTE:
            case GuildOfficerRequest.TRANSFER:
                if (!master) {
                    client.alert("Это может только глава гильдии");
                    return false;
                }
                if (operation == GuildOfficerRequest.TRANSFER) {
                    member.job = JOB_MASTER;
                    me.job = JOB_VICE;
                } else {
                    member.job = operation == GuildOfficerRequest.PROMOTE ? JOB_VICE : JOB_MEMBER;
                }
                return true;
            default:
                return false;
        }
    }

    /** A banquet for the game data's price in contribution and gold, one of its kind a day; the hall sees it start. */
    private void party(Client client, Guild guild, Member me, int stage) {
        if (stage < 1 || stage > 4) {
            return;
        }
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (today.equals(guild.partyDays[(stage - 1) / 2])) {
            client.alert(PARTY_HELD);
            return;
        }
        JsonValue party = world.data.table("guildParty");
        int contribute = 0;
        int gold = 0;
        JsonValue tiers = party == null ? null : party.get("tiers");
        for (JsonValue tier = tiers == null ? null : tiers.child; tier != null; tier = tier.next) {
            if (tier.getInt("type", 0) == stage) {
                contribute = tier.getInt("contribute", 0);
                gold = tier.getInt("gold", 0);
            }
        }
        if (me.total < contribute) {
            client.alert(NO_CONTRIBUTION);
            return;
        }
        if (client.actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        me.daily -= contribute;
        me.total -= contribute;
        client.actor.gold -= gold;
        guild.partyDays[(stage - 1) / 2] = today;
        int seconds = party == null ? 0 : party.getInt("duration", 0);
        guild.partyStage = stage;
        // The banquet begins ten seconds after it is called and lasts the game data's duration.
        guild.partyEnds = System.currentTimeMillis() + (10L + Math.max(60, seconds)) * 1000L;
        PlayerArea.sendPlayerInfo(client);
        broadcastInfo(guild, null);
        for (Client member : online(guild)) {
            sendParty(member, guild);
        }
    }

    /**
     * type: 0 enters the hall (its map), 1 goes back to the map the character came from (the start map
     * once out of the guild).
     */
    private void hall(Client client, ByteReader in) {
        int type = in.readInt();
        Actor actor = client.actor;
        Guild guild = actor.guild;
        Member me = guild == null ? null : guild.member(actor.id);
        if (me == null && type == 0) {
            client.alert(NO_GUILD);
            return;
        }
        if (type == 0) {
            if (world.data.map(HALL_MAP) == null) {
                client.alert(NO_HALL);
                return;
            }
            if (actor.mapId != HALL_MAP) {
                me.returnMap = actor.mapId;
            }
            client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(HALL_MAP).writeInt(0));
            sendParty(client, guild);
            sendStrongest(guild);
        } else {
            MapFighter.sendBack(world, client, me == null ? -1 : me.returnMap);
        }
    }

    /** type (0 silver, 1 gold, 2 mate), amount: contribution points and guild experience. */
    private void contribute(Client client, ByteReader in) {
        int type = in.readInt();
        int num = in.readInt();
        Actor actor = client.actor;
        Guild guild = actor.guild;
        Member me = guild == null ? null : guild.member(actor.id);
        if (me == null || num < 1) {
            return;
        }
        int points;
        if (type == 0) {
            if (actor.silver < num) {
                client.alert(NO_SILVER);
                return;
            }
            actor.silver -= num;
            points = num / 10_000 * 10;
        } else if (type == 1) {
            if (actor.gold < num) {
                client.alert(BagArea.NO_GOLD);
                return;
            }
            actor.gold -= num;
            guild.gold += num;
            points = num * 10;
        } else {
            client.alert("Недостаточно материалов");
            return;
        }
        me.daily += points;
        me.total += points;
        PlayerArea.sendPlayerInfo(client);
        develop(guild, points);
    }

    /** The guild's development (its experience) grows by {@code points}: its level may rise, its members are told. */
    void develop(Guild guild, int points) {
        guild.exp += points;
        levelUp(guild);
        broadcastInfo(guild, null);
    }

    /** The game data's guild levels: experience past a level's nextExp raises it. */
    private void levelUp(Guild guild) {
        JsonValue levels = world.data.table("guildLevels");
        boolean raised = true;
        while (raised) {
            raised = false;
            for (JsonValue row = levels == null ? null : levels.child; row != null; row = row.next) {
                int next = row.getInt("nextExp", 0);
                if (row.getInt("level", 0) == guild.level && next > 0 && guild.exp >= next) {
                    guild.exp -= next;
                    guild.level++;
                    raised = true;
                    break;
                }
            }
        }
    }

    /** mode: 2 the day's totals, 0 one spin, 1 ten spins; a spin's symbols add to the totals. */
    private void laba(Client client, ByteReader in) {
        int mode = in.readInt();
        Guild guild = client.actor.guild;
        if (guild == null) {
            client.alert(NO_GUILD);
            return;
        }
        int spins = mode == 0 ? 1 : mode == 1 ? 10 : 0;
        ByteWriter out = new ByteWriter().writeInt(spins);
        for (int i = 0; i < spins; i++) {
            int[] roll = {random.nextInt(10), random.nextInt(10), random.nextInt(10)};
            for (int reel = 0; reel < 3; reel++) {
                out.writeInt(roll[reel]);
                if (firstIndex(roll, roll[reel]) == reel) {
                    pay(guild, roll[reel], appearances(roll, roll[reel]));
                }
            }
        }
        out.writeInt(guild.laba.size());
        for (Map.Entry<Integer, Integer> total : guild.laba.entrySet()) {
            out.writeInt(total.getKey());
            out.writeInt(total.getValue());
        }
        client.send(LabaResultDecoder.PROTOCOL_ID, out);
    }

    /** A symbol's prize from the game data's laba rows: its count, times 30 for three, 4 for two. */
    private void pay(Guild guild, int symbol, int appearances) {
        JsonValue rows = world.data.table("laba");
        for (JsonValue row = rows == null ? null : rows.child; row != null; row = row.next) {
            if (row.getInt("id", 0) == symbol) {
                int gain = row.getInt("count", 0) * (appearances >= 3 ? 30 : appearances == 2 ? 4 : 1);
                guild.laba.merge(row.getInt("type", 0), gain, Integer::sum);
            }
        }
    }

    private static int appearances(int[] roll, int symbol) {
        int count = 0;
        for (int value : roll) {
            if (value == symbol) {
                count++;
            }
        }
        return count;
    }

    private static int firstIndex(int[] roll, int symbol) {
        for (int i = 0; i < roll.length; i++) {
            if (roll[i] == symbol) {
                return i;
            }
        }
        return -1;
    }

    /**
     * type: 3 the state, 0 claims the free gift, 1 the premium one, 2 buys the premium one; a gift
     * is the game data's guildWelfare items for the guild's level.
     */
    private void welfare(Client client, ByteReader in) {
        int type = in.readInt();
        Actor actor = client.actor;
        Guild guild = actor.guild;
        Member me = guild == null ? null : guild.member(actor.id);
        if (me == null) {
            return;
        }
        if (type == 0 && !me.freeGot) {
            me.freeGot = BagArea.giveAll(world.data, client, gift(guild, "free"));
        } else if (type == 1 && me.premiumBought && !me.premiumGot) {
            me.premiumGot = BagArea.giveAll(world.data, client, gift(guild, "premium"));
        } else if (type == 2 && !me.premiumBought) {
            if (actor.gold < PREMIUM_PRICE) {
                client.alert(BagArea.NO_GOLD);
            } else {
                actor.gold -= PREMIUM_PRICE;
                me.premiumBought = true;
                PlayerArea.sendPlayerInfo(client);
            }
        }
        client.send(GuildWelfareDecoder.PROTOCOL_ID, new ByteWriter()
                .writeInt(Math.max(1, Math.min(20, guild.level)))
                .writeInt(me.freeGot ? 1 : 0)
                .writeInt(me.premiumGot ? 1 : 0)
                .writeInt(me.premiumBought ? 1 : 0)
                .writeInt(PREMIUM_PRICE));
    }

    /** The item and count pairs of the guild level's gift. */
    private int[] gift(Guild guild, String kind) {
        JsonValue packs = world.data.table("guildWelfare");
        int level = Math.max(1, Math.min(20, guild.level));
        for (JsonValue pack = packs == null ? null : packs.child; pack != null; pack = pack.next) {
            if (pack.getInt("level", 0) == level && pack.get(kind) != null) {
                return pack.get(kind).asIntArray();
            }
        }
        return new int[0];
    }

    /** buff id, price the client agreed to: the buff runs its full term for the table price. */
    private void buff(Client client, ByteReader in) {
        int id = in.readInt();
        Actor actor = client.actor;
        Guild guild = actor.guild;
        if (guild == null || id < 0 || id >= BUFFS) {
            return;
        }
        JsonValue row = world.data.row("guildBuffs", "id", id);
        int price = row == null ? 0 : row.getInt("price", 0);
        if (actor.silver < price) {
            client.alert(NO_SILVER);
            return;
        }
        actor.silver -= price;
        guild.buffEnds[id] = System.currentTimeMillis() + 60_000L * (row == null ? 0 : row.getInt("minutes", 0));
        guild.buffBuys[id]++;
        PlayerArea.sendPlayerInfo(client);
        for (Client member : online(guild)) {
            sendBuffs(member, guild);
        }
    }

    /** The guild's points in each Namai settlement (status 0), or status 1 without a guild. */
    private void reputation(Client client, ByteReader in) {
        Guild guild = client.actor.guild;
        ByteWriter out = new ByteWriter();
        if (guild == null) {
            out.writeByte(1).writeUTF("").writeInt(0);
        } else {
            out.writeByte(0).writeUTF(guild.id).writeInt(guild.reputation.size());
            for (Map.Entry<Integer, Integer> row : guild.reputation.entrySet()) {
                out.writeInt(row.getKey());
                out.writeInt(row.getValue());
            }
        }
        client.send(GuildReputationRequest.PROTOCOL_ID, out);
    }

    /**
     * The offer board is refreshed, free while the day's free refreshes last (LimitArea), then for
     * the bountyCosts' gold: it draws up to four of the missions open at its NPC anew; the time to
     * the next free refresh starts again.
     */
    private void refreshOfferBoard(Client client, ByteReader in) {
        Actor actor = client.actor;
        if (actor.guild == null) {
            client.alert(NO_GUILD);
            return;
        }
        JsonValue costs = world.data.table("bountyCosts");
        int gold = costs == null ? 0 : costs.getInt("refreshGold", 0);
        boolean free = LimitArea.left(world, actor, FREE_REFRESHES) > 0;
        if (!free && actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        if (free) {
            LimitArea.count(world, client, FREE_REFRESHES);
        } else {
            actor.gold -= gold;
        }
        List<Integer> open = new ArrayList<>();
        for (JsonValue mission : ShopArea.rows(world.data, "missions")) {
            int id = mission.getInt("id");
            if (mission.getInt("npc0", 0) == BOARD_NPC && mission.getInt("level", 0) <= actor.level
                    && !actor.missions.containsKey(id) && !actor.finishedMissions.contains(id)) {
                open.add(id);
            }
        }
        Collections.shuffle(open, random);
        actor.board = new HashSet<>(open.subList(0, Math.min(BOARD_SLOTS, open.size())));
        PlayerArea.sendPlayerInfo(client);
        MissionArea.send(world, client);
        client.send(OfferBoardTimerDecoder.PROTOCOL_ID, new ByteWriter().writeInt(OFFER_BOARD_MS));
    }

    private Member enlist(Guild guild, Actor actor) {
        Member member = new Member(actor.id, actor.nick, actor.roleId, actor);
        guild.members.add(member);
        actor.guild = guild;
        return member;
    }

    /** Takes the member out; a guild with no character in it is disbanded. */
    private void dismiss(Guild guild, String id) {
        Member member = guild.member(id);
        if (member == null) {
            return;
        }
        // A member out of the guild is out of its hall: the members there see it go, it goes back.
        Client inHall = member.actor == null ? null : world.online(member.actor.id);
        if (inHall != null && inHall.actor.mapId == HALL_MAP) {
            world.area(MapArea.class).sendLeave(inHall);
            MapFighter.sendBack(world, inHall, member.returnMap);
        }
        guild.members.remove(member);
        if (member.actor != null) {
            member.actor.guild = null;
        }
        if (guild.members.isEmpty()) {
            guilds.remove(guild);
        } else if (guild.master() != null && guild.master().job != JOB_MASTER) {
            guild.master().job = JOB_MASTER;
        }
        broadcastInfo(guild, null);
        sendStrongest(guild);
    }

    /** Info, greeting, buffs, the banquet and (to an officer) the applications: what a member is told on entry or on joining. */
    private void sendWhole(Client client, Guild guild) {
        sendInfo(client, guild);
        sendGreeting(client, guild);
        sendBuffs(client, guild);
        sendParty(client, guild);
        sendApplications(client, guild);
    }

    private void broadcastInfo(Guild guild, Client except) {
        for (Client member : online(guild)) {
            if (member != except) {
                sendInfo(member, guild);
            }
        }
    }

    /** GuildInfo in GuildInfoDecoder's order, seen by one member. */
    private void sendInfo(Client client, Guild guild) {
        Member master = guild.master();
        Member me = guild.member(client.actor.id);
        int total = 0;
        for (Member member : guild.members) {
            total += member.total;
        }
        ByteWriter out = new ByteWriter();
        out.writeUTF(guild.name);
        out.writeInt(guild.level);
        out.writeInt(ranked().indexOf(guild) + 1);
        out.writeUTF(master == null ? "" : master.name);
        out.writeInt(master == null ? 0 : master.level());
        out.writeInt(total);
        out.writeInt(total);
        out.writeInt(guild.icon);
        out.writeInt(guild.exp);
        // item count, member count, announcement, own job, master's mage
        out.writeInt(0);
        out.writeInt(guild.members.size());
        out.writeUTF(guild.announcement);
        out.writeInt(me == null ? JOB_MEMBER : me.job);
        out.writeInt(master == null ? 0 : master.mageId);
        out.writeInt(guild.gold);
        out.writeInt(me == null ? 0 : me.daily);
        out.writeInt(me == null ? 0 : me.total);
        out.writeInt(guild.mate);
        client.send(GuildInfoDecoder.PROTOCOL_ID, out);
    }

    private static void sendGreeting(Client client, Guild guild) {
        client.send(5595, new ByteWriter().writeUTF(guild.name).writeUTF(guild.greeting));
    }

    /** The six buffs: seconds left, the guild level's bonus, purchases; flat prices (no rules version tail). */
    private void sendBuffs(Client client, Guild guild) {
        long now = System.currentTimeMillis();
        JsonValue level = world.data.row("guildLevels", "level", guild.level);
        ByteWriter out = new ByteWriter().writeInt(BUFFS);
        for (int id = 0; id < BUFFS; id++) {
            out.writeInt(id);
            out.writeInt((int) Math.max(0, (guild.buffEnds[id] - now) / 1000));
            out.writeInt(level == null ? 0 : level.getInt(BUFF_BONUSES[id], 0));
            out.writeInt(guild.buffBuys[id]);
        }
        client.send(GuildBuffsDecoder.PROTOCOL_ID, out);
    }

    private static void sendParty(Client client, Guild guild) {
        long left = guild.partyEnds - System.currentTimeMillis();
        boolean running = left > 0;
        client.send(GuildHallStateDecoder.PROTOCOL_ID, new ByteWriter()
                .writeInt(running ? guild.partyStage : 0).writeInt(running ? (int) left : 0));
    }

    /** The guild's strongest mage: the highest-level character among the members, or null. */
    private static Member strongest(Guild guild) {
        return guild.members.stream().filter(member -> member.actor != null)
                .max(Comparator.comparingInt(Member::level)).orElse(null);
    }

    private void sendStrongest(Client client) {
        Guild guild = client.actor.guild;
        if (guild == null) {
            client.alert(NO_GUILD);
            return;
        }
        Member strongest = strongest(guild);
        if (strongest != null) {
            client.send(GuildStrongDecoder.PROTOCOL_ID, new ByteWriter()
                    .writeInt(strongest.mageId).writeUTF(strongest.name).writeUTF(strongest.id));
        }
    }

    /** The strongest mage, to each member online: a member coming or going may change it. */
    private void sendStrongest(Guild guild) {
        for (Client member : online(guild)) {
            sendStrongest(member);
        }
    }

    /** The strongest mage is challenged: a battle against that character, won by the stronger side. */
    private void challengeStrongest(Client client) {
        sendStrongest(client);
        Member strongest = client.actor.guild == null ? null : strongest(client.actor.guild);
        if (strongest == null) {
            return;
        }
        if (strongest.actor == client.actor) {
            client.alert(STRONGEST_SELF);
            return;
        }
        boolean win = BattleArea.beats(BattleArea.side(world.data, client.actor),
                BattleArea.side(world.data, strongest.actor));
        BattleArea.sendBattle(client, 0, BattleArea.field(world, client), strongest.name, strongest.actor.roleId, true, win,
                0, false, 0, null);
    }

    /** A member as GuildMemberDecoder.member reads it. */
    private void member(ByteWriter out, Member member) {
        out.writeUTF(member.id);
        out.writeUTF(member.name);
        out.writeInt(member.mageId);
        out.writeInt(online(member) ? 1 : 0);
        out.writeInt(member.sex());
        out.writeInt(member.job);
        out.writeInt(member.level());
        out.writeInt(member.daily);
        out.writeInt(member.total);
    }

    private boolean online(Member member) {
        return member.actor != null && world.online(member.actor.id) != null;
    }

    private List<Client> online(Guild guild) {
        List<Client> clients = new ArrayList<>();
        for (Member member : guild.members) {
            Client client = member.actor == null ? null : world.online(member.actor.id);
            if (client != null) {
                clients.add(client);
            }
        }
        return clients;
    }

    private static List<Member> officers(Guild guild) {
        List<Member> officers = new ArrayList<>();
        for (Member member : guild.members) {
            if (member.job != JOB_MEMBER) {
                officers.add(member);
            }
        }
        return officers;
    }

    /** Every guild. */
    List<Guild> guilds() {
        return guilds;
    }

    private Guild find(String id) {
        for (Guild guild : guilds) {
            if (guild.id.equals(id)) {
                return guild;
            }
        }
        return null;
    }

    /** Guilds by level, then experience. */
    private List<Guild> ranked() {
        List<Guild> ranked = new ArrayList<>(guilds);
        ranked.sort(Comparator.comparingInt((Guild guild) -> guild.level)
                .thenComparingInt(guild -> guild.exp).reversed());
        return ranked;
    }

    /** GuildPlan.capacity. */
    private static int capacity(Guild guild) {
        return guild.level * 5 + 5;
    }

    private static int pages(int size) {
        return size > ROWS ? (size + ROWS - 1) / ROWS : 1;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * ROWS);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + ROWS)));
    }
}
