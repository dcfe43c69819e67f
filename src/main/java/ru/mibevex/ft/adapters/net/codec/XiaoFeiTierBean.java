/*
 * Mutable id and status pair that forms one element of XiaoFeiStateMessage's list.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class XiaoFeiTierBean {
    public int id;
    public int status;
}
