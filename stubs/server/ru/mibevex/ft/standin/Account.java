package ru.mibevex.ft.standin;

import java.util.ArrayList;
import java.util.List;

/** An account of the stand-in, kept in memory for as long as the server runs. */
final class Account {

    final String name;
    final String password;
    final String email;
    final List<Actor> actors = new ArrayList<>();

    Account(String name, String password, String email) {
        this.name = name;
        this.password = password;
        this.email = email;
    }

    /** The account's character with this id, or null. */
    Actor actor(String actorId) {
        for (Actor actor : actors) {
            if (actor.id.equals(actorId)) {
                return actor;
            }
        }
        return null;
    }
}
