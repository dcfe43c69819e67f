package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.GroupRunDecoder;
import ru.mibevex.ft.adapters.net.codec.SystemMessageDecoder;
import ru.mibevex.ft.adapters.net.codec.TeamActionRequest;
import ru.mibevex.ft.adapters.net.codec.TeamInstanceInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.TeamMemberActionRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The team instance's team ({@link TeamArea} keeps the roster): inviting a member (2802 mode 0:
 * a character in the world, told so in its chat, else a mage of the game data who is no hero's
 * own), the run (2802 mode 1: decided by the team's and the roster's strength, a win paying the
 * instance's silver and experience, to the hero and to each invited character in the world, and
 * counting the hero's pass, shown to them all as a group run 903 with a fight screen for each
 * enemy of the instance's roster, and the day's passes 2800), and a member kicked or moved to the
 * other place (2803).
 */
final class TeamFightArea implements Area {

    static final int INVITE = 0;
    static final int FIGHT = 1;
    static final int KICK = 0;
    static final int SWAP = 1;
    static final int MAX_INVITED = 2;
    static final int SELF_ROLES = 8;
    static final String INVITED = " зовёт вас в команду: ";

    private final World world;

    TeamFightArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(TeamActionRequest.PROTOCOL_ID, this::action);
        handlers.on(TeamMemberActionRequest.PROTOCOL_ID, this::member);
    }

    @Override
    public void enter(Client client) {
        sendPasses(client);
    }

    private static Map<Integer, Integer> passes(Actor actor) {
        if (actor.teamPasses == null) {
            actor.teamPasses = new HashMap<>();
        }
        return actor.teamPasses;
    }

    /** The day's passes of each instance passed. */
    private static void sendPasses(Client client) {
        Map<Integer, Integer> passes = passes(client.actor);
        ByteWriter out = new ByteWriter().writeInt(passes.size());
        for (Map.Entry<Integer, Integer> pass : passes.entrySet()) {
            out.writeInt(pass.getKey()).writeInt(pass.getValue());
        }
        client.send(TeamInstanceInfoDecoder.PROTOCOL_ID, out);
    }

    /** mode: 0 invites a member, 1 runs the instance. */
    private void action(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        TeamArea.Team team = TeamArea.team(actor);
        if (mode == INVITE) {
            if (team.instance <= 0 || team.members.size() >= MAX_INVITED) {
                client.alert(TeamArea.NO_INSTANCE);
                return;
            }
            TeamArea.Member member = recruit(actor, team);
            team.members.add(member);
            TeamArea.sendRoster(client);
            Client ally = world.online(member.actorId);
            if (ally != null) {
                JsonValue instance = ShopArea.row(world.data, "instances", team.instance);
                ally.send(SystemMessageDecoder.PROTOCOL_ID, new ByteWriter().writeInt(0)
                        .writeUTF(actor.nick + INVITED + (instance == null ? "" : instance.getString("name", ""))));
            }
        } else if (mode == FIGHT) {
            JsonValue instance = ShopArea.row(world.data, "instances", team.instance);
            JsonValue limits = world.data.table("limits");
            int daily = limits == null ? 0 : limits.getInt("teamDaily", 0);
            int passed = passes(actor).getOrDefault(team.instance, 0);
            if (instance == null || team.members.isEmpty() || daily > 0 && passed >= daily) {
                client.alert(TeamArea.NO_INSTANCE);
                return;
            }
            // The hero and the members against the roster's enemies, the stronger side winning.
            long[] side = BattleArea.side(world.data, actor);
            for (TeamArea.Member member : team.members) {
                long[] one = BattleArea.side(world.data, member.mageId, member.level);
                for (int k = 0; k < side.length; k++) {
                    side[k] += one[k];
                }
            }
            boolean won = BattleArea.beats(side, BattleArea.enemies(world.data, BattleArea.roster(instance)));
            int silver = won ? instance.getInt("silver", 0) : 0;
            if (won) {
                BattleArea.reward(actor, instance.getInt("exp", 0), silver);
                passes(actor).put(team.instance, passed + 1);
            }
            // won, the instance, full marks (none for a loss), the silver, then one fight screen per enemy
            JsonValue roster = instance.get("roster");
            ByteWriter out = new ByteWriter().writeByte(won ? 1 : 0).writeInt(team.instance)
                    .writeByte(won ? 3 : 0).writeInt(0).writeInt(silver).writeInt(0).writeInt(0);
            out.writeInt(roster == null ? 0 : roster.size);
            for (int i = 0; roster != null && i < roster.size; i++) {
                writeCell(out, actor, team, i, roster.getInt(i), won);
            }
            client.send(GroupRunDecoder.PROTOCOL_ID, out);
            sendPasses(client);
            BattleArea.afterReward(world, client, false);
            for (TeamArea.Member member : team.members) {
                Client ally = world.online(member.actorId);
                if (ally != null) {
                    if (won) {
                        BattleArea.reward(ally.actor, instance.getInt("exp", 0), silver);
                    }
                    ally.send(GroupRunDecoder.PROTOCOL_ID, out);
                    BattleArea.afterReward(world, ally, false);
                }
            }
        }
    }

    /**
     * The fight with the roster's {@code index}-th enemy (a game data enemy): the hero and the
     * members take the enemies in turn and, in a won run, strike each down, keeping health in the
     * ratio of their level to the enemy's; in a lost run the enemy strikes them down.
     */
    private void writeCell(ByteWriter out, Actor actor, TeamArea.Team team, int index, int enemyId, boolean won) {
        int fighter = index % (1 + team.members.size());
        TeamArea.Member member = fighter == 0 ? null : team.members.get(fighter - 1);
        String name = member == null ? actor.nick : member.name;
        int level = Math.max(1, member == null ? actor.level : member.level);
        JsonValue enemy = ShopArea.row(world.data, "enemies", enemyId);
        String enemyName = enemy == null ? "" : enemy.getString("name", "");
        int enemyLevel = enemy == null ? 1 : Math.max(1, enemy.getInt("level", 1));
        // attacker, defender, against game data enemies, unused, the attacker won, the names
        out.writeInt(fighter).writeInt(index).writeByte(1).writeByte(0).writeByte(1);
        out.writeUTF(name).writeUTF(enemyName);
        BattleArea.writeFight(out, name, member == null ? actor.roleId : member.mageId, enemyName, enemyId, won);
        long left = Math.max(1, 100L * (won ? level : enemyLevel) / (level + enemyLevel));
        out.writeLong(won ? left : 0).writeLong(won ? 0 : left);
    }

    /** Another character of the world not yet in the team, or a mage of the game data. */
    private TeamArea.Member recruit(Actor actor, TeamArea.Team team) {
        int position = team.members.isEmpty() ? 0 : 1 - team.members.get(0).position;
        for (Client other : world.inWorld()) {
            Actor candidate = other.actor;
            boolean taken = candidate == actor;
            for (TeamArea.Member member : team.members) {
                taken |= member.actorId.equals(candidate.id);
            }
            if (!taken) {
                return new TeamArea.Member(candidate.id, candidate.nick, candidate.roleId, position, candidate.level);
            }
        }
        List<JsonValue> roles = ShopArea.rows(world.data, "roles");
        for (JsonValue role : roles) {
            int mage = role.getInt("role", 0);
            boolean taken = false;
            for (TeamArea.Member member : team.members) {
                taken |= member.mageId == mage;
            }
            if (mage >= SELF_ROLES && !taken) {
                return new TeamArea.Member("mage-" + mage, role.getString("name", ""), mage, position, actor.level);
            }
        }
        return new TeamArea.Member("mage-0", "Наёмник", 0, position, actor.level);
    }

    /** mode (0 kick, 1 move to the other place), place. */
    private void member(Client client, ByteReader in) {
        int mode = in.readInt();
        int position = in.readInt();
        TeamArea.Team team = TeamArea.team(client.actor);
        for (int i = 0; i < team.members.size(); i++) {
            TeamArea.Member member = team.members.get(i);
            if (member.position == position) {
                if (mode == KICK) {
                    team.members.remove(i);
                } else if (mode == SWAP) {
                    team.members.set(i, new TeamArea.Member(member.actorId, member.name, member.mageId,
                            1 - member.position, member.level));
                }
                break;
            }
        }
        TeamArea.sendRoster(client);
    }
}
