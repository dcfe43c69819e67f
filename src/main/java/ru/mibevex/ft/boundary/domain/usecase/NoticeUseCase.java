/*
 * Declares a notice contract: load and markRead, plus queries for text, presence and unread state.
 */
package ru.mibevex.ft.boundary.domain.usecase;

public interface NoticeUseCase {
    boolean unread();

    String text();

    boolean has();

    void load();

    void markRead();
}
