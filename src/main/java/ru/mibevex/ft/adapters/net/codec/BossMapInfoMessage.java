package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Данные карты босса (протокол 2100). Изменяемый буфер декодера. */
public final class BossMapInfoMessage implements IncomingMessage {

    /**
     * Field order here differs from the wire order. BossMapInfoDecoder gives the read sequence.
     */
    public int actorNum;
    public int bossId;
    /** Уровень текущего босса. */
    public int bossLevel;
    public int pass;
    public int remain;
}
