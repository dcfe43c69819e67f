/*
 * Builds the defeat window from the "fightfail" pack: a close button wired to close, a replay
 * button built by ReplayGate, a tip image at the "tipmc" layout slot, and result effect 17 at a
 * fixed offset. Each show call gates the replay button by the group flag, picks a random tip page
 * and plays the banner again. The window owns the banner effect and releases it in dispose.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;

/**
 * Окно поражения боя.
 */
public final class BattleDefeatWindow extends PackWindow implements Disposable {
    private static final float EFFECT_X = 226f;
    private static final float EFFECT_Y = 45f;
    private static final int FAIL_EFFECT = 17;
    private static final String PACK = "fightfail";
    /** Всего подсказок: fightfail/tip-0 … tip-3. */
    private static final int TIP_PAGES = 4;

    private final Image tip = new Image();
    private final PackButton closeButton;
    private final PackButton replay;
    private final ResultEffect banner;

    public BattleDefeatWindow(
            UiSkin ui, GameDataRepository gameData, Runnable onClose, Runnable onReplay) {
        super(ui, PACK, onClose);
        // The close button closes this window, which in turn runs the onClose callback passed to
        // the parent.
        closeButton = new PackButton(ui, PACK, layout, "closeBtn", false, this::close);
        addActor(closeButton);
        replay = ReplayGate.button(ui, PACK, layout, onReplay);
        addActor(replay);

        place(tip, "tipmc");

        banner = new ResultEffect(gameData.effect(FAIL_EFFECT));
        put(banner, EFFECT_X, EFFECT_Y, 0f, 0f);
    }

    public PackButton closeButton() {
        return closeButton;
    }

    public void show() {
        show(false);
    }

    /** {@code group} передаётся в ReplayGate для кнопки повтора. */
    public void show(boolean group) {
        ReplayGate.gate(replay, group);
        // MathUtils.random(int) returns 0..n inclusive, so passing TIP_PAGES - 1 = 3 picks one of
        // tip-0 through tip-3.
        tip.setDrawable(ui.image(PACK, "tip-" + MathUtils.random(TIP_PAGES - 1)));
        banner.play(null);
    }

    @Override
    public void dispose() {
        banner.dispose();
    }
}
