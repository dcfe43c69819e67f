package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.DuelAnswerRequest;
import ru.mibevex.ft.adapters.net.codec.DuelChallengeRequest;
import ru.mibevex.ft.adapters.net.codec.DuelInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.SystemMessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Duels (4800, 4801): a challenge goes to the other character as an invitation (4800 is the
 * invitation the target reads, not an echo); an accepted one is fought at once and both see the
 * battle (the stronger side wins, the challenger on a tie), a declined one is told to the
 * challenger in the system chat.
 */
final class DuelArea implements Area {

    static final int DUEL_MODE = 2;
    static final String NOT_ONLINE = "Игрок не в сети";
    static final String DECLINED = " отказался от поединка";

    private final World world;

    DuelArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(DuelChallengeRequest.PROTOCOL_ID, this::challenge);
        handlers.on(DuelAnswerRequest.PROTOCOL_ID, this::answer);
    }

    /** target: it is invited; the challenge is kept until answered. */
    private void challenge(Client client, ByteReader in) {
        Client target = world.online(in.readUTF());
        if (target == null || target == client) {
            system(client, NOT_ONLINE);
            return;
        }
        client.actor.duelTarget = target.actor.id;
        target.send(DuelInviteDecoder.PROTOCOL_ID,
                new ByteWriter().writeUTF(client.actor.id).writeUTF(client.actor.nick));
    }

    /** challenger, answer (0 accept, 1 decline). */
    private void answer(Client client, ByteReader in) {
        Client challenger = world.online(in.readUTF());
        boolean accept = in.readInt() == 0;
        if (challenger == null || !client.actor.id.equals(challenger.actor.duelTarget)) {
            system(client, NOT_ONLINE);
            return;
        }
        challenger.actor.duelTarget = null;
        if (!accept) {
            system(challenger, client.actor.nick + DECLINED);
            return;
        }
        boolean challengerWins = BattleArea.beats(BattleArea.side(world.data, challenger.actor),
                BattleArea.side(world.data, client.actor));
        BattleArea.sendBattle(challenger, DUEL_MODE, BattleArea.field(world, challenger), client.actor.nick,
                client.actor.roleId, true, challengerWins, 0, false, 0, null);
        BattleArea.sendBattle(client, DUEL_MODE, BattleArea.field(world, client), challenger.actor.nick,
                challenger.actor.roleId, true, !challengerWins, 0, false, 0, null);
    }

    private static void system(Client client, String text) {
        client.send(SystemMessageDecoder.PROTOCOL_ID, new ByteWriter().writeInt(0).writeUTF(text));
    }
}
