package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 1012: оповещение о входе на этаж Башни. Тело пустое. */
public final class TowerFloorEnteredMessage implements IncomingMessage {
}
