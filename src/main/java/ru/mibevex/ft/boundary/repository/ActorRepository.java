package ru.mibevex.ft.boundary.repository;

import java.util.List;

import ru.mibevex.ft.domain.entity.ActorInfo;

/**
 * Роли игрока и выбранная роль.
 */
public interface ActorRepository {

    /** Заменить список ролей. */
    void replaceActors(List<ActorInfo> actors);

    /**
     * Roles as last set by replaceActors; the whole list is swapped at once, not merged.
     */
    List<ActorInfo> actors();

    /** Сохранить выбранную роль. */
    void select(ActorInfo actor);

    /** Выбранная роль. */
    ActorInfo selected();
}
