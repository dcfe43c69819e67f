/*
 * Turns per-settlement reputation points into tier standings for one zone of four settlements.
 * namaiStanding clamps the points, finds the tier by scanning ascending thresholds, and reports
 * progress inside that tier. fromPoints looks each settlement up by its numeric id and wraps the
 * four rows in a single immutable Zone. Standing, Zone and Settlement are read-only value holders
 * that the panel renders.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GuildReputation {

	private GuildReputation() {
	}

	public static Standing namaiStanding(int points) {
		String[] names = {"Нейтрально", "Дружелюбие", "Дружба", "Уважение", "Родственное"};
		int[] from = {0, 1000, 3250, 7750, 16750};
		// Points are clamped into 0..16750, so negative input counts as zero. For example, 5000
		// stops the loop at step 2 ("Дружба"), because 5000 >= 3250 but < 7750, giving earned 1750
		// of required 4500.
		int value = Math.max(0, Math.min(points, from[4]));
		int step = 0;
		while (step < names.length - 1 && value >= from[step + 1]) {
			step++;
		}
		// The last tier is reached only when the clamped value equals 16750 exactly. It has no
		// upper threshold, so it reports a fixed 9000/9000 and the bar shows full.
		if (step == names.length - 1) {
			return new Standing(names[step], 9_000, 9_000);
		}
		return new Standing(names[step], value - from[step], from[step + 1] - from[step]);
	}

	/** Zones with every settlement at zero points. */
	public static List<Zone> initialZones() {
		return fromPoints(Collections.emptyMap());
	}

	/**
	 * A settlement missing from the map counts as zero points. Map keys are the same digits as the
	 * string ids given to each Settlement.
	 */
	public static List<Zone> fromPoints(Map<Integer, Integer> pointsBySettlement) {
		return Collections.singletonList(new Zone("namai", "Намай", Arrays.asList(
				new Settlement("32106", "Западная деревня", namaiStanding(pointsBySettlement.getOrDefault(32106, 0))),
				new Settlement("32102", "Южная деревня", namaiStanding(pointsBySettlement.getOrDefault(32102, 0))),
				new Settlement("32108", "Свайная деревня", namaiStanding(pointsBySettlement.getOrDefault(32108, 0))),
				new Settlement("32129", "Гавань Намай", namaiStanding(pointsBySettlement.getOrDefault(32129, 0))))));
	}

	public static final class Standing {
		private final String name;
		private final int earned;
		private final int required;

		public Standing(String name, int earned, int required) {
			// A positive threshold keeps ratio() from dividing by zero.
			if (required <= 0) {
				throw new IllegalArgumentException("Порог репутации должен быть положительным");
			}
			this.name = name;
			this.required = required;
			// Earned is clamped into 0..required, so ratio() stays within 0..1 and fraction()
			// never shows more than the threshold.
			this.earned = Math.max(0, Math.min(earned, required));
		}

		public String name() {
			return name;
		}

		public int earned() {
			return earned;
		}

		public int required() {
			return required;
		}

		public String fraction() {
			return earned + "/" + required;
		}

		public float ratio() {
			return (float) earned / required;
		}
	}

	public static final class Zone {
		private final String id;
		private final String name;
		private final List<Settlement> settlements;

		public Zone(String id, String name, List<Settlement> settlements) {
			this.id = id;
			this.name = name;
			// The list is copied before being wrapped, so later changes to the caller's list do
			// not reach the zone.
			this.settlements = Collections.unmodifiableList(new ArrayList<>(settlements));
		}

		public String id() {
			return id;
		}

		public String name() {
			return name;
		}

		public List<Settlement> settlements() {
			return settlements;
		}
	}

	public static final class Settlement {
		private final String id;
		private final String name;
		private final Standing standing;

		public Settlement(String id, String name, Standing standing) {
			this.id = id;
			this.name = name;
			this.standing = standing;
		}

		public String id() {
			return id;
		}

		public String name() {
			return name;
		}

		public Standing standing() {
			return standing;
		}
	}
}
