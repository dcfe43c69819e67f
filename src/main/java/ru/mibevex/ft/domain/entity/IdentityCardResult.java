/*
 * Holds the parsed reply to an identity-card change and maps its status code to a fixed Russian
 * message for the user. Codes 0 and 7 are the ones flagged by reconnectRequired(), and both of
 * their messages tell the user to sign in again.
 */
package ru.mibevex.ft.domain.entity;

/** Parsed result of an identity-card change. */
public final class IdentityCardResult {
    public final String requestId; public final int status;
    public final String nickname; public final int gender; public final int roleId;
    public IdentityCardResult(String rid, int status, String nickname, int gender, int roleId) {
        this.requestId = rid; this.status = status; this.nickname = nickname;
        this.gender = gender; this.roleId = roleId;
    }
    /**
     * Code 0 means a saved change and 7 an unconfirmed result; either one needs a fresh login
     * before the outcome shows.
     */
    public boolean reconnectRequired() { return status == 0 || status == 7; }

    /** Fixed text for each result code; never echoes an arbitrary server message. */
    public String message() {
        switch (status) {
            case 0: return "Изменение сохранено. Войдите заново: обновите страницу или перезапустите клиент.";
            case 1: return "Некорректные данные. Ник: от 1 до 14 символов, буквы, цифры, _ и -.";
            case 2: return "Карточка отсутствует или перемещена. Откройте её заново из сумки.";
            case 3: return "Этот ник уже занят. Выберите другой.";
            case 4: return "Сейчас персонаж занят. Завершите бой или событие и повторите.";
            case 5: return "Выбрано текущее имя или пол. Карточка не израсходована.";
            case 6: return "Не удалось выполнить изменение. Карточка не израсходована.";
            case 7: return "Результат нужно проверить после входа. Обновите страницу или перезапустите клиент.";
            // Any code outside 0 to 7, negative ones included, falls here.
            default: return "Ответ сервера повреждён. Повторите тот же запрос или войдите заново для проверки.";
        }
    }
}
