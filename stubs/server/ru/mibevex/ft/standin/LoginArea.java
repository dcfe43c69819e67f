package ru.mibevex.ft.standin;

import java.net.InetAddress;
import java.util.UUID;

import ru.mibevex.ft.adapters.net.codec.LoginRequest;
import ru.mibevex.ft.adapters.net.codec.RegisterRequest;
import ru.mibevex.ft.adapters.net.codec.ServerListDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The login socket: registration and login against the accounts in memory; both answer with the
 * server list (101), or refuse with an alert (10).
 */
final class LoginArea implements Area {

    static final String NAME_TAKEN = "Это имя уже занято";
    static final String NO_ACCOUNT = "Нет учётной записи с таким именем";
    static final String WRONG_PASSWORD = "Неверный пароль";

    /** The id of the one game server listed. */
    private static final long SERVER_ID = 1;

    private final World world;

    LoginArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(LoginRequest.PROTOCOL_ID, this::login);
        handlers.on(RegisterRequest.PROTOCOL_ID, this::registration);
    }

    private void login(Client client, ByteReader in) {
        String name = in.readUTF();
        String password = in.readUTF();
        Account account = world.account(name);
        if (account == null) {
            client.alert(NO_ACCOUNT);
        } else if (!account.password.equals(password)) {
            client.alert(WRONG_PASSWORD);
        } else {
            serverList(client, account);
        }
    }

    private void registration(Client client, ByteReader in) {
        String name = in.readUTF();
        String password = in.readUTF();
        String email = in.readUTF();
        Account account = world.register(name, password, email);
        if (account == null) {
            client.alert(NAME_TAKEN);
        } else {
            serverList(client, account);
        }
    }

    /** ServerList: msg, vcode, the game server, then the new session's id. */
    private void serverList(Client client, Account account) {
        client.account = account;
        ByteWriter out = new ByteWriter();
        out.writeUTF("");
        out.writeUTF(UUID.randomUUID().toString());
        out.writeInt(1);
        out.writeUnsignedInt(SERVER_ID);
        // The client takes only the port; the host stays the one it logged in to.
        out.writeUTF(InetAddress.getLoopbackAddress().getHostAddress());
        out.writeInt(world.gamePort);
        out.writeUTF(world.serverName);
        out.writeByte(1);
        out.writeUTF(world.openSession(account));
        client.send(ServerListDecoder.PROTOCOL_ID, out);
    }
}
