package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.TurntableAward;

public interface StarKeyUseCase {
    RoleStarKeys role(int roleId);

    List<RoleStarKeys> roles();

    int bagNum();

    void buyCell(int index);

    void put(int keyId);

    void combineKeys(int keyId, int target);

    void autoSell();

    void equipKey(int roleId, int slot, int keyId);

    /**
     * unequipKey names a bag index as well as the role and slot.
     */
    void unequipKey(int roleId, int slot, int bagIndex);

    void moveKey(int bagIndex, int keyId);

    void onRole(RoleStarKeys keys);

    int chips();

    void spin(int times);

    void sell(int keyId);

    List<StarKey> keyBag();

    List<StarKey> turnBag();

    /** Полное состояние с сервера. */
    void onInfo(int bagNum, int frag, List<StarKey> legitimate, List<RoleStarKeys> onRoles, List<StarKey> spiritBag);

    boolean[] persons();

    void exchangeKey(boolean limbo, int tumbled);

    void feedSpirit(int seat, int material);

    void combineAllKeys();

    int expLimit();

    boolean expLimitKnown();

    void askExpLimit();

    void buyExp(int seat, int coupons);

    void onExpLimit(int shells);

    List<StarSpirit> spirits();

    /**
     * known, spiritsKnown, personsKnown and expLimitKnown let callers tell state that has not
     * loaded yet from empty or zero values.
     */
    boolean known();

    boolean spiritsKnown();

    void setSpiritFighting(int seat, boolean battle);

    void onSpirits(List<StarSpirit> spirits);

    void onSpin(List<TurntableAward> spin);

    boolean personsKnown();

    /**
     * onPersons takes a list of int arrays, while persons returns a boolean array, so the
     * implementation converts between them.
     */
    void onPersons(List<int[]> lockedSeats);
}
