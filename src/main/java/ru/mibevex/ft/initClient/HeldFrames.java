/*
 * Lets callers delay selected incoming frames. hold() opens a ticket, intercept() parks frames
 * matching the rule in the newest hold, and releaseDue() hands parked frames to a sink once their
 * holds are released or expired. Holds drain strictly from the oldest, so a released newer hold
 * waits until every older one is released, which keeps frame order. Frames are parked only while
 * at least one hold exists. drop() discards holds and frames without delivering them.
 */
package ru.mibevex.ft.initClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.net.RewardHold;

final class HeldFrames implements RewardHold {

    /** Коды протоколов, с которыми работает удержание. */
    static final int BAG = 500;
    static final int FAME = 1600;
    static final int ACHIEVEMENT = 3200;
    static final int PLATE = 305;
    static final int PARTY = 306;
    static final int BATTLE = 900;
    static final int GROUP_RUN = 903;
    static final int SYSTEM_MESSAGE = 10000;

    /**
     * Decides from the protocol id and body whether a frame is held.
     */
    interface Rule {
        boolean holds(int protocolId, byte[] body);
    }

    /** Правило по фиксированному набору протоколов. */
    static Rule ids(int... protocolIds) {
        // Scans the given ids linearly; with no ids, nothing matches.
        return (id, body) -> {
            for (int candidate : protocolIds) {
                if (candidate == id) {
                    return true;
                }
            }
            return false;
        };
    }

    /** Конверты, которыми сервер открывает клиенту окно боя. */
    static boolean opensShow(int protocolId) {
        return protocolId == BATTLE || protocolId == GROUP_RUN;
    }

    /**
     * Наградные кадры. У системного сообщения (10000) режим берётся из первых
     * четырёх байт тела; удерживаются только режимы 0, 2 и 3.
     */
    static final Rule REWARDS = (protocolId, body) -> {
        switch (protocolId) {
            case BAG:
            case FAME:
            case ACHIEVEMENT:
            case PLATE:
            case PARTY:
                return true;
            case SYSTEM_MESSAGE:
                int mode = systemMode(body);
                // A body shorter than four bytes yields -1 and is not held.
                return mode == 0 || mode == 2 || mode == 3;
            default:
                return false;
        }
    };

    interface Sink {
        void deliver(int protocolId, byte[] body);
    }

    private final LongSupplier clock;
    private final Rule rule;
    private final Deque<Hold> holds = new ArrayDeque<>();

    HeldFrames(LongSupplier clock, Rule rule) {
        this.clock = clock;
        this.rule = rule;
    }

    HeldFrames(Rule rule) {
        this(System::currentTimeMillis, rule);
    }

    /** Подпадает ли кадр под правило удержания. */
    boolean isReward(int protocolId, byte[] body) {
        return rule.holds(protocolId, body);
    }

    private static int systemMode(byte[] body) {
        if (body == null || body.length < 4) {
            return -1;
        }
        // Reads a big-endian int, so bytes 00 00 00 02 give mode 2; masking with 0xff stops
        // negative bytes from sign-extending.
        return ((body[0] & 0xff) << 24) | ((body[1] & 0xff) << 16)
                | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
    }

    @Override
    public RewardHold.Ticket hold(float maxSeconds) {
        // A non-positive maxSeconds gives deadline 0, and such a hold never expires and waits for
        // release(). A positive value yields at least 1 ms: 10 s at clock 5000 gives 15000, and
        // 0.0001 s gives 5001.
        long deadline = maxSeconds > 0
                ? clock.getAsLong() + Math.max(1L, (long) (maxSeconds * 1000L)) : 0L;
        Hold hold = new Hold(deadline);
        holds.addLast(hold);
        return hold;
    }

    /** Возвращает true, если кадр отложен и вниз по цепочке не идёт. */
    boolean intercept(int protocolId, byte[] body) {
        if (holds.isEmpty() || !rule.holds(protocolId, body)) {
            return false;
        }
        // Goes into the newest hold even if that hold is already released; the body is stored as
        // given.
        holds.peekLast().frames.add(new Frame(protocolId, body));
        return true;
    }

    void releaseDue(Sink downstream) {
        long now = clock.getAsLong();
        // Marks expired holds first, then drains only the leading run of released holds.
        for (Hold hold : holds) {
            if (hold.deadline != 0L && now >= hold.deadline) {
                hold.released = true;
            }
        }
        // A released hold behind an unreleased older hold stays queued until the older one is
        // released or expires.
        while (!holds.isEmpty() && holds.peekFirst().released) {
            Hold hold = holds.pollFirst();
            for (Frame frame : hold.frames) {
                downstream.deliver(frame.protocolId, frame.body);
            }
        }
    }

    /** Сбрасывает все удержания вместе с отложенными кадрами. */
    void drop() {
        // Tickets already handed out can still be released, but that has no effect because they
        // are no longer in the deque.
        holds.clear();
    }

    int pending() {
        return holds.size();
    }

    private static final class Hold implements RewardHold.Ticket {

        final long deadline;
        /**
         * Set either by release() or by releaseDue when the deadline passes.
         */
        boolean released;
        final List<Frame> frames = new ArrayList<>();

        Hold(long deadline) {
            this.deadline = deadline;
        }

        @Override
        public void release() {
            released = true;
        }
    }

    private static final class Frame {

        final int protocolId;
        final byte[] body;

        Frame(int protocolId, byte[] body) {
            this.protocolId = protocolId;
            this.body = body;
        }
    }
}
