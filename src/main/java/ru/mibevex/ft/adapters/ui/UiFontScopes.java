/*
 * Walks a scene2d actor tree and swaps the fonts of labels, text fields, select boxes and lists
 * for the fonts UiFontService resolves for each actor's scope. Per-actor state lives in a hidden
 * Binding listener: the scope set by mark, an onFontChanged callback, and a snapshot of the last
 * resolution. A repeated apply calls setFont only when the font, the service revision, the scope,
 * or the base font's scale, markup or integer setting has changed. Scopes are inherited down Group
 * children, passed to a SelectBox's list and forced to TOOLTIP for tooltip containers, so mark
 * must run before apply to take effect in that pass.
 */
package ru.mibevex.ft.adapters.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

import ru.mibevex.ft.boundary.platform.UiFontScope;

public final class UiFontScopes {

    private UiFontScopes() {
    }

    /**
     * Returns the same actor so the call can wrap a constructor. The explicit scope overrides
     * whatever scope apply would otherwise inherit for this actor and its descendants.
     */
    public static <T extends Actor> T mark(T actor, UiFontScope scope) {
        binding(actor).scope = scope;
        return actor;
    }

    /**
     * Runs only when a later apply actually swaps this actor's font. Each actor holds one
     * callback, so a second call replaces the first.
     */
    public static void onFontChanged(Actor actor, Runnable onChanged) {
        binding(actor).changed = onChanged;
    }

    /**
     * Does nothing without a service or when the source cannot load custom fonts; otherwise the
     * root starts in INTERFACE scope.
     */
    public static void apply(Actor actor, UiFontService fonts) {
        if (fonts == null || !fonts.customChatFontSupported()) {
            return;
        }
        apply(actor, fonts, UiFontScope.INTERFACE);
    }

