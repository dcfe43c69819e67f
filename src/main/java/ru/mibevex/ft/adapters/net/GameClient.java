/*
 * Wraps a GameConnection: incoming bytes are cut into frames by FrameCodec and queued together
 * with channel state changes under the object lock, and pump later hands both to the
 * ChannelListener and the FrameHandler on the caller's thread. Each transport attempt gets a new
 * epoch number, so callbacks and batches from an older attempt are dropped. With heartbeat
 * enabled, a one-second scheduler tick sends pings, tracks round-trip time, jitter and loss,
 * detects silence and drives recovery. Recovery reconnects with backoff and then either sends a
 * resume request or performs a full entry (actor list, actor select, map join), all within a time
 * budget.
 */
package ru.mibevex.ft.adapters.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActorListDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorListRequest;
import ru.mibevex.ft.adapters.net.codec.JoinMapDecoder;
import ru.mibevex.ft.adapters.net.codec.MapJoinRequest;
import ru.mibevex.ft.adapters.net.codec.SelectActorRequest;
import ru.mibevex.ft.boundary.net.ChannelListener;
import ru.mibevex.ft.boundary.net.ConnectionListener;
import ru.mibevex.ft.boundary.net.FrameHandler;
import ru.mibevex.ft.boundary.net.GameConnection;
import ru.mibevex.ft.boundary.net.NetworkScheduler;
import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.boundary.net.RequestSender;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GameClient implements ConnectionListener, RequestSender {

    /**
     * Times in milliseconds, compared against scheduler.nowMillis(); PONG_TIMEOUT is the silence
     * allowed before the link is treated as lost.
     */
    private static final long PING_INTERVAL = 3_000L;
    private static final long PONG_TIMEOUT = 15_000L;
    private static final long CONNECT_TIMEOUT = 10_000L;
    /**
     * Total time a recovery may take in the foreground before it fails; recoveryStart is kept
     * across attempts so the budget covers all of them.
     */
    private static final long RETRY_BUDGET = 80_000L;

    /**
     * Kinds of StateChange; record queues them and pump replays them to the listener in order.
     */
    private static final int OPENED = 0;
    private static final int CLOSED = 1;
    private static final int FAILED = 2;
    private static final int RECOVERING = 3;
    private static final int RESTORED = 4;

    private final GameConnection connection;
    private final FrameHandler router;
    private final NetworkScheduler scheduler;
    private final boolean heartbeat;
    private final FrameCodec codec = new FrameCodec();
    /**
     * Decoded frames not yet handed to the router; cleared on every new transport so frames from a
     * dead socket are never routed.
     */
    private final List<FrameCodec.Frame> inbox = new ArrayList<FrameCodec.Frame>();
    private final List<Throwable> errors = new ArrayList<Throwable>();
    private final List<StateChange> states = new ArrayList<StateChange>();
    /**
     * Pings sent in the last 60 seconds, used for loss and silence detection; cleared on reconnect
     * and after a timer pause.
     */
    private final List<Ping> pings = new ArrayList<Ping>();
    private String login;
    private String actorId;
    private String vcode;
    private String sessionId;
    private boolean confirmed;
    private boolean recovering;
    private boolean fullEntryRequired;
    /**
     * Raised by each new transport, recovery step, stop and disconnect; listener closures and pump
     * compare against it to ignore stale work.
     */
    private int epoch;
    private String url;
    private boolean stopped;
    private boolean transportOpen;
    private boolean connecting;
    private boolean rejoining;
    private boolean awaitingActorList;
    /**
     * Approximate size of inbox: each frame adds its body plus 9 header bytes (4 length, 1
     * compression flag, 4 protocol id).
     */
    private int pendingBytes;
    private int attempts;
    /**
     * Start of the current connect attempt, checked against CONNECT_TIMEOUT.
     */
    private long phaseStart;
    private long recoveryStart;
    private long nextRetry;
    private long lastPong;
    private long lastTick;
    private boolean wasBackground;
    private long nextPing;
    private int seq;
    private int srtt;
    private int jitter;
    private ChannelListener channelListener;
    private Runnable cancelTimer;

    public GameClient(GameConnection connection, FrameHandler router) {
        this(connection, router, false);
    }

    public GameClient(GameConnection connection, FrameHandler router, boolean heartbeat) {
        this.connection = connection;
        this.router = router;
        this.scheduler = connection.scheduler();
        // Heartbeat is forced off when there is no scheduler, because pings, timeouts and retries
        // all run from its repeating tick.
        this.heartbeat = heartbeat && scheduler != NetworkScheduler.NONE;
    }

    public synchronized void channelListener(ChannelListener listener) {
        this.channelListener = listener;
    }

    public synchronized void session(String login, String actorId, String vcode, String sessionId) {
        this.login = login;
        this.actorId = actorId;
        this.vcode = vcode;
        this.sessionId = sessionId;
    }

    /**
     * Resets session flags and queues before opening; the cancelTimer check keeps repeated connect
     * calls from starting a second tick.
     */
    public synchronized void connect(String url) {
        this.url = url;
        this.stopped = false;
        this.confirmed = false;
        this.recovering = false;
        this.fullEntryRequired = false;
        this.states.clear();
        this.inbox.clear();
        this.pendingBytes = 0;
        this.codec.reset();
        this.lastTick = scheduler.nowMillis();
        if (heartbeat && cancelTimer == null) {
            cancelTimer = scheduler.repeat(new Runnable() {
                @Override
                public void run() {
                    networkTick();
                }
            }, 1_000);
        }
        connectTransport();
    }

    private void connectTransport() {
        // The generation captured here is compared with epoch inside each callback, so once epoch
        // moves on, events from this socket (such as the close caused by abort) are ignored.
        final int generation = ++epoch;
        transportOpen = false;
        connecting = true;
        rejoining = false;
        awaitingActorList = false;
        codec.reset();
        inbox.clear();
        pendingBytes = 0;
        pings.clear();
        phaseStart = scheduler.nowMillis();
        try {
            connection.connect(url, new ConnectionListener() {
                @Override
                public void onOpen() {
                    synchronized (GameClient.this) {
                        if (generation == epoch && !stopped) {
                            GameClient.this.onOpen();
                        }
                    }
                }

                @Override
                public void onBinary(byte[] data) {
                    synchronized (GameClient.this) {
                        if (generation == epoch && !stopped) {
                            GameClient.this.onBinary(data);
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    synchronized (GameClient.this) {
                        if (generation == epoch && !stopped) {
                            GameClient.this.onClose(code, reason);
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    synchronized (GameClient.this) {
                        if (generation == epoch && !stopped) {
                            GameClient.this.onError(error);
                        }
                    }
                }
            });
        } catch (RuntimeException error) {
            // A synchronous failure of connect goes through the same onError path as an
            // asynchronous one, which may start recovery.
            onError(error);
        }
    }

    public synchronized void disconnect() {
        if (stopped) {
            return;
        }
        // An empty 20103 frame is sent only on a confirmed, open, non-recovering session; a send
        // failure here is swallowed so disconnect always completes.
        if (heartbeat && confirmed && transportOpen && !recovering) {
            try {
                connection.send(FrameCodec.encodeRequest(20103, new byte[0]));
            } catch (RuntimeException ignored) {
                // Закрытие не должно падать только потому что сокет уже исчез.
            }
        }
        stopped = true;
        transportOpen = false;
        recovering = false;
        // Moving the epoch makes the close callback of the socket closed below a no-op.
        epoch++;
        if (cancelTimer != null) {
            cancelTimer.run();
            cancelTimer = null;
        }
        connection.close();
        inbox.clear();
        pendingBytes = 0;
        states.clear();
    }

    public synchronized boolean isOpen() {
        return transportOpen;
    }

    public synchronized boolean ready() {
        // With heartbeat the client trusts its own transportOpen flag; without it, it asks the
        // connection directly.
        return (heartbeat ? transportOpen : connection.isConnected()) && !recovering && !stopped;
    }

    public synchronized boolean recovering() {
        return recovering;
    }

    /** Отдаёт накопленные изменения состояния слушателю, а принятые кадры — роутеру. */
    public void pump() {
        List<StateChange> changes;
        ChannelListener listener;
        int batchEpoch;
        List<FrameCodec.Frame> batch;
        // Queues are copied and cleared under the lock, then the listener and router run without
        // the lock held.
        synchronized (this) {
            changes = new ArrayList<StateChange>(states);
            states.clear();
            listener = channelListener;
            batchEpoch = epoch;
            batch = new ArrayList<FrameCodec.Frame>(inbox);
            inbox.clear();
            pendingBytes = 0;
        }
        if (listener != null) {
            for (StateChange change : changes) {
                switch (change.kind) {
                    case OPENED:
                        listener.onChannelOpen();
                        break;
                    case CLOSED:
                        listener.onChannelClose(change.code, change.text);
                        break;
                    case FAILED:
                        listener.onChannelError(change.text);
                        break;
                    case RECOVERING:
                        listener.onChannelRecovering();
                        break;
                    case RESTORED:
                        listener.onChannelRestored();
                        break;
                    default:
                }
            }
        }
        // If the epoch moved while the listener ran (for example, it disconnected or recovery
        // began), the batch belongs to a dead transport and is dropped.
        synchronized (this) {
            if (epoch != batchEpoch || stopped) {
                return;
            }
        }
        if (batch.isEmpty()) {
            return;
        }
        int[] ids = new int[batch.size()];
        byte[][] bodies = new byte[batch.size()][];
        for (int n = 0; n < ids.length; n++) {
            ids[n] = batch.get(n).protocolId;
            bodies[n] = batch.get(n).body;
        }
        router.routeAll(ids, bodies);
    }

    public synchronized List<Throwable> drainErrors() {
        List<Throwable> result = new ArrayList<Throwable>(errors);
        errors.clear();
        return result;
    }

    @Override
    public synchronized void send(OutgoingRequest request) {
        // Requests are silently dropped when stopped or, with heartbeat, when the transport is
        // closed; during recovery only MapJoinRequest passes, and only while rejoining.
        if (stopped || (heartbeat && !transportOpen)
                || (recovering
                    && (!rejoining || request.protocolId() != MapJoinRequest.PROTOCOL_ID))) {
            return;
        }
        ByteWriter body = new ByteWriter();
        request.encode(body);
        sendFrame(request.protocolId(), body.toByteArray());
    }

    /**
     * A send failure is handled as a connection error, so it can trigger recovery instead of being
     * thrown to the caller.
     */
    private void sendFrame(int id, byte[] body) {
        try {
            connection.send(FrameCodec.encodeRequest(id, body));
        } catch (RuntimeException error) {
            onError(error);
        }
    }

    @Override
    public synchronized void onOpen() {
        transportOpen = true;
        lastPong = scheduler.nowMillis();
        nextPing = lastPong;
        // On a recovery reconnect the channel stays in RECOVERING: either a full entry starts or a
        // 20102 resume frame with login, actor id and session id is sent; OPENED is recorded only
        // on a first connect.
        if (recovering) {
            if (fullEntryRequired) {
                rejoining = true;
                requestFullEntry();
            } else {
                ByteWriter out = new ByteWriter();
                out.writeUTF(login);
                out.writeUTF(actorId);
                out.writeUTF(sessionId);
                sendFrame(20102, out.toByteArray());
            }
        } else {
            connecting = false;
            record(OPENED, 0, null);
        }
        if (heartbeat && transportOpen) {
            ping(scheduler.nowMillis());
        }
    }

    @Override
    public synchronized void onBinary(byte[] data) {
        try {
            codec.append(data);
            FrameCodec.Frame frame;
            while ((frame = codec.poll()) != null) {
                // Heartbeat replies are consumed here and never reach the router.
                if (heartbeat && frame.protocolId == 20101) {
                    pong(frame.body);
                    continue;
                }
                if (heartbeat && frame.protocolId == 20102 && recovering) {
                    reconnectResult(frame.body);
                    continue;
                }
                // The awaited actor list triggers the actor select of a full entry; there is no
                // continue, so the frame is still queued for the router.
                if (frame.protocolId == ActorListDecoder.PROTOCOL_ID && awaitingActorList) {
                    awaitingActorList = false;
                    selectActor();
                }
                // A map join with a known actor confirms the session; during a rejoin it also ends
                // recovery.
                if (frame.protocolId == JoinMapDecoder.PROTOCOL_ID && actorId != null) {
                    confirmed = true;
                    if (rejoining) {
                        finishRecovery();
                    }
                }
                pendingBytes += frame.body.length + 9;
                // Backlog limit applies only after confirmation: more than 4 MiB (4 << 20 =
                // 4,194,304 bytes) or 4,096 queued frames restarts the transport through recover,
                // discarding everything not yet pumped.
                if (heartbeat && confirmed
                        && (pendingBytes > (4 << 20)
                            || inbox.size() >= 4_096)) {
                    recover();
                    return;
                }
                inbox.add(frame);
            }
        } catch (RuntimeException error) {
            onError(error);
        }
    }

    private void reconnectResult(byte[] body) {
        // The resume reply must be exactly 16 bytes; only its first int, the result code, is read.
        if (body.length != 16) {
            fail("Некорректный ответ восстановления сессии");
            return;
        }
        int result = new ByteReader(body).readInt();
        if (result == 0) {
            fullEntryRequired = true;
            // Result 0: the epoch moves before abort so the old socket's close is ignored, then a
            // new transport opens and onOpen starts a full entry because fullEntryRequired is set.
            epoch++;
            connection.abort();
            connectTransport();
        } else if (result == 2) {
            fullEntryRequired = true;
            rejoining = true;
            requestFullEntry();
        } else if (result == 1) {
            fail("Сессия истекла или выполнен вход с другого устройства. Войдите заново.");
        } else {
            fail("Не удалось восстановить игровую сессию. Войдите заново.");
        }
    }

    /**
     * Sets awaitingActorList so the next actor list frame in onBinary triggers selectActor; the
     * map join that follows then calls finishRecovery.
     */
    private void requestFullEntry() {
        awaitingActorList = true;
        ByteWriter out = new ByteWriter();
        new ActorListRequest(login, 0L, sessionId).encode(out);
        sendFrame(ActorListRequest.PROTOCOL_ID, out.toByteArray());
    }

    private void selectActor() {
        ByteWriter out = new ByteWriter();
        new SelectActorRequest(login, actorId, vcode, sessionId).encode(out);
        sendFrame(SelectActorRequest.PROTOCOL_ID, out.toByteArray());
    }

    /**
     * Resetting attempts makes the next recovery's backoff start again at one second.
     */
    private void finishRecovery() {
        recovering = false;
        connecting = false;
        rejoining = false;
        fullEntryRequired = false;
        attempts = 0;
        record(RESTORED, 0, null);
    }

    @Override
    public synchronized void onClose(int code, String reason) {
        transportOpen = false;
        // Codes 4000 and 4001 end the session for good, even when recovery would be possible.
        if (code == 4_000 || code == 4_001) {
            stopTransport();
            record(CLOSED, code,
                    code == 4_000
                            ? "Выполнен вход с другого устройства"
                            : "Вы отключены администратором");
            return;
        }
        // Other closes recover when credentials allow; otherwise the client stops and reports the
        // close.
        if (canRecover()) {
            recover();
        } else {
            stopTransport();
            record(CLOSED, code, reason);
        }
    }

    @Override
    public synchronized void onError(Throwable error) {
        // Every error is kept for drainErrors, including ones that arrive after the client has
        // stopped.
        errors.add(error);
        transportOpen = false;
        if (canRecover() && !stopped) {
            recover();
        } else if (!stopped) {
            fail(String.valueOf(error.getMessage()));
        }
    }

    /**
     * Heartbeat is required because only the tick retries connections; login, actor id and session
     * id must all be non-empty.
     */
    private boolean canRecover() {
        return heartbeat
                && login != null && !login.isEmpty()
                && actorId != null && !actorId.isEmpty()
                && sessionId != null && !sessionId.isEmpty();
    }

    private void recover() {
        // Only the first call of a recovery records RECOVERING and starts the budget; later calls
        // just schedule another attempt.
        if (!recovering) {
            recovering = true;
            recoveryStart = scheduler.nowMillis();
            attempts = 0;
            record(RECOVERING, 0, null);
        }
        epoch++;
        connecting = false;
        rejoining = false;
        connection.abort();
        codec.reset();
        inbox.clear();
        pendingBytes = 0;
        // Backoff doubles per attempt up to a cap: attempts 0, 1, 2 and 3 or more give 1, 2, 4 and
        // 8 seconds; networkTick raises attempts before each reconnect.
        nextRetry = scheduler.nowMillis() + (1_000L << Math.min(attempts, 3));
    }

    private void fail(String message) {
        stopTransport();
        record(FAILED, 0, message);
    }

    /**
     * Terminal: stopped is set and the tick cancelled, so only a new connect call starts the
     * client again.
     */
    private void stopTransport() {
        epoch++;
        stopped = true;
        transportOpen = false;
        recovering = false;
        connecting = false;
        if (cancelTimer != null) {
            cancelTimer.run();
            cancelTimer = null;
        }
        connection.abort();
        codec.reset();
        inbox.clear();
        pendingBytes = 0;
    }

    private void record(int kind, int code, String text) {
        states.add(new StateChange(kind, code, text));
    }

    private synchronized void networkTick() {
        if (stopped) {
            return;
        }
        long now = scheduler.nowMillis();
        long tick = now - lastTick;
        lastTick = now;
        boolean background = scheduler.background();
        // A gap over 6 seconds between one-second ticks, or a return from the background, means
        // the timer was paused; ping history and clocks are reset so the pause is not counted as
        // loss or as spent recovery time.
        if (tick > 6_000L || (wasBackground && !background)) {
            pings.clear();
            lastPong = now;
            nextPing = now;
            if (recovering) {
                recoveryStart = now;
                phaseStart = now;
            }
        }
        wasBackground = background;
        if (recovering) {
            // The recovery budget is enforced only in the foreground.
            if (!background && now - recoveryStart >= RETRY_BUDGET) {
                fail("Связь потеряна. Войдите заново.");
                return;
            }
            // A connect attempt running 10 seconds or more is abandoned through recover, which
            // schedules the next try; that try cannot start on the same tick because nextRetry is
            // in the future.
            if (connecting && !rejoining
                    && now - phaseStart >= CONNECT_TIMEOUT && !scheduler.background()) {
                recover();
            }
            if (!connecting && now >= nextRetry) {
                attempts++;
                connectTransport();
            }
        }
        if (!transportOpen) {
            return;
        }
        // Silence is declared only in the foreground, outside recovery, after 15 seconds without a
        // pong and with at least 3 pings in the history.
        if (!scheduler.background() && !recovering && now - lastPong >= PONG_TIMEOUT && pings.size() >= 3) {
            if (canRecover()) {
                recover();
            } else {
                fail("Связь потеряна. Войдите заново.");
            }
            return;
        }
        if (heartbeat && now >= nextPing) {
            ping(now);
        }
    }

    private void ping(long now) {
        // Pings older than 60 seconds leave the history, so loss describes only the last minute.
        Iterator<Ping> iterator = pings.iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().sent > 60_000L) {
                iterator.remove();
            }
        }
        int lost = 0;
        for (Ping ping : pings) {
            // A ping counts as lost once it has gone 5 seconds without a reply.
            if (!ping.acknowledged && now - ping.sent >= 5_000L) {
                lost++;
            }
        }
        // Loss is per mille of the history before this ping is added: for example, 2 lost out of 8
        // gives 2 * 1000 / 8 = 250.
        int loss = pings.isEmpty() ? 0 : (lost * 1_000 / pings.size());
        Ping ping = new Ping(++seq, now);
        pings.add(ping);
        nextPing = now + PING_INTERVAL;
        // Payload is 24 bytes: sequence number, send time, then the current srtt, jitter and loss
        // for the server to see.
        ByteWriter out = new ByteWriter();
        out.writeInt(ping.seq);
        out.writeLong(now);
        out.writeInt(srtt);
        out.writeInt(jitter);
        out.writeInt(loss);
        sendFrame(20101, out.toByteArray());
    }

    private void pong(byte[] body) {
        // Replies must be 20 bytes; only the echoed sequence number and send time are read, and
        // both must match an unacknowledged ping, so duplicate or stray replies are ignored.
        if (body.length != 20) {
            return;
        }
        ByteReader in = new ByteReader(body);
        int number = in.readInt();
        long sent = in.readLong();
        for (Ping ping : pings) {
            if (ping.seq == number && ping.sent == sent && !ping.acknowledged) {
                ping.acknowledged = true;
                lastPong = scheduler.nowMillis();
                // Round-trip time is clamped to the range from 0 to Integer.MAX_VALUE so clock
                // steps cannot produce negative or overflowing values.
                int rtt = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, lastPong - sent));
                // Jitter moves a quarter of the way toward the deviation from the old srtt, and
                // srtt moves an eighth of the way toward rtt: with srtt 100, rtt 140 and jitter
                // 20, jitter becomes (60 + 40) / 4 = 25 and srtt becomes (700 + 140) / 8 = 105.
                jitter = (int) ((jitter * 3L + Math.abs((long) rtt - srtt)) / 4L);
                // The first sample sets srtt directly, so the average does not start from zero.
                srtt = srtt == 0 ? rtt : (int) ((srtt * 7L + rtt) / 8L);
                return;
            }
        }
    }

    /**
     * A sent ping; sent is both its send time and the value the reply must echo.
     */
    private static final class Ping {
        final int seq;
        final long sent;
        boolean acknowledged;

        Ping(int seq, long sent) {
            this.seq = seq;
            this.sent = sent;
        }
    }

    /**
     * A queued channel event; code and text are used only by CLOSED and FAILED.
     */
    private static final class StateChange {
        final int kind;
        final int code;
        final String text;

        StateChange(int kind, int code, String text) {
            this.kind = kind;
            this.code = code;
            this.text = text;
        }
    }
}
