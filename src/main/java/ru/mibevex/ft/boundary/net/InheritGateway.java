/*
 * A single send that names recipient, donor and position as integers.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия наследования. */
public interface InheritGateway {
    void sendInherit(int recipient, int donor, int position);
}
