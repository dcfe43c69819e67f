package ru.mibevex.ft.standin;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the stand-in keeps: accounts, sessions, characters and who is in the world. Requests
 * run one at a time under this object's lock, so areas need no locking of their own.
 */
final class World {

    /** The server's clock: a day (free feeds, daily counts) ends at Moscow midnight. */
    static final ZoneOffset MOSCOW = ZoneOffset.ofHours(3);

    final GameData data;
    /** Name and port of the one game server the login socket lists. */
    final String serverName;
    int gamePort;
    /** The areas, in the order their state reaches an entering character. */
    final List<Area> areas = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Actor> nicks = new HashMap<>();
    private final List<Client> inWorld = new ArrayList<>();

    World(GameData data, String serverName) {
        this.data = data;
        this.serverName = serverName;
    }

    Account account(String name) {
        return accounts.get(name);
    }

    /** A new account, or null when the name is taken. */
    Account register(String name, String password, String email) {
        if (accounts.containsKey(name)) {
            return null;
        }
        Account account = new Account(name, password, email);
        accounts.put(name, account);
        return account;
    }

    /** Opens a session for the account and returns its id. */
    String openSession(Account account) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, account);
        return id;
    }

    Account session(String sessionId) {
        return sessions.get(sessionId);
    }

    /** A new character, or null when its nick is taken (names compare ignoring case). */
    Actor createActor(Account account, String nick, int roleId, int sex, int job) {
        String key = nick.toLowerCase(Locale.ROOT);
        if (nicks.containsKey(key)) {
            return null;
        }
        Actor actor = new Actor(UUID.randomUUID().toString(), nick, roleId, sex, job);
        GameData.MapRow start = data.startMap();
        actor.mapId = start.id;
        actor.x = start.bornX;
        actor.y = start.bornY;
        nicks.put(key, actor);
        account.actors.add(actor);
        return actor;
    }

    /** The area of this type (for one area that answers through another's state). */
    <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalStateException("No " + type.getSimpleName());
    }

    /** Renames a character; false when the nick is taken (names compare ignoring case). */
    boolean rename(Actor actor, String nick) {
        String key = nick.toLowerCase(Locale.ROOT);
        if (nicks.containsKey(key)) {
            return false;
        }
        nicks.remove(actor.nick.toLowerCase(Locale.ROOT));
        nicks.put(key, actor);
        actor.nick = nick;
        return true;
    }

    /** Every character, online or not. */
    List<Actor> actors() {
        return new ArrayList<>(nicks.values());
    }

    /** The character with this id, online or not, or null. */
    Actor actor(String actorId) {
        for (Actor actor : nicks.values()) {
            if (actor.id.equals(actorId)) {
                return actor;
            }
        }
        return null;
    }

    /** The client whose character is in the world under this id, or null. */
    Client online(String actorId) {
        for (Client client : inWorld) {
            if (client.actor.id.equals(actorId)) {
                return client;
            }
        }
        return null;
    }

    /** Every client in the world. */
    List<Client> inWorld() {
        return new ArrayList<>(inWorld);
    }

    /** The other clients in the world on the map of {@code client}; in the guild hall, those of its guild. */
    List<Client> others(Client client) {
        List<Client> others = new ArrayList<>();
        for (Client other : inWorld) {
            if (other != client && other.actor.mapId == client.actor.mapId
                    && (client.actor.mapId != GuildArea.HALL_MAP || other.actor.guild == client.actor.guild)) {
                others.add(other);
            }
        }
        return others;
    }

    /** Puts the client's selected character in the world; each area pushes its state. */
    void enter(Client client) {
        Client previous = online(client.actor.id);
        if (previous != null) {
            // The same character from another socket: that one is closed as logged in elsewhere.
            leave(previous);
            previous.close(4000, "logged in from another device");
        }
        client.inWorld = true;
        inWorld.add(client);
        for (Area area : areas) {
            area.enter(client);
        }
    }

    /** The client's character leaves the world; nothing happens for a client outside it. */
    void leave(Client client) {
        if (!client.inWorld) {
            return;
        }
        client.inWorld = false;
        inWorld.remove(client);
        for (Area area : areas) {
            area.left(client);
        }
    }
}
