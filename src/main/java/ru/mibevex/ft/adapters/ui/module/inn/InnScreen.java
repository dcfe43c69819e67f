/*
 * Builds the full-screen tavern window and keeps it in step with state pushed from outside.
 * showStats, showParty, showFame, showShelf, showAuction and showGame store their snapshots in
 * fields, and redraw the shelf, game panel and auction from those fields only while the window has
 * a stage. open() recomputes the shelf step from the last known hero level and rebuilds
 * everything, so snapshots that arrived while hidden take effect on open. Heritage-card, hire and
 * game-entry clicks are first checked locally through InnHeritageCards or InnPlan, shown as an
 * alert when refused, confirmed where needed, and then forwarded to InnUseCase.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.InnUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FameRankState;
import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.InnGameState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.TavernGame;
import ru.mibevex.ft.domain.entity.TavernOffer;
import ru.mibevex.ft.domain.service.InnHeritageCards;
import ru.mibevex.ft.domain.service.InnPlan;

/** Полноэкранная таверна: найм, аукцион, игры и обмен билетов. */
public final class InnScreen extends PackWindow implements Disposable {

    /**
     * Main pack passed to the parent window; most sprites, button layouts and the child panels
     * read from it.
     */
    private static final String PACK = "inn_role";
    private static final String ICONS_PACK = "inn_icons";
    private static final float NUMBER_WIDTH = 90f; // одна ширина для любых значений
    private static final float NUMBER_X = 25f; // число каждой пары (билеты + валюта) после иконки

    // --- верхняя плашка с билетами
    private static final float TICKET_Y = 30;
    private static final float TICKET_ICON = 22;
    /**
     * Column positions of the ticket strip; slot i shows ticket type 51 + i, so this array's
     * length also sizes tickets and the loop in showStats.
     */
    private static final float[] TICKET_X = {458, 565, 672, 780, 885};
    private final Label[] tickets = new Label[TICKET_X.length];

    // --- магазин наёмников
    private static final int COLUMNS = 5;
    private static final int ROWS = 2;
    private static final float SHELF_X = 458, SHELF_Y = 70;
    /**
     * Slots 0–4 hold the upper row and 5–9 the lower row; rebuildShelf relies on this order when
     * it fills them.
     */
    private final List<InnOfferCell> cells = new ArrayList<>(COLUMNS * ROWS);
    /**
     * One button per game type 51..55, indexed by type − 51; showTierButton relies on this array
     * having five entries.
     */
    private final PackButton[] tierButtons = new PackButton[5];
    private final TextTooltip[] tierTips = new TextTooltip[tierButtons.length];
    /**
     * Both buttons enter a game with onekeyType, read when clicked, so they follow the last shelf
     * rebuild; series uses mode 1 and guaranteed uses mode 2.
     */
    private final PackButton series, guaranteed;
    private final TextTooltip seriesTip, guaranteedTip;

    // --- профиль игрока под магазином
    private static final float HEAD = 64, HEAD_X = 441, HEAD_Y = 474; // рамка портрета
    private static final float HEAD_ICON = 50, HEAD_ICON_X = 7, HEAD_ICON_Y = 6.5f; // портрет внутри рамки

    // --- нижний ряд с валютами
    private static final float WALLET_Y = 587;
    private static final float WALLET_ICON = 20;
    /**
     * Parallel to WALLET_X and wallet; showStats fills the entries in this order: gold, silver,
     * fame.
     */
    private static final String[] WALLET_ICONS = {"iconGold", "iconSilver", "iconFame"};
    private static final float[] WALLET_X = {583, 700, 818};
    private final Label[] wallet = new Label[WALLET_X.length];

    /** Подписи цен наследственных карт. */
    private static final float CARD_PRICE_X = 1108, CARD_PRICE_WIDTH = 97;

    private final InnUseCase inn;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final ShaderProgram gray;

    private final PackButton left, right;
    private final PackButton back;

