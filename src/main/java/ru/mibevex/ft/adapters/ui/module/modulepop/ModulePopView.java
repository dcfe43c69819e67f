package ru.mibevex.ft.adapters.ui.module.modulepop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.domain.usecase.ModulePopUseCase;

/**
 * One splash: the paper with its card, and the bars over the screen.
 *
 * <p>This class is the player. The splash ends once the paper has burnt and the bars are withdrawn; the module
 * is told from here then.
 */
public final class ModulePopView extends Group
{
	private final ModulePopUseCase modulePop;
	/** Run when the splash ends. */
	private final Runnable remove;

	private final ModulePopMotion motion = new ModulePopMotion();
	private final ModulePopCards cards;

	private final TextureRegion scroll;
	private final TextureRegion roller;
	private final TextureRegion fire;
	private final TextureRegion white;

	private final Art art;
	/** The card belonging to the module on the paper, recreated for every splash. */
	private Actor card;
	private final Button close;

	/** The corner of the Flash view, in the stage's own pixels. */
	private float viewLeft, viewBottom;

	/** Whether a splash is running. */
	private boolean playing;
	/** Set once the module is gone; it is then no longer told of the closing. */
	private boolean releasing;
	/** The batch colour kept while the art draws, so as not to allocate one each frame. */
	private final Color saved = new Color();
	/** The module the splash is showing. */
	private int moduleId = -1;
	/** Whether the module has been told the splash closed. */
	private boolean told;


