package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ServerInfo;

public interface AuthUseCase {

    /**
     * Account identity, the token and the server list arrive together in this one call.
     */
    void onServerList(String msg, String vcode, String sessionId, List<ServerInfo> servers);
    void onServerNotice(String text);
    void login(String username, String password);

    /** Resumes a session with a known token on the given server. */
    void resumeSession(String username, String sessionId, String vcode, ServerInfo server);
    void register(String username, String password, String email);

    /** The auth channel is open. */
    void onAuthChannelOpen();

    /** The auth connection failed. */
    void onConnectionFailed(String message);

    String username();
    void selectServer(ServerInfo server);

    /**
     * Read separately from username(), so each saved value has its own accessor.
     */
    String savedPassword();

    String savedLogin();
}
