package ru.mibevex.ft.adapters.ui.module.modulepop;

/**
 * The timeline of the module splash in the Flash file's own pixels and frames: where the scroll paper and the
 * fires sit on every frame, and how far each stage has run at a moment in time.
 */
public final class ModulePopMotion
{
	/** The length of the unrolling and of the closing burn, in seconds. */
	public static final float OPEN_TIME = 13 / 24f;
	/**
	 * Each time is its frame count at 24 frames a second: 13/24 ≈ 0.54 s and 19/24 ≈ 0.79 s.
	 * Change a time and its frame count together.
	 */
	public static final float CLOSE_TIME = 19 / 24f;

	/** How long the papers stay up before they are closed on their own, in seconds. */
	public static final float HOLD_TIME = 5f;

	/** How long the black bars take to slide in or out, in seconds. */
	public static final float BARS_TIME = 0.5f;

	/** The frame counts of the opening and of the closing clip. */
	public static final int OPEN_FRAMES = 13;
	/**
	 * The per-frame tables below have one entry per frame of their clip: 13 for the opening and 19
	 * for the closing. A shorter table holds its last value early.
	 */
	public static final int CLOSE_FRAMES = 19;


	/** The rectangle the opening glow fills. */
	public static final float GLOW_TOP = 50f;
	public static final float GLOW_LEFT = 40f;
	public static final float GLOW_RIGHT = 374f;
	public static final float GLOW_BOTTOM = 182f;
	/** The flame source inside the fire picture, and the size it is drawn at. */
	public static final float FIRE_CORE_X = 116.5f;
	public static final float FIRE_CORE_Y = 48f;
	public static final float FIRE_WIDTH = 170f;
	public static final float FIRE_HEIGHT = 100f;

	/** How far the closing clip is shifted against the opening one. */
	public static final float CLOSE_OFFSET_X = 0.45f;
	public static final float CLOSE_OFFSET_Y = 0.95f;

	/** The frame from which the right flame is gone. */
	private static final int RIGHT_FIRE_GONE = 17;
	/** The frame from which the paper itself is gone. */
	private static final int SCROLL_GONE = 18;

	/** How far down the paper is revealed on the opening frames 1..13. */
	private static final float[] OPEN_REVEAL =
	{51, 74, 97, 120, 143, 166, 189, 189, 189, 189, 189, 189, 189};

	/** The roller's top on the opening frames. */
	private static final float[] OPEN_ROLLER =
	{46.6f, 69.35f, 92.1f, 114.85f, 137.6f, 160.35f, 183.1f, 181.6f, 180.1f, 178.6f, 178.6f, 178.6f, 178.6f};

	/** The opacity of the yellow glow over the paper on each frame, and how green it is. */
	private static final float[] OPEN_GLOW =
	{0, 0.43f, 0.49f, 0.50f, 0.53f, 0.55f, 0.55f, 0.78f, 0.37f, 0.24f, 0.10f, 0f, 0f};
	private static final float[] OPEN_GLOW_GREEN =
	{0.91f, 0.91f, 0.91f, 0.91f, 0.91f, 0.91f, 0.91f, 0.98f, 1f, 1f, 1f, 1f, 1f};

	/**
	 * The closing versions run over frames 1..19. The paper rolls back up by 17.25 a frame and the
	 * roller by 16.5, until frame 9, and then both hold.
	 */
	private static final float[] CLOSE_REVEAL =
	{189, 171.75f, 154.5f, 137.25f, 120, 102.75f, 85.5f, 68.25f, 51, 51.2f, 51.2f, 51.2f, 51.2f,
		51.2f, 51.2f, 51.2f, 51.2f, 51.2f, 51.2f};

	private static final float[] CLOSE_ROLLER =
	{178.6f, 162.1f, 145.6f, 129.1f, 112.6f, 96.1f, 79.6f, 63.1f, 46.6f, 46.8f, 46.8f, 46.8f, 46.8f,
		46.8f, 46.8f, 46.8f, 46.8f, 46.8f, 46.8f};

	/** The clip window of the closing clip on each frame. */
	private static final float[] CLIP_LEFT =
	{-5, -5, -5, -5, -5, -5, -5, -5, -5, -2.55f, 33.9f, 70.3f, 106.8f, 143.2f, 179.6f, 216.05f, 216.05f, 219.55f, 219.55f};
	private static final float[] CLIP_RIGHT =
	{432, 432, 432, 432, 432, 432, 432, 432, 432, 427.55f, 393.5f, 359.4f, 325.3f, 291.2f, 257.1f, 223.05f, 223.05f, 219.55f, 219.55f};
	private static final float[] CLIP_TOP =
	{0, 0, 0, 0, 0, 0, 0, 0, 0, 4.55f, 4.55f, 4.55f, 4.55f, 4.55f, 4.55f, 4.6f, 32.55f, 43.55f, 43.55f};
	private static final float[] CLIP_BOTTOM =
	{250, 250, 250, 250, 250, 250, 250, 250, 250, 91.55f, 91.55f, 91.55f, 91.55f, 91.55f, 91.55f, 91.6f, 54.55f, 43.55f, 43.55f};

