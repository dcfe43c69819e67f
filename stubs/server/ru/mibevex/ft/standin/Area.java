package ru.mibevex.ft.standin;

/**
 * One area of the protocol (login, characters, map, chat, ...): the requests it answers and what
 * it pushes when a character enters the world. An area is one class, listed once in
 * {@link StandInServer#areas}.
 */
interface Area {

    /** Puts this area's request handlers in the table, one per request id. */
    void register(Handlers handlers);

    /**
     * Pushes this area's state to a character that has just entered the world (after SelectActor),
     * in the order the areas are listed.
     */
    default void enter(Client client) {
    }

    /** The character of {@code client} leaves the world (its socket closed). */
    default void left(Client client) {
    }
}
