/*
 * Shows a canoe passenger in the avatar's war-idle action at 0.62 scale, using a Spine figure when
 * there is one and a frame atlas otherwise. select switches the action, update either steps the
 * Spine figure or loads the atlas once its file is ready, and draw places the figure with its feet
 * at the given point.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import java.util.Collections;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;

/** Пассажир каноэ: боевая стойка аватара в Spine или покадровой анимации, в уменьшенном виде. */
final class CanoeRider implements Disposable {
	/** Масштаб фигуры пассажира. */
	private static final float SCALE = 0.62f;

	private final Matrix4 previous = new Matrix4();
	private final Matrix4 transform = new Matrix4();

	private final AssetSource assets;
	private final BattleAvatarSpine spines;
	private AvatarAtlas atlas;
	private BattleAvatarSpine.Figure figure;
	private AvatarAction action = AvatarAction.NONE;
	private float elapsed;

	CanoeRider(AssetSource assets) {
		this.assets = assets;
		this.spines = new BattleAvatarSpine(assets);
	}

	void select(AvatarConfig avatar) {
		AvatarAction wanted = avatar == null ? AvatarAction.NONE : avatar.warIdle();
		// Same action path means nothing changes, so calling this every frame does not restart the
		// animation.
		if (wanted.path().equals(action.path())) return;
		if (atlas != null) atlas.dispose();
		atlas = null;
		elapsed = 0;
		action = wanted;
		figure = spines.figure(avatar);
		spines.start(Collections.singletonList(action.path()));
		if (figure != null) figure.play(action, true);
	}

	void update(float dt) {
		elapsed += dt;
		if (figure != null) {
			spines.step();
			figure.update(dt);
			return;
		}
		// The frame atlas is loaded only when there is no Spine figure, the action is built and
		// its asset is ready.
		if (atlas == null && action.built() && assets.ready(action.path()))
			atlas = AvatarAtlas.load(action.path());
	}

	/** Рисует фигуру с опорой в точке (footX, footY). */
	void draw(Batch batch, float footX, float footY, float alpha) {
		if (figure != null) {
			previous.set(batch.getTransformMatrix());
			// Translating to the feet and then scaling lets the figure draw at the origin at
			// reduced size.
			transform.set(previous).translate(footX, footY, 0f).scale(SCALE, SCALE, 1f);
			batch.setTransformMatrix(transform);
			figure.draw(batch, 0, 0f, 0f, false, alpha);
			// Puts the caller's matrix back so later drawing is not shifted or scaled.
			batch.setTransformMatrix(previous);
			return;
		}
		if (atlas == null || atlas.frameCount() <= 0) return;
		int frame = AvatarClock.frameAt(elapsed, action.frameTime(), atlas.frameCount());
		TextureRegion grid = atlas.frame(frame);
		batch.setColor(1f, 1f, 1f, alpha);
		batch.draw(grid,
			atlas.offsetX(frame) * SCALE + footX,
			footY - (atlas.offsetY(frame) + grid.getRegionHeight()) * SCALE,
			grid.getRegionWidth() * SCALE,
			grid.getRegionHeight() * SCALE);
		// Resets the batch tint so the alpha does not carry over to later draws.
		batch.setColor(1f, 1f, 1f, 1f);
	}

	@Override
	public void dispose() {
		if (atlas != null) atlas.dispose();
		spines.dispose();
	}
}
