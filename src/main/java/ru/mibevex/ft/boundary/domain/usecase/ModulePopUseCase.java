/*
 * Declares module pop-ups: onModuleOpened reports a module, pump takes whether showing is
 * possible, showing returns the current one, and close takes a module.
 */
package ru.mibevex.ft.boundary.domain.usecase;

public interface ModulePopUseCase {
    void onModuleOpened(int module);

    void close(int module);

    void pump(boolean canShow);

    int showing();

    /**
     * An int constant of -1, the same type that showing() returns.
     */
    int NONE = -1;
}
