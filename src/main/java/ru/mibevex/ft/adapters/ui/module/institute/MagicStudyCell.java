/*
 * Builds one grid cell as a scene2d group: the node's picture, a hover overlay, a level label, a
 * locked-text label and an upgrade button that runs the supplied callback. The constructor only
 * creates and places the actors. The owning window then calls show on every refresh to push the
 * current level, to choose whether the button or the locked text is visible, and to set the
 * button's enabled state and the tooltip text. node() lets the owner read back which node the cell
 * represents.
 */
package ru.mibevex.ft.adapters.ui.module.institute;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.MagicPositionNode;

/**
 * Ячейка одного узла магического обучения: картинка, уровень, подсказка
 * и кнопка повышения уровня.
 */
final class MagicStudyCell extends Group {

    /**
     * CELL names the layout sprite whose labels supply the text rectangles; HOVER names the
     * overlay image.
     */
    private static final String CELL = "cell";
    private static final String HOVER = "cell-1";
    private static final float PICTURE_WIDTH = 145.0f;
    private static final float PICTURE_HEIGHT = 79.0f;
    /**
     * Added to each label's y so the text sits slightly higher than its measured rectangle.
     */
    private static final float TEXT_LIFT = 5.0f;
    /**
     * The button's top edge is BUTTON_TOP_Y below the cell's top, so y = 79 - 46 - 22 = 11.
     */
    private static final float BUTTON_X = 89.0f;
    private static final float BUTTON_TOP_Y = 46.0f;
    private static final float BUTTON_WIDTH = 46.0f;
    private static final float BUTTON_HEIGHT = 22.0f;

    private final UiSkin ui;
    private final MagicPositionNode node;
    private final Image hover;
    private final Label level;
    private final Label locked;
    private final PackButton upgrade;
    private final TextTooltip tip;

    MagicStudyCell(UiSkin ui, String packName, MagicPositionNode node, Runnable onUpgrade) {
        this.ui = ui;
        this.node = node;
        // The size comes from MagicStudyGrid so that cell bounds match the grid spacing.
        setSize(MagicStudyGrid.CELL_WIDTH, MagicStudyGrid.CELL_HEIGHT);

        UiLayout layout = ui.layout(packName);
        UiLayout.Sprite cell = layout.sprite(CELL);

        Image picture = new Image(ui.image(packName, "icon-" + node.icon()));
        // Anchored at the top; because the picture height equals the cell height of 79, y works
        // out to 0.
        picture.setBounds(0, getHeight() - PICTURE_HEIGHT, PICTURE_WIDTH, PICTURE_HEIGHT);
        // Decorative children are not touchable, so hits over them fall through to the group and
        // its listeners.
        picture.setTouchable(Touchable.disabled);
        addActor(picture);

        hover = new Image(ui.image(packName, HOVER));
        hover.setBounds(0, 0, getWidth(), getHeight());
        hover.setTouchable(Touchable.disabled);
        hover.setVisible(false);
        // Added after the picture so the overlay draws on top of it.
        addActor(hover);

        level = label(cell.label("levelTxt"));
        addActor(level);

        // Holds the "opens at level" text that replaces the button while the node is closed.
        locked = label(cell.label("openTxt"));
        addActor(locked);

        upgrade = new PackButton(ui, packName, "levelupBtn",
                layout.sprite("levelupBtn").frames(), false, onUpgrade);
        upgrade.setBounds(BUTTON_X, getHeight() - BUTTON_TOP_Y - BUTTON_HEIGHT,
                BUTTON_WIDTH, BUTTON_HEIGHT);
        addActor(upgrade);

        // Starts empty; show sets the real text.
        tip = HudTooltip.text(ui, "");
        addListener(tip);
        addListener(new ClickListener() {

            // Указатель -1 приходит при движении мыши без нажатия.
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                super.enter(event, x, y, pointer, from);
                // Reacting only to pointer -1 keeps touch presses from toggling the overlay.
                if (pointer == -1) {
                    hover.setVisible(true);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                if (pointer == -1) {
                    hover.setVisible(false);
                }
            }
        });
    }

    /**
     * Creates a glow label from a layout rectangle, rounding x and y; for example, a measured y of
     * 10.4 becomes round(15.4) = 15 after the lift.
     */
    private Label label(UiLayout.Label measured) {
        Label value = new GlowLabel("", ui.skin(), "default");
        value.setColor(measured.color());
        value.setAlignment(measured.align());
        value.setTouchable(Touchable.disabled);
        value.setBounds(
                Math.round(measured.x()),
                Math.round(measured.y() + TEXT_LIFT),
                measured.width(),
                measured.height());
        return value;
    }

    MagicPositionNode node() {
        return node;
    }

    /**
     * "open" picks between the button and the locked text, while "canUpgrade" separately disables
     * the button and dims it to alpha 0.5, so an open node that cannot be upgraded shows a faded
     * button.
     */
    void show(int currentLevel, boolean open, boolean canUpgrade, String tooltip) {
        level.setText(String.valueOf(currentLevel));
        upgrade.setVisible(open);
        locked.setVisible(!open);
        if (!open) {
            locked.setText(lockedText());
        }
        upgrade.setDisabled(!canUpgrade);
        upgrade.getColor().a = canUpgrade ? 1f : 0.5f;
        HudTooltip.setText(tip, tooltip);
    }

    /**
     * For example, openLevel 10 gives "С 10 уровня".
     */
    private String lockedText() {
        return "С " + node.openLevel() + " уровня";
    }
}
