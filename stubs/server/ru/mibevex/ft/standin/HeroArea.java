package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.mibevex.ft.adapters.net.codec.ActorUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.LeaveChapterRequest;
import ru.mibevex.ft.adapters.net.codec.LeaveTowerFloorRequest;
import ru.mibevex.ft.adapters.net.codec.LevelAwardRequest;
import ru.mibevex.ft.adapters.net.codec.OpponentListDecoder;
import ru.mibevex.ft.adapters.net.codec.OpponentRequest;
import ru.mibevex.ft.adapters.net.codec.TrainGuaRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Small things about the hero: the level awards (336: the level 5 one, then the level 10 one,
 * each with the game data's levelGifts row of that level, sent by mail; the flags travel in
 * PlayerInfo), going away from the keyboard and back (4901: the map sees the state in ActorUpdate 315;
 * while away, each of the map's afkMaps delay pays its exp; a step, another map or leaving the world
 * ends it), another
 * player's partners (329), leaving a tower floor (1013: out of the tower, TowerState) and leaving a
 * chapter (1002, which the client closes on its own and needs no answer to).
 */
final class HeroArea implements Area {

    static final int FIRST_AWARD = 5;
    static final int SECOND_AWARD = 10;

    /** One clock for the AFK payments of every stand-in in this process. */
    private static final Timer AFK_CLOCK = new Timer("stand-in afk", true);

    private final World world;
    /** The running AFK payment of each character away. */
    private final Map<Actor, TimerTask> afkPayments = new HashMap<>();

    HeroArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(LevelAwardRequest.PROTOCOL_ID, (client, in) -> levelAward(client));
        handlers.on(TrainGuaRequest.PROTOCOL_ID, (client, in) -> afk(client));
        handlers.on(OpponentRequest.PROTOCOL_ID, this::opponent);
        handlers.on(LeaveTowerFloorRequest.PROTOCOL_ID, (client, in) -> {
            client.actor.towerFloor = 0;
            world.area(BattleArea.class).sendTower(client);
        });
        // The client closes the chapter on its own and waits for nothing.
        handlers.on(LeaveChapterRequest.PROTOCOL_ID, (client, in) -> { });
    }

    /**
     * The next award due at the hero's level; its levelGifts items come by mail, as the chat line
     * the client shows for it tells.
     */
    private void levelAward(Client client) {
        Actor actor = client.actor;
        int stage = !actor.lv5Gift ? FIRST_AWARD : !actor.lv10Gift ? SECOND_AWARD : 0;
        if (stage == 0 || actor.level < stage) {
            client.alert("Награда пока недоступна");
            PlayerArea.sendPlayerInfo(client);
            return;
        }
        JsonValue gift = world.data.row("levelGifts", "level", stage);
        if (gift != null) {
            int[] drop = gift.get("drop") == null ? new int[0] : gift.get("drop").asIntArray();
            MailArea mail = world.area(MailArea.class);
            String title = "Подарок " + stage + "-го уровня";
            String text = "Подарочный пакет за " + stage + "-й уровень.";
            mail.post(actor, title, text, gift.getInt("itemId", 0), 1);
            for (int i = 0; i + 1 < drop.length; i += 2) {
                mail.post(actor, title, text, drop[i], drop[i + 1]);
            }
        }
        if (stage == FIRST_AWARD) {
            actor.lv5Gift = true;
        } else {
            actor.lv10Gift = true;
        }
        PlayerArea.sendPlayerInfo(client);
    }

    @Override
    public void left(Client client) {
        TimerTask payment = afkPayments.remove(client.actor);
        if (payment != null) {
            payment.cancel();
        }
        client.actor.afk = false;
    }

    /** Away or back: the character and everyone on its map see its new state. */
    private void afk(Client client) {
        Actor actor = client.actor;
        boolean away = !actor.afk;
        left(client);
        actor.afk = away;
        JsonValue map = world.data.row("afkMaps", "map", actor.mapId);
        long delay = map == null ? 0 : map.getInt("delay", 0) * 1000L;
        if (actor.afk && delay > 0) {
            int exp = map.getInt("exp", 0);
            TimerTask payment = new TimerTask() {
                @Override
                public void run() {
                    synchronized (world) {
                        // A payment ended while it waited for the world pays nothing.
                        if (afkPayments.get(actor) != this) {
                            return;
                        }
                        BattleArea.reward(actor, exp, 0);
                        BattleArea.afterReward(world, client, false);
                    }
                }
            };
            afkPayments.put(actor, payment);
            AFK_CLOCK.schedule(payment, delay, delay);
        }
        byte[] update = MapArea.actorInfo(new ByteWriter(), actor).toByteArray();
        client.send(ActorUpdateDecoder.PROTOCOL_ID, update);
        for (Client other : world.others(client)) {
            other.send(ActorUpdateDecoder.PROTOCOL_ID, update);
        }
    }

    /** A step or another map: a character away is back. */
    void endAfk(Client client) {
        if (client.actor.afk) {
            afk(client);
        }
    }

    /** actor id: that character's partners (or an arena fighter's), as the partner list writes them. */
    private void opponent(Client client, ByteReader in) {
        String id = in.readUTF();
        Actor other = world.actor(id);
        if (other == null) {
            other = world.area(ArenaArea.class).fighter(id);
        }
        if (other == null) {
            client.alert("Игрок не найден");
            return;
        }
        client.send(OpponentListDecoder.PROTOCOL_ID, PlayerArea.partners(other));
    }
}
