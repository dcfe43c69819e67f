package ru.mibevex.ft.adapters.ui.module.story;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * One big character on the story stage: frame 0 of its avatar atlas,
 * drawn at the slot anchor and mirrored when the x scale is negative.
 * Nothing is drawn until the atlas is ready.
 */
final class StoryFigure extends Actor implements Disposable {

	private final AssetSource source;
	private String path = "";
	private AvatarAtlas atlas;
	private final Color batchColor = new Color();

	StoryFigure(AssetSource source) {
		this.source = source;
	}

	/** Swaps to a new character, releasing the old atlas. */
	void show(String portraitPath) {
		String next = portraitPath == null ? "" : portraitPath;
		// Keeping the same path keeps the loaded atlas. null is treated as "".
		if (next.equals(path)) return;
		dispose();
		path = next;
		// the atlas is built in resolve() once the source has it
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		resolve();
	}

	/** Builds the atlas once the source reports the image ready. */
	private void resolve() {
		// An empty path means no figure. Nothing loads until the source reports the image ready.
		if (atlas == null && !path.isEmpty() && source.ready(path)) {
			atlas = AvatarAtlas.load(path);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// draw may run before act, so resolve here too.
		resolve();
		if (atlas == null || atlas.frameCount() == 0) return;
		TextureRegion frame = atlas.frame(0);
		if (frame == null) return;
		float fw = frame.getRegionWidth();
		float fh = frame.getRegionHeight();
		// The anchor is at the top of the figure. With y 400, offsetY 20 and frame height 300, the
		// bottom is 80.
		float bottom = Math.round(getY() - (atlas.offsetY(0) + fh));
		float left = getScaleX() < 0
			? Math.round(getX() - atlas.offsetX(0))
			: Math.round(getX() + atlas.offsetX(0));
		// A negative width draws the frame mirrored. For that case the x offset is subtracted
		// instead of added.
		float drawW = getScaleX() < 0 ? -fw : fw;
		// Tint through the batch color.
		batchColor.set(batch.getColor());
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(frame, left, bottom, drawW, fh);
		// Restoring the colour keeps the tint from reaching actors drawn later.
		batch.setColor(batchColor);
	}

	@Override
	public void dispose() {
		if (atlas != null) { atlas.dispose(); atlas = null; }
		// Resetting the path makes a later show() of the same portrait load it again.
		path = "";
	}
}
