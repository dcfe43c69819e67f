/*
 * Decoded map access. Both arrays start empty and stay empty when their part is absent or its
 * count does not fit the payload.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GlobalMapAccessMessage implements IncomingMessage {
    public int[] maps = new int[0];
    public int[] departureLocations = new int[0];
    public int westCountry;
}
