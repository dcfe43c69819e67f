package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 304 JoinMap — ответ на вход на локацию. {@link #sid} и
 * {@link #countryName} заданы только при {@code isDark == 1}.
 */
public final class JoinMapMessage implements IncomingMessage {

    public int mapId;
    public int x;
    public int y;
    public int kills;
    public int cat;

    public int isDark;
    public long sid;
    /**
     * Keeps its initializer when isDark is not 1.
     */
    public String countryName = "";
}
