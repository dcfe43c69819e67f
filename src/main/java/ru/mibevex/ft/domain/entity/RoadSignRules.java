package ru.mibevex.ft.domain.entity;

/**
 * Правила указателей поверх модели карты.
 */
public final class RoadSignRules {

	/** Радиус, в котором указатель считается рядом. */
	public static final int REACH = 30;

	private RoadSignRules() {
	}

	/** Ближайший указатель в пределах {@link #REACH}; {@code null}, если карта не локация либо рядом ничего нет. */
	public static RoadSign at(MapConfig map, int x, int y) {
		if (map == null || !map.location()) {
			return null;
		}

		RoadSign near = null;
		// The search starts at REACH squared and uses a strict <, so a sign exactly 30 away is not
		// found. On ties the first sign in the list wins.
		long best = (long) REACH * REACH;
		for (RoadSign sign : map.signs()) {
			// Squares are taken in long, so large coordinate gaps do not overflow.
			long dx = x - sign.x(), dy = y - sign.y(), d = dx * dx + dy * dy;
			if (d < best) {
				best = d;
				near = sign;
			}
		}
		return near;
	}

	/** Клетка на локации непроходима. */
	public static boolean misplaced(MapConfig map, int x, int y) {
		return map != null && map.location() && !map.walkable(x, y);
	}
}
