package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.Act1BlitzRequest;
import ru.mibevex.ft.adapters.net.codec.Act1ExchangeRequest;
import ru.mibevex.ft.adapters.net.codec.Act1FightRequest;
import ru.mibevex.ft.adapters.net.codec.Act1InfoRequest;
import ru.mibevex.ft.adapters.net.codec.Act1RefreshRequest;
import ru.mibevex.ft.adapters.net.codec.Act1StateDecoder;
import ru.mibevex.ft.adapters.net.codec.Act1ViewRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The sign stone trial (Act1, 1014..1019): fifty fights of the game data's {@code signStone},
 * ten a chapter, won one by one for their shards. Progress is the number of fights won
 * ({@code current}), the best run is {@code last}; a refresh (a card from the bag or the step's
 * gold) starts the chapter again, a blitz wins again what the best run reached, and shards buy the
 * {@code stoneExchange} runes. The fighters shown are the other characters who won the next fight.
 */
final class Act1Area implements Area {

    static final int FIGHTS = 50;
    static final int PER_CHAPTER = 10;
    static final int REFRESH_STEPS = 4;
    static final String NOTHING = "Нечего проходить";

    /** A character's trial. */
    static final class Trial {
        int current;
        int last;
        int refreshStep = REFRESH_STEPS;
    }

    private final World world;
    /** Who won each fight (by its id), newest first: the fighters the next fight shows. */
    private final Map<Integer, List<Actor>> winners = new HashMap<>();

    Act1Area(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(Act1InfoRequest.PROTOCOL_ID, (client, in) -> send(client));
        handlers.on(Act1FightRequest.PROTOCOL_ID, (client, in) -> fight(client));
        handlers.on(Act1BlitzRequest.PROTOCOL_ID, (client, in) -> blitz(client));
        handlers.on(Act1RefreshRequest.PROTOCOL_ID, (client, in) -> refresh(client));
        handlers.on(Act1ViewRequest.PROTOCOL_ID, this::view);
        handlers.on(Act1ExchangeRequest.PROTOCOL_ID, this::exchange);
    }

    private static Trial trial(Actor actor) {
        if (actor.act1 == null) {
            actor.act1 = new Trial();
        }
        return actor.act1;
    }

    /** last, current, refresh steps left, and at most three winners of the next fight. */
    private void send(Client client) {
        Trial trial = trial(client.actor);
        List<Actor> fighters = fighters(client.actor, trial.current + 1);
        ByteWriter out = new ByteWriter().writeInt(trial.last).writeInt(trial.current).writeInt(trial.refreshStep);
        out.writeInt(fighters.size());
        for (int i = 0; i < fighters.size(); i++) {
            out.writeInt(i).writeUTF(fighters.get(i).nick).writeInt(fighters.get(i).level);
        }
        client.send(Act1StateDecoder.PROTOCOL_ID, out);
    }

    private List<Actor> fighters(Actor self, int fightId) {
        List<Actor> fighters = new ArrayList<>();
        for (Actor actor : winners.getOrDefault(fightId, List.of())) {
            if (actor != self && fighters.size() < 3) {
                fighters.add(actor);
            }
        }
        return fighters;
    }

    /**
     * The next fight against its instance's enemies, decided by the two sides' strength (BattleArea);
     * a win brings its shards and one more fight done, a loss nothing.
     */
    private void fight(Client client) {
        Trial trial = trial(client.actor);
        JsonValue fight = ShopArea.row(world.data, "signStone", trial.current + 1);
        if (trial.current >= FIGHTS || fight == null) {
            client.alert(NOTHING);
            return;
        }
        JsonValue instance = ShopArea.row(world.data, "instances", fight.getInt("instance", 0));
        int enemy = instance == null ? 0 : instance.getInt("enemy", 0);
        JsonValue enemyRow = ShopArea.row(world.data, "enemies", enemy);
        boolean won = instance == null || BattleArea.wins(world.data, client.actor, BattleArea.roster(instance));
        int[] chips = won ? win(client, fight) : null;
        BattleArea.sendBattle(client, 0, fight.getInt("instance", 0),
                enemyRow == null ? fight.getString("chapterName", "") : enemyRow.getString("name", ""), enemy,
                false, won, 0, false, 0, chips);
        BagArea.sendBag(world.data, client, client.actor.bag);
        send(client);
    }

