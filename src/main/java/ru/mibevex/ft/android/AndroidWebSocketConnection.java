/*
 * Adapts an OkHttp WebSocket to GameConnection, passing binary frames, open, close and error
 * events to the listener of the current connect attempt. Each connect creates a Session stamped
 * with the current epoch. detach bumps the epoch and drops the socket, so later callbacks from an
 * older Adapter find their Session stale and are ignored, or cancel their socket. Session, socket
 * and epoch are guarded by the instance monitor, while connected is volatile so isConnected reads
 * it without locking. Listener calls and socket cancellation run after the lock is released.
 */
package ru.mibevex.ft.android;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import ru.mibevex.ft.boundary.net.ConnectionListener;
import ru.mibevex.ft.boundary.net.GameConnection;
import ru.mibevex.ft.boundary.net.NetworkScheduler;

/** Game connection over an OkHttp WebSocket carrying binary frames. */
public final class AndroidWebSocketConnection implements GameConnection {
  /**
   * Shared by every instance built without a factory; a read timeout of zero disables it, so an
   * idle socket is not dropped, while connecting gives up after ten seconds.
   */
  private static final OkHttpClient HTTP = new OkHttpClient.Builder()
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(0, TimeUnit.MILLISECONDS)
      .build();

  private final WebSocket.Factory factory;
  private final AndroidNetworkScheduler scheduler;

  private Session session;
  private WebSocket socket;
  private int epoch;
  private volatile boolean connected;

  public AndroidWebSocketConnection() {
    this(HTTP, AndroidNetworkScheduler.INSTANCE);
  }

  public AndroidWebSocketConnection(AndroidNetworkScheduler scheduler) {
    this(HTTP, scheduler);
  }

  AndroidWebSocketConnection(WebSocket.Factory factory, AndroidNetworkScheduler scheduler) {
    this.factory = Objects.requireNonNull(factory);
    this.scheduler = Objects.requireNonNull(scheduler);
  }

  @Override
  public NetworkScheduler scheduler() { return scheduler; }

  @Override
  public void connect(String url, ConnectionListener listener) {
    Objects.requireNonNull(listener);
    WebSocket previous;
    Session current;
    // Detaching first makes any previous session stale before the new Session, tagged with the new
    // epoch, is installed.
    synchronized (this) {
      previous = detach();
      current = new Session(epoch, listener);
      session = current;
    }
    if (previous != null) previous.cancel();
    WebSocket next;
    try {
      Request request = new Request.Builder().url(url).build();
      next = factory.newWebSocket(request, new Adapter(current));
    } catch (RuntimeException error) {
      failed(current, error);
      return;
    }
    boolean stale;
    // A connect, close or abort may have run while the socket was being created; then the new
    // socket belongs to no current session and is cancelled instead of stored.
    synchronized (this) {
      stale = !current(current);
      if (!stale) socket = next;
    }
    if (stale) next.cancel();
  }

  @Override
  public void send(byte[] data) {
    Session current;
    boolean queued;
    synchronized (this) {
      // socket is set during connect, but connected becomes true only in onOpen, so a send before
      // the handshake completes throws.
      if (socket == null || !connected) {
        throw new IllegalStateException("Отправка в закрытое соединение");
      }
      current = session;
      queued = socket.send(ByteString.of(data));
    }
    // OkHttp returns false when the socket is closing or its outgoing queue is full; this is
    // treated as a failure of the session, which cancels the socket and calls onError.
    if (!queued) failed(current, new IOException("WebSocket отклонил отправку бинарного кадра"));
  }

  @Override
  public void close() {
    WebSocket previous = detach();
    // A normal close with code 1000 is tried first and the socket is cancelled if OkHttp refuses
    // it; the listener hears nothing because detach already made its session stale.
    if (previous != null && !previous.close(1000, "client shutdown")) previous.cancel();
  }

  @Override
  public void abort() {
    WebSocket previous = detach();
    if (previous != null) previous.cancel();
  }

  private synchronized WebSocket detach() {
    epoch++;
    session = null;
    connected = false;
    WebSocket previous = socket;
    socket = null;
    return previous;
  }

  @Override
  public boolean isConnected() { return connected; }

  /**
   * Current means installed, created in the present epoch and not yet terminal, so each session
   * delivers at most one close or error callback.
   */
  private boolean current(Session candidate) {
    return candidate == session && candidate.generation == epoch && !candidate.terminal;
  }

  private void failed(Session candidate, Throwable error) {
    WebSocket previous;
    synchronized (this) {
      if (!current(candidate)) return;
      candidate.terminal = true;
      connected = false;
      previous = socket;
      socket = null;
    }
    if (previous != null) previous.cancel();
    candidate.listener.onError(error);
  }

  /**
   * Unlike failed, the socket is only dropped here, not cancelled, because OkHttp is already
   * closing it.
   */
  private void closed(Session candidate, int code, String reason) {
    synchronized (this) {
      if (!current(candidate)) return;
      candidate.terminal = true;
      connected = false;
      socket = null;
    }
    candidate.listener.onClose(code, reason);
  }

  private final class Adapter extends WebSocketListener {
    private final Session attempt;

    Adapter(Session attempt) { this.attempt = attempt; }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
      boolean stale;
      // The opened socket is stored here as well, since onOpen can run before connect has assigned
      // socket.
      synchronized (AndroidWebSocketConnection.this) {
        stale = !current(attempt);
        if (!stale) {
          socket = webSocket;
          connected = true;
        }
      }
      if (stale) webSocket.cancel();
      else attempt.listener.onOpen();
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
      synchronized (AndroidWebSocketConnection.this) {
        if (!current(attempt)) return;
      }
      attempt.listener.onBinary(bytes.toByteArray());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
      // Echoes the peer's close; 1005 means no status was sent and cannot be put in a close frame,
      // so a status-less close is answered with 1000 while the listener still sees 1005.
      webSocket.close(code == 1005 ? 1000 : code, reason);
      closed(attempt, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
      // If onClosing already ran, the session is terminal and this call does nothing.
      closed(attempt, code, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable error, Response response) {
      failed(attempt, error);
    }
  }

  private static final class Session {
    final int generation;
    final ConnectionListener listener;
    boolean terminal;

    Session(int generation, ConnectionListener listener) {
      this.generation = generation;
      this.listener = listener;
    }
  }
}
