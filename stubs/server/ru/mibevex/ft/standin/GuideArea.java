package ru.mibevex.ft.standin;

import java.util.HashSet;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GuideBookAwardRequest;
import ru.mibevex.ft.adapters.net.codec.GuideBookDecoder;
import ru.mibevex.ft.adapters.net.codec.GuideDecoder;
import ru.mibevex.ft.adapters.net.codec.GuideRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The tutorial and the guide book: the last tutorial step recorded (607, pushed on entry: none for
 * a new character, which starts the intro; each step the client reports is recorded and sent
 * back), and the guide book's page of every module of the game data (2500, pushed on entry), each
 * claimable once (2501) for {@link #PAGE_SILVER} silver.
 */
final class GuideArea implements Area {

    /** GuideBookEntry states: claimable, already claimed. */
    static final int ALLOW = 0;
    static final int ALREADY = 3;
    static final int PAGE_SILVER = 1_000;

    private final World world;

    GuideArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GuideRequest.PROTOCOL_ID, this::step);
        handlers.on(GuideBookAwardRequest.PROTOCOL_ID, this::award);
    }

    @Override
    public void enter(Client client) {
        sendSteps(client);
        sendBook(client);
    }

    /** The last step recorded, or nothing. */
    private static void sendSteps(Client client) {
        int step = client.actor.guideStep;
        ByteWriter out = new ByteWriter();
        if (step == 0) {
            out.writeInt(0);
        } else {
            out.writeInt(1).writeInt(step);
        }
        client.send(GuideDecoder.PROTOCOL_ID, out);
    }

    /** count (1), step: recorded. */
    private void step(Client client, ByteReader in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            client.actor.guideStep = in.readInt();
        }
        sendSteps(client);
    }

    private void sendBook(Client client) {
        List<Integer> modules = world.data.moduleIds();
        ByteWriter out = new ByteWriter().writeInt(modules.size());
        for (int module : modules) {
            boolean claimed = client.actor.guideBook != null && client.actor.guideBook.contains(module);
            out.writeInt(module).writeInt(claimed ? ALREADY : ALLOW);
        }
        client.send(GuideBookDecoder.PROTOCOL_ID, out);
    }

    /** module: its page is claimed, and pays the first time. */
    private void award(Client client, ByteReader in) {
        int module = in.readInt();
        if (world.data.moduleIds().contains(module)) {
            if (client.actor.guideBook == null) {
                client.actor.guideBook = new HashSet<>();
            }
            if (client.actor.guideBook.add(module)) {
                client.actor.silver += PAGE_SILVER;
                PlayerArea.sendPlayerInfo(client);
            }
        }
        sendBook(client);
    }
}
