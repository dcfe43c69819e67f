/*
 * A Scene2D window for training one party partner. It shows five derived attributes and three
 * point pools, lets the player pick one of three training modes and pay for a roll, then keep or
 * discard the rolled gains. Callers feed it through show for the partner, showStats for the wallet
 * and VIP level, and showRoll for a roll result, and each of these redraws the prices and button
 * states. The try, ok and save paths go through ConfirmWindow.Ask before calling PartyUseCase, and
 * the panel switches between a try state and an ok/cancel state depending on whether rolled gains
 * await a decision.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.VipRibbon;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PartnerTraining;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RecastMode;

public final class TrainingPanel extends PackWindow {

    /**
     * Passed both to the window and to every PackButton, so the background and buttons read
     * element positions from the same pack.
     */
    public static final String PACK = "player_upgrade";

    // Режимы тренировки в порядке кнопок type0Btn, type1Btn, type2Btn.
    private static final int[] MODES = {2, 3, 4};

    /**
     * Index-aligned with MODES and MODE_TIPS, so index i of all three arrays describes the same
     * button.
     */
    private static final String[] MODE_BUTTONS = {"type0Btn", "type1Btn", "type2Btn"};

    // Подъём меток по строкам, чтобы они сели на нарисованное поле.
    private static final float[] FIELD_LIFT = { 6, 5, 6, 5, 5, 4, 6, 5 };

    private static final String[] MODE_TIPS = {
            "Гарантированно растёт одна характеристика из трёх,\nостальные как повезёт.",
            "Гарантированно растут две характеристики из трёх.",
            "Растут все три, и ни одна не падает.",
    };

    /**
     * Colours are RGBA8888 ints; PRICE and LOSS are the same opaque red.
     */
    private static final Color VALUE = new Color(0xFFF4D6FF);
    private static final Color TEXT = new Color(0xFFFFFFFF);
    private static final Color PRICE = new Color(0xFF0000FF);
    private static final Color GAIN = new Color(0x00FF00FF);
    private static final Color LOSS = new Color(0xFF0000FF);

    private final UiSkin ui;
    private final PartyUseCase party;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;

    /**
     * Both arrays are index-aligned with MODES; a ribbon slot stays null for a mode without a VIP
     * limit.
     */
    private final PackButton[] modeButtons = new PackButton[MODES.length];
    private final VipRibbon[] ribbons = new VipRibbon[MODES.length];
    /**
     * Rows 0 to 4 hold derived attributes, and rows 5 to 7 hold intPoints, mndPoints and
     * dexPoints.
     */
    private final Label[] values = new Label[8];
    private final Label[] adds = new Label[8];
    private final Label info;
    private final Label price;
    private final PackButton tryButton;
    private final PackButton okButton;
    private final PackButton cancelButton;

    /**
     * Starts at MODES[0], so the first mode button is the one checked initially.
     */
    private int mode = 2;
    private Partner partner;
    /**
     * Holds the int, dex and mnd additions of a roll awaiting a decision, or null when none;
     * askSave does nothing while it is null.
     */
    private int[] rolled;
    private int gold;
    private long silver;
    private int vip;
    /**
     * Stays false until showStats gets non-null stats; until then vip is 0, so every VIP-limited
     * mode shows locked, yet price never blocks the try button.
     */
    private boolean walletKnown;

    public TrainingPanel(UiSkin ui, PartyUseCase party, GameDataRepository gameData, ConfirmWindow.Ask confirm) {
        super(ui, PACK, null);
        this.ui = ui;
        this.party = party;
        this.gameData = gameData;
        this.confirm = confirm;
        // With childrenOnly the window itself is never hit, so only its child actors take touches.
        setTouchable(Touchable.childrenOnly);

        // Текстовые поля: значения и прибавки по восьми строкам.
        for (int i = 0; i < 8; i++) {
            values[i] = field("type" + i + "Txt", VALUE, i);
            adds[i] = field("type" + i + "addTxt", TEXT, i);
        }

        // info and price share the infoTxt element, info taking its upper half and price its lower
        // half.
        info = half("infoTxt", TEXT, true);
        price = half("infoTxt", PRICE, false);

        for (int i = 0; i < MODES.length; i++) {
            // Copied into a local so each anonymous Runnable captures its own mode value.
            int chosen = MODES[i];
            PackButton button = new PackButton(ui, PACK, layout, MODE_BUTTONS[i], true,
                    new Runnable() {
                        @Override
                        public void run() {
                            selectMode(chosen);
                        }
                    });
            button.setChecked(chosen == mode);
            // The tip text is built once here from the table as it is at construction.
            button.addListener(HudTooltip.text(ui, modeTip(i)));
            modeButtons[i] = button;
            addActor(button);
        }
        // Ribbons are added after the mode buttons because VipRibbon.over is handed
        // modeButtons[i], which must already exist.
        addVipRibbons(ui);

        tryButton = new PackButton(ui, PACK, layout, "tryBtn", false, new Runnable() {
            @Override
            public void run() {
                // Clicks are ignored while the button is disabled, so an unaffordable attempt
                // never opens the confirmation.
                if (!tryButton.isDisabled()) {
                    askTrain();
                }
            }
        });
        okButton = new PackButton(ui, PACK, layout, "okBtn", false, new Runnable() {
            @Override
            public void run() {
                askSave();
            }
        });
        cancelButton = new PackButton(ui, PACK, layout, "cancelBtn", false, new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
        addActor(tryButton);
        addActor(okButton);
        addActor(cancelButton);

        // Called only after all buttons exist, because waiting and refreshCost touch them; the
        // panel starts with dashes and the try state.
        show(null);
    }

    /**
     * Показать панель под конкретного партнёра (или очистить).
     */
    public void show(Partner partner) {
        this.partner = partner;
        this.rolled = null;
        if (partner == null) {
            for (int i = 0; i < 8; i++) {
                values[i].setText("—");
                adds[i].setText("");
            }
            waiting(false);
            refreshCost();
            return;
        }
        PartnerTraining training = partner.training();
        // Rows 5 to 7 show current points against this level cap, for example "12 / 40".
        int cap = TrainingMath.cap(partner.level());
        int[] attributes = partner.attributes();
        for (int i = 0; i < 5; i++) {
            values[i].setText(String.valueOf(PartnerAttributes.at(attributes, TrainingMath.DERIVED_ATTRIBUTES[i])));
            adds[i].setText("");
        }
        points(5, training.intPoints(), cap);
        points(6, training.mndPoints(), cap);
        points(7, training.dexPoints(), cap);

        // A roll still pending from earlier is shown again, and the panel goes straight to the
        // ok/cancel state.
        if (training.pending()) {
            showAdds(training.addInt(), training.addDex(), training.addMnd());
        } else {
            waiting(false);
        }
        refreshCost();
    }

    /**
     * Кошелёк и VIP игрока — от них считается доступность режимов и попытки.
     */
    public void showStats(PlayerStats stats) {
        if (stats == null) {
            return;
        }
        walletKnown = true;
        gold = stats.gold();
        silver = stats.silver();
        vip = stats.vip();
        refreshCost();
    }

    /**
     * Итог броска — только если он про открытого партнёра.
     */
    public void showRoll(int roleId, int addInt, int addDex, int addMnd) {
        // Results for another partner, or arriving with no partner shown, are dropped so they
        // cannot overwrite the open partner's rows.
        if (partner == null || partner.roleId() != roleId) {
            return;
        }
        showAdds(addInt, addDex, addMnd);
    }

    private void points(int row, int value, int cap) {
        values[row].setText(value + " / " + cap);
        adds[row].setText("");
    }

    private void showAdds(int addInt, int addDex, int addMnd) {
        // Stored as int, dex, mnd, while TrainingMath.row below takes int, mnd, dex.
        rolled = new int[]{ addInt, addDex, addMnd };
        // Прибавки очков пересчитываются в прирост всех строк по весам работы партнёра.
        JobRates rates = gameData.jobRates(EquipFilter.job(partner));
        // row yields one gain per display row, eight values in all.
        int[] row = TrainingMath.row(rates, addInt, addMnd, addDex);
        for (int i = 0; i < 8; i++) {
            // Positive gains get a plus sign and green, zero shows "0" in green, and negatives
            // keep their minus in red; for example 3 gives "+3" and -2 gives "-2".
            adds[i].setText(row[i] > 0 ? "+" + row[i] : String.valueOf(row[i]));
            adds[i].setColor(row[i] < 0 ? LOSS : GAIN);
        }
        waiting(true);
    }

    /**
     * true shows ok and cancel and hides try; false does the reverse.
     */
    private void waiting(boolean pending) {
        tryButton.setVisible(!pending);
        okButton.setVisible(pending);
        cancelButton.setVisible(pending);
    }

    private void refreshCost() {
        for (int i = 0; i < MODES.length; i++) {
            RecastMode row = gameData.recastMode(MODES[i]);
            // A mode locks only when its table row exists and vip is below the limit; with limit
            // 3, vip 1 locks it and vip 3 unlocks it, and a missing row leaves the button usable.
            boolean locked = row != null && vip < row.vipLimit();
            modeButtons[i].setDisabled(locked);
            if (ribbons[i] != null) ribbons[i].showFor(vip);
        }
        RecastMode current = gameData.recastMode(mode);
        // Without a table row for the selected mode, the price text reports it and the try button
        // stays enabled.
        if (current == null) {
            info.setText("Цена неизвестна:");
            price.setText("таблица услуг не собрана.");
            tryButton.setDisabled(false);
            return;
        }
        info.setText("Есть шанс поднять свойства.");
        // A positive gold price wins; otherwise the silver amount is shown, so gold 0 and silver
        // 5000 gives the silver wording.
        CurrencyLabels.set(price, current.gold() > 0 ? current.gold() : current.silver(),
                "Попытка: ", current.gold() > 0 ? " золота." : " серебра.", ui);
        // Пока кошелёк неизвестен, попытка не блокируется.
        tryButton.setDisabled(walletKnown && !current.affordable(gold, silver));
    }

    private void addVipRibbons(UiSkin ui) {
        for (int i = 0; i < MODES.length; i++) {
            RecastMode row = gameData.recastMode(MODES[i]);
            if (row != null && row.vipLimit() > 0) {
                VipRibbon ribbon = VipRibbon.over(ui, row.vipLimit(), modeButtons[i]);
                ribbons[i] = ribbon;
                addActor(ribbon);
            }
        }
    }

    /**
     * Adds the VIP unlock level to the tip only for modes whose table row has a positive limit.
     */
    private String modeTip(int index) {
        RecastMode row = gameData.recastMode(MODES[index]);
        if (row != null && row.vipLimit() > 0) {
            return MODE_TIPS[index] + "\nОткрывается с VIP " + row.vipLimit() + ".";
        }
        return MODE_TIPS[index];
    }

    /**
     * Uses the same gold-first rule as refreshCost, for the confirmation text.
     */
    private String price(RecastMode row) {
        return row.gold() > 0 ? row.gold() + " золота" : row.silver() + " серебра";
    }

    /**
     * Leaves exactly the chosen button checked, then refreshCost shows the price of the new mode.
     */
    private void selectMode(int chosen) {
        mode = chosen;
        for (int i = 0; i < MODES.length; i++) {
            modeButtons[i].setChecked(MODES[i] == chosen);
        }
        refreshCost();
    }

    private void askTrain() {
        // The partner is captured now, so the request targets the partner shown when asked; mode,
        // however, is read when the callback runs.
        final Partner target = partner;
        if (target == null) {
            return;
        }
        RecastMode current = gameData.recastMode(mode);
        String text = current == null
                ? "Тренировать бойца?"
                : "Потратить " + price(current) + " на тренировку?";
        confirm.ask("PLAYER_PROPERTY", text, new Runnable() {
            @Override
            public void run() {
                party.train(target.roleId(), mode);
            }
        });
    }

    private void askSave() {
        final Partner target = partner;
        if (target == null || rolled == null) {
            return;
        }
        // Rolled losses need a second confirmation; without them the gains are saved at once.
        if (TrainingMath.hasLoss(rolled)) {
            confirm.ask("PLAYER_PROTOTYPE_UPDATE", "Среди прибавок есть отрицательные. Всё равно сохранить?", new Runnable() {
                @Override
                public void run() {
                    save(target);
                }
            });
            return;
        }
        save(target);
    }

    private void save(Partner target) {
        // true keeps the roll; afterwards all three action buttons are hidden, so the panel offers
        // no action until show is called again.
        party.confirmTraining(target.roleId(), true);
        rolled = null;
        tryButton.setVisible(false);
        okButton.setVisible(false);
        cancelButton.setVisible(false);
    }

    private void cancel() {
        Partner target = partner;
        if (target == null) {
            return;
        }
        // false discards the roll; the gain column is cleared and the try state returns.
        party.confirmTraining(target.roleId(), false);
        rolled = null;
        for (int i = 0; i < 8; i++) {
            adds[i].setText("");
        }
        waiting(false);
    }

    /**
     * Кнопка первого режима тренировки.
     */
    public Actor simpleModeButton() {
        return modeButtons[0];
    }

    public Actor trainButton() {
        return tryButton;
    }

    public Actor saveButton() {
        return okButton;
    }

    // Метка ставится по своему элементу и приподнимается на сдвиг своей строки.
    private Label field(String element, Color color, int row) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setColor(color);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        // Each label is raised by its row's FIELD_LIFT entry after placing, for example 6 units
        // for row 0.
        label.setY(label.getY() + FIELD_LIFT[row]);
        return label;
    }

    // Верхняя или нижняя половина элемента, без переноса строк.
    private Label half(String element, Color color, boolean top) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setColor(color);
        label.setWrap(false);
        label.setTouchable(Touchable.disabled);
        // For a 40-high element this gives two 20-high labels, the top one at y + 20 and the
        // bottom one at y; x and y are rounded to whole units, width is not.
        float height = layout.height(element) * 0.5f;
        label.setBounds(Math.round(layout.x(element)),
                Math.round(layout.y(element) + (top ? height : 0)),
                layout.width(element), height);
        addActor(label);
        return label;
    }
}
