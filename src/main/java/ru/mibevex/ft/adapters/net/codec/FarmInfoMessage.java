/*
 * Output of FarmInfoDecoder: plots in wire order, already normalised, followed by the silver and
 * gold timer integers.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 3100 — состояние фермы. */
public final class FarmInfoMessage implements IncomingMessage {
    public final List<FarmLandBean> list = new ArrayList<>();
    public int silverTime;
    public int goldTime;
}