    private final InnAuctionPanel auction;
    private final InnCaiPanel cai;
    private final InnCardPanel card;
    private final InnTicketExchangePanel ticketExchange;
    /**
     * Shelf step being shown; it is reset from heroLevel by open and followHeroLevel and paged by
     * turn in steps of 20.
     */
    private int level;
    /**
     * Null until the first showStats; it is passed as is to the refusal checks and to the ticket
     * exchange panel.
     */
    private PlayerStats stats;
    private List<Partner> partners = List.of();
    private FameRankState fame = FameRankState.EMPTY;
    /**
     * Private copy of the sold unlocks, so later changes to the caller's set do not change the
     * shelf.
     */
    private Set<Integer> soldOut = new HashSet<>();
    /**
     * Kept so that open() can replay the last auction that arrived while the window was hidden.
     */
    private InnAuction auctionSnapshot;
    private InnGameState game;
    /**
     * −1 means not known yet: open() clamps heroLevel to 0, and lowType or onekeyType stay −1 when
     * a shelf row yields no tier.
     */
    private int heroLevel = -1, lowType = -1, onekeyType = -1;
    /**
     * Rows from the last rebuild; applyGame reuses them to pick opponents without querying offers
     * again.
     */
    private List<TavernOffer> upperRow = List.of(), lowerRow = List.of();

