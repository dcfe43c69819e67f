/*
 * Shows the team challenge screen: a layout pack is polled every frame until it is ready, then
 * built once into a view whose widgets mirror the state held by ChallengeUseCase. Layout clicks
 * arrive as string ids in action(), which forwards numbered commands or stage selections to the
 * use case and then redraws through refresh(). refresh() rewrites captions, enabled and checked
 * flags and tooltips, fills the six reward slots through a LootPager, and rebuilds the team area
 * only when a signature string built from the state changes. Until build() has run, view is null,
 * and refresh() and act() both check this before touching any layout widget.
 */
package ru.mibevex.ft.adapters.ui.module.challenge;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.layout.UiLayoutLoader;
import ru.mibevex.ft.adapters.ui.layout.UiLayoutView;
import ru.mibevex.ft.adapters.ui.window.LootPager;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ChallengeResult;
import ru.mibevex.ft.domain.entity.ChallengeState;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.service.PetForgeDrops;
import ru.mibevex.ft.domain.usecase.ChallengeUseCase;

public final class ChallengeWindow extends Group implements Disposable {

    /**
     * Name of the layout pack handed to the loader, also used as this group's actor name.
     */
    public static final String PACK = "challenge-instance";
    private final UiSkin ui;

    private final UiAssets assets;

    private final UiLayoutLoader loader;

    private final ChallengeUseCase useCase;
    private final GameDataRepository data;
    private final Runnable close;

    /**
     * Placeholder text and close button shown only until the layout is built; build() removes
     * both.
     */
    private final Label loading;

    private final TextButton loadingClose;

    /**
     * Null until build() succeeds; act() keeps polling while it is null, and refresh() does
     * nothing while it is null.
     */
    private UiLayoutView view;

    private LootPager rewardPager;

    private Label selectionCaption;

    private Label charleAccess;

    private Label createCaption;

    private Group teamBody;

    private ScrollPane teamScroll;

    /**
     * Key of the last team-area rebuild; starts empty so the first teams() call always rebuilds.
     */
    private String teamSignature = "";

    /**
     * Run id of the last result the player moved past; a result whose runId matches it is not
     * shown again.
     */
    private String dismissedRun = "";

    /**
     * Last picker counter seen from the use case, so the invite picker opens once for each new
     * positive value.
     */
    private int pickerSequence;

    private TextButton leave;

    private TextTooltip leaveTip;

    private TextButton invite;

    private Label status;

    private TextButton retry;

    private TextButton replay;

    private TextButton inbox;

    private ChallengeInvitePanel invitePanel;

    /**
     * Set by retryLoad(); after a later build() the invitation inbox opens straight away.
     */
    private boolean showInboxOnLoad;
    /**
     * Seconds spent waiting for the pack, and whether the slow-load text or the error text has
     * been shown.
     */
    private float elapsed;
    private boolean timedOut;
    private boolean failed;

    public ChallengeWindow(UiSkin ui,
                           UiAssets assets,
                           ChallengeUseCase useCase,
                           GameDataRepository data,
                           Runnable close) {
        this.ui = ui;
        this.assets = assets;
        loader = new UiLayoutLoader(assets);
        this.useCase = useCase;
        this.data = data;
        this.close = close;
        setName(PACK);
        // Fixed 1250 by 650 window; the coordinates of every hand-placed widget below are relative
        // to this box.
        setSize(1250, 650);
        setTouchable(Touchable.enabled);
        loading = label(this, "Загрузка боевого испытания…", 420, 310, 500, 35);
        loadingClose = button(this, "Закрыть", 1055, 612, 180, 28, close);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Once the view exists, or while the window is hidden, this does no polling and does not
        // count time.
        if (view != null || !isVisible()) return;
        // Negative deltas are clamped so the timer never runs backwards.
        elapsed += Math.max(0f, delta);
        // After 20 seconds the message changes only once, but polling goes on; a slow load can
        // still finish and build.
        if (elapsed > 20f && !timedOut) {
            timedOut = true;
            loading.setText("Ресурсы ещё загружаются. Можно закрыть окно и вернуться позже.");
        }
        // After a failed build, polling stops until retryLoad() clears the flag.
        if (failed) return;
        try {
            if (loader.ready(PACK)) build();
        } catch (RuntimeException e) {
            failed = true;
            loading.setText("Не удалось загрузить окно испытания. Повторите открытие.");
        }
    }

