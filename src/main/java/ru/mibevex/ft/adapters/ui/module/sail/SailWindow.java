package ru.mibevex.ft.adapters.ui.module.sail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.bag.AmountWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.SailStatus;

/**
 * The sail window: a stage caption, a row of navigation buttons and the body of the selected
 * section. Which sections are open follows from the ship's stage.
 */
public final class SailWindow extends PackWindow {

    /** Counted from the player's silver rather than the bag. */
    static final int SILVER_ITEM = 38;
    /** Counted from the player's guild material rather than the bag. */
    static final int GUILD_MATERIAL_ITEM = 302;

    /**
     * Pack name passed to the base window and used for every image and button lookup in this
     * window.
     */
    public static final String PACK = "sail";

    /**
     * Tab indices also pick the rail position and image name; any value other than port or ship is
     * treated as travel.
     */
    public static final int TAB_PORT = 0;
    public static final int TAB_SHIP = 1;
    public static final int TAB_TRAVEL = 2;

    /**
     * Same shape as ask below, which the port and ship tabs are given as this::ask.
     */
    public interface Contribute {
        /** Opens the ask window for {@code row} of a {@code kind} pile. */
        void ask(int kind, int row, SailStatus.Row state);
    }

    /** The requests the window and its tabs send. */
    public interface Actions {
        void contribute(int kind, int row, long count);

        void setMemberDiscount(int percent);

        void depart();

        void buyTicket(int kind);

        void setTicketPrice(long silver);

        void setSaleLimit(int limit);

        void locateMaterial(int itemId);
    }

    private final GameDataRepository gameData;
    private final Actions actions;
    private final AmountWindow.Ask amount;
    private final Consumer<String> alert;

    private final SailPortTab portTab;
    private final SailShipTab shipTab;
    private final SailTicketsTab ticketsTab;
    private final SailTravelTab travelTab;
    private final Label stageLabel;
    private final ImageButton navPort;
    private final ImageButton navShip;
    private final ImageButton navTravel;

    private Bag bag;
    private PlayerStats stats;
    private SailStatus status;
    /**
     * Starts at 1 so that, before any status arrives, the default section is the port.
     */
    private int stage = 1;
    private int tab = TAB_PORT;

    public SailWindow(UiSkin ui,
                      GameDataRepository gameData,
                      Actions actions,
                      AmountWindow.Ask amount,
                      Consumer<String> alert,
                      Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;
        this.actions = actions;
        this.amount = amount;
        this.alert = alert;

        // Both demand tabs route contributions through ask, so every request is capped by what is
        // owned and still needed.
        portTab = new SailPortTab(ui, gameData, this::ask, actions::locateMaterial);
        shipTab = new SailShipTab(ui, gameData, this::ask, actions::locateMaterial);
        ticketsTab = new SailTicketsTab(ui, gameData, actions, alert);
        travelTab = new SailTravelTab(ui, gameData, actions);
        // Tab bodies are added before the title, close button, plate and rail, so those are drawn
        // on top and receive touches first.
        addActor(portTab);
        addActor(shipTab);
        addActor(ticketsTab);
        addActor(travelTab);

        place(new Image(ui.image(PACK, "title")), "title").setTouchable(Touchable.disabled);
        var close = new PackButton(ui, PACK, "close", 1, false, this::close);
        put(close, 813, 43, 26, 25);
        // The stage caption sits on its plate.
        place(new Image(ui.image(PACK, "stage-plate")), "stage-plate").setTouchable(Touchable.disabled);
        stageLabel = new GlowLabel("", ui.skin(), "default");
        stageLabel.setAlignment(Align.center);
        stageLabel.setWrap(true);
        // Color(int) reads RGBA8888, so the trailing FF is full opacity.
        stageLabel.setColor(new Color(0xEAF6A3FF));
        stageLabel.setTouchable(Touchable.disabled);
        put(stageLabel, 55, 109, 103, 30);

        navPort = navButton(TAB_PORT);
        navShip = navButton(TAB_SHIP);
        navTravel = navButton(TAB_TRAVEL);
        // Must run after the nav buttons exist, because updateNavigation reads all three.
        showEmpty();
    }

    /** One navigation button on the left rail. */
    private ImageButton navButton(int index) {
        // Port at 170, ship at 236, anything else at 301.
        float y = index == TAB_PORT ? 170 : index == TAB_SHIP ? 236 : 301;
        var button = new SailNavButton(ui, image(index), () -> showTab(index));
        // Names come out as "sail-nav-port", "sail-nav-ship" and "sail-nav-travel".
        button.setName("sail-" + image(index));
        put(button, 53, y, 107, 40);
        return button;
    }

    private static String image(int tab) {
        return tab == TAB_PORT ? "nav-port" : tab == TAB_SHIP ? "nav-ship" : "nav-travel";
    }

    /** No status has arrived yet: every section hidden. */
    public void showEmpty() {
        status = null;
        stage = 1;
        tab = TAB_PORT;
        portTab.setVisible(false);
        shipTab.setVisible(false);
        ticketsTab.setVisible(false);
        travelTab.setVisible(false);
        stageLabel.setText("");
        updateNavigation();
    }

