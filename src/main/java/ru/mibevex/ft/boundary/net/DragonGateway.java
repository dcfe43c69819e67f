package ru.mibevex.ft.boundary.net;

/** Исходящие действия логова дракона. */
public interface DragonGateway {
    void sendDragonEnter(int mode);

    void sendDragonGuide(int answerId);
}
