/*
 * Turns the activity state into display rows and picks the activity to announce, using only the
 * static lookups shown here. Each entry is joined with its config from the repository and given a
 * mode. Entries with HIDDEN_ID or with no config get no row. alarm walks a frame in its given
 * order and returns the first open entry whose config has the alarm flag.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.ActivityState;

public final class ActivityBoard {
	/** Активность, для которой строка не строится. */
	public static final int HIDDEN_ID = 9;
	public static final int TIP_MIN_LEVEL = 30;

	private ActivityBoard() {
	}

	public static List<Row> rows(ActivityState state, GameDataRepository data, int level) {
		List<Row> rows = new ArrayList<>();
		List<ActivityEntry> entries = state.entries();
		for (int i = 0; i < entries.size(); i++) {
			ActivityEntry entry = entries.get(i);
			if (entry.id() == HIDDEN_ID) {
				continue;
			}
			// An entry whose id has no config row is dropped silently instead of failing.
			ActivityConfig config = data.activity(entry.id());
			if (config == null) {
				continue;
			}
			rows.add(new Row(config, entry, mode(config, entry, level)));
		}
		// Состояние сравнивается строкой по убыванию, при равенстве — по sort.
		rows.sort(Comparator.comparing((Row row) -> Integer.toString(row.entry().state()),
						Comparator.reverseOrder())
						.thenComparingInt(row -> row.config().sort()));
		// The order compares decimal strings, not numbers, so state 9 sorts ahead of 10 ("9" >
		// "10"). A negative state such as "-1" sorts after every non-negative one.
		return rows;
	}

	private static Mode mode(ActivityConfig config, ActivityEntry entry, int level) {
		// The level check comes before the open flag, so an open activity below its start level is
		// still LOCKED. A level equal to startLv passes.
		if (config.startLv() > level) {
			return Mode.LOCKED;
		}
		return entry.open() ? Mode.JOIN : Mode.CLOSED;
	}

	/** Первая открытая сейчас активность кадра, у которой в таблице стоит оповещение. */
	public static ActivityConfig alarm(List<ActivityEntry> frame, GameDataRepository data) {
		// A null frame yields null, the same as a frame with no match. Otherwise frame order
		// decides which activity wins.
		if (frame == null) {
			return null;
		}
		for (int i = 0; i < frame.size(); i++) {
			ActivityEntry entry = frame.get(i);
			if (entry.id() == HIDDEN_ID || !entry.open()) {
				continue;
			}
			ActivityConfig config = data.activity(entry.id());
			if (config != null && config.alarm()) {
				return config;
			}
		}
		return null;
	}

	public enum Mode {JOIN, CLOSED, LOCKED}

	/**
	 * Read-only triple joining an activity's config, its live entry and the mode computed for the
	 * player's level.
	 */
	public static final class Row {
		private final ActivityConfig config;
		private final ActivityEntry entry;
		private final Mode mode;

		Row(ActivityConfig config, ActivityEntry entry, Mode mode) {
			this.config = config;
			this.entry = entry;
			this.mode = mode;
		}

		public ActivityConfig config() {
			return config;
		}

		public ActivityEntry entry() {
			return entry;
		}

		public Mode mode() {
			return mode;
		}
	}
}
