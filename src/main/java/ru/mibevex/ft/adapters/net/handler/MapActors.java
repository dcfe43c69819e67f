/*
 * Builds a MapActor from an actor-info bean. The role avatar id is looked up in game data, and
 * AFK, fame rank, cat, guild, pet display and car speed are then set through setters.
 * MapInfoHandler uses this for every actor in a map-info message.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ActorInfoBean;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MapActor;

final class MapActors {

    private MapActors() {
    }

    static MapActor toDomain(ActorInfoBean bean, GameDataRepository gameData) {
        MapActor actor = new MapActor(
                bean.actorId, bean.nickName, bean.sociatyName, bean.avatarId,
                gameData.avatarIdOfRole(bean.avatarId), bean.x, bean.y, bean.level,
                false, bean.countryName, bean.sid
        );
        // Состояние 2 означает, что игрок отошёл (AFK).
        actor.afk(bean.state == 2);
        actor.fameRank(bean.fameRank);
        actor.cat(bean.cat);
        actor.guildId(bean.sociatyId);
        actor.petDisplay(bean.petShowId, bean.petWingLv, bean.carId);
        actor.carSpeed(bean.speed);
        return actor;
    }
}
