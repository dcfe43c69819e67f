package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgMatchResult;

/**
 * Pairs the match result with its summary text; neither is checked.
 */
public final class GmgMatchFinished implements DomainEvent {
    private final GmgMatchResult result;
    private final String summary;

    public GmgMatchFinished(GmgMatchResult result, String summary){
        this.result = result;
        this.summary = summary;
    }

    public GmgMatchResult result(){return result;}
    public String summary(){return summary;}
}
