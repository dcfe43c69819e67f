/*
 * Font sizes for chat, scene and mail, plus custom-font switches for each scope and the chat TTF
 * path.
 */
package ru.mibevex.ft.boundary.platform;

/** Размер шрифта и пользовательский TTF для областей интерфейса. */
public interface UiFontSetting {

    /**
     * These bounds are used by clamp; each default size lies inside them.
     */
    int MIN_SIZE = 9;
    int MAX_SIZE = 24;
    int DEFAULT_CHAT_SIZE = 14;
    int DEFAULT_MAIL_SIZE = 12;
    int DEFAULT_SCENE_SIZE = 12;

    int chatSize();

    void chatSize(int value);

    int sceneSize();

    void sceneSize(int value);

    boolean customFontEnabled(UiFontScope scope);

    void customFontEnabled(UiFontScope scope, boolean enabled);

    int mailSize();

    void mailSize(int value);

    String chatFontPath();

    void chatFontPath(String path);

    /**
     * Keeps a size within 9..24: 5 becomes 9, 30 becomes 24, and 14 stays 14.
     */
    static int clamp(int value) {
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, value));
    }
}
