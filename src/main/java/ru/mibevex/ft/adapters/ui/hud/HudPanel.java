package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * One hud plate: its strip piece with builders for the members its layout
 * names.
 */
public class HudPanel extends HudView {

    private final UiAssets assets;
    private final String pack;
    private final UiLayout.Sprite sprite;
    private final HudAnchor anchor;

    public HudPanel(UiAssets assets, String piece, HudAnchor anchor) {
        // The pack defaults to "main".
        this(assets, "main", piece, anchor);
    }

    public HudPanel(UiAssets assets, String pack, String piece, HudAnchor anchor) {
        this.assets = assets;
        this.pack = pack;
        this.sprite = assets.layout(pack).sprite(piece);
        this.anchor = anchor;
        // The panel takes the size of its layout sprite.
        setSize(sprite.width(), sprite.height());
        Image image = new Image(assets.drawable(pack, piece));
        image.setBounds(0, 0, sprite.width(), sprite.height());
        addActor(image);
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        // Rounding to whole pixels keeps the plate's texels aligned. The sprite offsets go in as
        // the plate's own offsets, with y measured top-down.
        setPosition(Math.round(anchor.x(frameWidth, sprite.width(), sprite.offsetX())),
                Math.round(anchor.y(frameHeight, sprite.height(), sprite.offsetY())));
    }

    /** Add a member button from the layout, the member's action given. */
    protected final HudButton button(String name, Runnable action) {
        UiLayout.Button spec = sprite.button(name);
        // Button, label, bar and image positions come from the layout as upward y, while slots and
        // flash positions are top-down and flipped.
        HudButton button = new HudButton(assets, pack, name, spec.x(), spec.y(),
                spec.width(), spec.height(), spec.frames(), spec.hit(), action);
        addActor(button);
        return button;
    }

    /** Add a member label from the layout. */
    protected final Label label(String name) {
        return label(name, false);
    }

    /** Add a member label in an explicit font from the layout. */
    protected final Label label(String name, BitmapFont font) {
        return label(sprite.label(name), font, false);
    }

    /** Add a glowing member label from the layout. */
    protected final Label glowLabel(String name) {
        return label(name, true);
    }

    /** Add a glowing member label in an explicit font from the layout. */
    protected final Label glowLabel(String name, BitmapFont font) {
        return label(sprite.label(name), font, true);
    }

    private Label label(String name, boolean glowing) {
        UiLayout.Label spec = sprite.label(name);
        // The font comes from the layout's font name.
        return label(spec, assets.font(spec.font()), glowing);
    }

    private Label label(UiLayout.Label spec, BitmapFont font, boolean glowing) {
        Label.LabelStyle style = new Label.LabelStyle(font, spec.color());
        Label label = glowing ? new GlowLabel("", style) : new Label("", style);
        // Only the position is rounded; the size is kept as given.
        label.setBounds(Math.round(spec.x()), Math.round(spec.y()),
                spec.width(), spec.height());
        label.setAlignment(spec.align());
        addActor(label);
        return label;
    }

    /** Add a member bar from the layout. */
    protected final HudBar bar(String name) {
        UiLayout.Part spec = sprite.part(name);
        // The bar's region has the member's own name in the panel's pack.
        HudBar bar = new HudBar(assets.region(pack, name));
        bar.setBounds(spec.x(), spec.y(), spec.width(), spec.height());
        addActor(bar);
        return bar;
    }

    /** Add a static member image from the layout. */
    protected final Image image(String name) {
        UiLayout.Part spec = sprite.part(name);
        Image image = new Image(assets.drawable(pack, name));
        image.setBounds(spec.x(), spec.y(), spec.width(), spec.height());
        // Static images take no touches, so they never block the members around them.
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    /** Add an icon slot from the layout. */
    protected final HudSlot slot(String name) {
        UiLayout.Slot spec = sprite.slot(name);
        // topY is measured down from the panel's top. HudSlot hangs its picture below that point.
        HudSlot slot = new HudSlot(assets, spec.x(), getHeight() - spec.topY());
        addActor(slot);
        return slot;
    }

    /** Add a counter at a top-down flash position. */
    protected final HudCounter counter(String region, float textOffset,
                                       float flashX, float flashY) {
        HudCounter counter = new HudCounter(assets, region, textOffset);
        // flipY turns a top-down y into the upward y of an actor of the given height. Panel 100,
        // flashY 20 and height 30 give 50.
        counter.setPosition(flashX, flipY(flashY, counter.getHeight()));
        addActor(counter);
        return counter;
    }

    /** Add a number at a top-down flash position. */
    protected final HudNumber number(float flashX, float flashY) {
        HudNumber number = new HudNumber(assets);
        // Height 0 is passed because HudNumber centres its digits on its y, so flashY marks the
        // digits' vertical middle.
        number.setPosition(flashX, flipY(flashY, 0));
        addActor(number);
        return number;
    }

    protected final float flipY(float flashY, float height) {
        return getHeight() - flashY - height;
    }

}
