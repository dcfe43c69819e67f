package ru.mibevex.ft.boundary.net;

/** Маркер входящего сообщения — общий тип декодированных пакетов. */
public interface IncomingMessage {
}
