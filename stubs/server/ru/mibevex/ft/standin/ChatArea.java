package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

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
 * client echoes itself. A player who has blocked the speaker gets none of its lines.
 */
final class ChatArea implements Area {

    static final String NOT_ONLINE = "Игрок не в сети";
    static final String NO_BUGLE = "Нет рупора";

    private final World world;

    ChatArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ChatSendRequest.PROTOCOL_ID, this::chat);
    }

    /**
     * channel, text, [whisper: addressee id], item refs (count + pairs: -1 and a bag position, or
     * the hero's role and a worn slot), face size, [face]. A trumpet line takes the chatCosts'
     * bugle items from the bag.
     */
    private void chat(Client client, ByteReader in) {
        if (!client.inWorld) {
            return;
        }
        int channel = in.readUnsignedByte();
        String text = in.readUTF();
        String to = channel == ChatChannel.PRIVATE ? in.readUTF() : "";
        ByteWriter links = new ByteWriter();
        int count = in.readUnsignedByte();
        int found = 0;
        BagArea.bags(world.data, client.actor);
        for (int i = 0; i < count; i++) {
            int type = in.readInt();
            int position = in.readInt();
            Bag from = type == -1 ? client.actor.bag
                    : type == client.actor.roleId ? EquipArea.worn(client.actor) : null;
            Bag.Stack stack = from == null ? null : from.slots.get(position);
            if (stack != null) {
                BagArea.writeStack(links.writeInt(type), world.data, position, stack);
                found++;
            }
        }
        int faceSize = in.readUnsignedByte();
        String face = faceSize > 0 ? in.readUTF() : "";
        if (channel == ChatChannel.TRUMPET) {
            JsonValue costs = world.data.table("chatCosts");
            if (costs != null && !client.actor.bag.takeAny(costs.getInt("bugleItemId"), costs.getInt("bugleCount"))) {
                client.alert(NO_BUGLE);
                return;
            }
            BagArea.sendBag(world.data, client, client.actor.bag);
        }
        if (channel == ChatChannel.PRIVATE) {
            Client addressee = world.online(to);
            if (addressee == null || FriendArea.blocks(addressee.actor, client.actor)) {
                client.send(SystemMessageDecoder.PROTOCOL_ID,
                        new ByteWriter().writeInt(0).writeUTF(NOT_ONLINE));
                return;
            }
            addressee.send(ChatDecoder.PROTOCOL_ID,
                    line(client.actor, channel, text, addressee.actor, faceSize, face, found, links));
            return;
        }
        byte[] body = line(client.actor, channel, text, null, faceSize, face, found, links);
        List<Client> listeners;
        if (channel == ChatChannel.MAP) {
            listeners = world.others(client);
            listeners.add(client);
        } else {
            listeners = world.inWorld();
        }
        for (Client listener : listeners) {
            if (!FriendArea.blocks(listener.actor, client.actor)) {
                listener.send(ChatDecoder.PROTOCOL_ID, body);
            }
        }
    }

    /** A line as ChatDecoder reads it: the speaker's face string and the linked items, no vip. */
    private static byte[] line(Actor speaker, int channel, String text, Actor addressee, int faceSize,
                               String face, int found, ByteWriter links) {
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
        out.writeByte(faceSize);
        if (faceSize > 0) {
            out.writeUTF(face);
        }
        out.writeByte(0);
        out.writeUnsignedInt(found);
        out.writeBytes(links.toByteArray());
        return out.toByteArray();
    }
}
