/*
 * Declares star-key management per role and bag: buying cells, putting, combining, equipping,
 * moving, selling and exchanging keys, plus a chip turntable. onInfo delivers the full state. Exp
 * limit, spirits and persons each have a getter, a known flag and an incoming callback, so a
 * caller can tell data not yet received from empty data.
 */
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

    /**
     * Takes a cell index, while bagNum reports the current bag size.
     */
    void buyCell(int index);

    void put(int position);

    void combineKeys(int fromId, int toId);

    void autoSell();

    void equipKey(int keyId, int slot, int roleId);

    /**
     * unequipKey names a bag index as well as the key and role.
     */
    void unequipKey(int keyId, int index, int roleId);

    void moveKey(int keyId, int index);

    void onRole(RoleStarKeys keys);

    int chips();

    void spin(int table);

    void sell(int position);

    List<StarKey> keyBag();

    List<StarKey> turnBag();

    /** Полное состояние с сервера. */
    void onInfo(int chips, int bagNum, List<StarKey> keyBag, List<RoleStarKeys> equipped, List<StarKey> turnBag);

    boolean[] persons();

    void exchangeKey(boolean buy, int entId);

    void feedSpirit(int spiritId, int position);

    void combineAllKeys();

    int expLimit();

    /**
     * Pairs with expLimit so a caller can tell a received limit from one not yet known.
     * askExpLimit requests the limit, and onExpLimit delivers it.
     */
    boolean expLimitKnown();

    void askExpLimit();

    void buyExp(int entId, int count);

    void onExpLimit(int limit);

    List<StarSpirit> spirits();

    boolean known();

    /**
     * Pairs with spirits; onSpirits delivers the list it reports on.
     */
    boolean spiritsKnown();

    void setSpiritFighting(int spiritId, boolean fight);

    void onSpirits(List<StarSpirit> spirits);

    void onSpin(List<TurntableAward> awards);

    /**
     * Pairs with persons. persons returns a boolean array, while onPersons takes a list of int
     * arrays.
     */
    boolean personsKnown();

    void onPersons(List<int[]> personKeys);
}
