package ru.mibevex.ft.boundary.net;

/** Исходящие действия авторизации. */
public interface AuthGateway {
    void openAuthChannel();

    void sendLogin(String account, String pass);

    void sendRegistration(String account, String phone, String pass);

    void openGameChannel(int serverId);
}
