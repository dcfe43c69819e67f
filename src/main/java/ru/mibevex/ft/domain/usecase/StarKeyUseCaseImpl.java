/*
 * Holds the latest star key, turntable and star spirit state pushed by the server, and forwards
 * the player's actions to the gateway. Each group of state has a flag that is set on its first
 * update, and each `on*` update publishes its own change event so that listeners can re-read
 * through the getters. The action methods only send requests and never touch the cached state,
 * which changes only when the server's answer comes back through an `on*` method. Getters return
 * unmodifiable views or a clone, so callers cannot alter the cache.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.net.StarKeyGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.TurntableAward;
import ru.mibevex.ft.domain.event.StarKeyExpLimitChanged;
import ru.mibevex.ft.domain.event.StarKeysChanged;
import ru.mibevex.ft.domain.event.StarSpiritsChanged;
import ru.mibevex.ft.domain.event.TurntablePersonsChanged;
import ru.mibevex.ft.domain.event.TurntableSpun;
import ru.mibevex.ft.domain.service.TurntablePlan;

/**
 * Star keys, the turntable and star spirits: keeps the last state received from the server
 * and forwards player actions to the gateway.
 */
public final class StarKeyUseCaseImpl implements StarKeyUseCase {

    private final StarKeyGateway gateway;
    private final EventBus bus;

    /**
     * Both are set only by `onInfo` and read 0 until the first info arrives.
     */
    private int chips;
    private int bagNum;

    /**
     * These lists are replaced as a whole and never edited in place. A view returned by a getter
     * therefore keeps showing the list that was current when it was taken.
     */
    private List<StarKey> keyBag = Collections.emptyList();
    private List<RoleStarKeys> roles = Collections.emptyList();
    private List<StarKey> turnBag = Collections.emptyList();
    /**
     * This flag lets callers tell "no keys yet" apart from a real empty bag, since both show empty
     * lists.
     */
    private boolean known;

    private int expLimit;
    private boolean expLimitKnown;

    /**
     * The initial value is whatever `TurntablePlan.persons` yields for null. After the first
     * update that method is never called with null, because `onPersons` substitutes an empty list.
     */
    private boolean[] persons = TurntablePlan.persons(null);
    private boolean personsKnown;

    private List<StarSpirit> spirits = Collections.emptyList();
    private boolean spiritsKnown;

