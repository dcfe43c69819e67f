/*
 * Turns a validated UiLayout into a live scene2d actor tree and keeps every built actor reachable
 * by its layer id. The constructor makes two passes over layout.layers. The first builds each
 * actor by its type, applies size, visibility and tint, and collects checkable buttons into
 * ButtonGroups by selection group name. The second attaches each actor to its parent and converts
 * its top-down y into scene2d's bottom-up y. Region references come from the skin when prefixed
 * with "skin:" and from importedRegions otherwise, and button clicks report the layer's action
 * string to the actions consumer.
 */
package ru.mibevex.ft.adapters.ui.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public final class UiLayoutView extends Group {

    private static final String DEFAULT_STYLE = "default";

    private static final String DEFAULT_FONT = "default-font";

    /**
     * A region reference starting with this prefix is looked up in the skin with the prefix
     * stripped; any other reference goes to importedRegions.
     */
    static final String SKIN_PREFIX = "skin:";

    /**
     * Filled during the first constructor pass, so the second pass and actor() can find any layer
     * by id; a duplicate id overwrites the earlier entry.
     */
    private final Map<String, Actor> actors = new HashMap<>();

    public UiLayoutView(
        final UiLayout layout,
        final Skin skin,
        Function<String, Drawable> importedRegions,
        Consumer<String> actions
    ) {
        UiLayoutCodec.validate(layout);
        Objects.requireNonNull(skin, "skin");
        setName(layout.id);
        setSize(layout.width, layout.height);
        // Only children receive touches, so empty areas of the view don't swallow input meant for
        // actors beneath it.
        setTouchable(Touchable.childrenOnly);
        final var selectionGroups = new HashMap<String, ButtonGroup<Button>>();
        for (final UiLayout.Layer layer : layout.layers) {
            final Actor actor = build(layer, skin, importedRegions, actions);
            actor.setName(layer.id);
            actor.setSize(layer.width, layer.height);
            actor.setVisible(layer.visible);
            // Color.valueOf parses the layer's hex string, for example "ff0000" gives opaque red,
            // and the actor color then tints everything the actor draws.
            final Color color = Color.valueOf(layer.color);
            actor.setColor(color);
            // A TextButton's label keeps its own color, so it gets the layer's RGB at full alpha;
            // the button's alpha still reaches the label through parent alpha when drawn.
            if (actor instanceof final TextButton button)
                button.getLabel().setColor(color.r, color.g, color.b, 1f);
            actors.put(layer.id, actor);
            // A non-button layer that names a selection group fails the Button cast below with
            // ClassCastException.
            if (!layer.selectionGroup.isEmpty()) {
                // Выбор стартует с явно сохранённого состояния, а не с первой кнопки группы.
                final var button = (Button) actor;
                // Programmatic change events are already off for this button, so the initial check
                // fires no action.
                button.setChecked(layer.selected);
                // ButtonGroup.add checks a newly added button while the group holds fewer checked
                // buttons than its minimum, so a minimum of 0 keeps add from overriding the saved
                // state.
                selectionGroups.computeIfAbsent(layer.selectionGroup, id -> {
                    final var group = new ButtonGroup<Button>();
                    group.setMinCheckCount(0);
                    return group;
                }).add(button);
            }
        }
        // Only after all members are added does each group require one checked button, so the user
        // can't uncheck the active choice; a group loaded with none selected stays empty until the
        // first click.
        selectionGroups.values().forEach(group -> group.setMinCheckCount(1));
        // All actors exist by now, so a layer may name a parent that comes later in the list;
        // actors are added in list order, so later siblings draw on top.
        for (final UiLayout.Layer layer : layout.layers) {
            // The parent layer's actor must be a Group subclass, a group or button layer, or the
            // cast throws ClassCastException.
            final Group parent = layer.parent.isEmpty() ? this : (Group) actors.get(layer.parent);
            final Actor actor = actors.get(layer.id);
            // Layout y counts down from the parent's top edge: parent height 600, y 100 and height
            // 50 give scene2d y 600 - 100 - 50 = 450.
            actor.setPosition(layer.x, parent.getHeight() - layer.y - layer.height);
            parent.addActor(actor);
        }
    }

    /**
     * Returns null for an id that is not in the layout.
     */
    public Actor actor(final String id) {
        return actors.get(id);
    }

    private static Actor build(
        final UiLayout.Layer layer,
        final Skin skin,
        Function<String, Drawable> importedRegions,
        Consumer<String> actions
    ) {
        // Any other type string throws, which fails construction of the whole view.
        return switch (layer.type) {
            case "group" -> {
                final var group = new Group();
                group.setTouchable(Touchable.childrenOnly);
                yield group;
            }
            case "image" -> {
                // Scaling.stretch fills the layer bounds exactly and ignores the region's aspect
                // ratio; an empty region gives a null drawable, so the image draws nothing.
                final var image = new Image(drawable(layer.region, skin, importedRegions), Scaling.stretch);
                image.setTouchable(Touchable.disabled);
                yield image;
            }
            case "label" -> label(layer, skin);
            case "button" -> button(layer, skin, importedRegions, actions);
            default -> throw new IllegalArgumentException("Неизвестный тип слоя: " + layer.type);
        };
    }

    private static Label label(final UiLayout.Layer layer, final Skin skin) {
        final Label.LabelStyle style;
        // Without a skin style the label uses the layer font, or "default-font", in white, so the
        // actor color alone sets the final tint.
        if (layer.skinStyle.isEmpty()) {
            style = new Label.LabelStyle(skin.getFont(fontName(layer)), Color.WHITE);
        } else {
            // Копируем только стиль, а позиция, размер и цвет остаются локальными полями слоя.
            style = new Label.LabelStyle(skin.get(layer.skinStyle, Label.LabelStyle.class));
            // Only a font other than the default replaces the font from the skin style; an empty
            // font or "default-font" keeps the style's own font.
            if (hasFontOverride(layer))
                style.font = skin.getFont(layer.font);
        }
        final var label = new Label(layer.text, style);
        label.setAlignment(alignment(layer.align));
        label.setTouchable(Touchable.disabled);
        return label;
    }

    private static Button button(
        final UiLayout.Layer layer,
        final Skin skin,
        Function<String, Drawable> importedRegions,
        Consumer<String> actions
    ) {
        // A layer with a region but no skin style is a custom image button and starts from an
        // empty style, so only the layer's own drawables apply; otherwise the named skin style, or
        // "default", is copied so edits don't reach the shared style.
        final String styleName = layer.skinStyle.isEmpty() ? DEFAULT_STYLE : layer.skinStyle;
        final boolean customImageButton = layer.skinStyle.isEmpty() && !layer.region.isEmpty();
        final Button target;
        if (layer.text.isEmpty()) {
            final Button.ButtonStyle style = customImageButton
                ? new Button.ButtonStyle()
                : new Button.ButtonStyle(skin.get(styleName, Button.ButtonStyle.class));
            setDrawables(style, layer, skin, importedRegions);
            target = new Button(style);
        } else {
            final TextButton.TextButtonStyle style;
            if (customImageButton) {
                // Кастомная TextButton-кнопка наследует шрифт из слоя и не заимствует чужие drawable-поля стиля.
                style = new TextButton.TextButtonStyle();
                style.font = skin.getFont(fontName(layer));
                style.fontColor = Color.WHITE;
            } else {
                style = new TextButton.TextButtonStyle(skin.get(styleName, TextButton.TextButtonStyle.class));
                if (hasFontOverride(layer))
                    style.font = skin.getFont(layer.font);
            }
            setDrawables(style, layer, skin, importedRegions);
            target = new TextButton(layer.text, style);
            ((TextButton) target).getLabel().setAlignment(alignment(layer.align));
        }
        target.setDisabled(layer.disabled);
        // With programmatic events off, setChecked calls made in code fire no ChangeEvent and
        // therefore no action; this covers the constructor's initial selection and a ButtonGroup
        // unchecking the previous choice.
        target.setProgrammaticChangeEvents(false);
        final String action = layer.action;
        final boolean grouped = !layer.selectionGroup.isEmpty();
        // No listener is added when the layer has no action or no consumer was given.
        if (!action.isEmpty() && actions != null) {
            target.addListener(new ChangeListener() {
                @Override
                public void changed(final ChangeEvent event, final Actor actor) {
                    // The checks ignore change events bubbling up from child actors, disabled or
                    // hidden buttons and, in a selection group, the button being unchecked, so
                    // only the newly selected button reports its action.
                    if (actor == target && !target.isDisabled()
                        && target.ascendantsVisible()
                        && (!grouped || target.isChecked()))
                        actions.accept(action);
                }
            });
        }
        return target;
    }

    private static void setDrawables(
        final Button.ButtonStyle style,
        final UiLayout.Layer layer,
        final Skin skin,
        Function<String, Drawable> importedRegions
    ) {
        // Each non-empty layer field replaces one state drawable: region sets up, hover sets over,
        // down sets down, disabledRegion sets disabled and checkedRegion sets checked. An empty
        // field keeps the copied skin style's drawable, or null in a fresh style.
        if (!layer.region.isEmpty())
            style.up = drawable(layer.region, skin, importedRegions);
        if (!layer.hover.isEmpty())
            style.over = drawable(layer.hover, skin, importedRegions);
        if (!layer.down.isEmpty())
            style.down = drawable(layer.down, skin, importedRegions);
        if (!layer.disabledRegion.isEmpty())
            style.disabled = drawable(layer.disabledRegion, skin, importedRegions);
        if (!layer.checkedRegion.isEmpty())
            style.checked = drawable(layer.checkedRegion, skin, importedRegions);
    }

    private static Drawable drawable(
        final String ref,
        final Skin skin,
        Function<String, Drawable> importedRegions
    ) {
        // An empty reference gives null, which leaves the image or style slot without a drawable.
        if (ref.isEmpty())
            return null;
        // For example, "skin:panel" looks up "panel" in the skin.
        if (ref.startsWith(SKIN_PREFIX))
            return skin.getDrawable(ref.substring(SKIN_PREFIX.length()));
        // A null importedRegions function and a null result both end in the exception below, so an
        // unresolved reference fails construction instead of drawing nothing.
        final Drawable drawable = importedRegions == null ? null : importedRegions.apply(ref);
        if (drawable != null)
            return drawable;
        throw new IllegalArgumentException("Регион раскладки UI не найден: " + ref);
    }

    private static String fontName(final UiLayout.Layer layer) {
        return layer.font.isEmpty() ? DEFAULT_FONT : layer.font;
    }

    private static boolean hasFontOverride(final UiLayout.Layer layer) {
        // An explicit "default-font" counts as no override, the same as an empty font.
        return !DEFAULT_FONT.equals(fontName(layer));
    }

    private static int alignment(final String value) {
        // Any value other than "left" or "right", including an empty string, centers the text.
        return switch (value) {
            case "left" -> Align.left;
            case "right" -> Align.right;
            default -> Align.center;
        };
    }
}
