package ru.mibevex.ft.adapters.ui.module.sail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Кнопка переключения вкладок окна «Парус». Недоступная кнопка показывает спрайт {@code -grey} и не
 * выполняет действие по клику; выбранная и наведённая подсвечиваются аддитивным повтором своего спрайта.
 */
final class SailNavButton extends ImageButton {

    /**
     * The action runs only from clicks. Checked state set from code fires no change event, so it
     * never triggers the action.
     */
    SailNavButton(UiSkin ui, String base, Runnable action) {
        super(style(ui, base));
        // программные setChecked не рассылают ChangeEvent
        setProgrammaticChangeEvents(false);
        // A ClickListener added separately still gets clicks on a disabled button, so the
        // isDisabled check below is what blocks the action.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                if (!isDisabled()) {  // действие только у доступной кнопки
                    action.run();
                }
            }
        });
    }

    private static ImageButtonStyle style(UiSkin ui, String base) {
        Drawable up = ui.image("sail", base);
        ImageButtonStyle style = new ImageButtonStyle();
        style.imageUp = up;
        style.imageDisabled = ui.image("sail", base + "-grey");       // бледная версия для недоступной кнопки
        style.imageChecked = new Highlight(up, 0.25f);  // выбранная кнопка слабо подсвечена
        style.imageOver = new Highlight(up, 0.5f);          // курсор — заметнее подсвечивает
        style.imageCheckedOver = style.imageOver;                // выбранное под курсором — как при наведении
        style.imageDown = style.imageOver;                            // удержание — на уровне курсора, не сильнее
        return style;
    }

    /** Аддитивная подсветка своей формы: спрайт рисуется повторно в режиме SRC_ALPHA + ONE цветом,
     *  ослабленным в {@code strength} раз; режим смешивания и цвет batch затем восстанавливаются. */
    private static final class Highlight extends BaseDrawable {

        private final Drawable image;
        private final float strength;

        Highlight(Drawable image, float strength) {
            // The copy constructor takes the sprite's padding and minimum size, so the highlighted
            // states lay out like the plain one.
            super(image);
            this.image = image;
            this.strength = strength;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            image.draw(batch, x, y, width, height);  // спрайт как есть

            float color = batch.getPackedColor();  // состояние batch возвращается после подсветки
            Color c = batch.getColor();
            // Only RGB is scaled and alpha is kept, so the sprite's transparency still cuts the
            // glow to its shape. With strength 0.25 and a white batch color, a quarter of the
            // sprite's color is added.
            float r = c.r * strength, g = c.g * strength, b = c.b * strength, a = c.a;
            int srcFunc = batch.getBlendSrcFunc(), dstFunc = batch.getBlendDstFunc();
            int srcAlpha = batch.getBlendSrcFuncAlpha(), dstAlpha = batch.getBlendDstFuncAlpha();

            // The blend change applies only to draws after it, so the first draw above keeps the
            // normal blending.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.setColor(r, g, b, a);              // dst + alpha×src: альфа иконки работает маской формы
            image.draw(batch, x, y, width, height);  // свечение повторяет силуэт спрайта
            // The separate variant also restores the alpha blend factors, which setBlendFunction
            // alone would overwrite.
            batch.setBlendFunctionSeparate(srcFunc, dstFunc, srcAlpha, dstAlpha);
            batch.setPackedColor(color);
        }
    }
}
