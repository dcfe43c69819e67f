/*
 * Makes the tab button for the page currently shown. It is checked so it draws as selected, and it
 * is untouchable with a null action, so clicking it does nothing.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;

final class MagicTabs {
    private MagicTabs() {
    }

    static PackButton selected(UiSkin ui, String pack, UiLayout layout, String name) {
        PackButton button = new PackButton(ui, pack, layout, name, true, null);
        button.setChecked(true);
        button.setTouchable(Touchable.disabled);
        return button;
    }
}
