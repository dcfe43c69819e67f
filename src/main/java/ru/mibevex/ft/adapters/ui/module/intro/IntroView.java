package ru.mibevex.ft.adapters.ui.module.intro;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.UiFontScope;

/**
 * Full-window intro cutscene: plays the shared {@link IntroScript} timeline over a black backdrop,
 * burns in its text items with glow halos and calls {@code onFinished} once it ends or is skipped.
 *
 * <p>SPACE or a click/touch requests a skip. While {@code held} reports a skip key held right now,
 * the timeline freezes and any pending skip is dropped.
 */
public final class IntroView extends PackWindow implements Disposable, UiFontScopes.FontActor {

   /** The intro timeline, read from the internal files. */
   static final String SCRIPT = "ui/cg/intro-script.json";

   /** The cutscene art pack. */
   public static final String PACK = "cg";

   /** Story-text font file. */
   private static final String STORY_FONT = "font/ui27.fnt";

   /**
    * The font size the script's text sizes are relative to: each item scales by its own size over
    * this.
    */
   private static final float STORY_FONT_SIZE = 27f;

   /** Halo ring offsets, as fractions of the glow blur radius. */
   private static final float[] HALO_RINGS = {0.15f, 0.30f, 0.45f};

   /** Sample directions on each halo ring. */
   private static final int HALO_DIRECTIONS = 12;

   /** Per-stamp halo weight, before it is divided by the blur radius. */
   private static final float HALO_WEIGHT = 0.3f;

   /** Alpha share of the inner glow halo relative to the text. */
   private static final float INNER_GLOW_SHARE = 0.5f;

   /** The longest time step per act, so hitches don't make the cutscene lurch. */
   private static final float MAX_STEP = 0.06666667f;

   private final Runnable onFinished;
   private final BooleanSupplier held;
   private final IntroScript script;
   private final Drawable black;

   /** Picture drawables by their source name, resolved once. */
   private final Map<String, Drawable> pictures = new HashMap<>();

   /** The burned-in text caches, one per text item, keyed by the text id (the layer's source). */
   private final Map<String, BitmapFontCache> texts = new HashMap<>();

   /** Each text item's colour. */
   private final Map<String, Color> textColors = new HashMap<>();

   /** The story font currently typeset into the caches. */
   private BitmapFont appliedFont;
   private final Color hintColor;

   /** The skip hint line, typeset once and redrawn every frame. */
   private BitmapFontCache hint;

   /** Unit vectors of the halo sample directions, evenly spread around the circle. */
   private final float[] haloCos = new float[HALO_DIRECTIONS];
   private final float[] haloSin = new float[HALO_DIRECTIONS];

   /** Seconds played on the intro's own timeline. */
   private float time;

   private boolean skipRequested;
   private boolean playing;
   private final IntroScript.Pose pose = new IntroScript.Pose();
   private final IntroScript.Pose glowPose = new IntroScript.Pose();
   private final IntroScript.Glow glow = new IntroScript.Glow();

