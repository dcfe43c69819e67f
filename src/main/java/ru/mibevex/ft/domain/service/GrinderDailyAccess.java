package ru.mibevex.ft.domain.service;

import java.util.function.LongSupplier;

import ru.mibevex.ft.domain.entity.GrinderDailyState;

/**
 * Доступ к Мясорубке по дневному снимку сервера. Снимок актуален до ближайшего
 * рубежа, пересчитанного на местные часы.
 */
public final class GrinderDailyAccess {

    /** Минимальный интервал между запросами состояния. */
    public static final long QUERY_GAP_MS = 2_000L;

    private final LongSupplier clock;
    private GrinderDailyState snapshot;
    private boolean fresh;
    private boolean connected;
    private Boolean legacyOpen;
    private long receivedAt;
    /**
     * Long.MIN_VALUE marks "no request yet". It is tested before subtracting, because now -
     * MIN_VALUE would overflow.
     */
    private long lastRequest = Long.MIN_VALUE;
    /** Момент по местным часам, когда снимок перестаёт быть актуальным. */
    private long boundaryAt = Long.MAX_VALUE;

    public GrinderDailyAccess(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Connection is cleared as well, so snapshots are ignored until connected() is called again.
     */
    public void reset() {
        snapshot = null;
        fresh = false;
        connected = false;
        legacyOpen = null;
        lastRequest = Long.MIN_VALUE;
        boundaryAt = Long.MAX_VALUE;
    }

    /** До соединения снимки не принимаются и запросы не разрешаются. */
    public void connected() {
        connected = true;
    }

    /** Флаг открытия, по которому решается доступ, пока снимка нет. */
    public void legacyOpen(boolean open) {
        legacyOpen = open;
    }

    public void accept(GrinderDailyState state) {
        if (!connected) return;
        // Снимок старше уже принятого по серверному времени отбрасывается.
        if (snapshot != null && state.serverTimeMs() < snapshot.serverTimeMs()) return;
        snapshot = state;
        receivedAt = clock.getAsLong();
        fresh = true;
        // The server's remaining time is moved onto local time. With serverTime 1000, nextBoundary
        // 61000 and a local receipt at 5000, boundaryAt is 65000. A boundary already past clamps
        // to receipt time, so the snapshot is stale at once.
        boundaryAt = receivedAt + Math.max(0, state.nextBoundaryMs() - state.serverTimeMs());
    }

    /** Разрешает запрос состояния не чаще раза в {@link #QUERY_GAP_MS}. */
    public boolean request() {
        long now = clock.getAsLong();
        if (!connected) return false;
        if (lastRequest != Long.MIN_VALUE && now - lastRequest < QUERY_GAP_MS) return false;
        lastRequest = now;
        return true;
    }

    /**
     * Прошёл ли рубеж: снимок перестаёт быть актуальным, а {@code true} возвращается,
     * только если с прошлого запроса прошло не меньше {@link #QUERY_GAP_MS}.
     */
    public boolean boundaryPassed() {
        if (clock.getAsLong() < boundaryAt) return false;
        // The snapshot goes stale as soon as the boundary passes, even when the query is
        // throttled. boundaryAt is kept so a later call retries.
        fresh = false;
        if (lastRequest != Long.MIN_VALUE && clock.getAsLong() - lastRequest < QUERY_GAP_MS)
            return false;
        // true is reported once per boundary. lastRequest is not updated here; only request() does
        // that.
        boundaryAt = Long.MAX_VALUE;
        return true;
    }

    public GrinderDailyState snapshot() {
        return snapshot;
    }

    public boolean fresh() {
        return fresh && clock.getAsLong() < boundaryAt;
    }

    /** Без снимка решает флаг открытия; иначе нужен актуальный снимок с допуском. */
    public boolean allowed() {
        // An unknown flag (null) allows access, and only an explicit false denies it.
        if (snapshot == null) return !Boolean.FALSE.equals(legacyOpen);
        return fresh() && snapshot.eligible();
    }

    public String refusal() {
        if (snapshot == null)
            return "Мясорубка сейчас закрыта. Запуски в 17:00 и 21:00 МСК.";
        // A stale snapshot is reported as a failed check before any reason code is looked at.
        // Codes not handled fall back to the closed message.
        if (!fresh() || snapshot.reason() == 3)
            return "Не удалось проверить участие. Повторите попытку через несколько секунд.";
        if (snapshot.reason() == 2)
            return "Сегодня вы уже выбрали другой запуск Мясорубки. Повторное участие доступно завтра.";
        return "Мясорубка сейчас закрыта. Запуски в 17:00 и 21:00 МСК.";
    }
}
