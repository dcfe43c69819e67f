/*
 * Holds an incoming achievement refresh as two int arrays, ids and values, which the constructor
 * keeps by reference without checking their lengths.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Partial refresh of individual achievements. */
public final class AchievementRefreshMessage implements IncomingMessage {

    public final int[] ids;
    public final int[] values;

    public AchievementRefreshMessage(int[] ids, int[] values) {
        this.ids = ids;
        this.values = values;
    }
}
