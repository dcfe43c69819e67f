package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Список id шагов гайда.
 */
public final class GuideMessage implements IncomingMessage {

    /** id шагов. */
    public int[] ids = new int[0];
}
