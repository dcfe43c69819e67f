package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.ClassChangeResult;

/** Job advancement / class change. */
public interface ClassChangeUseCase {

    /**
     * open() takes no class id. The target job is chosen only through change(int).
     */
    void open();

    /** Consumes the server answer. */
    void onResult(ClassChangeResult result);

    /** Switch to the job with {@code job}; true when the request was sent. */
    boolean change(int job);

    boolean changed();

    boolean awaiting();
}
