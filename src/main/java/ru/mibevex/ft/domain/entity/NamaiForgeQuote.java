/*
 * Holds the terms of one level-up offer and checks them against the target they are meant for.
 */
package ru.mibevex.ft.domain.entity;

/** Полные условия улучшения: свойство, значения до и после и стоимость. */
public final class NamaiForgeQuote {
    public final int propertyId;
    public final int currentValue;
    public final int nextValue;
    public final int nextLevel;
    public final int coins;
    public final int hides;
    public final int shells;
    public final int hearts;

    public NamaiForgeQuote(final int propertyId, final int currentValue, final int nextValue,
            final int nextLevel, final int coins, final int hides, final int shells, final int hearts) {
        this.propertyId = propertyId;
        this.currentValue = currentValue;
        this.nextValue = nextValue;
        this.nextLevel = nextLevel;
        this.coins = coins;
        this.hides = hides;
        this.shells = shells;
        this.hearts = hearts;
    }

    /**
     * The quote must name exactly the next level, and that level must not exceed 150. A target at
     * level 149 accepts nextLevel 150, but a target already at 150 can never get a valid quote.
     * Coins, hides and shells must be positive, while hearts may be zero.
     */
    public boolean validFor(final NamaiForgeTarget target) {
        return target != null
                && target.valid()
                && nextLevel == target.currentLevel + 1
                && nextLevel <= 150
                && propertyId > 0
                && currentValue >= 0
                && nextValue >= 0
                && coins > 0 && hides > 0 && shells > 0 && hearts >= 0;
    }
}
