/*
 * Shows one flower card (bracketed name, rose total, portrait and a scrolling journal of past
 * gifts) above a horizontal row of gift cells, one per bouquet in the game data. Callers push data
 * in through showCard, showState and showStats. The last two store the unlock snapshot and the
 * wallet, then refresh every cell. Clicking a cell runs gift, which checks the stored state,
 * wallet and selected card before asking the use case to send the bouquet. The constructor builds
 * the cells before its closing showCard and showState calls, because refresh walks the cell array.
 */
package ru.mibevex.ft.adapters.ui.module.flower;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.DateText;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FlowerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FlowerBouquet;
import ru.mibevex.ft.domain.entity.FlowerCard;
import ru.mibevex.ft.domain.entity.FlowerRecord;
import ru.mibevex.ft.domain.entity.FlowerState;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RoleConfig;

public final class FlowerWindow extends PackWindow {
    public static final String PACK = "flower";
    /**
     * The 50-unit portrait sits at 7, 6.5 inside the 64-unit frame, leaving about 7 units of
     * margin on each side.
     */
    private static final float FRAME = 64, PORTRAIT_X = 98, PORTRAIT_Y = 117, CLOSE_X = 556, CLOSE_Y = 38;
    private static final float CELL_X = 43, CELL_Y = 318;
    /**
     * label() adds this many units to each label's y after placing it from the layout.
     */
    private static final int BASELINE_LIFT = 3;
    private static final float PICTURE_X = 7, PICTURE_Y = 6.5F;
    private static final float PICTURE = 50;
    private static final Color NAME_COLOR = new Color(0.41568628F, 0.30980393F, 0.23529412F, 1);
    private static final Color RECORD_COLOR = new Color(0.32156864F, 0.12156863F, 0, 1);

    private final UiSkin ui;
    private final FlowerUseCase flowers;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;
    private final Image portrait = new Image();
    private final Label name;
    private final Label total;
    private final Label records;
    private final ScrollPane journal;
    private final FlowerGiftCell[] cells;

    /**
     * Starts as an empty snapshot so gift and refresh have something to read before the first
     * showState; showState never stores null.
     */
    private FlowerState state = FlowerState.empty();
    private int gold, vip;
    private long silver;
    /**
     * Stays false until the first showStats, so gift skips the affordability check until then, and
     * cells get a vip of 0.
     */
    private boolean walletKnown;

    public FlowerWindow(UiSkin ui, FlowerUseCase flowers, GameDataRepository gameData,
                        Runnable onRank, Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.ui = ui;
        this.flowers = flowers;
        this.gameData = gameData;
        this.alert = alert;

        usePack("common");

        Group frame = new Group();
        frame.setSize(FRAME, FRAME);
        Image back = new Image(ui.image("common", "rolebg"));
        back.setBounds(0, 0, FRAME, FRAME);
        frame.addActor(back);

        portrait.setBounds(PICTURE_X, PICTURE_Y, PICTURE, PICTURE);
        portrait.setScaling(Scaling.fit);
        // Stays hidden until showPortrait finds a role with a non-empty icon.
        portrait.setVisible(false);
        frame.addActor(portrait);
        put(frame, PORTRAIT_X, PORTRAIT_Y, FRAME, FRAME);

        name = label(ui, "manNameTxt", "titleWhite", NAME_COLOR, Align.center);
        total = label(ui, "flowernumTxt", "default", NAME_COLOR, Align.left);
        image(ui, "totalLabel");
        image(ui, "historyLabel");
        image(ui, "rose");

        records = new Label("", ui.skin(), "default");
        records.setAlignment(Align.topLeft);
        records.setColor(RECORD_COLOR);
        records.setWrap(true);
        records.setTouchable(Touchable.disabled);
        Table holder = new Table();
        holder.top().left();
        holder.add(records).growX().top().left();
        journal = new ScrollPane(holder, ui.skin(), "bare");
        // Only vertical scrolling is allowed; the wrapped label takes its width from the holder
        // through growX.
        journal.setScrollingDisabled(true, false);
        journal.setFadeScrollBars(false);
        journal.setOverscroll(false, false);
        place(journal, "recordTxt");

        addActor(new PackButton(ui, PACK, layout, "rankBtn", false, onRank));
        addClose(CLOSE_X, CLOSE_Y);

        ShaderProgram gray = GrayImage.loadShader();
        List<FlowerBouquet> bouquets = gameData.flowerBouquets();
        cells = new FlowerGiftCell[bouquets.size()];
        // Cell i sits 174 units right of cell i-1, starting at x 43; for example, the third
        // bouquet (i = 2) lands at x 43 + 348 = 391. The lambda captures its own bouquet, so each
        // cell gifts only that bouquet.
        for (int i = 0; i < bouquets.size(); i++) {
            FlowerBouquet bouquet = bouquets.get(i);
            FlowerGiftCell cell = new FlowerGiftCell(ui, bouquet, gray, new Runnable() {
                @Override
                public void run() {
                    gift(bouquet);
                }
            });
            put(cell, CELL_X + i * 174, CELL_Y, 174, 152);
            cells[i] = cell;
        }
        showCard(flowers.card());
        showState(flowers.state());
    }

