/*
 * One flower record. name defaults to an empty string and mageId to -1 until the decoder sets
 * them.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class FlowerRecordBean {
    public int id;
    public String name = "";
    public int mageId = -1;
    public long date;
    public int num;
}
