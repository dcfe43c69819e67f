/*
 * Provides the enchant tab of the forge window: it shows the selected equipment and up to six of
 * its enchant properties, and lets the player re-roll them in one of two modes. showEquip rebuilds
 * the item cell, the name and one clickable row per property, filling the locks and qualities
 * arrays it shares with the other methods. Clicking a row toggles the lock on that position and
 * redraws through showEquip. The two buttons call ask with mode 0 or 1. ask prices the re-roll
 * from the mode and the lock count, confirms with the player, then sends a lock mask to
 * forge.recast.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Arrays;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.ForgeUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PetUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.service.EnchantPricing;

public final class EnchantWindow extends ForgeTabWindow {
    public static final String PACK = "washing";
    private static final float CELL = 46, CELL_X = 616, CELL_Y = 191;
    /**
     * An inset of 3 plus a 40-unit icon plus 3 fills the 46-unit cell exactly.
     */
    private static final float CELL_INSET = 3, CELL_ICON = 40;
    private static final float ROWS_X = 532, ROWS_Y = 265;
    private static final float ROW_WIDTH = 210, ROW_HEIGHT = 25;
    /**
     * The rows group is 6 × 25 = 150 tall. Row 0 sits at y 125 (top) and row 5 at y 0.
     */
    private static final float ROW_STEP = 25;
    private static final float VALUE_SHIFT = 40;
    /**
     * NAME_X is the centre: the label is put at 640 − 100 = 540 with width 200.
     */
    private static final float NAME_X = 640, NAME_Y = 163;
    private static final float NAME_WIDTH = 200, NAME_HEIGHT = 16;
    private static final float NAME_SHIFT = 65;
    private static final int MAX_ROWS = 6;
    /**
     * Prefixed to the price question when the locked-versus-unlocked quality check asks for a
     * warning.
     */
    private static final String HIGH_QUALITY_WARNING = "Ваше текущее зачарование высокого качества. ";

    private final ConfirmWindow.Ask confirm;
    private final ForgeUseCase forge;
    private final Group cell = new Group();
    private final Group rows = new Group();
    private final Label name;
    private final PackButton rerollProperty;
    private final PackButton rerollValue;
    /**
     * Locks survive redraws while the selected item keeps the same sub type, and reset when it
     * changes.
     */
    private final boolean[] locks = new boolean[MAX_ROWS];
    /**
     * Filled by row() for each shown property and read by ask for the high-quality warning.
     */
    private final int[] qualities = new int[MAX_ROWS];

    /**
     * Number of property rows currently shown. It bounds reads of locks and qualities, and 0
     * disables both buttons and ask.
     */
    private int properties;
    /**
     * Starts at -1, so the first item whose sub type differs resets the locks.
     */
    private int lockedSlot = -1;

    public EnchantWindow(UiSkin ui, PartyUseCase party, PetUseCase pets, GameDataRepository gameData,
                         ForgeUseCase forge, ConfirmWindow.Ask confirm, Tabs tabs, Runnable onClose) {
        super(ui, PACK, "Зачарование", party, pets, gameData, tabs, onClose);
        this.forge = forge;
        this.confirm = confirm;

        addTab("equipStrengBtn", new Runnable() {
            @Override
            public void run() {
                EnchantWindow.this.tabs.showStrengthen();
            }
        });
        addTab("upLevelBtn", new Runnable() {
            @Override
            public void run() {
                EnchantWindow.this.tabs.showForge();
            }
        });
        addOwnTab("washTab");

        cell.setTouchable(Touchable.enabled);
        put(cell, CELL_X, CELL_Y, CELL, CELL);

        // Only the row children take clicks, not the empty area of the group.
        rows.setTouchable(Touchable.childrenOnly);
        put(rows, ROWS_X, ROWS_Y, ROW_WIDTH, MAX_ROWS * ROW_STEP);

        name = new GlowLabel("", ui.skin(), "titleWhite");
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        name.setAlignment(Align.center);
        name.setTouchable(Touchable.disabled);
        put(name, NAME_X - NAME_WIDTH / 2, NAME_Y, NAME_WIDTH, NAME_HEIGHT);

        rerollProperty = new PackButton(ui, PACK, layout, "washingBtn", false, new Runnable() {
            @Override
            public void run() {
                ask(0);
            }
        });
        rerollValue = new PackButton(ui, PACK, layout, "confirmWashBtn", false, new Runnable() {
            @Override
            public void run() {
                ask(1);
            }
        });
        addActor(rerollProperty);
        addActor(rerollValue);

        // Starts blank, with both re-roll buttons disabled until an item is selected.
        showEquip(null);
    }

    /** Показывает ячейку предмета и строки его свойств. */
    @Override
    protected void showEquip(Item item) {
        cell.clearChildren();
        // Uses the same condition as the blank branch below, so the tooltip gets null exactly when
        // no rows are drawn.
        ItemTooltip.attach(cell, ui, gameData, item != null && item.config() != null ? item : null);
        rows.clearChildren();

        if (item == null || item.config() == null) {
            name.setText("");
            properties = 0;
            rerollProperty.setDisabled(true);
            rerollValue.setDisabled(true);
            return;
        }
        /* Кнопки блокировки позиции сбрасываются при смене слота */
        if (item.subType() != lockedSlot) {
            Arrays.fill(locks, false);
            // Recording the sub type keeps the locks when toggleLock redraws the same item.
            lockedSlot = item.subType();
        }

        Drawable icon = ui.icon("item", item.icon());
        if (icon != null) {
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            image.setBounds(CELL_INSET, CELL_INSET, CELL_ICON, CELL_ICON);
            image.setTouchable(Touchable.disabled);
            cell.addActor(image);
        }
        name.setText(item.name());

        int[] effects = item.effects();
        /* Свойства хранятся парами: id свойства и значение */
        properties = Math.min(effects.length / 2, MAX_ROWS);
        /* Ступень предмета задаёт диапазон значений свойств */
        int tier = EnchantPricing.tier(item);
        // Row i reads effects[2i] and effects[2i+1]; row 2 reads indices 4 and 5.
        for (int i = 0; i < properties; i++) {
            int propertyId = effects[i * 2];
            int value = effects[i * 2 + 1];
            rows.addActor(row(i, propertyId, value, tier));
        }

        boolean can = properties > 0;
        rerollProperty.setDisabled(!can);
        rerollValue.setDisabled(!can);
    }

    /** Строка свойства: замок, название, значение и максимум. */
    private Group row(final int index, int propertyId, int value, int tier) {
        Group row = new Group();
        // Rows stack downward from the top of the group, one ROW_STEP per index.
        row.setBounds(0, rows.getHeight() - (index + 1) * ROW_STEP, ROW_WIDTH, ROW_HEIGHT);
        row.setTouchable(Touchable.enabled);
        row.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click anywhere on the row toggles its lock, because every child of the row is
                // untouchable.
                toggleLock(index);
            }
        });
        boolean locked = locks[index];

        Image backing = new Image(ui.image(PACK, "attributeCell"));
        backing.setBounds(0, 0, ROW_WIDTH, ROW_HEIGHT);
        backing.setTouchable(Touchable.disabled);
        row.addActor(backing);

        Image lock = new Image(ui.image(PACK, locked ? "lock" : "openBmp000"));
        lock.setBounds(0, 2, 41, 23);
        lock.setTouchable(Touchable.disabled);
        row.addActor(lock);

        PropertyEffect property = gameData.property(propertyId);
        Label caption = new GlowLabel(ItemProperties.name(propertyId), ui.skin(), "default");
        caption.setTouchable(Touchable.disabled);
        caption.setBounds(NAME_SHIFT, 4, 90, 16);
        row.addActor(caption);

        // An unknown property gives min and max of 0. The value then shows alone, otherwise as
        // "value / max", such as "12 / 30".
        int max = property == null ? 0 : property.max(tier);
        int min = property == null ? 0 : property.min(tier);
        String text = max > 0 ? value + " / " + max : String.valueOf(value);
        Label number = new GlowLabel(text, ui.skin(), "default");
        number.setAlignment(Align.right);
        number.setTouchable(Touchable.disabled);
        number.setBounds(NAME_SHIFT + VALUE_SHIFT + 90, 4, 11, 16);
        // Stored per row so ask can tell whether a high-quality property would be re-rolled.
        qualities[index] = EnchantPricing.quality(value, min, max);
        number.setColor(ItemGrid.qualityColor(qualities[index]));
        row.addActor(number);
        return row;
    }

    /**
     * Indices past the shown rows are ignored. Adding a lock needs canLockMore to allow one beyond
     * the current count, while removing one always works. The redraw updates the lock icons.
     */
    private void toggleLock(int index) {
        if (index >= properties) return;
        if (!locks[index] && !EnchantPricing.canLockMore(lockCount(), properties)) return;
        locks[index] = !locks[index];
        showEquip(equips.selected());
    }

    /**
     * Only the first properties slots are counted, so locks left over from a longer item are
     * ignored.
     */
    private int lockCount() {
        int count = 0;
        for (int i = 0; i < properties; i++) {
            if (locks[i]) count++;
        }
        return count;
    }

    /** Цена зависит от режима и числа закреплённых свойств. */
    private void ask(final int mode) {
        // Returns without any message when nothing is selected, there is no target, there are no
        // rows, or gold is below the price.
        final Item item = equips.selected();
        final ForgeTarget target = target();
        if (item == null || target == null || properties == 0) return;
        final int price = EnchantPricing.cost(mode, lockCount());
        if (gold() < price) return;
        final Runnable recast = new Runnable() {
            @Override
            public void run() {
                // The mask is copied when the confirmed action runs, so it reflects the locks at
                // that moment, trimmed to the shown rows.
                boolean[] mask = new boolean[properties];
                System.arraycopy(locks, 0, mask, 0, properties);
                forge.recast(target.roleId(), item.subType(), mode, mask);
            }
        };
        String question = "Зачаровать за " + price + " золота?";
        // The warning path uses the two-argument ask. Otherwise the question is passed with a key
        // that differs between mode 1 and mode 0.
        if (EnchantPricing.warnsHighQuality(qualities, locks, properties)) {
            confirm.ask(HIGH_QUALITY_WARNING + question, recast);
        } else {
            confirm.ask(mode == 1 ? "DIRECT_WASH_EQUIP" : "WASH_EQUIP", question, recast);
        }
    }
}
