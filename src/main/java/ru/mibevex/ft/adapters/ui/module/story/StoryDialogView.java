package ru.mibevex.ft.adapters.ui.module.story;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.StoryDialog;
import ru.mibevex.ft.domain.entity.StoryStep;
import ru.mibevex.ft.domain.service.StoryPlayback;

/**
 * Full-screen story dialogue: the {@code story_dialog} pack body
 * (the band, BG1/BG2, arrow prompt, NEXT, name/text fields) plus
 * big per-slot figures.
 *
 * <p>The window is a stage modal: a full-area dim takes touches
 * and a click there advances the scene. Pacing is driven by {@link #act}.
 */
public final class StoryDialogView extends PackWindow {

	public static final String PACK = "story_dialog";

	/** Gap between the bottom of the screen and the frame. */
	public static final float BOTTOM_GAP = 40f;

	// Downward offsets of the prompt arrow, one per animation frame, played at ARROW_FPS.
	private static final float[] ARROW_BOUNCE = {0, 1.1f, 2.2f, 3.35f, 4.45f, 5.55f, 6.65f,
		7.8f, 8.9f, 10f, 9f, 8f, 7f, 6f, 5f, 4f, 3f, 2f, 1f, 0};
	private static final float ARROW_FPS = 24f;

	private static final float DARK = 0.4f;
	private static final float LIGHTEN_TIME = 0.3f;
	/** Alpha of the dim covering the screen around the frame. */
	private static final float SCREEN_DIM = 0.5f;
	private static final float DARKEN_TIME = 0.4f;
	// Slot anchors: x from the left, y from the top of the frame (FIGURES_Y is added to y).
	private static final float[][] SLOT_POINTS = {{315, 151}, {915, 151}, {368, 151}, {846, 151}};
	private static final float FIGURES_Y = 60f;
	private static final Color NAME_COLOR = new Color(1f, 0.8f, 0f, 1f);

	private final StoryFigure[] slots = new StoryFigure[4];
	private final Group figures = new Group();

	private final Image dim, bg1, bg2;
	private final Label message;
	private final Image arrow;
	private final float arrowY;
	private final Label name1, name2;

	private Runnable onEnd;
	private float wait;
	private boolean waitingClick;

	public StoryDialogView(UiSkin ui, AssetSource assets) {
		super(ui, PACK, null, null);

		// Area-covering dim: takes the touch and advances the scene.
		dim = new Image(ui.skin().newDrawable("white", new Color(0, 0, 0, SCREEN_DIM)));
		// These bounds are provisional until adaptFrame() sees a viewport.
		dim.setBounds(0, -BOTTOM_GAP, 1250, 650);
		dim.addListener(new ClickListener() {
			@Override public void clicked(InputEvent e, float x, float y) { advance(); }
		});
		addActor(dim);

		// A transparent, untouchable layer holding the figures.
		figures.setTouchable(Touchable.disabled);
		figures.setBounds(0, 0, getWidth(), getHeight());
		addActor(figures);
		for (int i = 0; i < slots.length; i++) {
			StoryFigure f = new StoryFigure(assets);
			f.setTouchable(Touchable.disabled);
			// Anchors are measured from the top, so y is flipped. Slot 0 lands at height - 211.
			f.setPosition(SLOT_POINTS[i][0], getHeight() - (SLOT_POINTS[i][1] + FIGURES_Y));
			f.setVisible(false);
			slots[i] = f;
			figures.addActor(f);
		}

		disabled(place(new Image(ui.image(PACK, "band")), "band"));
		bg1 = disabled(place(new Image(ui.image(PACK, "bg1")), "bg1"));
		bg2 = disabled(place(new Image(ui.image(PACK, "bg2")), "bg2"));
		message = disabled(place(new GlowLabel("", ui.skin(), "default"), "msgTxt"));
		message.setWrap(true);
		message.setAlignment(Align.topLeft);
		arrow = disabled(place(new Image(ui.image(PACK, "arrow")), "stopMc"));
		// This is the arrow's rest position, and each bounce offset is subtracted from it.
		arrowY = arrow.getY();
		name1 = disabled(place(new GlowLabel("", ui.skin(), "default"), "name1Txt"));
		name1.setAlignment(Align.topRight);
		name1.setColor(NAME_COLOR);
		name2 = disabled(place(new GlowLabel("", ui.skin(), "default"), "name2Txt"));
		name2.setAlignment(Align.topLeft);
		name2.setColor(NAME_COLOR);

		// NEXT hint: placed relative to the arrow, shifted by (+200, +30).
		Image next = disabled(new Image(ui.image(PACK, "next")));
		next.setSize(next.getPrefWidth(), next.getPrefHeight());
		next.setPosition(Math.round(arrow.getX() + 200f),
			Math.round(arrowY + arrow.getHeight() + 30f - next.getHeight()));
		addActor(next); // on top of the rest
	}

	/** Makes the actor ignore touches so clicks reach the dim. */
	private static <T extends Actor> T disabled(T a) {
		a.setTouchable(Touchable.disabled);
		return a;
	}

	/** Opens the scene; {@code onEnd} runs once, on completion or close. */
	public void start(StoryDialog story, String heroName, String heroPortrait, Runnable onEnd) {
		playback = new StoryPlayback(story, heroName, heroPortrait);
		this.onEnd = onEnd;
		// Waits for the portrait atlases the scene needs.
		awaitAtlases(StoryPlayback.portraits(story, heroPortrait));
		// The previous scene's atlases are released here. show() then loads fresh ones for the new
		// portraits.
		for (StoryFigure f : slots) { f.clearActions(); f.setVisible(false); f.dispose(); }
		bg1.setVisible(false); bg2.setVisible(false);
		name1.setText(""); name2.setText(""); message.setText("");
		running = true;
		waitingClick = false;
		wait = 0;
	}

