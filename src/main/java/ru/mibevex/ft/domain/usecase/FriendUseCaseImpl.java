/*
 * Keeps an in-memory friend list, fed either by a whole replacement list or by single updates, and
 * publishes a fresh copy of it on the bus after every change. A single update first drops any
 * cached entry with the same type and actor id, then adds the new one unless the reason is
 * removal. A bus subscription made in the constructor flips the water flag on matching entries.
 * The add, block and remove calls only send requests through the gateway and never touch the cache
 * themselves.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.net.FriendGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Friend;
import ru.mibevex.ft.domain.event.FriendRequestReceived;
import ru.mibevex.ft.domain.event.FriendsChanged;
import ru.mibevex.ft.domain.event.TreeWaterAvailabilityChanged;

/**
 * Keeps the friend contact list, updated from the full list and from single
 * friend updates. Pushes the new list on {@link FriendsChanged}.
 */
public final class FriendUseCaseImpl implements FriendUseCase {

    /**
     * Any reason other than ACTION_REMOVE keeps the friend, and ACTION_REQUEST also raises a
     * request event.
     */
    private static final int ACTION_UPSERT = 0;
    private static final int ACTION_REMOVE = 1;
    private static final int ACTION_REQUEST = 3;

    private final FriendGateway gateway;
    private final EventBus bus;
    /**
     * Every publish hands out a new ArrayList copy, so subscribers never see later edits to this
     * list.
     */
    private final List<Friend> friends = new ArrayList<>();

    public FriendUseCaseImpl(FriendGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;

        // Keep the cached tree-water permissions in sync with changes made
        // elsewhere.
        bus.subscribe(TreeWaterAvailabilityChanged.class,
                e -> updateWaterAvailability(e.actorId(), e.allowed()));
    }

    @Override
    public void onFriendList(List<Friend> list) {
        friends.clear();
        friends.addAll(list);
        bus.publish(new FriendsChanged(new ArrayList<>(friends)));
    }

    @Override
    public void onFriendUpdate(int reason, Friend friend) {
        if (friend == null) {
            return;
        }
        // Dropping first makes an update a replacement: a cached type 0, actor "a" entry is
        // removed and the new one appended, so it moves to the end.
        forget(friend.type(), friend.actorId());
        if (reason != ACTION_REMOVE) {
            friends.add(friend);
        }
        bus.publish(new FriendsChanged(new ArrayList<>(friends)));
        // Fired after FriendsChanged, so listeners already have a list that holds the requester.
        if (reason == ACTION_REQUEST) {
            bus.publish(new FriendRequestReceived(friend));
        }
    }

    @Override
    public List<Friend> friends(int type) {
        // Builds a new sorted list, leaving the cache order as it was.
        List<Friend> byType = new ArrayList<>();
        for (Friend friend : friends) {
            if (friend.type() == type) {
                byType.add(friend);
            }
        }
        Collections.sort(byType, new Comparator<Friend>() {
            @Override
            public int compare(Friend a, Friend b) {
                if (a.online() != b.online()) {
                    return a.online() ? -1 : 1;
                }
                // Names sort in natural order, so "Anna" comes before "Bob" within the
                // same online state.
                return a.name().compareTo(b.name());
            }
        });
        return byType;
    }

    @Override
    public void add(String actorId) {
        // Add and block both send an upsert and differ only in the first argument, 0 here and 1
        // there.
        gateway.sendFriendOperate(0, ACTION_UPSERT, actorId);
    }

    @Override
    public void block(String actorId) {
        gateway.sendFriendOperate(1, ACTION_UPSERT, actorId);
    }

    @Override
    public void remove(int type, String actorId) {
        gateway.sendFriendOperate(type, ACTION_REMOVE, actorId);
    }

    /**
     * Reflects a water-permission change into the cached friend list and
     * re-publishes it. No-op when the friend is unknown or the value is
     * unchanged.
     */
    private void updateWaterAvailability(String actorId, boolean allowed) {
        // One publish covers every matching entry, for example the same actor under two types.
        boolean changed = false;
        for (int i = 0; i < friends.size(); i++) {
            Friend existing = friends.get(i);
            if (existing.actorId().equals(actorId)
                    && existing.waterEnable() != allowed) {
                friends.set(i, existing.withWaterEnable(allowed));
                changed = true;
            }
        }
        if (changed) {
            bus.publish(new FriendsChanged(new ArrayList<>(friends)));
        }
    }

    private void forget(int type, String actorId) {
        // Walking backwards keeps remove(i) from shifting entries not yet visited.
        for (int i = friends.size() - 1; i >= 0; i--) {
            Friend f = friends.get(i);
            if (f.type() == type && f.actorId().equals(actorId)) {
                friends.remove(i);
            }
        }
    }
}
