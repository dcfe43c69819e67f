/*
 * Builds the arena window from the sports pack layout, and the constructor creates all children
 * once: reward boxes bound to win chests by index, rival cards, the records list, the champion
 * prize cell, the player avatar and the rank badge. Callers push data in through refresh,
 * showChampion, showRecords, showParty and showStats. refresh lays out the rank badge, asks the
 * use case for the state of each box, and binds rivals to cards by position. Every act call runs
 * tick, which reads arena.state() against the wall clock and sets the freeze and refresh timer
 * labels. The purchase buttons check gold from the latest showStats before asking for
 * confirmation, then call the use case.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudNumber;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.DateText;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.TownLabel;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ArenaChampion;
import ru.mibevex.ft.domain.entity.ArenaFightRecord;
import ru.mibevex.ft.domain.entity.ArenaReward;
import ru.mibevex.ft.domain.entity.ArenaRival;
import ru.mibevex.ft.domain.entity.ArenaState;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.BountyPlan;

/**
 * The arena window ({@code sports} pack): five win-streak reward boxes, five rival cards
 * ({@link ArenaRivalCard}), the fight-records list, the champion panel with its replay button and prize
 * cell, the player panel with avatar and rank badge, and the attempts, freeze and refresh timers with
 * the buy-attempt, refresh-rivals and unfreeze buttons. The timer texts are cached so unchanged values
 * are not set again. Every action routes to {@link ArenaUseCase}. State flows in: {@link #refresh},
 * {@link #showRecords}, {@link #showParty}, {@link #showChampion}, {@link #showStats}.
 */
public final class ArenaScreen extends PackWindow implements Disposable {
    private static final String PACK = "sports";

    /**
     * The layout must provide elements box0 to box4 and rival0 to rival4, because those names are
     * built from these counts.
     */
    private static final int BOXES = 5;
    private static final int RIVALS = 5;
    private static final float AVATAR_WIDTH = 150;
    private static final float AVATAR_HEIGHT = 190;
    /**
     * Width the rank number is centred in, as on the rival cards.
     */
    private static final float RANK_BOX = 100f;

    /**
     * Gold that askRefresh requires before it offers the confirmation.
     */
    private static final int REFRESH_PRICE = 10;
    /**
     * Once maxTimes reaches this value, askBuyTimes refuses to sell more attempts.
     */
    private static final int MAX_TIMES_CAP = 30;
    private static final String NO_GOLD = "Недостаточно золота";

    private static final Color TIMER_COLOR = new Color(1f, 0f, 0f, 1f);

    private final ArenaUseCase arena;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final List<ArenaBoxCell> boxes = new ArrayList<>();
    private final List<ArenaRivalCard> cards = new ArrayList<>();
    private final ArenaRecordList records;
    private final ItemCell championPrize;
    private final AvatarActor avatar;
    private final Actor townButton;
    private final GlowLabel championName;
    private final GlowLabel championText;
    private final GlowLabel attempts;
    private final GlowLabel freeze;
    private final GlowLabel refresh;
    private final GlowLabel playerName;
    private final GlowLabel playerLevel;
    private final GlowLabel playerPower;
    private final GlowLabel playerRating;
    private final PackButton championReplay;
    private final PackButton unfreeze;
    private final HudNumber rank;
    /**
     * Null until showStats runs, and gold() reads it as 0, so until then every purchase ends in
     * the no-gold alert.
     */
    private PlayerStats stats;
    /**
     * Empty until showParty finds the self entry, and passed to the records list with each show.
     */
    private String selfName = "";
    /**
     * The last texts given to the timer labels, so tick only calls setText when the formatted time
     * changes.
     */
    private String freezeText = "";
    private String refreshText = "";