    public void retryLoad() {
        // The flag is kept even when the view already exists, so a later build (if any) also opens
        // the inbox.
        showInboxOnLoad = true;
        // With the panel already built, it is hidden first and then asked to show the inbox.
        if (invitePanel != null) {
            invitePanel.setVisible(false);
            invitePanel.showInbox();
        }
        // Resets the timeout and failure state only while still loading, so act() starts polling
        // again with a fresh 20-second window.
        if (view == null) {
            failed = false;
            timedOut = false;
            elapsed = 0;
            loading.setText("Загрузка боевого испытания…");
        }
    }

    private void build() {
        // Layout clicks are routed to action() as their string ids.
        view = loader.create(PACK, this::action);
        addActor(view);
        loading.remove();
        loadingClose.remove();

        // Mode selection and the extra-attempt buttons are always disabled and dimmed or hidden
        // here; refresh() never turns them back on.
        for (String id : new String[]{"select-mode-races", "select-mode-championship", "add-reward-attempt", "add-total-attempt"}) disable(id, true);
        dim("mode-races");
        dim("mode-championship");
        view.actor("add-reward-attempt").setVisible(false);
        view.actor("add-total-attempt").setVisible(false);

        // Six slots, each page 220 wide; the supplier reads the selected stage's rewards again
        // whenever the pager needs to redraw.
        rewardPager = new LootPager(
                ui, 6, 220f, "challenge-rewards", () -> rewards(useCase.state().stage(useCase.selectedStage())));
        rewardPager.numberColor(Color.valueOf("55320d"));
        rewardPager.setPosition(8f, 57f);
        ((Group) view.actor("reward-items")).addActor(rewardPager);

        // Labels are placed in pixel coordinates inside named layout groups, so those groups must
        // exist in the pack or the casts fail.
        Group team = (Group) view.actor("team");
        selectionCaption = label((Group) view.actor("rewards"), "", 224f, 109f, 339f, 22f);
        selectionCaption.setAlignment(Align.right);
        selectionCaption.setColor(Color.valueOf("55320d"));
        charleAccess = label((Group) view.actor("stage-charle"), "", 4f, 4f, 143f, 19f);
        charleAccess.setAlignment(Align.center);
        charleAccess.setColor(Color.GOLD);

        // Team area container that teams() clears and refills; only its children take touches.
        teamBody = new Group();
        teamBody.setTouchable(Touchable.childrenOnly);
        teamBody.setBounds(10f, 76f, 552f, 152f);
        team.addActor(teamBody);

        Group actions = (Group) view.actor("create-team-control");
        createCaption = label(actions, "Начать", 3f, 7f, 90f, 25f);
        createCaption.setAlignment(Align.center);
        createCaption.setFontScale(1.2f);
        createCaption.setColor(Color.YELLOW);
        // Shown only when the player owns a team; otherwise the layout's own caption art is
        // visible instead.
        createCaption.setVisible(false);

        // Command 3 with the player's own team id; refresh() shows this button only when that id
        // is non-empty.
        leave = button(team, "Покинуть", 254f, 38f, 110f, 30f, () -> useCase.action(3, useCase.state().ownTeamId, ""));
        leave.setName("challenge-leave");
        leaveTip = HudTooltip.text(ui, "");
        leave.addListener(leaveTip);
        // Opens the picker at once and asks the use case for the roster that will fill it.
        invite = button(team, "Пригласить", 254f, 5f, 110f, 30f, () -> {
            invitePanel.showPicker();
            useCase.requestRoster();
        });
        invite.setName("challenge-invite");

        status = label(team, "", 12f, 50f, 236f, 23f);
        status.setName("challenge-status");
        status.setEllipsis(true);
        // Default status tooltip; refresh() replaces it with either the status text or the reward
        // mail details.
        HudTooltip.number(ui, status, "Награда приходит письмом при победе, если остались наградные попытки.");
        retry = button(view, "Повторить", 264f, 45f, 125f, 27f, useCase::retry);
        replay = button(view, "Повтор боя", 264f, 79f, 125f, 27f, () -> useCase.action(6, "", ""));
        inbox = button(view, "Приглашения", 264f, 113f, 150f, 27f, () -> invitePanel.showInbox());
        inbox.setName("challenge-inbox");
        // Added after the view and buttons, so the invite panel is drawn above them.
        invitePanel = new ChallengeInvitePanel(ui, assets, useCase);
        addActor(invitePanel);
        if (showInboxOnLoad) invitePanel.showInbox();
        // First fill of every widget from the current state.
        refresh();
    }

