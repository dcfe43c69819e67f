package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 2000 LimitInfo: пары лимитов {@code (id, current)}. */
public final class LimitInfoMessage implements IncomingMessage {

    /** Список {@code [id, current]}. */
    public final List<int[]> limits = new ArrayList<>();
}
