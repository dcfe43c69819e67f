package ru.mibevex.ft.standin;

import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.ClassChangeRequest;
import ru.mibevex.ft.adapters.net.codec.ClassChangeResultDecoder;
import ru.mibevex.ft.adapters.net.codec.ConfirmTrainingRequest;
import ru.mibevex.ft.adapters.net.codec.DismissPartnerRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * The partners: dismissing a hired mage (the hero can't be dismissed),
 * keeping or dropping the last training result of the hero ({@link Actor#training}) or of a mage
 * ({@link PartyArea.Mate#training}), set by the training request, and changing class with a class change card from the bag (the role follows the job,
 * keeping the sex). Each answer is the partner list (306); the class change also its result
 * (5520).
 */
final class PartnerArea implements Area {

    static final String HERO = "Главного героя нельзя отпустить";
    static final String NO_TRAINING = "Нет результата обучения";
    /** Class change statuses: done, no card, the same class. */
    static final int OK = 0, NO_CARD = 1, SAME_JOB = 2;
    static final int JOBS = 4;

    private final World world;

    PartnerArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(DismissPartnerRequest.PROTOCOL_ID, this::dismiss);
        handlers.on(ConfirmTrainingRequest.PROTOCOL_ID, this::confirmTraining);
        handlers.on(ClassChangeRequest.PROTOCOL_ID, this::classChange);
    }

    /** role: a hired mage leaves the party; the hero is refused. */
    private void dismiss(Client client, ByteReader in) {
        int roleId = in.readInt();
        PartyArea.Mate mate = PartyArea.mate(client.actor, roleId);
        if (mate != null) {
            PartyArea.mates(client.actor).remove(mate);
        } else {
            client.alert(HERO);
        }
        PlayerArea.sendPartners(client);
    }

    /** role, mode (0 keep, 1 drop): that role's last training result, the hero's or a mage's. */
    private void confirmTraining(Client client, ByteReader in) {
        int roleId = in.readUnsignedByte();
        boolean keep = in.readUnsignedByte() == 0;
        Actor actor = client.actor;
        PartyArea.Mate mate = PartyArea.mate(actor, roleId);
        int[] training = mate != null ? mate.training : roleId == actor.roleId ? actor.training : null;
        if (training == null) {
            client.alert(NO_TRAINING);
        } else {
            int[] trained = mate == null ? actor.trained : mate.trained;
            if (keep) {
                for (int i = 0; i < trained.length; i++) {
                    trained[i] += training[i];
                }
            }
            if (mate == null) {
                actor.training = null;
            } else {
                mate.training = null;
            }
        }
        PlayerArea.sendPartners(client);
    }

    /** job: a class change card from the bag is used up; the hero takes that job's role of its sex. */
    private void classChange(Client client, ByteReader in) {
        int job = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        int card = -1;
        for (Map.Entry<Integer, Bag.Stack> slot : actor.bag.slots.entrySet()) {
            var item = world.data.item(slot.getValue().itemId);
            if (card < 0 && item != null && item.getInt("type", 0) == ItemConfig.TYPE_CARD
                    && item.getInt("subType", 0) == ItemConfig.SUBTYPE_CLASS_CHANGE) {
                card = slot.getKey();
            }
        }
        int status = job < 0 || job >= JOBS || job == actor.job ? SAME_JOB : card < 0 ? NO_CARD : OK;
        if (status == OK) {
            actor.bag.take(card, actor.bag.slots.get(card).itemId, 1);
            actor.roleId = job * 2 + actor.roleId % 2;
            actor.job = job;
            BagArea.sendBag(world.data, client, actor.bag);
            PlayerArea.sendPartners(client);
        }
        client.send(ClassChangeResultDecoder.PROTOCOL_ID, new ByteWriter().writeInt(status).writeInt(actor.job)
                .writeInt(actor.roleId));
    }
}
