package ru.mibevex.ft.standin;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ChatDecoder;
import ru.mibevex.ft.adapters.net.codec.ChatSendRequest;
import ru.mibevex.ft.adapters.net.codec.SystemMessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ChatChannel;

/**
 * Chat: a line goes to every player in the world (the map channel to those on the speaker's map),
 * a whisper to its one addressee; the speaker gets its own line back, except a whisper, which the
 * client echoes itself.
 */
final class ChatArea implements Area {

    static final String NOT_ONLINE = "Игрок не в сети";

    private final World world;

    ChatArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ChatSendRequest.PROTOCOL_ID, this::chat);
    }

    /** channel, text, [whisper: addressee id], item refs (count + pairs), face size, [face]. */
    private void chat(Client client, ByteReader in) {
        if (!client.inWorld) {
            return;
        }
        int channel = in.readUnsignedByte();
        String text = in.readUTF();
        String to = channel == ChatChannel.PRIVATE ? in.readUTF() : "";
        if (channel == ChatChannel.PRIVATE) {
            Client addressee = world.online(to);
            if (addressee == null) {
                client.send(SystemMessageDecoder.PROTOCOL_ID,
                        new ByteWriter().writeInt(0).writeUTF(NOT_ONLINE));
                return;
            }
            addressee.send(ChatDecoder.PROTOCOL_ID, line(client.actor, channel, text, addressee.actor));
            return;
        }
        byte[] body = line(client.actor, channel, text, null);
        List<Client> listeners;
        if (channel == ChatChannel.MAP) {
            listeners = world.others(client);
            listeners.add(client);
        } else {
            listeners = world.inWorld();
        }
        for (Client listener : listeners) {
            listener.send(ChatDecoder.PROTOCOL_ID, body);
        }
    }

    /** A line as ChatDecoder reads it; item links are not passed on (no face, no items). */
    private static byte[] line(Actor speaker, int channel, String text, Actor addressee) {
        ByteWriter out = new ByteWriter();
        out.writeByte(channel);
        out.writeUTF(text);
        out.writeUTF(speaker.id);
        out.writeUTF(speaker.nick);
        out.writeInt(speaker.roleId);
        if (channel == ChatChannel.PRIVATE) {
            out.writeUTF(addressee.id);
            out.writeUTF(addressee.nick);
        }
        // face size 0, vip 0, no items
        out.writeByte(0);
        out.writeByte(0);
        out.writeUnsignedInt(0);
        return out.toByteArray();
    }
}
