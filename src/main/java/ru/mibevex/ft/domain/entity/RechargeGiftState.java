package ru.mibevex.ft.domain.entity;

/**
 * Состояние подарков за пополнение.
 *
 * <p>Ступени снаружи нумеруются с единицы, а в массиве состояний — с нуля.
 */
public final class RechargeGiftState {

	/**
	 * Only state value 1 counts as ready, and every other value does not.
	 */
	private static final int READY = 1;

	/** Состояние без ответа: ступеней нет, ни одна не готова. */
	public static final RechargeGiftState NONE = new RechargeGiftState(new int[0], 0L);

	/** Состояния ступеней, с нуля. */
	private final int[] states;
	private final long totalGold;

	public RechargeGiftState(int[] states, long totalGold) {
		this.states = states;
		this.totalGold = totalGold;
	}

	/** Сколько ступеней в состоянии. */
	public int size() {
		return states.length;
	}

	/**
	 * Подарок ступени готов к получению.
	 *
	 * @param tier номер ступени с единицы
	 */
	public boolean ready(int tier) {
		// Tier 1 maps to index 0. Tier 0, negative tiers and tiers past size() return false
		// instead of throwing.
		int day = tier - 1;
		return day >= 0 && day < states.length && states[day] == READY;
	}

	/** Всего золота пополнено. */
	public long totalGold() {
		return totalGold;
	}

	/** Копия с обновлённым итогом, состояния ступеней не трогаются. */
	public RechargeGiftState withTotalGold(long gold) {
		// The new object shares the same states array.
		return new RechargeGiftState(states, gold);
	}
}
