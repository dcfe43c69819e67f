package ru.mibevex.ft.desktop;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import ru.mibevex.ft.boundary.net.ConnectionListener;
import ru.mibevex.ft.boundary.net.GameConnection;
import ru.mibevex.ft.boundary.net.NetworkScheduler;

/**
 * Game connection over an OkHttp WebSocket carrying binary frames, for a desktop JVM. Its scheduler
 * runs the heartbeat and recovery timer. Callbacks of a socket that was replaced or closed are dropped.
 */
public final class DesktopWebSocketConnection implements GameConnection {
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .dispatcher(socketDispatcher())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private volatile WebSocket socket;
    private volatile boolean connected;

    /**
     * An open WebSocket keeps its dispatcher slot until it closes, so OkHttp's default of five calls
     * a host would queue a sixth socket to one server, unopened and unfailed, until another closes.
     */
    private static Dispatcher socketDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(dispatcher.getMaxRequests());
        return dispatcher;
    }

    @Override
    public void connect(String url, ConnectionListener listener) {
        abort();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException error) {
            listener.onError(error);
            return;
        }
        synchronized (this) {
            // Callbacks check the socket under this lock, so none runs before it is recorded.
            socket = HTTP.newWebSocket(request, new Adapter(listener));
        }
    }

    @Override
    public void send(byte[] frame) {
        WebSocket ws = socket;
        if (ws == null || !connected) throw new IllegalStateException("Отправка в закрытое соединение");
        ws.send(ByteString.of(frame));
    }

    @Override
    public void close() {
        WebSocket ws = socket;
        if (detach(ws) && !ws.close(1000, "client shutdown")) ws.cancel();
    }

    @Override
    public void abort() {
        WebSocket ws = socket;
        if (detach(ws)) ws.cancel();
    }

    @Override
    public boolean isConnected() { return connected; }

    @Override
    public NetworkScheduler scheduler() { return DesktopNetworkScheduler.INSTANCE; }

    /** Forgets the socket if it is still the current one; true when it was. */
    private synchronized boolean detach(WebSocket ws) {
        if (ws == null || ws != socket) return false;
        socket = null;
        connected = false;
        return true;
    }

    private final class Adapter extends WebSocketListener {
        private final ConnectionListener listener;

        Adapter(ConnectionListener listener) { this.listener = listener; }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (DesktopWebSocketConnection.this) {
                if (ws != socket) return;
                connected = true;
            }
            listener.onOpen();
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            if (ws == socket) listener.onBinary(bytes.toByteArray());
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // 1005 (no status) may not stand in a close frame, so the echo uses 1000.
            ws.close(code == 1005 ? 1000 : code, reason);
            onClosed(ws, code, reason);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            if (detach(ws)) listener.onClose(code, reason);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable error, Response response) {
            if (detach(ws)) listener.onError(error);
        }
    }
}
