package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.chat.ChatFaces;
import ru.mibevex.ft.adapters.ui.module.chat.ChatTextLayout;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;

/**
 * Chat bubbles floating over characters in scene space.
 *
 * <p>A bubble is anchored to its actor, so the owner moves it to the actor's current position.
 * The word-wrap is {@link ChatTextLayout}, and the frame is the skin's {@code bubble} ninepatch
 * when there is one.</p>
 *
 * <p>Lifetime is five seconds.</p>
 */
public final class MapBubbles {
    /** Seconds a line hangs over the head. */
    private static final float LIFETIME = 5f;

    /** Character cap per line. */
    private static final int MAX_CHARACTERS = 25;

    /** Padding used when the skin carries no {@code bubble} ninepatch. */
    private static final float PAD_X = 5f;
    private static final float PAD_Y = 5f;

    private final GlyphLayout glyphs = new GlyphLayout();
    private final Metrics metrics = new Metrics();
    private final NinePatch patch;
    private final BitmapFont originalFont;
    /**
     * Keyed by actor id, so each actor has at most one bubble.
     */
    private final Map<String, Bubble> bubbles = new HashMap<>();
    private final UiSkin ui;

    /**
     * Can change through applyFonts. originalFont is always passed as the fallback, so repeated
     * calls don't build on the previous result.
     */
    private BitmapFont font;

    public MapBubbles(final UiSkin ui, final BitmapFont font) {
        this.ui = ui;
        this.font = font;
        originalFont = font;
        patch = ui.skin().has("bubble", TextureRegion.class)
                ? ui.skin().getPatch("bubble")
                : null;
    }

    public void applyFonts(final UiFontService fonts) {
        font = fonts.resolve(UiFontScope.CHAT, originalFont);
    }

    /**
     * Shows {@code line} above the actor, replacing whatever it was saying.
     *
     * @param actorId the actor's stable id
     * @param x       its head centre in screen space
     * @param y       the bottom edge of the bubble in screen space
     */
    public void show(final String actorId, final ChatLine line, final float x, final float y) {
        // Replacing the entry also restarts the five-second lifetime.
        bubbles.put(actorId, new Bubble(line, x, y));
    }

    /** Re-anchors a live bubble to where the actor now stands. No-op when it is not talking. */
    public void move(final String actorId, final float x, final float y) {
        final var bubble = bubbles.get(actorId);
        if (bubble == null) {
            return;
        }
        bubble.x = x;
        bubble.y = y;
    }

    /** Drops every bubble. */
    public void clear() {
        bubbles.clear();
    }

    /** Ages the bubbles, releasing the ones that ran out. */
    public void update(final float delta) {
        final Iterator<Map.Entry<String, Bubble>> it = bubbles.entrySet().iterator();
        while (it.hasNext()) {
            final var bubble = it.next().getValue();
            // delta is in seconds. A bubble is removed once its time reaches zero, so a delta of 5
            // removes a new bubble at once.
            bubble.left -= delta;
            if (bubble.left <= 0f) {
                it.remove();
            }
        }
    }

    /** Draws every bubble. */
    public void draw(final SpriteBatch batch) {
        if (bubbles.isEmpty()) {
            return;
        }
        for (final var bubble : bubbles.values()) {
            draw(batch, bubble);
        }
        // Leave the shared font white for other users.
        font.setColor(Color.WHITE);
    }

