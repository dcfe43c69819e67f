package ru.mibevex.ft.adapters.net.codec;

/** state: 3 — растёт; -1 — доступна для покупки. type=-1 при state меньше 2. */
public final class FarmLandBean {
    /**
     * Values are already adjusted by FarmInfoDecoder, not raw from the wire.
     */
    public int type; public int state; public int time;
}
