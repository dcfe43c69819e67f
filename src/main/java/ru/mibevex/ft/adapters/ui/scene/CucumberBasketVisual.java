/*
 * Draws the cucumber basket with its count, cucumbers flying into it, and a short "Съедено!"
 * label. changed takes basket updates. Mode 1 with a positive amount added starts a flight and a
 * pulse, and mode 2 starts the eaten label. update ages these timers, removes finished flights,
 * and loads both textures with a 2-second retry. draw draws the basket and drawFlights draws the
 * flights and label on top; clear resets the animation state.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.CucumberBasket;

/** Корзина с огурцами и полёт огурцов в неё. */
final class CucumberBasketVisual {
	static final String IMAGE = "continent/cucumber-basket.png";
	static final String CUCUMBER_IMAGE = "continent/cucumber.png";
	/**
	 * Height is two thirds of the width, about 93.3.
	 */
	static final float WIDTH = 140, HEIGHT = 140 * 2f / 3f;
	/** Насколько рисунок корзины опущен ниже её точки на карте. */
	private static final float BELOW_FEET = 13.125f;
	/** Сколько секунд длится полёт одного огурца. */
	private static final float FLIGHT_SECONDS = 0.7f;

	private final AssetSource fs;
	private Texture texture;
	private Texture cucumber;
	private float retrySeconds;
	/**
	 * Seconds left in the 0.4 s size pulse after cucumbers are added.
	 */
	private float pulse;
	private final List<Flight> flights = new ArrayList<>();

	private CucumberBasket eaten;

	private float eatenAge;

	CucumberBasketVisual(AssetSource fs) { this.fs = fs; }
	void changed(CucumberBasket basket) {
		if (basket.mode == 1 && basket.added > 0) {
			flights.add(new Flight(basket));
			// Keeps at most 64 flights, dropping the oldest.
			if (flights.size() > 64) flights.remove(0);
			pulse = 0.4f;
		} else if (basket.mode == 2) {
			eaten = basket;
			eatenAge = 0.6f;
		}
	}

	void update(float deltaSeconds, boolean available) {
		// A negative delta is treated as zero, so timers never run backwards.
		float clamped = Math.max(0, deltaSeconds);
		retrySeconds = Math.max(0, retrySeconds - clamped);
		pulse = Math.max(0, pulse - clamped);
		eatenAge = Math.max(0, eatenAge - clamped);
		if (eatenAge == 0) eaten = null;
		for (Iterator<Flight> it = flights.iterator(); it.hasNext(); ) {
			Flight flight = it.next();
			flight.age += clamped;
			if (flight.age >= FLIGHT_SECONDS) it.remove();
		}
		// Loading is still tried while flights or the eaten label are showing, even when assets
		// are not available.
		if ((!available && eaten == null && flights.isEmpty()) || retrySeconds > 0) return;
		try {
			// Either texture failing starts a cooldown that also delays the other.
			if (texture == null && fs.fileReady(IMAGE)) {
				texture = SheetTextures.open(IMAGE);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			if (cucumber == null && fs.fileReady(CUCUMBER_IMAGE)) {
				cucumber = SheetTextures.open(CUCUMBER_IMAGE);
				cucumber.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		} catch (RuntimeException ex) {
			retrySeconds = 2;
			Gdx.app.error("map", "Не удалось загрузить огурцы", ex);
		}
	}

	void draw(
		SpriteBatch batch, BitmapFont font, GroundShadow shadow, CucumberBasket basket, int mapHeight,
		float mapScale
	) {
		if (basket == null) return;
		float x = MapScale.pixel(basket.x, mapScale);
		float y = mapHeight - MapScale.pixel(basket.y, mapScale);
		// Zoom goes 1 → 1.07 → 1 over the pulse; at pulse 0.2, sin(π / 2) = 1 gives 1.07.
		float zoom = 1f + 0.07f * (float) Math.sin(pulse / 0.4f * Math.PI);
		if (texture != null) {
			shadow.drawMap(batch, x, y + 15);
			// The basket is centered on x, with its bottom 13.125 * zoom below the map point.
			batch.draw(texture, x - WIDTH * zoom / 2f, y - zoom * BELOW_FEET,
				WIDTH * zoom, HEIGHT * zoom);
		}
		// The label is placed 10 px above the top of the unzoomed basket.
		label(batch, font, "Огурцы ×" + basket.count, x, HEIGHT + y - BELOW_FEET + 10, Color.GOLD);
	}

	/** Полёты огурцов и надпись «Съедено!». */
	void drawFlights(SpriteBatch batch, BitmapFont font, int mapHeight, float mapScale) {
		float color = batch.getPackedColor();
		for (Flight flight : flights) {
			CucumberBasket b = flight.change;
			// Flight progress from 0 to 1; the clamp guards an age past the end that has not been
			// removed yet.
			float t = Math.min(1f, flight.age / FLIGHT_SECONDS);
			float x = MapScale.pixel(Math.round(b.fromX + (b.x - b.fromX) * t), mapScale);
			// The arc adds 340 * t * (1 - t), so at t 0.5 the cucumber is 45 + 85 = 130 px above
			// the straight path.
			float y = mapHeight - MapScale.pixel(Math.round(b.fromY + (b.y - b.fromY) * t), mapScale)
				+ 45f + 340f * t * (1 - t); // дуга: выше всего в середине полёта
			// The cucumber shrinks from 48 to 36 px as it nears the basket.
			float size = 48 - 12 * t;
			if (cucumber != null)
				batch.draw(cucumber, x - size / 2f, y - size / 3f, size, 2f * size / 3f);
			if (b.added > 1) label(batch, font, "×" + b.added, x + 22, y, Color.WHITE);
		}
		if (eaten != null) {
			float x = MapScale.pixel(eaten.x, mapScale);
			float y = mapHeight - MapScale.pixel(eaten.y, mapScale);
			// The label rises 30 px as eatenAge falls from 0.6 to 0.
			label(batch, font, "Съедено!", x, 65f + y + (1 - eatenAge / 0.6f) * 30, Color.GOLD);
		}
		batch.setPackedColor(color);
	}

	private static void label(
		SpriteBatch batch, BitmapFont font, String text, float x, float y, Color color
	) {
		// Saves and restores both the font color and the batch color so a colored label does not
		// tint later drawing.
		float alpha = batch.getPackedColor();
		Color fontColor = font.getColor();
		float red = fontColor.r, green = fontColor.g, blue = fontColor.b, opacity = fontColor.a;
		font.setColor(color);
		SceneText.centered(batch, font, text, x, y);
		font.setColor(red, green, blue, opacity);
		batch.setPackedColor(alpha);
	}

	void clear() {
		flights.clear();
		eaten = null;
		pulse = 0;
		eatenAge = 0;
	}

	void dispose() {
		clear();
		if (texture != null) texture.dispose();
		if (cucumber != null) cucumber.dispose();
		texture = null;
		cucumber = null;
		retrySeconds = 0;
	}

	private static final class Flight {
		final CucumberBasket change;
		float age;

		Flight(CucumberBasket change) { this.change = change; }
	}
}