	/** The path and the size of the two fires the paper burns with, from the first burning frame. */
	private static final float[] LEFT_FIRE_X =
	{34, 32, 67.1f, 102.1f, 137.1f, 172.1f, 207.0f, 209.3f, 211.7f, 214.0f};
	/**
	 * Index 0 is frame 10. The ten left-fire entries run to frame 19, the last closing frame.
	 */
	private static final float[] LEFT_FIRE_Y =
	{51.5f, 50.4f, 51.3f, 52.2f, 53.0f, 53.8f, 54.7f, 55.6f, 56.5f, 57.5f};
	private static final float[] LEFT_FIRE_SCALE =
	{1, 2.35f, 2.37f, 2.38f, 2.4f, 2.42f, 2.44f, 1.96f, 1.48f, 1.0f};

	/**
	 * There are seven entries, for frames 10..16. From RIGHT_FIRE_GONE (17) the right flame is not
	 * drawn, so no later values are needed.
	 */
	private static final float[] RIGHT_FIRE_X =
	{390.1f, 391.9f, 357.2f, 322.7f, 288.2f, 253.6f, 219.1f};
	private static final float[] RIGHT_FIRE_Y =
	{48, 47.1f, 48.6f, 50.1f, 51.6f, 53.2f, 54.7f};
	private static final float[] RIGHT_FIRE_SCALE =
	{1, 2.22f, 2.26f, 2.31f, 2.35f, 2.40f, 2.44f};


	/**
	 * Seconds since restart, the bars' slide-in included. It only grows, by the deltas passed to
	 * advance.
	 */
	private float elapsed;
	/** Seconds from the start of showing to the start of the closing. -1 while the papers are still up. */
	private float closeAt = -1f;


	public void restart()
	{
		elapsed = 0f;
		closeAt = -1f;
	}


	/**
	 * Pins the automatic close to exactly BARS_TIME + HOLD_TIME = 5.5 s, not to the time reached.
	 * After a long frame the bars are then already partway out, and the close is not pushed later.
	 */
	public void advance(float delta)
	{
		elapsed += delta;
		// the papers close on their own once they have been held up long enough.
		if (closeAt < 0f && elapsed >= BARS_TIME + HOLD_TIME) closeAt = BARS_TIME + HOLD_TIME;
	}


	/**
	 * Closes the papers now. Does nothing while the bars are still coming in, or once the closing has started.
	 *
	 * @return {@code true} if the closing started.
	 */
	public boolean requestClose()
	{
		if (closeAt >= 0f || elapsed < BARS_TIME) return false;
		closeAt = elapsed;
		return true;
	}


	public float elapsed()
	{
		return elapsed;
	}


	/** How much of the screen the black bars cover, 0..1. They slide in, hold, and slide out. */
	public float barsShown()
	{
		if (elapsed < BARS_TIME) return easeOutQuad(elapsed / BARS_TIME);
		if (closeAt < 0f || elapsed < closeAt) return 1f;

		// After the closing starts, the bars slide out over BARS_TIME. Only then does the burn
		// begin.
		float out = elapsed - closeAt;
		return out < BARS_TIME ? 1f - easeOutQuad(out / BARS_TIME) : 0f;
	}


	/** Whether the paper itself is shown: it comes out once the bars are in, and stays until the end. */
	public boolean scrollShown()
	{
		return elapsed >= BARS_TIME && !done();
	}


	/** Whether the burn is playing: from the moment the bars have slid out after the closing started. */
	public boolean burning()
	{
		return closeAt >= 0f && elapsed >= closeAt + BARS_TIME;
	}


	/**
	 * The splash ends at closeAt + 0.5 + 19/24 ≈ closeAt + 1.29 s. With the automatic close that
	 * is about 6.79 s after restart.
	 */
	public boolean done()
	{
		return closeAt >= 0f && elapsed >= closeAt + BARS_TIME + CLOSE_TIME;
	}


	/** The card shows once the paper has opened, and goes when the paper starts burning. */
	public boolean cardShown()
	{
		// From 0.5 + 13/24 ≈ 1.04 s, the moment the opening clip reaches its last frame.
		return elapsed >= BARS_TIME + OPEN_TIME && !burning();
	}


	/** The close button is shown from the paper coming out until the closing starts. */
	public boolean closeButtonShown()
	{
		return elapsed >= BARS_TIME && closeAt < 0f;
	}


