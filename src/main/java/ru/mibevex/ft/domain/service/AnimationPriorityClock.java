package ru.mibevex.ft.domain.service;

import java.util.Objects;

/**
 * Chooses, frame by frame, which clip a character plays. A base clip competes with queued one-shot
 * attack and hurt clips. A new attack or hurt is queued when its stamp changes. The running clip
 * is kept until its cycle ends unless a strictly higher priority arrives. Each real restart bumps
 * revision, and a repeated identical loop only pushes its cycle end forward.
 */
public final class AnimationPriorityClock<T> {
	/**
	 * Declaration order is the priority: ATTACK beats HURT, which beats WALK, which beats IDLE.
	 * Reordering these constants changes every choice.
	 */
	public enum Priority {IDLE, WALK, HURT, ATTACK}

	public static final class Clip<T> {
		public final T value;
		public final Priority priority;
		public final float duration;
		public final boolean loop;

		public Clip(T value, Priority priority, float duration, boolean loop) {
			// Written as !(duration > 0f) so that NaN is rejected together with zero and negative
			// values.
			if (value == null || priority == null || !(duration > 0f) || Float.isInfinite(duration)) {
				throw new IllegalArgumentException("У анимации должны быть действие и конечная положительная длительность");
			}
			this.value = value;
			this.priority = priority;
			this.duration = duration;
			this.loop = loop;
		}

		private boolean same(Clip<T> other) {
			return other != null && Objects.equals(value, other.value) && priority == other.priority
					&& duration == other.duration && loop == other.loop;
		}
	}

	private Clip<T> current;
	private int attackSerial;
	private int hurtSerial;
	private Clip<T> attack;
	private Clip<T> hurt;
	private double now;
	private double startedAt;
	private double cycleEnd;
	private long revision;

	/** Обрабатывает один кадр. Атака и ранение ставятся в очередь только при смене их номера. */
	public void update(double time, Clip<T> base, int attackStamp, Clip<T> attackClip,
			int hurtStamp, Clip<T> hurtClip) {
		if (Double.isNaN(time) || Double.isInfinite(time)) {
			return;
		}
		// The clock never runs backwards. An earlier time leaves now where it was.
		now = Math.max(now, time);
		if (attackStamp != attackSerial) {
			attackSerial = attackStamp;
			// Stamp 0 clears the pending clip. Repeating the same non-zero stamp never queues the
			// clip again.
			attack = attackStamp == 0 ? null : attackClip;
		}
		if (hurtStamp != hurtSerial) {
			hurtSerial = hurtStamp;
			hurt = hurtStamp == 0 ? null : hurtClip;
		}

		Clip<T> request = base;
		// Ties use >=, so an event wins over the base at equal priority. Attack is checked last,
		// so it also wins a tie with hurt.
		if (hurt != null && (request == null || hurt.priority.ordinal() >= request.priority.ordinal())) {
			request = hurt;
		}
		if (attack != null && (request == null || attack.priority.ordinal() >= request.priority.ordinal())) {
			request = attack;
		}

		// The current clip holds until its cycle end unless the request is strictly higher. For
		// example, a WALK ending at 2.0 is interrupted at 1.5 by HURT but not by another WALK.
		if (current != null && now + tolerance(current.duration) < cycleEnd
				&& (request == null || request.priority.ordinal() <= current.priority.ordinal())) {
			return;
		}
		if (request == null) {
			// When the cycle is over and nothing is requested, playback stops entirely.
			current = null;
			return;
		}
		// Identity checks tell a queued event from an equal base clip. The event is dequeued so
		// that it plays only once.
		boolean fixed = request == attack || request == hurt;
		if (request == attack) {
			attack = null;
		}
		if (request == hurt) {
			hurt = null;
		}
		// Событие или другая анимация запускаются заново.
		if (fixed || current == null || !current.loop || !current.same(request)) {
			current = request;
			startedAt = now;
			cycleEnd = now + request.duration;
			revision++;
			return;
		}
		// Тот же цикл продолжается: граница переносится на целое число периодов без перезапуска.
		double cycles = Math.max(1d, Math.floor((now - cycleEnd) / current.duration) + 1d);
		// Example: with duration 1, cycleEnd 2 and now 3.5, floor(1.5)+1 gives 2 cycles, so
		// cycleEnd becomes 4. Just inside the tolerance, the maximum with 1 still advances one
		// period.
		cycleEnd += current.duration * cycles;
	}

	private static double tolerance(float duration) {
		// Tolerance is one millionth of the duration, and at least 1e-6. It lets a boundary
		// reached by float rounding count as reached.
		return Math.max(1d, duration) * 1.0e-6d;
	}

	public Clip<T> clip() {
		return current;
	}

	public float elapsed() {
		// startedAt is not reset when a loop continues, so elapsed keeps growing past one
		// duration.
		return current == null ? 0f : (float) Math.max(0d, now - startedAt);
	}

	public long revision() {
		return revision;
	}

	/**
	 * Ranges from 0 to 2: one slot each for attack and hurt.
	 */
	public int pendingCount() {
		return (attack == null ? 0 : 1) + (hurt == null ? 0 : 1);
	}

}
