package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 1200 InnRoleUpdate — статусы магов. {@link #mageIds} /
 * {@link #enabled} — параллельные массивы пар; {@link #endTime} — время
 * окончания.
 */
public final class InnRoleUpdateMessage implements IncomingMessage {

    /**
     * Empty arrays by default, so an undecoded message holds no null arrays.
     */
    public int[] mageIds = new int[0];
    public boolean[] enabled = new boolean[0];
    public int endTime;
}
