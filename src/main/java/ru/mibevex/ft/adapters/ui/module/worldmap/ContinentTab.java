/*
 * A text button in the skin's "toggle" style that marks a locked continent with grey text and,
 * when not on a backplate, lower opacity, and draws it through a grey shader. Locking also
 * disables touch, so a locked tab cannot be pressed.
 */
package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/** Вкладка материка: закрытая рисуется серой и не нажимается. */
final class ContinentTab extends TextButton {

    /** Прозрачность закрытой вкладки без подложки. */
    private static final float LOCKED_ALPHA = 0.6f;
    /** Цвет текста закрытой вкладки. */
    private static final Color LOCKED_TEXT = new Color(0.85f, 0.85f, 0.85f, 1f);

    private final ShaderProgram gray;
    private boolean backplate;

    ContinentTab(String text, Skin skin, ShaderProgram gray) {
        super(text, skin, "toggle");
        this.gray = gray;
        /* Стиль общий — меняем копию. */
        TextButton.TextButtonStyle own = new TextButton.TextButtonStyle(getStyle());
        own.disabledFontColor = LOCKED_TEXT;
        setStyle(own);
    }

    /** Вкладка на подложке: закрытая не становится прозрачной. */
    void useBackplate() {
        backplate = true;
        // Backplate tabs get 8 px of horizontal padding and stay fully opaque even when locked.
        pad(0, 8f, 0, 8f);
        getColor().a = 1f;
    }

    void setLocked(boolean locked) {
        setDisabled(locked);
        setTouchable(locked ? Touchable.disabled : Touchable.enabled);
        // Locked tabs without a backplate drop to 0.6 alpha; every other case resets alpha to 1.
        getColor().a = locked && !backplate ? LOCKED_ALPHA : 1f;
    }

    boolean locked() {
        return isDisabled();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Unlocked tabs, or tabs built without a shader, draw normally.
        if (!isDisabled() || gray == null) {
            super.draw(batch, parentAlpha);
            return;
        }
        /* Закрытая рисуется серым шейдером. */
        ShaderProgram previous = batch.getShader();
        // The previous shader is saved and restored afterwards, so only this tab is drawn grey.
        batch.setShader(gray);
        // u_keep is set to 0 on each grey draw.
        gray.setUniformf("u_keep", 0f);
        super.draw(batch, parentAlpha);
        batch.setShader(previous);
    }
}
