package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Per-team top lists plus the combo top. Protocol 4704: two team lists and a
 * combo list.
 */
public final class GrinderTopMessage implements IncomingMessage {
    /**
     * All three lists start empty and are filled only by appending, in wire order.
     */
    public final List<GrinderTopBean> blue = new ArrayList<>();
    public final List<GrinderTopBean> red = new ArrayList<>();
    public final List<GrinderComboBean> combo = new ArrayList<>();
}
