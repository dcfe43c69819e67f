package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;
import ru.mibevex.ft.boundary.net.AuthGateway;
import ru.mibevex.ft.boundary.platform.CredentialStore;
import ru.mibevex.ft.boundary.repository.SessionRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.ServerListReceived;
import ru.mibevex.ft.domain.event.ServerNotice;

/**
 * Реализация {@link AuthUseCase}. Состояние сессии/учётных данных — в {@link SessionRepository} и
 * {@link CredentialStore}; входящие протокольные события он публикует доменными событиями через
 * {@link EventBus}, а исходящие команды уводит в {@link AuthGateway}.
 *
 * <p>Запрос логина/регистрации, сделанный до открытия канала авторизации, запоминается в
 * {@link #pending} и отправляется в {@link #onAuthChannelOpen()}.</p>
 */
public final class AuthUseCaseImpl implements AuthUseCase {

    /** Запрос, ожидающий открытия канала авторизации. */
    private enum Intent { NONE, LOGIN, REGISTER }

    private final AuthGateway gateway;
    private final SessionRepository session;
    private final CredentialStore credentials;
    private final EventBus bus;

    /** Канал авторизации открыт. */
    private boolean channelOpen;
    private Intent pending = Intent.NONE;

    /*
     * Учётные данные последнего запроса — отправляются, когда канал откроется.
     */
    private String login = "";
    private String password = "";
    private String email = "";

    public AuthUseCaseImpl(AuthGateway gateway, SessionRepository session,
                           CredentialStore credentials, EventBus bus) {
        this.gateway = gateway;
        this.session = session;
        this.credentials = credentials;
        this.bus = bus;
    }

    @Override
    public void login(String username, String password) {
        // Blank means null or empty only; a whitespace-only value passes.
        if (isBlank(username) || isBlank(password)) return;
        this.login = username;
        this.password = password;
        /* Учётку для авто-входа сохраняем только при входе, не при регистрации. */
        credentials.save(username, password);
        session.session().username(username);
        request(Intent.LOGIN);
    }

    @Override
    public void register(String username, String password, String email) {
        if (isBlank(username) || isBlank(password)) return;
        this.login = username;
        this.password = password;
        this.email = email;
        // Registration does not save the account for auto-login. The server list it answers with
        // leads into the game as this account, so the session takes its name.
        session.session().username(username);
        request(Intent.REGISTER);
    }

    @Override
    public void resumeSession(String username, String sessionId, String vcode, ServerInfo server) {
        if (isBlank(username) || isBlank(sessionId) || server == null) return;
        this.login = username;
        session.session().username(username);
        // A null vcode is stored as an empty string.
        session.session().credentials(vcode == null ? "" : vcode, sessionId);
        // Resuming skips the auth channel and goes straight to the game channel.
        selectServer(server);
    }

    @Override
    public void onAuthChannelOpen() {
        channelOpen = true;
        flush();
    }

    @Override
    public void onServerList(String msg, String vcode, String sessionId, List<ServerInfo> servers) {
        session.session().credentials(vcode, sessionId);
        session.replaceServers(servers);
        // The list published is the one read back from the repository after the replace.
        bus.publish(new ServerListReceived(session.servers()));
    }

    @Override
    public void onServerNotice(String rawText) {
        bus.publish(new ServerNotice(rawText));
    }

    @Override
    public void onConnectionFailed(String reason) {
        channelOpen = false;
        // The unsent request is dropped, so after a failure login or register must be called
        // again.
        pending = Intent.NONE;
        bus.publish(new ConnectionFailed(reason));
    }

    @Override
    public void selectServer(ServerInfo server) {
        session.session().server(server);
        gateway.openGameChannel(server.port());
        // After this, the next request reopens the auth channel instead of sending immediately.
        channelOpen = false;   // канал авторизации больше не считается открытым
        bus.publish(new GameServerConnecting(server));
    }

    @Override
    public String username() {
        return session.session().username();
    }

    @Override
    public String savedLogin() {
        return credentials.login();
    }

    @Override
    public String savedPassword() {
        return credentials.password();
    }

    /* ---------------- внутреннее ---------------- */

    private void request(Intent intent) {
        // A later request replaces an earlier unsent one, and login, password and email are
        // overwritten too, so only the last request is sent.
        this.pending = intent;
        if (channelOpen) {
            flush();
        } else {
            gateway.openAuthChannel();
        }
    }

    private void flush() {
        Intent intent = pending;
        // Cleared before sending so a repeated channel-open does not send the same request twice.
        pending = Intent.NONE;
        if (intent == Intent.LOGIN) {
            gateway.sendLogin(this.login, this.password);
        } else if (intent == Intent.REGISTER) {
            gateway.sendRegistration(this.login, this.password, this.email);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }
}
