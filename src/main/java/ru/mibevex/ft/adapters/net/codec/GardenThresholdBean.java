/*
 * One garden threshold row: six ints filled by GardenStateDecoder in declaration order.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GardenThresholdBean {

    public int no;
    public int kind;
    public int page;
    public int value;
    public int status;
    public int reward;
}
