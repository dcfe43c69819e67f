package ru.mibevex.ft.boundary.net;

/** Исходящие действия наследования. */
public interface InheritGateway {
    void sendInherit(int cellIndex, int mainCell, int deputyCell);
}
