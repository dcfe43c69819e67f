/*
 * A top-centre status bar with a leave button, shown only when the current map id is a trial
 * interior. Each frame, act reads the map id and the trial snapshot and picks the status text and
 * the button label. The button only runs the onLeave callback it was given. The checks run in
 * order: the hall, then a finished snapshot, then loading or the mind trial, and otherwise a
 * countdown timer.
 */
package ru.mibevex.ft.adapters.ui.module.solar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.function.IntSupplier;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;
import ru.mibevex.ft.domain.service.SolarTrialRooms;
import ru.mibevex.ft.domain.usecase.SolarTrialsUseCase;

/** The trial status HUD with an exit button. */
public final class SolarTrialHud extends HudView {
    private final Table content = new Table();
    private final SolarTrialsUseCase trials;
    private final IntSupplier mapId;
    private final Label status;
    private final TextButton leave;

    public SolarTrialHud(UiSkin ui, SolarTrialsUseCase trials, IntSupplier mapId,
                         Runnable onLeave) {
        this.trials = trials;
        this.mapId = mapId;
        status = new Label("", ui.skin());
        leave = new TextButton("Покинуть", ui.skin());
        leave.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                onLeave.run();
            }
        });
        // The empty HUD area lets touches through; only its children, such as the button, take
        // input.
        setTouchable(Touchable.childrenOnly);
        content.defaults().center();
        content.add(status).row();
        content.add(leave).width(125).padTop(3);
        content.setSize(WIDTH, HEIGHT);
        addActor(content);
        setSize(WIDTH, HEIGHT);
        // Hidden until act finds a trial map.
        content.setVisible(false);
    }

    @Override public void place(float wW, float wH) {
        // Centred across the width, with the top edge 5 px below the top of the window, since y
        // grows upward.
        setPosition((wW - WIDTH) / 2f, wH - HEIGHT - 5);
    }

    @Override public void act(float delta) {
        super.act(delta);
        // Read each frame, so the HUD follows map changes without being told about them.
        int map = mapId.getAsInt();
        boolean trial = SolarTrialRooms.interior(map);
        content.setVisible(trial);
        if (!trial) return;
        SolarTrialSnapshot state = trials.stateOnMap();
        // 32139 is the trial hall, 32140 the wave trial, 32141 the mind trial
        if (map == 32139) {
            status.setText("Зал испытаний");
            leave.setText("Выйти из пирамиды");
        } else if (state != null && state.event == 4) {
            status.setText(state.status == 0
                    ? "Испытание пройдено"
                    : "Испытание завершено");
            leave.setText("Вернуться в зал");
        } else if (state == null || map == 32141) {
            status.setText(map == 32141
                    ? "Испытание разума"
                    : "Загрузка испытания…");
            leave.setText("Сдаться");
        } else {
            long milliseconds = trials.remainingMs(System.currentTimeMillis());
            // Rounds the remaining milliseconds up to whole seconds: 61001 ms becomes 62 s, shown
            // as "1:02", and 0 ms shows "0:00".
            long total = (milliseconds + 999L) / 1000L;
            long seconds = total % 60L;
            String timer = (total / 60L) + ":" + (seconds < 10L ? "0" : "") + seconds;
            // The wave trial adds arg0 out of 10 waves after the timer.
            status.setText(map == 32140
                    ? timer + "  ·  Волны: " + state.arg0 + " / 10"
                    : timer);
            leave.setText("Сдаться");
        }
    }

    /**
     * Being static, these are already set when the constructor uses them, even though they are
     * declared last.
     */
    private static final float WIDTH = 246;
    private static final float HEIGHT = 56;
}
