package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ChatUseCase;
import ru.mibevex.ft.boundary.net.ChatGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ChatChannel;
import ru.mibevex.ft.domain.entity.ChatCosts;
import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.ChatRun;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.event.BroadcastShown;
import ru.mibevex.ft.domain.event.ChatBubbleShown;
import ru.mibevex.ft.domain.event.ChatBugleMissing;
import ru.mibevex.ft.domain.event.ChatLinesChanged;
import ru.mibevex.ft.domain.event.ChatTrumpetShown;
import ru.mibevex.ft.domain.event.ChatWhisperTargetChanged;
import ru.mibevex.ft.domain.event.GemInlayChanged;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.ServiceMessage;
import ru.mibevex.ft.domain.event.TitleRelicEffectShown;
import ru.mibevex.ft.domain.service.ChatFaceCodec;
import ru.mibevex.ft.domain.service.ChatLineFactory;

/**
 * Applies chat and system-message pushes, and turns the player's own line into
 * a packed payload.
 *
 * <p>Each push becomes a {@link ChatLine} — raw text plus face data — and what
 * it feeds depends on the channel:
 *
 * <ul>
 *   <li>the trumpet (channel 4) keeps only its latest line and goes to the banner;
 *   <li>every other channel keeps its last 30 lines in its own list and in
 *       {@code all}, the merged list (channel 110);
 *   <li>channel 0, and channel 3 on map 10000, additionally spawn a speech
 *       bubble over the speaker.
 * </ul>
 *
 * <p>Publishes:
 * <ul>
 *   <li>{@link ChatLinesChanged} — a line was added to a channel's log
 *   <li>{@link ChatBubbleShown} — a speech line must float over its speaker
 *   <li>{@link ChatTrumpetShown} — a trumpet line is ready for the banner
 *   <li>{@link BroadcastShown} — a mode {@code 2}/{@code 3} system line
 *   <li>{@link ServerNotice} — a mode {@code 1} system line, or a client-side error
 *   <li>{@link GemInlayChanged} — a mode {@code 100} line invalidated gem-inlay state
 *   <li>{@link TitleRelicEffectShown} — a mode {@code 101}/{@code 102} line
 *   <li>{@link ChatBugleMissing} — not enough bugles for a trumpet line
 *   <li>{@link ChatWhisperTargetChanged} — the whisper target changed
 * </ul>
 */
public final class ChatUseCaseImpl implements ChatUseCase {

    /** System message mode: a plain line in the system channel. */
    private static final int SYSTEM_MODE_CHAT = 0;

    /** System message mode: a server notice. */
    private static final int SYSTEM_MODE_ALERT = 1;

    /** System message mode: a broadcast. */
    private static final int SYSTEM_MODE_BROADCAST_A = 2;

    /** System message mode: a broadcast, same as mode 2. */
    private static final int SYSTEM_MODE_BROADCAST_B = 3;

    /** System message mode: invalidate local gem-inlay state. */
    private static final int SYSTEM_MODE_GEM_INLAY = 100;

    private static final int GUILD_MAP_ID = 10000;

    private static final int BROADCAST_COLOR = 0xFF0000;

    /**
     * Per-channel logs keyed by channel number and created on first use. The trumpet keeps 1 line,
     * every other channel keeps 30.
     */
    private final Map<Integer, List<ChatLine>> history = new HashMap<Integer, List<ChatLine>>();

    /**
     * Served as channel 110. It receives every line except trumpet lines and is capped at 30.
     */
    private final List<ChatLine> all = new ArrayList<ChatLine>();

    private final ChatGateway gateway;

    private final EventBus bus;

    private final MapRepository maps;

    private final BagUseCase bags;

    private final ChatCosts costs;

    /**
     * One counter feeds incoming, system and echoed lines, so line ids are unique and increasing
     * within this instance.
     */
    private long nextId;

    /**
     * Advanced only by tick(); the world cooldown is measured against this, not wall time.
     */
    private float elapsedSeconds;

    /** Last send time on the world channel, the one with a client-side cooldown. */
    private float lastWorldSend = Float.NEGATIVE_INFINITY;
    /**
     * While this is empty, no incoming line is marked as own.
     */
    private String ownActorId = "";

    private String ownNickName = "";

    private String whisperId = "";

    private String whisperName = "";

    public ChatUseCaseImpl(ChatGateway gateway,
                           EventBus bus,
                           MapRepository maps,
                           BagUseCase bags,
                           ChatCosts costs) {
        this.gateway = gateway;
        this.bus = bus;
        this.maps = maps;
        this.bags = bags;
        // A null costs is replaced so later calls never dereference null.
        this.costs = costs == null ? new ChatCosts(0, 0) : costs;
        // Service messages become plain system-channel lines.
        bus.subscribe(ServiceMessage.class, event -> addSystemLine(event.text()));
    }

