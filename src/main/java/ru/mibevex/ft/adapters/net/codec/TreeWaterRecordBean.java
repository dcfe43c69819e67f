package ru.mibevex.ft.adapters.net.codec;

/** Запись истории полива: {@code name:UTF | exp:int | time:long}. */
public final class TreeWaterRecordBean {

    /**
     * Field order matches the wire order read by TreeVisitDecoder.
     */
    public String name;
    public int exp;
    public long time;
}
