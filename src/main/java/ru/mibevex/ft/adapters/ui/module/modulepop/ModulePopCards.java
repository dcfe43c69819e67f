/*
 * Builds the actor for a module card: a single atlas image when the card image names complete art,
 * or otherwise a composed group with the blank plate, the scaled module icon and the wrapped
 * description. card() checks for complete art first, then falls back to the table's icon and
 * description, and returns null if either is missing. A composed card rebuilds its text lines only
 * when applyFonts() resolves a different interface font object. Line widths for wrapping are
 * measured with the one GlyphLayout that this instance holds.
 */
package ru.mibevex.ft.adapters.ui.module.modulepop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.boundary.platform.UiFontScope;

final class ModulePopCards {
    static final String PACK = "modulepop";

    private static final Color TEXT = new Color(1f, 0.90588236f, 0.76862746f, 1f);
    private static final Color OUTLINE = new Color(0.15686275f, 0f, 0f, 1f);

    private final UiAssets assets;
    /**
     * Reused for every line measured in wrap(), instead of allocating a new layout each time.
     */
    private final GlyphLayout measure = new GlyphLayout();
    private final Label.LabelStyle style;

    ModulePopCards(final UiAssets assets) {
        this.assets = assets;
        // The base style. rebuildText() copies it and changes the font only on the copy.
        style = new Label.LabelStyle(assets.font(), TEXT);
    }

    /** null when the module has no card recipe. */
    Actor card(final int moduleId, final String cardImage) {
        // Complete art takes precedence: a card image "x/mofa.png" yields the plain image even
        // when moduleId also has a recipe.
        final var ready = ModulePopCardTable.ready(cardImage);
        if (ready != null) {
            final var image = new Image(assets.region(PACK, ready));
            // Sized to the region's preferred size so the image keeps the art's own pixel
            // dimensions.
            image.setSize(image.getPrefWidth(), image.getPrefHeight());
            image.setTouchable(Touchable.disabled);
            return image;
        }
        final var icon = ModulePopCardTable.icon(moduleId);
        final var description = ModulePopCardTable.description(moduleId);
        if (icon == null || description == null) {
            return null;
        }
        return new ComposedCard(ModulePopCardTable.iconPack(moduleId), icon, description);
    }

    private List<String> wrap(final String text, final float width, final BitmapFont font) {
        return ModulePopLines.wrap(text, width, line -> {
            measure.setText(font, line);
            // The measured width is scaled by 0.95 and then has 3 added, so a line that measures
            // 100 px counts as 98 px against TEXT_WIDTH.
            return measure.width * ModulePopGeometry.TEXT_SCALE_X + ModulePopGeometry.TEXT_EXTRA;
        });
    }

    /**
     * The blank card plate with the module icon and the wrapped description text on it.
     */
    private final class ComposedCard extends Group implements UiFontScopes.FontActor {

        private final String description;
        private final Group text = new Group();
        /**
         * Starts as the base font, so applyFonts() skips the rebuild when the resolver returns
         * that same font.
         */
        private BitmapFont textFont = style.font;

        ComposedCard(final String iconPack, final String icon, final String description) {
            this.description = description;
            final TextureRegion blank = assets.region(PACK, ModulePopCardTable.BLANK);
            setTransform(false);
            // The card takes the blank plate's size, and every geometry offset is measured on that
            // plate.
            setSize(blank.getRegionWidth(), blank.getRegionHeight());
            setTouchable(Touchable.disabled);
            final var h = getHeight();
            var plate = new Image(blank);
            plate.setBounds(0, 0, getWidth(), h);
            addActor(plate);
            final var texture = assets.region(iconPack, icon);
            // The icon is scaled by 1.1 and centered on (51.5, 48) measured from the top. A 40x40
            // region becomes 44x44 at x = 29.5, with its top at 26, which flip() turns into y = h
            // - 70.
            final var iconW = texture.getRegionWidth() * ModulePopGeometry.ICON_SCALE;
            final var iconH = texture.getRegionHeight() * ModulePopGeometry.ICON_SCALE;
            var art = new Image(texture);
            art.setBounds(
                    ModulePopGeometry.ICON_CENTER_X - iconW * 0.5f,
                    ModulePopGeometry.flip(h, ModulePopGeometry.ICON_CENTER_Y - iconH * 0.5f, iconH),
                    iconW,
                    iconH
            );
            addActor(art);
            text.setTransform(false);
            text.setTouchable(Touchable.disabled);
            // The text group covers the whole card, so line bounds are given in card coordinates.
            text.setSize(getWidth(), getHeight());
            addActor(text);
            // Must run after the card's size is set, because the line positions are flipped
            // against getHeight().
            rebuildText();
        }

        @Override
        public void applyFonts(final UiFontService fonts) {
            final var font = fonts.resolve(UiFontScope.INTERFACE, style.font);
            // Compares by identity: an equal but distinct font object still triggers a rebuild.
            if (font == textFont) {
                return;
            }
            textFont = font;
            rebuildText();
        }

        private void rebuildText() {
            // Removes the previous lines so that a font change replaces them instead of stacking
            // new ones on top.
            text.clearChildren();
            final var textStyle = new Label.LabelStyle(style);
            textStyle.font = textFont;
            final var lines = wrap(description, ModulePopGeometry.TEXT_WIDTH, textFont);
            for (var i = 0; i < lines.size(); i++) {
                final var line = new ModulePopText(lines.get(i), textStyle, OUTLINE);
                line.setAlignment(Align.topLeft);
                // With two lines, the tops are 23 and 44, lifted by 12 to 11 and 32, and flipped
                // with the 21 box to h - 32 and h - 53. With three lines, the tops are 17, 39 and
                // 61, which become 5, 27 and 49 after the lift.
                final var top = ModulePopGeometry.textTop(i, lines.size())
                        - ModulePopGeometry.TEXT_LIFT;
                line.setBounds(
                        ModulePopGeometry.TEXT_LEFT,
                        ModulePopGeometry.flip(getHeight(), top, ModulePopGeometry.TEXT_BOX),
                        ModulePopGeometry.TEXT_WIDTH,
                        ModulePopGeometry.TEXT_BOX
                );
                text.addActor(line);
            }
        }
    }

}
