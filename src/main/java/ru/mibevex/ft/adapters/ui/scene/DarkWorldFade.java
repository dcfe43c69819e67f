/*
 * Eases a darkness level between 0 and 1 over 0.5 s, restarting from the current level whenever
 * the target changes.
 */
package ru.mibevex.ft.adapters.ui.scene;

/** Плавное затемнение мира за 0,5 с. */
final class DarkWorldFade {
	private static final float SECONDS = 0.5f;
	private boolean dark;
	private float level;
	/**
	 * Starts finished, so the level stays 0 until the first change.
	 */
	private float elapsed = SECONDS;
	private float start;

	void dark(boolean value) {
		if (dark == value) return;
		dark = value;
		start = level;
		elapsed = 0;
	}

	void advance(float deltaSeconds) {
		elapsed = Math.min(SECONDS, elapsed + Math.max(0, deltaSeconds));
		float t = 1 - elapsed / SECONDS;
		// Ease-out: at 0.25 s, t is 0.5 and the level has covered 1 - 0.25 = 75% of the way.
		level = start + ((dark ? 1 : 0) - start) * (1 - t * t);
	}

	float level() { return level; }
}