    /**
     * A null card clears the name, shows a total of "0", empties the journal and hides the
     * portrait.
     */
    public void showCard(FlowerCard card) {
        if (card == null) {
            name.setText("");
            total.setText("0");
            setJournal("");
            portrait.setVisible(false);
            return;
        }
        name.setText("[" + card.name() + "]");
        total.setText(String.valueOf(card.total()));
        setJournal(lines(card.records()));
        showPortrait(card.mageId());
    }

    public void showState(FlowerState snapshot) {
        // A null snapshot is ignored and the previous state is kept.
        if (snapshot == null) return;
        state = snapshot;
        refresh(state);
    }

    public void showStats(PlayerStats stats) {
        if (stats == null) return;
        walletKnown = true;
        gold = stats.gold();
        silver = stats.silver();
        vip = stats.vip();
        // The wallet fields and vip are set before refresh, so the cells see the new vip together
        // with the current unlock state.
        refresh(state);
    }

    /**
     * Each cell receives whether its own mode is unlocked, plus the current vip level.
     */
    private void refresh(FlowerState state) {
        for (FlowerGiftCell cell : cells) {
            cell.update(state.unlocked(cell.mode()), vip);
        }
    }

    /**
     * The checks run in a fixed order: mode unlocked, mode not already spent, wallet covers the
     * price (only once known), and a card selected. The first failure shows its alert and stops,
     * so flowers.gift runs only when all four pass.
     */
    private void gift(FlowerBouquet bouquet) {
        if (!state.unlocked(bouquet.mode())) {
            alert.accept("Функция недоступна!");
            return;
        }
        if (state.spent(bouquet.mode())) {
            alert.accept("Отправь завтра!");
            return;
        }
        if (walletKnown && !bouquet.affordable(gold, silver)) {
            // The message depends on whether the bouquet has a silver price, not on which balance
            // fell short.
            alert.accept(bouquet.silver() > 0 ? "Не хватает серебра." : "Не хватает золота.");
            return;
        }
        if (flowers.card() == null) {
            alert.accept("Сначала выберите, кому дарить цветы.");
            return;
        }
        flowers.gift(bouquet.mode());
    }

    private FlowerBouquet bouquet(int mode) {
        List<FlowerBouquet> bouquets = gameData.flowerBouquets();
        return mode < 0 || mode >= bouquets.size() ? null : bouquets.get(mode);
    }

    /**
     * Laying out first gives the scroll pane the new text height. Then it jumps to the top, and
     * updateVisualScroll applies that position at once instead of animating to it.
     */
    private void setJournal(String text) {
        records.setText(text);
        journal.layout();
        journal.setScrollY(0);
        journal.updateVisualScroll();
    }

    /**
     * The portrait is hidden when the role is unknown or has an empty icon name.
     */
    private void showPortrait(int mageId) {
        RoleConfig role = gameData.role(mageId);
        if (role == null || role.icon().isEmpty()) {
            portrait.setVisible(false);
            return;
        }
        portrait.setDrawable(ui.icon("role", role.icon()));
        portrait.setVisible(true);
    }

    /**
     * Each record becomes "[date] name подарил ему N роз.". Records are joined by newlines with no
     * trailing one, and an empty list gives "".
     */
    private static String lines(List<FlowerRecord> list) {
        StringBuilder text = new StringBuilder();
        for (FlowerRecord record : list) {
            if (text.length() > 0) text.append('\n');
            text.append('[').append(DateText.format(record.date())).append("] ")
                    .append(record.name()).append(" подарил ему ").append(record.roses()).append(" роз.");
        }
        return text.toString();
    }

    private void image(UiSkin ui, String element) {
        Image image = new Image(ui.image(PACK, element));
        image.setTouchable(Touchable.disabled);
        place(image, element);
    }

    private Label label(UiSkin ui, String element, String style, Color color, int align) {
        Label label = new Label("", ui.skin(), style);
        // The caller's horizontal alignment is always combined with top alignment.
        label.setAlignment(align | Align.top);
        label.setColor(color);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        label.setY(label.getY() + BASELINE_LIFT);
        return label;
    }
}
