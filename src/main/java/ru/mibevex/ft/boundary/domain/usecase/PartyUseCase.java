/*
 * Declares party management. Partners can be listed, looked up by id and selected, and equip,
 * unequip, train, confirmTraining, setPosition and dismiss act on a partner. onPartners and
 * onTrainingResult deliver incoming data.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;
import java.util.function.IntPredicate;

import ru.mibevex.ft.domain.entity.Partner;

public interface PartyUseCase {
    List<Partner> partners();

    Partner partner(int id);

    Partner selected();

    void select(int id);

    void equip(int position, int itemId, int roleId);

    void unequip(int slot, int roleId);

    void train(int partnerId, int kind);

    void confirmTraining(int partnerId, boolean confirm);

    void setPosition(int partnerId, int position);

    void dismiss(int partnerId);

    void onPartners(List<Partner> partners, long battleRating);

    void onTrainingResult(int partnerId, int addInt, int addDex, int addMnd);

    /** Боевой бонус питомцев отряда. */
    default long petFight() {
        // Returns 0 unless an implementation overrides it. The default onPetFight also discards
        // its value, so an implementation that keeps both defaults always reports 0.
        return 0;
    }

    default void onPetFight(long petFight) {
    }

    /** Стоит ли роль охраной на шахте. */
    default boolean miningGuard(int roleId) {
        // Returns false by default, and the default configureMineGuards ignores its predicate, so
        // without overrides no role counts as a mine guard.
        return false;
    }

    /** Задаёт проверку, какие роли охраняют шахты. */
    default void configureMineGuards(IntPredicate guarded) {
    }
}
