/*
 * Wraps the status, job and mage id of a class change reply into a ClassChangeResult and passes it
 * to the class change use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ClassChangeResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.ClassChangeUseCase;
import ru.mibevex.ft.domain.entity.ClassChangeResult;

public final class ClassChangeResultHandler {
    private final ClassChangeUseCase classChange;

    public ClassChangeResultHandler(ClassChangeUseCase classChange) {
        this.classChange = classChange;
    }

    public void handle(ClassChangeResultMessage message) {
        classChange.onResult(new ClassChangeResult(message.status, message.job, message.mageId));
    }
}
