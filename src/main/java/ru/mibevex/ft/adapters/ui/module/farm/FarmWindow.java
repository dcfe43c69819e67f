/*
 * Keeps the last farm state, seed tiers and player stats plus the chosen mage's role id, and every
 * show method replaces one of these and calls refresh, which rewrites the seed cards, the daily
 * limits, the mage label and the plot buttons. The plot buttons are rebuilt only when the plot
 * count changes; otherwise only their text and disabled flag are rewritten, and act repeats that
 * rewrite once a second so the countdowns move. Presses go to plant, refreshSeed and plot; the
 * paid ones pass through pay, which checks gold against the last stats, then asks through confirm
 * or runs at once. Refusals become text for the alert callback.
 */
package ru.mibevex.ft.adapters.ui.module.farm;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.domain.usecase.FarmUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FarmCosts;
import ru.mibevex.ft.domain.entity.FarmLand;
import ru.mibevex.ft.domain.entity.FarmSeeds;
import ru.mibevex.ft.domain.entity.FarmState;
import ru.mibevex.ft.domain.entity.Farmer;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.BountyPlan;
import ru.mibevex.ft.domain.service.FarmPlan;

/**
 * The farm: the two seeds (experience and silver) with their tier, reward and refresh, the mage
 * who works the land, and one button per plot that unlocks, harvests or hurries it by its state.
 * Every action is checked with {@link FarmPlan} and sent through {@link FarmUseCase}; the plots
 * follow {@link #showState} and {@link #showSeeds}.
 */
public final class FarmWindow extends TabWindow {

    private static final float WIDTH = 540, HEIGHT = 330;
    /** Plots a row of the field. */
    private static final int PLOTS_PER_ROW = 4;
    /**
     * Each plot cell is 126 wide plus a pad of 2 on each side, so a row of four takes 4 × 130 =
     * 520, inside the window's 540.
     */
    private static final float PLOT_WIDTH = 126, PLOT_HEIGHT = 40;
    /** Seed types by column. */
    private static final int[] SEEDS = {Farmer.SEED_EXP, Farmer.SEED_SILVER};
    /**
     * Read by the same column index as SEEDS, so column 0 is experience and column 1 silver.
     */
    private static final String[] SEED_REWARDS = {"опыта", "серебра"};

    /**
     * These texts reach the player only through the alert callback, via say.
     */
    static final String SAY_NO_GOLD = "Недостаточно золота";
    static final String SAY_NO_ROLE = "Выберите мага, который будет работать на ферме";
    static final String SAY_SILVER_LIMIT = "Серебряные посадки на сегодня закончились";
    static final String SAY_GOLD_LIMIT = "Золотые посадки на сегодня закончились";
    static final String SAY_NO_LAND = "Нет свободной грядки";

    private final FarmUseCase farm;
    private final PartyUseCase party;
    private final GameDataRepository gameData;
    /**
     * May be null; pay then runs a paid action without asking.
     */
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;

    private final Label[] seedNames = new Label[SEEDS.length];
    private final Label[] seedRewards = new Label[SEEDS.length];
    private final Label limits;
    private final Label partnerName;
    private final Table field = new Table();
    private final List<TextButton> plots = new ArrayList<>();

    private FarmState state = FarmState.empty();
    private FarmSeeds seeds = FarmSeeds.empty();
    /**
     * Stays null until showStats is called; pay then checks against 0 gold.
     */
    private PlayerStats stats;
    /** The mage chosen to work the land; -1 until one is chosen (role 0 is a hero's). */
    private int roleId = -1;
    /** Seconds until the plot timers are written again. */
    private float tick;

