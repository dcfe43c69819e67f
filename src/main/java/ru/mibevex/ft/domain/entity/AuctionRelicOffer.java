package ru.mibevex.ft.domain.entity;

/**
 * Предмет, который можно выставить на аукцион, + средняя цена лотов с ним.
 * <p>
 * Если условия не заданы ({@link #hasTerms} false), используются значения по умолчанию
 * (количество 1, мин. цена за единицу 100).
 */
public final class AuctionRelicOffer {

    private final int itemId;
    /** Позиция в сумке. */
    private final int bagIndex;
    private final int averagePrice;
    /**
     * averagePrice is read together with this flag, which says whether an average was supplied.
     */
    private final boolean hasAverage;

    private final int quantity;
    private final int minUnitPrice;
    private final boolean hasTerms;

    public AuctionRelicOffer(int itemId, int bagIndex, int averagePrice, boolean hasAverage) {
        // Without explicit terms the offer uses quantity 1, minimum unit price 100 and hasTerms
        // false. This lets callers tell defaults apart from explicit values that happen to match.
        this(itemId, bagIndex, averagePrice, hasAverage, 1, 100, false);
    }

    public AuctionRelicOffer(int itemId, int bagIndex, int averagePrice, boolean hasAverage,
                             int quantity, int minUnitPrice) {
        // Explicit terms always set hasTerms to true, even when they equal the defaults 1 and 100.
        this(itemId, bagIndex, averagePrice, hasAverage, quantity, minUnitPrice, true);
    }

    /**
     * Private, so hasTerms is only ever set by the two public constructors and always matches
     * whether terms were passed.
     */
    private AuctionRelicOffer(int itemId, int bagIndex, int averagePrice, boolean hasAverage,
                              int quantity, int minUnitPrice, boolean hasTerms) {
        this.itemId = itemId;
        this.bagIndex = bagIndex;
        this.averagePrice = averagePrice;
        this.hasAverage = hasAverage;
        this.quantity = quantity;
        this.minUnitPrice = minUnitPrice;
        this.hasTerms = hasTerms;
    }

    /** Сколько единиц предмета можно выставить разом. */
    public int quantity() { return quantity; }

    /** Минимальная цена за единицу. */
    public int minUnitPrice() { return minUnitPrice; }

    /** Заданы ли условия явно или это значения по умолчанию. */
    public boolean hasTerms() { return hasTerms; }

    public int itemId() { return itemId; }
    public int bagIndex() { return bagIndex; }
    public int averagePrice() { return averagePrice; }
    public boolean hasAverage() { return hasAverage; }
}
