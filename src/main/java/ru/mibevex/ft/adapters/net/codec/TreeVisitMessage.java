package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * «История полива» S2C 706: {@code page:int | maxPage:int | count:int | [name:UTF | exp:int |
 * time:long] * count}.
 */
public final class TreeVisitMessage implements IncomingMessage {

    public int page;
    public int maxPage;
    /**
     * Records in packet order; empty when the count is zero or negative.
     */
    public final List<TreeWaterRecordBean> list = new ArrayList<>();
}
