package ru.mibevex.ft.domain.entity;

/**
 * Состояние защиты гильдии.
 *
 * <p>{@code round} — номер раунда, либо {@code -1} — игрок покинул защиту.
 * {@code count} — пройдено волн всего, {@code time} — секунд до конца таймера волны.
 */
public final class ProtectState {

	/** Волн за один раунд. */
	public static final int WAVES_PER_ROUND = 5;

	/** Когда {@code count} дошёл сюда, защита пройдена целиком. */
	public static final int TOTAL_WAVES = 15;

	/** Состояние «не в защите». */
	public static final ProtectState NONE = new ProtectState(false, 0, 0, 0, 0L);

	private final boolean present;
	private final int round;
	private final int count;
	private final int time;
	private final long endsAtMs;

	public ProtectState(int round, int count, int time) {
		// A negative time counts as zero, so the timer ends now. For example, time 30 sets
		// endsAtMs to 30000 ms after the current clock.
		this(true, round, count, time, System.currentTimeMillis() + (time < 0 ? 0 : time) * 1000L);
	}

	public ProtectState(int round, int count, int time, long endsAtMs) {
		this(true, round, count, time, endsAtMs);
	}

	/**
	 * Only NONE is built with present false. Both public constructors always set it to true.
	 */
	private ProtectState(boolean present, int round, int count, int time, long endsAtMs) {
		this.present = present;
		this.round = round;
		this.count = count;
		this.time = time;
		this.endsAtMs = endsAtMs;
	}

	public boolean present() {
		return present;
	}

	public int round() {
		return round;
	}

	public boolean left() {
		return round == -1;
	}

	public int count() {
		return count;
	}

	public int time() {
		return time;
	}

	/** Момент конца таймера волны (см. {@link #remainingSeconds}). */
	public long endsAtMs() {
		return endsAtMs;
	}

	/** Сколько секунд осталось до конца таймера на момент {@code nowMs}; 0, если уже кончился. */
	public int remainingSeconds(long nowMs) {
		long ms = endsAtMs - nowMs;
		if (ms <= 0) {
			return 0;
		}
		// This rounds down, so 2999 ms left gives 2 seconds.
		long sec = ms / 1000L;
		return sec > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sec;
	}

	/** Защита пройдена до конца. */
	public boolean complete() {
		return count >= TOTAL_WAVES;
	}

	/** Сколько раундов пройдено целиком. */
	public int roundsDone() {
		// For example, count 12 gives 2 full rounds of 5 waves.
		return count / WAVES_PER_ROUND;
	}

	/** Следующая волна открывает новый раунд. */
	public boolean atRoundEdge() {
		// True at count 0, 5 and 10. At 15 it is false because the defence is over.
		return !complete() && count % WAVES_PER_ROUND == 0;
	}
}
