package ru.mibevex.ft.adapters.net.codec;

/** State of one activity. */
public final class ActivityStateBean {

    /**
     * Fields follow the wire order read by ActivityListDecoder.
     */
    public int id;
    public int state;
    public int joinstate;
    public int rewardstate;
}