    /** One fight won: progress, the best run, the winners list and the shards. */
    private int[] win(Client client, JsonValue fight) {
        Trial trial = trial(client.actor);
        trial.current++;
        trial.last = Math.max(trial.last, trial.current);
        List<Actor> list = winners.computeIfAbsent(trial.current, id -> new ArrayList<>());
        list.remove(client.actor);
        list.add(0, client.actor);
        int item = fight.getInt("chipItem", 0);
        int count = fight.getInt("chipCount", 0);
        if (item > 0 && count > 0 && BagArea.give(world.data, client.actor, item, count)) {
            return new int[] {item, count};
        }
        return null;
    }

    /** The fights the best run reached past the current one are won again at once. */
    private void blitz(Client client) {
        Trial trial = trial(client.actor);
        if (trial.current >= trial.last) {
            client.alert(NOTHING);
            return;
        }
        while (trial.current < trial.last) {
            JsonValue fight = ShopArea.row(world.data, "signStone", trial.current + 1);
            if (fight == null) {
                break;
            }
            win(client, fight);
        }
        BagArea.sendBag(world.data, client, client.actor.bag);
        send(client);
    }

    /**
     * The current chapter from its first fight again, for a card from the bag or else the gold of
     * the step (the signStoneCosts the client prices it by), while steps are left.
     */
    private void refresh(Client client) {
        Actor actor = client.actor;
        Trial trial = trial(actor);
        JsonValue costs = world.data.table("signStoneCosts");
        int card = costs == null ? 0 : costs.getInt("cardItem", 0);
        int cards = costs == null ? 0 : Math.max(1, costs.getInt("cardCount", 1));
        BagArea.bags(world.data, actor);
        if (card > 0 && actor.bag.count(card) >= cards) {
            actor.bag.takeAny(card, cards);
        } else {
            // The client allows gold refreshes down to step 0.
            if (trial.refreshStep < 0) {
                client.alert(NOTHING);
                return;
            }
            JsonValue prices = costs == null ? null : costs.get("refreshGold");
            int gold = prices == null || trial.refreshStep >= prices.size ? 0 : prices.getInt(trial.refreshStep);
            if (actor.gold < gold) {
                client.alert(BagArea.NO_GOLD);
                return;
            }
            actor.gold -= gold;
            trial.refreshStep--;
        }
        trial.current = Math.min(trial.current, FIGHTS - 1) / PER_CHAPTER * PER_CHAPTER;
        BagArea.sendBagAndGold(world.data, client);
        send(client);
    }

    /** index: that winner's fight against the next fight's enemy. */
    private void view(Client client, ByteReader in) {
        int index = in.readInt();
        Trial trial = trial(client.actor);
        List<Actor> fighters = fighters(client.actor, trial.current + 1);
        JsonValue fight = ShopArea.row(world.data, "signStone", trial.current + 1);
        if (index < 0 || index >= fighters.size() || fight == null) {
            client.alert(NOTHING);
            return;
        }
        JsonValue instance = ShopArea.row(world.data, "instances", fight.getInt("instance", 0));
        int enemy = instance == null ? 0 : instance.getInt("enemy", 0);
        JsonValue enemyRow = ShopArea.row(world.data, "enemies", enemy);
        BattleArea.sendBattle(client, fighters.get(index), 0, fight.getInt("instance", 0),
                enemyRow == null ? "" : enemyRow.getString("name", ""), enemy, false, true, 0, false, 0, null);
    }

    /** offer: the stoneExchange row's rune for its shards. */
    private void exchange(Client client, ByteReader in) {
        JsonValue offer = ShopArea.row(world.data, "stoneExchange", in.readInt());
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        if (offer == null || actor.bag.count(offer.getInt("costItem", 0)) < offer.getInt("costCount", 0)) {
            client.alert(NOTHING);
            return;
        }
        if (!BagArea.give(world.data, actor, offer.getInt("rune", 0), 1)) {
            client.alert(BagArea.BAG_FULL);
            return;
        }
        actor.bag.takeAny(offer.getInt("costItem", 0), offer.getInt("costCount", 0));
        BagArea.sendBag(world.data, client, actor.bag);
        send(client);
    }
}
