/*
 * Event carrying two ints, chapterId and mapId, in that constructor order; because both are int,
 * swapped arguments would still compile.
 */
package ru.mibevex.ft.domain.event;

public final class ChapterOpened implements DomainEvent {
    private final int chapterId;
    private final int mapId;

    public ChapterOpened(int chapterId, int mapId){
        this.chapterId = chapterId;
        this.mapId = mapId;
    }

    public int chapterId(){return chapterId;}
    public int mapId(){return mapId;}
}
