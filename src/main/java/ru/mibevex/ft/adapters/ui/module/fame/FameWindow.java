/*
 * Shows the fame ladder as a horizontal strip of step cards in a scroll pane, along with three
 * module tabs, paging arrows, and a stats panel that opens on demand. refresh reads the fame
 * state, works out the current step clamped to the ladder, and then updates every card, the stats
 * and the tab states before scrolling to the current card. showParty supplies the player's level
 * and hero and calls refresh when the level changes. One gray shader is shared by the cards and
 * the tabs, and dispose frees it.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.FameRankState;
import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;

/**
 * Окно славы: лента карточек ступеней, вкладки модулей и панель статистики.
 */
public final class FameWindow extends PackWindow implements Disposable {
    public static final String PACK = "fame";

    /**
     * Callbacks into the host that opens the neighboring panels and checks whether a module is
     * unlocked.
     */
    public interface Panels {
        void showPromotion();

        /** Открыт ли модуль с данным id. */
        boolean moduleOpen(int moduleId);

        void showPotential();

        void showUserInfo();

        /** Сообщение о закрытом модуле. */
        void locked(int moduleId);
    }

    private static final int PROMOTION_MODULE = 50;
    private static final int POTENTIAL_MODULE = 51;
    /**
     * The born skill at index 3 of the hero's specials is the one shown, and it goes on the card
     * of step 10.
     */
    private static final int SPECIAL_INDEX = 3;
    private static final int SPECIAL_STEP = 10;

    private final FameUseCase fame;
    private final MissionUseCase missions;
    private final GameDataRepository gameData;
    private final Panels panels;
    private final ShaderProgram gray;
    private final Group strip = new Group();
    private final List<FameCard> cards = new ArrayList<>();
    /**
     * Highest step id on the ladder, or FameLadder.NO_STEP when the ladder is empty.
     */
    private final int lastStepId;
    private final ScrollPane list;
    private final FameStatsPanel stats;

    private PackButton promotionTab;
    private PackButton potentialTab;
    /** Спецнавык героя показывается на карточке один раз. */
    private boolean specialShown;
    /**
     * Stays 0 until showParty delivers the hero, so level cells count as unreached before then.
     */
    private int playerLevel;

