package ru.mibevex.ft.domain.event;

/**
 * Carries the module that has just opened.
 */
public final class ModuleOpened implements DomainEvent {
    private final int moduleId;
    public ModuleOpened(int moduleId){this.moduleId = moduleId;}
    public int moduleId(){return moduleId;}
}
