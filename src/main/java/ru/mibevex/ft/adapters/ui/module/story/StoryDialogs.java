package ru.mibevex.ft.adapters.ui.module.story;

import com.badlogic.gdx.Gdx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.StoryDialog;

/**
 * Queues story scenes and shows them one at a time in a modal
 * {@link StoryDialogView}. A scene waits while {@code blocked} reports
 * the stage busy.
 */
public final class StoryDialogs {

	private final WindowManager windows;
	private final String key;
	private final StoryDialogView view;
	private final GameDataRepository gameData;
	private final Hero hero;
	private final BooleanSupplier blocked;

	private final Deque<Pending> queue = new ArrayDeque<>();
	private boolean started;

	public StoryDialogs(WindowManager windows, String key, StoryDialogView view,
	                    GameDataRepository gameData, Hero hero, BooleanSupplier blocked) {
		this.windows = windows;
		this.key = key;
		this.view = view;
		this.gameData = gameData;
		this.hero = hero;
		this.blocked = blocked;
	}

	/** Queues {@code storyId}; {@code then} runs right after its scene, or at once when there is none. */
	public void play(int storyId, Runnable then) {
		// Ids of zero or below mean no scene. Their callback runs at once without a log entry.
		StoryDialog story = storyId > 0 ? gameData.story(storyId) : null;
		if (story == null || story.steps().isEmpty()) {
			// A positive id without a scene is logged and skipped.
			if (storyId > 0) Gdx.app.error("story",
				"нет сценки " + storyId + " в таблицах — пропуск");
			if (then != null) then.run();
			return;
		}
		queue.addLast(new Pending(story, then));
		pump();
	}

	/** Starts the front scene when none is showing and the stage is not blocked. */
	public void pump() {
		// This is called again after each scene ends, and may be called from outside once blocked
		// turns false.
		if (started || queue.isEmpty() || blocked.getAsBoolean()) return;
		start(queue.peekFirst());
	}

	/** @return true while a scene is on stage. */
	public boolean showing() {
		return started;
	}

	/** @return true while any scene is queued, including the one showing. */
	public boolean pending() {
		// The showing scene stays at the front until end() removes it.
		return !queue.isEmpty();
	}

	private void start(Pending pending) {
		started = true;
		// No portrait for a negative mage id.
		int mageId = hero.mageId();
		String heroPortrait = mageId < 0 ? "" : gameData.roleStoryPortrait(mageId);
		view.start(pending.story, hero.name(), heroPortrait, () -> end(pending));
		// This is a preliminary spot. adaptFrame() recentres the view once it is on stage.
		view.setPosition(0, StoryDialogView.BOTTOM_GAP);
		windows.showModal(key, view);
	}

	private void end(Pending pending) {
		// An end for a scene that is no longer at the front is ignored, so the queue is never
		// popped twice.
		if (queue.peekFirst() != pending) return;
		queue.removeFirst();
		started = false;
		windows.hide(key);
		// started is already false here, so a scene queued by then can start from play(). The
		// following pump() then finds it showing.
		if (pending.then != null) pending.then.run();
		pump();
	}

	/** The hero fields a scene needs. */
	public interface Hero {
		int mageId();

		String name();
	}

	private static final class Pending {
		final StoryDialog story;
		final Runnable then;

		Pending(StoryDialog story, Runnable then) {
			this.story = story;
			this.then = then;
		}
	}
}
