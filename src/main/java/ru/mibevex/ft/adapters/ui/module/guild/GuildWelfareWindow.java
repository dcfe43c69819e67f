package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildWelfarePack;
import ru.mibevex.ft.domain.entity.GuildWelfareState;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GuildWelfarePlan;

/**
 * The guild welfare window: a free pack row and a premium pack row for the shown guild level, with
 * claim and buy buttons whose availability comes from {@link GuildWelfarePlan}. On-screen state is
 * pushed in by {@link #show}; clicks are sent on through {@link GuildUseCase#welfare}.
 */
public final class GuildWelfareWindow extends PackWindow {

    static final String PACK = "groupWelfare";

    private static final int COLUMNS = 4;
    private static final int CELLS = 8;
    private static final float PITCH = 51;
    private static final float ROW_Y = 57;
    private static final float FREE_X = 25;
    private static final float PREMIUM_X = 244;
    private static final float CLOSE_X = 424, CLOSE_Y = 38;

    /** The level number's colour. */
    private static final Color LEVEL_COLOR = new Color(0x00ff00ff);
    /** The premium price's colour. */
    private static final Color PRICE_COLOR = new Color(0x72ff00ff);
    /** Lifts each label's text a little above its laid-out position. */
    private static final float BASELINE_LIFT = 4;

    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;
    private final ItemCell[] freeCells = new ItemCell[CELLS];
    private final ItemCell[] premiumCells = new ItemCell[CELLS];
    private final PackButton claimFree;
    private final PackButton buy;
    private final Image pricePlate;
    private final Label price;
    private final PackButton claimPremium;
    private final Label level;

    private GuildWelfareState state = GuildWelfareState.unknown();
    /** Our balance, for the "not enough gold" pre-check — null until known. */
    private PlayerStats stats;

    public GuildWelfareWindow(UiSkin ui, GuildUseCase guild, GameDataRepository gameData, Consumer<String> alert,
                              Runnable onClose) {
        super(ui, PACK, onClose);
        this.guild = guild;
        this.gameData = gameData;
        this.alert = alert;

        ShaderProgram gray = GrayImage.loadShader();
        claimFree = button("get0Btn", gray, this::claimFree);
        buy = button("buyBtn", gray, this::buy);
        // The plate behind the price; it shows together with the buy button.
        pricePlate = new Image(ui.image(PACK, "buyMc"));
        pricePlate.setTouchable(Touchable.disabled);
        place(pricePlate, "buyMc");
        price = label("buyTxt", PRICE_COLOR);
        claimPremium = button("get1Btn", gray, this::claimPremium);
        level = label("lvTxt", LEVEL_COLOR);

        addClose(CLOSE_X, CLOSE_Y);
        for (int i = 0; i < CELLS; i++) {
            freeCells[i] = cell(FREE_X, i, gray);
            premiumCells[i] = cell(PREMIUM_X, i, gray);
        }
        // The first render uses the unknown state, so cells start empty and the buttons follow the
        // plan for an unknown state.
        show(state);
    }

    /** Pushes the current welfare state — level, buy/claim availability, the two packs. */
    public void show(GuildWelfareState next) {
        this.state = next;
        // The shown level also depends on guild.myGuild(). A level of 0 or below leaves the
        // caption blank, and the pack lookup may then give null.
        int shown = GuildWelfarePlan.level(state, guild.myGuild());
        level.setText(shown > 0 ? String.valueOf(shown) : "");
        GuildWelfarePack pack = GuildWelfarePlan.pack(gameData, shown);
        // The taken flags are read only once the state is known, so an unknown state never grays a
        // row.
        fill(freeCells, pack == null ? null : pack.free(), state.known() && state.freeGot());
        fill(premiumCells, pack == null ? null : pack.premium(), state.known() && state.premiumGot());

        live(claimFree, GuildWelfarePlan.canClaimFree(state));
        boolean showBuy = GuildWelfarePlan.showBuy(state);
        pricePlate.setVisible(showBuy);
        price.setVisible(showBuy);
        // The price stays blank until the state is known.
        price.setText(state.known() ? String.valueOf(state.buyCost()) : "");
        buy.setVisible(showBuy);
        live(buy, GuildWelfarePlan.canBuy(state));
        claimPremium.setVisible(GuildWelfarePlan.showPremiumClaim(state));
        live(claimPremium, GuildWelfarePlan.canClaimPremium(state));
    }

