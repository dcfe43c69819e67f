/*
 * Tab window for a mining machine that swaps two pages inside the inherited body. The details page
 * shows cargo, a countdown, ship and guard buttons, and a status line. The picker page shows a
 * scrollable roster of eligible partners, from which up to MAX_GUARDS are chosen and assigned.
 * page() swaps the content, resizes and recentres the window, then calls refresh(). refresh()
 * reads the use-case predicates and redraws the selected page. act() updates the clock every
 * frame. The set of chosen roles survives refreshes and is pruned as partners stop being eligible,
 * and only start() clears it.
 */
package ru.mibevex.ft.adapters.ui.module.mine;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.PartnerCell;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MineMachineState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.usecase.MineMachineUseCase;

/**
 * Вкладка добывающей машины — две страницы в одной:
 * сначала состояние добычи (сколько добыто, пауза, отправка)
 * и кнопка «Поставить охрану», а по ней — список свободных партнёров
 * для выбора охраны (до {@value #MAX_GUARDS}).
 */
public final class MineMachineWindow extends TabWindow {
    private static final int WIDTH = 390;
    private static final int DETAIL_HEIGHT = 128;
    private static final int PICKER_HEIGHT = 326;
    private static final int MAX_GUARDS = 5;

    private final MineMachineUseCase mine;
    private final PartyUseCase party;
    private final GameDataRepository data;
    private final float frameHeight;

    private final Label cargo;
    private final Label remaining;
    private final Label nextStatus;
    private final TextButton ship;
    private final TextButton guard;

    private final Table actions = new Table();
    private final Table picker = new Table();
    private final Table roster = new Table();
    private final ScrollPane scroll;
    private final Label rosterStatus;
    private final TextButton assign;

    /**
     * Insertion order is kept, so assign() passes roles in the order they were picked, and a role
     * cannot appear twice.
     */
    private final Set<Integer> chosen = new LinkedHashSet<>();

    /**
     * True while the picker page is shown. Both refresh() and refreshRoster() branch on it.
     */
    private boolean selecting;

    public MineMachineWindow(
            UiSkin ui,
            MineMachineUseCase mine,
            PartyUseCase party,
            GameDataRepository data,
            Runnable close
    ) {
        super(
                ui,
                "Добывающая машина",
                WIDTH,
                DETAIL_HEIGHT,
                close
        );
        this.mine = mine;
        this.party = party;
        this.data = data;
        // Chrome height is whatever the base window adds beyond the body height passed to super.
        // page() adds it to each page's body height, so with 40 px of chrome the picker window is
        // 366 px tall.
        this.frameHeight = getHeight() - DETAIL_HEIGHT;

        cargo = label();
        remaining = label();
        nextStatus = label();
        nextStatus.setWrap(true);
        ship = button("Отправить", mine::ship);
        ship.setName("mine-ship");
        guard = button("Поставить охрану", () -> page(true));
        guard.setName("mine-choose-guards");
        Table row = new Table();
        row.add(ship).width(140).height(30).padRight(12);
        row.add(guard).width(180).height(30);
        actions.add(cargo).left().row();
        actions.add(remaining).left().padBottom(5).row();
        actions.add(row).left().row();
        actions.add(nextStatus).width(WIDTH).height(34).left().row();

        rosterStatus = label();
        rosterStatus.setWrap(true);
        roster.top().left();
        scroll = new ScrollPane(roster, ui.skin(), "bare");
        scroll.setScrollingDisabled(true, false);
        scroll.setFadeScrollBars(false);

        TextButton back = button("Назад", () -> page(false));
        assign = button("Поставить охрану", this::assign);
        assign.setName("mine-assign-guards");
        Table choose = new Table();
        choose.add(back).width(100).height(30).padRight(12);
        choose.add(assign).width(180).height(30);
        picker.add(new Label(
                "Свободные партнёры",
                ui.skin(),
                "beige"
        )).left().row();
        picker.add(scroll).width(WIDTH).height(212).left().padTop(4)
                .row();
        picker.add(rosterStatus).width(WIDTH).height(42).left().row();
        picker.add(choose).left().row();

        // Must come last, because page() calls refresh(), which reads every label and button
        // assigned above.
        page(false);
    }

    /** Сбрасывает выбор охраны и открывает страницу состояния добычи. */
    public void start() {
        // Clearing first keeps an earlier, unfinished choice from reappearing when the picker
        // reopens.
        chosen.clear();
        page(false);
    }

    private void page(boolean pick) {
        selecting = pick;
        // Only one page is attached at a time. Both tables are kept as fields and reused, not
        // rebuilt.
        body.clearChildren();
        body.add(pick ? picker : actions).growX().top().left();
        setHeight(frameHeight + (pick ? PICKER_HEIGHT : DETAIL_HEIGHT));
        // Recentring is skipped before the window is added to a stage.
        if (getStage() != null) center(getStage().getWidth(), getStage().getHeight());
        refresh();
    }

