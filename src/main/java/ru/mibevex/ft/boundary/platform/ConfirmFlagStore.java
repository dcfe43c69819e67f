/*
 * Keeps a suppressed flag for each confirmation key, set or unset through suppress.
 */
package ru.mibevex.ft.boundary.platform;

public interface ConfirmFlagStore {

    boolean suppressed(String key);

    void suppress(String key, boolean suppressed);

    /**
     * Снимает все подавления подтверждений.
     */
    void clear();
}
