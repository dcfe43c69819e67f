/*
 * Shows one arena reward box as a clickable group that holds a box picture and a state caption,
 * both drawn from the given sprite pack. The constructor reads the sprite sizes once, sizes the
 * group to fit either box picture, and wires a tooltip and the claim click. It then draws the
 * initial LOCKED state. show switches the state and redraws through apply, which picks the open
 * picture only for READY and places the caption by the closed sprite's caption slot.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.domain.entity.ArenaBoxState;
import ru.mibevex.ft.domain.entity.ArenaReward;

/** Коробка награды арены: закрытая или открытая картинка и подпись состояния. */
final class ArenaBoxCell extends Group {

    private static final String BOX_CLOSED = "box-closed";
    private static final String BOX_OPEN = "box-open";
    private static final String BIG_BOX_CLOSED = "bigbox-closed";
    private static final String BIG_BOX_OPEN = "bigbox-open";
    private static final String CAPTION_SLOT = "caption";
    private static final String CAPTION_LOCKED = "box-locked";
    private static final String CAPTION_READY = "box-ready";
    private static final String CAPTION_TAKEN = "box-taken";

    private final UiSkin ui;
    private final String pack;
    private final boolean big;
    /**
     * Both picture sizes are cached here so apply can size the box for either state without
     * reading the box sprites again.
     */
    private final float closedWidth;
    private final float closedHeight;
    private final float openWidth;
    private final float openHeight;
    private final Image box = new Image();
    private final Image caption = new Image();
    private ArenaBoxState state = ArenaBoxState.LOCKED;

    ArenaBoxCell(UiSkin ui, String pack, boolean big, ArenaReward reward, Runnable onClaim) {
        this.ui = ui;
        this.pack = pack;
        this.big = big;
        UiLayout layout = ui.layout(pack);
        UiLayout.Sprite closed = layout.sprite(big ? BIG_BOX_CLOSED : BOX_CLOSED);
        UiLayout.Sprite open = layout.sprite(big ? BIG_BOX_OPEN : BOX_OPEN);
        closedWidth = closed.width();
        closedHeight = closed.height();
        openWidth = open.width();
        openHeight = open.height();
        // The group takes the larger value of each dimension so neither picture is clipped; for
        // example, a 60x50 closed and a 70x64 open sprite give a 70x64 group.
        setSize(Math.max(closedWidth, openWidth), Math.max(closedHeight, openHeight));
        addActor(box);
        addActor(caption);
        // Children ignore touches, so hits land on the group itself and reach its tooltip and
        // click listeners.
        caption.setTouchable(Touchable.disabled);
        box.setTouchable(Touchable.disabled);
        setTouchable(Touchable.enabled);
        if (reward != null) {
            addListener(HudTooltip.text(ui, prize(reward)));
        }
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Runs on every click, whatever the box's current state is.
                onClaim.run();
            }
        });
        apply();
    }

    private static String prize(ArenaReward reward) {
        return "Серебро: " + reward.silver() + '\n'
                + "Репутация: " + reward.fame() + '\n'
                + "Энергия элемента: " + reward.energy();
    }

    void show(ArenaBoxState next) {
        // Skips the redraw when the state is unchanged.
        if (state == next) {
            return;
        }
        state = next;
        apply();
    }

    private void apply() {
        boolean open = state == ArenaBoxState.READY;
        String boxRegion = open ? (big ? BIG_BOX_OPEN : BOX_OPEN) : (big ? BIG_BOX_CLOSED : BOX_CLOSED);
        box.setDrawable(ui.image(pack, boxRegion));
        float width = open ? openWidth : closedWidth;
        float height = open ? openHeight : closedHeight;
        // The picture is anchored to the group's top edge; in the 70x64 group above, the 60x50
        // closed box sits at y 14.
        box.setBounds(0f, getHeight() - height, width, height);
        String captionRegion = state == ArenaBoxState.READY ? CAPTION_READY
                : state == ArenaBoxState.TAKEN ? CAPTION_TAKEN : CAPTION_LOCKED;
        caption.setDrawable(ui.image(pack, captionRegion));
        UiLayout.Sprite captionSprite = ui.layout(pack).sprite(captionRegion);
        // The caption position always comes from the closed sprite's slot, so the caption keeps
        // its place when the box opens.
        UiLayout.Slot slot = ui.layout(pack).sprite(big ? BIG_BOX_CLOSED : BOX_CLOSED).slot(CAPTION_SLOT);
        // Slot topY counts down from the top, so the caption's bottom-up y is the group height
        // minus topY minus the caption height.
        caption.setBounds(slot.x(), getHeight() - slot.topY() - captionSprite.height(),
                captionSprite.width(), captionSprite.height());
    }
}
