package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Личные данные игрока по текущему боссу (протокол 2103). */
public final class BossMyInfoMessage implements IncomingMessage {

    /** Максимальный урон игрока, если есть. */
    public long maxDamage;
    /**
     * The decoder always reads these fields. maxDamage counts only when hasMaxDamage is true.
     */
    public int state;
    public int upRatio;
    /** Урон игрока по боссу. */
    public long damageHp;
    public int bornTime;

    /** В ответе был максимальный урон. */
    public boolean hasMaxDamage;
}
