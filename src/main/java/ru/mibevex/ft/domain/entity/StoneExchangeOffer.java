/*
 * Immutable offer to exchange costCount units of item costItemId for the rune runeItemId, with a
 * display name and a convertTower value.
 */
package ru.mibevex.ft.domain.entity;

/** Предложение обмена на руну. */
public final class StoneExchangeOffer {

    private final int id;
    private final int runeItemId;
    private final String runeName;
    private final int costItemId;
    private final int costCount;
    private final int convertTower;

    /**
     * No validation: costCount and convertTower can be any int, and runeName can be null.
     */
    public StoneExchangeOffer(int id, int runeItemId, String runeName, int costItemId,
                              int costCount, int convertTower) {
        this.id = id;
        this.runeItemId = runeItemId;
        this.runeName = runeName;
        this.costItemId = costItemId;
        this.costCount = costCount;
        this.convertTower = convertTower;
    }

    public int id() { return id; }

    public int runeItemId() { return runeItemId; }

    public String runeName() { return runeName; }

    public int costItemId() { return costItemId; }

    public int costCount() { return costCount; }

    public int convertTower() { return convertTower; }
}
