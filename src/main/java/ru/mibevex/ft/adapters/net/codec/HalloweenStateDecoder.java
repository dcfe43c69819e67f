/*
 * Decodes the protocol 5620 state into a HalloweenStateMessage: a fixed header, up to three packs,
 * up to 1024 offers, then a run id. Explicit checks return null, and the helpers bool, count and
 * rewards throw IllegalArgumentException, which decode also turns into null. The helpers are
 * package-level so HalloweenResultDecoder reads rewards under the same limits.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.HalloweenAction;
import ru.mibevex.ft.domain.entity.HalloweenState;

public final class HalloweenStateDecoder implements MessageDecoder<HalloweenStateMessage> {

    @Override
    public int protocolId() {
        return 5620;
    }

    @Override
    public HalloweenStateMessage decode(ByteReader in) {
        try {
            // Booleans arrive as ints and pass through bool, so a value of 2 aborts the whole
            // decode.
            boolean opened = bool(in);
            long opening = in.readLong();
            long ending = in.readLong();
            long candession = in.readLong();
            long apples = in.readLong();
            long payment = in.readLong();
            boolean bought = bool(in);
            int wallet = in.readInt();
            int premiumBoughtAmount = in.readInt();
            int lastBoughtCost = in.readInt();
            int premiumChance = in.readInt();
            // Header checks run before any list is read. Every amount must be non-negative and
            // premiumChance must lie in 0..1000, so 1001 yields null.
            if (opening < 0 || ending < 0 || candession < 0 || apples < 0 || payment < 0
                    || wallet < 0 || premiumBoughtAmount < 0 || lastBoughtCost < 0
                    || premiumChance < 0 || premiumChance > 1000) return null;
            List<HalloweenState.Pack> packs = new ArrayList<>();
            int packCount = count(in, 3);
            for (int i = 0; i < packCount; i++) {
                int id = in.readInt();
                String title = in.readUTF();
                long cost = in.readLong();
                boolean enabled = bool(in);
                List<HalloweenState.Reward> rewards = rewards(in);
                // Pack ids must be 1..3 and unique, which the scan of already added packs checks.
                // Ids 2 then 2 fail on the second pack.
                if (id < 1 || id > 3 || cost < 0 || packs.stream().anyMatch(p -> p.id == id)) return null;
                packs.add(new HalloweenState.Pack(id, title, cost, enabled, rewards));
            }
            List<HalloweenState.Offer> offers = new ArrayList<>();
            int offerCount = count(in, 1024);
            for (int i = 0; i < offerCount; i++) {
                int id = in.readInt();
                int item = in.readInt();
                int remainingPoints = in.readInt();
                long cost = in.readLong();
                long availableFrom = in.readLong();
                long availableUntil = in.readLong();
                long timeLimit = in.readLong();
                int stock = in.readInt();
                // Id, item and remaining points must be positive, and cost and times non-negative.
                // Stock must be at least -1, and duplicate offer ids fail as they do for packs.
                if (id <= 0 || item <= 0 || remainingPoints <= 0 || cost < 0
                        || availableFrom < 0 || availableUntil < 0 || timeLimit < 0 || stock < -1
                        || offers.stream().anyMatch(o -> o.id == id)) return null;
                offers.add(new HalloweenState.Offer(id, item, remainingPoints, cost,
                        availableFrom, availableUntil, timeLimit, stock));
            }
            String runId = in.readUTF();
            // An empty run id or one passing validRunId is accepted, except that an open event
            // needs a non-empty one. Opened with "" yields null, closed with "" passes, and any
            // trailing bytes fail.
            if (!((runId.isEmpty() || HalloweenAction.validRunId(runId)) && (!opened || !runId.isEmpty())
                    && in.bytesAvailable() == 0)) return null;
            return new HalloweenStateMessage(new HalloweenState(opened, opening, ending, candession,
                    apples, payment, bought, wallet, premiumBoughtAmount, lastBoughtCost,
                    premiumChance, packs, offers, runId));
        } catch (IllegalStateException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Accepts only 0 or 1, otherwise throws.
     */
    static boolean bool(ByteReader in) {
        int value = in.readInt();
        if (value < 0 || value > 1) throw new IllegalArgumentException("bool32");
        return value == 1;
    }

    /**
     * Throws unless the count lies in 0..max. This bounds every loop before any element is read.
     */
    static int count(ByteReader in, int max) {
        int value = in.readInt();
        if (value < 0 || value > max) throw new IllegalArgumentException("array32");
        return value;
    }

    /**
     * Any non-positive item or amount throws, so one bad pair rejects the whole enclosing message.
     */
    static List<HalloweenState.Reward> rewards(ByteReader in) {
        List<HalloweenState.Reward> rewards = new ArrayList<>();
        int count = count(in, 64);
        for (int i = 0; i < count; i++) {
            int item = in.readInt();
            int amount = in.readInt();
            if (item <= 0 || amount <= 0) throw new IllegalArgumentException("reward");
            rewards.add(new HalloweenState.Reward(item, amount));
        }
        return rewards;
    }
}
