package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildBuffUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildBuff;
import ru.mibevex.ft.domain.entity.GuildBuffs;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GuildBuffPlan;
import ru.mibevex.ft.domain.service.GuildBuffSeconds;

/**
 * The guild buff window: six buff tiles on the {@code magic_buy} pack, each with a buy button,
 * a price tooltip and its remaining-time text. Buying a buff that is still active asks to renew
 * it first.
 */
public final class GuildBuffWindow extends PackWindow {

    /** The window's pack id. */
    static final String PACK = "magic_buy";
    /** The shared buy button sprite. */
    private static final String BUTTON = "buyBtn";
    /**
     * The close button's position on the pack.
     */
    private static final float CLOSE_X = 613f;
    private static final float CLOSE_Y = 38f;
    /** Lifts the label text onto the pack's baseline. */
    private static final float BASELINE_LIFT = 4f;
    /** The value text colour. */
    private static final Color VALUE_COLOR = new Color(0xff98ffff);
    /** The minutes text colour. */
    private static final Color MINUTES_COLOR = new Color(0xffcc00ff);

    /** The six tiles, greyed while their buff is unavailable. */
    private final GrayImage[] tiles = new GrayImage[6];
    private final Label[] timers = new Label[6];
    private final Label[] adds = new Label[6];
    private final PackButton[] buttons = new PackButton[6];
    private final Group[] slots = new Group[6];
    /** The live per-tile price bubbles, refreshed in place when the price changes. */
    private final TextTooltip[] prices = new TextTooltip[6];
    /** The price text each bubble currently shows, so refreshes only touch the actor on change. */
    private final String[] shownPrices = new String[6];
    /** The per-tile minute labels. */
    private final Label[] minutes = new Label[6];
    /** Tracks the remaining times so {@link #act} refreshes only when one changes. */
    private final GuildBuffSeconds seconds = new GuildBuffSeconds();
    private final GuildBuffUseCase buffs;
    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;
    private final ConfirmWindow.Ask ask;

    /** The local player, for the silver pre-check; set via {@link #showStats}. */
    private PlayerStats stats;

    /**
     * @param ui       skin lookups for the window's sprites
     * @param buffs    buy/renew operations and the buff snapshot
     * @param guild    supplies the player's guild info
     * @param gameData the buff catalog
     * @param alert    shows refusal texts
     * @param ask      the renew-confirm dialog host
     * @param onClose  run when the window leaves view
     */
    public GuildBuffWindow(final UiSkin ui,
                           final GuildBuffUseCase buffs,
                           GuildUseCase guild,
                           final GameDataRepository gameData,
                           final Consumer<String> alert,
                           ConfirmWindow.Ask ask,
                           Runnable onClose) {
        super(ui, PACK, onClose);
        this.buffs = buffs;
        this.guild = guild;
        this.gameData = gameData;
        this.alert = alert;
        this.ask = ask;
        // A single grey shader is shared by every tile and buy button.
        ShaderProgram gray = GrayImage.loadShader();
        for (int id = 0; id < 6; id++) {
            GuildBuff buff = gameData.guildBuff(id);
            // Each tile shows the buff's description as a tooltip, where there is one.
            tiles[id] = new GrayImage(ui.image("magic_buy", "tip" + id), gray);
            place(tiles[id], "tip" + id);
            String tip = GuildBuffPlan.tipText(buff);
            // An empty description adds no tooltip listener.
            if (!tip.isEmpty()) {
                tiles[id].addListener(HudTooltip.text(ui, tip));
            }
        }
        for (int id = 0; id < 6; id++) {
            timers[id] = label("time" + id + "Txt", VALUE_COLOR, Align.center);
        }
        // The last tile's add text is centred, the others left-aligned.
        for (int id = 0; id < 6; id++) {
            adds[id] = label("add" + id + "Txt", VALUE_COLOR, id == 5 ? Align.center : Align.left);
        }
        // slot() adds each slot group to the window here, after the tiles and the timer and add
        // labels.
        for (int id = 0; id < 6; id++) {
            buttons[id] = button(id, gray);
            slots[id] = slot(id, buttons[id]);
        }
        for (int id = 0; id < 6; id++) {
            minutes[id] = label("time1" + id + "Txt", MINUTES_COLOR, Align.right);
        }
        addClose(CLOSE_X, CLOSE_Y);
        refresh();
    }