    private void draw(final SpriteBatch batch, final Bubble bubble) {
        // Layout runs again every frame with the current font, so a font change re-wraps at once.
        final var result = ChatTextLayout.layout(bubble.line, 0f, metrics, MAX_CHARACTERS);

        // Width is the rightmost piece edge; with no pieces the box is only padding.
        float width = 0f;
        for (final var piece : result.pieces) {
            width = Math.max(width, piece.x + piece.width);
        }
        final float ninePatchLeft = patch == null ? PAD_X : patch.getPadLeft();
        final float ninePatchRight = patch == null ? PAD_X : patch.getPadRight();
        final float ninePatchTop = patch == null ? PAD_Y : patch.getPadTop();
        final float ninePatchBottom = patch == null ? PAD_Y : patch.getPadBottom();
        final float boxW = width + ninePatchLeft + ninePatchRight;
        final float boxH = result.height + ninePatchTop + ninePatchBottom;
        // Centred on x and rounded to whole pixels. Example: x 100, boxW 41 gives 79.5, which
        // rounds to 80. y is the bottom edge.
        final float boxX = Math.round(bubble.x - boxW * 0.5f);
        final float boxY = Math.round(bubble.y);

        if (patch != null) {
            // Reset any tint so the ninepatch is drawn untinted.
            batch.setColor(Color.WHITE);
            patch.draw(batch, boxX, boxY, boxW, boxH);
        }

        // Piece y counts down from the inner top edge; py is the piece's bottom edge.
        final float textTop = boxY + boxH - ninePatchTop;
        for (final var piece : result.pieces) {
            final float px = boxX + ninePatchLeft + piece.x;
            final float py = textTop - piece.y - piece.height;
            if (piece.isInline()) {
                drawInline(batch, piece.inline, px, py);
            } else {
                font.setColor(Color.WHITE);
                // Same vertical offset as Metrics.baseline(), so drawn text sits where the layout
                // measured it.
                font.draw(batch, piece.text, px, py + font.getCapHeight()
                        + (metrics.lineHeight() - font.getCapHeight()) * 0.5f);
            }
        }
    }

    // Inline kind 0 is a face, kind 1 an item label.
    private void drawInline(final SpriteBatch batch, final ChatInline inline, final float x, final float y) {
        // A missing face draws nothing and measures 0 wide. Kinds other than 0 and 1 draw nothing.
        if (inline.kind == 0) {
            final var face = ChatFaces.region(ui, inline.faceName, 0f);
            if (face != null) {
                batch.setColor(Color.WHITE);
                batch.draw(face, x + 1f, y);
            }
            return;
        }
        if (inline.kind == 1) {
            font.setColor(Color.RED);
            font.draw(batch, inline.itemLabel, x + 1f, y + font.getCapHeight());
            font.setColor(Color.WHITE);
        }
    }

    /** Actors that currently have a line out. */
    public List<String> actors() {
        // A copy, so callers can change bubbles while iterating it.
        return new ArrayList<>(bubbles.keySet());
    }

    /** Measures with the current font, so lines wrap the same way they are drawn. */
    private final class Metrics implements ChatTextLayout.Metrics {
        @Override
        public float textWidth(final String text) {
            glyphs.setText(font, text);
            return glyphs.width;
        }

        @Override
        public float inlineWidth(final ChatInline inline) {
            if (inline.kind == 0) {
                final var face = ChatFaces.region(ui, inline.faceName, 0f);
                return face == null ? 0f : face.getRegionWidth();
            }
            // Any non-face inline is measured as its item label.
            glyphs.setText(font, inline.itemLabel);
            return glyphs.width;
        }

        @Override
        public float inlineHeight(final ChatInline inline) {
            if (inline.kind == 0) {
                final var face = ChatFaces.region(ui, inline.faceName, 0f);
                // A missing face falls back to a line height so the row keeps its height.
                return face == null ? lineHeight() : face.getRegionHeight();
            }
            return lineHeight();
        }

        @Override
        public float lineHeight() {
            return font.getLineHeight();
        }

        @Override
        public float baseline() {
            return font.getCapHeight() + (font.getLineHeight() - font.getCapHeight()) * 0.5f;
        }
    }

    private static final class Bubble {
        final ChatLine line;
        float x;
        float y;
        float left = LIFETIME;

        Bubble(final ChatLine line, final float x, final float y) {
            this.line = line;
            this.x = x;
            this.y = y;
        }
    }
}
