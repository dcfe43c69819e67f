package ru.mibevex.ft.domain.event;

/**
 * Carries the action, the status and the server message of a finished manacat operation, as public
 * fields.
 */
public final class ManacatOperationFinished implements DomainEvent {
    public final int action;
    public final int status;
    public final String message;

    public ManacatOperationFinished(int action, int status, String message){
        this.action = action;
        this.status = status;
        this.message = message;
    }
}
