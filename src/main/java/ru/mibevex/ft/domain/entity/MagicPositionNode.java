/*
 * Immutable description of one position slot with its node, property, icon and the levels at which
 * it opens and tops out; it only stores and returns these values.
 */
package ru.mibevex.ft.domain.entity;

/** Статичный слот позиции. */
public final class MagicPositionNode {
    /**
     * Sentinel -1 for a position; the constructor stores any value without checking it.
     */
    public static final int NO_POSITION = -1;

    private final int node;
    private final int position;
    private final int propertyId;
    private final int openLevel;
    private final int maxLevel;
    private final int icon;

    public MagicPositionNode(int node, int position, int propertyId,
                             int openLevel, int maxLevel, int icon) {
        this.node = node;
        this.position = position;
        this.propertyId = propertyId;
        this.openLevel = openLevel;
        this.maxLevel = maxLevel;
        this.icon = icon;
    }

    public int node() { return node; }
    public int position() { return position; }
    public int propertyId() { return propertyId; }
    public int openLevel() { return openLevel; }
    public int maxLevel() { return maxLevel; }
    public int icon() { return icon; }
}
