/*
 * Describes one mercenary shop row and computes how much a buyer receives and pays for a given
 * number of batches, applying a guild benefit percentage. Both public constructors set the benefit
 * to 0; withBenefit is the only way to get a nonzero benefit, and it returns a new, fully
 * revalidated copy. receive adds the benefit for rows 10, 11 and 15, pay subtracts it for the
 * other rows 1-15, and extraPay never applies it.
 */
package ru.mibevex.ft.domain.entity;

/** Одна строка магазина Наёмников: товар, плата и преимущество гильдии. */
public final class NamaiShopOffer {
    public final int id;
    public final int receiveItemId;
    public final int receiveCount;
    public final int payItemId;
    public final int payCount;
    /** Дополнительная плата сверх основной; оба поля либо нули, либо оба заданы. */
    public final int extraPayItemId;
    public final int extraPayCount;
    /** Преимущество гильдии в процентах (0..20, кратно 5). */
    public final int benefitPercent;

    public NamaiShopOffer(final int id, final int receiveItemId, final int receiveCount,
            final int payItemId, final int payCount) {
        this(id, receiveItemId, receiveCount, payItemId, payCount, 0, 0);
    }

    public NamaiShopOffer(final int id, final int receiveItemId, final int receiveCount,
            final int payItemId, final int payCount, final int extraPayItemId,
            final int extraPayCount) {
        this(id, receiveItemId, receiveCount, payItemId, payCount, extraPayItemId, extraPayCount, 0);
    }

    /**
     * The checks run in this order: benefit, then the extra payment, then the core fields. When
     * several values are bad, the message names the first failed check. For example,
     * extraPayItemId 5 with extraPayCount 0 breaks the paired-zero rule.
     */
    private NamaiShopOffer(final int id, final int receiveItemId, final int receiveCount,
            final int payItemId, final int payCount, final int extraPayItemId, final int extraPayCount,
            final int benefitPercent) {
        if (benefitPercent < 0 || benefitPercent > 20 || benefitPercent % 5 != 0) {
            throw new IllegalArgumentException("Некорректное преимущество гильдии");
        }
        this.benefitPercent = benefitPercent;
        if (extraPayItemId < 0 || extraPayCount < 0 || (extraPayItemId == 0) != (extraPayCount == 0)) {
            throw new IllegalArgumentException("Некорректная доплата обмена");
        }
        this.extraPayItemId = extraPayItemId;
        this.extraPayCount = extraPayCount;
        if (id <= 0 || receiveItemId <= 0 || receiveCount <= 0 || payItemId <= 0 || payCount <= 0) {
            throw new IllegalArgumentException("Некорректная строка обмена");
        }
        this.id = id;
        this.receiveItemId = receiveItemId;
        this.receiveCount = receiveCount;
        this.payItemId = payItemId;
        this.payCount = payCount;
    }

    /** Строка обмена выдаёт предмет 12003. */
    public boolean exchange() {
        return receiveItemId == 12003;
    }

    public NamaiShopOffer withBenefit(final int benefitPercent) {
        return new NamaiShopOffer(id, receiveItemId, receiveCount, payItemId, payCount,
                extraPayItemId, extraPayCount, benefitPercent);
    }

    /** Дополнительная плата за указанное число порций. */
    public long extraPay(final int batches) {
        return (long) extraPayCount * batches;
    }

    /** Строки 10, 11 и 15 получают надбавку преимущества к выдаче. */
    public long receive(final int batches) {
        // Counts are widened to long before multiplying, so count times batches cannot overflow
        // int. With benefit 15, receiveCount 7 and 3 batches give base 21, and 115*21/100 = 24,
        // with the fraction truncated.
        final long base = (long) receiveCount * batches;
        if (id == 10 || id == 11 || id == 15) {
            return (100L + benefitPercent) * base / 100L;
        }
        return base;
    }

    /** Строки 1-15, кроме 10, 11 и 15, получают скидку преимущества с округлением вверх. */
    public long pay(final int batches) {
        final long base = (long) payCount * batches;
        if (id < 1 || id > 15 || id == 10 || id == 11 || id == 15) return base;
        // Adding 99 before dividing rounds up. With payCount 7, 3 batches and benefit 15, 85*21 =
        // 1785 and (1785+99)/100 = 18 rather than 17.
        return ((100L - benefitPercent) * base + 99L) / 100L;
    }
}
