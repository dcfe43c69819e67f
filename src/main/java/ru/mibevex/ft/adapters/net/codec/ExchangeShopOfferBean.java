package ru.mibevex.ft.adapters.net.codec;

/** S→C 519 — запись каталога обмен-магазина. itemId = продаваемый предмет, needId/needNum = за сколько. */
public final class ExchangeShopOfferBean {
    /**
     * id, index and num hold short values stored in ints.
     */
    public int id;
    public int index;
    public int num;
    public int itemId;
    public int needId;
    public int needNum;
}
