package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Подписи для окон пакета гильдии.
 */
final class GuildPack {

    static final String PACK = "group";

    /** С этого размера шрифта подпись рисуется заголовочным стилем. */
    private static final int TITLE_FONT = 15;

    private GuildPack() {
    }

    /** Чёрная подпись без реакции на касания в заданных границах. */
    static Label field(final UiSkin ui, final float x, final float y, final float width,
                       final float height, final int align) {
        final Label label = new Label("", ui.skin(), "default");
        label.setColor(0, 0, 0, 1);
        // Top alignment is always added, so the text hangs from the top of its box.
        label.setAlignment(align | Align.top);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        // Only the position is rounded to whole pixels, before the lift. The size is not. For
        // example, y 20.6 gives 21 + 7 = 28.
        label.setBounds(Math.round(x), Math.round(y) + BASELINE_LIFT, width, height);
        return label;
    }

    /** Подпись по описанию из раскладки панели. */
    static Label label(final UiSkin ui, final UiLayout.Sprite panel, final String name) {
        final UiLayout.Label spec = panel.label(name);
        // The layout's font size only chooses the style: 15 or larger uses titleWhite.
        final String style = spec.font() >= TITLE_FONT ? "titleWhite" : "default";
        final Label label = new Label("", ui.skin(), style);
        // The colour comes from the layout, whereas field() is always black.
        label.setColor(spec.color());
        label.setAlignment(spec.align() | Align.top);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        label.setBounds(Math.round(spec.x()), Math.round(spec.y()) + BASELINE_LIFT,
                spec.width(), spec.height());
        return label;
    }

    /** Вертикальный сдвиг подписи относительно позиции из раскладки. */
    private static final int BASELINE_LIFT = 7;
}
