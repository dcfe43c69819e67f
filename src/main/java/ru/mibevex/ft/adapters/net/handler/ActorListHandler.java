/*
 * Copies each actor bean's id, nickname, gender, level, map, role, x and y position, sociaty name
 * and sociaty id into an ActorInfo, keeping the message order. The full list is then passed to the
 * actor use case in a single call.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActorBean;
import ru.mibevex.ft.adapters.net.codec.ActorListMessage;
import ru.mibevex.ft.boundary.domain.usecase.ActorUseCase;
import ru.mibevex.ft.domain.entity.ActorInfo;

public final class ActorListHandler {
    private final ActorUseCase useCase;

    public ActorListHandler(ActorUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(ActorListMessage message) {
        // Sized to the bean count, since one ActorInfo is added per bean with no filtering.
        List<ActorInfo> actors = new ArrayList<>(message.actors.size());
        for (ActorBean actor : message.actors) {
            actors.add(new ActorInfo(actor.actorId, actor.nickName, actor.gender, actor.level, actor.mapId,
                    actor.roleId, actor.x, actor.y, actor.sociatyName, actor.sociatyId));
        }
        useCase.onActorList(actors);
    }
}
