package ru.mibevex.ft.adapters.net.codec;

/**
 * Декодированный предмет набора {@code 500}: сырые поля в том виде, в каком они пришли с сервера.
 */
public final class BagItemBean {

    /** Значение {@link #runeItemId}, когда руны нет. */
    public static final int NO_RUNE = -1;

    public static final int RUNE_RING_COUNT = 5;

    /**
     * Only a num of at least 1 counts as an item. Zero or negative slots are kept as empty
     * placeholders.
     */
    public boolean present() {
        return num >= 1;
    }

    public int itemId;

    /** Кол-во в слоте. Нет предмета, если {@code < 1}. */
    public int num;

    public int skillId;

    public int position;

    public int slotNum;

    /**
     * Arrays start empty rather than null, so items without a tail never hold null arrays.
     */
    public int[] effects = new int[0];

    public int[] gems = new int[0];

    /**
     * Starts as NO_RUNE, so an item whose rune tail is never read reports no rune.
     */
    public int runeItemId = -1;

    public int[] runeRings = new int[0];

    public int level;

    public int quality;

    public int energy;
}
