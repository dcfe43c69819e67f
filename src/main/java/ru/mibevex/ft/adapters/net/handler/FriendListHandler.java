package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.FriendBean;
import ru.mibevex.ft.adapters.net.codec.FriendListMessage;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.domain.entity.Friend;

/** Translates the friend-list and friend-update wire messages into domain {@link Friend}s. */
public final class FriendListHandler {
    private final FriendUseCase useCase;

    public FriendListHandler(FriendUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(FriendListMessage message) {
        List<Friend> friends = new ArrayList<>();
        for (FriendBean b : message.friends)
            friends.add(toDomain(b));
        useCase.onFriendList(friends);
    }

    /**
     * Online status comes from the bean's own isOnline check, while waterEnable is a numeric flag
     * where any non-zero value means true.
     */
    static Friend toDomain(FriendBean b) {
        return new Friend(b.type, b.actorId, b.actorName, b.level, b.mageId, b.isOnline(),
                b.waterEnable != 0);
    }
}
