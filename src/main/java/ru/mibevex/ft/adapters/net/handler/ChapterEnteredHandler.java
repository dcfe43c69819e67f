/*
 * Passes the chapter id from a chapter-entered message to the chapter use case; nothing else is
 * read.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ChapterEnteredMessage;
import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;

public final class ChapterEnteredHandler {
    private final ChapterUseCase chapters;

    public ChapterEnteredHandler(ChapterUseCase chapters) {
        this.chapters = chapters;
    }

    public void handle(ChapterEnteredMessage message) {
        chapters.onChapterEntered(message.chapterId);
    }
}
