/*
 * Converts the items attached to a chat message into domain Items keyed by item type and position.
 * The text, sender and recipient details, vip, face and that item map are then forwarded to the
 * chat use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.ChatItemBean;
import ru.mibevex.ft.adapters.net.codec.ChatMessage;
import ru.mibevex.ft.boundary.domain.usecase.ChatUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;

public final class ChatHandler {
    private final ChatUseCase useCase;
    private final GameDataRepository gameData;

    public ChatHandler(ChatUseCase useCase, GameDataRepository gameData) {
        this.useCase = useCase;
        this.gameData = gameData;
    }

    public void handle(ChatMessage message) {
        Map<String, Item> items = new HashMap<>();
        for (ChatItemBean entry : message.items) {
            Item item = DomainItems.item(entry.item, gameData);
            if (item != null) {
                // The key is itemType, an underscore, then position; e.g. type 1 at position 5
                // gives "1_5". A later entry with the same key replaces the earlier one, and items
                // whose conversion returns null are left out.
                items.put(entry.itemType + "_" + entry.item.position, item);
            }
        }
        useCase.onChatMessage(message.channel, message.text, message.actorId, message.nickName,
                message.mageId, message.toActorId, message.toNickName, message.vip, message.face, items);
    }
}
