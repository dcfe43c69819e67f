package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

import ru.mibevex.ft.adapters.net.codec.InlayStoneRequest;
import ru.mibevex.ft.adapters.net.codec.RemoveStoneRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Gems in the hero's worn equipment, every piece with {@link #SOCKETS} sockets: a gem of the bag
 * set into the piece of a slot (524, one of each gem kind a piece), or taken back into the bag
 * for the game data's gem removeCost silver (525). The bag and the partner list follow.
 */
final class GemArea implements Area {

    static final int SOCKETS = 4;
    static final String NO_GEM = "Камень вставить нельзя";
    static final String NO_SILVER = "Недостаточно серебра";

    private final World world;

    GemArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(InlayStoneRequest.PROTOCOL_ID, this::inlay);
        handlers.on(RemoveStoneRequest.PROTOCOL_ID, this::remove);
    }

    /** role, the piece's slot, the gem's bag position. */
    private void inlay(Client client, ByteReader in) {
        in.readInt();
        int slot = in.readInt();
        int position = in.readInt();
        Actor actor = client.actor;
        BagArea.bags(world.data, actor);
        Bag.Stack piece = EquipArea.worn(actor).slots.get(slot);
        Bag.Stack gem = actor.bag.slots.get(position);
        JsonValue item = gem == null ? null : world.data.item(gem.itemId);
        if (piece == null || item == null || item.getInt("type", 0) != ItemConfig.TYPE_GEM
                || piece.gems.length >= SOCKETS || kind(piece, item.getInt("subType", 0))) {
            client.alert(NO_GEM);
        } else {
            actor.bag.take(position, gem.itemId, 1);
            piece.gems = Arrays.copyOf(piece.gems, piece.gems.length + 1);
            piece.gems[piece.gems.length - 1] = gem.itemId;
        }
        BagArea.sendBag(world.data, client, actor.bag);
        PlayerArea.sendPartners(client);
    }

    /** Whether the piece already holds a gem of that kind. */
    private boolean kind(Bag.Stack piece, int subType) {
        for (int gem : piece.gems) {
            JsonValue item = world.data.item(gem);
            if (item != null && item.getInt("subType", 0) == subType) {
                return true;
            }
        }
        return false;
    }

    /** role, the piece's slot, the gem. */
    private void remove(Client client, ByteReader in) {
        in.readInt();
        int slot = in.readInt();
        int gemId = in.readInt();
        Actor actor = client.actor;
        Bag.Stack piece = EquipArea.worn(actor).slots.get(slot);
        int at = -1;
        for (int i = 0; piece != null && i < piece.gems.length; i++) {
            at = piece.gems[i] == gemId ? i : at;
        }
        JsonValue row = world.data.row("gems", "id", gemId);
        long price = row == null ? 0 : row.getInt("removeCost", 0);
        if (at < 0) {
            client.alert("Камня нет");
        } else if (actor.silver < price) {
            client.alert(NO_SILVER);
        } else if (!BagArea.give(world.data, actor, gemId, 1)) {
            client.alert(BagArea.BAG_FULL);
        } else {
            actor.silver -= price;
            int[] gems = new int[piece.gems.length - 1];
            for (int i = 0, j = 0; i < piece.gems.length; i++) {
                if (i != at) {
                    gems[j++] = piece.gems[i];
                }
            }
            piece.gems = gems;
            PlayerArea.sendPlayerInfo(client);
        }
        BagArea.sendBag(world.data, client, actor.bag);
        PlayerArea.sendPartners(client);
    }
}
