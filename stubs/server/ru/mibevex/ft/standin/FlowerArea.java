/*
 * Keeps each character's flowers on its Actor, created on first use, and serves them through one
 * gift handler. A negative mode just sends the named character's card. Otherwise the bouquet row,
 * its VIP limit and the giver's silver and gold are checked. The handler then takes the price,
 * marks that bouquet spent and appends a Gift to the receiver. It resends the giver's player info,
 * flower state and the receiver's card, plus the receiver's state if that character is online.
 */
package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.FlowerCardDecoder;
import ru.mibevex.ft.adapters.net.codec.FlowerGiftRequest;
import ru.mibevex.ft.adapters.net.codec.FlowerInfoDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Flowers (3901, 3903, 3907): a character's card (the roses it was given and by whom) and the
 * three bouquets of the game data's flowerBouquets, each given once a day for its silver or gold
 * and open up to its VIP limit (the stand-in's characters are VIP 0).
 */
final class FlowerArea implements Area {

    static final int BOUQUETS = 3;
    static final String NOT_FOUND = "Игрок не найден";
    static final String CANNOT = "Этот букет сейчас не подарить";

    /** Roses one character gave another. */
    static final class Gift {
        final String fromId;
        final String fromName;
        final int fromMage;
        final long date;
        final int roses;

        Gift(Actor from, int roses) {
            this.fromId = from.id;
            this.fromName = from.nick;
            this.fromMage = from.roleId;
            this.date = System.currentTimeMillis();
            this.roses = roses;
        }
    }

    /** A character's flowers: bouquets given today, and the roses received. */
    static final class Flowers {
        final boolean[] spent = new boolean[BOUQUETS];
        final List<Gift> received = new ArrayList<>();

        int roses() {
            int roses = 0;
            for (Gift gift : received) {
                roses += gift.roses;
            }
            return roses;
        }
    }

    private final World world;

    FlowerArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(FlowerGiftRequest.PROTOCOL_ID, this::gift);
    }

    @Override
    public void enter(Client client) {
        sendState(client);
    }

    private static Flowers flowers(Actor actor) {
        if (actor.flowers == null) {
            actor.flowers = new Flowers();
        }
        return actor.flowers;
    }

    /** Bouquets given today, the open ones, the roses received and their count. */
    private void sendState(Client client) {
        Flowers flowers = flowers(client.actor);
        List<JsonValue> bouquets = ShopArea.rows(world.data, "flowerBouquets");
        ByteWriter out = new ByteWriter();
        for (boolean spent : flowers.spent) {
            out.writeByte(spent ? 1 : 0);
        }
        int open = Math.min(BOUQUETS, bouquets.size());
        out.writeInt(open);
        for (int mode = 0; mode < open; mode++) {
            out.writeByte(mode).writeByte(bouquets.get(mode).getInt("vipLimit", 0) <= 0 ? 1 : 0);
        }
        out.writeInt(flowers.received.size());
        for (int i = 0; i < flowers.received.size(); i++) {
            Gift gift = flowers.received.get(i);
            out.writeInt(i).writeUTF(gift.fromName).writeInt(gift.fromMage).writeLong(gift.date);
            out.writeInt(gift.roses);
        }
        out.writeInt(flowers.roses());
        client.send(FlowerInfoDecoder.PROTOCOL_ID, out);
    }

    /** A character's card: its roses and who gave them. */
    private void sendCard(Client client, Actor actor) {
        Flowers flowers = flowers(actor);
        ByteWriter out = new ByteWriter().writeUTF(actor.id).writeUTF(actor.nick).writeInt(flowers.roses());
        out.writeInt(actor.roleId).writeInt(flowers.received.size());
        for (int i = 0; i < flowers.received.size(); i++) {
            Gift gift = flowers.received.get(i);
            out.writeInt(i).writeUTF(gift.fromName).writeLong(gift.date).writeInt(gift.roses);
        }
        client.send(FlowerCardDecoder.PROTOCOL_ID, out);
    }

    /** character, mode: -1 asks for its card; 0..2 gives it that bouquet (once a day, for its price). */
    private void gift(Client client, ByteReader in) {
        String actorId = in.readUTF();
        int mode = in.readInt();
        Actor target = world.actor(actorId);
        if (target == null) {
            client.alert(NOT_FOUND);
            return;
        }
        if (mode < 0) {
            sendCard(client, target);
            return;
        }
        Actor actor = client.actor;
        Flowers flowers = flowers(actor);
        List<JsonValue> bouquets = ShopArea.rows(world.data, "flowerBouquets");
        JsonValue bouquet = mode < Math.min(BOUQUETS, bouquets.size()) ? bouquets.get(mode) : null;
        if (bouquet == null || flowers.spent[mode] || target == actor || bouquet.getInt("vipLimit", 0) > 0
                || actor.silver < bouquet.getInt("silver", 0) || actor.gold < bouquet.getInt("gold", 0)) {
            client.alert(CANNOT);
            return;
        }
        actor.silver -= bouquet.getInt("silver", 0);
        actor.gold -= bouquet.getInt("gold", 0);
        flowers.spent[mode] = true;
        flowers(target).received.add(new Gift(actor, bouquet.getInt("roses", 0)));
        PlayerArea.sendPlayerInfo(client);
        sendState(client);
        sendCard(client, target);
        Client online = world.online(target.id);
        if (online != null) {
            sendState(online);
        }
    }
}
