/*
 * Static factories that return a new repository on every call: in-memory implementations for
 * session, actor and map state, and an empty one for the global map. Because each call yields a
 * separate instance, state is shared only by reusing the returned object.
 */
package ru.mibevex.ft.initClient;

import ru.mibevex.ft.adapters.repository.EmptyGlobalMapRepository;
import ru.mibevex.ft.adapters.repository.InMemoryActorRepository;
import ru.mibevex.ft.adapters.repository.InMemoryMapRepository;
import ru.mibevex.ft.adapters.repository.InMemorySessionRepository;
import ru.mibevex.ft.boundary.repository.ActorRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.boundary.repository.SessionRepository;

final class RegisterRepositories {

    private RegisterRepositories() {
    }

    static SessionRepository session() {
        return new InMemorySessionRepository();
    }

    static ActorRepository actors() {
        return new InMemoryActorRepository();
    }

    static MapRepository map() {
        return new InMemoryMapRepository();
    }

    /** Глобальная карта без адаптера: пустой репозиторий. */
    static GlobalMapRepository noGlobalMaps() {
        return new EmptyGlobalMapRepository();
    }
}
