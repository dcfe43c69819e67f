package ru.mibevex.ft.boundary.net;

/** Исходящие действия элементов. */
public interface ElementGateway {
    void sendUpgradeElement(int roleId, int elementId);
}
