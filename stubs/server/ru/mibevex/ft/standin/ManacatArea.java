package ru.mibevex.ft.standin;

import java.util.UUID;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.ManacatRules;
import ru.mibevex.ft.domain.usecase.ManacatUseCase;

/**
 * The manacat garage (5630, one id both ways): its state, buying the manacat (model 1, for the
 * personal contribution price), activating the first car with its card (model 0), riding and
 * dismounting, a part item raising one slot's level, stardust spent on a slot, and a relic
 * turned into stardust (a quote's token, then the conversion). Each answer is the state, with
 * the request's id, action and a status (0 done, 1 refused); the state is pushed on entry too.
 */
final class ManacatArea implements Area {

    static final int ID = 5630;
    static final int DONE = 0;
    static final int REFUSED = 1;
    static final int STARDUST = 10;

    /** A character's garage. */
    static final class Garage {
        /** levels[model][slot], null for a car not owned. */
        final int[][] levels = new int[2][];
        int active = -1;
        boolean purchased;
        int points;
        String token = "";
        int tokenPosition;
        int tokenItem;
    }

    private final World world;

    ManacatArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ID, this::request);
    }

    /** The garage's state, pushed on entry as a state answer to no request. */
    @Override
    public void enter(Client client) {
        send(client, garage(client.actor), true, ManacatUseCase.STATE, "", "");
    }

    private Garage garage(Actor actor) {
        if (actor.garage == null) {
            actor.garage = new Garage();
        }
        return actor.garage;
    }

    /** action, model, slot, bag position, item, request id, token. */
    private void request(Client client, ByteReader in) {
        int action = in.readInt();
        int model = in.readInt();
        int slot = in.readInt();
        int position = in.readInt();
        int itemId = in.readInt();
        String requestId = in.readUTF();
        String token = in.readUTF();
        Actor actor = client.actor;
        Garage garage = garage(actor);
        boolean owned = model >= 0 && model < 2 && garage.levels[model] != null;
        String answerToken = "";
        boolean done;
        switch (action) {
            case ManacatUseCase.STATE:
                done = true;
                break;
            case ManacatUseCase.BUY:
                done = !garage.purchased;
                if (done) {
                    garage.purchased = true;
                    garage.levels[1] = new int[] {1, 1, 1, 1};
                }
                break;
            case ManacatUseCase.ACTIVATE:
                done = garage.levels[0] == null && itemId == ManacatRules.CARD
                        && BagArea.take(world.data, actor, position, itemId, 1);
                if (done) {
                    garage.levels[0] = new int[] {1, 1, 1, 1};
                }
                break;
            case ManacatUseCase.RIDE:
                done = owned;
                if (done) {
                    garage.active = model;
                }
                break;
            case ManacatUseCase.DISMOUNT:
                done = garage.active >= 0;
                garage.active = -1;
                break;
            case ManacatUseCase.PART:
                done = owned && slot >= 0 && slot < 4 && ManacatRules.slot(itemId) == slot
                        && garage.levels[model][slot] < 100 && BagArea.take(world.data, actor, position, itemId, 1);
                if (done) {
                    garage.levels[model][slot]++;
                }
                break;
            case ManacatUseCase.SPEND:
                done = owned && slot >= 0 && slot < 4 && garage.points > 0 && garage.levels[model][slot] < 100;
                if (done) {
                    garage.points--;
                    garage.levels[model][slot]++;
                }
                break;
            case ManacatUseCase.QUOTE:
                BagArea.bags(world.data, actor);
                done = actor.bag.slots.containsKey(position) && actor.bag.slots.get(position).itemId == itemId;
                if (done) {
                    garage.token = UUID.randomUUID().toString();
                    garage.tokenPosition = position;
                    garage.tokenItem = itemId;
                    answerToken = garage.token;
                }
                break;
            case ManacatUseCase.CONVERT:
                done = !garage.token.isEmpty() && garage.token.equals(token) && position == garage.tokenPosition
                        && BagArea.take(world.data, actor, position, garage.tokenItem, 1);
                garage.token = "";
                if (done) {
                    garage.points += STARDUST;
                }
                break;
            default:
                done = false;
                break;
        }
        if (action == ManacatUseCase.ACTIVATE || action == ManacatUseCase.PART || action == ManacatUseCase.CONVERT) {
            BagArea.sendBag(world.data, client, actor.bag);
        }
        send(client, garage, done, action, requestId, answerToken);
    }

    /** The state, as the answer to a request or (no request id) pushed. */
    private static void send(Client client, Garage garage, boolean done, int action, String requestId,
                             String answerToken) {
        ByteWriter out = new ByteWriter();
        out.writeInt(done ? DONE : REFUSED).writeInt(action).writeUTF(requestId).writeUTF(answerToken);
        out.writeInt(garage.points).writeInt(garage.active).writeByte(garage.purchased ? 1 : 0);
        int cars = (garage.levels[0] != null ? 1 : 0) + (garage.levels[1] != null ? 1 : 0);
        out.writeInt(cars);
        for (int car = 0; car < 2; car++) {
            if (garage.levels[car] != null) {
                out.writeInt(car).writeInt(4);
                for (int level : garage.levels[car]) {
                    out.writeInt(level);
                }
            }
        }
        out.writeUTF(done ? "" : "Операция отклонена");
        client.send(ID, out);
    }
}
