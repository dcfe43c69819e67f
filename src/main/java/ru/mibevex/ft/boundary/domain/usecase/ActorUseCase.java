package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ActorInfo;

public interface ActorUseCase {

    void onActorList(List<ActorInfo> actors);
    List<ActorInfo> actors();
    ActorInfo selected();
    boolean worldEntered();

    /**
     * Refusal text for creating with this name and class. createActor takes the same pair of
     * arguments.
     */
    String createRefusal(String name, int personality);

    String selectRefusal(String actorId);

    String selectActor(String actorId);

    String createActor(String name, int personality);

    void onWorldReady();

    /** The game channel has been opened. */
    void onGameChannelOpen();

    String createSlotRefusal();

    /** Advances the use case's clock by {@code dt} seconds. */
    void tick(float dt);
}
