package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Выход из гильдии — пустое сообщение.
 */
public final class GuildLeftMessage implements IncomingMessage {
}
