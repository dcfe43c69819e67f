/*
 * Holds the single decoded Mage Council flag.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class MageCouncilStateMessage implements IncomingMessage {
    public boolean enabled;
}
