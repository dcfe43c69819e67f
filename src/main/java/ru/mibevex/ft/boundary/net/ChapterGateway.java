package ru.mibevex.ft.boundary.net;

/** Исходящие действия сюжетных глав. */
public interface ChapterGateway {
    void sendEnterChapter(int chapterId, int gateIndex);

    void sendLeaveChapter();
}