    public FarmWindow(UiSkin ui, FarmUseCase farm, PartyUseCase party, GameDataRepository gameData,
                      ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onClose) {
        // The base window sets up body, which every row below is added to.
        super(ui, "Ферма", WIDTH, HEIGHT, onClose);
        this.farm = farm;
        this.party = party;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;

        Table seedRow = new Table();
        for (int column = 0; column < SEEDS.length; column++) {
            // Copied into a final local so each card's buttons act on their own seed, not on the
            // loop index.
            final int seed = SEEDS[column];
            Table card = new Table();
            card.setBackground(ui.skin().getDrawable(UiSkin.DRAWABLE_PANEL));
            seedNames[column] = label("", UiSkin.LABEL_YELLOW);
            seedRewards[column] = label("", UiSkin.LABEL);
            card.add(seedNames[column]).width(240).height(22).colspan(2).row();
            card.add(seedRewards[column]).width(240).height(22).colspan(2).row();
            card.add(button("Посадить", "farm-plant-" + seed, () -> plant(seed))).size(110, 26).pad(2);
            card.add(button("Обновить", "farm-refresh-" + seed, () -> refreshSeed(seed))).size(110, 26).pad(2);
            seedRow.add(card).pad(4);
        }
        body.add(seedRow).row();

        limits = label("", UiSkin.LABEL_BEIGE);
        body.add(limits).width(WIDTH - 20).height(20).row();

        Table partnerRow = new Table();
        partnerRow.add(button("<", "farm-partner-previous", () -> stepPartner(-1))).size(28);
        partnerName = label("", UiSkin.LABEL);
        partnerRow.add(partnerName).width(260).height(26).pad(0, 6, 0, 6);
        partnerRow.add(button(">", "farm-partner-next", () -> stepPartner(1))).size(28);
        body.add(partnerRow).padTop(4).padBottom(6).row();

        body.add(field).expand().top();
        // Must come last: refresh writes into every label built above, and on the empty field it
        // creates the first plot buttons.
        refresh();
    }

