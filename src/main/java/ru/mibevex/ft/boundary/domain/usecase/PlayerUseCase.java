package ru.mibevex.ft.boundary.domain.usecase;

public interface PlayerUseCase {
    /**
     * Thirteen positional values, many of them int, so the argument order must match exactly;
     * tickets is passed as an array.
     */
    void onWallet(int gold,
                  long silver,
                  int crystal,
                  int element,
                  int vip,
                  int honor,
                  int liquan,
                  int jifen,
                  long upgradeTimeMs,
                  boolean upgradeEnabled,
                  int guildLevel,
                  int[] tickets,
                  int playerMate);

    void onFame(int fame);

    void buyVit();

    void onVit(int vit, int buyTimes);

    void onParty(int mageId, int level, long exp, long levelUpExp, long battleRating);
}
