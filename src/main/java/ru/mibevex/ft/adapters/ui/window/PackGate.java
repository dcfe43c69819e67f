package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.LoadingFrames;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.boundary.platform.AssetSource;

/** Откладывает открытие окна, пока его паки и атласы не готовы.
 *
 *  Пока хоть одно окно ждёт, в центре слоя показывается чиб загрузки. Когда ресурсы
 *  приезжают, окно открывается само. Если ожидание длится WAIT_LIMIT_SECONDS,
 *  окно открывается как есть, а игрок получает сообщение через Alert. */
public final class PackGate {

    private static final float WAIT_LIMIT_SECONDS = 20f;

    /** Куда сообщать о затянувшейся загрузке. */
    public interface Alert {
        void say(String message);
    }

    private final UiAssets assets;
    private final AssetSource source;
    private final Group layer;
    private final LoadingChibi chibi;
    private final Alert alert;
    private final List<Pending> queue = new ArrayList<>();

    private float centerX;
    private float centerY;

    public PackGate(UiAssets assets, LoadingFrames frames, AssetSource source, Group layer,
                    Alert alert, float width, float height) {
        this.assets = assets;
        this.source = source;
        this.layer = layer;
        this.alert = alert;
        this.chibi = new LoadingChibi(frames);
        this.centerX = width / 2f;
        this.centerY = height / 2f;
    }

    public void resize(float width, float height) {
        centerX = width / 2f;
        centerY = height / 2f;
        // This re-centers the chibi even when it is not shown, so the next open() finds it at the
        // right spot.
        chibi.setPosition(centerX - chibi.getWidth() / 2f, centerY - chibi.getHeight() / 2f);
    }

    /** Если паки и атласы (dirs) готовы — show вызывается сразу и возвращается false.
     *  Иначе окно ставится в очередь под ключом key, show вызовется позже, и возвращается
     *  true. Повторный запрос с тем же ключом очередь не меняет. */
    public boolean open(String key, Runnable show, List<String> packs, List<String> dirs) {
        if (ready(packs, dirs)) {
            show.run();
            return false;
        }
        // A repeat request keeps the first show and the first resource lists. The new show is
        // dropped.
        for (int index = 0; index < queue.size(); index++) {
            if (queue.get(index).key.equals(key)) {
                return true; // уже ждёт — чиб остаётся и так
            }
        }
        queue.add(new Pending(key, show, packs, dirs));
        chibi.setPosition(centerX - chibi.getWidth() / 2f, centerY - chibi.getHeight() / 2f);
        layer.addActor(chibi);
        chibi.toFront();
        return true;
    }

    /** Снять ожидание окна с ключом key. Чиб убирается, если ждать больше некого. */
    public void cancel(String key) {
        for (int index = 0; index < queue.size(); index++) {
            if (queue.get(index).key.equals(key)) {
                // Keys are unique in the queue, so removing the first match is enough.
                queue.remove(index);
                break;
            }
        }
        if (queue.isEmpty()) {
            chibi.remove();
        }
    }

    /** Ждёт ли хоть одно окно. */
    public boolean waiting() {
        return !queue.isEmpty();
    }

    public boolean waiting(String key) {
        for (int index = 0; index < queue.size(); index++) {
            if (queue.get(index).key.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * delta only counts toward the limit while a window is not ready. After 20 s of waiting, the
     * window is opened whatever state its resources are in.
     */
    public void act(float delta) {
        if (queue.isEmpty()) {
            return;
        }
        // сначала разбираем очередь, потом вызываем show: открытое окно может само
        // обратиться к воротам
        List<Pending> ready = null;
        List<Pending> stuck = null;
        // The queue is walked from the end so that remove(index) does not shift entries that have
        // not been checked yet.
        for (int index = queue.size() - 1; index >= 0; index--) {
            Pending pending = queue.get(index);
            if (ready(pending.packs, pending.dirs)) {
                queue.remove(index);
                if (ready == null) {
                    ready = new ArrayList<>();
                }
                ready.add(pending);
            } else {
                pending.waited += delta;
                if (pending.waited >= WAIT_LIMIT_SECONDS) {
                    queue.remove(index);
                    if (stuck == null) {
                        stuck = new ArrayList<>();
                    }
                    stuck.add(pending);
                }
            }
        }
        if (ready != null) {
            for (int index = ready.size() - 1; index >= 0; index--) {
                ready.get(index).show.run(); // в порядке постановки в очередь
            }
        }
        if (stuck != null) {
            // ресурсы не доехали — открываем окно как есть, чтобы не держать игрока
            for (int index = stuck.size() - 1; index >= 0; index--) {
                Pending pending = stuck.get(index);
                Gdx.app.error("assets", "оформление окна не приехало за "
                        + (int) WAIT_LIMIT_SECONDS + " с — открываем как есть: " + pending.key + " " + pending.packs);
                pending.show.run();
            }
            if (alert != null) {
                // One message is shown per frame, however many windows timed out in it.
                alert.say("Оформление окна не загрузилось. Попробуйте открыть его ещё раз.");
            }
        }
        if (queue.isEmpty()) {
            chibi.remove();
        } else {
            chibi.toFront(); // открывшееся окно не должно перекрыть чиб
        }
    }

    /**
     * null lists and empty or null atlas paths count as ready. &= keeps querying every remaining
     * entry even after one is not ready.
     */
    private boolean ready(List<String> packs, List<String> dirs) {
        boolean ready = true;
        if (packs != null) {
            for (int index = 0; index < packs.size(); index++) {
                ready &= assets.ready(packs.get(index));
            }
        }
        if (dirs != null) {
            for (int index = 0; index < dirs.size(); index++) {
                String dir = dirs.get(index);
                if (dir != null && !dir.isEmpty()) {
                    ready &= source.ready(dir);
                }
            }
        }
        return ready;
    }

    /**
     * The lists are copied when queued, so later changes to the caller's lists do not affect the
     * wait. Empty and null atlas paths are dropped at this point.
     */
    private static final class Pending {
        final String key;
        final Runnable show;
        final List<String> packs = new ArrayList<>();
        final List<String> dirs = new ArrayList<>();
        float waited;

        Pending(String key, Runnable show, List<String> packs, List<String> dirs) {
            this.key = key;
            this.show = show;
            if (packs != null) {
                this.packs.addAll(packs);
            }
            if (dirs != null) {
                for (int index = 0; index < dirs.size(); index++) {
                    String dir = dirs.get(index);
                    if (dir != null && !dir.isEmpty()) {
                        this.dirs.add(dir);
                    }
                }
            }
        }
    }
}
