/*
 * Loads the ui/loading atlas frames, reads the canvas screen position and frame time from an
 * optional frames.json, and computes a canvas size that covers every frame. Callers get a frame
 * index for elapsed time from frameAt, then read that frame, its offset and the canvas position.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;

/**
 * Атлас анимации ожидания (ui/loading): кадры с offset'ами в общем холсте, плюс frames.json —
 * где холст на экране и frameTime.
 */
public final class LoadingFrames implements Disposable {
	private static final String ASSET_PATH = "ui/loading";
	private static final int DEFAULT_FRAME_TIME = 42;

	private final AvatarAtlas atlas;
	private final int x;
	private final int y;
	private final int frameTime;
	private final int width;
	private final int height;

	public LoadingFrames() {
		atlas = AvatarAtlas.load(ASSET_PATH);
		JsonValue layout = layout();
		// Without frames.json, position is 0,0 and frame time is DEFAULT_FRAME_TIME; a missing key
		// falls back the same way.
		x = layout == null ? 0 : layout.getInt("x", 0);
		y = layout == null ? 0 : layout.getInt("y", 0);
		frameTime = layout == null ? DEFAULT_FRAME_TIME : layout.getInt("frameTime", DEFAULT_FRAME_TIME);

		// габарит холста по всем кадрам (offset + region)
		int w = 0;
		int h = 0;
		// Size is the largest offset plus region extent: offsets 10 and 0 with widths 30 and 35
		// give width 40. Null frames are skipped; with no frames both stay 0.
		for (int i = 0; i < atlas.frameCount(); i++) {
			TextureRegion frame = atlas.frame(i);
			if (frame == null) continue;
			w = Math.max(w, atlas.offsetX(i) + frame.getRegionWidth());
			h = Math.max(h, atlas.offsetY(i) + frame.getRegionHeight());
		}
		width = w;
		height = h;
		// A missing atlas only logs, and isEmpty then returns true.
		if (atlas.frameCount() == 0) {
			Gdx.app.error("loading", "нет атласа ui/loading — человечка ожидания не будет; собери ./gradlew :tools:loadingPack");
		}
	}

	private static JsonValue layout() {
		return !Gdx.files.internal(ASSET_PATH + "/frames.json").exists()
			? null
			: new JsonReader().parse(Gdx.files.internal(ASSET_PATH + "/frames.json"));
	}

	public boolean isEmpty() {
		return atlas.frameCount() == 0;
	}

	/** индекс кадра для прошедшего времени */
	public int frameAt(float elapsedSeconds) {
		return AvatarClock.frameAt(elapsedSeconds, frameTime, atlas.frameCount());
	}

	public TextureRegion frame(int index) {
		return atlas.frame(index);
	}

	public int offsetX(int index) {
		return atlas.offsetX(index);
	}

	public int offsetY(int index) {
		return atlas.offsetY(index);
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	@Override
	public void dispose() {
		atlas.dispose();
	}
}