    @Override
    public void setOwnActor(String actorId, String nickName) {
        this.ownActorId = actorId == null ? "" : actorId;
        this.ownNickName = nickName == null ? "" : nickName;
    }

    @Override
    public String ownActorId() {
        return ownActorId;
    }

    @Override
    public void tick(float delta) {
        elapsedSeconds += delta;
    }

    @Override
    public void onChatMessage(int channel, String text, String actorId, String nickName,
                              int mageId, String toActorId, String toNickName, int vip,
                              String face, Map<String, Item> items) {
        // The isEmpty check keeps lines with an empty sender id from counting as own before
        // setOwnActor is called.
        boolean own = !ownActorId.isEmpty() && ownActorId.equals(actorId);
        ChatLine line = ChatLineFactory.build(
                nextId++, channel, text, actorId, nickName, mageId,
                toActorId, toNickName, vip, face, items, own);

        if (channel == 4) {
            // the trumpet keeps only its latest line and stays out of the merged list
            store(channel, line, 1);
            bus.publish(new ChatTrumpetShown(line));
            bus.publish(new ChatLinesChanged(channel));
            return;
        }

        store(channel, line, 30);
        all.add(line);
        trim(all, 30);
        // Published only after both logs are trimmed, so listeners calling lines() see the capped
        // lists.
        bus.publish(new ChatLinesChanged(channel));

        if (bubbleWorthy(channel)) {
            // The bubble reuses the log line's id so the two can be matched.
            ChatLine bubble = ChatLineFactory.bubble(line.id, channel, text, actorId, face, items);
            bus.publish(new ChatBubbleShown(actorId, bubble));
        }
    }

    /**
     * Whether a line on this channel also floats over the speaker: always on
     * channel 0, and on channel 3 only while the player is on the guild map.
     */
    private boolean bubbleWorthy(int channel) {
        if (channel == 0) {
            return true;
        }
        // The map is read when the line arrives, so the same channel-3 line may or may not bubble.
        return channel == 3 && maps.currentMapId() == GUILD_MAP_ID;
    }

    @Override
    public void onSystemMessage(int mode, String text) {
        // Modes not listed here are dropped without any event.
        if (mode == SYSTEM_MODE_CHAT) {
            // plain system line
            addSystemLine(text);
        } else if (mode == SYSTEM_MODE_BROADCAST_A || mode == SYSTEM_MODE_BROADCAST_B) {
            // broadcast plus the system-channel copy
            addSystemLine(text, BROADCAST_COLOR);
            bus.publish(new BroadcastShown(text));
        } else if (mode == SYSTEM_MODE_ALERT) {
            // shown as a notice only, not added to the chat lists
            bus.publish(new ServerNotice(text));
        } else if (mode == SYSTEM_MODE_GEM_INLAY) {
            // the text is not displayed
            bus.publish(new GemInlayChanged());
        } else if (mode == 101
                || mode == 102) {
            // 101 shows the effect, 102 ends it
            bus.publish(new TitleRelicEffectShown(mode == 101));
        }
    }

    @Override
    public void addSystemLine(String text) {
        // A channel-9 line with empty sender fields, no items, and own set to false.
        appendSystem(ChatLineFactory.build(
                nextId++, 9, text,
                "", "", 0, "", "", 0, "", null, false));
    }

    @Override
    public void addSystemLine(String text, int color) {
        appendSystem(ChatLineFactory.system(nextId++, text, color));
    }

    @Override
    public void addSystemLine(List<ChatRun> body) {
        appendSystem(ChatLineFactory.system(nextId++, body));
    }

    /** Adds a line to the system channel (9) and to the merged list. */
    private void appendSystem(ChatLine line) {
        // System lines share the same 30-line caps as chat lines.
        store(9, line, 30);
        all.add(line);
        trim(all, 30);
        bus.publish(new ChatLinesChanged(9));
    }

