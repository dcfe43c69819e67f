package ru.mibevex.ft.adapters.ui.module.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.ChatRun;
import ru.mibevex.ft.domain.entity.Item;

/**
 * The chat log widget: lines laid out by {@link ChatTextLayout} and stacked bottom-up,
 * so the newest line takes the bottom row. Linked player names and item names are
 * hit-testable — a nick tap goes to the nick consumer, item hover and tap go to the
 * {@link ItemListener}; {@link #itemAt} probes the laid-out pieces.
 */
public final class ChatLogView extends Widget {

    /**
     * Item hover/tap hand-off: {@link #hover} on a mouse move (null clears), {@link #tap}
     * on a release over the same item the touch started on.
     */
    public interface ItemListener {
        void hover(ChatLogView view, Item item);

        void tap(ChatLogView view, Item item);
    }

    private static final class Placed {
        final ChatTextLayout.Piece piece;
        final ChatLine line;
        final float x;
        final float y;   /* bottom edge, content coordinates */

        Placed(ChatTextLayout.Piece piece, ChatLine line, float x, float y) {
            this.piece = piece;
            this.line = line;
            this.x = x;
            this.y = y;
        }
    }

    /* The eight one-pixel offsets stamped around a text to draw its outline. */
    private static final int[][] GLOW = {
            {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {-1, 1}, {1, -1}, {1, 1}
    };

    private final UiSkin ui;
    private final Consumer<ChatRun> onNick;
    private final ItemListener onItem;
    private final List<ChatLine> lines = new ArrayList<>();
    private final List<Placed> placed = new ArrayList<>();
    private final GlyphLayout glyphs = new GlyphLayout();
    private final Metrics metrics = new Metrics();
    private final Color saved = new Color();   /* batch color, restored after a piece tint */
    private final Color runColor = new Color();
    private BitmapFont font;
    private float layoutWidth = -1f;
    private float contentHeight;
    private float time;
    /* The item under an in-flight touch; a release only {@link #tap}s when it lands on
     * this same item. */
    private Item pressed;

    public ChatLogView(UiSkin ui, BitmapFont font, Consumer<ChatRun> onNick, ItemListener onItem) {
        this.ui = ui;
        this.font = font;
        this.onNick = onNick;
        this.onItem = onItem;
        setTouchable(Touchable.enabled); /* claim the strip's pointer events for hover/tap */
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Placed p = pieceAt(x, y);
                if (p == null) return false;
                // Returning true claims the touch so touchUp arrives. The item hand-off is cleared
                // so a nick press can never end in an item tap.
                if (isNick(p)) { /* a nick is a plain tap: no item is pressed */
                    pressed = null;
                    return true;
                }
                if (isItem(p)) { /* an item starts a gesture */
                    pressed = itemOf(p);
                    return true;
                }
                // Other pieces decline the touch, so no touchUp follows for them.
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Pressed is cleared before any early return, so every release ends the gesture
                // whatever it lands on.
                Item was = pressed;
                pressed = null;
                Placed p = pieceAt(x, y);
                if (p == null) return;
                if (isNick(p)) { /* a nick tap goes to the nick consumer */
                    onNick.accept(p.piece.run);
                    return;
                }
                Item now = itemOf(p);
                // The release is compared by identity with the pressed item. A null pressed, from
                // a nick press, never matches.
                if (now != null && now == was) onItem.tap(ChatLogView.this, now);
            }

            @Override public boolean mouseMoved(InputEvent event, float x, float y) {
                onItem.hover(ChatLogView.this, itemAt(x, y));
                // Returns false so the move still reaches other listeners.
                return false;
            }

            @Override public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                // In scene2d, a pointer of -1 marks mouse-driven enter and exit events. Touch
                // exits leave the hover alone.
                if (pointer == -1) onItem.hover(ChatLogView.this, null); /* mouse left the strip */
            }
        });
    }

    /** Uses the default chat log font. */
    public ChatLogView(UiSkin ui, Consumer<ChatRun> onNick, ItemListener onItem) {
        this(ui, ChatFonts.log(ui), onNick, onItem);
    }

    /**
     * Replaces the log and invalidates the layout. Returns whether the content actually
     * changed (compared by line identity).
     */
    public boolean show(List<ChatLine> newLines) {
        // Lines are compared by identity before the list is overwritten, so this check must run
        // before the clear below.
        boolean changed = newLines.size() != lines.size();
        for (int i = 0; !changed && i < newLines.size(); i++)
            changed = newLines.get(i) != lines.get(i);
        lines.clear();
        lines.addAll(newLines);
        // The width cache in rebuild skips work when the width is unchanged, so new lines must
        // reset it to force a relayout.
        layoutWidth = -1f;   /* force a relayout against the (possibly new) width */
        invalidateHierarchy();
        return changed;
    }

    /** Swaps the typeface and relays out for it. */
    public void setFont(BitmapFont font) {
        this.font = font;
        layoutWidth = -1f;
        invalidateHierarchy();
    }

    /** The laid-out block's total height. */
    public float contentHeight() {
        return contentHeight;
    }

    /** The item under a point (local coordinates), or null. */
    public Item itemAt(float x, float y) {
        Placed p = pieceAt(x, y);
        return p == null ? null : itemOf(p);
    }

    /* Width follows the widget's own width; height follows the laid-out content. */
    @Override public float getPrefWidth() { return getWidth(); }

    @Override public float getPrefHeight() {
        // Rebuilds here so a parent asking for the size gets the wrapped height, not a stale one.
        rebuild();
        return contentHeight;
    }

    @Override public void layout() { rebuild(); }

    /** Wraps the lines to the current width, placing the newest at the bottom row. */
    private void rebuild() {
        float width = getWidth();
        // A zero or negative width keeps the previous placement. An equal width reuses it. Only
        // show and setFont reset layoutWidth to -1 to force a pass.
        if (width <= 0 || width == layoutWidth) return;
        layoutWidth = width;
        placed.clear();

        /* Newest line first, stacked bottom-up; piece tops are measured from the line's
         * top and flipped into bottom-up coordinates. */
        float y = 0f;
        // Newest lines are placed first, so pieceAt, which returns the first match, prefers them
        // if pieces ever overlap.
        for (int i = lines.size() - 1; i >= 0; i--) {
            ChatLine line = lines.get(i);
            ChatTextLayout.Result res = ChatTextLayout.layout(line, width, metrics);
            for (ChatTextLayout.Piece p : res.pieces)
                placed.add(new Placed(p, line, p.x, res.height - p.y - p.height + y));
            y += res.height;
        }
        contentHeight = y;
    }

    @Override public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        rebuild();
        float ox = getX();
        float oy = getY();
        // drawInline changes the batch tint, so the caller's color is saved here and put back
        // after the loop.
        saved.set(batch.getColor());
        for (Placed p : placed) {
            /* Whole pixels: fractional batch positions smear the glyphs. */
            float dx = Math.round(p.x + ox);
            float dy = Math.round(p.y + oy);
            if (p.piece.isInline()) {
                drawInline(batch, p.piece.inline, dx, dy, parentAlpha);
            } else {
                drawText(batch, p.piece, dx, dy, parentAlpha);
            }
        }
        batch.setColor(saved);
        font.setColor(Color.WHITE); /* the font is shared — restore its neutral tint */
    }

    /* A text piece: a black outline (GLOW), then the text in its run color, both at the
     * parent alpha. */
    private void drawText(Batch batch, ChatTextLayout.Piece piece, float dx, float dy, float parentAlpha) {
        // Places the cap height halfway through the padded line's spare room. For example, with
        // line height 21 and cap 10, the baseline is dy + 10 + 5.5.
        float baseline = font.getCapHeight() + dy + (metrics.lineHeight() - font.getCapHeight()) * .5f;
        font.setColor(0f, 0f, 0f, parentAlpha);   /* black outline */
        for (int[] g : GLOW) font.draw(batch, piece.text, dx + g[0], baseline + g[1]);
        Color c = colorOf(piece.run);
        font.setColor(c.r, c.g, c.b, parentAlpha);
        font.draw(batch, piece.text, dx, baseline);
    }

    /** The run's color, opaque; no run falls back to white. */
    private Color colorOf(ChatRun run) {
        if (run == null) return Color.WHITE;
        // Packs 0xRRGGBB into RGBA8888 with full alpha. For example, 0xFF0000 becomes 0xFF0000FF.
        runColor.set((run.color << 8) | 0xFF);
        return runColor;
    }

    /* An inline, shifted one pixel right: a VIP badge (word then number), an animated
     * face, or an item label in red with a yellow outline. */
    private void drawInline(Batch batch, ChatInline inline, float dx, float dy, float parentAlpha) {
        batch.setColor(1f, 1f, 1f, parentAlpha);
        // This one-pixel shift happens only when drawing; inlineWidth does not include it.
        float x = dx + 1f;
        if (inline.kind == 2) {
            // A missing region is skipped, and the number then starts at x unshifted.
            TextureRegion word = ui.region("common", ChatFaces.vipWordRegion(inline.vip));
            TextureRegion number = ui.region("common", ChatFaces.vipNumberRegion(inline.vip));
            if (word != null) {
                batch.draw(word, x, dy);
                x += word.getRegionWidth();
            }
            if (number != null) batch.draw(number, x, dy);
        } else if (inline.kind == 0) {
            TextureRegion face = ChatFaces.region(ui, inline.faceName, time);
            if (face != null) batch.draw(face, x, dy);
        } else {
            float baseline = font.getCapHeight() + dy + (metrics.lineHeight() - font.getCapHeight()) * .5f;
            font.setColor(1f, 1f, 0f, parentAlpha);   /* yellow outline */
            for (int[] g : GLOW) font.draw(batch, inline.itemLabel, x + g[0], baseline + g[1]);
            font.setColor(1f, 0f, 0f, parentAlpha);   /* red label */
            font.draw(batch, inline.itemLabel, x, baseline);
        }
    }

    /* Only linked player names and item names are hit; any other point passes through
     * to the actors underneath. */
    @Override public Actor hit(float x, float y, boolean touchable) {
        // With touchable set, a non-enabled widget is invisible to hits.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) return null;
        Placed p = pieceAt(x, y);
        if (p == null) return null;
        // Returning null for plain text lets touches fall through to actors behind the log.
        return (isNick(p) || isItem(p)) ? this : null;
    }

    /** A linked player name. */
    private static boolean isNick(Placed p) {
        return p.piece.run != null && p.piece.run.isLink();
    }

    /** An item-name inline. */
    private static boolean isItem(Placed p) {
        return p.piece.isInline() && p.piece.inline.kind == 1;
    }

    /** The item under a hit — null unless it's an item-name region. */
    private static Item itemOf(Placed p) {
        return isItem(p) ? p.line.item(p.piece.inline) : null;
    }

    /** The laid piece under a point, or null. */
    private Placed pieceAt(float x, float y) {
        for (Placed p : placed)
            if (x >= p.x && x < p.x + p.piece.width && y >= p.y && y < p.y + p.piece.height)
                return p;
        return null;
    }

    /** Live {@link ChatTextLayout.Metrics} over the current font. */
    private final class Metrics implements ChatTextLayout.Metrics {
        @Override public float textWidth(String text) {
            glyphs.setText(font, text);
            return glyphs.width;
        }

        @Override public float inlineWidth(ChatInline i) {
            if (i.kind == 2) {
                TextureRegion word = ui.region("common", ChatFaces.vipWordRegion(i.vip));
                TextureRegion number = ui.region("common", ChatFaces.vipNumberRegion(i.vip));
                // A missing region contributes 0 width, matching draw, which skips it.
                return (word == null ? 0 : word.getRegionWidth())
                        + (number == null ? 0 : number.getRegionWidth());
            }
            if (i.kind == 0) {
                // Measured at time 0 so the layout does not depend on the animation clock.
                TextureRegion face = ChatFaces.region(ui, i.faceName, 0f);
                return face == null ? 0 : face.getRegionWidth();
            }
            glyphs.setText(font, i.itemLabel);
            return glyphs.width;
        }

        @Override public float inlineHeight(ChatInline i) {
            if (i.kind == 2) {
                TextureRegion word = ui.region("common", ChatFaces.vipWordRegion(i.vip));
                // Height comes from the word region alone. With no word region it falls back to
                // the line height.
                return word == null ? lineHeight() : word.getRegionHeight();
            }
            if (i.kind == 0) {
                TextureRegion face = ChatFaces.region(ui, i.faceName, 0f);
                return face == null ? lineHeight() : face.getRegionHeight();
            }
            return lineHeight();
        }

        @Override public float lineHeight() {
            // The extra pixel separates rows. For example, a font line height of 18 gives 19.
            return font.getLineHeight() + 1;
        }

        @Override public float baseline() {
            /* Cap height centered in the font's line height. */
            return font.getCapHeight() + (font.getLineHeight() - font.getCapHeight()) * .5f;
        }
    }
}