    public void refresh() {
        // Falls back to the details page when the machine is closed, or when guarding is
        // unavailable and nothing is in progress. While busy, the picker stays open with its
        // buttons disabled. The return avoids a second pass, since page() already refreshes.
        if (selecting && (!mine.opened()
                || (!mine.canGuard() && !mine.busy()))) {
            page(false);
            return;
        }
        ship.setDisabled(!mine.canShip());
        guard.setDisabled(!mine.canGuard());
        nextStatus.setText(status());
        if (selecting) refreshRoster();
        refreshClock();
    }

    /** Пересобирает свободных партнёров, сохраняя прокрутку и выбор. */
    public void refreshRoster() {
        if (!selecting) return;
        // Saved before clearChildren, because rebuilding the content would otherwise lose the
        // scroll position.
        float scrollY = scroll.getScrollY();
        // Drops selections whose partner is no longer eligible, so the count and the assign button
        // reflect only valid picks.
        chosen.removeIf(role -> !mine.eligible(party.partner(role)));
        roster.clearChildren();
        for (Partner partner : party.partners()) {
            if (!mine.eligible(partner)) continue;
            int role = partner.roleId();
            boolean selected = chosen.contains(role);
            // Tapping the cell and tapping the button both toggle the same role.
            PartnerCell cell = new PartnerCell(
                    ui,
                    partner,
                    selected,
                    232,
                    PartnerPlaque.jobName(
                            data.jobRates(partner.job())
                    ),
                    () -> toggle(role)
            );
            TextButton pick = button(
                    selected ? "Выбран" : "Выбрать",
                    () -> toggle(role)
            );
            pick.setName("mine-guard-" + role);
            // Disabled for every partner while busy. When MAX_GUARDS are already chosen, it is
            // disabled only for partners not yet selected, so existing picks can still be removed.
            pick.setDisabled(mine.busy()
                    || (!selected && chosen.size() >= MAX_GUARDS));
            roster.add(cell).size(232, 64);
            roster.add(pick).width(120).height(28).padLeft(4).row();
        }
        // If no partner was eligible, the table holds nothing, and a placeholder label is shown
        // instead.
        if (roster.getChildren().isEmpty()) {
            roster.add(new Label(
                    "Нет свободных партнёров.",
                    ui.skin(),
                    "beige"
            )).left();
        }
        // Layout is forced before restoring the scroll, so the new content height applies.
        // Otherwise the saved value would be clamped against stale bounds.
        roster.invalidateHierarchy();
        scroll.validate();
        scroll.setScrollY(scrollY);
        // A use-case message takes priority over the selection count, for example "Выбрано 2 из
        // 5".
        rosterStatus.setText(mine.message().isEmpty()
                ? "Выбрано " + chosen.size()
                        + " из " + MAX_GUARDS
                : mine.message());
        // Assigning needs at least one pick and the machine's permission to guard.
        assign.setDisabled(chosen.isEmpty() || !mine.canGuard());
    }

    private void toggle(int role) {
        // Selection is frozen while busy, which matches the disabled buttons.
        if (mine.busy()) return;
        // Removes the role if present. Otherwise it adds the role only below the cap, so clicking
        // a sixth partner with five chosen changes nothing.
        if (!chosen.remove(role) && chosen.size() < MAX_GUARDS) {
            chosen.add(role);
        }
        refreshRoster();
    }

    private void assign() {
        // Copies roles in set order into a primitive array for the use case.
        int[] roles = new int[chosen.size()];
        int index = 0;
        for (int role : chosen) roles[index++] = role;
        mine.guard(roles);
    }

    private String status() {
        String message = mine.message();
        // Falls back to the reason shipping is refused when there is no message.
        return message.isEmpty() ? mine.shipRefusal() : message;
    }

    private void refreshClock() {
        MineMachineState state = mine.state();
        cargo.setText(state == null
                ? ""
                : "Добыто кристаллов: " + state.cargo);
        // An unknown state yields zeros. An active pause takes precedence over the work countdown.
        long paused = state == null ? 0 : mine.secondsUntil(state.pausedUntil);
        long workEnds = state == null ? 0 : mine.secondsUntil(state.workEndsAt);
        if (state == null) {
            remaining.setText("");
        } else if (paused > 0) {
            remaining.setText(
                    "Добыча возобновится через " + paused + " с"
            );
        } else if (workEnds > 0) {
            // Splits seconds into minutes and seconds, so 125 s reads "2 мин 5 с".
            remaining.setText(
                    "До конца добычи: "
                            + workEnds / 60
                            + " мин "
                            + workEnds % 60
                            + " с"
            );
        } else {
            remaining.setText("Добыча завершена");
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs every frame, so the countdown ticks even when refresh() is not called.
        refreshClock();
    }

    private Label label() {
        Label value = new Label("", ui.skin(), "beige");
        value.setAlignment(Align.left);
        return value;
    }

    private TextButton button(String text, Runnable action) {
        TextButton value = new TextButton(text, ui.skin());
        value.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This listener is separate from the button's own handling, so the explicit check
                // is what makes disabled buttons ignore clicks.
                if (!value.isDisabled()) action.run();
            }
        });
        return value;
    }
}