    /**
     * Half transparency on a layout actor; the id must resolve to an actor.
     */
    private void dim(String id) {
        Actor a = view.actor(id);
        a.getColor().a = 0.5f;
    }

    /**
     * Only Button actors are changed; an id naming any other actor type is silently ignored.
     * text() and checked() follow the same rule for Label and Button.
     */
    private void disable(String id, boolean disabled) {
        Actor a = view.actor(id);
        if (a instanceof Button) ((Button) a).setDisabled(disabled);
    }

    private void text(String id, String value) {
        Actor a = view.actor(id);
        if (a instanceof Label) ((Label) a).setText(value);
    }

    private void checked(String id, boolean selected) {
        Actor a = view.actor(id);
        if (a instanceof Button) ((Button) a).setChecked(selected);
    }

    /**
     * Disables the button but sets it touchable again, so it keeps getting hover events and its
     * tooltip still shows while disabled.
     */
    private void navigation(String id, boolean locked, boolean unavailable) {
        disable(id, locked || unavailable);
        view.actor(id).setTouchable(Touchable.enabled);
    }

    /**
     * Updates one chapter or difficulty button for the stage it would select. A checked button is
     * never disabled, so the current choice stays readable even when it is locked.
     */
    private void stageNavigation(String id, int stage) {
        Button button = (Button) view.actor(id);
        boolean disabled = !button.isChecked() && !useCase.canSelectStage(stage);
        navigation(id, disabled, false);
        // Hover and press reuse the checked look, so a selected button does not change appearance
        // under the pointer.
        button.getStyle().checkedOver = button.getStyle().checked;
        button.getStyle().checkedDown = button.getStyle().checked;
        view.actor(id).getColor().a = disabled ? 0.55f : 1f;
        // The use case's lock reason comes first; if it is empty and the player is in a team, the
        // tooltip explains who may change difficulty.
        String reason = useCase.lockedReason(stage);
        if (reason.isEmpty() && !useCase.state().ownTeamId.isEmpty()) {
            reason = useCase.leader()
                    ? "Лидер меняет сложность в пределах выбранной главы. Требования проверяются у каждого участника."
                    : "Сложность выбирает лидер команды.";
        }
        // Old tooltips are walked backwards so removal does not shift the indices still to visit,
        // and each is hidden first so it does not stay on screen.
        Actor actor = view.actor(id);
        for (int i = actor.getListeners().size - 1; i >= 0; i--)
            if (actor.getListeners().get(i) instanceof TextTooltip) {
                ((TextTooltip) actor.getListeners().get(i)).hide();
                actor.removeListener(actor.getListeners().get(i));
            }
        if (!reason.isEmpty()) actor.addListener(HudTooltip.text(ui, reason));
    }

