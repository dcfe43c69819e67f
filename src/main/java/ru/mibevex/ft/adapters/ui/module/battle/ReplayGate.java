/*
 * Builds a replay PackButton whose click is ignored while it is disabled; gate sets that disabled
 * state and dims the button's image to match.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.graphics.Color;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/**
 * Кнопка повтора сражения, которую можно заблокировать.
 */
final class ReplayGate {
    private static final String ELEMENT = "replayBtn";
    private static final Color DIM = new Color(0.45f, 0.45f, 0.45f, 1f);

    private ReplayGate() {
    }

    static PackButton button(UiSkin ui, String pack, UiLayout layout, Runnable onReplay) {
        // A one-element array lets the click lambda reach the button it is being passed to, which
        // a plain local could not do before assignment.
        PackButton[] self = new PackButton[1];
        self[0] = new PackButton(ui, pack, layout, ELEMENT, false, () -> {
            if (self[0].isDisabled()) {
                return;
            }
            onReplay.run();
        });
        return self[0];
    }

    static void gate(PackButton button, boolean blocked) {
        button.setDisabled(blocked);
        // White restores the image's untinted colour when the button is unblocked.
        button.getImage().setColor(blocked ? DIM : Color.WHITE);
    }
}
