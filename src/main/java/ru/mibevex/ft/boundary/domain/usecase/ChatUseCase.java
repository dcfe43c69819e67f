package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.ChatRun;
import ru.mibevex.ft.domain.entity.Item;

/**
 * The chat history and the send gate: speak, whisper, and fold incoming wire messages into the channel history.
 */
public interface ChatUseCase {

    List<ChatLine> lines(int channelType);

    void setOwnActor(String actorId, String actorName);

    /** Our own actor id. */
    String ownActorId();

    String whisperTargetId();

    String whisperTargetName();

    void onSystemMessage(int mode, String text);

    /** Sends one chat message, text plus inline entries, on the given channel. */
    boolean send(int channelType, String text, List<ChatInline> inlines);

    /** Sets the private chat target. */
    void whisperTo(String targetId, String targetName, int mageId);

    /**
     * Takes raw wire fields: the face string and the linked items. send() takes the inline entries
     * as a List<ChatInline> instead.
     */
    void onChatMessage(int channel, String text, String actorId, String nickName, int mageId, String toActorId, String toNickName, int vip, String face, Map<String, Item> items);

    /** Appends one system line made of runs. */
    void addSystemLine(List<ChatRun> body);

    void tick(float delta);

    void addSystemLine(String text, int color);

    /**
     * Overload without a channel type. Which channel it uses is up to the implementation.
     */
    void addSystemLine(String text);
}
