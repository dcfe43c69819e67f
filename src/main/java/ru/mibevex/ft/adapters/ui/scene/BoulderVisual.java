/*
 * Draws a boss's boulders: the rock while it is held or in the air, a two-line countdown warning
 * before the throw, and then the landing effect, which is handed to BoulderImpactVisual. prepare
 * loads the rock texture with a 2-second retry and also drives the impact loader. flight uses the
 * server time from combat for every position. The rock follows the boulder's own path unless the
 * mob visual gives a hand anchor. With an anchor, the rock sits in the hand before launch and
 * flies from the hand to the target after it.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.LocationBoulder;

/** Булыжник босса: предупреждение до броска, сам камень в полёте и эффект попадания. */
final class BoulderVisual {
	static final String IMAGE = "mob/obsidian-boulder/boulder.png";
	private final AssetSource fs;
	private final BoulderImpactVisual impacts;
	private Texture rock;
	private TextureRegion rockRegion;
	private float retrySeconds;
	private final GlyphLayout layout = new GlyphLayout();
	/**
	 * Reused output for the anchor lookups, so no vector is allocated per boulder.
	 */
	private final Vector2 hand = new Vector2();

	BoulderVisual(AssetSource fs) { this.fs = fs; impacts = new BoulderImpactVisual(fs); }
	void prepare(float deltaSeconds, boolean available) {
		retrySeconds = Math.max(0, retrySeconds - deltaSeconds);
		// The impact effect loads on its own schedule, whatever the rock's cooldown.
		impacts.prepare(deltaSeconds, available);
		if (!available || retrySeconds > 0) return;
		if (rock == null && fs.fileReady(IMAGE) && Gdx.files.internal(IMAGE).exists()) {
			try {
				rock = SheetTextures.open(IMAGE);
				rockRegion = new TextureRegion(rock);
				rock.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			} catch (RuntimeException ex) {
				retrySeconds = 2f;
				Gdx.app.error("map", "Не удалось загрузить булыжник", ex);
			}
		}
	}

	void flight(SpriteBatch batch, BitmapFont hudFont, LocationCombatUseCase combat, SpineMob mobs,
		int mapHeight, float mapScale, float screenCenterX, float warningY, float viewWidth) {
		if (combat == null) return;
		long now = combat.serverTime();
		float rootColor = batch.getPackedColor();
		for (LocationBoulder boulder : combat.boulders()) {
			// Landed boulders are drawn only as impacts.
			if (now >= boulder.impactAt) continue;
			if (rock != null) {
				float t = boulder.progress(now);
				float size = 110f * mapScale;
				// Drop from 340 map units down to 0, plus an arc that peaks at 90 mid-flight; at t
				// 0.5 the lift is 170 + 90 = 260 units times mapScale.
				float lift = ((1 - t) * 340f + (float) Math.sin(t * Math.PI) * 90f) * mapScale;
				float x = boulder.x(now) * mapScale;
				float y = mapHeight - boulder.y(now) * mapScale + lift;
				if (now < boulder.launchAt && mobs != null
					&& combat.find(boulder.boss) != null
					&& mobs.boulderAnchor(combat.find(boulder.boss), mapHeight, mapScale, hand)) {
					// Before launch the rock is held in the hand, raised by a quarter of its size.
					x = hand.x; y = hand.y + size * 0.25f;
				} else if (mobs != null && mobs.boulderReleaseAnchor(boulder, mapHeight, mapScale, hand)) {
					// После броска камень летит от руки босса к месту падения.
					x = hand.x + (boulder.toX * mapScale - hand.x) * t;
					y = (mapHeight - boulder.toY * mapScale - (hand.y + size * 0.25f)) * t
						+ (hand.y + size * 0.25f)
						+ mapScale * 90f * (float) Math.sin(t * Math.PI);
				}
				batch.setColor(Color.WHITE);
				batch.draw(rockRegion, x - size / 2, y - size / 2, size / 2, size / 2,
					size, size, 1, 1, now < boulder.launchAt ? 0f : boulder.rotation(now));
			}
			float warning = boulder.warningScale(now);
			// A warning scale of zero hides the text for this boulder.
			if (warning == 0f) continue;
			String target = boulder.targetName.isEmpty() ? boulder.target.id : boulder.targetName;
			String line1 = "Босс бросает булыжник в: " + target;
			// Rounds up to whole seconds with a minimum of 1: 1500 ms left gives (1500 + 999) /
			// 1000 = 2 s, and 0 ms gives 1 s.
			String line2 = "Бросок через " + Math.max(1L, (boulder.launchAt - now + 999L) / 1000L) + " с. Отбегайте!";
			Color font = new Color(hudFont.getColor());
			float sx = hudFont.getData().scaleX;
			float sy = hudFont.getData().scaleY;
			layout.setText(hudFont, line1);
			// Scales the first line, plus 12% slack, to fit the view width minus 80, capped at
			// 1.5, then multiplies by the warning scale; with view 800 and text width 400 that is
			// min(1.5, 720 / 448) = 1.5.
			float fit = Math.min(1.5f, (viewWidth - 80f) / Math.max(1f, layout.width * 1.12f)) * warning;
			hudFont.getData().setScale(sx * fit, sy * fit);
			hudFont.setColor(1f, 0.5f, 0.16f, 1f);
			SceneText.centeredOutlined(batch, hudFont, line1, screenCenterX, warningY, 2);
			SceneText.centeredOutlined(batch, hudFont, line2, screenCenterX,
				warningY - hudFont.getLineHeight() - 5f, 2);
			// Restores the shared HUD font's scale and color for other text.
			hudFont.getData().setScale(sx, sy);
			hudFont.setColor(font);
		}
		// Restores the batch color that the rock drawing set to white before the impacts are
		// drawn.
		batch.setPackedColor(rootColor);
		impacts.draw(batch, combat, mapHeight, mapScale);
	}

	void dispose() { if (rock != null) rock.dispose(); impacts.dispose(); }
}
