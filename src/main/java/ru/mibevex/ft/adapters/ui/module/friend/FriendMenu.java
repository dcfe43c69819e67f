/*
 * Works out, with no side effects, the ordered context-menu items for a friend-list row, each an
 * action plus an enabled flag. The tab value picks which actions appear. Whether the target is the
 * player, already a friend or already blocked, and the list sizes against the caps, decide which
 * items are enabled.
 */
package ru.mibevex.ft.adapters.ui.module.friend;

import java.util.ArrayList;
import java.util.List;

/** Pure action matrix for the three friend-tab context menus. */
public final class FriendMenu {
    /**
     * Caps compared with a strict less-than, so at 50 friends or 50 blocked entries ADD or BLOCK
     * turns off.
     */
    public static final int MAX_FRIENDS = 50;
    public static final int MAX_BLOCKED = 50;

    private FriendMenu() {
    }

    /**
     * INSPECT and WHISPER always come first. Tab 0 then adds BLOCK, REMOVE and FLOWER, tab 2 adds
     * ADD and BLOCK, and any other value, including the black-list type 1, adds ADD and UNBLOCK.
     */
    public static List<Item> forTab(
            int tab,
            boolean alreadyFriend,
            boolean alreadyBlocked,
            int friendCount,
            int blockedCount,
            boolean self) {
        var items = new ArrayList<Item>();
        items.add(new Item(Action.INSPECT, true));
        items.add(new Item(Action.WHISPER, !self));
        // Example: self false, alreadyFriend false, friendCount 49 gives canAdd true; friendCount
        // 50 gives false.
        boolean canAdd = !self && !alreadyFriend && friendCount < MAX_FRIENDS;
        boolean canBlock = !self && !alreadyBlocked && blockedCount < MAX_BLOCKED;

        if (tab == 0) {
            items.add(new Item(Action.BLOCK, canBlock));
            items.add(new Item(Action.REMOVE, true));
            items.add(new Item(Action.FLOWER, !self));
        } else if (tab == 2) {
            items.add(new Item(Action.ADD, canAdd));
            items.add(new Item(Action.BLOCK, canBlock));
        } else {
            items.add(new Item(Action.ADD, canAdd));
            items.add(new Item(Action.UNBLOCK, true));
        }
        return items;
    }

    public enum Action {
        INSPECT,
        WHISPER,
        ADD,
        BLOCK,
        REMOVE,
        UNBLOCK,
        FLOWER
    }

    public static final class Item {
        private final Action action;
        private final boolean enabled;

        Item(Action action, boolean enabled) {
            this.action = action;
            this.enabled = enabled;
        }

        public Action action() {
            return action;
        }

        public boolean enabled() {
            return enabled;
        }
    }
}