    /**
     * Maps the current difficulty onto the chapter that starts at first: stages 1 to 4 and 5 to 8
     * are four difficulties each. Example: selected 3 with first 5 gives (3-1)%4+5 = 7. Without a
     * team, a locked result falls back to the chapter's first stage; inside a team the matching
     * stage is kept even when locked.
     */
    private int chapterStage(int first) {
        int stage = (useCase.selectedStage() - 1) % 4 + first;
        return useCase.state().ownTeamId.isEmpty() && !useCase.lockedReason(stage).isEmpty() ? first : stage;
    }

    private void action(String action) {
        // The first three ids do not call refresh() here; every other id, including unknown ones,
        // falls through to the stage switch and refresh().
        if ("return-to-town".equals(action)) {
            close.run();
        } else if ("refresh-team".equals(action)) {
            useCase.refresh();
        } else if ("create-team".equals(action)) {
            // Starting or creating a run moves past the shown result, so the team list comes back
            // once the state changes.
            if (useCase.result() != null) dismissedRun = useCase.result().runId;
            ChallengeState s = useCase.state();
            // Command 1 when the player has no team, command 5 when they already own one.
            useCase.action(s.ownTeamId.isEmpty() ? 1 : 5, s.ownTeamId, "");
        } else {
            // Offset of the current chapter: 0 for stages 1 to 4, 4 for stages 5 to 8. Hard in the
            // second chapter selects 4 + 2 = 6.
            int family = useCase.selectedStage() <= 4 ? 0 : 4;
            switch (action) {
                case "select-stage-happy" -> useCase.select(chapterStage(1));
                case "select-stage-charle" -> useCase.select(chapterStage(5));
                case "select-difficulty-basic" -> useCase.select(family + 1);
                case "select-difficulty-hard" -> useCase.select(family + 2);
                case "select-difficulty-elite" -> useCase.select(family + 3);
                case "select-difficulty-supreme" -> useCase.select(family + 4);
            }
            refresh();
        }
    }