    private Label label(String text, String style) {
        Label label = new Label(text, ui.skin(), style);
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    private TextButton button(String text, String name, Runnable action) {
        TextButton button = new TextButton(text, ui.skin());
        button.setName(name);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Plot buttons are disabled for closed and free plots, so this guard keeps them
                // from acting.
                if (!button.isDisabled()) action.run();
            }
        });
        return button;
    }

    /** The player's gold, which the paid actions are checked against. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    /** The party changed: a chosen mage that left is dropped. */
    public void showParty() {
        // A mage the party no longer knows falls back to "none chosen", so plant will not send a
        // stale role id.
        if (roleId != -1 && party.partner(roleId) == null) roleId = -1;
        refresh();
    }

    public void showState(FarmState state) {
        this.state = state == null ? FarmState.empty() : state;
        refresh();
    }

    public void showSeeds(FarmSeeds seeds) {
        this.seeds = seeds == null ? FarmSeeds.empty() : seeds;
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Growing plots count down; their labels are rewritten once a second.
        if ((tick -= delta) <= 0) {
            tick = 1f;
            refreshPlots();
        }
    }

    /** Sows the seed on the first empty plot, worked by the chosen mage. */
    void plant(int seed) {
        int position = FarmPlan.firstEmpty(state);
        // The last argument tells the plan whether a mage is chosen: 0 while roleId is -1,
        // otherwise 1.
        FarmPlan.Refusal refusal = FarmPlan.seedRefusal(seed, state, costs(), state.land(position),
                roleId == -1 ? 0 : 1);
        if (refusal != FarmPlan.Refusal.NONE) {
            say(refusalText(refusal));
            return;
        }
        // Reached only when the plan found no refusal; the result arrives later through showState.
        farm.plant(roleId, position, seed);
    }

    /** Draws a new tier for the seed, for gold. */
    void refreshSeed(int seed) {
        // The price is read fresh from the game data on every press, not cached.
        int cost = costs().refreshGold();
        pay(cost, "Обновить семена за " + cost + " золота?", () -> farm.refreshSeed(seed));
    }

    /** What a plot's button does: unlock, harvest, or hurry it. */
    void plot(int position) {
        FarmLand land = state.land(position);
        if (land == null) return;
        long now = System.currentTimeMillis();
        // The order of checks matters: a GROWING plot whose time has run out counts as ready
        // through grownUp(now) and is harvested instead of hurried. A plot in any other state does
        // nothing.
        if (land.state() == FarmLand.FOR_SALE) {
            int cost = FarmPlan.unlockCost(position);
            pay(cost, "Открыть грядку за " + cost + " золота?", farm::unlock);
        } else if (land.state() == FarmLand.READY || land.grownUp(now)) {
            farm.harvest(position);
        } else if (land.state() == FarmLand.GROWING) {
            // The hurry price is worked out from the time left at the moment of the press, so it
            // drops as the plot grows.
            int cost = FarmPlan.clearCost(land.remainingMs(now));
            pay(cost, "Вырастить сразу за " + cost + " золота?", () -> farm.clearCooldown(position));
        }
    }

    private void pay(int cost, String question, Runnable action) {
        // With no stats yet the check runs against 0 gold.
        if (FarmPlan.goldRefusal(stats == null ? 0 : stats.gold(), cost) != FarmPlan.Refusal.NONE) {
            say(SAY_NO_GOLD);
            return;
        }
        if (confirm == null) {
            action.run();
            return;
        }
        confirm.ask(question, action);
    }

    private static String refusalText(FarmPlan.Refusal refusal) {
        // Every refusal not listed, including a missing mage, shows the text asking to choose one.
        switch (refusal) {
            case SILVER_LIMIT: return SAY_SILVER_LIMIT;
            case GOLD_LIMIT: return SAY_GOLD_LIMIT;
            case NO_LAND: return SAY_NO_LAND;
            default: return SAY_NO_ROLE;
        }
    }

    private void stepPartner(int step) {
        List<Partner> partners = party.partners();
        if (partners.isEmpty()) return;
        // Stays -1 when the current role id is not among the partners, for example when no mage is
        // chosen yet.
        int index = -1;
        for (int i = 0; i < partners.size(); i++) {
            if (partners.get(i).roleId() == roleId) index = i;
        }
        // From no choice, the first step lands on the first or the last mage.
        int next = index < 0 ? (step > 0 ? 0 : partners.size() - 1)
                : Math.floorMod(index + step, partners.size());
        roleId = partners.get(next).roleId();
        refresh();
    }

    private FarmCosts costs() {
        FarmCosts costs = gameData.farmCosts();
        // Missing costs fall back to an empty set, so the callers never get null.
        return costs == null ? FarmCosts.empty() : costs;
    }

    private void refresh() {
        // Null both when no mage is chosen and when the chosen one is no longer in the party.
        Partner partner = roleId == -1 ? null : party.partner(roleId);
        partnerName.setText(partner == null ? "Маг не выбран"
                : "Работает: " + partner.name() + " (ур. " + partner.level() + ")");
        for (int column = 0; column < SEEDS.length; column++) {
            int seed = SEEDS[column];
            Farmer farmer = gameData.farmer(seed);
            int tier = seeds.tier(seed);
            seedNames[column].setText((farmer == null ? "Семена" : farmer.name()) + " — ярус " + tier);
            // Without a mage the reward is worked out for level 0.
            long reward = FarmPlan.reward(costs(), farmer, tier, partner == null ? 0 : partner.level());
            seedRewards[column].setText("Награда: " + reward + " " + SEED_REWARDS[column]);
        }
        FarmCosts costs = costs();
        limits.setText("Серебряных посадок: " + FarmPlan.left(state.silverUsed(), costs.silverLimit())
                + "   Золотых: " + FarmPlan.left(state.goldUsed(), costs.goldLimit()));
        rebuildField();
        refreshPlots();
    }

    private void rebuildField() {
        int count = state.lands().size();
        // Same count keeps the existing buttons and their listeners; refreshPlots then only
        // rewrites their text.
        if (plots.size() == count) return;
        field.clearChildren();
        plots.clear();
        for (int position = 0; position < count; position++) {
            final int index = position;
            TextButton plot = button("", "farm-plot-" + position, () -> plot(index));
            plots.add(plot);
            field.add(plot).size(PLOT_WIDTH, PLOT_HEIGHT).pad(2);
            // A row break follows every fourth plot, so ten plots lay out as rows of 4, 4 and 2.
            if ((position + 1) % PLOTS_PER_ROW == 0) field.row();
        }
    }

    private void refreshPlots() {
        long now = System.currentTimeMillis();
        // After rebuildField the button list and state.lands() have the same size, so each button
        // matches the plot at its position.
        for (int position = 0; position < plots.size(); position++) {
            FarmLand land = state.land(position);
            TextButton plot = plots.get(position);
            String text;
            boolean live = true;
            // The branches follow the same order as in plot(), so a button's label always names
            // what a press does; live decides whether the button stays enabled.
            if (land == null || land.state() == FarmLand.LOCKED) {
                text = "Закрыто";
                live = false;
            } else if (land.state() == FarmLand.FOR_SALE) {
                text = "Открыть: " + FarmPlan.unlockCost(position) + " золота";
            } else if (land.state() == FarmLand.READY || land.grownUp(now)) {
                text = "Собрать урожай";
            } else if (land.state() == FarmLand.GROWING) {
                // The remaining time is recomputed against the current clock on each once-a-second
                // pass.
                text = "Растёт " + BountyPlan.time(land.remainingMs(now));
            } else {
                // Free plots are disabled; sowing one goes through the seed cards' plant buttons
                // instead.
                text = "Свободно";
                live = false;
            }
            plot.setText(text);
            plot.setDisabled(!live);
        }
    }

    private void say(String text) {
        // Without an alert callback the message is dropped silently.
        if (alert != null) alert.accept(text);
    }
}
