/*
 * Produces, through create, the GameConnection that the network layer uses.
 */
package ru.mibevex.ft.boundary.platform;

import ru.mibevex.ft.boundary.net.GameConnection;

/**
 * Фабрика сетевого соединения.
 */
public interface ConnectionFactory {

    GameConnection create();
}
