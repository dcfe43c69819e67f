package ru.mibevex.ft.adapters.net.codec;

/** One tier entry: its id and state flag. */
public final class HeFuTierBean {

    /**
     * Filled by HeFuStateDecoder from two consecutive ints.
     */
    public int id;
    public int state;
}
