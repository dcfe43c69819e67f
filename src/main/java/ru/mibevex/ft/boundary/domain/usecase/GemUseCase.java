package ru.mibevex.ft.boundary.domain.usecase;

/** Gems: fill a socket, strip one, or combine gems. */
public interface GemUseCase {

    /** Inlay the stone at {@code bagIndex} into the {@code subType} equipment of {@code roleId}. */
    void inlay(int roleId, int subType, int bagIndex);
    /** Strip {@code stoneId} out of the {@code subType} equipment of {@code roleId}. */
    void remove(int roleId, int subType, int stoneId);
    /** Combine {@code gemId}. */
    void combine(int gemId, boolean all);
}
