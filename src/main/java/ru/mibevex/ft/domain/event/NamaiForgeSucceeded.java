package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/**
 * Carries the forged target, the confirmed quote and the request id, as public fields.
 */
public final class NamaiForgeSucceeded implements DomainEvent {
    public final NamaiForgeTarget target;
    public final NamaiForgeQuote quote;
    public final String requestId;

    public NamaiForgeSucceeded(NamaiForgeTarget target, NamaiForgeQuote quote, String requestId){
        this.target = target;
        this.quote = quote;
        this.requestId = requestId;
    }
}