    /**
     * Redraws every live widget from the use case. Called after each selection and, being public,
     * presumably whenever the state changes from outside.
     */
    public void refresh() {
        if (view == null) return;
        ChallengeState s = useCase.state();
        // The stage may be null, in which case the reward values show a dash and rewards() empties
        // the slots.
        ChallengeState.Stage stage = s.stage(useCase.selectedStage());
        text("reward-attempts-count", s.rewardsUsed + "/" + s.rewardsMax);
        text("total-attempts-count", s.attemptsUsed + "/" + s.attemptsMax);
        text("experience-value", stage == null ? "—" : Integer.toString(stage.exp));
        text("elements-energy-value", stage == null ? "—" : Integer.toString(stage.energy));
        text("silver-value", stage == null ? "—" : Integer.toString(stage.silver));
        text("magic-crystals-value", "0");
        text("honor-value", "0");
        checked("select-stage-happy", useCase.selectedStage() <= 4);
        checked("select-stage-charle", useCase.selectedStage() > 4);
        String[] difficulties = {"basic", "hard", "elite", "supreme"};
        for (int i = 0; i < 4; i++)
            checked("select-difficulty-" + difficulties[i], i == (useCase.selectedStage() - 1) % 4);
        int family = useCase.selectedStage() <= 4 ? 0 : 4;
        stageNavigation("select-stage-charle", chapterStage(5));
        stageNavigation("select-stage-happy", chapterStage(1));
        for (int i = 0; i < difficulties.length; i++) stageNavigation("select-difficulty-" + difficulties[i], family + i + 1);
        String[] difficultyNames = {"Обычное", "Тяжёлое", "Элитное", "Высшее"};
        selectionCaption.setText("Выбрано: " + difficultyNames[(useCase.selectedStage() - 1) % 4] + (!s.ownTeamId.isEmpty() ? " · ваша команда" : ""));
        // Second chapter access line, checked in order: level below 80, progress not yet known,
        // stage 4 not cleared, stage 5 lock reason empty (available), otherwise unavailable.
        charleAccess.setText(useCase.level() < 80 ? "С 80 уровня" : !s.progressKnown() ? "Проверка доступа" : !s.cleared(4) ? "После Высшего" : useCase.lockedReason(5).isEmpty() ? "80 ур. · доступно" : "Недоступно");
        boolean own = !s.ownTeamId.isEmpty();
        ChallengeState.Team team = s.ownTeam();
        view.actor("create-team-caption-art").setVisible(!own);
        createCaption.setVisible(own);
        createCaption.setText(s.running ? "Бой…" : "Начать");
        // A team owner relies on the use case's canStart(); without a team, start is blocked while
        // busy or running, while the selected stage has a lock reason, or when all attempts are
        // used.
        boolean startDisabled = own ? !useCase.canStart() : useCase.busy() || useCase.running() ||
                !useCase.lockedReason(useCase.selectedStage()).isEmpty() || s.attemptsUsed >= s.attemptsMax;
        disable("create-team", startDisabled);
        view.actor("create-team-control").getColor().a = startDisabled ? 0.45f : 1f;
        createCaption.setColor(startDisabled ? Color.GRAY : Color.YELLOW);
        leave.setVisible(own);
        leave.setDisabled(useCase.busy() || useCase.running());
        String leaveMessage = "Вы покинете команду. Остальные участники останутся.";
        // For a leader, the first member whose id differs from the player's is named as the next
        // leader; if none is found, the tooltip says the empty team will close.
        if (own && useCase.leader()) {
            String successor = "";
            if (team != null) {
                for (ChallengeState.Member member : team.members)
                    if (!member.actorId.equals(useCase.actorId())) {
                        successor = member.name;
                        break;
                    }
            }
            leaveMessage = successor.isEmpty()
                    ? "Вы покинете команду. Пустая команда будет закрыта."
                    : "Вы покинете команду. Лидером станет " + successor + ".";
        }
        // Rewrites the text inside the tooltip created in build() instead of adding a new one.
        leaveTip.getContainer().getActor().setText(leaveMessage);
        invite.setVisible(own && useCase.leader());
        // Invites are blocked when the team is missing or already has 3 members.
        invite.setDisabled(useCase.busy() || useCase.running() || team == null || team.members.size() >= 3);
        inbox.setVisible(!useCase.invitations().isEmpty());
        inbox.setText("Приглашения: " + useCase.invitations().size());
        retry.setVisible(useCase.canRetry());
        retry.setDisabled(!useCase.canRetry());
        // Retry and replay never show together: replay needs a previous run id and shows only when
        // retry is unavailable.
        replay.setVisible(!s.lastRunId.isEmpty() && !useCase.canRetry());
        replay.setDisabled(useCase.busy() || useCase.running());
        // A use case message takes priority; otherwise the status line shows why the selected
        // stage is locked, or nothing.
        String statusText = useCase.message().isEmpty() ? useCase.lockedReason(useCase.selectedStage()) : useCase.message();
        status.setText(statusText);
        ChallengeResult shownResult = useCase.result();
        // After a rewarded result, the status tooltip lists the mailed experience, silver and
        // energy.
        HudTooltip.number(ui, status, shownResult != null && shownResult.rewarded
                ? useCase.message() + "\nПисьмо: " + shownResult.exp + " опыта, " + shownResult.silver +
                " серебра, " + shownResult.energy + " энергии"
                : statusText);
        rewards(stage);
        teams();
        // Opens the picker only when the use case counter has changed to a positive value; a
        // counter of 0 never opens it.
        if (pickerSequence != useCase.pickerSequence()) {
            pickerSequence = useCase.pickerSequence();
            if (pickerSequence > 0) invitePanel.showPicker();
        }
        invitePanel.refresh();
    }