	/** The frame of the opening clip, 1..13. It holds the last frame (no loop). */
	public float openFrame()
	{
		// Before the bars are in, the time is negative and clamps to frame 1.
		return frame(elapsed - BARS_TIME, OPEN_FRAMES, OPEN_TIME);
	}


	/** The frame of the closing clip, 1..19; 1 before the burn starts. */
	public float closeFrame()
	{
		return burning() ? frame(elapsed - closeAt - BARS_TIME, CLOSE_FRAMES, CLOSE_TIME) : 1f;
	}


	/** A clip frame as a number, from the time into the clip: eased out and held at both ends. */
	static float frame(float time, int frames, float duration)
	{
		// The progress is clamped to 0..1, so the clip holds frame 1 before it starts and its last
		// frame after it ends. For example, halfway through the opening gives 1 + 12 × 0.75 = 10.
		float progress = Math.max(0, Math.min(1, time / duration));
		return 1 + (frames - 1) * easeOutQuad(progress);
	}


	/** An ease-out quad. */
	static float easeOutQuad(float progress)
	{
		// Maps 0 → 0, 0.5 → 0.75 and 1 → 1: fast at first, flat at the end. Callers keep progress
		// within 0..1.
		return (2 - progress) * progress;
	}


	public static float openReveal(float frame)
	{
		return at(OPEN_REVEAL, frame, 1);
	}


	public static float openRoller(float frame)
	{
		return at(OPEN_ROLLER, frame, 1);
	}


	public static float openGlow(float frame)
	{
		return at(OPEN_GLOW, frame, 1);
	}


	public static float openGlowGreen(float frame)
	{
		return at(OPEN_GLOW_GREEN, frame, 1);
	}


	public static boolean closeScrollShown(float frame)
	{
		// The closing frame tops out at 19, so the paper is hidden for the last stretch of the
		// burn, past frame 18.
		return frame < SCROLL_GONE;
	}


	public static float closeReveal(float frame)
	{
		return at(CLOSE_REVEAL, frame, 1);
	}


	public static float closeRoller(float frame)
	{
		return at(CLOSE_ROLLER, frame, 1);
	}


	public static float clipLeft(float frame)
	{
		return at(CLIP_LEFT, frame, 1);
	}


	public static float clipRight(float frame)
	{
		return at(CLIP_RIGHT, frame, 1);
	}


	public static float clipTop(float frame)
	{
		return at(CLIP_TOP, frame, 1);
	}


	public static float clipBottom(float frame)
	{
		return at(CLIP_BOTTOM, frame, 1);
	}


	/** The two fires only exist while the paper burns; the right one goes out before the left one. */
	public static boolean leftFireShown(float frame)
	{
		// closeFrame() is 1 until the burn starts, so neither fire shows before the clip reaches
		// frame 10.
		return frame >= CLOSE_SCROLL_FROM;
	}


	public static boolean rightFireShown(float frame)
	{
		return frame >= CLOSE_SCROLL_FROM && frame < RIGHT_FIRE_GONE;
	}


	public static float leftFireX(float frame)
	{
		// The fire tables start at frame 10, so that frame is passed as the first one.
		return at(LEFT_FIRE_X, frame, CLOSE_SCROLL_FROM);
	}


	public static float leftFireY(float frame)
	{
		return at(LEFT_FIRE_Y, frame, CLOSE_SCROLL_FROM);
	}


	public static float leftFireScale(float frame)
	{
		return at(LEFT_FIRE_SCALE, frame, CLOSE_SCROLL_FROM);
	}


	public static float rightFireX(float frame)
	{
		return at(RIGHT_FIRE_X, frame, CLOSE_SCROLL_FROM);
	}


	public static float rightFireY(float frame)
	{
		return at(RIGHT_FIRE_Y, frame, CLOSE_SCROLL_FROM);
	}


	public static float rightFireScale(float frame)
	{
		return at(RIGHT_FIRE_SCALE, frame, CLOSE_SCROLL_FROM);
	}


	/** The fires only have frames from 10, the first frame they are shown on. */
	private static final int CLOSE_SCROLL_FROM = 10;

	/** A value between the per-frame steps, for the part of a frame the animation has already run through. */
	static float at(float[] table, float frame, int first)
	{
		// For example, openReveal(2.5) gives index 1.5 and reads 74 + (97 − 74) × 0.5 = 85.5.
		float index = frame - first;

		// Frames before the first entry hold it. Frames past the end hold the last entry.
		if (index <= 0) return table[0];

		int last = table.length - 1;
		if (index >= last) return table[last];

		int lower = (int)index;
		float fraction = index - lower;
		return table[lower] + (table[lower + 1] - table[lower]) * fraction;
	}
}
