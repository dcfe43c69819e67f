package ru.mibevex.ft.initClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.net.FrameHandler;
import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Разбирает входящие кадры зарегистрированными декодерами и публикует
 * результат в шину событий; наградные кадры может придержать {@link HeldFrames}.
 */
public final class MessageRouter implements FrameHandler {

    private final Map<Integer, MessageDecoder<?>> decoders = new HashMap<>();
    private final EventBus bus;
    private final Map<Integer, Integer> unknownHits = new HashMap<>();
    private final HeldFrames held = new HeldFrames(HeldFrames.REWARDS);

    public MessageRouter(EventBus bus) {
        this.bus = bus;
    }

    public void register(MessageDecoder<?> decoder) {
        // A second decoder for the same protocol id is rejected at registration.
        MessageDecoder<?> previous = decoders.putIfAbsent(decoder.protocolId(), decoder);
        if (previous != null) {
            throw new IllegalStateException(
                    "Два декодера на протокол " + decoder.protocolId()
                            + ": " + previous.getClass().getName()
                            + " и " + decoder.getClass().getName());
        }
    }

    @Override
    public void route(int protocolId, byte[] body) {
        // Intercepted frames skip decoding until released through releaseHeld.
        if (held.intercept(protocolId, body)) {
            return;
        }
        dispatch(protocolId, body);
    }

    /**
     * Если в пачке есть конверт, открывающий окно боя, наградные кадры,
     * стоящие раньше последнего такого конверта, отправляются сразу после
     * ближайшего следующего за ними открывающего конверта.
     */
    @Override
    public void routeAll(int[] clientIds, byte[][] payloads) {
        // Index of the last opener in the batch.
        int opener = -1;
        for (int i = 0; i < clientIds.length; i++) {
            if (HeldFrames.opensShow(clientIds[i])) {
                opener = i;
            }
        }
        if (opener < 0) {
            for (int i = 0; i < clientIds.length; i++) {
                route(clientIds[i], payloads[i]);
            }
            return;
        }
        List<Integer> heldback = new ArrayList<>();
        for (int i = 0; i < clientIds.length; i++) {
            int id = clientIds[i];
            // Only reward frames before the last opener are deferred; the next opener sends them
            // right after itself. [reward, 900, reward, 903, reward] routes as 900, reward, 903,
            // reward, reward.
            if (i < opener && !HeldFrames.opensShow(id)
                    && held.isReward(id, payloads[i])) {
                heldback.add(i);
                continue;
            }
            route(id, payloads[i]);
            if (HeldFrames.opensShow(id)) {
                for (int deferred : heldback) {
                    // Deferred frames still pass through route, so an open hold can intercept
                    // them.
                    route(clientIds[deferred], payloads[deferred]);
                }
                heldback.clear();
            }
        }
    }

    /** Рычаг удержания наборов для use cases (см. {@link HeldFrames}). */
    public RewardHold rewardHold() {
        return held;
    }

    /** Дозвать наборы с прошедшим сроком, в порядке регистрации удержания. */
    public void releaseHeld() {
        // dispatch, not route, so released frames are not intercepted again.
        held.releaseDue(this::dispatch);
    }

    /** Сбрасывает отложенные кадры. */
    @Override
    public void reset() {
        held.drop();
    }

    private void dispatch(int clientId, byte[] payload) {
        MessageDecoder<?> decoder = decoders.get(clientId);
        if (decoder == null) {
            // Неизвестный код — не ошибка: только считаем попадания.
            unknownHits.merge(clientId, 1, Integer::sum);
            return;
        }
        // A decoder returning null publishes nothing.
        ByteReader reader = new ByteReader(payload);
        IncomingMessage event = decoder.decode(reader);
        if (event != null) {
            bus.publish(event);
        }
    }

    /** Код протокола → сколько раз пришёл без декодера. */
    public Map<Integer, Integer> unknownProtocolHits() {
        // A copy, so callers cannot change the counters.
        return new HashMap<>(unknownHits);
    }

    public boolean isRegistered(int protocolId) {
        return decoders.containsKey(protocolId);
    }

    public int registeredCount() {
        return decoders.size();
    }
}
