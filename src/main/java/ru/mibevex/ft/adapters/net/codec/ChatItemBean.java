/*
 * Pairs an item type int with a BagItemBean that ChatDecoder fills in place.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class ChatItemBean {

    public int itemType;
    public final BagItemBean item = new BagItemBean();
}
