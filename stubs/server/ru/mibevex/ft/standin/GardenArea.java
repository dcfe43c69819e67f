package ru.mibevex.ft.standin;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GardenClaimRequest;
import ru.mibevex.ft.adapters.net.codec.GardenShopBuyRequest;
import ru.mibevex.ft.adapters.net.codec.GardenShopDecoder;
import ru.mibevex.ft.adapters.net.codec.GardenShopStateRequest;
import ru.mibevex.ft.adapters.net.codec.GardenStateDecoder;
import ru.mibevex.ft.adapters.net.codec.GardenStateRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The garden (3630..3633), a recharge event running for a week: its milestones (a recharge total
 * each, rewarded with one of the game data's goods) and its shop priced in the event's points.
 * Nothing is ever paid here, so no milestone is reached and no point is earned: claims and
 * purchases are refused and the state is sent again. The state reaches a character as it enters the
 * world.
 */
final class GardenArea implements Area {

    static final long WEEK_MS = 7 * 86_400_000L;
    static final int MILESTONES = 4;
    static final String NOT_REACHED = "Порог ещё не достигнут";
    static final String NO_POINTS = "Недостаточно очков";

    private final World world;
    /** When the event started: the stand-in's start. */
    private final long start = System.currentTimeMillis();

    GardenArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(GardenStateRequest.PROTOCOL_ID, (client, in) -> sendState(client));
        handlers.on(GardenClaimRequest.PROTOCOL_ID, (client, in) -> {
            client.alert(NOT_REACHED);
            sendState(client);
        });
        handlers.on(GardenShopStateRequest.PROTOCOL_ID, (client, in) -> sendShop(client));
        handlers.on(GardenShopBuyRequest.PROTOCOL_ID, (client, in) -> {
            client.alert(NO_POINTS);
            sendShop(client);
        });
    }

    @Override
    public void enter(Client client) {
        sendState(client);
    }

    private long left() {
        return Math.max(1, start + WEEK_MS - System.currentTimeMillis());
    }

    /** Dates, no recharge, no points, and the milestones (100, 200, 400... recharged), none reached. */
    private void sendState(Client client) {
        List<Integer> goods = ShopArea.goods(world.data);
        int count = goods.isEmpty() ? 0 : MILESTONES;
        ByteWriter out = new ByteWriter().writeLong(start).writeLong(start + WEEK_MS).writeLong(left());
        out.writeInt(0).writeInt(0).writeInt(0).writeInt(count);
        for (int no = 0; no < count; no++) {
            out.writeInt(no).writeInt(0).writeInt(0).writeInt(100 << no).writeInt(0);
            out.writeInt(goods.get(no % goods.size()));
        }
        client.send(GardenStateDecoder.PROTOCOL_ID, out);
    }

    /** The shop: the game data's goods at 10 points a step, none affordable. */
    private void sendShop(Client client) {
        List<Integer> goods = ShopArea.goods(world.data);
        ByteWriter out = new ByteWriter().writeLong(left()).writeInt(0).writeInt(goods.size());
        for (int i = 0; i < goods.size(); i++) {
            out.writeInt(i + 1).writeInt(goods.get(i)).writeInt(1).writeInt(10 * (i + 1)).writeInt(0);
        }
        client.send(GardenShopDecoder.PROTOCOL_ID, out);
    }
}
