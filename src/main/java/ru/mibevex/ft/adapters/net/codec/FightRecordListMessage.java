package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * S2C 901: список записей боёв.
 */
public final class FightRecordListMessage implements IncomingMessage {

    /** Режим окна. */
    public int mode;

    /** Идентификатор инстанса. */
    public int instanceId;

    /** Общее число боёв. */
    public int totalTimes;

    /** Число побед. */
    public int winTimes;

    /** Записи боёв. */
    public final List<FightRecordBean> records = new ArrayList<>();
}
