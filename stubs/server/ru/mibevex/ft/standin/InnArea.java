package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.List;
import java.util.Random;

import ru.mibevex.ft.adapters.net.codec.InnBidRequest;
import ru.mibevex.ft.adapters.net.codec.InnGameChangeCardDecoder;
import ru.mibevex.ft.adapters.net.codec.InnGameChangeCardRequest;
import ru.mibevex.ft.adapters.net.codec.InnGameInitDecoder;
import ru.mibevex.ft.adapters.net.codec.InnGameNormalStartRequest;
import ru.mibevex.ft.adapters.net.codec.InnRoleUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.InnSuperRoleDecoder;
import ru.mibevex.ft.adapters.net.codec.InnTicketExchangeRequest;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoMessage;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.InnGameRound;
import ru.mibevex.ft.domain.service.InnTicketExchange;

/**
 * The tavern: its shelf of mages for hire (1200, the game data's tavernOffers; hired ones sold
 * out) and the auction of its lot (1210, the tavernLots mage; a bid of 0 only asks, a bid raises
 * the character's score, the highest score of the day holding it), the table game (1204 sits
 * down, 1203 plays a round: won, drawn or lost at random, or bought as a win for the game's winGold
 * gold, a win passing on to the next opponent, a drawn round playing on at the same one and a lost
 * round, which ends the run, an hour of tavern penalty), and
 * exchanging tickets (1211), which the stand-in's characters do not hold.
 */
final class InnArea implements Area {

    static final int SHELF_SECONDS = 3_600;
    static final int AUCTION_SECONDS = 3_600;
    static final int WIN = 3;
    /** Exchange statuses (InnUseCaseImpl.onTicketExchange). */
    static final int EXCHANGED = 0, BAD_EXCHANGE = 1, FALSE_TICKET = 2, OVER_LIMIT = 3;

    private final World world;
    private final Random random = new Random();
    private final long started = System.currentTimeMillis() / 1000L;
    private int highScore;

    InnArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(InnBidRequest.PROTOCOL_ID, this::bid);
        handlers.on(InnGameChangeCardRequest.PROTOCOL_ID, this::sit);
        handlers.on(InnGameNormalStartRequest.PROTOCOL_ID, this::round);
        handlers.on(InnTicketExchangeRequest.PROTOCOL_ID, this::exchange);
    }

    /** The offers, each buyable unless its mage is already in the party. */
    static void sendShelf(GameData data, Client client) {
        List<JsonValue> offers = ShopArea.rows(data, "tavernOffers");
        ByteWriter out = new ByteWriter().writeInt(offers.size());
        for (JsonValue offer : offers) {
            int mage = offer.getInt("mage", 0);
            boolean hired = false;
            for (PartyArea.Mate mate : PartyArea.mates(client.actor)) {
                hired |= mate.roleId == mage;
            }
            out.writeInt(mage).writeByte(hired ? 0 : 1);
        }
        out.writeInt(SHELF_SECONDS);
        client.send(InnRoleUpdateDecoder.PROTOCOL_ID, out);
    }

    /** silver bid (0: the tavern opened, only the state is asked for). */
    private void bid(Client client, ByteReader in) {
        int money = in.readInt();
        Actor actor = client.actor;
        if (money > 0) {
            if (actor.silver < money) {
                client.alert("Недостаточно серебра");
            } else {
                actor.silver -= money;
                actor.innScore += money;
                highScore = Math.max(highScore, actor.innScore);
                PlayerArea.sendPlayerInfo(client);
            }
        } else {
            sendShelf(world.data, client);
        }
        List<JsonValue> lots = ShopArea.rows(world.data, "tavernLots");
        ByteWriter out = new ByteWriter();
        if (lots.isEmpty()) {
            out.writeInt(-1);
        } else {
            JsonValue lot = lots.get(0);
            out.writeInt(lot.getInt("mage", 0)).writeInt(Math.max(highScore, lot.getInt("startPrice", 0)))
                    .writeInt(AUCTION_SECONDS - (int) ((System.currentTimeMillis() / 1000L - started) % AUCTION_SECONDS))
                    .writeInt(actor.innScore);
            out.writeInt(lot.getInt("int", 0)).writeInt(lot.getInt("mnd", 0)).writeInt(lot.getInt("dex", 0));
        }
        client.send(InnSuperRoleDecoder.PROTOCOL_ID, out);
    }

    /** statue (0..2), money tier: the character sits down to the game. */
    private void sit(Client client, ByteReader in) {
        in.readInt();
        int moneyType = in.readInt();
        client.actor.innStep = 0;
        client.send(InnGameChangeCardDecoder.PROTOCOL_ID, new ByteWriter().writeInt(1).writeInt(moneyType));
    }

    /**
     * round type, money tier: a round for the silver of that tier's tavernGames row, or a bought
     * win (type 1) for its winGold gold.
     */
    private void round(Client client, ByteReader in) {
        boolean bought = in.readInt() == InnGameNormalStartRequest.MODE_BUY_WIN;
        int moneyType = in.readInt();
        Actor actor = client.actor;
        JsonValue game = world.data.row("tavernGames", "type", moneyType);
        int silver = game == null || bought ? 0 : game.getInt("silver", 0);
        int gold = game == null || !bought ? 0 : game.getInt("winGold", 0);
        if (actor.silver < silver) {
            client.alert("Недостаточно серебра");
            return;
        }
        if (actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.silver -= silver;
        actor.gold -= gold;
        int result = bought ? WIN : 1 + random.nextInt(3);
        if (result == WIN) {
            actor.innWins++;
            actor.innStep++;
            int[] tickets = game == null || game.get("tickets") == null ? new int[0] : game.get("tickets").asIntArray();
            if (actor.innStep <= tickets.length && moneyType >= PlayerInfoMessage.FIRST_TICKET_TYPE
                    && moneyType < PlayerInfoMessage.FIRST_TICKET_TYPE + actor.innTickets.length) {
                actor.innTickets[moneyType - PlayerInfoMessage.FIRST_TICKET_TYPE] += tickets[actor.innStep - 1];
            }
        }
        PlayerArea.sendPlayerInfo(client);
        client.send(InnGameInitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(actor.innStep).writeInt(result)
                .writeInt(moneyType).writeInt(actor.innWins));
        if (result == InnGameRound.RESULT_LOSE) {
            TavernPenaltyArea.penalise(client);
        }
    }

    /**
     * request, from, to, count: count exchanges of the from tickets for the to tickets, if the
     * direction is allowed and the character holds enough.
     */
    private void exchange(Client client, ByteReader in) {
        int requestId = in.readInt();
        int from = in.readInt();
        int to = in.readInt();
        int count = in.readInt();
        int[] tickets = client.actor.innTickets;
        long spent = (long) count * InnTicketExchange.cost(from, to);
        long gained = (long) count * InnTicketExchange.reward(from, to);
        int status;
        if (!InnTicketExchange.allowed(from, to) || count <= 0) {
            status = BAD_EXCHANGE;
        } else if (spent > tickets[from - PlayerInfoMessage.FIRST_TICKET_TYPE]) {
            status = FALSE_TICKET;
        } else if (tickets[to - PlayerInfoMessage.FIRST_TICKET_TYPE] + gained > Integer.MAX_VALUE) {
            status = OVER_LIMIT;
        } else {
            tickets[from - PlayerInfoMessage.FIRST_TICKET_TYPE] -= (int) spent;
            tickets[to - PlayerInfoMessage.FIRST_TICKET_TYPE] += (int) gained;
            status = EXCHANGED;
            PlayerArea.sendPlayerInfo(client);
        }
        boolean done = status == EXCHANGED;
        client.send(InnTicketExchangeRequest.PROTOCOL_ID, new ByteWriter().writeInt(requestId)
                .writeInt(status).writeInt(from).writeInt(to).writeInt(count)
                .writeInt(done ? (int) spent : 0).writeInt(done ? (int) gained : 0)
                .writeInt(done ? tickets[from - PlayerInfoMessage.FIRST_TICKET_TYPE] : 0)
                .writeInt(done ? tickets[to - PlayerInfoMessage.FIRST_TICKET_TYPE] : 0));
    }
}
