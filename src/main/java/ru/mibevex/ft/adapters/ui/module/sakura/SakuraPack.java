package ru.mibevex.ft.adapters.ui.module.sakura;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/** Widget factories shared by the money tree's panels. */
final class SakuraPack {

    /**
     * Pack that supplies images and button frames for all money tree panels.
     */
    static final String PACK = "moneyTree";
    static final String COMMON = "common";

    private SakuraPack() {}

    /** A label placed, coloured and aligned from the layout. */
    static Label label(UiSkin ui, UiLayout.Sprite sprite, String element) {
        UiLayout.Label spec = sprite.label(element);
        // Built with empty text; callers set it later.
        var label = new GlowLabel("", ui.skin(), "default");
        label.setColor(spec.color());
        label.setAlignment(spec.align());
        label.setEllipsis(true);
        // Untouchable so clicks reach the actor beneath; callers that need clicks re-enable it.
        label.setTouchable(Touchable.disabled);
        // Position is rounded to whole pixels; width and height are taken from the layout
        // unchanged.
        label.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        return label;
    }

    /** A button with its frames and box from the layout. */
    static PackButton button(UiSkin ui, UiLayout.Sprite sprite, String element, boolean toggle, Runnable onClick) {
        UiLayout.Button spec = sprite.button(element);
        var button = new PackButton(ui, PACK, element, spec.frames(), toggle, onClick);
        button.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        return button;
    }

    /** A picture with its box from the layout. */
    static Image part(UiSkin ui, UiLayout.Sprite sprite, String element) {
        UiLayout.Part spec = sprite.part(element);
        var image = new Image(ui.image(PACK, element));
        image.setTouchable(Touchable.disabled);
        image.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        return image;
    }

    /** Reads an element's box for code that positions its own actors by it. */
    static UiLayout.Part partSpec(UiLayout.Sprite sprite, String element) {
        // Returns the box only; no actor is built.
        return sprite.part(element);
    }

    /** A centred panel title. */
    static Label title(UiSkin ui, String text) {
        Label title = CaptionLabel.sans(text, ui.skin(), "title", true);
        title.setAlignment(Align.center);
        title.setEllipsis(true);
        title.setTouchable(Touchable.disabled);
        return title;
    }

    /** A caption label; an alignment of 0 means left. */
    static Label caption(UiSkin ui, String text, int align) {
        var label = new GlowLabel(text, ui.skin(), "default");
        // 0 maps to Align.left; any other value is used as Align bits as given.
        label.setAlignment(align == 0 ? Align.left : align);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        return label;
    }
}
