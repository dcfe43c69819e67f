package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The battle trial (2810..2815): eight stages in two chapters of four, fought by teams of up to
 * three. A leader makes a team for a stage, invites online characters (invitations last five
 * minutes) and starts the run: each member's duel is won, the stage is cleared for every member
 * (which unlocks the next), an attempt is used and, while reward attempts last, each member gets
 * the stage's experience and silver by mail. The state (2810) is versioned by one epoch a server
 * run and a revision that grows with every snapshot.
 */
final class ChallengeArea implements Area {

    static final int STATE = 2810;
    static final int ACTION = 2811;
    static final int ROSTER = 2812;
    static final int RESULT = 2813;
    static final int INVITATIONS = 2814;
    static final int SENT_INVITATIONS = 2815;
    static final int CREATE = 1, JOIN = 2, LEAVE = 3, KICK = 4, START = 5, REPLAY = 6, INVITE = 7,
            ACCEPT = 8, DECLINE = 9, CANCEL_INVITE = 10, DISBAND = 11, CHANGE_STAGE = 12;
    static final int ATTEMPTS = 3;
    /** The game data enemy each member's guard is. */
    static final int GUARD = 8;
    static final int INVITE_SECONDS = 300;
    static final String[] DIFFICULTY = {"Обычное", "Тяжёлое", "Элитное", "Высшее"};

    /** A character's trial: attempts and rewards used, stages cleared (bit stage-1), its last run. */
    static final class Progress {
        int attempts;
        int rewards;
        int cleared;
        String lastRun = "";
    }

    private static final class Team {
        final String id = UUID.randomUUID().toString();
        int stageId;
        Actor leader;
        final List<Actor> members = new ArrayList<>();
        long revision = 1;
    }

    private static final class Invitation {
        final String id = UUID.randomUUID().toString();
        final Team team;
        final Actor from;
        final Actor to;
        final long until = System.currentTimeMillis() + INVITE_SECONDS * 1000L;

        Invitation(Team team, Actor from, Actor to) {
            this.team = team;
            this.from = from;
            this.to = to;
        }
    }

    private final World world;
    private final String epoch = UUID.randomUUID().toString();
    private long revision;
    private final List<Team> teams = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    /** The last result body of each run, for replays. */
    private final java.util.Map<String, byte[]> runs = new java.util.HashMap<>();

    ChallengeArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(STATE, (client, in) -> sendState(client, in.readInt()));
        handlers.on(ACTION, this::action);
        handlers.on(ROSTER, this::roster);
        handlers.on(INVITATIONS, (client, in) -> sendInvitations(client, false));
        handlers.on(SENT_INVITATIONS, (client, in) -> sendInvitations(client, true));
    }

    @Override
    public void left(Client client) {
        Team team = team(client.actor);
        if (team != null) {
            leave(team, client.actor);
        }
    }

    static Progress progress(Actor actor) {
        if (actor.challenge == null) {
            actor.challenge = new Progress();
        }
        return actor.challenge;
    }

    private Team team(Actor actor) {
        for (Team team : teams) {
            if (team.members.contains(actor)) {
                return team;
            }
        }
        return null;
    }

    private Team team(String id) {
        for (Team team : teams) {
            if (team.id.equals(id)) {
                return team;
            }
        }
        return null;
    }

    private static int stageLevel(int stage) {
        return stage <= 4 ? 60 : 80;
    }

    private static boolean unlocked(Progress progress, int stage) {
        if (stage == 1) {
            return true;
        }
        return (progress.cleared & 1 << (stage - 2)) != 0;
    }

    /** stage: the state with that stage selected, every team, and the progress masks. */
    private void sendState(Client client, int selected) {
        Actor actor = client.actor;
        Progress progress = progress(actor);
        Team own = team(actor);
        ByteWriter out = new ByteWriter();
        out.writeByte(0).writeUTF("").writeInt(selected);
        out.writeInt(progress.attempts).writeInt(progress.rewards).writeInt(ATTEMPTS).writeInt(ATTEMPTS);
        out.writeUTF(own == null ? "" : own.id).writeUTF(own == null ? "" : own.leader.id).writeByte(0);
        out.writeUTF(progress.lastRun);
        out.writeInt(8);
        for (int stage = 1; stage <= 8; stage++) {
            out.writeInt(stage).writeUTF(DIFFICULTY[(stage - 1) % 4] + " испытание");
            out.writeInt(stageLevel(stage));
            out.writeByte((stage - 1) % 4).writeInt(exp(stage)).writeInt(silver(stage)).writeInt(0);
            out.writeInt(0);
        }
        out.writeInt(teams.size());
        for (Team team : teams) {
            out.writeUTF(team.id).writeInt(team.stageId).writeUTF(team.leader.id);
            out.writeUTF(team.leader.nick).writeByte(0).writeInt(team.members.size());
            for (Actor member : team.members) {
                out.writeUTF(member.id).writeUTF(member.nick).writeInt(member.level).writeInt(member.roleId);
            }
        }
        int unlocked = 0;
        for (int stage = 1; stage <= 8; stage++) {
            if (unlocked(progress, stage)) {
                unlocked |= 1 << (stage - 1);
            }
        }
        out.writeByte(1).writeUTF(epoch).writeLong(++revision);
        out.writeByte(progress.cleared).writeByte(unlocked).writeLong(own == null ? 0 : own.revision);
        client.send(STATE, out);
    }

    private static int exp(int stage) {
        return 1000 * stage;
    }

    private static int silver(int stage) {
        return 2000 * stage;
    }

    /** requestId, mode, stage, team, target: the action is done or refused (status 1, why). */
    private void action(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int mode = in.readUnsignedByte();
        int stage = in.readInt();
        String teamId = in.readUTF();
        String target = in.readUTF();
        String refusal = act(client, requestId, mode, stage, teamId, target);
        client.send(ACTION, new ByteWriter().writeUTF(requestId).writeByte(refusal == null ? 0 : 1)
                .writeUTF(refusal == null ? "" : refusal)
                .writeUTF(refusal == null && mode == START ? requestId : ""));
        if (refusal == null && (mode == START || mode == REPLAY)) {
            byte[] result = runs.get(mode == START ? requestId : teamId);
            for (Actor member : mode == START ? team(client.actor).members : List.of(client.actor)) {
                Client online = world.online(member.id);
                if (online != null && result != null) {
                    online.send(RESULT, result);
                }
            }
        }
    }

    /** Does the action; null when done, else the reason it is refused. */
    private String act(Client client, String requestId, int mode, int stage, String teamId, String target) {
        Actor actor = client.actor;
        Progress progress = progress(actor);
        Team own = team(actor);
        expire();
        switch (mode) {
            case CREATE:
                if (own != null || stage < 1 || stage > 8 || !unlocked(progress, stage)
                        || actor.level < stageLevel(stage) || progress.attempts >= ATTEMPTS) {
                    return "Нельзя создать команду";
                }
                Team team = new Team();
                team.stageId = stage;
                team.leader = actor;
                team.members.add(actor);
                teams.add(team);
                return null;
            case JOIN:
                Team joined = team(teamId);
                if (own != null || joined == null || joined.members.size() >= 3) {
                    return "Нельзя вступить в команду";
                }
                joined.members.add(actor);
                joined.revision++;
                return null;
            case LEAVE:
                if (own == null) {
                    return "Вы не в команде";
                }
                leave(own, actor);
                return null;
            case KICK:
                Actor kicked = member(own, target);
                if (own == null || own.leader != actor || kicked == null || kicked == actor) {
                    return "Нельзя исключить";
                }
                own.members.remove(kicked);
                own.revision++;
                return null;
            case DISBAND:
                if (own == null || own.leader != actor) {
                    return "Нельзя распустить команду";
                }
                teams.remove(own);
                invitations.removeIf(invitation -> invitation.team == own);
                return null;
            case CHANGE_STAGE:
                if (own == null || own.leader != actor || !String.valueOf(own.revision).equals(target)
                        || stage < 1 || stage > 8 || (stage - 1) / 4 != (own.stageId - 1) / 4) {
                    return "Нельзя сменить испытание";
                }
                own.stageId = stage;
                own.revision++;
                return null;
            case INVITE:
                Client invited = world.online(target);
                if (own == null || own.leader != actor || invited == null || team(invited.actor) != null
                        || own.members.size() >= 3) {
                    return "Нельзя пригласить";
                }
                invitations.add(new Invitation(own, actor, invited.actor));
                return null;
            case ACCEPT:
            case DECLINE:
            case CANCEL_INVITE:
                Invitation invitation = invitation(target);
                if (invitation == null || (mode == CANCEL_INVITE ? invitation.from : invitation.to) != actor) {
                    return "Приглашение не найдено";
                }
                invitations.remove(invitation);
                if (mode == ACCEPT) {
                    if (own != null || !teams.contains(invitation.team) || invitation.team.members.size() >= 3) {
                        return "Нельзя вступить в команду";
                    }
                    invitation.team.members.add(actor);
                    invitation.team.revision++;
                }
                return null;
            case START:
                if (own == null || own.leader != actor || !own.id.equals(teamId)) {
                    return "Нельзя начать";
                }
                run(own, requestId);
                return null;
            case REPLAY:
                return runs.containsKey(teamId) ? null : "Запись не найдена";
            default:
                return "Неизвестное действие";
        }
    }

    private static Actor member(Team team, String actorId) {
        if (team != null) {
            for (Actor member : team.members) {
                if (member.id.equals(actorId)) {
                    return member;
                }
            }
        }
        return null;
    }

    private Invitation invitation(String id) {
        for (Invitation invitation : invitations) {
            if (invitation.id.equals(id)) {
                return invitation;
            }
        }
        return null;
    }

    private void expire() {
        long now = System.currentTimeMillis();
        invitations.removeIf(invitation -> invitation.until <= now);
    }

    private void leave(Team team, Actor actor) {
        team.members.remove(actor);
        team.revision++;
        if (team.members.isEmpty()) {
            teams.remove(team);
            invitations.removeIf(invitation -> invitation.team == team);
        } else if (team.leader == actor) {
            team.leader = team.members.get(0);
        }
    }

    /**
     * The run: a won duel for each member (player i + 1) against its own guard of the stage (group
     * i + 1, a game data enemy), the stage cleared for all, an attempt used, the reward by mail while
     * reward attempts last. The result is kept for replays.
     */
    private void run(Team team, String runId) {
        int stage = team.stageId;
        ByteWriter out = new ByteWriter();
        Actor leader = team.leader;
        Progress own = progress(leader);
        boolean rewarded = own.rewards < ATTEMPTS;
        out.writeUTF(runId).writeByte(rewarded ? 1 : 0).writeInt(rewarded ? exp(stage) : 0).writeInt(0);
        out.writeByte(1).writeInt(stage).writeByte(3).writeInt(0).writeInt(rewarded ? silver(stage) : 0);
        out.writeInt(0).writeInt(0);
        out.writeInt(team.members.size());
        for (int i = 0; i < team.members.size(); i++) {
            Actor member = team.members.get(i);
            String guard = DIFFICULTY[(stage - 1) % 4] + " испытание";
            out.writeInt(i + 1).writeInt(i + 1).writeByte(1).writeByte(0).writeByte(1);
            out.writeUTF(member.nick).writeUTF(guard);
            BattleArea.writeFight(out, member.nick, member.roleId, guard, GUARD, true);
            out.writeLong(100).writeLong(0);
        }
        for (Actor member : team.members) {
            Progress progress = progress(member);
            progress.cleared |= 1 << (stage - 1);
            progress.attempts++;
            progress.lastRun = runId;
            if (progress.rewards < ATTEMPTS) {
                progress.rewards++;
                world.area(MailArea.class).postReward(member, "Боевое испытание",
                        "Награда за " + DIFFICULTY[(stage - 1) % 4].toLowerCase() + " испытание.", exp(stage),
                        silver(stage));
            }
        }
        team.revision++;
        runs.put(runId, out.toByteArray());
    }

    /** team: the online characters the leader may invite (friends: everyone online), none by guild. */
    private void roster(Client client, ByteReader in) {
        String teamId = in.readUTF();
        Team team = team(teamId);
        ByteWriter out = new ByteWriter();
        if (team == null || team.leader != client.actor) {
            out.writeByte(1).writeUTF("Команда не найдена").writeUTF(teamId);
            out.writeInt(0).writeInt(0).writeInt(0);
            client.send(ROSTER, out);
            return;
        }
        List<Client> candidates = new ArrayList<>();
        for (Client other : world.inWorld()) {
            if (other.actor != client.actor) {
                candidates.add(other);
            }
        }
        out.writeByte(0).writeUTF("").writeUTF(teamId).writeInt(team.stageId).writeInt(candidates.size());
        for (Client other : candidates) {
            String reason = team(other.actor) != null ? "Уже в команде"
                    : other.actor.level < stageLevel(team.stageId) ? "Мал уровень" : "";
            out.writeUTF(other.actor.id).writeUTF(other.actor.nick).writeInt(other.actor.level);
            out.writeInt(other.actor.roleId).writeByte(reason.isEmpty() ? 1 : 0).writeUTF(reason);
        }
        out.writeInt(0);
        client.send(ROSTER, out);
    }

    /** The invitations to the character (or, {@code sent}, from it) still running. */
    private void sendInvitations(Client client, boolean sent) {
        expire();
        long now = System.currentTimeMillis();
        List<Invitation> shown = new ArrayList<>();
        for (Iterator<Invitation> it = invitations.iterator(); it.hasNext(); ) {
            Invitation invitation = it.next();
            if ((sent ? invitation.from : invitation.to) == client.actor) {
                shown.add(invitation);
            }
        }
        ByteWriter out = new ByteWriter().writeUTF(epoch).writeLong(++revision).writeInt(shown.size());
        for (Invitation invitation : shown) {
            int seconds = (int) Math.max(0, Math.min(INVITE_SECONDS, (invitation.until - now) / 1000));
            out.writeUTF(invitation.id).writeUTF(invitation.team.id).writeInt(invitation.team.stageId);
            if (sent) {
                out.writeUTF(invitation.to.id).writeUTF(invitation.to.nick).writeInt(seconds);
            } else {
                int stage = invitation.team.stageId;
                out.writeUTF(invitation.from.id).writeUTF(invitation.from.nick);
                out.writeUTF(stage <= 4 ? "1" : "2").writeByte((stage - 1) % 4).writeInt(seconds);
            }
        }
        client.send(sent ? SENT_INVITATIONS : INVITATIONS, out);
    }
}
