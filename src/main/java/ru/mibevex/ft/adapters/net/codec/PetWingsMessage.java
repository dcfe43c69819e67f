package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 1308 — список крыльев петов.
 */
public final class PetWingsMessage implements IncomingMessage {

    /**
     * Assigned by decode, possibly empty. It is null only before that.
     */
    public List<PetWingBean> wings;
}
