/*
 * Plain result holder filled by CucumberUseDecoder. success is true only when the wire byte was 1.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 5602: ответ использования огурцов. */
public final class CucumberUseMessage implements IncomingMessage {

    public String requestId;
    public boolean success;
    public String message;
    public int consumed;
}
