package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S2C 1010: {@code recordFloor:int | recordFight:int | recordDate:long | recordName:UTF |
 * myMaxFloor:int | currentFight:int | currentFloor:int}. */
public final class TowerStateMessage implements IncomingMessage {

    /** Рекорд высоты. */
    public int recordFloor = -1;
    /** Бой рекорда. */
    public int recordFight;
    /** Дата рекорда. */
    public long recordDate;
    /** Имя рекордсмена. */
    public String recordName = "";
    /** Личный рекорд высоты игрока. */
    public int myMaxFloor;
    /** Текущий номер боя на этаже. */
    public int currentFight = -1;
    /** Текущий этаж. */
    public int currentFloor = -1;
}
