package ru.mibevex.ft.domain.event;

/**
 * Carries the module whose card was closed.
 */
public final class ModulePopClosed implements DomainEvent {
    private final int moduleId;
    public ModulePopClosed(int moduleId){this.moduleId = moduleId;}
    public int moduleId(){return moduleId;}
}
