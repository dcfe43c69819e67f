package ru.mibevex.ft.domain.event;

/**
 * Carries the module whose guide is about to start.
 */
public final class ModuleGuideStarting implements DomainEvent {
    private final int moduleId;
    public ModuleGuideStarting(int moduleId){this.moduleId = moduleId;}
    public int moduleId(){return moduleId;}
}
