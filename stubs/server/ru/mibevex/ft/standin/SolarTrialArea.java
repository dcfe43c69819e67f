package ru.mibevex.ft.standin;

import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.SolarTrialRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.SolarTrialRooms;

/**
 * The pyramid's solar trials (5644, one id both ways): entering the hall from the pyramid (1),
 * starting a trial of a difficulty in its room (2: strength, mind or agility; the mind trial's
 * minefield is 5, 10 or 15 cells square with the client's mine counts), the mind trial solved or
 * failed (3, 6), leaving (4) and asking for the state (5). A run takes the element energy its
 * difficulty costs (SolarTrialRooms.cost) and lasts two minutes; a solved trial pays silver by its difficulty.
 */
final class SolarTrialArea implements Area {

    static final int ENTER = 1;
    static final int START = 2;
    static final int FINISH_MIND = 3;
    static final int LEAVE = 4;
    static final int SYNC = 5;
    static final int FAIL_MIND = 6;
    /** Snapshot events: the state, the end of a run. */
    static final int EVENT_STATE = 1;
    static final int EVENT_END = 4;
    static final int WON = 1;
    static final int LOST = 2;
    static final int RUN_MS = 120_000;
    static final int MIND = 2;
    static final int[] SIZES = {5, 10, 15};
    static final int[] MINES = {4, 15, 35};
    static final int SILVER = 1_000;
    static final String NO_ENERGY = "Недостаточно энергии";

    /** A character's run. */
    static final class Run {
        int trial;
        int difficulty;
        int id;
        long ends;
        byte[] field = new byte[0];
    }

    private final World world;
    private final Random random = new Random();
    private int nextRun = 1;

    SolarTrialArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(SolarTrialRequest.PROTOCOL_ID, this::request);
    }

    /** action, trial, difficulty, run, reveals (count u8 + bytes). */
    private void request(Client client, ByteReader in) {
        int action = in.readUnsignedByte();
        int trial = in.readUnsignedByte();
        int difficulty = in.readUnsignedByte();
        int runId = in.readInt();
        Actor actor = client.actor;
        if (actor.solar == null) {
            actor.solar = new Run();
        }
        Run run = actor.solar;
        switch (action) {
            case ENTER:
                run.trial = 0;
                send(client, EVENT_STATE, 0, run);
                invite(client, SolarTrialRooms.HALL);
                break;
            case START:
                if (trial < 1 || trial > 3 || difficulty < 1 || difficulty > 3) {
                    return;
                }
                if (actor.energy < SolarTrialRooms.cost(difficulty)) {
                    client.alert(NO_ENERGY);
                    return;
                }
                actor.energy -= SolarTrialRooms.cost(difficulty);
                PlayerArea.sendPlayerInfo(client);
                run.trial = trial;
                run.difficulty = difficulty;
                run.id = nextRun++;
                run.ends = System.currentTimeMillis() + RUN_MS;
                run.field = trial == MIND ? minefield(difficulty) : new byte[0];
                send(client, EVENT_STATE, 0, run);
                invite(client, SolarTrialRooms.mapForTrial(trial));
                break;
            case FINISH_MIND:
            case FAIL_MIND:
                if (run.trial == MIND && run.id == runId && run.ends > System.currentTimeMillis()) {
                    boolean won = action == FINISH_MIND;
                    if (won) {
                        actor.silver += (long) SILVER * run.difficulty;
                        PlayerArea.sendPlayerInfo(client);
                    }
                    run.ends = 0;
                    send(client, EVENT_END, won ? WON : LOST, run);
                }
                break;
            case LEAVE:
                // Out of the hall is out of the pyramid (its Выйти из пирамиды); out of a room, back to the hall.
                if (actor.mapId == SolarTrialRooms.HALL) {
                    invite(client, SolarTrialRooms.PYRAMID);
                    break;
                }
                run.ends = 0;
                send(client, EVENT_END, LOST, run);
                run.trial = 0;
                invite(client, SolarTrialRooms.HALL);
                break;
            case SYNC:
                send(client, EVENT_STATE, 0, run);
                break;
            default:
                break;
        }
    }

    /** Mines placed at random, the client's count for the size, one bit a cell. */
    private byte[] minefield(int difficulty) {
        int size = SIZES[difficulty - 1];
        int cells = size * size;
        byte[] bits = new byte[(cells + 7) / 8];
        int placed = 0;
        while (placed < MINES[difficulty - 1]) {
            int cell = random.nextInt(cells);
            if ((bits[cell / 8] & (1 << (cell % 8))) == 0) {
                bits[cell / 8] |= (byte) (1 << (cell % 8));
                placed++;
            }
        }
        return bits;
    }

    private void invite(Client client, int mapId) {
        if (world.data.map(mapId) != null) {
            client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(mapId).writeInt(0));
        }
    }

    /** event, status, trial, difficulty, run, time left, the field's size, then the field. */
    private static void send(Client client, int event, int status, Run run) {
        long left = Math.max(0, run.ends - System.currentTimeMillis());
        boolean mind = run.trial == MIND && run.field.length > 0;
        ByteWriter out = new ByteWriter().writeByte(event).writeByte(status).writeByte(run.trial)
                .writeByte(run.difficulty).writeInt(run.id).writeInt((int) left);
        out.writeInt(mind ? SIZES[run.difficulty - 1] : 0).writeInt(0).writeInt(0);
        byte[] payload = mind && event == EVENT_STATE ? run.field : new byte[0];
        out.writeByte(payload.length).writeBytes(payload);
        client.send(SolarTrialRequest.PROTOCOL_ID, out);
    }
}
