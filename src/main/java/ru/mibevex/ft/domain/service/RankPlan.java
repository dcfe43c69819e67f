package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.RankRow;

/** The listing pane's table plan: row heights, fonts, backings, visible rows and refusals. */
public final class RankPlan {
	/** Rows a page carries. */
	public static final int ROWS = 10;

	/** Only the first ten places draw a medal. */
	public static final int MEDALS = 10;

	/** Height available for the rows of a page. */
	public static final int LIST_HEIGHT = 330;

	public enum Backing {FIRST, SECOND, EVEN, ODD}

	private RankPlan() {
	}

	public static int rowHeight(int place) {
		// Place 0 is first, places 1-2 are second, 3 and up are the rest. Negative places get the
		// first-place size.
		return place <= 0 ? HEIGHT_FIRST : place < 3 ? HEIGHT_SECOND : HEIGHT_REST;
	}

	public static int fontSize(int place) {
		return place <= 0 ? FONT_FIRST : place < 3 ? FONT_SECOND : FONT_REST;
	}

	/** First place, places 1-2, then alternating even and odd backings. */
	public static Backing backing(int place) {
		if (place <= 0) return Backing.FIRST;
		if (place < 3) return Backing.SECOND;
		// From place 3 on, the backing alternates with the parity of the place.
		return place % 2 == 0 ? Backing.EVEN : Backing.ODD;
	}

	public static boolean medalled(int place) {
		return place >= 0 && place < MEDALS;
	}

	/** Which rows fit whole into {@link #LIST_HEIGHT}, measured top-down. */
	public static boolean[] visibleRows(List<RankRow> rows) {
		boolean[] visible = new boolean[rows == null ? 0 : rows.size()];
		int used = 0;
		for (int i = 0; i < visible.length; i++) {
			// Height comes from the row's own place, not its list position. For places 0..9: 70 +
			// 45 + 45 + 5 * 33 = 325 fits, and place 8 would reach 358, so places 8 and 9 are
			// hidden. Heights are positive, so once a row is hidden every later row is too.
			used += rowHeight(rows.get(i).index());
			visible[i] = used <= LIST_HEIGHT;
		}
		return visible;
	}

	/** A blank search name is refused. */
	public static Refusal refuseSearch(String typed) {
		return typed == null || typed.trim().isEmpty() ? Refusal.EMPTY_NAME : Refusal.NONE;
	}

	/** Pages outside 1..maxPage are refused. */
	public static Refusal refusePage(int page, int maxPage) {
		// A maxPage below 1 refuses every page.
		return page < 1 || page > maxPage ? Refusal.BAD_PAGE : Refusal.NONE;
	}

	/** Refuses inspecting oneself, and an entry without an actor id. */
	public static Refusal refuseInspect(String target, String own) {
		// A null or empty target is refused as SELF.
		if (target == null || target.isEmpty()) return Refusal.SELF;
		return target.equals(own) ? Refusal.SELF : Refusal.NONE;
	}

	public enum Refusal {NONE, EMPTY_NAME, BAD_PAGE, SELF}

	// Row heights and font sizes for first place, places 1-2 and the rest.
	private static final int HEIGHT_FIRST = 70;
	private static final int HEIGHT_SECOND = 45;
	private static final int HEIGHT_REST = 33;
	private static final int FONT_FIRST = 22;
	private static final int FONT_SECOND = 18;
	private static final int FONT_REST = 14;
}
