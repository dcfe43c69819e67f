package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.IdentityCardRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.IdentityCardPlan;

/**
 * Identity cards (5521): the rename card gives the character a new nick (status 3 when it is
 * taken), the gender card the role of the other sex of its class; the card in the bag is used up.
 * The answer carries the request's id, the status, and the nick, gender and role after it.
 */
final class IdentityCardArea implements Area {

    static final int DONE = 0;
    static final int INVALID = 1;
    static final int NO_CARD = 2;
    static final int TAKEN = 3;
    static final int SAME = 5;

    private final World world;

    IdentityCardArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(IdentityCardRequest.PROTOCOL_ID, this::change);
    }

    /** request id, card's bag position, card, nick, gender. */
    private void change(Client client, ByteReader in) {
        String requestId = in.readUTF();
        int position = in.readInt();
        int itemId = in.readInt();
        String nick = IdentityCardPlan.trim(in.readUTF());
        int gender = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack card = actor.bag.slots.get(position);
        int status;
        if (card == null || card.itemId != itemId || !IdentityCardPlan.isCard(itemId)) {
            status = NO_CARD;
        } else if (itemId == IdentityCardPlan.RENAME) {
            status = !IdentityCardPlan.validName(nick) ? INVALID : nick.equals(actor.nick) ? SAME
                    : world.rename(actor, nick) ? DONE : TAKEN;
        } else {
            int role = IdentityCardPlan.targetRole(actor.roleId, gender);
            status = role < 0 ? INVALID : role == actor.roleId ? SAME : DONE;
            if (status == DONE) {
                actor.roleId = role;
            }
        }
        if (status == DONE) {
            actor.bag.take(position, itemId, 1);
            BagArea.sendBag(world.data, client, actor.bag);
        }
        client.send(IdentityCardRequest.PROTOCOL_ID, new ByteWriter().writeUTF(requestId).writeInt(status)
                .writeUTF(actor.nick).writeInt(IdentityCardPlan.gender(actor.roleId)).writeInt(actor.roleId));
    }
}