    /** Redraws every tile from the catalog, the guild level and the remaining durations. */
    public void refresh() {
        GuildInfo info = guild.myGuild();
        // Marks the remaining times before drawing, so act() compares against the values this
        // refresh used.
        seconds.mark(buffs::remainingMs);
        GuildBuffs snapshot = buffs.buffs();
        boolean progressivePrice = snapshot.progressivePrice();
        for (int id = 0; id < 6; id++) {
            // A positive value means the buff is still running. Both the timer line in the price
            // bubble and the renewal check depend on it.
            int remaining = buffs.remainingMs(id);
            GuildBuffPlan.Tile tile = GuildBuffPlan.tile(id, info, remaining, gameData,
                    progressivePrice, snapshot.levelBasedStamina());
            adds[id].setText(tile.addText());
            minutes[id].setText(tile.minutesText());
            timers[id].setText(tile.timerText());
            timers[id].setVisible(tile.timerVisible());
            // prices[id] stays null when slot() found no base price text. Such a tile never gets a
            // bubble, even if a price appears later.
            if (prices[id] != null) {
                // With progressive prices an active buff shows its timer above the price.
                // The bubble text is re-assigned only on change.
                String price = GuildBuffPlan.priceText(gameData.guildBuff(id), info, remaining,
                        snapshot);
                if (progressivePrice && remaining > 0) {
                    price = tile.timerText() + "\n" + price;
                }
                // shownPrices starts out null, so the first refresh always writes the full price
                // text over the bubble text set in slot().
                if (!price.equals(shownPrices[id])) {
                    HudTooltip.setText(prices[id], price);
                    shownPrices[id] = price;
                }
            }
            slots[id].setVisible(tile.buttonVisible());
            live(buttons[id], tile.lit());
            tiles[id].setGray(tile.tileGray());
        }
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (seconds.changed(buffs::remainingMs)) { // a buff ticked over — refresh just then
            refresh();
        }
    }

    private void buy(int id) {
        // Without stats the silver check never refuses.
        long silver = stats == null ? Long.MAX_VALUE : stats.silver();
        GuildBuffPlan.Refusal outcome = buffs.buy(id, silver);
        // ACTIVE marks a buff that is still running. Instead of an alert, the player is asked to
        // renew at outcome's price.
        if (outcome.reason() == GuildBuffPlan.Reason.ACTIVE) {
            ask.ask(GuildBuffPlan.renewalText(gameData.guildBuff(id), outcome,
                    buffs.buffs().progressivePrice()), () -> {
                // Silver is read again on confirm, because showStats may have replaced stats while
                // the dialog was open. The price stays the one quoted in outcome.
                GuildBuffPlan.Refusal renewal = buffs.renew(id,
                        stats == null ? Long.MAX_VALUE : stats.silver(), outcome.price());
                if (renewal.refused()) {
                    alert.accept(renewal.text());
                }
            });
        } else if (outcome.refused()) {
            alert.accept(outcome.text());
        }
    }

    /** Greys out and disables the button when the buff can't be bought right now. */
    private static void live(PackButton button, boolean alive) {
        // Grey and touchable always change together, so a greyed button never reacts to clicks.
        button.setGray(!alive);
        button.setTouchable(alive ? Touchable.enabled : Touchable.disabled);
    }

    private PackButton button(final int id, ShaderProgram gray) {
        UiLayout.Sprite spec = layout.sprite(BUTTON);
        PackButton button = new PackButton(ui, PACK, BUTTON, spec.frames(), false, new Runnable() {
            public void run() {
                buy(id);
            }
        });
        button.setGrayShader(gray);
        button.setName("guild-buff-buy-" + id);
        return button; // sized and placed by the slot group it lives in
    }

    /**
     * A group for one buy column, holding the button and the buff's price tooltip, placed at the
     * {@code btnN} element.
     */
    private Group slot(int id, PackButton button) {
        String element = "btn" + id;
        UiLayout.Sprite sprite = layout.sprite(BUTTON);
        Group slot = new Group();
        // Without a transform the group only offsets its children. It cannot be scaled or rotated.
        slot.setTransform(false);
        // The sprite offset is added on x and subtracted on y. Rounding snaps the slot to whole
        // pixels.
        slot.setBounds(Math.round(layout.x(element) + sprite.offsetX()),
                Math.round(layout.y(element) - sprite.offsetY()), layout.width(element),
                layout.height(element));
        // The button fills the slot. When live() disables the button, hits land on the slot
        // itself, so the price bubble still appears.
        button.setBounds(0f, 0f, slot.getWidth(), slot.getHeight());
        slot.addActor(button);
        String price = GuildBuffPlan.priceText(gameData.guildBuff(id));
        if (!price.isEmpty()) {
            prices[id] = HudTooltip.text(ui, price);
            slot.addListener(prices[id]);
        }
        addActor(slot);
        return slot;
    }

    /** Makes a label and places it at the given element. */
    private Label label(String element, Color color, int align) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setColor(color);
        label.setAlignment(align);
        // hover must reach the slot behind it
        label.setTouchable(Touchable.disabled);
        place(label, element);
        // The lift is applied after place(), so the label sits 4 px above the element's placed y.
        label.setY(label.getY() + BASELINE_LIFT);
        return label;
    }
}
