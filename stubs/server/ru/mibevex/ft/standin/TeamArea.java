package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ChoiceInstanceRequest;
import ru.mibevex.ft.adapters.net.codec.TeamRosterDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The team instance's choice (2801): the character picks one of the game data's instances and
 * gets its team roster back (the members it invited, the hero itself not listed). The roster is
 * kept in {@link Actor#team} for the team's other requests.
 */
final class TeamArea implements Area {

    static final String NO_INSTANCE = "Нет такого подземелья";

    /** An invited member of the team. */
    static final class Member {
        final String actorId;
        final String name;
        final int mageId;
        final int position;
        final int level;

        Member(String actorId, String name, int mageId, int position, int level) {
            this.actorId = actorId;
            this.name = name;
            this.mageId = mageId;
            this.position = position;
            this.level = level;
        }
    }

    /** A character's team: the instance chosen and the members invited. */
    static final class Team {
        int instance;
        final List<Member> members = new ArrayList<>();
    }

    private final World world;

    TeamArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ChoiceInstanceRequest.PROTOCOL_ID, this::choose);
    }

    static Team team(Actor actor) {
        if (actor.team == null) {
            actor.team = new Team();
        }
        return actor.team;
    }

    /** instance: chosen, and the roster sent. */
    private void choose(Client client, ByteReader in) {
        int instance = in.readInt();
        if (ShopArea.row(world.data, "instances", instance) == null) {
            client.alert(NO_INSTANCE);
            return;
        }
        team(client.actor).instance = instance;
        sendRoster(client);
    }

    /** TeamRoster: the instance and the invited members. */
    static void sendRoster(Client client) {
        Team team = team(client.actor);
        ByteWriter out = new ByteWriter().writeInt(team.instance).writeInt(team.members.size());
        for (Member member : team.members) {
            out.writeUTF(member.actorId).writeUTF(member.name).writeInt(member.mageId).writeInt(member.position)
                    .writeInt(member.level);
        }
        client.send(TeamRosterDecoder.PROTOCOL_ID, out);
    }
}
