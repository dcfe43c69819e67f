/*
 * Declares opening an auth channel, sending login or registration details, and opening a game
 * channel on a given port.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия авторизации. */
public interface AuthGateway {
    void openAuthChannel();

    void sendLogin(String login, String pass);

    void sendRegistration(String login, String password, String email);

    void openGameChannel(int port);
}
