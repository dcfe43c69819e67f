package ru.mibevex.ft.adapters.net.codec;

/** Один бой в списке {@code S2C 901}. */
public final class FightRecordBean {

    /** Порядковый индекс. */
    public int index;

    /** Атакующий. */
    public String attacker = "";

    /** Защитник. */
    public String defender = "";

    /** Время боя. */
    public long time;

    /** Победитель. */
    public int winner;
}
