package ru.mibevex.ft.domain.entity;

/** Вид таблицы лидеров: её код и кнопка, которая её открывает. */
public enum RankMode {

	/**
	 * The button numbers do not follow the mode codes, so keep each code paired with its button.
	 */
	LEVEL(0, "btn3"),
	FORTUNE(1, "btn2"),
	POWER(2, "btn1"),
	FLOWERS(3, "btn4");

	private final int mode;
	private final String button;

	RankMode(int mode, String button) {
		this.mode = mode;
		this.button = button;
	}

	/** Код режима (0..3). */
	public int mode() {
		return mode;
	}

	public String button() {
		return button;
	}

	/** Кадр столбца таблицы; совпадает с кодом режима. */
	public int columnFrame() {
		return mode;
	}

	/**
	 * Returns null for any code outside 0..3, so callers must check the result.
	 */
	public static RankMode of(int mode) {
		for (RankMode candidate : values()) {
			if (candidate.mode == mode) {
				return candidate;
			}
		}
		return null;
	}
}