	public ModulePopView(UiAssets assets, UiSkin sans, ModulePopUseCase modulePop, Runnable remove)
	{
		this.modulePop = modulePop;
		this.remove = remove;

		cards = new ModulePopCards(assets);

		scroll = assets.region("modulepop", "scroll");
		roller = assets.region("modulepop", "roller");
		fire = assets.region("modulepop", "fire");
		white = sans.skin().getRegion("white");

		// Only the children take touches. The group itself lets touches through to whatever lies
		// under it.
		setTouchable(Touchable.childrenOnly);
		// the art draws in stage coordinates, so the group applies no transform of its own.
		setTransform(false);

		art = new Art();
		art.setTouchable(Touchable.disabled);
		addActor(art);

		close = new Button(sans.skin(), "close");
		close.setName("close");
		close.setSize(36, 35);
		close.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The x hides only if the closing actually started. A click while the bars are
				// still coming in does nothing.
				if (motion.requestClose()) close.setVisible(false);
			}
		});
		close.setVisible(false);
		addActor(close);

		// A default size until the owner calls place with the real area.
		place(1250, 650);
	}


	/** Lays the splash out over an area of the given size. */
	public void place(float stageWidth, float stageHeight)
	{
		setBounds(0, 0, stageWidth, stageHeight);
		viewLeft = ModulePopGeometry.viewLeft(stageWidth);
		viewBottom = ModulePopGeometry.viewBottom(stageHeight);

		art.setBounds(0, 0, stageWidth, stageHeight);

		close.setPosition(viewLeft + 340, viewBottom + ModulePopGeometry.flip(211, 20, 35));

		placeCard();
	}


	/** Starts the splash of a module. */
	public void show(int moduleId, String cardImage)
	{
		this.moduleId = moduleId;
		playing = true;
		told = false;
		releasing = false;

		motion.restart();

		// The card of an earlier splash is taken off first. If cards.card gives none, the splash
		// runs without a card.
		if (card != null) card.remove();
		card = cards.card(moduleId, cardImage);

		if (card != null)
		{
			card.setVisible(false); // it shows up once the paper has opened.
			addActorBefore(close, card); // above the paper, below the x.
			placeCard();
		}

		close.setVisible(false); // the x comes out with the paper, a moment after the splash begins.
	}


	public int moduleId()
	{
		// -1 whenever no splash is running, even though the last module id is kept.
		return playing ? moduleId : -1;
	}


	/** The module is gone: the splash plays on, but the module is not told when it closes. */
	public void release()
	{
		releasing = true;
	}


	public float elapsed()
	{
		return motion.elapsed();
	}


	@Override
	public void act(float delta)
	{
		super.act(delta);

		if (!playing) return;

		motion.advance(delta);
		close.setVisible(motion.closeButtonShown());
		if (card != null) card.setVisible(motion.cardShown());

		if (motion.done()) finish();
	}


	private void finish()
	{
		// playing is cleared before remove runs. If remove takes the group off the stage, setStage
		// then does not tell the module, and tell() below does so once.
		playing = false;

		remove.run();
		tell();
	}


	/** Tells the module once that its splash closed, unless it has been released. */
	private void tell()
	{
		if (told || releasing) return;

		told = true;
		modulePop.close(moduleId);
	}


	@Override
	protected void setStage(Stage stage)
	{
		// Worked out before super.setStage, since afterwards getStage() returns the new stage. It
		// is only true when going from a stage to none.
		boolean leaving = stage == null && getStage() != null;

		super.setStage(stage);

		if (!leaving || !playing) return;

		// leaving the stage in the middle of a splash still tells the module.
		tell();
	}


	private void placeCard()
	{
		if (card == null) return;

		card.setPosition(viewLeft + 41,
			viewBottom + ModulePopGeometry.flip(211, 64, card.getHeight()));
	}


	/** The paper itself, the two bars and both fires, drawn by hand rather than as actors of their own. */
	private final class Art extends Actor
	{
		/** Far enough away to leave a side of a part unclipped. */
		private static final float FAR = 10000;

		@Override
		public void draw(Batch batch, float parentAlpha)
		{
			// The batch colour is changed below and restored at the end, so later actors draw
			// untinted.
			saved.set(batch.getColor());
			float alpha = getColor().a * parentAlpha;

			// The bars are drawn first, so the paper and the fires lie over them.
			drawBars(batch, alpha);

			if (motion.scrollShown())
			{
				if (motion.burning())
					drawClosing(batch, alpha, motion.closeFrame());
				else
					drawOpening(batch, alpha, motion.openFrame());
			}

			batch.setColor(saved);
		}


		/** The two black bars over the top and the bottom of the area. */
		private void drawBars(Batch batch, float alpha)
		{
			float shown = motion.barsShown();
			if (shown <= 0) return;

			batch.setColor(0, 0, 0, 0.92f * alpha);

			float width = getWidth();
			batch.draw(white, getX(), getY() + ModulePopGeometry.topBarBottom(getHeight(), shown), width, 100);
			batch.draw(white, getX(), getY() + ModulePopGeometry.bottomBarBottom(shown), width, 100);
		}


		/** The opening: the paper revealed downwards, the glow over it, and the roller at its edge. */
		private void drawOpening(Batch batch, float alpha, float frame)
		{
			float reveal = ModulePopMotion.openReveal(frame);
			batch.setColor(1, 1, 1, alpha);

			// The paper is clipped only at the bottom, at the depth it has unrolled to.
			part(batch, scroll, 0, 0, 0, 0, false, -FAR, -FAR, FAR, reveal);

			float glow = ModulePopMotion.openGlow(frame);
			if (glow > 0) // a yellow glow over the revealed paper.
			{
				batch.setColor(1, ModulePopMotion.openGlowGreen(frame), 0, glow * alpha);
				// The glow is cut at the revealed depth, so it never lies over paper that is not
				// shown yet.
				fill(batch, ModulePopMotion.GLOW_LEFT, ModulePopMotion.GLOW_TOP,
					ModulePopMotion.GLOW_RIGHT, Math.min(ModulePopMotion.GLOW_BOTTOM, reveal));
				// Back to white, so the roller drawn next is not tinted yellow.
				batch.setColor(1, 1, 1, alpha);
			}

			// drawn last, over the paper.
			part(batch, roller, 0, ModulePopMotion.openRoller(frame), 0, 0, false,
				-FAR, -FAR, FAR, FAR);
		}


		/** The burning: the clipped paper and roller, and the two fires, the right one mirrored. */
		private void drawClosing(Batch batch, float alpha, float frame)
		{
			float dx = ModulePopMotion.CLOSE_OFFSET_X, dy = ModulePopMotion.CLOSE_OFFSET_Y;
			batch.setColor(1, 1, 1, alpha);

			if (ModulePopMotion.closeScrollShown(frame))
			{
				// The closing offset shifts the clip window by the same amount as the parts, so
				// they stay lined up.
				float left = ModulePopMotion.clipLeft(frame) + dx;
				float top = ModulePopMotion.clipTop(frame) + dy;
				float right = ModulePopMotion.clipRight(frame) + dx;
				float bottom = ModulePopMotion.clipBottom(frame) + dy;

				float reveal = ModulePopMotion.closeReveal(frame) + dy;

				part(batch, scroll, dx, dy, 0, 0, false, left, top, right, Math.min(bottom, reveal));
				// The roller is cut by the window but not by the reveal, so it stays whole at the
				// paper's edge.
				part(batch, roller, dx, ModulePopMotion.closeRoller(frame) + dy, 0, 0, false, left, top, right, bottom);
			}

			if (ModulePopMotion.leftFireShown(frame))
				drawFire(batch, ModulePopMotion.leftFireX(frame) + dx, ModulePopMotion.leftFireY(frame) + dy,
					ModulePopMotion.leftFireScale(frame), false);

			if (ModulePopMotion.rightFireShown(frame))
				drawFire(batch, ModulePopMotion.rightFireX(frame) + dx, ModulePopMotion.rightFireY(frame) + dy,
					ModulePopMotion.rightFireScale(frame), true);
		}


		/** Places the flame so that, at whatever size it is drawn, its source lands on the given point. */
		private void drawFire(Batch batch, float x, float y, float scale, boolean flipped)
		{
			float width = scale * ModulePopMotion.FIRE_WIDTH;
			float height = scale * ModulePopMotion.FIRE_HEIGHT;

			// The source is mirrored along with the picture. For example, 170 − 116.5 = 53.5 from
			// the left.
			float coreX = flipped ? ModulePopMotion.FIRE_WIDTH - ModulePopMotion.FIRE_CORE_X
				: ModulePopMotion.FIRE_CORE_X;

			part(batch, fire, x - coreX * scale, y - ModulePopMotion.FIRE_CORE_Y * scale, width, height, flipped,
				-FAR, -FAR, FAR, FAR);
		}


		/** Draws a region, stretched to the given size when one is given, cut to the clip window, with the
		 *  matching part of the texture taken. */
		private void part(Batch batch, TextureRegion region, float x, float y, float width, float height,
			boolean flipped, float clipLeft, float clipTop, float clipRight, float clipBottom)
		{
			float left = x;
			float top = y;
			// A width or height of 0 means the region's own size.
			float right = left + (width > 0 ? width : region.getRegionWidth());
			float bottom = top + (height > 0 ? height : region.getRegionHeight());

			float clippedLeft = Math.max(left, clipLeft);
			float clippedRight = Math.min(right, clipRight);
			float clippedTop = Math.max(top, clipTop);
			float clippedBottom = Math.min(bottom, clipBottom);

			// Nothing is left to draw. This also keeps the divisions below off a part of zero
			// size.
			if (clippedRight <= clippedLeft || clippedBottom <= clippedTop) return;

			float u0_left = (clippedLeft - left) / (right - left);
			float u0_right = (clippedRight - left) / (right - left);
			// For example, a clip covering 25..75 of a 100-wide part takes u from 0.25 to 0.75.
			// Flipped, it takes u from 0.75 to 0.25, which mirrors the picture.
			if (flipped)
			{
				u0_left = 1 - u0_left;
				u0_right = 1 - u0_right;
			}

			float v0_top = (clippedTop - top) / (bottom - top);
			float v0_bottom = (clippedBottom - top) / (bottom - top);

			float u = region.getU(), u2 = region.getU2();
			float v = region.getV(), v2 = region.getV2();

			float partU = u + (u2 - u) * u0_left;
			float partU2 = u + (u2 - u) * u0_right;
			// The v values go bottom edge first, because the quad is placed by its bottom edge.
			float partV = v + (v2 - v) * v0_bottom;
			float partV2 = v + (v2 - v) * v0_top;

			// Flash y runs down, so the part is placed by its bottom edge.
			batch.draw(region.getTexture(), stageX(clippedLeft), stageY(clippedBottom),
				clippedRight - clippedLeft, clippedBottom - clippedTop,
				partU, partV, partU2, partV2);
		}


		/** A plain quad in the batch colour. */
		private void fill(Batch batch, float left, float top, float right, float bottom)
		{
			if (right <= left || bottom <= top) return;

			batch.draw(white, stageX(left), stageY(bottom), right - left, bottom - top);
		}


		private float stageX(float flashX)
		{
			return getX() + viewLeft + flashX;
		}


		private float stageY(float flashY)
		{
			// The Flash view is 211 high with y running down. For example, Flash y 0 lands at
			// viewBottom + 211, and 211 lands at viewBottom.
			return getY() + viewBottom + 211 - flashY;
		}
	}
}
