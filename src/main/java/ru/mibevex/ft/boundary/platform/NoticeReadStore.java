/*
 * Stores one int serial, read and written through the two overloads of mark.
 */
package ru.mibevex.ft.boundary.platform;

public interface NoticeReadStore {

    int mark();

    void mark(int serial);
}
