/*
 * Converts two flower messages, the player's own flower state and another actor's flower card,
 * into domain objects for the flower use case. Both go through the shared records helper, so every
 * record list reaches the use case already mapped and sorted newest first.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.FlowerCardMessage;
import ru.mibevex.ft.adapters.net.codec.FlowerInfoMessage;
import ru.mibevex.ft.adapters.net.codec.FlowerRecordBean;
import ru.mibevex.ft.boundary.domain.usecase.FlowerUseCase;
import ru.mibevex.ft.domain.entity.FlowerCard;
import ru.mibevex.ft.domain.entity.FlowerRecord;
import ru.mibevex.ft.domain.entity.FlowerState;

/** Translates the flower wire messages into the domain {@link FlowerUseCase}. */
public final class FlowerHandlers {
    private final FlowerUseCase flowers;

    public FlowerHandlers(FlowerUseCase flowers) {
        this.flowers = flowers;
    }

    public void handleInfo(FlowerInfoMessage m) {
        flowers.onState(new FlowerState(m.times, m.unlocked, records(m.records), m.flowerCount));
    }

    public void handleCard(FlowerCardMessage m) {
        flowers.onCard(new FlowerCard(m.actorId, m.name, m.mageId, m.count, records(m.records)));
    }

    /** Maps wire records and orders them newest first. */
    private static List<FlowerRecord> records(List<FlowerRecordBean> beans) {
        // Records are first copied in wire order into a presized list, then sorted in place; an
        // empty list passes through unchanged.
        List<FlowerRecord> out = new ArrayList<>(beans.size());
        for (FlowerRecordBean b : beans)
            out.add(new FlowerRecord(b.name, b.mageId, b.date, b.num));
        sortByDateDesc(out);
        return out;
    }

    /**
     * Insertion sort on date, descending. The strict less-than test means entries with equal dates
     * never pass each other, so they keep their wire order. For example dates 5, 9, 7 end up as 9,
     * 7, 5, and two records both dated 7 stay in their original order.
     */
    private static void sortByDateDesc(List<FlowerRecord> list) {
        // Insertion sort, newest date first.
        for (int i = 1; i < list.size(); i++) {
            FlowerRecord key = list.get(i);
            int j = i - 1;
            while (j >= 0 && list.get(j).date() < key.date()) {
                list.set(j + 1, list.get(j));
                j--;
            }
            list.set(j + 1, key);
        }
    }
}
