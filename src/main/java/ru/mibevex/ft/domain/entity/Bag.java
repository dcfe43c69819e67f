/*
 * Keeps the contents of one bag kind by slot position and applies updates to it. apply either
 * replaces or merges the item slots and marks the bag as filled. gains predicts, for each item id,
 * how many units an update would add; it compares the current slots with the result, so it must be
 * called before apply with the same arguments. Both methods share the slot map keyed by position.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Сумка: предметы по позициям. */
public final class Bag {

    public static final int TYPE_BAG = 0;
    public static final int TYPE_STORE = 1;
    public static final int TYPE_MAGIC = 2;
    public static final int TYPE_RELIC = 3;

    private final int type;
    /**
     * Keyed by Item.position. Insertion order is kept, so items() lists the slots in the order
     * they were first filled since the last clear.
     */
    private final Map<Integer, Item> slots = new LinkedHashMap<Integer, Item>();
    /**
     * Set by the last apply and not checked against the number of slots.
     */
    private int size;

    /** Было ли уже хотя бы одно заполнение сумки. */
    private boolean seeded;

    public Bag(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }

    public int size() {
        return size;
    }

    /**
     * Применяет обновление сумки: {@code clear} сбрасывает прежние слоты, предметы из {@code items}
     * занимают свои позиции.
     */
    public void apply(int size, boolean clear, List<Item> items) {
        // The size is replaced even when items is empty, and items must not be null.
        this.size = size;
        if (clear) {
            slots.clear();
        }
        for (Item item : items) {
            if (item == null) {
                continue;
            }
            // A later item at the same position overwrites an earlier one.
            slots.put(item.position(), item);
        }
        seeded = true;
    }

    /**
     * Что добавится при таком обновлении: для каждого {@code itemId}, чьё суммарное количество
     * вырастет, — предмет с приростом. До первого заполнения — пустой список.
     */
    public List<Item> gains(boolean clear, List<Item> items) {
        List<Item> added = new ArrayList<Item>();
        // Before the first apply there is no baseline, so the initial fill never counts as a gain.
        if (!seeded) {
            return added;
        }
        Map<Integer, Integer> before = new LinkedHashMap<Integer, Integer>();
        collect(slots.values(), new LinkedHashMap<Integer, Item>(), before);

        // Состав сумки после обновления.
        Map<Integer, Item> remainder = new LinkedHashMap<Integer, Item>();
        // With clear, only the incoming items make up the new contents, the same result apply
        // would produce.
        if (!clear) {
            for (Item item : slots.values()) {
                remainder.put(item.position(), item);
            }
        }
        for (Item item : items) {
            if (item == null) {
                continue;
            }
            remainder.put(item.position(), item);
        }

        Map<Integer, Item> after = new LinkedHashMap<Integer, Item>();
        Map<Integer, Integer> afterCount = new LinkedHashMap<Integer, Integer>();
        collect(remainder.values(), after, afterCount);

        for (Map.Entry<Integer, Integer> entry : afterCount.entrySet()) {
            int itemId = entry.getKey();
            // Example: before holds 3 of item 5 and the updated slots hold 2+4 = 6, so the delta
            // is 3. A decrease or no change is skipped.
            int delta = entry.getValue() - (before.containsKey(itemId) ? before.get(itemId) : 0);
            if (delta > 0) {
                // The returned item is a copy of the first item of that id in the updated
                // contents, with num set to the delta, so its other fields come from that item.
                added.add(after.get(itemId).withNum(delta));
            }
        }
        return added;
    }

    /**
     * Суммирует количество по {@code itemId} и запоминает первый встреченный предмет каждого вида.
     */
    private static void collect(Iterable<Item> from, Map<Integer, Item> sample, Map<Integer, Integer> count) {
        for (Item item : from) {
            if (item == null) {
                continue;
            }
            int itemId = item.itemId();
            // Only the first occurrence is kept as the sample; later ones only add to the count.
            if (!sample.containsKey(itemId)) {
                sample.put(itemId, item);
            }
            Integer was = count.get(itemId);
            count.put(itemId, (was == null ? 0 : was) + item.num());
        }
    }

    public Item item(int position) {
        return slots.get(position);
    }

    public List<Item> items() {
        // Builds a new list on each call, so changing it does not change the bag.
        return new ArrayList<Item>(slots.values());
    }

    public boolean isEmpty() {
        return slots.isEmpty();
    }
}