    public ArenaScreen(UiSkin ui, ArenaUseCase arena, GameDataRepository gameData, AssetSource assets,
                       ConfirmWindow.Ask confirm, Consumer<String> alert, Consumer<ArenaRival> onInspect,
                       Runnable onTown) {
        super(ui, PACK, null);
        this.arena = arena;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;
        townButton = TownLabel.create(ui, getWidth(), getHeight(), onTown);
        addActor(townButton);
        championName = label("oneName", Align.center);
        championText = label("oneStrTxt", Align.center);
        attempts = label("challengeTimeTxt", Align.center);
        freeze = label("freezeTimeTxt", Align.center);
        refresh = label("updateTimeTxt", Align.left);
        playerName = label("nameTxt", Align.left);
        playerLevel = label("lvTxt", Align.left);
        playerPower = label("jobTxt", Align.left);
        playerRating = label("totalFightTxt", Align.center);
        freeze.setColor(TIMER_COLOR);
        refresh.setColor(TIMER_COLOR);
        // Hidden until showChampion gets a champion.
        championReplay = new PackButton(ui, PACK, layout, "lookOneBtn", false, arena::replayChampion);
        addActor(championReplay);
        championReplay.setVisible(false);
        addActor(new PackButton(ui, PACK, layout, "rankListBtn", false, arena::openRank));
        addActor(new PackButton(ui, PACK, layout, "updateTimesBtn", false, this::askBuyTimes));
        addActor(new PackButton(ui, PACK, layout, "updateRival", false, this::askRefresh));
        unfreeze = new PackButton(ui, PACK, layout, "cleanTimeBtn", false, this::askUnfreeze);
        addActor(unfreeze);
        unfreeze.setVisible(false);
        ArenaRewardPanel rewards = new ArenaRewardPanel(ui, PACK, gameData);
        rewards.setPosition(layout.x("reward"), layout.y("reward"));
        addActor(rewards);
        List<ArenaReward> chests = gameData.arenaWinChests();
        // The last box is flagged through box == BOXES - 1, a box with no matching chest gets
        // null, and index is copied because the lambda needs an effectively final value.
        for (int box = 0; box < BOXES; box++) {
            int index = box;
            ArenaBoxCell cell = new ArenaBoxCell(ui, PACK, box == BOXES - 1,
                    box < chests.size() ? chests.get(box) : null, () -> arena.claimBox(index));
            // getHeight() - flashTop - cellHeight works out to layout.y + layout.height -
            // cellHeight, aligning the cell's top with the element's top: y 100, height 50 and a
            // 40-high cell give 110.
            cell.setPosition(layout.x("box" + box), getHeight() - flashTop("box" + box) - cell.getHeight());
            boxes.add(cell);
            addActor(cell);
        }
        for (int card = 0; card < RIVALS; card++) {
            ArenaRivalCard rival = new ArenaRivalCard(ui, PACK, assets, gameData, onInspect, this::challenge,
                    this::pickCard);
            // The same top alignment as the boxes, using the fixed card height.
            rival.setPosition(layout.x("rival" + card), getHeight() - flashTop("rival" + card) - ArenaRivalCard.HEIGHT);
            cards.add(rival);
            addActor(rival);
        }
        records = new ArenaRecordList(ui, layout.width("recordPanel"), layout.height("recordPanel"), arena::replayRecord);
        records.setPosition(layout.x("recordPanel"), layout.y("recordPanel"));
        addActor(records);
        championPrize = new ItemCell(ui, gameData);
        championPrize.setPosition(layout.x("champDrop"), layout.y("champDrop"));
        addActor(championPrize);
        // The prize is set once here, from the rank-1 reward, and never refreshed.
        showChampionPrize();
        avatar = new AvatarActor(assets);
        // The avatar is centred on the element's x, and its bottom sits at the element's top edge
        // (layout.y + layout.height).
        avatar.setBounds(layout.x("avatar") - AVATAR_WIDTH * 0.5f, getHeight() - flashTop("avatar"),
                AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);
        rank = new HudNumber(ui);
        rank.setTouchable(Touchable.disabled);
        addActor(rank);
    }

    /** First rival's challenge button for a guided hint; holds that card's buttons open. */
    public Actor guideChallenge() {
        // Returns null when the first card is hidden because no rival is bound to it.
        ArenaRivalCard first = cards.isEmpty() ? null : cards.get(0);
        if (first == null || !first.isVisible()) return null;
        first.holdForGuide();
        return first.challengeButton();
    }

    public Actor townButton() {
        return townButton;
    }

    /**
     * Turns a bottom-up layout element into its top's distance from the window top: with window
     * height 600, y 100 and height 50 the result is 450.
     */
    private float flashTop(String element) {
        return getHeight() - layout.y(element) - layout.height(element);
    }

