/*
 * Holds one chest line: item id, quality and count as plain ints.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GmgChestLineBean {

    public int itemId;
    public int quality;
    public int count;
}
