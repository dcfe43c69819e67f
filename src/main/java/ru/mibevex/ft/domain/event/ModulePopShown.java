package ru.mibevex.ft.domain.event;

/**
 * Carries the module whose card is shown and the card image name.
 */
public final class ModulePopShown implements DomainEvent {
    private final int moduleId;
    private final String cardImage;
    public ModulePopShown(int moduleId, String cardImage){this.moduleId = moduleId; this.cardImage = cardImage;}
    public int moduleId(){return moduleId;}
    public String cardImage(){return cardImage;}
}