    /**
     * Builds a tooltip from the item name (or "Предмет" plus the id when no config exists), a use
     * hint, and a stage-specific reward hint.
     */
    private String rewardTooltip(ChallengeState.Stage stage, ChallengeState.Item reward, ItemConfig config) {
        String name = config == null ? "Предмет " + reward.id : config.name();
        String use = PetForgeDrops.useHint(reward.id);
        // For a configured blueprint, the hint is replaced by the forged item's name, found
        // through the recipe for the config's drop list; if the recipe or final item is missing,
        // the plain hint stays.
        if (config != null && PetForgeDrops.blueprint(reward.id)) {
            ForgeRecipe recipe = data.forgeRecipe(config.dropListId());
            ItemConfig result = recipe == null ? null : data.item(recipe.finalItemId());
            if (result != null) use = "Результат ковки: " + PetForgeDrops.equipmentName(result);
        }
        return name + (use.isEmpty() ? "" : "\n" + use) + "\n" +
                PetForgeDrops.rewardHint(stage.id, reward.id, reward.count, stage.items.size());
    }

    private void rewards(ChallengeState.Stage stage) {
        // A null stage is passed as id 0 with 0 items, which leaves every slot empty.
        rewardPager.update(stage == null ? 0 : stage.id, stage == null ? 0 : stage.items.size());
        // Slots are named reward-slot-1-content to reward-slot-6-content; any that is not a Group
        // is skipped.
        for (int i = 1; i <= 6; i++) {
            Actor actor = view.actor("reward-slot-" + i + "-content");
            if (!(actor instanceof Group)) continue;
            Group content = (Group) actor;
            // Each slot is cleared every time, so old icons and tooltips never pile up across
            // refreshes.
            content.clearChildren();
            // Slot i shows item offset + i - 1; with the pager on its second page (offset 6), slot
            // 1 shows item 6 and slot 6 shows item 11.
            int index = rewardPager.offset() + i - 1;
            if (stage == null || index >= stage.items.size()) continue;
            ChallengeState.Item reward = stage.items.get(index);
            ItemConfig config = data.item(reward.id);
            // An item without a config gets an image with no drawable, but still gets a name and a
            // tooltip.
            Image image = new Image(config == null ? null : ui.icon("item", config.icon()));
            image.setName("challenge-reward-" + reward.id);
            image.setBounds(0f, 0f, content.getWidth(), content.getHeight());
            image.setTouchable(Touchable.enabled);
            content.addActor(image);
            image.addListener(HudTooltip.text(ui, rewardTooltip(stage, reward, config)));
            // A count label is added only for stacks above one.
            if (reward.count > 1) {
                Label count = label(content, PetForgeDrops.quantity(stage.id, reward.id, reward.count), 0f, -1f, content.getWidth(), 13f);
                count.setAlignment(Align.right);
                count.setFontScale(0.8f);
            }
        }
    }