    @Override
    public boolean send(int channel, String text, List<ChatInline> inlines) {
        String body = text == null ? "" : text;
        List<ChatInline> parts = inlines == null ? new ArrayList<ChatInline>() : inlines;

        // A line beginning with '#' is swallowed: reported as handled, but not sent.
        if (body.startsWith("#")) {
            // This runs before any validation, so a '#' line returns true even on a channel that
            // cannot be sent to.
            return true;
        }

        if (!ChatChannel.sendable(channel)) {
            return false;
        }

        // Empty text is still accepted when it carries inline items.
        if (body.isEmpty() && parts.isEmpty()) {
            bus.publish(new ServerNotice("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043d\u0430\u043f\u0435\u0447\u0430\u0442\u0430\u0439\u0442\u0435 \u0441\u0432\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0432 \u043f\u043e\u043b\u0435 \u0434\u043b\u044f \u0432\u0432\u043e\u0434\u0430 \u0442\u0435\u043a\u0441\u0442\u0430."));
            return false;
        }

        // UTF-16 length counts the two halves of a surrogate pair separately.
        if (body.length() > 140) {
            bus.publish(new ServerNotice("\u0412\u0430\u0448\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0441\u043b\u0438\u0448\u043a\u043e\u043c \u0434\u043b\u0438\u043d\u043d\u043e\u0435."));
            return false;
        }

        String target = "";
        // A whisper needs a target chosen through whisperTo. On every other channel the target is
        // sent empty.
        if (channel == 2) {
            if (whisperId.isEmpty()) {
                bus.publish(new ServerNotice("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u043e\u0431\u0435\u0441\u0435\u0434\u043d\u0438\u043a\u0430: \u0449\u0451\u043b\u043a\u043d\u0438\u0442\u0435 \u043f\u043e \u043d\u0438\u043a\u0443 \u0432 \u0447\u0430\u0442\u0435."));
                return false;
            }
            target = whisperId;
        }

        // lines starting with '@' skip the world-channel cooldown
        boolean bypass = body.startsWith("@");
        if (channel == 1 && !bypass) {
            // On the first send lastWorldSend is negative infinity, so since is +infinity and
            // passes. With elapsed 12.0 and last 5.0, since is 7 s: 7000 < 10000, so the send is
            // rejected. A full 10 s must pass.
            float since = elapsedSeconds - lastWorldSend;
            if (since * 1000f < 10000f) {
                bus.publish(new ServerNotice("\u0422\u044b \u0442\u0430\u043a\u043e\u0439 \u0431\u044b\u0441\u0442\u0440\u044b\u0439, \u043e\u0442\u0434\u043e\u0445\u043d\u0438."));
                return false;
            }
            // Only a send that passes the cooldown moves the window; rejected attempts do not
            // extend it.
            lastWorldSend = elapsedSeconds;
        }

        // This runs after the cooldown step, which only applies to channel 1, so the two checks
        // never interact.
        if (channel == 4 && !bugleReady()) {
            bus.publish(new ChatBugleMissing(costs.bugleItemId(), costs.bugleCount()));
            return false;
        }

        // The whisper is echoed into the local logs at send time, as own, with the current whisper
        // name.
        if (channel == 2) {
            // echo the whisper locally
            String face = ChatFaceCodec.build(body.length(), parts);
            ChatLine echo = ChatLineFactory.build(
                    nextId++, 2, body, ownActorId, ownNickName,
                    0, whisperId, whisperName, 0, face, null, true);
            store(2, echo, 30);
            all.add(echo);
            trim(all, 30);
            bus.publish(new ChatLinesChanged(2));
        }

        int itemCount = parts.size();
        // A face string is built only when inline items exist; otherwise an empty face is sent.
        String face = itemCount > 0 ? ChatFaceCodec.build(body.length(), parts) : "";
        gateway.sendChat(channel, body, target, ChatFaceCodec.itemRefs(parts),
                itemCount, face);
        return true;
    }

    private boolean bugleReady() {
        // With costs unknown or no bag use case, the check passes and the trumpet line is sent.
        if (!costs.known() || bags == null) {
            return true;
        }
        int count = 0;
        // Counts are summed across all stacks in bag 0 only, and null slots are skipped.
        for (Item item : bags.bag(0).items()) {
            if (item != null && item.itemId() == costs.bugleItemId()) {
                count += item.num();
            }
        }
        return count >= costs.bugleCount();
    }

    @Override
    public List<ChatLine> lines(int channel) {
        if (channel == 110) {
            // Returns copies, so callers may change the result without touching the logs.
            return new ArrayList<ChatLine>(all);
        }
        List<ChatLine> list = history.get(channel);
        return list == null ? new ArrayList<ChatLine>() : new ArrayList<ChatLine>(list);
    }

    @Override
    public void whisperTo(String actorId, String nickName, int mageId) {
        // Null becomes an empty string. An empty id makes later channel-2 sends fail with a
        // notice.
        this.whisperId = actorId == null ? "" : actorId;
        this.whisperName = nickName == null ? "" : nickName;
        bus.publish(new ChatWhisperTargetChanged(whisperId, whisperName, mageId));
    }

    @Override
    public String whisperTargetId() {
        return whisperId;
    }

    @Override
    public String whisperTargetName() {
        return whisperName;
    }

    private void store(int channel, ChatLine line, int limit) {
        List<ChatLine> list = history.get(channel);
        if (list == null) {
            list = new ArrayList<ChatLine>();
            history.put(channel, list);
        }
        list.add(line);
        trim(list, limit);
    }

    private static void trim(List<ChatLine> list, int limit) {
        while (list.size() > limit) {
            // Drops the oldest lines from the front. Each add goes over the cap by at most one.
            list.remove(0);
        }
    }
}
