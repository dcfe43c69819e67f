/*
 * The outcome for one slot of a 5314 result; each field is read as an unsigned byte.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GmgSlotOutcomeBean {

    public int slot;

    public int winner;

    public int hasLog;
}