    private void teams() {
        ChallengeState s = useCase.state();
        ChallengeState.Team own = s.ownTeam();
        // Skips the rebuild when nothing in the signature changed, which keeps tooltips and the
        // scroll position stable across frequent refreshes.
        String next = teamSignature();
        if (next.equals(teamSignature)) return;
        teamSignature = next;
        // Scroll position is saved before clearing so the team list does not jump back to the top
        // after a rebuild.
        float scrollY = teamScroll == null ? 0 : teamScroll.getScrollY();
        teamBody.clearChildren();
        ChallengeResult completed = useCase.result();
        // An undismissed result replaces the whole team area and returns early; the team list and
        // roster are hidden until "К команде" is pressed or a new run starts.
        if (completed != null && !completed.runId.equals(dismissedRun)) {
            label(teamBody, completed.win ? "Победа команды!" : "Команда проиграла", 8f, 123f, 530f, 25f)
                    .setFontScale(1.2f);
            label(teamBody, completed.rewarded ? "Ваша полная награда отправлена по почте."
                    : completed.win ? "Наградные попытки исчерпаны. Можно помочь друзьям."
                    : "Наградная попытка сохранена.", 8f, 98f, 530f, 24f);
            if (completed.rewarded) {
                label(teamBody, "Опыт: " + completed.exp + "   Серебро: " + completed.silver +
                        "   Энергия: " + completed.energy, 8f, 72f, 530f, 24f);
                StringBuilder names = new StringBuilder();
                for (ChallengeState.Item item : completed.items) {
                    if (names.length() > 0) names.append(", ");
                    ItemConfig config = data.item(item.id);
                    names.append(config == null ? "Предмет " + item.id : config.name()).append(" ×").append(item.count);
                }
                label(teamBody, names.toString(), 8f, 46f, 530f, 24f).setEllipsis(true);
            }
            // Marks this run as dismissed; because dismissedRun is part of the signature, the
            // refresh() that follows rebuilds into the team view.
            button(teamBody, "К команде", 388f, 8f, 150f, 29f, () -> {
                dismissedRun = completed.runId;
                refresh();
            });
            return;
        }
        // Own team view: stage name and member count, leader controls, then one row per member.
        if (own != null) {
            ChallengeState.Stage stage = s.stage(own.stageId);
            Label stageLabel = label(teamBody,
                    (stage == null ? "Испытание" : stage.name) + " · " + own.members.size() + "/3",
                    8f, 128f, 350f, 23f);
            stageLabel.setEllipsis(true);
            if (useCase.leader()) {
                // Command 11 disbands the team; only the leader sees it.
                TextButton disband = button(teamBody, "Расформировать", 375f, 127f, 166f, 26f,
                        () -> useCase.action(11, own.id, ""));
                disband.setName("challenge-disband");
                disband.setDisabled(useCase.busy() || useCase.running());
                disband.addListener(HudTooltip.text(ui, "Закрыть команду и исключить всех участников."));
            }
            for (int i = 0; i < own.members.size(); i++) {
                ChallengeState.Member m = own.members.get(i);
                // Rows step down by 32 from y 92, so three members sit at 92, 60 and 28, above the
                // leave and invite buttons.
                float y = 92 - i * 32;
                String memberText = (i + 1) + ". " + m.name + " · ур." + m.level +
                        (m.actorId.equals(own.leaderId) ? " · лидер" : "");
                Label memberLabel = label(teamBody, memberText, 8f, y, 410f, 29f);
                memberLabel.setEllipsis(true);
                HudTooltip.number(ui, memberLabel, memberText);
                // The leader gets a kick button (command 4 with the member id) on every row except
                // their own.
                if (useCase.leader() && !m.actorId.equals(useCase.actorId())) {
                    TextButton kick = button(teamBody, "Исключить", 431f, y + 1f, 110f, 26f,
                            () -> useCase.action(4, own.id, m.actorId));
                    kick.setName("challenge-kick-" + m.actorId);
                    kick.setDisabled(useCase.busy() || useCase.running());
                }
            }
        } else {
            // No team: lists only teams on the selected stage, each with a join button sending
            // command 2.
            Table rows = new Table(ui.skin());
            rows.top().left();
            for (ChallengeState.Team t : s.teams) if (t.stageId == useCase.selectedStage()) {
                Label title = new Label(t.name + " · " + t.members.size() + "/3", ui.skin());
                title.setEllipsis(true);
                TextButton join = new TextButton(t.running ? "В бою" : "Вступить", ui.skin());
                join.setName("challenge-join-" + t.id);
                // Join is blocked while busy, when that stage has a lock reason, when the team is
                // in battle or has 3 members, or when the player has used all attempts.
                join.setDisabled(useCase.busy() || !useCase.lockedReason(t.stageId).isEmpty() ||
                        t.running || t.members.size() >= 3 || s.attemptsUsed >= s.attemptsMax);
                join.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        if (!join.isDisabled()) useCase.action(2, t.id, "");
                    }
                });
                rows.add(title).width(365f).height(36f).left().padLeft(5f);
                rows.add(join).width(115f).height(29f).pad(3f);
                rows.row();
            }
            // An empty table gets one placeholder row, so the scroll pane never shows a blank box.
            if (rows.getChildren().size == 0) rows.add(new Label("Нет команд. Создайте свою!", ui.skin())).width(530f).height(40f);
            // The scroll pane is created once and later only gets a new table. Its style copies
            // the skin's default and takes the tooltip background, wrapped with newDrawable so
            // setting its minimum size to zero does not change the skin's shared drawable.
            if (teamScroll == null) {
                ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(ui.skin().get(ScrollPane.ScrollPaneStyle.class));
                Drawable background = ui.skin().get(TextTooltip.TextTooltipStyle.class).background;
                style.background = background == null ? null : ui.skin().newDrawable(background);
                if (style.background != null) {
                    style.background.setMinWidth(0f);
                    style.background.setMinHeight(0f);
                }
                teamScroll = new ScrollPane(rows, style);
                teamScroll.setName("challenge-team-scroll");
                // Horizontal scrolling is off and flick scrolling is off, so the list moves only
                // vertically, by scroll bar or wheel.
                teamScroll.setScrollingDisabled(true, false);
                teamScroll.setFadeScrollBars(false);
                teamScroll.setFlickScroll(false);
                teamScroll.setBounds(0f, 0f, 552f, 152f);
            } else {
                teamScroll.setActor(rows);
            }
            teamBody.addActor(teamScroll);
            // Layout must run before setScrollY so the new content height is known;
            // updateVisualScroll then jumps to the restored position with no animation.
            teamScroll.layout();
            teamScroll.setScrollY(scrollY);
            teamScroll.updateVisualScroll();
        }
    }

    /**
     * Joins every value the team area depends on into one string; only a change in one of these
     * values makes teams() rebuild.
     */
    private String teamSignature() {
        ChallengeState s = useCase.state();
        StringBuilder key = new StringBuilder().append(useCase.selectedStage()).append('|').append(s.ownTeamId)
                .append('|').append(s.leaderId).append('|').append(useCase.busy())
                .append('|').append(s.attemptsUsed).append('/').append(s.attemptsMax)
                .append('|').append(dismissedRun).append('|').append(s.progressKnown())
                .append(':').append(s.unlockedMask);
        ChallengeResult result = useCase.result();
        if (result != null) key.append('|').append(result.runId);
        for (ChallengeState.Team team : s.teams) {
            key.append('|').append(team.id).append(':').append(team.stageId).append(':')
                    .append(team.name).append(':').append(team.running).append(':').append(team.leaderId);
            // Member ids, names and levels are included so a rename or level-up redraws the
            // roster.
            for (ChallengeState.Member member : team.members)
                key.append('|').append(member.actorId).append(':').append(member.name)
                        .append(':').append(member.level);
        }
        return key.toString();
    }

    /**
     * Shared label setup: white, scale 1.08, and not touchable, so labels never block clicks meant
     * for widgets underneath.
     */
    private Label label(Group parent, String text, float x, float y, float w, float h) {
        Label label = new Label(text, ui.skin());
        label.setColor(Color.WHITE);
        label.setFontScale(1.08f);
        label.setBounds(x, y, w, h);
        label.setTouchable(Touchable.disabled);
        parent.addActor(label);
        return label;
    }

    /**
     * Shared button setup; the action runs on a change event only while the button is enabled.
     */
    private TextButton button(Group parent, String text, float x, float y, float w, float h, Runnable action) {
        TextButton button = new TextButton(text, ui.skin());
        button.setBounds(x, y, w, h);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!button.isDisabled()) action.run();
            }
        });
        parent.addActor(button);
        return button;
    }

    @Override
    public void dispose() {
        loader.dispose();
    }
}
