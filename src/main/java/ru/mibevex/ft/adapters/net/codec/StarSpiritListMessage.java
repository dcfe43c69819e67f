/*
 * Holds a list of StarSpirit entries. The list is final and starts empty, so callers fill it by
 * appending.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.StarSpirit;

/** Список духов. */
public final class StarSpiritListMessage implements IncomingMessage {
    public final List<StarSpirit> spirits = new ArrayList<>();
}