    public FameWindow(
        UiSkin ui,
        FameUseCase fame,
        MissionUseCase missions,
        GameDataRepository gameData,
        Panels panels,
        Runnable close
    ) {
        super(ui, PACK, close);
        this.fame = fame;
        this.missions = missions;
        this.gameData = gameData;
        this.panels = panels;
        // Loaded once and passed to every card and to the two module tabs, so it has to outlive
        // them all until dispose.
        this.gray = GrayImage.loadShader();

        addClose(CLOSE_X, CLOSE_Y);

        List<FameStep> steps = FameLadder.open(gameData.fameSteps());
        for (FameStep step : steps) {
            FameCard card = new FameCard(ui, PACK, step, gray);
            // The x position comes from the step id, not from list order: id 2 is placed at 2 ×
            // 295 = 590.
            card.setPosition(step.id() * CARD_STEP, 0);
            strip.addActor(card);
            cards.add(card);
        }
        lastStepId = FameLadder.lastId(steps);

        // The width covers the highest id + 1, the number of cards, and at least one card, so an
        // empty ladder still gets 295 units.
        strip.setSize(Math.max(lastStepId + 1, Math.max(cards.size(), 1)) * CARD_STEP, CARD_HEIGHT);
        list = new ScrollPane(strip, ui.skin(), "bare");
        // Only horizontal scrolling is allowed, and only through the arrows and scrollTo, since
        // flick scrolling and overscroll are off.
        list.setScrollingDisabled(false, true);
        list.setFlickScroll(false);
        list.setOverscroll(false, false);
        put(list, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        addTabs(ui);
        addArrows(ui);

        addActor(new PackButton(ui, PACK, layout, "missionTotalBtn", false, this::showStats));
        addActor(new PackButton(ui, PACK, layout, "playerInfoBtn", false, panels::showUserInfo));

        // The panel is created once but not added to the window; showStats attaches it and its
        // close callback detaches it.
        stats = new FameStatsPanel(ui, PACK, this::hideStats);
        // The panel's top edge sits PANEL_TOP units below the window's top: y = height − 100 −
        // panel height.
        stats.setPosition(
            Math.round(PANEL_X),
            Math.round(getHeight() - PANEL_TOP - stats.getHeight())
        );

        // This has to come after addTabs, because refreshTabs reads promotionTab and potentialTab.
        refresh();
    }

    /** Обновляет карточки, статистику и вкладки по состоянию славы. */
    public void refresh() {
        FameRankState rankState = fame.state();

        // The step id is clamped to the ladder: with last id 9, a fameId of 12 gives 9 and −1
        // gives 0, and an empty ladder gives NO_STEP.
        int current = FameLadder.current(rankState.fameId(), lastStepId);
        // The beyondLogged flag limits the message to once per window instance, however often
        // refresh runs.
        if (!beyondLogged && FameLadder.beyond(rankState.fameId(), lastStepId)) {
            beyondLogged = true;
            Gdx.app.log("fame", "сервер прислал ступень " + rankState.fameId()
                + ", а лестница окна кончается на " + lastStepId + " (SSS★5) — показана последняя");
        }
        for (FameCard card : cards) {
            int id = card.stepId();
            card.setCurrent(id == current);
            // Only the card directly after the current one counts as next, and only that card can
            // show the level-up button.
            card.setNext(id == current + 1);
            card.update(
                rankState,
                playerLevel,
                id <= current,
                missionDone(card.step())
            );
            boolean upLevel = id == current + 1 && rankState.canLevelUp();
            // Every card is given its flag on each refresh, which hides the button on cards that
            // no longer qualify.
            card.setUpLevel(upLevel, fame::upLevel);
        }
        stats.update(rankState);
        scrollTo(current);
        refreshTabs();
    }

    /** Видимая кнопка повышения ступени; {@code null}, если её нет. */
    public Actor upLevelButton() {
        // Cards are checked in list order, and the first visible button is returned.
        for (int i = 0; i < cards.size(); i++) {
            Actor button = cards.get(i).upLevelButton();
            if (button != null && button.isVisible()) {
                return button;
            }
        }
        return null;
    }

    /** Вкладки закрытых модулей серые. */
    public void refreshTabs() {
        // A tab turns gray while its module is closed, and it stays clickable so the locked
        // message can be shown.
        promotionTab.setGray(!panels.moduleOpen(PROMOTION_MODULE));
        potentialTab.setGray(!panels.moduleOpen(POTENTIAL_MODULE));
    }

    /**
     * Берёт из отряда героя игрока: показывает его спецнавык и обновляет окно при смене уровня.
     */
    public void showParty(List<Partner> partners) {
        // Only the partner flagged as the player's own hero is used; without one, the call does
        // nothing.
        Partner partner = null;
        for (Partner p : partners) {
            if (p.self()) {
                partner = p;
                break;
            }
        }
        if (partner == null) {
            return;
        }
        showSpecial(partner);
        // refresh runs only when the level changes, because it updates every card and scrolls back
        // to the current step.
        if (playerLevel != partner.level()) {
            playerLevel = partner.level();
            refresh();
        }
    }

    @Override
    public void dispose() {
        if (gray != null) {
            gray.dispose();
        }
    }

    /** Готова ли миссия повышения ступени. */
    private boolean missionDone(FameStep step) {
        // A step without a promotion mission never counts as done.
        if (step.missionUp() == 0) {
            return false;
        }
        ActorMission mission = missions.actorMission(step.missionUp());
        return mission != null && mission.ready();
    }

    /**
     * Показывает врождённый навык героя на карточке ступени {@link #SPECIAL_STEP}.
     */
    private void showSpecial(Partner partner) {
        // specialShown is set only once a card actually shows the skill, so every showParty call
        // tries again until that happens.
        if (specialShown) {
            return;
        }
        RoleConfig role = partner.config();
        // A missing config gives an empty array, which fails the length check below.
        int[] specials = role == null ? EMPTY_INT : role.specials();
        if (specials.length <= SPECIAL_INDEX) {
            return;
        }
        BornSkillConfig skill = gameData.bornSkill(specials[SPECIAL_INDEX]);
        if (skill == null) {
            return;
        }
        for (FameCard card : cards) {
            if (card.stepId() == SPECIAL_STEP) {
                card.showSpecial(skill.icon(), skill.name());
                specialShown = true;
                return;
            }
        }
    }

    private PackButton add(PackButton button) {
        addActor(button);
        return button;
    }

    /**
     * Вкладки окна; после нажатия выбор возвращается на первую вкладку.
     */
    private void addTabs(UiSkin ui) {
        // The first tab is this window itself, so clicking it does nothing.
        PackButton own = add(new PackButton(ui, PACK, layout, "con1Btn", true, () -> {}));
        PackButton promotion = add(new PackButton(ui, PACK, layout, "con2Btn", true, () -> {
            // Selection goes back to the first tab before the other panel opens or the locked
            // message appears, so this window never stays on another tab.
            own.setChecked(true);
            if (panels.moduleOpen(PROMOTION_MODULE)) {
                panels.showPromotion();
            } else {
                panels.locked(PROMOTION_MODULE);
            }
        }));
        PackButton potential = add(new PackButton(ui, PACK, layout, "con3Btn", true, () -> {
            own.setChecked(true);
            if (panels.moduleOpen(POTENTIAL_MODULE)) {
                panels.showPotential();
            } else {
                panels.locked(POTENTIAL_MODULE);
            }
        }));
        promotion.setGrayShader(gray);
        potential.setGrayShader(gray);
        this.promotionTab = promotion;
        this.potentialTab = potential;
        ButtonGroup<PackButton> group = new ButtonGroup<>();
        // Together with the max count below, this keeps exactly one tab checked at all times.
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        group.add(own, promotion, potential);
        // Set after grouping so the group records the first tab as the checked one.
        own.setChecked(true);
    }

    /** Стрелки листают ленту на одну карточку. */
    private void addArrows(UiSkin ui) {
        addActor(new PackButton(ui, PACK, layout, "lastBtn", false, () -> scrollBy(-CARD_STEP)));
        addActor(new PackButton(ui, PACK, layout, "nextBtn", false, () -> scrollBy(CARD_STEP)));
    }

    private void showStats() {
        // Guards against adding the panel a second time while it is already shown.
        if (stats.getParent() == null) {
            addActor(stats);
        }
    }

    private void hideStats() {
        stats.remove();
    }

    private void scrollBy(float delta) {
        // Moves by a relative amount from the current scroll position.
        list.setScrollX(list.getScrollX() + delta);
        list.updateVisualScroll();
    }

    private void scrollTo(int stepId) {
        // Раскладка перед прокруткой, чтобы пределы прокрутки были уже посчитаны.
        list.layout();
        // With 295-unit cards, step 3 scrolls to x = 885.
        list.setScrollX(stepId * CARD_STEP);
        list.updateVisualScroll();
    }

    private static final int[] EMPTY_INT = new int[0];
    private static final float CLOSE_X = 656f;
    private static final float CLOSE_Y = 27f;
    private static final float LIST_X = 53f;
    private static final float LIST_Y = 122f;
    private static final float LIST_WIDTH = 590f;
    private static final float LIST_HEIGHT = 425f;
    /**
     * Width of one card slot and the step of each arrow press; the list is 590 wide, so two cards
     * fit in view.
     */
    private static final float CARD_STEP = 295f;
    private static final float CARD_HEIGHT = 400f;
    private static final float PANEL_X = 150f;
    private static final float PANEL_TOP = 100f;
    /** Сообщение о ступени за пределами лестницы пишется один раз. */
    private boolean beyondLogged;
}