	/** @return true while the scene is playing. */
	public boolean running() {
		return running;
	}

	/** Advances the scene; called by the dim click. */
	void advance() {
		if (!running) return;
		waitingClick = false;
		// Clearing both fields makes the next act() step at once. A click therefore also cuts
		// short a timed delay that is still running.
		wait = 0;
	}

	@Override
	public void act(float delta) {
		// Keep the frame fitted to the current viewport.
		adaptFrame();
		super.act(delta);
		arrowTime += delta;
		// Frames advance at ARROW_FPS and wrap over the 20 offsets, so one bounce takes about 0.83
		// s. At arrowTime 0.5 the index is 12, which lowers the arrow by 8.
		int frame = (int) (arrowTime * ARROW_FPS) % ARROW_BOUNCE.length;
		arrow.setY(arrowY - ARROW_BOUNCE[frame]);
		// The arrow keeps bouncing while the scene waits or is stopped. Only the stepping halts
		// here.
		if (!running || waitingClick) return;
		wait -= delta;
		// Several steps can run in one frame when their delays are zero or already used up.
		// Because step() adds to wait, any overshoot carries into the next delay. For example,
		// wait -0.05 followed by a 300 ms step leaves 0.25 s.
		while (running && !waitingClick && wait <= 0) {
			step();
		}
	}

	private float arrowTime;

	private StoryPlayback playback;
	private boolean running;

	/** Fits the frame and the dim to the stage's viewport. */
	private void adaptFrame() {
		Stage stage = getStage();
		if (stage == null) return;
		float vw = stage.getViewport().getWorldWidth();
		float vh = stage.getViewport().getWorldHeight();
		if (vw > 0 && vh > 0) layoutFrame(this, dim, vw, vh);
	}

	/**
	 * Centers the frame horizontally, {@link #BOTTOM_GAP} above the bottom,
	 * and stretches the dim over the whole viewport.
	 */
	static void layoutFrame(Actor frame, Actor dim, float vw, float vh) {
		frame.setPosition((vw - frame.getWidth()) * 0.5f, BOTTOM_GAP);
		// The dim lives in frame-local coordinates, so the negated frame position puts it at the
		// viewport corner. With vw 1280 and a frame 1250 wide, the frame sits at x 15 and the dim
		// at (-15, -40).
		dim.setBounds(-frame.getX(), -frame.getY(), vw, vh);
	}

	/** Applies the next step; ends the scene when none is left. */
	private void step() {
		StoryStep step = playback.next();
		if (step == null) { finish(); return; }
		apply(step);
		int delay = StoryPlayback.delay(step);
		// A delay of -1 holds the scene until advance() clears waitingClick. act() returns early
		// while it is set.
		if (delay == -1) waitingClick = true;          // wait for a click
		else wait += delay / 1000f;
	}

	private void apply(StoryStep step) {
		int pos = step.pos();
		if ("set".equals(step.kind())) {
			// A "set" on a slot that was not placed is ignored. pos indexes the four slots.
			if (!playback.placed(pos)) return;
			StoryFigure fig = slots[pos];
			fig.show(playback.portrait(pos));
			fig.setScaleX(playback.dir(pos));
			fig.clearActions();
			// A newly set figure starts dark and is only brightened when it speaks.
			fig.setColor(DARK, DARK, DARK, 1f);
			fig.setVisible(true);
			// Re-adding to the same group moves it to the end, so it draws over the other figures.
			figures.addActor(fig); // brings it to the front of the figures
			return;
		}
		if (!"say".equals(step.kind())) return;

		boolean left = StoryPlayback.left(pos);
		bg1.setVisible(left);
		bg2.setVisible(!left);
		name1.setVisible(left);
		name2.setVisible(!left);
		(left ? name1 : name2).setText(playback.name(pos));
		message.setText(playback.text());

		// The speaker comes to the front and brightens; the other visible figures darken.
		StoryFigure speaker = playback.placed(pos) ? slots[pos] : null;
		if (speaker != null) figures.addActor(speaker);
		for (StoryFigure f : slots) {
			if (f == speaker || !f.isVisible()) continue;
			tint(f, DARK, DARKEN_TIME);
		}
		// The speaker brightens only when speakerChanged() reports true. Otherwise it keeps its
		// current tint.
		if (speaker != null && playback.speakerChanged()) tint(speaker, 1f, LIGHTEN_TIME);
	}

	private static void tint(StoryFigure fig, float v, float time) {
		// Clearing first cancels a running fade so that two colour actions never compete.
		fig.clearActions();
		fig.addAction(Actions.color(new Color(v, v, v, 1f), time, Interpolation.pow2Out));
	}

	private void finish() {
		running = false;
		waitingClick = false;
		Runnable cb = onEnd;
		// running and onEnd are cleared before the callback runs. A finish() reached again from
		// inside it therefore does nothing more.
		onEnd = null;
		if (cb != null) cb.run();
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// When removed: end a running scene and release the figure atlases.
		if (stage != null) { adaptFrame(); } else {
			// Removal ends a running scene, so its callback still runs exactly once.
			if (running) finish();
			for (StoryFigure f : slots) f.dispose();
		}
	}
}
