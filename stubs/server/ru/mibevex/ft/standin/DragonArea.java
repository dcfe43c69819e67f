package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.DragonEnterRequest;
import ru.mibevex.ft.adapters.net.codec.DragonGuideRequest;
import ru.mibevex.ft.adapters.net.codec.DragonInfoDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The dragon's questions (3801..3803): a round asks the game data's next question, which may be
 * answered once its {@link #COOLDOWN_MS} has passed (or at once for the dragonCosts' gold); the
 * answer's guides ({@code property:amount}: 35 experience, 37 gold, 38 silver, 44 vitality) are its
 * reward. The dragonCosts' rounds are allowed.
 */
final class DragonArea implements Area {

    static final long COOLDOWN_MS = 10_000;
    static final int IDLE = 0;
    static final int WAITING = 1;
    static final String NO_ROUNDS = "Раунды закончились";
    static final String NO_QUESTION = "Вопроса нет";

    /** A character's rounds. */
    static final class Dragon {
        int rounds;
        int state = IDLE;
        int question = -1;
        long readyAt;
        int answer = -1;
    }

    private final World world;

    DragonArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(DragonEnterRequest.PROTOCOL_ID, this::enter);
        handlers.on(DragonGuideRequest.PROTOCOL_ID, this::answer);
    }

    @Override
    public void enter(Client client) {
        send(client);
    }

    private static Dragon dragon(Actor actor) {
        if (actor.dragon == null) {
            actor.dragon = new Dragon();
        }
        return actor.dragon;
    }

    private void send(Client client) {
        Dragon dragon = dragon(client.actor);
        long left = dragon.readyAt - System.currentTimeMillis();
        int cooldown = dragon.state == WAITING ? (int) Math.max(0, left) : 0;
        client.send(DragonInfoDecoder.PROTOCOL_ID, new ByteWriter().writeInt(dragon.rounds).writeInt(cooldown)
                .writeInt(dragon.question).writeInt(dragon.state).writeInt(dragon.answer));
        dragon.answer = -1;
    }

    /** mode: 0 starts a round (the next question), 2 ends its cooldown for gold. */
    private void enter(Client client, ByteReader in) {
        int mode = in.readInt();
        Dragon dragon = dragon(client.actor);
        JsonValue costs = world.data.table("dragonCosts");
        if (mode == 2) {
            int gold = costs == null ? 0 : costs.getInt("clearGold", 0);
            if (dragon.state != WAITING || client.actor.gold < gold) {
                client.alert(dragon.state != WAITING ? NO_QUESTION : BagArea.NO_GOLD);
                return;
            }
            client.actor.gold -= gold;
            dragon.readyAt = 0;
            PlayerArea.sendPlayerInfo(client);
            send(client);
            return;
        }
        List<JsonValue> questions = ShopArea.rows(world.data, "dragonQuestions");
        if (dragon.state == WAITING || questions.isEmpty()
                || dragon.rounds >= (costs == null ? questions.size() : costs.getInt("rounds", 0))) {
            client.alert(NO_ROUNDS);
            return;
        }
        dragon.question = questions.get(dragon.rounds % questions.size()).getInt("id", -1);
        dragon.rounds++;
        dragon.state = WAITING;
        dragon.readyAt = System.currentTimeMillis() + COOLDOWN_MS;
        send(client);
    }

    /** answer: one of the waiting question's answers; its guides are paid. */
    private void answer(Client client, ByteReader in) {
        int answerId = in.readInt();
        Dragon dragon = dragon(client.actor);
        JsonValue answer = null;
        for (JsonValue row : ShopArea.rows(world.data, "dragonAnswers")) {
            if (row.getInt("question", -1) == dragon.question && row.getInt("id", -1) == answerId) {
                answer = row;
            }
        }
        if (dragon.state != WAITING || System.currentTimeMillis() < dragon.readyAt || answer == null) {
            client.alert(NO_QUESTION);
            return;
        }
        Actor actor = client.actor;
        for (String guide : answer.getString("guides", "").split("#")) {
            String[] pair = guide.split(":");
            if (pair.length != 2) {
                continue;
            }
            int amount = Integer.parseInt(pair[1].trim());
            switch (Integer.parseInt(pair[0].trim())) {
                case 35 -> BattleArea.reward(actor, amount, 0);
                case 37 -> actor.gold += amount;
                case 38 -> actor.silver += amount;
                case 44 -> actor.vit += amount;
                default -> { }
            }
        }
        dragon.state = IDLE;
        dragon.answer = answerId;
        send(client);
        BattleArea.afterReward(world, client, false);
    }
}
