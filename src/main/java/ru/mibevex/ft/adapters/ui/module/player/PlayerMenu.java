package ru.mibevex.ft.adapters.ui.module.player;

import java.util.List;

import ru.mibevex.ft.domain.entity.Friend;

/**
 * Расчёты меню игрока без Stage и Skin.
 */
public final class PlayerMenu {

    /**
     * Длина обоих списков.
     */
    static final int MAX = 50;

    private PlayerMenu() {
    }

    /**
     * Можно ли добавить игрока в друзья.
     *
     * @param friends текущие друзья.
     */
    public static boolean canAddFriend(List<Friend> friends, String actorId) {
        // The duplicate check runs before the size check. With 49 entries a new id is allowed; at
        // 50 it is refused.
        return !contains(friends, actorId) && friends.size() < MAX;
    }

    public static boolean canBlock(List<Friend> blocked, String actorId) {
        return !contains(blocked, actorId) && blocked.size() < MAX;
    }

    /**
     * A null list or a null id never counts as contained.
     */
    private static boolean contains(List<Friend> list, String actorId) {
        if (list == null || actorId == null) {
            return false;
        }
        for (Friend friend : list) {
            if (actorId.equals(friend.actorId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Действия окна сведений об игроке.
     */
    public enum Action { INSPECT, ADD_FRIEND, WHISPER, BLOCK, DUEL }
}
