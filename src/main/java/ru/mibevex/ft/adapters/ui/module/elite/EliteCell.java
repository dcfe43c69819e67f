package ru.mibevex.ft.adapters.ui.module.elite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.EliteEntry;
import ru.mibevex.ft.domain.entity.InstanceInfo;

/**
 * One elite medallion: the frame over an enemy portrait, the name caption, the
 * selection glow and the instance tooltip. The portrait and caption are placed
 * by {@link UiLayout}.
 */
final class EliteCell extends Group {

    /** Cell extent, matching the medallion frame. */
    static final float WIDTH = 156f;
    /**
     * Grid rows in EliteWindow step down by this height, so two rows take 300 of the 340px grid.
     */
    static final float HEIGHT = 150f;

    private static final float PORTRAIT = 90f;
    /** Name caption width (px); the box height comes from the layout. */
    private static final float CAPTION_WIDTH = 132f;
    /**
     * Only the green and blue parts are read in act; red and alpha stay at 1.
     */
    private static final Color SELECTED = new Color(1f, 0.35f, 0.35f, 1f);

    /** Glow ease: fades in over 0.2s, fades out over 0.5s. */
    private static final float FADE_IN = 0.2f;
    private static final float FADE_OUT = 0.5f;

    private final int instanceId;

    private final Image medallion;
    private final Image portrait;
    private final Label caption;
    private float glow;
    private float target;

    EliteCell(UiSkin ui, String pack, GameDataRepository gameData, EliteEntry entry, IntConsumer onClick) {
        instanceId = entry.instanceId();
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.enabled);

        medallion = new Image(ui.image(pack, EliteWindow.CELL));
        medallion.setBounds(0f, 0f, WIDTH, HEIGHT);
        medallion.setTouchable(Touchable.disabled);
        addActor(medallion);

        // Portrait and caption from the layout: the head slot holds the enemy
        // icon, the name field is the caption box.
        UiLayout.Sprite spec = ui.layout(pack).sprite(EliteWindow.CELL);
        UiLayout.Slot head = spec.slot("head");
        portrait = new Image();
        // Layout topY counts down from the cell top and scene2d y counts up, so topY 20 gives y =
        // 150 - 20 - 90 = 40.
        portrait.setBounds(Math.round(head.x()),
                Math.round(HEIGHT - head.topY() - PORTRAIT), PORTRAIT, PORTRAIT);
        portrait.setTouchable(Touchable.disabled);
        // Portrait id 0 means no icon: a null drawable draws nothing.
        Drawable avatar = entry.portrait() == 0 ? null : ui.icon("enemy", String.valueOf(entry.portrait()));
        portrait.setDrawable(avatar);
        addActor(portrait);

        UiLayout.Label field = spec.label("nameTxt");
        caption = new Label(entry.name(), ui.skin(), "default");
        caption.setAlignment(field.align());
        caption.setEllipsis(true);
        caption.setTouchable(Touchable.disabled);
        // With a 132px caption, x 12 centres it in the 156px cell: (156 - 132) / 2 = 12.
        caption.setBounds(Math.round(12f), Math.round(field.y()), CAPTION_WIDTH, field.height());
        caption.setColor(field.color());
        addActor(caption);

        // The tooltip is built from the instance info.
        InstanceInfo instance = gameData.instance(entry.instanceId());
        EliteTooltip.attach(this, ui, gameData, instance, entry.name());

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reports the id captured at build time, not the click position.
                onClick.accept(instanceId);
            }
        });
    }

    /** Marks or clears the current selection; the glow eases in/out in {@link #act}. */
    void setSelected(boolean selected) {
        // Only the target changes here. A newly built cell starts at glow 0, so a selected cell
        // fades in on its first frames.
        target = selected ? 1f : 0f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Stop once settled so the colour is not reset every frame. Exact equality works because
        // the clamp below lands exactly on target.
        if (glow == target) {
            return;
        }
        // Strength per second is 1 / duration. At delta 0.05 a fade-in moves 0.25 (four frames),
        // and a fade-out moves 0.1.
        float step = delta / (target > glow ? FADE_IN : FADE_OUT);
        // Clamped so glow never overshoots target.
        glow = target > glow ? Math.min(target, glow + step) : Math.max(target, glow - step);
        // Tint the white medallion toward the selection red by eased strength.
        medallion.setColor(1f, 1f + (SELECTED.g - 1f) * glow, 1f + (SELECTED.b - 1f) * glow, 1f);
    }
}
