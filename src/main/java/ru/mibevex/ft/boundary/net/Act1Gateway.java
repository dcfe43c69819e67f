/*
 * Six void sends; only exchange and view take an argument, an id and an index.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия первого акта. */
public interface Act1Gateway {
    void sendAct1Info();

    void sendAct1Exchange(int id);

    void sendAct1View(int index);

    void sendAct1Fight();

    void sendAct1Blitz();

    void sendAct1Refresh();
}
