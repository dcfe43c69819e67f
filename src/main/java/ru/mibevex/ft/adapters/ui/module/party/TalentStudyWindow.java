/*
 * Shows the talents of the selected party partner and lets the player upgrade, equip and unequip
 * them. A roster pick switches `party` to that role and asks `actions` for its data. The host
 * answers through `show(State)`, and `render` draws that snapshot into four equipped slots, a
 * scrolling row of learned cells, three purchase modes and a status line with a retry button.
 * Every read of the snapshot goes through `matchingState`, so data for another role is treated as
 * absent. User input (press, click, double-click, right-click, drag onto a slot) is checked
 * against the snapshot and only forwarded to `Actions`; the window changes only when the next
 * snapshot arrives.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.adapters.ui.module.forge.TargetList;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SkillConfig;

public final class TalentStudyWindow extends PackWindow implements Disposable {
    public static final String PACK = "talentStudy";
    /**
     * Layout in window pixels. Each cell is 46 square and holds a 40 icon inset by 3. Equipped
     * slot n sits at x = 279 + n*108 (slot 3 at 603), and learned cell n at x = n*48 inside the
     * scrolling row.
     */
    private static final float CELL = 46f, ICON = 40f, EQUIPPED_X = 279f, EQUIPPED_Y = 219f,
        EQUIPPED_STEP = 108f, LEARNED_STEP = 48f, ROSTER_WIDTH = 146f;
    /**
     * The slot and mode counts also bound `State`, which truncates or pads incoming arrays to
     * them. `LEARNED_COUNT` is the least number of learned cells kept visible.
     */
    private static final int EQUIPPED_COUNT = 4, LEARNED_COUNT = 7, MODE_COUNT = 3;

    private final GameDataRepository gameData;
    private final PartyUseCase party;
    private final Actions actions;
    /**
     * One gray shader is shared by the purchase buttons, the innate button and every cell icon,
     * and is released in `dispose`.
     */
    private final ShaderProgram gray;
    private final TargetList targets;
    private final PartnerPlaque plaque;
    private final GlowLabel silver, gold, status;
    private final TextTooltip silverTip, goldTip;
    private final ScrollPane learnedPane;
    private final Group learnedRow = new Group();
    /**
     * A single drag-and-drop controller for the whole window: equipped and learned cells are
     * sources, and only equipped cells are targets.
     */
    private final DragAndDrop drag = new DragAndDrop();
    private final Cell[] equippedCells = new Cell[EQUIPPED_COUNT];
    /**
     * Only ever grows; cells past the current learned count are hidden by `render`, not removed.
     */
    private final List<Cell> learnedCells = new ArrayList<>();
    private final PackButton[] learnButtons = new PackButton[MODE_COUNT];
    private final GlowLabel[] prices = new GlowLabel[MODE_COUNT];
    private final TextTooltip[] modeTips = new TextTooltip[MODE_COUNT];
    private final PackButton innate;
    private final TextButton retry;
    private final Table infoPopup;
    /**
     * The cell the popup was last opened for; the hover handler keeps the popup open while the
     * pointer is over either it or the popup.
     */
    private Actor infoAnchor;
    /**
     * Used on the plaque only when the selected partner is the player's own character.
     */
    private int fameRank;
    /**
     * The last snapshot accepted by `show`. It can belong to a role that is no longer selected, so
     * logic reads it through `matchingState`.
     */
    private State state;
    /**
     * The role for which `actions.select` was last sent, so re-picking the same roster row does
     * not request the data again; -1 means none.
     */
    private int requestedRole = -1;
    /**
     * A deferred popup request from `requestInfo`, tied to the role selected at request time;
     * index -1 means nothing is waiting.
     */
    private int requestedPopupIndex = -1;
    private int requestedPopupRole = -1;

    /**
     * Builds every actor at fixed coordinates, then calls `show(null)` so the window starts in its
     * loading look until a snapshot arrives.
     */
    public TalentStudyWindow(UiSkin ui, GameDataRepository gameData, PartyUseCase party, Actions actions, Runnable close) {
        super(ui, PACK, close);
        this.gameData = gameData;
        this.party = party;
        this.actions = actions;
        this.gray = GrayImage.loadShader();
        Image attributes = new Image(ui.image(PACK, "attrTab"));
        attributes.setTouchable(Touchable.disabled);
        place(attributes, "attrTab");

        // Roster picks go to `onTargetSelected`, which switches the party selection and requests
        // that role's talents.
        targets = new TargetList(ui, new TargetList.Listener() {
            @Override public void onTarget(ForgeTarget target) {
                onTargetSelected(target);
            }
        }, false, ROSTER_WIDTH, 364f, gameData);
        targets.setName("talent-roster");
        put(targets, 52f, 112f + 14f, ROSTER_WIDTH, 364f);

        plaque = new PartnerPlaque(ui);
        put(plaque, 205f, 75f, plaque.getWidth(), plaque.getHeight());
        silver = money("iconSilver", 138f);
        gold = money("iconGold", 165f);
        silverTip = HudTooltip.text(ui, "Серебро: —");
        goldTip = HudTooltip.text(ui, "Золото: —");
        silver.addListener(silverTip);
        gold.addListener(goldTip);

        for (int index = 0; index < EQUIPPED_COUNT; index++) {
            final int slot = index;
            Cell cell = new Cell("talent-slot-" + index, true);
            equippedCells[index] = cell;
            // A left press on a slot marks the entry it holds as the upgrade target. Returning
            // false lets the click listener and the drag source below still see the press.
            cell.addListener(new InputListener() {
                @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    State current = matchingState();
                    if (button == Input.Buttons.LEFT && current != null && canSelectLearned(current.equippedAt(slot))) {
                        actions.selectLearned(current.equippedAt(slot));
                    }
                    return false;
                }
            });
            // An empty slot yields index -1, which `entry` maps to null, so `showInfo` does
            // nothing for it.
            cell.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    State current = matchingState();
                    if (current != null) showInfo(cell, current.equippedAt(slot));
                }
            });
            put(cell, EQUIPPED_X + slot * EQUIPPED_STEP, EQUIPPED_Y, CELL, CELL);
            // A right click unequips by sending learned index -1. `ready()` being true guarantees
            // `current` is non-null, so the later `current.openSlots()` cannot fail.
            cell.addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override public void clicked(InputEvent event, float x, float y) {
                    State current = matchingState();
                    Entry entry = current == null ? null : entry(current, current.equippedAt(slot));
                    if (ready() && slot < current.openSlots() && entry != null && entry.level() > 0)
                        actions.equip(-1, slot);
                }
            });
            // Dragging out of a slot carries the learned index it holds, so it can be moved to
            // another slot. Returning null cancels the drag; `canEquipEntry` is false when
            // `current` is null, which protects the `openSlots` call.
            drag.addSource(new DragAndDrop.Source(cell) {
                @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                    State current = matchingState();
                    int entry = current == null ? -1 : current.equippedAt(slot);
                    return canEquipEntry(entry) && slot < current.openSlots() ? payload(entry) : null;
                }
            });
            // `drag` decides whether the slot highlights as a valid target. `drop` checks again
            // because a new snapshot may have replaced `state` while the drag was in progress.
            drag.addTarget(new DragAndDrop.Target(cell) {
                @Override public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                              float x, float y, int pointer) {
                    return validCargo(payload, slot);
                }

                @Override public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload,
                                           float x, float y, int pointer) {
                    if (validCargo(payload, slot)) equip(((Cargo) payload.getObject()).index, slot);
                }
            });
        }
        // The row itself takes no hits, only its cells do, so touches on gaps fall through to the
        // pane.
        learnedRow.setTouchable(Touchable.childrenOnly);
        learnedPane = new ScrollPane(learnedRow, ui.skin(), "bare");
        learnedPane.setName("talent-catalogue");
        // Scrolling is horizontal only. With flick scrolling off, pressing and dragging a learned
        // cell starts a talent drag instead of moving the pane.
        learnedPane.setScrollingDisabled(false, true);
        learnedPane.setFlickScroll(false);
        learnedPane.setFadeScrollBars(false);
        put(learnedPane, 353f, 350f, 350f, 81f - 2f);
        // The seven base cells exist before any snapshot, so the row has its full look while
        // loading.
        ensureLearnedCells(LEARNED_COUNT);
        // A drag begins as soon as the pointer moves more than 8 px, with no hold delay, and the
        // ghost follows the pointer offset by (20, -20).
        drag.setDragTime(0);
        drag.setTapSquareSize(8f);
        drag.setDragActorPosition(20f, -20f);

        GlowLabel caption = label("Изучение\nталантов", "default", Align.center);
        caption.setName("talent-study-caption");
        put(caption, 245f, 364f, 100f, 40f);
        // Mode n uses the pack layout entries "ok(n+1)Btn" and "txt(n+1)". The button callback
        // checks `canLearn` again, because a click can arrive before `render` has disabled the
        // button.
        for (int mode = 0; mode < MODE_COUNT; mode++) {
            final int selectedMode = mode;
            String button = "ok" + (mode + 1) + "Btn";
            PackButton purchase = new PackButton(ui, PACK, layout, button, false, new Runnable() {
                @Override public void run() {
                    if (canLearn(selectedMode)) actions.learn(selectedMode);
                }
            });
            purchase.setName(button);
            purchase.setGrayShader(gray);
            addActor(purchase);
            learnButtons[mode] = purchase;
            prices[mode] = label("—", "yellow", Align.center);
            prices[mode].setName("talent-price-" + mode);
            prices[mode].setTouchable(Touchable.enabled);
            place(prices[mode], "txt" + (mode + 1));
            // These placeholder tips are replaced in `render`. The price label's tooltip is kept
            // in no field, so `render` finds it again by type among the label's listeners.
            modeTips[mode] = HudTooltip.text(ui, "Ожидание данных талантов");
            purchase.addListener(modeTips[mode]);
            prices[mode].addListener(HudTooltip.text(ui, "Ожидание данных талантов"));
        }
        PackButton back = new PackButton(ui, PACK, layout, "backBtn", false, new Runnable() {
            @Override public void run() {
                actions.back();
            }
        });
        back.setName("backBtn");
        addActor(back);
        innate = new PackButton(ui, PACK, layout, "talentBtn", false, new Runnable() {
            @Override public void run() {
                // Without a selected partner the click is ignored; `render` also grays this button
                // in that case.
                if (party.selected() != null) actions.showInnate();
            }
        });
        innate.setName("talentBtn");
        innate.setGrayShader(gray);
        addActor(innate);

        status = label("", "default", Align.center);
        status.setName("talent-status");
        status.setEllipsis(true);
        put(status, 230f, 320f, 460f + 12f, 23f);
        retry = new TextButton("Повторить", ui.skin(), "small");
        retry.setName("talent-retry");
        retry.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                State current = matchingState();
                if (current != null && current.retryable()) actions.retry();
            }
        });
        put(retry, 604f, 320f, 98f, 24f);
        // Sits 44 px in from the right edge (36 plus an 8 px margin), 38 px up.
        addClose(getWidth() - 36 - 8f, 38f);

        infoPopup = new Table(ui.skin());
        infoPopup.setName("talent-info-popup");
        infoPopup.setTouchable(Touchable.enabled);
        TalentTooltipStyle.panel(infoPopup, ui);
        infoPopup.setVisible(false);
        addActor(infoPopup);
        // This capture listener runs before the touched actor's own listeners, so any press
        // outside the popup hides it first. Returning false lets the press continue, so clicking
        // another cell closes the old popup and then opens the new one.
        addCaptureListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (infoPopup.isVisible() && !infoPopup.isAscendantOf(event.getTarget())) {
                    infoPopup.setVisible(false);
                }
                return false;
            }
        });
        // The popup hides when the mouse leaves both the popup and its anchor cell. Pointer -1 on
        // exit means mouse hover, so leaving the window with the mouse also hides it.
        addListener(new InputListener() {
            @Override public boolean mouseMoved(InputEvent event, float x, float y) {
                if (infoPopup.isVisible()
                    && !over(infoPopup, x, y) && !over(infoAnchor, x, y)) infoPopup.setVisible(false);
                return false;
            }

            @Override public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (pointer == -1 && (toActor == null || !isAscendantOf(toActor))) infoPopup.setVisible(false);
            }
        });
        show(null);
    }

    /**
     * A hit test in window coordinates: the actor's origin is converted up to this window and
     * compared against a half-open rectangle. An actor at (279, 219) with size 46 covers x from
     * 279 up to, but not including, 325. A null anchor never matches.
     */
    private boolean over(Actor actor, float x, float y) {
        if (actor == null) return false;
        Vector2 point = actor.localToAscendantCoordinates(this, new Vector2());
        return x >= point.x && x < point.x + actor.getWidth() && y >= point.y
            && y < point.y + actor.getHeight();
    }

    /**
     * Appends cells from the current size up to `count` and never removes any. The row width is
     * max(7, count)*48 - 2: seven cells give 334, which fits the 350-wide pane, while ten give 478
     * and make the row scroll.
     */
    private void ensureLearnedCells(int count) {
        for (int index = learnedCells.size(); index < count; index++) {
            final int learnedIndex = index;
            Cell cell = new Cell("talent-learned-" + index, false);
            learnedCells.add(cell);
            cell.setBounds(index * LEARNED_STEP, 18f, CELL, CELL);
            learnedRow.addActor(cell);
            cell.addListener(new InputListener() {
                @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (button == Input.Buttons.LEFT && canSelectLearned(learnedIndex)) {
                        actions.selectLearned(learnedIndex);
                    }
                    return false;
                }
            });
            cell.addListener(new ClickListener() {
                // Cell listeners capture `learnedIndex`, the cell's fixed position in the learned
                // list, not a skill id.
                @Override public void clicked(InputEvent event, float x, float y) {
                    // Двойной клик надевает талант в первый свободный слот, одиночный показывает описание.
                    if (getTapCount() == 2) equipFirstEmpty(learnedIndex);
                    else showInfo(cell, learnedIndex);
                }
            });
            // Only learned entries (level above 0, positive skill id) can be dragged out of the
            // learned row, and only while no request is pending.
            drag.addSource(new DragAndDrop.Source(cell) {
                @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                    return canEquipEntry(learnedIndex) ? payload(learnedIndex) : null;
                }
            });
        }
        // Marks the pane's layout dirty so its scroll range follows the new row width.
        learnedRow.setSize(Math.max(LEARNED_COUNT, count) * LEARNED_STEP - 2f, 68f);
        learnedPane.invalidateHierarchy();
    }

    /**
     * Partners are turned into roster rows and null entries are skipped. The current role is
     * marked as preferred so the list keeps the selection; the plaque and body are then refreshed.
     */
    public void showParty(List<Partner> partners) {
        List<ForgeTarget> rows = new ArrayList<>();
        if (partners != null) for (Partner p : partners) if (p != null) rows.add(ForgeTarget.of(p, PartnerPlaque.displayName(p)));
        Partner selected = party.selected();
        targets.prefer(selected == null ? -1 : selected.roleId());
        targets.show(rows, Collections.emptyList(), TargetList.heroLevel(partners));
        showPlaque();
        render();
    }

    /** Снимок для другой роли, чем выбранная, игнорируется. */
    public void show(State snapshot) {
        // A null snapshot is always accepted and resets the window to loading.
        Partner selected = party.selected();
        // With no partner selected, the snapshot is still stored, but `matchingState` hides it
        // until a partner with that role is selected.
        if (snapshot != null && selected != null && snapshot.roleId() != selected.roleId()) return;
        state = snapshot;
        // The open popup may describe data from the previous snapshot, so it is closed before
        // redrawing. Any deferred popup request is then retried.
        infoPopup.setVisible(false);
        render();
        openRequestedInfo();
    }

    /**
     * The request is bound to the role selected now and is tried at once. If the data is not there
     * yet, it stays waiting for later snapshots.
     */
    public void requestInfo(int learnedIndex) {
        requestedPopupIndex = learnedIndex;
        requestedPopupRole = party.selected() == null ? -1 : party.selected().roleId();
        openRequestedInfo();
    }

    /**
     * A request is dropped when the selected role differs from the one it was made for. It stays
     * waiting, rather than being cleared, while no matching snapshot exists, a request is pending,
     * or the index is not yet in the learned list.
     */
    private void openRequestedInfo() {
        State current = matchingState();
        if (party.selected() == null || party.selected().roleId() != requestedPopupRole) {
            requestedPopupIndex = -1;
            return;
        }
        if (requestedPopupIndex < 0 || current == null || current.pending() || entry(current, requestedPopupIndex) == null) return;
        int index = requestedPopupIndex;
        requestedPopupIndex = -1;
        showInfo(learnedCells.get(index), index);
    }

    public void select(int roleId) {
        targets.select(roleId);
    }

    public void showFameRank(int rank) {
        fameRank = rank;
        showPlaque();
    }

    /**
     * The labels show the shortened form from `MoneyText.fit`, while the tooltips carry the full
     * numbers.
     */
    public void showWallet(long silverValue, long goldValue) {
        silver.setText(MoneyText.fit(silverValue, 14));
        gold.setText(MoneyText.fit(goldValue, 14));
        HudTooltip.setText(silverTip, "Серебро: " + silverValue);
        HudTooltip.setText(goldTip, "Золото: " + goldValue);
    }

    /**
     * With no partner, the snapshot and the requested role are cleared, so picking any role later
     * requests its data again.
     */
    private void onTargetSelected(ForgeTarget target) {
        if (target == null || target.partner() == null) {
            state = null;
            requestedRole = -1;
            return;
        }
        int role = target.roleId();
        if (party.selected() == null || party.selected().roleId() != role) party.select(role);
        // The old role's snapshot is dropped, so `render` shows the loading look for the new role
        // until its data arrives.
        if (state != null && state.roleId() != role) state = null;
        showPlaque();
        render();
        // A request goes out once per role; picking the same role again only redraws.
        if (requestedRole != role) {
            requestedRole = role;
            actions.select(role);
        }
    }

    /**
     * The rank shown is the fame rank from `showFameRank` for the player's own character, the
     * configured rank for other partners, or 0 when there is no config.
     */
    private void showPlaque() {
        Partner selected = party.selected();
        int rank = 0;
        if (selected != null) {
            rank = selected.self() ? fameRank : (selected.config() == null ? 0 : selected.config().rank());
        }
        plaque.show(selected, rank, selected == null ? "" : PartnerPlaque.jobName(gameData.jobRates(EquipFilter.job(selected))));
    }

    private void render() {
        State current = matchingState();
        // At least seven cells are shown. A list of nine entries shows nine cells; a list of three
        // shows seven, the last four empty.
        int activeLearned = Math.max(LEARNED_COUNT, current == null ? 0 : current.learned().size());
        ensureLearnedCells(activeLearned);
        for (int index = 0; index < learnedCells.size(); index++) {
            Entry entry = entry(current, index);
            learnedCells.get(index).setVisible(index < activeLearned);
            // For a learned cell the "open" flag means the entry is learned, so unlearned talents
            // draw gray. Learned cells are never locked and get no caption.
            learnedCells.get(index).show(entry, "", entry != null && entry.level() > 0, false,
                current != null && current.selectedIndex() == index);
        }

        // A slot label takes one of three forms: "—" before any snapshot; for an open slot the
        // skill name, a fallback with the skill id, or "Пусто" when empty; for a closed slot its
        // unlock level. The lock shows only for closed slots of a known snapshot.
        for (int index = 0; index < EQUIPPED_COUNT; index++) {
            boolean serverKnown = current != null;
            boolean open = serverKnown && index < current.openSlots();
            Entry entry = open ? entry(current, current.equippedAt(index)) : null;
            // A slot pointing at an unlearned entry is drawn as empty.
            if (entry != null && entry.level() <= 0) entry = null;
            SkillConfig skill = skill(entry);
            String label = !serverKnown ? "—" : open
                ? (entry == null ? "Пусто" : (skill == null ? "Талант " + entry.skillId() : skill.name()))
                : slotLevel(index);
            // When `entry` is non-null, `current` is non-null as well. The selection marker shows
            // when the slot holds the selected learned index.
            equippedCells[index].show(entry, label, open, serverKnown && !open,
                entry != null && current.selectedIndex() == current.equippedAt(index));
        }

        for (int index = 0; index < MODE_COUNT; index++) {
            Mode mode = current == null ? null : current.mode(index);
            boolean enabled = canLearn(index);
            learnButtons[index].setDisabled(!enabled);
            learnButtons[index].setGray(!enabled);
            prices[index].setText(mode == null ? "—" : cost(mode, true));
            prices[index].setEllipsis(true);
            // The upgrade chance (20, 50, 100 %) and daily limit (20, 10, 1) come from literal
            // tables indexed by mode. Mode 2 describes a ten-upgrade batch, and a negative
            // remaining count is shown as a dash.
            String tip = mode == null ? "Ожидание данных талантов" : "Стоимость: " + cost(mode, false)
                + (mode.vip() > 0 ? "\nТребуется VIP " + mode.vip() : "")
                + "\nШанс повышения: " + new int[]{20, 50, 100}[index] + "%"
                + (index == 2 ? "\n10 повышений: выбранный до Q10, остаток случайным талантам"
                    : "\n1 попытка улучшения выбранного таланта")
                + "\nОсталось покупок сегодня: " + (mode.remaining() < 0 ? "—" : mode.remaining())
                + "\nДневной лимит: " + new int[]{20, 10, 1}[index]
                + (mode.enabled() ? "" : "\nСейчас недоступно")
                + (index == 2 ? "" : "\nСтоимость списывается и при неудаче") + "\nТаланты Q10 не расходуют валюту и попытки";
            HudTooltip.setText(modeTips[index], tip);
            // The price label's tooltip is found by type, because no field keeps it.
            for (EventListener listener : prices[index].getListeners()) if (listener instanceof TextTooltip)
                HudTooltip.setText((TextTooltip) listener, tip);
        }
        innate.setDisabled(party.selected() == null);
        innate.setGray(party.selected() == null);
        // The status line picks, in order: loading when there is no snapshot, then the snapshot's
        // own status text if it is non-empty, then waiting while a request is pending, then a
        // prompt when no valid entry is selected, and otherwise blank.
        status.setText(current == null ? "Загрузка талантов..."
            : current.status().isEmpty()
            ? (current.pending() ? "Ожидание ответа..." : entry(current, current.selectedIndex()) == null
            ? "Выберите талант для улучшения." : "")
            : current.status());
        boolean retryable = current != null && current.retryable();
        retry.setVisible(retryable);
        retry.setDisabled(!retryable);
        // The status starts at x 230. At 472 wide it would reach 702 and cover the retry button at
        // 604–702, so with retry shown it shrinks to 360 and ends at 590.
        status.setWidth(retryable ? 360f : 472f);
    }

    /**
     * The single filter between stored data and logic: a snapshot counts only while a partner is
     * selected and the roles match.
     */
    private State matchingState() {
        Partner selected = party.selected();
        return state != null && selected != null && state.roleId() == selected.roleId() ? state : null;
    }

    /**
     * Every action that changes data requires a matching snapshot with no request in flight and no
     * failure waiting for retry.
     */
    private boolean ready() {
        State current = matchingState();
        return current != null && !current.pending() && !current.retryable();
    }

    /**
     * Learning needs a selected entry with quality below 10 and an enabled mode whose remaining
     * count is not zero. A negative count (unknown) still allows it: a mode with remaining -1 is
     * learnable, while one with 0 is not.
     */
    private boolean canLearn(int modeIndex) {
        State current = matchingState();
        Mode mode = current == null ? null : current.mode(modeIndex);
        Entry entry = current == null ? null : entry(current, current.selectedIndex());
        return ready() && entry != null && entry.quality() < 10 && mode != null && mode.enabled() && mode.remaining() != 0;
    }

    /**
     * Unlike equipping, selection also accepts unlearned entries (level 0) as long as the skill id
     * is positive.
     */
    private boolean canSelectLearned(int index) {
        Entry entry = entry(matchingState(), index);
        return ready() && entry != null && entry.skillId() > 0;
    }

    private boolean canEquipEntry(int index) {
        Entry entry = entry(matchingState(), index);
        return ready() && entry != null && entry.skillId() > 0 && entry.level() > 0;
    }

    /**
     * `canEquipEntry` is false when there is no matching snapshot, so `current` is non-null by the
     * time `openSlots` is read. Dropping an entry onto the slot that already holds it is rejected;
     * moving it from another slot is allowed.
     */
    private boolean canEquip(int index, int slot) {
        State current = matchingState();
        return canEquipEntry(index) && slot >= 0 && slot < current.openSlots()
            && current.equippedAt(slot) != index;
    }

    private void equip(int index, int slot) {
        if (canEquip(index, slot)) actions.equip(index, slot);
    }

    /** Надевает талант в первый пустой открытый слот, если он ещё не надет. */
    private void equipFirstEmpty(int index) {
        // The first pass stops if the entry is already in any open slot. The second puts it into
        // the first slot holding a negative index. With 3 open slots, slots {2, -1, -1, -1} and
        // index 5, it goes to slot 1; with all open slots filled, nothing happens.
        State current = matchingState();
        if (!canEquipEntry(index)) return;
        for (int slot = 0; slot < current.openSlots(); slot++) {
            if (current.equippedAt(slot) == index) return;
        }
        for (int slot = 0; slot < current.openSlots(); slot++) {
            if (current.equippedAt(slot) < 0) {
                equip(index, slot);
                return;
            }
        }
    }

    /**
     * Callers have already passed `canEquipEntry`, so `entry` is non-null. The cargo records the
     * snapshot object current at drag start. The ghost is the skill icon at 40 px, or a text label
     * when there is no icon.
     */
    private DragAndDrop.Payload payload(int index) {
        Entry entry = entry(matchingState(), index);
        DragAndDrop.Payload payload = new DragAndDrop.Payload();
        payload.setObject(new Cargo(state, index));
        SkillConfig skill = skill(entry);
        Drawable drawable = skill == null ? null : ui.icon("skill", skill.icon());
        Widget ghost;
        if (drawable == null) {
            GlowLabel label = label(skill == null ? "Талант " + entry.skillId() : skill.name(), "default", Align.center);
            ghost = label;
            label.pack();
        } else {
            Image image = new Image(drawable);
            ghost = image;
            image.setSize(ICON, ICON);
            image.setScaling(Scaling.fit);
        }
        ghost.setTouchable(Touchable.disabled);
        payload.setDragActor(ghost);
        return payload;
    }

    /**
     * The snapshot is compared by identity, so a drag started before a new snapshot arrived is
     * refused, because its index may now point at a different entry.
     */
    private boolean validCargo(DragAndDrop.Payload payload, int slot) {
        if (!(payload.getObject() instanceof Cargo)) return false;
        Cargo cargo = (Cargo) payload.getObject();
        return cargo.state == state && canEquip(cargo.index, slot);
    }

    /**
     * Returns null for a missing snapshot or an index outside the learned list, including the -1
     * used for empty slots; most callers rely on this instead of checking bounds themselves.
     */
    private static Entry entry(State state, int index) {
        return state == null || index < 0 || index >= state.learned().size() ? null : state.learned().get(index);
    }

    private SkillConfig skill(Entry entry) {
        return entry == null ? null : gameData.skill(entry.skillId());
    }

    /**
     * Unlock levels come from game data; a slot beyond that table is labelled closed.
     */
    private String slotLevel(int index) {
        int[] levels = gameData.talentSlotLevels();
        return index < levels.length ? "с " + levels[index] + " ур." : "Закрыто";
    }

    /**
     * Joins the non-zero currencies with " + ", each in compact or full form. For example, silver
     * 0 and gold 20 in full form give "20 зол.", and both at zero give the free label.
     */
    private static String cost(Mode mode, boolean compact) {
        StringBuilder out = new StringBuilder();
        if (mode.silver() != 0) {
            long value = mode.silver();
            out.append(compact ? MoneyText.compact(value) : value).append(" сер.");
        }
        if (mode.gold() != 0) {
            if (out.length() > 0) out.append(" + ");
            long value = mode.gold();
            out.append(compact ? MoneyText.compact(value) : value).append(" зол.");
        }
        return out.length() == 0 ? "Бесплатно" : out.toString();
    }

    /**
     * Places a 20 px currency icon at x 249 and a left-aligned value label at x 275 on the same
     * row. The label is made touchable so its tooltip can fire.
     */
    private GlowLabel money(String icon, float y) {
        Image image = new Image(ui.image("common", icon));
        image.setTouchable(Touchable.disabled);
        put(image, 249f, y, 20f, 20f);
        GlowLabel value = label("—", "yellow", Align.left);
        value.setTouchable(Touchable.enabled);
        value.setEllipsis(true);
        return put(value, 275f, y, 114f, 20f);
    }

    /**
     * Labels ignore input by default; callers that attach tooltips turn touch back on.
     */
    private GlowLabel label(String text, String style, int align) {
        GlowLabel label = new GlowLabel(text, ui.skin(), style);
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    /**
     * Closes HUD tooltips, rebuilds the popup as one wrapped label 296 px wide, and places it 52
     * px (CELL + 6) right of the anchor. The position is clamped to an 8 px margin on three sides
     * and 45 px at the top, so with an anchor near the right edge x becomes width - popupWidth -
     * 8.
     */
    private void showInfo(Cell anchor, int index) {
        State current = matchingState();
        Entry entry = entry(current, index);
        if (entry == null) return;
        // Прячем открытые подсказки перед показом окна описания.
        HudTooltip.manager().hideAll();
        infoPopup.clearChildren();
        // Only learned-row cells get the drag hint appended.
        Label text = TalentTooltipStyle.label(tip(entry, !anchor.equipped), ui, "default");
        text.setWrap(true);
        text.setName("talent-info-description");
        infoPopup.add(text).width(296f).colspan(2).left().padBottom(10f).row();
        infoPopup.pack();
        Vector2 point = anchor.localToAscendantCoordinates(this, new Vector2(CELL + 6f, 0f));
        infoPopup.setPosition(Math.max(8f, Math.min(getWidth() - infoPopup.getWidth() - 8f, point.x)),
            Math.max(8f, Math.min(getHeight() - infoPopup.getHeight() - 45f, point.y)));
        infoAnchor = anchor;
        infoPopup.setVisible(true);
        infoPopup.toFront();
    }

    /**
     * An empty string for a null entry tells `Cell.show` to use its own fallback text. An unknown
     * skill gets its id and level; otherwise the description from `TalentText` is followed by a
     * hint that depends on whether the talent is learned.
     */
    private String tip(Entry entry, boolean learnedCell) {
        SkillConfig skill = skill(entry);
        if (entry == null) return "";
        if (skill == null) return "Талант " + entry.skillId() + "  Lv" + entry.level();
        StringBuilder out = new StringBuilder(TalentText.text(skill, gameData, entry.level(), entry.quality()));
        if (entry.level() <= 0) out.append("\n\nТалант ещё не изучен");
        else if (learnedCell) out.append("\n\nПеретащите в открытый слот");
        return out.toString();
    }

    /**
     * Lays the text out centred and wrapped to `width`, counting glyph runs as lines. If there are
     * too many, it cuts one character at a time and appends "..." until the result fits, falling
     * back to "..." alone.
     */
    private static String fit(String text, BitmapFont font, float width, int lines) {
        GlyphLayout layout = new GlyphLayout();
        layout.setText(font, text, Color.WHITE, width, Align.center, true);
        if (layout.runs.size <= lines) return text;
        for (String value = text; value.length() > 1; ) {
            value = value.substring(0, value.length() - 1);
            String candidate = value.trim() + "...";
            layout.setText(font, candidate, Color.WHITE, width, Align.center, true);
            if (layout.runs.size <= lines) return candidate;
        }
        return "...";
    }

    /**
     * Drops every drag source and target registered with `drag`, then frees the shared gray
     * shader.
     */
    @Override public void dispose() {
        drag.clear();
        if (gray != null) gray.dispose();
    }

    /**
     * Callbacks the window uses to ask its host for work; results come back through `show`.
     * `retry` and `selectLearned` do nothing unless the host overrides them.
     */
    public interface Actions {
        void back();
        void showInnate();
        void select(int roleId);
        void learn(int mode);
        void equip(int learnedIndex, int slot);
        default void retry() {}
        default void selectLearned(int index) {}
    }

    /**
     * An immutable snapshot of one role's talents, as pushed in by the host. The shorter
     * constructors default to no selection (-1) and not retryable.
     */
    public static final class State {
        private final int roleId;
        private final List<Entry> learned;
        private final int[] equipped;
        private final int openSlots;
        private final Mode[] modes;
        private final boolean pending;
        private final String status;
        private final int selectedIndex;
        private final boolean retryable;

        public State(int roleId, List<Entry> learned, int[] equipped, int openSlots, Mode[] modes,
                     boolean pending, String status) {
            this(roleId, learned, equipped, openSlots, modes, pending, status, -1);
        }

        public State(int roleId, List<Entry> learned, int[] equipped, int openSlots, Mode[] modes,
                     boolean pending, String status, int selectedIndex) {
            this(roleId, learned, equipped, openSlots, modes, pending, status, selectedIndex, false);
        }

        public State(int roleId, List<Entry> learned, int[] equipped, int openSlots, Mode[] modes,
                     boolean pending, String status, int selectedIndex, boolean retryable) {
            this.roleId = roleId;
            // The learned list is copied and made read-only. Equipped is padded with -1 (empty)
            // and truncated to 4 slots, open slots are clamped to 0..4 (6 becomes 4, -1 becomes
            // 0), and missing modes stay null.
            List<Entry> copy = new ArrayList<>(); if (learned != null) copy.addAll(learned);
            this.learned = Collections.unmodifiableList(copy);
            this.equipped = new int[EQUIPPED_COUNT]; Arrays.fill(this.equipped, -1);
            if (equipped != null) System.arraycopy(equipped, 0, this.equipped, 0, Math.min(equipped.length, EQUIPPED_COUNT));
            this.openSlots = Math.max(0, Math.min(openSlots, EQUIPPED_COUNT));
            this.modes = new Mode[MODE_COUNT];
            if (modes != null) System.arraycopy(modes, 0, this.modes, 0, Math.min(modes.length, MODE_COUNT));
            this.pending = pending;
            this.status = status == null ? "" : status;
            this.selectedIndex = selectedIndex;
            this.retryable = retryable;
        }

        public int roleId() {
            return roleId;
        }

        public List<Entry> learned() {
            return learned;
        }

        public int[] equipped() {
            // Returns a copy so callers cannot change the snapshot.
            return equipped.clone();
        }

        public int equippedAt(int index) {
            // An out-of-range slot reads as -1, the same as an empty slot.
            return index < 0 || index >= equipped.length ? -1 : equipped[index];
        }

        public int openSlots() {
            return openSlots;
        }

        public Mode mode(int index) {
            return index < 0 || index >= modes.length ? null : modes[index];
        }

        public boolean pending() {
            return pending;
        }

        public String status() {
            return status;
        }

        public int selectedIndex() {
            return selectedIndex;
        }

        public boolean retryable() {
            return retryable;
        }
    }

    /**
     * A learned talent entry: level 0 or below means not yet learned. Quality defaults to 1, and
     * `canLearn` refuses entries at quality 10.
     */
    public static final class Entry {
        private final int skillId;
        private final int level;
        private final int quality;

        public Entry(int skillId, int level) {
            this(skillId, level, 1);
        }

        public Entry(int skillId, int level, int quality) {
            this.skillId = skillId;
            this.level = level;
            this.quality = quality;
        }

        public int skillId() {
            return skillId;
        }

        public int level() {
            return level;
        }

        public int quality() {
            return quality;
        }
    }

    /**
     * Price and limits of one purchase mode. A remaining count of 0 blocks purchase, while a
     * negative one is shown as a dash and does not block.
     */
    public static final class Mode {
        private final long silver;
        private final long gold;
        private final int vip;
        private final int remaining;
        private final boolean enabled;

        public Mode(long silver, long gold, int vip, int remaining, boolean enabled) {
            this.silver = silver;
            this.gold = gold;
            this.vip = vip;
            this.remaining = remaining;
            this.enabled = enabled;
        }

        public long silver() {
            return silver;
        }

        public long gold() {
            return gold;
        }

        public int vip() {
            return vip;
        }

        public int remaining() {
            return remaining;
        }

        public boolean enabled() {
            return enabled;
        }
    }

    /**
     * The object a drag payload carries: a learned index together with the snapshot it was taken
     * from.
     */
    private static final class Cargo {
        final State state;
        final int index;

        Cargo(State state, int index) {
            this.state = state;
            this.index = index;
        }
    }

    /**
     * A talent cell built from stacked layers, bottom to top: background, icon, quality frame,
     * lock, selection marker and caption.
     */
    private final class Cell extends Group {
        private final boolean equipped;
        private final GrayImage icon;
        private final Image qualityFrame, lock, selection;
        private final GlowLabel caption;
        private final TextTooltip tooltip;

        /**
         * Equipped cells get a wrapped two-line caption 70 wide below the cell and can show a
         * quality frame; learned cells get a single-line caption as wide as the cell.
         */
        Cell(String name, boolean equipped) {
            this.equipped = equipped;
            setName(name);
            setSize(CELL, CELL);
            setTouchable(Touchable.enabled);
            Image background = new Image(ui.image("common", "itembg"));
            background.setBounds(0f, 0f, CELL, CELL);
            background.setTouchable(Touchable.disabled);
            addActor(background);
            icon = new GrayImage(null, gray);
            icon.setScaling(Scaling.fit);
            icon.setBounds(3f, 3f, ICON, ICON);
            icon.setTouchable(Touchable.disabled);
            addActor(icon);
            qualityFrame = new Image();
            qualityFrame.setName(name + "-quality-frame");
            qualityFrame.setBounds(-3f, -3f, 52f, 52f);
            qualityFrame.setTouchable(Touchable.disabled);
            addActor(qualityFrame);
            lock = new Image(ui.image("common", "itemlock"));
            lock.setBounds(0f, 0f, CELL, CELL);
            lock.setTouchable(Touchable.disabled);
            addActor(lock);
            selection = new Image(ui.image(PACK, "select"));
            selection.setBounds(-8f, -6f, CELL + 14f, CELL + 14f);
            selection.setTouchable(Touchable.disabled);
            addActor(selection);
            caption = label("", "default", Align.center | Align.top);
            caption.setWrap(equipped);
            caption.setBounds(equipped ? -10f : 0f, equipped ? -30f : -16f, equipped ? 70f : CELL - 2f,
                equipped ? 32f : 16f + 1f);
            addActor(caption);
            tooltip = HudTooltip.text(ui, "");
            addListener(tooltip);
        }

        /**
         * The icon is grayed when the cell is closed, empty or unlearned. The selection marker
         * never shows without an entry, and only equipped cells fit their caption to two lines.
         */
        void show(Entry entry, String text, boolean open, boolean locked, boolean selectedEntry) {
            SkillConfig skill = skill(entry);
            Drawable source = skill == null || skill.icon().isEmpty() ? null
                : ui.icon("skill", skill.icon());
            icon.setDrawable(source);
            icon.setVisible(source != null);
            icon.setGray(!open || entry == null || entry.level() <= 0);
            Drawable frame = equipped && entry != null ? TalentQualityFrame.drawable(ui, entry.quality()) : null;
            qualityFrame.setDrawable(frame);
            qualityFrame.setVisible(frame != null);
            lock.setVisible(locked);
            selection.setVisible(selectedEntry && entry != null);
            caption.setText(equipped ? fit(text, caption.getStyle().font, 70f, 2) : text);
            caption.setColor(open ? Color.WHITE : Color.LIGHT_GRAY);
            String tip = TalentStudyWindow.this.tip(entry, !equipped);
            // With no entry, a locked slot's tooltip repeats its unlock label, and any other slot
            // reads as empty.
            if (tip.isEmpty()) tip = locked ? text : "Пустой слот";
            if (equipped && open && entry != null) tip += "\n\nПравый клик — снять";
            if (locked && entry != null) tip += "\n\n" + text;
            HudTooltip.setText(tooltip, tip);
        }
    }
}
