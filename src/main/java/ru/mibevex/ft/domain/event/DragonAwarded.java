package ru.mibevex.ft.domain.event;

/**
 * Names the question that paid out and the option that was clicked; neither is checked.
 */
public final class DragonAwarded implements DomainEvent {
    private final int questionId;
    private final int answerId;

    public DragonAwarded(int questionId, int answerId){
        this.questionId = questionId;
        this.answerId = answerId;
    }

    public int questionId(){return questionId;}
    public int answerId(){return answerId;}
}
