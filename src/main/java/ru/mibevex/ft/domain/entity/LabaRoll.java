package ru.mibevex.ft.domain.entity;

/**
 * One spin of the laba: the symbol that stopped on each of the three reels. Values are not
 * checked.
 */
public final class LabaRoll {

    private final int[] symbols;

    public LabaRoll(int first, int second, int third) {
        this.symbols = new int[] {first, second, third};
    }

    /** The symbol on reel {@code reel}, counted from 0 to 2. */
    public int symbol(int reel) {
        return symbols[reel];
    }
}
