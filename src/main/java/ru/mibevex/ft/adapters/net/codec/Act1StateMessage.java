package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Act 1 state — current/last entry and the fighter list (1014). */
public final class Act1StateMessage implements IncomingMessage {

    public int last;
    public int current;
    public int refreshStep;
    /**
     * Final and created empty; the decoder appends to it rather than replacing it.
     */
    public final List<Act1FighterBean> list = new ArrayList<>();
}
