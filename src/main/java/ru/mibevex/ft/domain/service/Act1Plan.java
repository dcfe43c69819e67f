/*
 * Stateless rules for a run of 5 chapters with 10 fights each, driven by a tower count of fights
 * won. The tower maps to a chapter, to per-chapter star counts and to a cleared flag. The three
 * refusal methods build on the simpler checks: refresh on refreshBranch, exchange on
 * exchangeLocked, and fight on chapterCleared.
 */
package ru.mibevex.ft.domain.service;

public final class Act1Plan {
	public static final int CHAPTERS = 5;
	public static final int FIGHTS_PER_CHAPTER = 10;
	public static final int MAX_REFRESH_STEP = 4;
	public static final int STAR_HIDDEN = -1;
	public static final int TOTAL_FIGHTS = 50;

	private Act1Plan() {
	}

	public static int chapterOf(int tower) {
		// Tower 23 gives chapter 2. Tower 50 gives 5, which is outside 0..4, so chapterOpen is
		// then false for every chapter.
		return tower <= 0 ? 0 : tower / FIGHTS_PER_CHAPTER;
	}

	/** Открыта только текущая глава. */
	public static boolean chapterOpen(int tower, int chapter) {
		// Tower 10 opens only chapter 1. Chapter 0 is then finished rather than open.
		return chapter >= 0 && chapter < CHAPTERS
				&& chapter == chapterOf(tower);
	}

	public static int greyStars(int maxTower, int chapter) {
		return stars(maxTower, chapter);
	}

	public static int goldStars(int tower, int chapter) {
		return stars(tower, chapter);
	}

	/**
	 * Кадра звезды нет, пока их меньше одной; дальше кадр — число звёзд
	 * (не больше десяти) минус один.
	 */
	public static int starFrame(int stars) {
		if (stars <= 0) {
			return -1;
		}
		// Example: 3 stars give frame 2, and 15 stars are capped to frame 9.
		return Math.min(stars, 10) - 1;
	}

	private static int stars(int tower, int chapter) {
		if (chapter < 0 || chapter >= CHAPTERS) {
			return 0;
		}
		// Stars are the fights won inside the chapter, clamped to 0..10. With tower 23, chapter 2
		// gets 3, chapter 1 gets 10 and chapter 3 gets 0.
		return Math.min(Math.max(tower - chapter * FIGHTS_PER_CHAPTER, 0), FIGHTS_PER_CHAPTER);
	}

	public static int fightsDoneInChapter(int tower) {
		// Tower 30 gives 0 even though chapter 2 is complete, because the count restarts at each
		// chapter boundary.
		return tower <= 0 ? 0 : tower % FIGHTS_PER_CHAPTER;
	}

	public static boolean chapterCleared(int tower, int chapter) {
		if (chapter < 0 || chapter >= CHAPTERS) {
			// A chapter outside the range counts as cleared, so fightRefusal answers
			// CHAPTER_CLEARED for it.
			return true;
		}
		return tower >= (chapter + 1) * FIGHTS_PER_CHAPTER;
	}

	/** Обмен закрыт, пока продвижение не дошло до порога {@code stampTower}. */
	public static boolean exchangeLocked(int stampTower, int chapter) {
		// A stampTower of 0 never locks. A stampTower of 3 locks chapters 2 and below, including
		// negative ones.
		return stampTower != 0 && chapter <= stampTower - 1;
	}

	public static RefreshBranch refreshBranch(int cards, int step) {
		// Refresh cards win over the step counter. Gold is used only while step is within
		// 0..MAX_REFRESH_STEP.
		if (cards > 0) {
			return RefreshBranch.CARD;
		}
		if (step < 0 || step > MAX_REFRESH_STEP) {
			return RefreshBranch.NONE_LEFT;
		}
		return RefreshBranch.GOLD;
	}

	public static Refusal refreshRefusal(int cards, int step, int gold, int cost) {
		RefreshBranch branch = refreshBranch(cards, step);
		if (branch == RefreshBranch.NONE_LEFT) {
			return Refusal.NO_ATTEMPTS;
		}
		if (branch == RefreshBranch.CARD) {
			return Refusal.NONE;
		}
		// Gold exactly equal to the cost is enough.
		return gold >= cost ? Refusal.NONE : Refusal.NO_GOLD;
	}

	public static Refusal exchangeRefusal(int crystals, int price, int stampTower, int chapter) {
		if (exchangeLocked(stampTower, chapter)) {
			return Refusal.LOCKED;
		}
		return crystals >= price ? Refusal.NONE : Refusal.NO_SHARDS;
	}

	public static Refusal fightRefusal(int tower, int chapter) {
		return chapterCleared(tower, chapter) ? Refusal.CHAPTER_CLEARED : Refusal.NONE;
	}

	public enum RefreshBranch {CARD, GOLD, NONE_LEFT}

	public enum Refusal {NONE, NO_ATTEMPTS, NO_GOLD, NO_SHARDS, LOCKED, CHAPTER_CLEARED}
}