    private GlowLabel label(String element, int align) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        return label;
    }

    /** Pushes the whole arena snapshot: attempts, the rank badge, the boxes, the ranked rivals. */
    public void refresh(ArenaState state) {
        // The text reads like "3/5", attempts left over the maximum.
        attempts.setText(state.timesLeft() + "/" + state.maxTimes());
        // Positions are zero-based in the state, so the badge shows position + 1.
        rank.setValue(state.position() + 1L);
        rank.setPosition(layout.x("rankNum") + (RANK_BOX - rank.textWidth()) * 0.5f,
                getHeight() - flashTop("rankNum"));
        // Box states come from the use case rather than from the given state.
        for (int box = 0; box < boxes.size(); box++) boxes.get(box).show(arena.boxState(box));
        List<ArenaRival> rivals = state.rivals();
        // Cards beyond the number of rivals are hidden, and rivals beyond the number of cards are
        // not shown.
        for (int card = 0; card < cards.size(); card++) {
            if (card < rivals.size()) cards.get(card).show(rivals.get(card));
            else cards.get(card).hideRival();
        }
        // Updates the timers right away instead of waiting for the next act.
        tick();
    }

    public void showChampion(ArenaChampion champion) {
        // A null champion clears both texts and hides the replay button.
        if (champion == null) {
            championName.setText("");
            championText.setText("");
            championReplay.setVisible(false);
        } else {
            championName.setText(champion.winner());
            championText.setText(DateText.format(champion.date()) + "  " + champion.winner()
                    + " победил игрока " + champion.loser() + " и стал чемпионом");
            championReplay.setVisible(true);
        }
    }

    public void showRecords(List<ArenaFightRecord> list) {
        records.show(list, selfName);
    }

    /** Fills the player panel from the party's self entry. */
    public void showParty(List<Partner> partners) {
        // The first partner marked self is used; without one, the player panel is left as it was.
        Partner self = null;
        for (int index = 0; index < partners.size(); index++) {
            if (partners.get(index).self()) { self = partners.get(index); break; }
        }
        if (self == null) return;
        selfName = self.name();
        playerName.setText(self.name());
        playerLevel.setText("Lv:" + self.level());
        playerPower.setText(String.valueOf(self.fight()));
        AvatarConfig config = gameData.avatar(gameData.avatarIdOfRole(self.mageId()));
        if (config == null) avatar.hide();
        else avatar.show(config.idle());
        // Reloads the records from the use case so they are shown with the new selfName.
        records.show(arena.records(), selfName);
    }

    /** The wallet arrives separately from arena state; the gold checks read it, and the panel its battle rating. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        playerRating.setText(String.valueOf(stats.battleRating()));
    }

    private int gold() {
        // Treats missing stats as no gold.
        return stats == null ? 0 : stats.gold();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        tick();
    }

    private void tick() {
        ArenaState state = arena.state();
        // The remaining times are computed against the wall clock at each call.
        long now = System.currentTimeMillis();
        long frozen = state.freezeLeft(now);
        // A non-positive remaining time gives empty text, so the timer label goes blank.
        String frozenText = frozen > 0 ? BountyPlan.time(frozen) : "";
        if (!frozenText.equals(freezeText)) {
            freezeText = frozenText;
            freeze.setText(frozenText);
        }
        // The unfreeze button is visible only while a freeze is running.
        unfreeze.setVisible(frozen > 0);
        long untilRefresh = state.refreshLeft(now);
        String refreshStamp = untilRefresh > 0 ? BountyPlan.time(untilRefresh) : "";
        if (!refreshStamp.equals(refreshText)) {
            refreshText = refreshStamp;
            refresh.setText(refreshStamp);
        }
    }

    /** Shows the rank-1 reward item in the champion prize cell. */
    private void showChampionPrize() {
        ArenaReward rank1 = gameData.arenaRankReward(1);
        // With no rank-1 reward, or a reward without an item, the cell is shown with a null item
        // and count 1.
        championPrize.show(rank1 != null && rank1.hasItem() ? gameData.item(rank1.itemId()) : null, 1);
    }

    private void challenge(ArenaRival rival) {
        // Uses the rival's own index from the arena state, not the position of its card.
        arena.challenge(rival.index());
    }

    /** One card revealed at a time: every other card collapses. */
    private void pickCard(ArenaRivalCard picked) {
        // The picked card has already shown its buttons in its click handler; this only collapses
        // the others.
        for (int index = 0; index < cards.size(); index++) {
            ArenaRivalCard card = cards.get(index);
            if (card != picked) card.collapse();
        }
    }

    private void askBuyTimes() {
        // The cap is checked before the price, so a capped player gets the cap message even when
        // short of gold.
        if (arena.state().maxTimes() >= MAX_TIMES_CAP) {
            alert.accept("Попытки на сегодня больше не докупить.");
            return;
        }
        int price = arena.buyTimesPrice();
        if (gold() < price) {
            alert.accept(NO_GOLD);
            return;
        }
        // The first argument is passed through to confirm as given, ahead of the message and the
        // action.
        confirm.ask("SPORTS_ADD_TIMES",
                "Потратить " + price + " золота и получить ещё одну попытку?", arena::buyTimes);
    }

    private void askRefresh() {
        if (gold() < REFRESH_PRICE) {
            alert.accept(NO_GOLD);
            return;
        }
        confirm.ask("Потратить 10 золота и обновить список соперников?", arena::refreshRivals);
    }

    private void askUnfreeze() {
        int price = arena.unfreezePrice();
        // A non-positive price returns without an alert or a dialog.
        if (price <= 0) return;
        if (gold() < price) {
            alert.accept(NO_GOLD);
            return;
        }
        confirm.ask("Потратить " + price + " золота и убрать время восстановления?", () -> {
            // Gold and price are checked again when the player confirms, because either may have
            // changed while the dialog was open.
            if (gold() < arena.unfreezePrice()) { alert.accept(NO_GOLD); return; }
            arena.unfreeze();
        });
    }

    @Override
    public void dispose() {
        // Disposes the player avatar and every rival card, each of which disposes its own avatar.
        avatar.dispose();
        for (int card = 0; card < cards.size(); card++) cards.get(card).dispose();
    }
}