    public StarKeyUseCaseImpl(StarKeyGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void onInfo(int chips, int bagNum, List<StarKey> keyBag,
                       List<RoleStarKeys> equipped, List<StarKey> turnBag) {
        this.chips = chips;
        this.bagNum = bagNum;
        // Copying keeps later changes to the caller's list out of this cache; a null list becomes
        // empty.
        this.keyBag = copy(keyBag);
        // The roles list is copied inline because `copy` only accepts `StarKey` lists.
        this.roles = equipped == null ? Collections.emptyList() : new ArrayList<>(equipped);
        this.turnBag = copy(turnBag);
        known = true;
        bus.publish(new StarKeysChanged());
    }

    @Override
    public void onRole(RoleStarKeys keys) {
        if (keys == null) {
            return;
        }
        // A new list is built instead of adding to `roles`, which may still be the immutable empty
        // list and would throw on `add`. Building a new list also leaves views handed out earlier
        // unchanged.
        List<RoleStarKeys> next = new ArrayList<>(roles.size() + 1);
        boolean replaced = false;
        for (int i = 0; i < roles.size(); i++) {
            RoleStarKeys current = roles.get(i);
            // Every entry with the same role id is swapped out. For example, roles [1, 2] with
            // keys for role 2 becomes [1, new 2], while keys for role 3 give [1, 2, 3].
            if (current.roleId() == keys.roleId()) {
                next.add(keys);
                replaced = true;
            } else {
                next.add(current);
            }
        }
        if (!replaced) {
            next.add(keys);
        }
        roles = next;
        bus.publish(new StarKeysChanged());
    }

    @Override
    public void onExpLimit(int limit) {
        expLimit = limit;
        expLimitKnown = true;
        bus.publish(new StarKeyExpLimitChanged());
    }

    @Override
    public void onPersons(List<int[]> personKeys) {
        // A null list from the server is treated as "no persons" instead of reaching
        // `TurntablePlan`.
        persons = TurntablePlan.persons(personKeys == null ? Collections.emptyList() : personKeys);
        personsKnown = true;
        bus.publish(new TurntablePersonsChanged());
    }

    @Override
    public void onSpin(List<TurntableAward> awards) {
        // Spin results are not stored; they reach listeners only through this event, and null
        // becomes an empty list.
        bus.publish(new TurntableSpun(awards == null ? Collections.emptyList() : awards));
    }

    @Override
    public void onSpirits(List<StarSpirit> list) {
        spirits = list == null ? Collections.emptyList() : new ArrayList<>(list);
        spiritsKnown = true;
        bus.publish(new StarSpiritsChanged());
    }

    @Override public int chips() { return chips; }
    @Override public List<RoleStarKeys> roles() { return Collections.unmodifiableList(roles); }

    @Override
    public RoleStarKeys role(int roleId) {
        // The search is linear and returns the first match, or null when the role is unknown or no
        // info has arrived yet.
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).roleId() == roleId) {
                return roles.get(i);
            }
        }
        return null;
    }

    @Override public int expLimit() { return expLimit; }
    @Override public boolean expLimitKnown() { return expLimitKnown; }
    @Override public List<StarKey> turnBag() { return Collections.unmodifiableList(turnBag); }
    @Override public int bagNum() { return bagNum; }
    @Override public List<StarKey> keyBag() { return Collections.unmodifiableList(keyBag); }
    @Override public boolean known() { return known; }
    @Override public boolean personsKnown() { return personsKnown; }
    /**
     * A clone is returned because a view cannot protect an array from writes.
     */
    @Override public boolean[] persons() { return persons.clone(); }
    @Override public List<StarSpirit> spirits() { return Collections.unmodifiableList(spirits); }
    @Override public boolean spiritsKnown() { return spiritsKnown; }

    @Override public void spin(int table) { gateway.sendSpinTurntable(table); }
    /**
     * Selling and putting share one gateway call and are told apart by the flag: true sells, false
     * puts.
     */
    @Override public void sell(int position) { gateway.sendTurnBagAction(true, position); }
    @Override public void autoSell() { gateway.sendTurnBagAutoSale(); }
    @Override public void put(int position) { gateway.sendTurnBagAction(false, position); }
    @Override public void exchangeKey(boolean buy, int entId) { gateway.sendExchangeKey(buy, entId); }
    @Override public void buyCell(int index) { gateway.sendBuyKeyCell(index); }
    @Override public void moveKey(int keyId, int index) { gateway.sendMoveKey(keyId, index); }
    @Override public void equipKey(int keyId, int slot, int roleId) { gateway.sendEquipKey(keyId, slot, roleId); }
    @Override public void unequipKey(int keyId, int index, int roleId) { gateway.sendUnequipKey(keyId, index, roleId); }
    @Override public void combineKeys(int fromId, int toId) { gateway.sendCombineKeys(fromId, toId); }
    @Override public void combineAllKeys() { gateway.sendCombineAllKeys(); }
    @Override public void askExpLimit() { gateway.sendExpLimitRequest(); }
    @Override public void buyExp(int entId, int count) { gateway.sendBuyExp(entId, count); }
    @Override public void feedSpirit(int spiritId, int position) { gateway.sendFeedSpirit(spiritId, position); }
    @Override public void setSpiritFighting(int spiritId, boolean fight) { gateway.sendSpiritFight(spiritId, fight); }

    private static List<StarKey> copy(List<StarKey> source) {
        return source == null ? Collections.emptyList() : new ArrayList<>(source);
    }
}
