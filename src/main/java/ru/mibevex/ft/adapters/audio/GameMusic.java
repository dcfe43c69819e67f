package ru.mibevex.ft.adapters.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.MusicSetting;

/**
 * Фоновая музыка одной дорожкой: играет только желаемый трек, зацикленно, с плавным
 * нарастанием громкости. Если файла ещё нет, ждёт его появления; не дождался или не смог
 * открыть — пишет ошибку в лог и молчит до смены трека.
 */
public final class GameMusic implements MusicSetting {

    /** Время нарастания громкости после старта, сек. */
    private static final float FADE_SECONDS = 10f;
    /** Сколько ждать отсутствующий файл, прежде чем сдаться, мс. */
    private static final long WAIT_LIMIT_MS = 20_000L;

    private final AssetSource assets;
    private final MusicSetting setting;

    private String wanted = "";
    private String previous = "";
    private Music playing;
    private String playingPath = "";
    /** Трек, который не удалось открыть или дождаться; сбрасывается при смене желаемого трека. */
    private String broken = "";
    /** Когда начали ждать файл; 0 — не ждём. */
    private long waitStart;
    /** Секунды с начала проигрывания, растут до {@link #FADE_SECONDS}. */
    private float fade;

    /**
     * @param assets источник готовности файлов
     * @param setting хранилище настроек «включено» и «громкость»
     */
    public GameMusic(AssetSource assets, MusicSetting setting) {
        this.assets = assets;
        this.setting = setting;
    }

    /**
     * Задаёт желаемый трек по пути во внутреннем хранилище. Повторный запрос того же трека
     * ничего не делает. {@code null} глушит фон.
     *
     * @param path путь к файлу музыки
     */
    public void play(String path) {
        final String next = path == null ? "" : path;
        // Asking for the current track again does nothing, so the track is not restarted and
        // previous is not overwritten with itself.
        if (next.equals(wanted)) return;
        previous = wanted;
        wanted = next;
        applyWanted();
    }

    /** Возвращает фон, игравший до последнего {@code play} (или тишину). */
    public void back() {
        // play() saves the current track as previous, so repeated back() calls swap between the
        // last two tracks: after A then B, back() plays A, and back() again plays B.
        play(previous);
    }

    @Override
    public boolean on() {
        return setting.on();
    }

    @Override
    public void on(boolean on) {
        if (on == setting.on()) return;
        setting.on(on);
        applyWanted();
    }

    @Override
    public int volume() {
        // Stored values outside 1..100 are read clamped, so the level never reaches 0: 0 reads as
        // 1 and 250 reads as 100.
        return Math.max(1, Math.min(100, setting.volume()));
    }

    @Override
    public void volume(int percent) {
        final int clamped = Math.max(1, Math.min(100, percent));
        if (clamped == volume()) return;
        setting.volume(clamped);
        applyVolume();
    }

    /**
     * Вызывается каждый кадр с {@code delta} в секундах: поднимает громкость играющего трека
     * либо ждёт файл желаемого и запускает его, когда тот готов.
     */
    public void update(float delta) {
        // A playing track is always the wanted one, because every change of wanted goes through
        // applyWanted(), which stops any other track.
        if (playing != null) {
            if (fade < FADE_SECONDS) {
                fade += delta;
                // Once fade reaches FADE_SECONDS the level is left alone; later changes arrive
                // through volume(int).
                applyVolume();
            }
            return;
        }
        // A broken track is not retried until another track is chosen, which clears broken.
        if (wanted.isEmpty() || !setting.on() || wanted.equals(broken)) return;
        if (!assets.fileReady(wanted)) {
            // The first miss only records the start time. The limit is counted in wall-clock time,
            // so it does not depend on frame rate.
            if (waitStart == 0L) {
                waitStart = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - waitStart > WAIT_LIMIT_MS) {
                fail("не дождались " + wanted);
            }
            return;
        }
        start();
    }

    public void dispose() {
        stop();
    }

    /**
     * Описание состояния (чтоб по логу всегда можно было понять, отчего «не играет»).
     *
     * @return строка для лога
     */
    public String state() {
        if (!setting.on()) {
            return "выключено (хотим «" + wanted + "»)";
        }
        if (playing == null) {
            return (wanted.isEmpty() ? "тишина по таблице"
                    : wanted.equals(broken) ? "нет файла «" + wanted + "»"
                    : "ждём «" + wanted + "»");
        }
        return "играет «" + playingPath + "», громкость "
                + Math.round(playing.getVolume() * 100) + " %"
                + (playing.isPlaying() ? "" : " — но канал молчит");
    }

    // Применяет желаемое: выключено — глушит; другой трек — останавливает текущий,
    // а запуск оставляет update().
    private void applyWanted() {
        if (!setting.on()) {
            stop();
            return;
        }
        if (playing != null && playingPath.equals(wanted)) {
            return;
        }
        stop();
        // Выбрали другой трек — дадим ему шанс: беда прежнего не его заботит
        if (!wanted.equals(broken)) broken = "";
        waitStart = 0L;
    }

    // Открывает желаемый файл и запускает его с нулевой громкостью; ошибка открытия помечает трек сломанным.
    private void start() {
        // Cleared so that a later wait for another track starts its own 20 s count.
        waitStart = 0L;
        try {
            playing = Gdx.audio.newMusic(Gdx.files.internal(wanted));
        } catch (RuntimeException e) {
            fail("не открылся " + wanted + ": " + e.getMessage());
            return;
        }
        // Set only after a successful open, so a failed open leaves playingPath empty.
        playingPath = wanted;
        playing.setLooping(true);
        fade = 0f;
        playing.setVolume(0f);
        playing.play();
    }

    // Останавливает и освобождает играющий трек.
    private void stop() {
        if (playing == null) return;
        playing.stop();
        playing.dispose();
        playing = null;
        playingPath = "";
        fade = 0f;
    }

    // Громкость = доля нарастания × громкость из настроек.
    private void applyVolume() {
        if (playing != null) {
            // Example: 5 s into the fade with volume 60, the level is 0.5 × 60 / 100 = 0.3.
            playing.setVolume(Math.min(1f, fade / FADE_SECONDS) * volume() / 100f);
        }
    }

    private void fail(String reason) {
        // Marking the wanted track stops update() from waiting for it or opening it again.
        broken = wanted;
        waitStart = 0L;
        Gdx.app.error("music", reason + " — играть будет нечего");
    }
}
