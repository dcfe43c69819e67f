/*
 * Fetches an announcement over HTTP from the configured host, pulls one text out of the XML reply
 * and hands it to the caller on the game thread. load builds a GET request with a timestamped URL
 * and a ten-second timeout. The listener runs parse on the body and posts onText through
 * Gdx.app.postRunnable only when the text is non-empty. Network failures are logged and
 * cancellation is ignored. Empty and unparsable replies produce no callback, so the caller sees
 * the same silence for "no notice" and for an error.
 */
package ru.mibevex.ft.adapters.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.XmlReader;

import java.util.function.Consumer;

import ru.mibevex.ft.boundary.platform.NoticeSource;
import ru.mibevex.ft.common.config.GameConfig;

/**
 * Загружает объявление с веб-сервера и передаёт его в игровой поток через
 * {@code Gdx.app.postRunnable}.
 */
public final class HttpNoticeSource implements NoticeSource {

    private static final String PATH = "/assets/xml/releaseNotice.xml";
    /**
     * Milliseconds, as setTimeOut expects; 10_000 is ten seconds.
     */
    private static final int TIMEOUT_MS = 10_000;

    private final GameConfig config;

    public HttpNoticeSource(final GameConfig config) {
        this.config = config;
    }

    @Override
    public void load(final Consumer<String> onText) {
        final Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(url());
        request.setTimeOut(TIMEOUT_MS);
        // libGDX calls the listener methods off the render thread, which is why the result is
        // posted back instead of passed to onText here.
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(final Net.HttpResponse response) {
                final String text = parse(response.getResultAsString());
                // parse returns empty for an empty body, a root with no children, a missing value
                // or malformed XML, and in each case onText is not called.
                if (text.isEmpty()) {
                    return;
                }
                /* Текст передаётся в игровой поток. */
                Gdx.app.postRunnable(() -> onText.accept(text));
            }

            @Override
            public void failed(final Throwable reason) {
                // Only logged; onText is not called.
                Gdx.app.log("notice", "объявление не загрузилось: " + reason.getMessage());
            }

            @Override
            public void cancelled() {
            }
        });
    }

    private String url() {
        final String scheme = "wss".equals(this.config.wsScheme) ? "https" : "http";
        /* Метка времени в запросе обходит кэш. */
        return scheme + "://" + this.config.host + PATH + "?" + System.currentTimeMillis();
    }

    private static String parse(final String body) {
        if (body == null || body.isEmpty()) {
            return "";
        }
        try {
            final XmlReader.Element root = new XmlReader().parse(body);
            if (root == null || root.getChildCount() == 0) {
                return "";
            }
            // Only the first child of the root is read; Element.get looks for a "_desc" attribute,
            // then a child element of that name, and returns "" if neither exists.
            return root.getChild(0).get("_desc", "").trim();
        } catch (final RuntimeException broken) {
            Gdx.app.log("notice", "объявление не разобралось: " + broken.getMessage());
            return "";
        }
    }
}
