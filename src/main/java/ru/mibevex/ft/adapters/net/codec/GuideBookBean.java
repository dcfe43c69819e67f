package ru.mibevex.ft.adapters.net.codec;

/**
 * One guide-book entry: {@code bookId} (the key) and {@code state}.
 */
public final class GuideBookBean {
    public int bookId;
    /**
     * state is kept as the raw int. Its values are not checked.
     */
    public int state;
}