    private static void apply(Actor actor, UiFontService fonts, UiFontScope inherited) {
        Binding state = binding(actor);
        // An explicit mark wins; otherwise the parent's scope flows down, so marking a container
        // sets the scope for its whole subtree until another mark.
        UiFontScope actorScope = state.scope == null ? inherited : state.scope;
        if (actor instanceof FontActor) {
            ((FontActor) actor).applyFonts(fonts);
        }

        BitmapFont current = font(actor);
        if (current != null) {
            // If the widget now holds a font other than the one last applied, something else
            // replaced its style, so the base font is re-derived from it. Unwrapping through
            // originalFont keeps a resolved font from being treated as a base.
            if (state.original == null || current != state.applied) {
                state.original = fonts.originalFont(current);
            }
            BitmapFont.BitmapFontData data = state.original.getData();
            // The snapshot includes the base font's scale, markup and integer-position settings
            // because the service keys replacements on them. A change to any of them, for example
            // after UiFontService.apply rescales the base fonts, forces a new resolve.
            if (current != state.applied
                    || state.revision != fonts.revision()
                    || state.appliedScope != actorScope
                    || state.scaleX != data.scaleX
                    || state.scaleY != data.scaleY
                    || state.markup != data.markupEnabled
                    || state.integer != state.original.usesIntegerPositions()) {
                BitmapFont resolved = fonts.resolve(actorScope, state.original);
                // setFont and the callback run only on a real change. The snapshot is refreshed
                // either way, so the next pass can skip this actor.
                if (current != resolved) {
                    setFont(actor, resolved);
                    if (state.changed != null) {
                        state.changed.run();
                    }
                }
                state.applied = resolved;
                state.revision = fonts.revision();
                state.appliedScope = actorScope;
                state.scaleX = data.scaleX;
                state.scaleY = data.scaleY;
                state.markup = data.markupEnabled;
                state.integer = state.original.usesIntegerPositions();
            }
        }

        // SelectBox is a widget rather than a Group, so the child loop never reaches its drop-down
        // list; the list is marked with the box's scope explicitly.
        if (actor instanceof SelectBox<?>) {
            SelectBox<?> box = (SelectBox<?>) actor;
            mark(box.getList(), actorScope);
            apply(box.getList(), fonts, actorScope);
        }

        Array<EventListener> listeners = actor.getListeners();
        for (int i = 0; i < listeners.size; i++) {
            EventListener listener = listeners.get(i);
            // Tooltip containers are found through listeners rather than children, and they always
            // use TOOLTIP scope whatever the owner's scope is.
            if (listener instanceof Tooltip) {
                Actor tip = ((Tooltip) listener).getContainer();
                mark(tip, UiFontScope.TOOLTIP);
                apply(tip, fonts, UiFontScope.TOOLTIP);
            }
        }
        if (actor instanceof Group) {
            Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0; i < children.size; i++) {
                apply(children.get(i), fonts, actorScope);
            }
        }
    }

    /**
     * Only these four widget types carry a font here, with TextArea covered as a TextField. Any
     * other actor returns null and is only traversed.
     */
    private static BitmapFont font(Actor actor) {
        if (actor instanceof Label) {
            return ((Label) actor).getStyle().font;
        }
        if (actor instanceof TextField) {
            return ((TextField) actor).getStyle().font;
        }
        if (actor instanceof SelectBox<?>) {
            return ((SelectBox<?>) actor).getStyle().font;
        }
        if (actor instanceof List<?>) {
            return ((List<?>) actor).getStyle().font;
        }
        return null;
    }

    private static void setFont(Actor actor, BitmapFont font) {
        if (actor instanceof Label) {
            Label widget = (Label) actor;
            // A copied style is edited because skin styles are shared objects; setting the font on
            // the shared style would change every widget that uses it.
            Label.LabelStyle style = new Label.LabelStyle(widget.getStyle());
            style.font = font;
            widget.setStyle(style);
        } else if (actor instanceof TextField) {
            TextField widget = (TextField) actor;
            TextField.TextFieldStyle style = new TextField.TextFieldStyle(widget.getStyle());
            style.font = font;
            widget.setStyle(style);
            if (widget instanceof TextArea) {
                // Nudge the width so the text area rebuilds its line layout with the new font.
                float width = widget.getWidth();
                widget.setWidth(width + 1f);
                widget.setWidth(width);
            }
        } else if (actor instanceof SelectBox<?>) {
            SelectBox<?> widget = (SelectBox<?>) actor;
            SelectBox.SelectBoxStyle style = new SelectBox.SelectBoxStyle(widget.getStyle());
            style.font = font;
            widget.setStyle(style);
        } else if (actor instanceof List<?>) {
            List<?> widget = (List<?>) actor;
            List.ListStyle style = new List.ListStyle(widget.getStyle());
            style.font = font;
            widget.setStyle(style);
        }
        // Parents re-measure because the new font can change the widget's preferred size.
        if (actor instanceof Layout) {
            ((Layout) actor).invalidateHierarchy();
        }
    }

    /**
     * Finds the Binding among the listeners and adds one on first use, so every actor visited by
     * apply gains one.
     */
    private static Binding binding(Actor actor) {
        Array<EventListener> listeners = actor.getListeners();
        for (int i = 0; i < listeners.size; i++) {
            if (listeners.get(i) instanceof Binding) {
                return (Binding) listeners.get(i);
            }
        }
        Binding binding = new Binding();
        actor.addListener(binding);
        return binding;
    }

    public interface FontActor {
        void applyFonts(UiFontService fonts);
    }

    /**
     * Pure storage: handle always returns false, so it never consumes an event. revision starts at
     * -1 so it cannot equal the service's counter on the first pass.
     */
    private static final class Binding implements EventListener {
        UiFontScope scope;
        BitmapFont original;
        BitmapFont applied;
        UiFontScope appliedScope;
        Runnable changed;
        int revision = -1;
        float scaleX;
        float scaleY;
        boolean markup;
        boolean integer;

        @Override
        public boolean handle(Event event) {
            return false;
        }
    }
}