    /**
     * Re-renders the held state; useful when guild.myGuild() changes without a new welfare state
     * arriving.
     */
    public void refresh() {
        show(state);
    }

    /** Our balance for the "not enough gold" pre-check. */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    private void claimFree() {
        // 0 claims the free pack.
        if (GuildWelfarePlan.canClaimFree(state)) guild.welfare(0);
    }

    private void claimPremium() {
        // 1 claims the premium pack.
        if (GuildWelfarePlan.canClaimPremium(state)) guild.welfare(1);
    }

    private void buy() {
        // Checks the plan again on click instead of relying only on the button's touchability.
        if (!GuildWelfarePlan.canBuy(state)) return;
        // While the balance is still unknown there is no refusal, and the buy request goes out.
        String refusal = stats == null ? null : GuildWelfarePlan.buyRefusal(state, stats.gold());
        if (refusal != null) {
            alert.accept(refusal);
            return;
        }
        // 2 buys the premium pack.
        guild.welfare(2);
    }

    /** Fills a row from its [item, count] pairs, clearing any cell left over; grays the taken row. */
    private void fill(ItemCell[] cells, int[] drop, boolean taken) {
        int shown = 0;
        // Reads drop as [item, count] pairs, so an odd trailing value is ignored. It stops once
        // all 8 cells are used, and a null drop means zero pairs, so every cell gets cleared.
        for (int index = 0; index < (drop == null ? 0 : drop.length / 2) && shown < cells.length; index++) {
            ItemConfig item = gameData.item(drop[index * 2]);
            // An unknown item id is skipped without using a cell, so the items after it shift
            // left.
            if (item == null) continue;
            cells[shown].show(item, drop[index * 2 + 1]);
            cells[shown].setGray(taken);
            shown++;
        }
        // Clears the cells past the last shown item, so a shorter pack never keeps items left from
        // a longer one.
        for (int i = shown; i < cells.length; i++) cells[i].show(null, 0);
    }

    /**
     * Graying and touchability always change together, so a gray button never takes clicks.
     */
    private static void live(PackButton button, boolean alive) {
        button.setGray(!alive);
        button.setTouchable(alive ? Touchable.enabled : Touchable.disabled);
    }

    private ItemCell cell(float rowX, int index, ShaderProgram gray) {
        ItemCell cell = new ItemCell(ui, gameData);
        cell.setGrayShader(gray);
        // Four columns on a 51 pitch: index 5 in the free row lands at column 1, row 1, i.e. x 25
        // + 51 = 76, y 57 + 51 = 108.
        put(cell, rowX + index % COLUMNS * PITCH, ROW_Y + index / COLUMNS * PITCH, 46, 46);
        cell.show(null, 0);
        return cell;
    }

    private PackButton button(String element, ShaderProgram gray, Runnable action) {
        // Both claim buttons share the getBtn art; the buy button has its own.
        String image = "buyBtn".equals(element) ? "buyBtn" : "getBtn";
        UiLayout.Sprite sprite = layout.sprite(image);
        PackButton button = new PackButton(ui, PACK, image, sprite.frames(), false, action);
        button.setGrayShader(gray);
        button.setBounds(Math.round(layout.x(element) + sprite.offsetX()),
                Math.round(layout.y(element) - sprite.offsetY()),
                layout.width(element), layout.height(element));
        addActor(button);
        return button;
    }

    /** A glowing caption in the given colour, centred in the element's area and not touchable. */
    private Label label(String element, Color color) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setColor(color);
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        label.setY(label.getY() + BASELINE_LIFT);
        return label;
    }
}
