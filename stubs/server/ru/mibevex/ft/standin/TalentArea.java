package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.TalentStudyStateRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Talent study of a role (5610 the state; 5611 learn, 5612 equip, answered on their own ids):
 * three talents (the role's talents in the game data, then its skills), each of quality 1 to 10;
 * learning in one of three modes (a few free ones a day, then silver, then gold) raises one
 * talent's quality by one, the chosen one or, for index -1, a random one; four slots, open at the
 * game data's talentSlots levels of the hero, each hold one talent. A request on an old revision
 * is refused (status 1) with the state unchanged.
 */
final class TalentArea implements Area {

    static final int STATE = 5610;
    static final int LEARN = 5611;
    static final int EQUIP = 5612;
    static final int VERSION = 2;
    static final int TALENTS = 3;
    static final int SLOTS = 4;
    static final int MAX_QUALITY = 10;
    static final int DONE = 0;
    static final int REFUSED = 1;
    static final int[] DAILY = {5, 20, 99};
    static final int[] GOLD = {0, 0, 5};
    static final long[] SILVER = {0, 1_000, 0};

    /** One role's talents. */
    static final class Talents {
        long revision = 1;
        final int[] skills;
        final int[] quality;
        final int[] equipped = {-1, -1, -1, -1};
        final int[] used = new int[3];
        LocalDate day = LocalDate.now(World.MOSCOW);

        Talents(int[] skills) {
            this.skills = skills;
            this.quality = new int[skills.length];
            Arrays.fill(quality, 1);
        }
    }

    private final World world;
    private final Random random = new Random();

    TalentArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(new TalentStudyStateRequest(0).protocolId(), this::state);
        handlers.on(LEARN, (client, in) -> mutate(client, in, LEARN));
        handlers.on(EQUIP, (client, in) -> mutate(client, in, EQUIP));
    }

    private Talents talents(Actor actor, int roleId) {
        if (actor.talents == null) {
            actor.talents = new HashMap<>();
        }
        Talents talents = actor.talents.computeIfAbsent(roleId, id -> new Talents(skills(id)));
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (!today.equals(talents.day)) {
            talents.day = today;
            Arrays.fill(talents.used, 0);
        }
        return talents;
    }

    /** The role's talents of the game data, then the skills table, three distinct skills. */
    private int[] skills(int roleId) {
        List<Integer> skills = new ArrayList<>();
        JsonValue role = world.data.row("roles", "role", roleId);
        JsonValue own = role == null ? null : role.get("talents");
        for (JsonValue skill = own == null ? null : own.child; skill != null; skill = skill.next) {
            if (!skills.contains(skill.asInt()) && skills.size() < TALENTS) {
                skills.add(skill.asInt());
            }
        }
        for (int skill : world.data.ids("skills", "id")) {
            if (!skills.contains(skill) && skills.size() < TALENTS) {
                skills.add(skill);
            }
        }
        return skills.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The slots open at the hero's level: one for each of the game data's talentSlots levels reached. */
    private int openSlots(Actor actor) {
        JsonValue levels = world.data.table("talentSlots");
        int open = 0;
        for (JsonValue level = levels == null ? null : levels.child; level != null && open < SLOTS; level = level.next) {
            open += actor.level >= level.asInt() ? 1 : 0;
        }
        return open;
    }

    /** version (2), role. */
    private void state(Client client, ByteReader in) {
        in.readUnsignedByte();
        sendState(client, in.readInt(), "");
    }

    private void sendState(Client client, int roleId, String error) {
        Talents talents = talents(client.actor, roleId);
        ByteWriter out = new ByteWriter().writeByte(VERSION).writeByte(DONE).writeInt(roleId);
        JsonValue levels = world.data.table("talentSlots");
        int minLevel = levels == null || levels.child == null ? 1 : levels.child.asInt();
        out.writeLong(talents.revision).writeShort(minLevel).writeByte(openSlots(client.actor));
        out.writeShort(talents.skills.length);
        // A talent is as high as its role: a hired mage's own level, the hero's for the hero.
        PartyArea.Mate mate = PartyArea.mate(client.actor, roleId);
        int level = mate == null ? client.actor.level : mate.level;
        for (int i = 0; i < talents.skills.length; i++) {
            out.writeByte(i).writeInt(talents.skills[i]).writeShort(Math.max(1, level))
                    .writeShort(talents.quality[i]).writeShort(MAX_QUALITY);
        }
        out.writeByte(SLOTS);
        for (int slot = 0; slot < SLOTS; slot++) {
            out.writeByte(slot).writeInt(talents.equipped[slot]);
        }
        out.writeLong(talents.day.plusDays(1).atStartOfDay().toEpochSecond(World.MOSCOW) * 1000);
        for (int mode = 0; mode < 3; mode++) {
            out.writeByte(mode).writeShort(Math.max(0, DAILY[mode] - talents.used[mode]))
                    .writeInt(GOLD[mode]).writeLong(SILVER[mode]).writeByte(0).writeByte(1);
        }
        out.writeUTF(error);
        client.send(STATE, out);
    }

    /**
     * version, request id, role, then for learning the mode and the target index, for equipping
     * the target index and the slot, then the revision the client saw.
     */
    private void mutate(Client client, ByteReader in, int command) {
        int version = in.readUnsignedByte();
        String requestId = in.readUTF();
        int roleId = in.readInt();
        int mode = command == LEARN ? in.readUnsignedByte() : -1;
        int index = in.readInt();
        int slot = command == EQUIP ? in.readUnsignedByte() : -1;
        long expected = in.readLong();
        Actor actor = client.actor;
        Talents talents = talents(actor, roleId);
        int changed = -1;
        int before = 0;
        String error = "";
        if (expected != talents.revision) {
            error = "Данные устарели";
        } else if (command == EQUIP) {
            if (slot >= openSlots(actor) || index < -1 || index >= talents.skills.length) {
                error = "Нельзя";
            } else {
                for (int i = 0; i < SLOTS; i++) {
                    if (talents.equipped[i] == index && index >= 0) {
                        talents.equipped[i] = -1;
                    }
                }
                talents.equipped[slot] = index;
            }
        } else {
            List<Integer> open = new ArrayList<>();
            for (int i = 0; i < talents.skills.length; i++) {
                if (talents.quality[i] < MAX_QUALITY && (index < 0 || index == i)) {
                    open.add(i);
                }
            }
            if (mode > 2 || open.isEmpty() || talents.used[mode] >= DAILY[mode]) {
                error = "Изучение недоступно";
            } else if (actor.silver < SILVER[mode] || actor.gold < GOLD[mode]) {
                error = actor.silver < SILVER[mode] ? "Недостаточно серебра" : "Недостаточно золота";
            } else {
                actor.silver -= SILVER[mode];
                actor.gold -= GOLD[mode];
                talents.used[mode]++;
                changed = open.get(random.nextInt(open.size()));
                before = talents.quality[changed]++;
                PlayerArea.sendPlayerInfo(client);
            }
        }
        boolean done = error.isEmpty();
        if (done) {
            talents.revision++;
        }
        ByteWriter out = new ByteWriter().writeByte(version == 1 ? 1 : VERSION).writeUTF(requestId);
        out.writeByte(done ? DONE : REFUSED).writeInt(roleId).writeLong(talents.revision).writeUTF(error);
        if (changed >= 0) {
            out.writeShort(1).writeByte(changed).writeShort(before).writeShort(before + 1);
        } else {
            out.writeShort(0);
        }
        client.send(command, out);
        sendState(client, roleId, "");
    }
}
