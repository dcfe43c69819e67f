package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Objects;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;

/** Кнопка из спрайтов пака: кадры «имя», «имя-over», «имя-down»; умеет рисоваться
 *  серым шейдером и блокироваться с подсказкой причины. */
public final class PackButton extends ImageButton {

    private final UiSkin ui;
    private final String pack;
    private ShaderProgram gray;
    private boolean grayed;
    private String lockText;
    private TextTooltip lockTooltip;

    /** Кнопка по положению и размеру элемента из структуры пака. */
    public PackButton(UiSkin uiSkin, String pack, UiLayout layout, String slot, boolean toggle, Runnable action) {
        this(uiSkin, pack, slot, layout.sprite(slot).frames(), toggle, action);
        UiLayout.Sprite icon = layout.sprite(slot);
        setBounds(Math.round(layout.x(slot) + icon.offsetX()), Math.round(layout.y(slot) - icon.offsetY()),
                layout.width(slot), layout.height(slot));
    }

    /** name — базовое имя спрайта; кадры с суффиксами -over/-down берутся по числу frames. */
    public PackButton(UiSkin uiSkin, String pack, String name, int frames,
                      boolean toggle, Runnable action) {
        super(style(uiSkin, pack, name, frames, toggle));
        this.ui = uiSkin;
        this.pack = pack;
        if (action != null) {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // ClickListener.clicked fires even on a disabled button, so a locked button is
                    // filtered here by lockText instead.
                    if (lockText == null) {
                        action.run();
                    }
                }
            });
        }
    }

    /** Сменить картинку кнопки на лету. */
    public void setImage(String name, int frames) {
        setStyle(style(ui, pack, name, frames, false));
    }

    /** Шейдер, которым кнопка рисуется в сером состоянии. */
    public void setGrayShader(ShaderProgram grayShader) {
        this.gray = grayShader;
    }

    /** Рисовать ли кнопку серым (при заданном шейдере). */
    public void setGray(boolean gray) {
        this.grayed = gray;
    }

    /** reason != null — кнопка заблокирована, серая и с подсказкой причины;
     *  null — разблокировка. Прежняя подсказка блокировки снимается.
     *
     *  Обычную картинку кладём в imageDisabled, чтобы заблокированная кнопка
     *  показывала тот же кадр, только серым. */
    public void setLocked(String reason) {
        // Objects.equals also treats two nulls as equal, so unlocking an already unlocked button
        // does nothing.
        if (Objects.equals(lockText, reason)) {
            return; // та же причина — подсказка уже на месте
        }
        lockText = reason;
        boolean locked = reason != null;
        getStyle().imageDisabled = locked ? getStyle().imageUp : null;
        setDisabled(locked);
        // Unlocking always clears the gray flag, even if setGray(true) was called earlier.
        setGray(locked);
        TextTooltip previous = lockTooltip;
        lockTooltip = locked ? HudTooltip.text(ui, reason) : null;
        // Only the tooltip that the previous lock added is removed. Any other tooltips on the
        // button stay.
        HudTooltip.replace(this, listener -> listener == previous, lockTooltip);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (grayed && gray != null) {
            // The batch's own shader is restored after drawing, so sibling actors are not drawn
            // gray.
            ShaderProgram original = batch.getShader();
            batch.setShader(gray);
            super.draw(batch, parentAlpha);
            batch.setShader(original);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * frames picks the sprites: 1 gives only up, 2 adds -over, and 3 or more adds -down. Without
     * toggle, the checked frames stay empty.
     */
    private static ImageButtonStyle style(UiSkin uiSkin, String pack, String name, int frames, boolean toggle) {
        ImageButtonStyle style = new ImageButtonStyle();
        style.imageUp = uiSkin.image(pack, name);
        if (frames > 1) {
            style.imageOver = uiSkin.image(pack, name + "-over");
        }
        if (frames > 2) {
            style.imageDown = uiSkin.image(pack, name + "-down");
            if (toggle) {
                // нажатая переключаемая кнопка показывает кадр -down
                style.imageChecked = style.imageDown;
                style.imageCheckedOver = style.imageDown;
            }
        }
        return style;
    }
}