   /**
    * Loads the script, the pictures and the story texts and installs the input handling.
    *
    * @param ui         the UI skin — the art pack and the white fill
    * @param onFinished called once when the intro ends, naturally or by skipping
    * @param held       asks whether a skip key is held right now; while it is, the intro freezes and
    *                   drops pending skips
    */
   public IntroView(UiSkin ui, Runnable onFinished, BooleanSupplier held) {
      super(ui, PACK, null, null);
      this.onFinished = onFinished;
      this.held = held;
      script = IntroScriptJson.read(Gdx.files.internal(SCRIPT));
      // Without a transform, draw() offsets everything by getX()/getY() itself.
      setTransform(false);
      black = ui.skin().newDrawable("white", Color.BLACK);

      // Register the picture drawables of the image layers, including their glow pictures.
      for (IntroScript.Layer layer : script.layers()) {
         if (layer.kind() == IntroScript.Kind.IMAGE) {
            picture(layer.source());
            if (layer.glowPicture() != null) {
               picture(layer.glowPicture());
            }
         }
      }

      // The story font with linear filtering on its pages; every text item is typeset once.
      storyFont = UiFonts.open(STORY_FONT);
      appliedFont = storyFont;
      for (TextureRegion page : storyFont.getRegions()) {
         page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      }
      for (Map.Entry<String, IntroScript.Text> entry : script.texts().entrySet()) {
         IntroScript.Text text = entry.getValue();
         texts.put(entry.getKey(), typeset(storyFont, STORY_FONT_SIZE, text));
         textColors.put(entry.getKey(), rgb(text.color()));
      }
      IntroScript.Hint pressSpace = script.hint();
      hint = typesetHint(storyFont, pressSpace);
      hintColor = rgb(pressSpace.color());

      // The halo directions: HALO_DIRECTIONS evenly spread around the circle, computed ONCE.
      for (int i = 0; i < HALO_DIRECTIONS; i++) {
         // The 12 directions are 30° apart, so i = 3 gives π/2.
         double angle = 2 * Math.PI * i / HALO_DIRECTIONS;
         haloCos[i] = (float) Math.cos(angle);
         haloSin[i] = (float) Math.sin(angle);
      }

      // SPACE or a click/touch requests a skip; while the intro plays, key events are consumed.
      addListener(new InputListener() {
         @Override
         public boolean keyDown(InputEvent event, int keycode) {
            if (keycode == Input.Keys.SPACE) {
               skipRequested = true;
            }
            // Keys are consumed only while playing. A SPACE pressed earlier is cleared by play().
            return playing;
         }

         @Override
         public boolean keyTyped(InputEvent event, char character) {
            return playing;
         }

         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            skipRequested = true;
            // Touches are always consumed, even when not playing.
            return true;
         }
      });
   }

   private void picture(String name) {
      // Layers that share a picture resolve it only once.
      if (!pictures.containsKey(name)) {
         pictures.put(name, ui.image(PACK, name));
      }
   }

   /** Starts the cutscene from the beginning. */
   public void play() {
      time = 0f;
      // Clears any skip requested before this run began.
      skipRequested = false;
      playing = true;
   }

   public boolean playing() {
      return playing;
   }

   /** Moves the timeline straight to the given moment. */
   public void seek(float seconds) {
      // Not clamped. A moment past the end finishes on the next act, and draw shows the last frame
      // meanwhile.
      time = seconds;
   }

   private void finish() {
      // Guards the callback, so onFinished runs at most once per play().
      if (!playing) {
         return;
      }
      playing = false;
      onFinished.run();
   }

   /** Takes the keyboard focus when added to a stage. */
   @Override
   protected void setStage(Stage stage) {
      super.setStage(stage);
      if (stage != null) {
         // Keyboard focus is needed for keyDown to reach the listener.
         stage.setKeyboardFocus(this);
      }
   }

   @Override
   public void act(float delta) {
      super.act(delta);
      // With no stage the timeline does not advance.
      if (!playing || getStage() == null) {
         return;
      }
      if (held.getAsBoolean()) {
         // While a skip key is held, the timeline freezes and a pending skip is dropped.
         skipRequested = false;
         return;
      }
      // Clamp the step so a long frame does not jump the timeline.
      time += Math.min(delta, MAX_STEP);
      // A skip ends the intro on the first unfrozen step after it was requested.
      if (skipRequested || script.finished(time)) {
         finish();
      }
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      // Clamping to the end holds the last frame once time overshoots it, by up to one step or
      // through seek().
      float frame = IntroScript.frameAt(Math.min(time, script.endSeconds()));
      float ox = getX();
      float oy = getY();
      float h = script.height();

      // The backdrop and pictures fade with the parent alpha.
      batch.setColor(1f, 1f, 1f, parentAlpha);
      black.draw(batch, ox, oy, getWidth(), getHeight());

      // The actor's y is the bottom of the script's height; layer coordinates run down from the top.
      float originX = ox;
      float originY = oy + h;

      List<IntroScript.Layer> layers = script.layers();
      for (int i = 0; i < layers.size(); i++) {
         IntroScript.Layer layer = layers.get(i);
         if (!layer.visible(frame)) {
            continue;
         }
         layer.pose(frame, pose);
         IntroScript.Clip clip = layer.clip();
         if (clip != null) {
            batch.flush(); // the earlier layers must not be clipped
            // Clip edges are top-down like the layers, so the bottom edge is originY - y1. With a
            // height of 720, oy 0 and y0..y1 = 10..60, the box starts at y 660 and is 50 tall.
            if (!clipBegin(originX + clip.x0(),
                  originY - clip.y1(),
                  clip.x1() - clip.x0(),
                  clip.y1() - clip.y0())) {
               // A false clipBegin pushes no clip, so this must skip clipEnd as well as the
               // drawing.
               continue; // empty clip area — nothing to draw
            }
         }
         if (layer.kind() == IntroScript.Kind.IMAGE) {
            drawImage(batch, layer, frame, originX, originY, parentAlpha);
         } else {
            drawText(batch, layer, frame, originX, originY, parentAlpha);
         }
         if (clip != null) {
            // Flushes before clipEnd so this layer's batched sprites are still cut by its clip.
            batch.flush();
            clipEnd();
         }
      }
      // The skip hint, drawn over all layers.
      hint.setColors(hintColor.r, hintColor.g, hintColor.b, parentAlpha);
      // The hint's cache already holds its right-aligned offsets, so it is placed at the layer
      // origin.
      hint.setPosition(Math.round(originX), Math.round(originY));
      hint.draw(batch);
      batch.setColor(Color.WHITE);
   }

   private void drawImage(
         Batch batch, IntroScript.Layer layer, float frame,
         float ox, float oy, float parentAlpha) {
      float alpha = pose.alpha() * parentAlpha;
      if (layer.glowPicture() != null && layer.glow(frame, glow)) {
         // The glow picture goes under the art, placed from the layer's pose and tinted in the glow colour.
         script.glowPicture(layer.glowPicture()).place(pose, glowPose);
         // Glow strengths above 1 are capped, so the glow never outshines the layer alpha.
         batch.setColor(glow.r(), glow.g(), glow.b(), Math.min(1f, glow.strength()) * alpha);
         drawPicture(batch, pictures.get(layer.glowPicture()), glowPose, layer.flipX(), ox, oy);
      }
      // The colour is reset so the art is not tinted by the glow.
      batch.setColor(1f, 1f, 1f, alpha);
      drawPicture(batch, pictures.get(layer.source()), pose, layer.flipX(), ox, oy);
   }

   /**
    * Draws a picture at its pose; the pose's y runs down from {@code oy}. A flipped picture is drawn
    * mirrored within the same box.
    */
   private static void drawPicture(Batch batch, Drawable picture, IntroScript.Pose at, boolean flipX,
         float ox, float oy) {
      float x = ox + at.x();
      // Converts the top-down pose to a bottom-left corner. With oy 720, y 100 and h 50, the
      // picture is drawn from 570.
      float y = oy - at.y() - at.h();
      if (flipX) {
         // A negative width from the right edge mirrors the picture inside the same box.
         picture.draw(batch, x + at.w(), y, -at.w(), at.h());
      } else {
         picture.draw(batch, x, y, at.w(), at.h());
      }
   }

   /** Draws a typeset text item with its halos. */
   private void drawText(
         Batch batch, IntroScript.Layer layer, float frame,
         float ox, float oy, float parentAlpha) {
      BitmapFontCache cache = texts.get(layer.source());
      float x = ox + pose.x();
      float y = oy - pose.y();
      float alpha = pose.alpha() * parentAlpha;

      IntroScript.Glow inner = layer.innerGlow();
      if (layer.glow(frame, glow)) {
         // With an inner glow, the outer halo is drawn at double alpha.
         halo(batch, cache, x, y, glow, inner == null ? alpha : 2f * alpha);
      }
      if (inner != null) {
         // The inner glow: the same halo at a share of the text alpha.
         halo(batch, cache, x, y, inner, alpha * INNER_GLOW_SHARE);
      }
      // halo() left its own colour and a shifted position in the shared cache, so both must be set
      // again here.
      Color color = textColors.get(layer.source());
      cache.setColors(color.r, color.g, color.b, alpha);
      // A whole-pixel origin keeps the glyphs sharp.
      cache.setPosition(Math.round(x), Math.round(y));
      cache.draw(batch);
   }

   /**
    * Re-stamps the text in the glow colour on the ring samples. The ring radii follow the blur; the
    * strength per stamp is divided by the blur.
    */
   private void halo(Batch batch, BitmapFontCache cache, float x, float y, IntroScript.Glow of,
         float alpha) {
      // A blur below 1 counts as 1, so a zero blur cannot divide by zero.
      float radius = Math.max(1f, of.blur());
      // Weight per stamp: strength 1, blur 6 and alpha 1 give 1 * 0.3 / 6 = 0.05 on each of the 36
      // stamps. Capped at 1.
      float stamp = Math.min(1f, of.strength() * HALO_WEIGHT / radius * alpha);
      cache.setColors(of.r(), of.g(), of.b(), stamp);
      for (float ring : HALO_RINGS) {
         float reach = radius * ring; // the stamp shift = the ring radius from the centre
         for (int i = 0; i < HALO_DIRECTIONS; i++) {
            cache.setPosition(Math.round(x + haloCos[i] * reach), Math.round(y + haloSin[i] * reach));
            cache.draw(batch);
         }
      }
   }

   private final BitmapFont storyFont;

   /** Re-typesets all texts when the resolved interface font changes. */
   @Override
   public void applyFonts(UiFontService fonts) {
      // When nothing else is resolved, the story font is kept.
      BitmapFont selected = fonts.resolve(UiFontScope.INTERFACE, storyFont);
      // Fonts are compared by identity, so repeated calls with the same font keep the caches.
      if (selected == appliedFont) {
         return;
      }
      appliedFont = selected;
      for (Map.Entry<String, IntroScript.Text> entry : script.texts().entrySet()) {
         texts.put(entry.getKey(), typeset(selected, STORY_FONT_SIZE, entry.getValue()));
      }
      // Text colours are not font-dependent, so they are kept as they are.
      hint = typesetHint(selected, script.hint());
   }

   /**
    * Typesets one text item line by line at its own size, restoring the font's scale afterwards —
    * the font is shared by all caches.
    */
   private static BitmapFontCache typeset(BitmapFont font, float fontSize,
         IntroScript.Text text) {
      // Integer positions keep the glyphs on whole pixels.
      BitmapFontCache cache = new BitmapFontCache(font, true);
      BitmapFont.BitmapFontData data = font.getData();
      float sx = data.scaleX;
      float sy = data.scaleY;
      // The scale is set on the font's shared data; the finally block restores it even when
      // typesetting throws.
      data.setScale(text.size() / fontSize);
      try {
         for (int i = 0; i < text.lineCount(); i++) {
            typesetLine(font, cache, text.line(i), text.indent(i), -text.baseline(i), text.letterSpacing());
         }
      } finally {
         data.setScale(sx, sy);
      }
      return cache;
   }

   /** Typesets the hint right-aligned, so that it ends at {@code endX}. */
   private static BitmapFontCache typesetHint(BitmapFont font, IntroScript.Hint hint) {
      BitmapFontCache cache = new BitmapFontCache(font, true);
      BitmapFont.BitmapFontData data = font.getData();
      float sx = data.scaleX;
      float sy = data.scaleY;
      data.setScale(hint.size() / STORY_FONT_SIZE);
      try {
         float width = 0f;
         String text = hint.text();
         for (int c = 0; c < text.length(); c++) {
            BitmapFont.Glyph glyph = data.getGlyph(text.charAt(c));
            if (glyph != null) {
               // The width sums only the scaled advances, with no kerning and no spacing. With
               // endX 1200 and a width of 150, the line starts at 1050.
               width += glyph.xadvance * data.scaleX;
            }
         }
         typesetLine(font, cache, text, hint.endX() - width, -hint.baseline(), 0f);
      } finally {
         data.setScale(sx, sy);
      }
      return cache;
   }

   /**
    * Places one line glyph by glyph from {@code x}, advancing by each glyph's advance plus the letter
    * spacing; glyphs missing from the font are skipped.
    */
   private static void typesetLine(BitmapFont font, BitmapFontCache cache, String line,
         float x, float baseline, float letterSpacing) {
      BitmapFont.BitmapFontData data = font.getData();
      // Lines are placed from the cap height plus the baseline. Callers pass the baseline negated
      // because y runs down.
      float y = data.capHeight + baseline;
      // One layout, reused for every letter of the line.
      GlyphLayout kerning = new GlyphLayout();
      for (int c = 0; c < line.length(); c++) {
         char letter = line.charAt(c);
         BitmapFont.Glyph glyph = data.getGlyph(letter);
         if (glyph == null) {
            continue;
         }
         if (letter != ' ') {
            // Shift each letter back by where a lone layout of it starts plus its first advance,
            // so the cache's own placement of the single letter is cancelled.
            String keyed = String.valueOf(letter);
            kerning.setText(font, keyed);
            // A letter with no layout run gets no correction.
            float kern = kerning.runs.size == 0 ? 0f
                  : kerning.runs.first().x + kerning.runs.first().xAdvances.first();
            cache.addText(keyed, x - kern, y);
         }
         // Spaces only advance. Missing glyphs neither draw nor advance.
         x += glyph.xadvance * data.scaleX + letterSpacing;
      }
   }

   @Override
   public void dispose() {
      // Only the story font is owned by this view.
      storyFont.dispose();
   }

   private static Color rgb(int rgb) {
      // Reads 0xRRGGBB with opaque alpha, and the top byte is ignored. 0xFF8000 gives (1, 0.502,
      // 0).
      return new Color(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
            (rgb & 0xFF) / 255f, 1f);
   }
}
