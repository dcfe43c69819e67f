package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One of a character's containers (the bag, the store): the stack in each position, as BagUpdate
 * (500) tells the client.
 */
final class Bag {

    /** A stack of one item in one position. */
    static final class Stack {
        final int itemId;
        int num;
        /** Equipment's strengthen level; a magic stone's level. */
        int level;
        /** Equipment only: its properties (id and value pairs). */
        int[] effects = new int[0];
        /** Equipment only: the gems set into it (GemArea). */
        int[] gems = new int[0];

        Stack(int itemId, int num) {
            this.itemId = itemId;
            this.num = num;
        }
    }

    static final int TYPE_BAG = 0;
    static final int TYPE_STORE = 1;
    static final int TYPE_MAGIC = 2;

    /** The container type BagUpdate carries: 0 the bag, 1 the store, 2 the magic stones. */
    final int type;
    int size;
    /** The stacks by position; a position not held is empty. */
    final TreeMap<Integer, Stack> slots = new TreeMap<>();

    Bag(int type, int size) {
        this.type = type;
        this.size = size;
    }

    /**
     * Puts {@code num} of the item in: onto its stacks up to {@code pile}, then into free
     * positions. Nothing changes and false is returned when it doesn't all fit.
     */
    boolean give(int itemId, int num, int pile) {
        int room = 0;
        for (Stack stack : slots.values()) {
            if (stack.itemId == itemId) {
                room += Math.max(0, pile - stack.num);
            }
        }
        room += (size - slots.size()) * pile;
        if (num <= 0 || room < num) {
            return false;
        }
        for (Stack stack : slots.values()) {
            if (stack.itemId == itemId && stack.num < pile) {
                int put = Math.min(num, pile - stack.num);
                stack.num += put;
                num -= put;
            }
        }
        for (int position = 0; position < size && num > 0; position++) {
            if (!slots.containsKey(position)) {
                int put = Math.min(num, pile);
                slots.put(position, new Stack(itemId, put));
                num -= put;
            }
        }
        return true;
    }

    /** The first empty cell, or -1. */
    int free() {
        for (int position = 0; position < size; position++) {
            if (!slots.containsKey(position)) {
                return position;
            }
        }
        return -1;
    }

    /** Takes {@code num} of the item from one position; false when it doesn't hold that many. */
    boolean take(int position, int itemId, int num) {
        Stack stack = slots.get(position);
        if (stack == null || stack.itemId != itemId || num <= 0 || stack.num < num) {
            return false;
        }
        stack.num -= num;
        if (stack.num == 0) {
            slots.remove(position);
        }
        return true;
    }

    /** How many of the item all stacks hold. */
    int count(int itemId) {
        int count = 0;
        for (Stack stack : slots.values()) {
            if (stack.itemId == itemId) {
                count += stack.num;
            }
        }
        return count;
    }

    /** Takes {@code num} of the item from any stacks; false, and nothing taken, when short. */
    boolean takeAny(int itemId, int num) {
        if (count(itemId) < num) {
            return false;
        }
        for (Map.Entry<Integer, Stack> entry : new ArrayList<>(slots.entrySet())) {
            if (num > 0 && entry.getValue().itemId == itemId) {
                int taken = Math.min(num, entry.getValue().num);
                take(entry.getKey(), itemId, taken);
                num -= taken;
            }
        }
        return true;
    }

    /** Sorts by item id and packs the stacks from the first position on. */
    void cleanup(GameData data) {
        List<Stack> stacks = new ArrayList<>(slots.values());
        stacks.sort((a, b) -> Integer.compare(a.itemId, b.itemId));
        slots.clear();
        Stack last = null;
        for (Stack stack : stacks) {
            int pile = BagArea.pile(data, stack.itemId);
            if (last != null && last.itemId == stack.itemId && pile > 1) {
                int put = Math.min(stack.num, pile - last.num);
                last.num += put;
                stack.num -= put;
            }
            if (stack.num > 0) {
                slots.put(slots.size(), stack);
                last = stack;
            }
        }
    }
}
