package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** HP босса и рейтинг урона (протокол 2101). Изменяемый буфер декодера. */
public final class BossInfoMessage implements IncomingMessage {

    /** Список рейтинга. */
    public final List<BossRankBean> list = new ArrayList<>();
    /** В ответе есть рекорд. */
    public boolean hasRecord;
    /** Рекордный урон. */
    public long maxDamage;
    /** Имя поставившего рекорд. */
    public String maxName = "";
    /** Текущее HP босса. */
    public long nowHp;
    /**
     * This value is set together with giftCd and giftId, only when hasGift is true. Otherwise it
     * stays 0.
     */
    public int hpStep;
    /** Кулдаун подарка. */
    public int giftCd;
    /** Id подарка. */
    public int giftId;
    /** В ответе есть данные подарка. */
    public boolean hasGift;

    /** Максимальное HP босса. */
    public long maxHp;
}
