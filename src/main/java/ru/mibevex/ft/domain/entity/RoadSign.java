package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Указатель перехода на карте. */
public final class RoadSign {
	/** Сторона, где стоит указатель. */
	private final Side side;

	/** Клетка стойки указателя. */
	private final int x, y;

	/** Куда ведёт переход. */
	private final List<Integer> destinations;

	/** Верхняя строка двери; {@code y} — её нижняя строка. */
	private final int doorTop;

	/** Полуширина двери, ноль если указатель не дверь. */
	private final int doorHalfWidth;

	public RoadSign(Side side, int x, int y, List<Integer> destinations) {
		// Plain signs get half-width 0, so isDoor() and coversDoor() are always false for them.
		this(side, x, y, destinations, 0, 0);
	}

	private RoadSign(Side side, int x, int y, List<Integer> destinations, int doorTop, int doorHalfWidth) {
		this.side = side;
		this.x = x;
		this.y = y;
		this.doorTop = doorTop;
		this.doorHalfWidth = doorHalfWidth;
		// Null destinations become an empty list. Otherwise the list is copied and made read-only.
		this.destinations = destinations == null ? Collections.emptyList()
				: Collections.unmodifiableList(new ArrayList<>(destinations));
	}

	/** Указатель-дверь: стойка внизу, проход тянется вверх до строки {@code top}. */
	public static RoadSign door(int x, int y, int top, int halfWidth, int target) {
		// Top must lie above the base row and not be negative, and the half-width must be
		// positive. For example, y 10, top 4 and halfWidth 2 pass.
		if (top < 0 || top >= y || halfWidth <= 0) {
			throw new IllegalArgumentException("Некорректная рамка двери");
		}

		// Doors always face TOP and lead to exactly one target.
		return new RoadSign(Side.TOP, x, y, Collections.singletonList(target), top, halfWidth);
	}

	/** Дверью считается указатель с ненулевой полушириной. */
	public boolean isDoor() {
		return doorHalfWidth > 0;
	}

	/** Верх прохода. */
	public int doorTop() {
		return doorTop;
	}

	/** Попадает ли клетка в рамку двери. */
	public boolean coversDoor(int mapX, int mapY) {
		// The frame is inclusive. For x 20, y 10, top 4 and halfWidth 2 it covers columns 18..22
		// and rows 4..10.
		return isDoor() && Math.abs(mapX - x) <= doorHalfWidth && mapY >= doorTop && mapY <= y;
	}

	/** Копия на новом месте. */
	RoadSign at(int x, int y) {
		return new RoadSign(side, x, y, destinations, doorTop, doorHalfWidth);
	}

	public RoadSign withDestinations(List<Integer> targets) {
		return new RoadSign(side, x, y, targets, doorTop, doorHalfWidth);
	}

	public Side side() {
		return side;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public List<Integer> destinations() {
		return destinations;
	}

	public enum Side {
		LEFT, RIGHT, TOP, BOTTOM;

		/** Номер позиции стороны в раскладке. */
		public int slot() {
			// Slot order is RIGHT, LEFT, TOP, BOTTOM, which is not the declaration order, so
			// ordinal() cannot replace this switch.
			switch (this) {
				case RIGHT:
					return 0;
				case LEFT:
					return 1;
				case TOP:
					return 2;
				case BOTTOM:
					return 3;
			}

			// Reached only if a constant is added without a matching case.
			throw new IllegalStateException("Неизвестная сторона перехода");
		}
	}
}
