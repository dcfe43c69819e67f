package ru.mibevex.ft.boundary.net;

/** Исходящие действия логова дракона. */
public interface DragonGateway {
    void sendDragonEnter(int codeId);

    void sendDragonGuide(int nodeIndex);
}
