/*
 * Shows one HUD button for the tavern penalty, which runs the supplied callback when pressed. The
 * panel is visible while the penalty runs or a payment request is outstanding. The button shows
 * the remaining time, or a payment check when the penalty is not active. Visibility and label are
 * recomputed from the use case on construction and on every frame through act.
 */
package ru.mibevex.ft.adapters.ui.module.tavernpenalty;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.boundary.domain.usecase.TavernPenaltyUseCase;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;

public final class TavernPenaltyPanel extends HudView {
    private final TavernPenaltyUseCase penalty;
    private final TextButton button;

    public TavernPenaltyPanel(UiSkin ui, TavernPenaltyUseCase penalty, Runnable open) {
        this.penalty = penalty;
        setSize(202, 28);
        button = new TextButton("Наказание", ui.skin(), "wide");
        button.setSize(202, 28);
        button.setName("tavern-penalty-open");
        addActor(button);
        button.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) { open.run(); }
        });
        restore();
    }

    public void restore() {
        setVisible(penalty.active() || penalty.request() != null);
        button.setText(penalty.active() ? "Наказание: " + TavernPenaltyState.time(penalty.remainingMs())
                : "Проверить оплату");
    }

    @Override public void act(float delta) {
        super.act(delta);
        restore();
    }

    @Override public void place(float frameWidth, float frameHeight) {
        // Centres the 202 px panel horizontally and leaves 8 px above it, since its 28 px height
        // plus 8 gives 36.
        setPosition((frameWidth - getWidth()) / 2, frameHeight - 36);
    }
}