    /**
     * Creates actors in drawing order: background pieces, cards, tickets, shelf, buttons, profile
     * and wallet, then the child panels, so the panels draw above the shelf and the ticket
     * exchange above everything.
     */
    public InnScreen(UiSkin ui, InnUseCase inn, GameDataRepository gameData,
                     AssetSource assets, ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onTown) {
        super(ui, PACK, null);
        usePack(ICONS_PACK);
        usePack("inn_exchange");
        this.inn = inn;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;
        // One shader shared by offer cells, the game panel and the hire card; dispose releases it
        // after those users.
        gray = GrayImage.loadShader();

        // --- аукционная панель и чаша с зельями
        Image auctionPanel = new Image(ui.image(PACK, "auctionPanel"));
        // Decorative images are made untouchable so they never catch clicks meant for the controls
        // around them.
        auctionPanel.setTouchable(Touchable.disabled);
        place(auctionPanel, "auctionPanel");
        Image potions = new Image(ui.image(PACK, "potions"));
        potions.setTouchable(Touchable.disabled);
        place(potions, "potions");

        // --- три наследственные карты
        float[] cardY = {131, 284, 445};
        float[] cardPriceY = {213.6f, 370.2f, 528.25f};
        String[] priceHex = {"128cdc", "d316b0", "dd832a"};
        // Cards i = 0..2 get item ids 117, 118 and 119, all placed at x 1132 with their price
        // labels below.
        for (int i = 0; i < cardY.length; i++) {
            // A per-iteration local, so each listener buys its own card and not the last loop
            // value.
            int itemId = 117 + i;
            ItemCell cell = new ItemCell(ui, gameData);
            cell.show(gameData.item(itemId), 1);
            cell.setName("heritage-" + itemId);
            cell.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    askHeritageCard(itemId);
                }
            });
            put(cell, 1132, cardY[i], 46, 46);
            Label price = label("default", CARD_PRICE_X, cardPriceY[i], CARD_PRICE_WIDTH,
                    17.45f, Align.center);
            // The shown price is fixed at 50, the same amount used in the purchase prompt in
            // askHeritageCard.
            price.setText(String.valueOf(50));
            price.setColor(Color.valueOf(priceHex[i]));
        }

        // --- билеты; первые четыре открывают обмен
        for (int i = 0; i < TICKET_X.length; i++) {
            picture(ui.image(ICONS_PACK, "point" + (51 + i)),
                    TICKET_X[i], TICKET_Y, TICKET_ICON, TICKET_ICON);
            tickets[i] = counter(TICKET_X[i] + NUMBER_X, TICKET_Y, TICKET_ICON);
            // Only types 51..54 get a click area; the fifth ticket is shown as a count only.
            if (i < 4) {
                int ticketType = 51 + i;
                Actor hit = new Actor(); // иконка с числом целиком открывает окно обмена
                hit.setName("ticket-exchange-" + ticketType);
                hit.setTouchable(Touchable.enabled);
                hit.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Reads the stats field at click time, so the panel gets the latest
                        // snapshot, or null if showStats has not run yet.
                        ticketExchange.open(ticketType, stats);
                    }
                });
                hit.addListener(HudTooltip.text(ui,
                        "\u041e\u0431\u043c\u0435\u043d\u044f\u0442\u044c \u0431\u0438\u043b\u0435\u0442\u044b"));
                // 106 wide so the area covers both icon and number; it is added after them, so it
                // sits on top and gets the clicks.
                put(hit, TICKET_X[i], TICKET_Y, 106f, TICKET_ICON);
            }
        }

        // --- десять слотов магазина
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            InnOfferCell cell = new InnOfferCell(ui, PACK, assets, gameData, gray, this::openCard);
            // Column is i % 5 and row is i / 5; for example slot 7 lands at x 458 + 2·119 = 696 on
            // the second row.
            put(cell, SHELF_X + (i % COLUMNS) * 119f, SHELF_Y + (i / COLUMNS) * layout.rowStep(),
                    cell.getWidth(), cell.getHeight());
            cells.add(cell);
        }

        // --- переключение ряда: ±20 уровней
        left = new PackButton(ui, PACK, layout, "leftBtn", false, () -> turn(-20));
        addActor(left);
        right = new PackButton(ui, PACK, layout, "rightBtn", false, () -> turn(20));
        addActor(right);

        // --- кнопки игры: ранг, десять партий подряд и десять побед подряд
        for (int i = 0; i < tierButtons.length; i++) {
            int type = 51 + i;
            PackButton button = new PackButton(ui, PACK, layout, "btn" + type, false,
                    () -> enterGame(0, type));
            tierTips[i] = HudTooltip.text(ui, "");
            button.addListener(tierTips[i]);
            // Hidden until rebuildShelf shows at most two of them, one for each shelf row's tier.
            button.setVisible(false);
            addActor(button);
            tierButtons[i] = button;
        }
        series = new PackButton(ui, PACK, layout, "btn10", false,
                () -> enterGame(1, onekeyType));
        seriesTip = HudTooltip.text(ui, "");
        series.addListener(seriesTip);
        addActor(series);
        guaranteed = new PackButton(ui, PACK, layout, "btn20", false,
                () -> enterGame(2, onekeyType));
        guaranteedTip = HudTooltip.text(ui, "");
        guaranteed.addListener(guaranteedTip);
        addActor(guaranteed);

        PackButton backButton = new PackButton(ui, PACK, layout, "backBtn", false, onTown);
        addActor(backButton);
        back = backButton;

        // --- профиль игрока: рамка, портрет, имя и уровень
        picture(ui.image("common", "rolebg"), HEAD_X, HEAD_Y, HEAD, HEAD);
        // The portrait stays empty until showParty finds the player's own partner with a known
        // role icon.
        headIcon = picture(null, HEAD_X + HEAD_ICON_X, HEAD_Y + HEAD_ICON_Y, HEAD_ICON, HEAD_ICON);
        headIcon.setScaling(Scaling.fit);
        myName = label("default", MY_TEXT_X, MY_NAME_Y, MY_TEXT_WIDTH, MY_TEXT_HEIGHT, Align.center);
        myLevel = label("default", MY_TEXT_X, MY_LEVEL_Y, MY_TEXT_WIDTH, MY_TEXT_HEIGHT, Align.center);
        myRank = new Image();
        myRank.setTouchable(Touchable.disabled);
        place(myRank, "mylvmc");
        // Hidden until showFame sets a frame sprite.
        myRank.setVisible(false);

        // --- три валюты
        for (int i = 0; i < WALLET_X.length; i++) {
            picture(ui.image("common", WALLET_ICONS[i]), WALLET_X[i], WALLET_Y,
                    WALLET_ICON, WALLET_ICON);
            wallet[i] = counter(WALLET_X[i] + NUMBER_X, WALLET_Y, WALLET_ICON);
        }

        // The panels cover the whole window from the origin and call back into bid, move and hire,
        // where the local checks run.
        auction = new InnAuctionPanel(ui, PACK, assets, gameData, getWidth(), getHeight(), this::bid);
        auction.setPosition(0, 0);
        addActor(auction);
        cai = new InnCaiPanel(ui, PACK, assets, gameData, gray, this::move);
        cai.setPosition(0, 0);
        addActor(cai);
        card = new InnCardPanel(ui, PACK, gameData, gray, this::hire);
        card.setPosition(0, 0);
        addActor(card);
        ticketExchange = new InnTicketExchangePanel(ui, inn, getWidth(), getHeight());
        addActor(ticketExchange); // поверх всей таверны

        // Rebuilds only if the window already has a stage; otherwise open() does the first
        // rebuild.
        refreshShelf();
    }

    /** Первый слот магазина. */
    public Actor firstOfferCell() {
        // Returns null only if no slots were created.
        return cells.isEmpty() ? null : cells.get(0);
    }

    /** Кнопка найма в карточке наёмника. */
    public Actor hireButton() {
        return card.hireButton();
    }

    /** Кнопка возврата в город. */
    public Actor backButton() {
        return back;
    }

    /**
     * Runs rebuildShelf directly, not refreshShelf, so the shelf is filled even if the window is
     * not staged yet, and any paging done with turn is dropped.
     */
    public void open() {
        ticketExchange.hide();
        level = InnPlan.step(Math.max(heroLevel, 0));
        card.hide();
        rebuildShelf();
        auction.show(auctionSnapshot);
        // Must come after rebuildShelf, because the opponent rows and lowType come from that
        // rebuild.
        applyGame();
    }

    /**
     * Used as the visibility test: updates that arrive while unstaged are only stored.
     */
    private boolean shown() {
        return getStage() != null;
    }

    /** Билеты, валюты и уровень игрока. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        ticketExchange.showStats(stats);
        for (int i = 0; i < tickets.length; i++) tickets[i].setText(String.valueOf(stats.ticket(51 + i)));
        CurrencyLabels.set(wallet[0], stats.gold(), ui);
        CurrencyLabels.set(wallet[1], stats.silver(), ui);
        CurrencyLabels.set(wallet[2], stats.fame(), ui);
        // The stats level drives the shelf only while no party is known; once partners are set,
        // showParty supplies the level instead.
        if (partners.isEmpty()) {
            myLevel.setText("LV " + stats.level());
            followHeroLevel(stats.level());
        }
    }

    /** Состав отряда; карточка героя отражает имя, уровень и портрет. */
    public void showParty(List<Partner> partners) {
        this.partners = partners == null ? List.of() : partners;
        Partner self = null;
        // Takes the first non-null partner marked as the player; if none is marked, the profile
        // and level stay as they were.
        for (Partner partner : this.partners) if (partner != null && partner.self()) { self = partner; break; }
        if (self != null) {
            RoleConfig role = gameData.role(self.mageId());
            // Falls back to an empty portrait when the role is unknown or has no icon name.
            headIcon.setDrawable(role != null && !role.icon().isEmpty() ? ui.icon("role", role.icon()) : null);
            myName.setText(self.name());
            myLevel.setText("LV " + self.level());
            followHeroLevel(self.level());
        }
        // Runs even when the self partner is missing, because InnPlan.hired also takes partners
        // into account when marking offers as taken.
        refreshShelf(); // состав отряда меняет доступность найма
    }

    /** Ранг славы выбирает спрайт рамки. */
    public void showFame(FameRankState fame) {
        this.fame = fame == null ? FameRankState.EMPTY : fame;
        // The frame sprite name is "rank-" plus whatever InnMath.rankFrame returns for the current
        // rank; a null fame falls back to EMPTY.
        myRank.setDrawable(ui.image(PACK, "rank-" + InnMath.rankFrame(this.fame.rank())));
        myRank.setVisible(true);
    }

    /** Распроданные предложения полки. */
    public void showShelf(Set<Integer> soldUnlocks) {
        soldOut = soldUnlocks == null ? new HashSet<>() : new HashSet<>(soldUnlocks);
        refreshShelf();
    }

    /** Аукцион приходит отдельным ответом, не смешиваясь с InnGameState. */
    public void showAuction(InnAuction snapshot) {
        auctionSnapshot = snapshot;
        // While hidden only the snapshot is kept; open() shows it later.
        if (shown()) auction.show(snapshot);
    }

    /** Состояние игры; применяется сразу, если экран показан. */
    public void showGame(InnGameState snapshot) {
        game = snapshot;
        if (shown()) applyGame();
    }

    private void applyGame() {
        // A null game clears the panel with an empty opponent list.
        if (game == null) {
            cai.show(null, List.of(), null);
            return;
        }
        // Opponents come from both shelf rows, filtered by lowType and the game's money type.
        List<TavernOffer> rows = InnMath.opponents(upperRow, lowerRow, lowType, game.moneyType());
        cai.show(game, rows, gameData.tavernGame(game.moneyType()));
    }

    /** Ряд магазина следует за уровнем героя. */
    private void followHeroLevel(int needed) {
        // Skips the rebuild when the level is unchanged, so a repeated stats update does not undo
        // manual paging.
        if (needed == heroLevel) return;
        heroLevel = needed;
        level = InnPlan.step(needed);
        refreshShelf();
    }

    private void turn(int direction) {
        int target = level + direction;
        // Allowed range is STEPS[0] up to the hero level (at least 0); with heroLevel 55 and level
        // 40, turn(20) gives 60 and is ignored, while turn(−20) gives 20 and is accepted if 20 ≥
        // STEPS[0].
        if (target < InnPlan.STEPS[0] || target > Math.max(heroLevel, 0)) return;

        level = target;
        refreshShelf();
    }

    private void refreshShelf() {
        if (!shown()) return;
        rebuildShelf();
    }

    private void rebuildShelf() {
        List<TavernOffer> offers = gameData.tavernOffers();
        // Row index 0 fills the upper five slots and 1 the lower five; a slot beyond a row's size
        // shows null.
        upperRow = InnPlan.row(offers, level, 0);
        lowerRow = InnPlan.row(offers, level, 1);
        for (int i = 0; i < cells.size(); i++) {
            List<TavernOffer> row = i < COLUMNS ? upperRow : lowerRow;
            int column = i % COLUMNS;
            TavernOffer offer = column < row.size() ? row.get(column) : null;
            // Sold state is only checked for real offers, so empty slots never reach
            // InnPlan.hired.
            cells.get(i).show(offer, offer != null && sold(offer));
        }
        dim(left, level <= InnPlan.STEPS[0]);
        // Same bound as in turn: with level 40 and heroLevel 55, 40 + 20 = 60 > 55, so the right
        // button is dimmed.
        dim(right, level + 20 > heroLevel);
        for (PackButton button : tierButtons) button.setVisible(false);
        lowType = InnPlan.tierOfRow(upperRow);
        int rarest = InnPlan.tierOfRow(lowerRow);
        // The series and guaranteed buttons prefer the lower row's tier and fall back to the upper
        // row's tier when the lower one yields −1.
        onekeyType = rarest != -1 ? rarest : lowType;
        showTierButton(lowType, 831);
        showTierButton(rarest, 948);
        TavernGame lowGame = gameData.tavernGame(onekeyType);
        // A missing rules entry for onekeyType, including −1, hides both buttons and leaves their
        // tooltips unchanged.
        series.setVisible(lowGame != null);
        guaranteed.setVisible(lowGame != null);
        if (lowGame != null) {
            String letter = InnMath.tierLetter(onekeyType);
            // Tooltip text combines the tier letter with the auto-play silver, gold and VIP values
            // from lowGame.
            HudTooltip.setText(seriesTip,
                    "\u0414\u0435\u0441\u044f\u0442\u044c \u043f\u0430\u0440\u0442\u0438\u0439 \u043f\u0430\u043b\u044c\u0447\u0438\u043a\u043e\u0432 \u0440\u0430\u043d\u0433\u0430 "
                    + letter
                    + " \u043f\u043e\u0434\u0440\u044f\u0434. \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c: "
                    + lowGame.autoSilver()
                    + " \u0441\u0435\u0440\u0435\u0431\u0440\u0430. \u041d\u0443\u0436\u0435\u043d VIP "
                    + lowGame.autoVip());
            HudTooltip.setText(guaranteedTip,
                    "\u0414\u0435\u0441\u044f\u0442\u044c \u043f\u043e\u0431\u0435\u0434 \u043f\u043e\u0434\u0440\u044f\u0434 \u0432 \u043f\u0430\u043b\u044c\u0447\u0438\u043a\u0430\u0445 \u0440\u0430\u043d\u0433\u0430 "
                    + letter + ". \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c: " + lowGame.autoSilver()
                    + " \u0441\u0435\u0440\u0435\u0431\u0440\u0430 \u0438 " + lowGame.autoWinGold()
                    + " \u0437\u043e\u043b\u043e\u0442\u0430. \u041d\u0443\u0436\u0435\u043d VIP " + lowGame.autoWinVip());
        }
    }

    private void showTierButton(int type, float x) {
        // Maps the type to a button slot; for example type 53 gives index 2, while −1 or unknown
        // types fall outside the array and return early.
        int index = type - 51;
        TavernGame rules = gameData.tavernGame(type);
        if (index < 0 || index >= tierButtons.length || rules == null) return;
        PackButton button = tierButtons[index];
        // Rounded to whole pixels; x is 831 for the upper-row tier and 948 for the lower one.
        button.setX(Math.round(x));
        button.setVisible(true);
        HudTooltip.setText(tierTips[index],
                "\u041f\u0430\u043b\u044c\u0447\u0438\u043a\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430 \u0440\u0430\u043d\u0433\u0430 "
                + InnMath.tierLetter(type) + ". \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c: "
                + rules.silver() + " \u0441\u0435\u0440\u0435\u0431\u0440\u0430");
    }

    private boolean sold(TavernOffer offer) {
        return InnPlan.hired(offer, soldOut, partners);
    }

    private void openCard(TavernOffer offer) {
        card.show(offer);
    }

    private void askHeritageCard(int itemId) {
        String refusal = InnHeritageCards.refusal(itemId, stats);
        // A non-empty refusal is shown and stops the purchase before any prompt.
        if (!refusal.isEmpty()) { alert.accept(refusal); return; }
        if (gameData.item(itemId) == null) return;
        // The prompt names the item and the ticket kind taken from InnHeritageCards, for the fixed
        // price of 50.
        confirm.ask("\u041a\u0443\u043f\u0438\u0442\u044c \u00ab" + gameData.item(itemId).name()
                        + "\u00bb \u0437\u0430 50 " + InnHeritageCards.ticketName(itemId)
                        + " \u0431\u0438\u043b\u0435\u0442\u043e\u0432?",
                () -> {
                    // Runs only on confirmation and reads the stats field at that moment; a
                    // non-empty result from the use case is shown as an alert.
                    String result = inn.buyHeritageCard(itemId, stats);
                    if (!result.isEmpty()) alert.accept(result);
                });
    }

    private void hire(TavernOffer offer) {
        // Local check against sold unlocks, the party, the fame rank and stats; a refusal becomes
        // the alert text and no request is sent.
        InnPlan.HireRefusal local = InnPlan.hireRefusal(offer, soldOut, partners, fame.rank(), stats);
        if (local != InnPlan.HireRefusal.NONE) { alert.accept(InnPlan.text(local, offer)); return; }
        // A duplicate companion needs confirmation first; otherwise the hire request goes out at
        // once.
        if (InnPlan.duplicate(offer, partners, gameData))
            confirm.ask(DUPLICATE, () -> inn.hire(offer.mage()));
        else inn.hire(offer.mage());
    }

    private static final String DUPLICATE = "\u0423 \u0432\u0430\u0441 \u0443\u0436\u0435 \u0435\u0441\u0442\u044c \u0442\u0430\u043a\u043e\u0439 \u0436\u0435 \u043a\u043e\u043c\u043f\u0430\u043d\u044c\u043e\u043d, \u0432\u0441\u0451 \u0440\u0430\u0432\u043d\u043e \u0437\u0430\u0432\u0435\u0440\u0431\u043e\u0432\u0430\u0442\u044c? \u041e\u0434\u0438\u043d\u0430\u043a\u043e\u0432\u044b\u0435 \u043a\u043e\u043c\u043f\u0430\u043d\u044c\u043e\u043d\u044b \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0432\u044b\u0439\u0442\u0438 \u0432 \u0431\u043e\u0439 \u043e\u0434\u043d\u043e\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e.";

    private void bid(int amount) {
        // A bid with no lot on the panel is dropped silently.
        if (auction.hasLot()) inn.bid(amount);
    }

    /** Пока предыдущий вход ожидает ответа, повторный вход отклоняется. */
    private void enterGame(int mode, int type) {
        // rules may be null when the type has no game entry; enterRefusal receives it as is.
        TavernGame rules = gameData.tavernGame(type);
        InnPlan.GameRefusal refusal = InnPlan.enterRefusal(rules, mode, stats, game);
        // A pending entry only counts when no other refusal applies, so the more specific reason
        // is shown first.
        if (refusal == InnPlan.GameRefusal.NONE && inn.entryPending())
            refusal = InnPlan.GameRefusal.IN_PROGRESS;
        if (refusal != InnPlan.GameRefusal.NONE) { alert.accept(InnPlan.text(refusal, rules, mode)); return; }
        inn.enterGame(mode, type);
    }

    /** Ход в идущей партии; индекс 3 означает выкуп победы. */
    private boolean move(int wager) {
        // Returns false when nothing was sent, so the game panel can tell whether the move was
        // accepted.
        if (game == null || !game.inProgress()) return false;
        // Only the value 3 matters: it sends round kind 1 after a buy-win check, and every other
        // wager sends kind 0 with the game's money type.
        if (wager == 3) {
            TavernGame rules = gameData.tavernGame(game.moneyType());
            InnPlan.GameRefusal refusal = InnPlan.buyWinRefusal(rules, stats);
            if (refusal != InnPlan.GameRefusal.NONE) { alert.accept(InnPlan.text(refusal, rules, game.mode())); return false; }
            inn.playRound(1, game.moneyType());
        } else inn.playRound(0, game.moneyType());
        return true;
    }

    private void dim(PackButton button, boolean disabled) {
        // Dimmed buttons get half opacity and also stop taking input, so a disabled arrow cannot
        // page the shelf.
        button.getColor().a = disabled ? DISABLED_ALPHA : 1;
        button.setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
    }

    /** Число билетов и валюты справа от иконки. */
    private Label counter(float x, float y, float h) {
        return label("default", x, y, NUMBER_WIDTH, h, Align.left);
    }

    private Label label(String style, float x, float y, float w, float h, int alignment) {
        Label label = new GlowLabel("", ui.skin(), style);
        // Bottom alignment is always added, so text in every label sits on the lower edge of its
        // box.
        label.setAlignment(alignment | Align.bottom);
        label.setTouchable(Touchable.disabled);
        put(label, x, y, w, h);
        return label;
    }

    private Image picture(Drawable drawable, float x, float y, float w, float h) {
        Image image = new Image(drawable);
        image.setTouchable(Touchable.disabled);
        put(image, x, y, w, h);
        return image;
    }

    private static final float DISABLED_ALPHA = 0.5f;
    private static final float MY_TEXT_X = 443.95f, MY_TEXT_WIDTH = 104;
    private static final float MY_TEXT_HEIGHT = 17.45f, MY_NAME_Y = 543.2f;
    private static final float MY_LEVEL_Y = 567.2f;
    private static final float RANK = 45;

    private final Image headIcon, myRank;
    private final Label myName, myLevel;

    @Override
    public void dispose() {
        for (InnOfferCell cell : cells) cell.dispose();
        auction.dispose();
        cai.dispose();
        if (gray != null) gray.dispose();
    }
}