    /** Keeps the main bag, used to cap contributions. */
    public void showBag(Bag bag) {
        // Only bag type 0 is kept; null or other bag types leave the previous bag in place.
        if (bag != null && bag.type() == 0) {
            this.bag = bag;
        }
    }

    /** Keeps the player's stats, used for silver and guild material. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    /**
     * The units the player has of one item: silver and guild material come from the stats, everything
     * else from the bag. Missing data reads zero.
     */
    private long owned(int itemId) {
        if (itemId == SILVER_ITEM) return stats != null ? stats.silver() : 0;
        if (itemId == GUILD_MATERIAL_ITEM) return stats != null ? stats.playerMate() : 0;
        if (bag == null) return 0;
        long have = 0;
        for (Item item : bag.items()) {
            // Null slots are skipped and stacks are summed, e.g. stacks of 5 and 7 give 12.
            if (item != null && item.itemId() == itemId) have += item.num();
        }
        return have;
    }

    /** Opens the ask window for one demand row, capped at what is owned and still needed. */
    public void ask(int kind, int row, SailStatus.Row state) {
        // A filled or missing row opens nothing and shows no alert.
        if (state == null || state.remaining() <= 0) return;
        // A kind 2 pile needs a guild level above zero; with no status yet the level reads 0 and
        // the request is refused.
        if (kind == 2) {
            int level = status == null ? 0 : status.myGuildLevel();
            if (level <= 0) {
                alert.accept(SailText.refusal(1));
                return;
            }
        }
        // Example: owning 40 with 25 still needed caps the ask at 25.
        long cap = Math.min(owned(state.itemId), state.remaining());
        if (cap <= 0) {
            alert.accept(SailText.nothingToContribute());
            return;
        }
        ItemConfig item = gameData.item(state.itemId);
        // Items missing from the game data show as "#" plus the id.
        String name = item == null ? "#" + state.itemId : item.name();
        amount.ask("Внести: " + name, cap, count -> actions.contribute(kind, row, count));
    }

    /** A fresh status snapshot. */
    public void showStatus(SailStatus data) {
        status = data;
        // data must not be null; showEmpty is the way back to the no-status state.
        stage = data.stage();
        // No visible section means construction or showEmpty came last, so the default section is
        // chosen rather than the remembered one.
        boolean firstPaint = !anyTabVisible();
        portTab.show(data);
        shipTab.show(data);
        ticketsTab.show(data);
        travelTab.show(data);
        // Stay on the open section if it is still available; otherwise fall back to the default.
        showTab(firstPaint || !available(tab) ? defaultTab() : tab);
    }

    private boolean anyTabVisible() {
        return portTab.isVisible() || shipTab.isVisible()
                || ticketsTab.isVisible() || travelTab.isVisible();
    }

    /**
     * The section shown first: travel for players without a guild when it is open, otherwise the
     * port on stage 1 and the ship after that.
     */
    private int defaultTab() {
        if (status != null && !status.hasGuild() && available(TAB_TRAVEL)) return TAB_TRAVEL;
        return stage == 1 ? TAB_PORT : TAB_SHIP;
    }

    /**
     * Whether a section is open: the port on stage 1, the ship from stage 2, travel from stage 3 or
     * from stage 2 once there are guilds or own tickets.
     */
    private boolean available(int tab) {
        // Without a status nothing is open: showTab does nothing and all three nav buttons are
        // disabled.
        if (status == null) return false;
        // Example: stage 2 with no guilds and no own tickets opens only the ship.
        return tab == TAB_PORT && stage == 1
                || tab == TAB_SHIP && stage >= 2
                || tab == TAB_TRAVEL && (stage >= 3
                        || stage >= 2 && (status.guilds().length > 0 || status.myTickets() > 0));
    }

    private void updateNavigation() {
        updateButton(navPort, TAB_PORT);
        updateButton(navShip, TAB_SHIP);
        updateButton(navTravel, TAB_TRAVEL);
    }

    private void updateButton(ImageButton button, int tab) {
        boolean open = available(tab);
        button.setDisabled(!open);
        // A button is checked only when it is open and is the current section.
        button.setChecked(open && tab == this.tab);
    }

    /** Brings one section up; from stage 3 the ship section shows the tickets. */
    public void showTab(int tab) {
        // A request for a closed section is ignored and the current section stays.
        if (!available(tab)) return;
        this.tab = tab;
        // From stage 3 the ship button brings up the tickets tab instead of the ship tab.
        boolean trip = stage >= 3;
        portTab.setVisible(tab == TAB_PORT);
        shipTab.setVisible(tab == TAB_SHIP && !trip);
        ticketsTab.setVisible(tab == TAB_SHIP && trip);
        travelTab.setVisible(tab == TAB_TRAVEL);
        updateNavigation();
        // The travel section always shows its fixed caption; the others show the stage text.
        stageLabel.setText(tab == TAB_TRAVEL ? "В путь" : SailText.stage(stage));
    }

}
