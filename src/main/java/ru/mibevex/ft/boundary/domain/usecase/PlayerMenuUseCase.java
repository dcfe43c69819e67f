package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.Partner;

/** Контракт окна игрока. */
public interface PlayerMenuUseCase {
    /**
     * show sets the target that inspect() without arguments uses later, so call it before that
     * overload.
     */
    void show(MapActor player);

    void hide();

    MapActor target();

    /** Состав команды соперника. */
    void onOpponentTeam(List<Partner> team);

    List<Partner> opponents();

    /** Без аргументов — цель последнего {@link #show}. */
    void inspect();

    /** По id и имени игрока. */
    void inspect(String playerId, String playerName);

    void challenge();

    /** Входящий вызов на дуэль. */
    void onDuelInvite(String requesterId, String requesterName);

    /** Ответ на вызов: {@code accept} — принять, иначе отклонить. */
    void answerDuel(String challengerId, boolean accept);
}
