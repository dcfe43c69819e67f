package ru.mibevex.ft.standin;

import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.FriendListDecoder;
import ru.mibevex.ft.adapters.net.codec.FriendOperateRequest;
import ru.mibevex.ft.adapters.net.codec.FriendUpdateDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Friends (700..702): each character's list of friends (type 0) and blocked characters (type 1).
 * Adding a friend adds the adder to the other's friends too, who is told of it as a request; the
 * friends of a character see it come online and go offline. A character is on one of the two lists at a
 * time: blocking a friend takes it off the friends.
 */
final class FriendArea implements Area {

    static final int UPSERT = 0;
    static final int REMOVE = 1;
    static final int REQUEST = 3;
    /** The list type of blocked characters. */
    static final int BLOCKED = 1;
    static final String NOT_FOUND = "Игрок не найден";

    private final World world;

    FriendArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(FriendOperateRequest.PROTOCOL_ID, this::operate);
    }

    /** The list, and the friends online are told the character is. */
    @Override
    public void enter(Client client) {
        Actor actor = client.actor;
        ByteWriter out = new ByteWriter().writeInt(actor.friends.size());
        for (Map.Entry<String, Integer> friend : actor.friends.entrySet()) {
            write(out, friend.getValue(), world.actor(friend.getKey()));
        }
        client.send(FriendListDecoder.PROTOCOL_ID, out);
        tellFriends(actor);
    }

    @Override
    public void left(Client client) {
        tellFriends(client.actor);
    }

    private void tellFriends(Actor actor) {
        for (Map.Entry<String, Integer> friend : actor.friends.entrySet()) {
            Client online = world.online(friend.getKey());
            Integer type = online == null ? null : online.actor.friends.get(actor.id);
            if (type != null) {
                online.send(FriendUpdateDecoder.PROTOCOL_ID,
                        write(new ByteWriter().writeInt(UPSERT), type, actor));
            }
        }
    }

    /** Whether {@code actor} has blocked {@code other}, whose lines and letters it gets no more. */
    static boolean blocks(Actor actor, Actor other) {
        return Integer.valueOf(BLOCKED).equals(actor.friends.get(other.id));
    }

    /** A friend as FriendBean reads it; watering its tree is allowed. */
    private ByteWriter write(ByteWriter out, int type, Actor friend) {
        Client online = world.online(friend.id);
        out.writeInt(type).writeUTF(friend.id).writeUTF(friend.nick).writeInt(friend.level);
        out.writeInt(friend.roleId).writeInt(online != null && online.inWorld ? 1 : 0).writeInt(1);
        return out;
    }

    /** type, action (0 add, 1 remove), character. */
    private void operate(Client client, ByteReader in) {
        int type = in.readInt();
        int action = in.readInt();
        Actor actor = client.actor;
        Actor other = world.actor(in.readUTF());
        if (other == null || other == actor) {
            client.alert(NOT_FOUND);
            return;
        }
        if (action == REMOVE) {
            actor.friends.remove(other.id);
            client.send(FriendUpdateDecoder.PROTOCOL_ID, write(new ByteWriter().writeInt(REMOVE), type, other));
            return;
        }
        Integer was = actor.friends.put(other.id, type);
        if (was != null && was != type) {
            client.send(FriendUpdateDecoder.PROTOCOL_ID, write(new ByteWriter().writeInt(REMOVE), was, other));
        }
        client.send(FriendUpdateDecoder.PROTOCOL_ID, write(new ByteWriter().writeInt(UPSERT), type, other));
        if (type == 0 && !other.friends.containsKey(actor.id)) {
            other.friends.put(actor.id, 0);
            Client online = world.online(other.id);
            if (online != null) {
                online.send(FriendUpdateDecoder.PROTOCOL_ID, write(new ByteWriter().writeInt(REQUEST), 0, actor));
            }
        }
    }
}
