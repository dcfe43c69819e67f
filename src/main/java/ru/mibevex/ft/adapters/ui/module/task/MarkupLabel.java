/*
 * Renders the rich-text runs of MissionMarkup as a table of line rows. show parses or copies the
 * runs, and rebuild splits each run into words, makes one label per word and starts a new row on a
 * newline or when the next word would pass wrapWidth. Underlined or linked runs become small boxes
 * with a thin strip and a click listener that passes the href to onLink. applyFonts swaps the text
 * font and rebuilds only when the resolved font changes; glow and linePitch take effect at the
 * next rebuild. After layout, child positions are rounded to whole pixels, both here and in each
 * row.
 */
package ru.mibevex.ft.adapters.ui.module.task;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.UiFontScope;

/**
 * Scene2D adapter for the pure {@link MissionMarkup} run model.
 */
public final class MarkupLabel extends Table implements UiFontScopes.FontActor {

    /** Thickness of the underline strip. */
    private static final float UNDERLINE = 1f;

    private final UiSkin ui;
    private final float wrapWidth;
    private final Consumer<String> onLink;
    /**
     * A copy of the skin's default style that serves as the base for each word's style and for
     * font resolution.
     */
    private final Label.LabelStyle originalStyle;
    /**
     * The font currently in use; applyFonts compares it by identity.
     */
    private BitmapFont textFont;
    private float linePitch;
    /**
     * Kept so that a font change can rebuild the same text.
     */
    private List<MissionMarkup.Run> sourceRuns = new ArrayList<>();
    private boolean glow = true;

    public MarkupLabel(final UiSkin ui, final float wrapWidth, final Consumer<String> onLink) {
        this.ui = ui;
        this.wrapWidth = wrapWidth;
        this.onLink = onLink;
        originalStyle = new Label.LabelStyle(ui.skin().get("default", Label.LabelStyle.class));
        textFont = originalStyle.font;
        top().left();
    }

    /** Fixed row height for every line, unaffected by glyph metrics; 0 leaves it free. */
    public void linePitch(final float pitch) {
        linePitch = pitch;
    }

    public void glow(final boolean glow) {
        this.glow = glow;
    }

    public void show(final String markup) {
        show(MissionMarkup.parse(markup));
    }

    public void show(final List<MissionMarkup.Run> runs) {
        // Copied so later changes to the caller's list do not reach the rendered runs.
        sourceRuns = new ArrayList<>(runs);
        rebuild();
    }

    @Override
    public void applyFonts(final UiFontService fonts) {
        final BitmapFont resolved = fonts.resolve(UiFontScope.INTERFACE, originalStyle.font);
        // The same font object means nothing changed, so the rebuild is skipped.
        if (resolved == textFont) {
            return;
        }
        textFont = resolved;
        rebuild();
    }

    /** Word-wraps runs across line rows; line pitch stays fixed while glyph metrics vary. */
    private void rebuild() {
        clearChildren();
        Table line = new Line();
        float used = 0f;
        for (final MissionMarkup.Run run : sourceRuns) {
            for (final String word : words(run.text())) {
                // A newline entry closes the current row and resets the used width.
                if ("\n".equals(word)) {
                    add(line).left().row();
                    line = new Line();
                    used = 0f;
                    continue;
                }
                final Label label = label(run, word);
                final float width = label.getPrefWidth();
                // Wraps only when the row already holds something, so a word wider than wrapWidth
                // sits alone on its row; a wrapWidth of 0 turns wrapping off. With wrapWidth 200,
                // used 150 and a 60-wide word, 210 > 200 starts a new row.
                if (wrapWidth > 0f && used > 0f && used + width > wrapWidth) {
                    add(line).left().row();
                    line = new Line();
                    used = 0f;
                }
                // Width follows glyph metrics, height is the fixed line pitch when set.
                final Cell<Actor> cell = line.add(piece(run, label))
                        .left().top();
                if (linePitch > 0f) {
                    cell.height(linePitch);
                }
                // The label's preferred width is counted, not the width of the box around it.
                used += width;
            }
        }
        // The last row is added without row() because nothing follows it.
        add(line).left();
    }

    private Label label(final MissionMarkup.Run run, final String text) {
        final Label.LabelStyle style = new Label.LabelStyle(originalStyle);
        style.font = textFont;
        final Label label = glow ? new GlowLabel(text, style) : new Label(text, style);
        // A null or empty colour keeps the style's colour.
        if (run.color() != null && !run.color().isEmpty()) {
            label.setColor(Color.valueOf(run.color()));
        }
        // Labels ignore touches so that presses reach the link box around them.
        label.setTouchable(Touchable.disabled);
        return label;
    }

    /**
     * A run with an underline keeps a thin strip beneath its own text only, never the whole line.
     */
    private Actor piece(final MissionMarkup.Run run, final Label label) {
        final String href = run.href();
        // A run counts as a link only with a non-empty href and a callback to receive it.
        final boolean link = href != null && !href.isEmpty() && onLink != null;
        if (!run.underline() && !link) {
            return label;
        }
        final Table box = new Line();
        final Cell<Label> text = box.add(label);
        if (linePitch > 0f) {
            // An underlined run gives up 1 from the pitch for the strip, so with a pitch of 20 the
            // text gets 19 and the strip 1.
            text.height(run.underline() ? linePitch - UNDERLINE : linePitch);
        }
        text.row();
        if (run.underline()) {
            // The strip is tinted with the label's colour, so it matches the run's text.
            final Image strip = new Image(ui.skin().newDrawable("white", label.getColor()));
            strip.setTouchable(Touchable.disabled);
            box.add(strip).growX().height(UNDERLINE);
        }
        if (!link) {
            return box;
        }
        box.setTouchable(Touchable.enabled);
        box.addListener(new ClickListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer,
                                     final int button) {
                // Keeps the press from propagating to the parent actors.
                event.stop();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                onLink.accept(href);
            }
        });
        return box;
    }

    @Override
    public void layout() {
        super.layout();
        // Positions are rounded after super.layout has set them.
        snap(this);
    }

    /** Splits into words that keep their trailing spaces; each newline is an entry of its own. */
    private static List<String> words(final String text) {
        // For example, "go  to\nNPC" becomes "go  ", "to", "\n", "NPC"; leading spaces form an
        // entry of their own.
        final List<String> out = new ArrayList<>();
        int at = 0;
        while (at < text.length()) {
            if (text.charAt(at) == '\n') {
                out.add("\n");
                at++;
                continue;
            }
            int end = at;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            while (end < text.length() && text.charAt(end) == ' ') {
                end++;
            }
            out.add(text.substring(at, end));
            at = end;
        }
        return out;
    }

    /** Rounds the positions of the group's children to whole pixels. */
    public static void snap(final Group group) {
        for (final Actor child : group.getChildren()) {
            // Math.round moves each child to the nearest whole pixel.
            child.setPosition(Math.round(child.getX()), Math.round(child.getY()));
        }
    }

    /** A row that snaps its children to whole pixels when the line is placed. */
    private static final class Line extends Table {
        @Override
        public void layout() {
            super.layout();
            snap(this);
        }
    }
}
