/*
 * Holds the decoded partner list, filled in stream order by PartnerListDecoder, plus the petFight
 * value read after it.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 306 — список напарников игрока.
 */
public final class PartnerListMessage implements IncomingMessage {

    /**
     * Final and created empty, so it is never null; the decoder only appends to it.
     */
    public final List<PartnerBean> partners = new ArrayList<>();
    /** Состояние пет-файта. */
    public int petFight;
}
