package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.ActorListDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorListRequest;
import ru.mibevex.ft.adapters.net.codec.CreateActorRequest;
import ru.mibevex.ft.adapters.net.codec.SelectActorRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.SelectActorPlan;

/** Characters: the account's list (200), creating one (201) and entering the world with it (202). */
final class ActorArea implements Area {

    static final String NO_SESSION = "Сессия не найдена, войдите заново";
    static final String NICK_TAKEN = "Это имя персонажа уже занято";
    static final String NO_SLOT = "Персонаж на этом сервере уже есть";
    static final String NO_ROLE = "Такой роли нет";
    static final String NO_ACTOR = "Персонаж не найден";

    private final World world;

    ActorArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ActorListRequest.PROTOCOL_ID, this::list);
        handlers.on(CreateActorRequest.PROTOCOL_ID, this::create);
        handlers.on(SelectActorRequest.PROTOCOL_ID, this::select);
    }

    /** login, client version, server code, session id. */
    private void list(Client client, ByteReader in) {
        in.readUTF();
        in.readInt();
        in.readUnsignedInt();
        if (resolve(client, in.readUTF())) {
            sendList(client);
        }
    }

    /** vcode, nick, sex, job, role, login, server code, platform, session id, param count. */
    private void create(Client client, ByteReader in) {
        in.readUTF();
        String nick = in.readUTF();
        int sex = in.readInt();
        int job = in.readInt();
        int roleId = in.readInt();
        in.readUTF();
        in.readUnsignedInt();
        in.readUTF();
        if (!resolve(client, in.readUTF())) {
            return;
        }
        if (client.account.actors.size() >= SelectActorPlan.MAX_ACTORS) {
            client.alert(NO_SLOT);
        } else if (!world.data.hasRole(roleId)) {
            client.alert(NO_ROLE);
        } else if (world.createActor(client.account, nick, roleId, sex, job) == null) {
            client.alert(NICK_TAKEN);
        } else {
            sendList(client);
        }
    }

    /** login, actor id, vcode, 0, "", 0, session id. */
    private void select(Client client, ByteReader in) {
        in.readUTF();
        String actorId = in.readUTF();
        in.readUTF();
        in.readInt();
        in.readUTF();
        in.readInt();
        if (!resolve(client, in.readUTF())) {
            return;
        }
        Actor actor = client.account.actor(actorId);
        if (actor == null) {
            client.alert(NO_ACTOR);
            return;
        }
        // A second select on one socket first takes the character out of the world.
        world.leave(client);
        client.actor = actor;
        world.enter(client);
    }

    /** Finds the account of the session the client got at login; alerts when there is none. */
    private boolean resolve(Client client, String sessionId) {
        Account account = world.session(sessionId);
        if (account == null) {
            client.alert(NO_SESSION);
            return false;
        }
        client.account = account;
        return true;
    }

    private void sendList(Client client) {
        ByteWriter out = new ByteWriter();
        out.writeByte(client.account.actors.size());
        for (Actor actor : client.account.actors) {
            out.writeUTF(actor.id);
            out.writeUTF(actor.nick);
            out.writeByte(actor.sex);
            out.writeInt(actor.level);
            out.writeInt(actor.mapId);
            out.writeInt(actor.roleId);
            out.writeInt(actor.x);
            out.writeInt(actor.y);
            out.writeUnsignedInt(actor.gold);
            out.writeLong(actor.silver);
            // The guild's level, then (in a guild) its id and name.
            out.writeInt(actor.guild == null ? 0 : actor.guild.level);
            if (actor.guild != null) {
                out.writeUTF(actor.guild.id);
                out.writeUTF(actor.guild.name);
            }
        }
        client.send(ActorListDecoder.PROTOCOL_ID, out);
    }
}
