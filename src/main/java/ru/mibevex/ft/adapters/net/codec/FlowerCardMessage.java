package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 3907: карточка получателя цветов. */
public final class FlowerCardMessage implements IncomingMessage {

    /** UID получателя цветов. */
    public String actorId = "";

    /** Отображаемое имя получателя. */
    public String name = "";

    /** Общее число полученных цветов. */
    public int count;

    /** Идентификатор мага получателя. */
    public int mageId;

    /** Записи дарителей. */
    public final List<FlowerRecordBean> records = new ArrayList<>();
}
