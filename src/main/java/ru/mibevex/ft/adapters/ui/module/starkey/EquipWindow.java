/*
 * Builds a star-key equipment window with a partner roster, a grid of key-bag cells, the selected
 * partner's key slots, three money readouts, a merge-all button and a panel for buying key
 * experience. Every bag cell and slot is registered with the shared DragAndDrop as both source and
 * target, and drops become equip, unequip, move or combine requests. Each request is checked first
 * by EquipPlan or WakeupPlan; a nonzero code becomes an alert through the REFUSALS table, and
 * absorbing, merging or buying goes through a confirmation dialog. Changes go to StarKeyUseCase,
 * and refresh redraws everything from that use case and the party, so show, showStats and
 * showParty all end by calling it. Player stats arrive separately and stay null until showStats,
 * so money and level checks treat them as absent.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.ItemGrid;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.module.party.PartnerGrid;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StarKeyLevels;
import ru.mibevex.ft.domain.service.EquipPlan;
import ru.mibevex.ft.domain.service.WakeupPlan;

/** Окно экипировки звёздных ключей.
 *
 * Слева {@link PartnerGrid} выбирает партнёра, справа ячейки рюкзака ключей и слоты
 * выбранного партнёра, ниже кнопки «слить всё» и панель покупки опыта.
 *
 * Ключи перетаскивают через {@link #drag}: из рюкзака в слот, из слота в рюкзак
 * и между ячейками рюкзака. */
public final class EquipWindow extends PackWindow {

    private static final String PACK = "starsprite";

    /**
     * Sprite element of the window background; packButton also reads its button layouts from it.
     */
    private static final String PANEL = "equipPane";
    /**
     * Bag cells are laid out row by row, five per row, 54 apart: cell 7 sits in column 2, row 1,
     * at x = 287 + 2 * 54 = 395 and y = 155 + 54 = 209.
     */
    private static final int BAG_COLUMNS = 5;
    /**
     * Slots use three per row with steps of 100 across and 103 down: slot 4 sits in column 1, row
     * 1, at x = 662 and y = 248.
     */
    private static final int SLOT_COLUMNS = 3;
    /** Наибольшее число знаков в показанной сумме. */
    private static final int MONEY_CHARS = 8;

    /**
     * Fixed positions and sizes that are handed to addClose and put.
     */
    private static final float CLOSE_X = 877.0F;
    private static final float CLOSE_Y = 38.0F;
    private static final float ROSTER_X = 60.0F;
    private static final float ROSTER_Y = 136.0F;
    private static final float ROSTER_WIDTH = 210.0F;
    private static final float ROSTER_HEIGHT = 290.0F;
    private static final float BAG_X = 287.0F;
    private static final float BAG_Y = 155.0F;
    private static final float BAG_STEP = 54.0F;
    private static final float SLOT_X = 562.0F;
    private static final float SLOT_Y = 145.0F;
    private static final float STONE_X = 359.25F;
    private static final float STONE_Y = 147.45F;
    private static final float DRAG_ICON = 40.0F;
    private static final float MONEY_Y = 96.0F;
    private static final float MONEY_TEXT_DX = 25.0F;
    private static final float MONEY_TEXT_WIDTH = 60.0F;
    private static final float MONEY_HEIGHT = 18.0F;

    /** Общий DragAndDrop предметов. */
    private final DragAndDrop drag = ItemGrid.dragAndDrop();

    private final GameDataRepository gameData;
    private final StarKeyUseCase starKeys;
    private final PartyUseCase party;
    /**
     * Takes either a tag, a text and an action, or just a text and an action; the action runs only
     * after the player confirms.
     */
    private final ConfirmWindow.Ask confirm;
    /**
     * Shows a plain message text, used for refusals and gates.
     */
    private final Consumer<String> alert;

    private final Actor closeButton;
    private final Label[] money;
    private final TextTooltip[] moneyTips;
    private final PartnerGrid roster;
    /**
     * Both arrays are sized once in the constructor and never grow, so the cell count does not
     * change after later data updates.
     */
    private final KeyBagCell[] bag;
    private final SlotCell[] slots;
    private final StonePanel stone;

    /** Сведения об игроке; null, пока не пришли. */
    private PlayerStats stats;

    /**
     * Steps run in a fixed order: the money arrays are created before addMoney fills them, and the
     * cells are created before they are registered for dragging. MONEY_X is static, so it can be
     * read here even though it is declared further down.
     */
    public EquipWindow(final UiSkin ui, final GameDataRepository gameData,
                       final StarKeyUseCase starKeys, final PartyUseCase party,
                       final ConfirmWindow.Ask confirm, final Consumer<String> alert,
                       final Runnable onClose) {
        super(ui, PACK, PANEL, onClose);
        this.gameData = gameData;
        this.starKeys = starKeys;
        this.party = party;
        this.confirm = confirm;
        this.alert = alert;

        closeButton = super.addClose(CLOSE_X, CLOSE_Y);

        // Серебро, золото и звёздные чипы.
        money = new Label[MONEY_X.length];
        // Sizing by MONEY_X keeps indices 0 to 2 aligned with MONEY_ICONS, MONEY_NAMES and the
        // moneyValue calls in refresh.
        moneyTips = new TextTooltip[MONEY_X.length];
        addMoney(ui);

        roster = new PartnerGrid(ui, party, gameData);
        put(roster, ROSTER_X, ROSTER_Y, ROSTER_WIDTH, ROSTER_HEIGHT);

        // A negative bag size is clamped to zero, which gives an empty grid; firstKeyCell then
        // returns null.
        bag = new KeyBagCell[Math.max(gameData.keyBagSize(), 0)];
        for (int i = 0; i < bag.length; i++) {
            // The loop counter is copied into a final local because the click lambda may only
            // capture effectively final values.
            final int index = i;
            // Clicking a cell tries to buy it through buyCell, which stays silent for some
            // verdicts.
            KeyBagCell cell = new KeyBagCell(ui, PACK, i, () -> buyCell(index));
            put(cell,
                    BAG_X + i % BAG_COLUMNS * BAG_STEP,
                    BAG_Y + i / BAG_COLUMNS * BAG_STEP,
                    46.0F, 46.0F);
            bag[i] = cell;
            // Each bag cell is both a drag source and a drop target, so keys can move between bag
            // cells as well as to and from slots.
            drag.addSource(bagSource(ui, cell));
            drag.addTarget(bagTarget(cell));
        }

        slots = new SlotCell[Math.max(gameData.keySlotCount(), 0)];
        for (int i = 0; i < slots.length; i++) {
            SlotCell slot = new SlotCell(ui, PACK, i);
            put(slot,
                    SLOT_X + i % SLOT_COLUMNS * 100.0F,
                    SLOT_Y + i / SLOT_COLUMNS * 103.0F,
                    101.0F, 90.0F);
            slots[i] = slot;
            // Slots are sources so a key can be dragged back to the bag; slotTarget rejects drops
            // that come from another slot.
            drag.addSource(slotSource(ui, slot));
            drag.addTarget(slotTarget(slot));
        }

        // Button position and size come from the PANEL layout, not from the constants above.
        packButton(ui, "onekeyBtn", this::mergeAll);
        packButton(ui, "changeStoneBtn", this::openStonePanel);

        // Панель покупки опыта ключей.
        StarKeyConfig sphere = expSphere();
        stone = new StonePanel(ui, PACK, sphere == null ? null : ui.icon("item", sphere.icon()),
                sphere == null ? "" : keyKindLine(sphere),
                this::buyExp, () -> EquipWindow.this.stone.setVisible(false));
        put(stone, STONE_X, STONE_Y, 266.0F, 279.0F);
        // The panel stays hidden until openStonePanel.
        stone.setVisible(false);
    }

    public Actor closeButton() {
        return closeButton;
    }

    /** Первая ячейка с ключом, иначе первая ячейка рюкзака. */
    public Actor firstKeyCell() {
        // A cell counts as holding a key when key() is non-null, whatever its locked state.
        for (KeyBagCell cell : bag) {
            if (cell.key() != null) return cell;
        }
        return bag.length > 0 ? bag[0] : null;
    }

    /**
     * Out-of-range numbers, including negative ones, give null instead of throwing.
     */
    public Actor slot(int number) {
        return number >= 0 && number < slots.length ? slots[number] : null;
    }

    public void show() {
        // Hiding the panel here means that reopening the window never starts with the experience
        // panel still open.
        stone.setVisible(false);
        refresh();
    }

    public void showStats(final PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /**
     * refresh shows the roster again from party.partners(), so after this call the roster reflects
     * the use case's list, not necessarily the list passed in.
     */
    public void showParty(final List<Partner> partners) {
        roster.show(partners, party.selected());
        refresh();
    }

    public void showExpLimit() {
        // Redraws only the limit; it reads the value cached in the use case.
        stone.showLimit(starKeys.expLimit());
    }

    /**
     * Silver and gold are written only once stats exist; until then those labels keep their
     * previous text, which starts as "0". Chips always come from starKeys.
     */
    public void refresh() {
        roster.show(party.partners(), party.selected());
        if (stats != null) {
            moneyValue(0, stats.silver());
            moneyValue(1, stats.gold());
        }
        moneyValue(2, starKeys.chips());
        showBag();
        showSlots();
    }

    /**
     * Cells below bagNum are unlocked. Keys are matched by their position field, not by list
     * order: with bagNum 10 and a key at position 3, cell 3 shows that key as unlocked.
     */
    private void showBag() {
        int unlocked = starKeys.bagNum();
        for (int i = 0; i < bag.length; i++) {
            // keyAt scans the whole bag list for each cell.
            StarKey key = keyAt(starKeys.keyBag(), i);
            StarKeyConfig config = key == null ? null : gameData.starKey(key.entId());
            bag[i].show(i < unlocked, key,
                    config == null ? null : ui.icon("item", config.icon()),
                    bagTip(i < unlocked, key, config));
        }
    }

    /**
     * Without a selected partner or role, the unlocked count is 0, so every slot is drawn locked
     * and empty.
     */
    private void showSlots() {
        RoleStarKeys role = selectedRole();
        int unlocked = role == null ? 0 : role.useNum();
        for (int i = 0; i < slots.length; i++) {
            StarKey key = role == null ? null : role.at(i);
            StarKeyConfig config = key == null ? null : gameData.starKey(key.entId());
            // A non-empty slotIcon wins; if it is null or empty, the key's normal item icon is
            // used.
            String icon = config == null ? null
                    : config.slotIcon() != null && !config.slotIcon().isEmpty()
                    ? config.slotIcon() : config.icon();
            slots[i].show(i < unlocked, key, config == null ? null : ui.icon("item", icon),
                    slotTip(i, i < unlocked, key, config));
        }
    }

    /**
     * Null when no partner is selected or when the use case returns no role for that partner.
     */
    private RoleStarKeys selectedRole() {
        Partner partner = party.selected();
        return partner == null ? null : starKeys.role(partner.roleId());
    }

    /** Ключ, лежащий в указанной позиции, или null. */
    private static StarKey keyAt(final List<StarKey> bag, final int position) {
        // If two keys share a position, the first one in the list is returned.
        for (int i = 0; i < bag.size(); i++) {
            if (bag.get(i).position() == position) return bag.get(i);
        }
        return null;
    }

    // --- перетаскивание -------------------------------------------------

    private DragAndDrop.Source bagSource(final UiSkin ui, final KeyBagCell cell) {
        return new DragAndDrop.Source(cell) {
            @Override
            public DragAndDrop.Payload dragStart(final InputEvent event, final float x, final float y,
                                                 final int pointer) {
                // Locked cells start no drag, and an unlocked empty cell yields a null payload,
                // which libGDX treats as no drag.
                return cell.unlocked() ? payload(ui, cell.key()) : null;
            }
        };
    }

    private DragAndDrop.Source slotSource(final UiSkin ui, final SlotCell cell) {
        return new DragAndDrop.Source(cell) {
            @Override
            public DragAndDrop.Payload dragStart(final InputEvent event, final float x, final float y,
                                                 final int pointer) {
                // Same rule for slots: a locked or empty slot cannot be dragged.
                return cell.unlocked() ? payload(ui, cell.key()) : null;
            }
        };
    }

    /**
     * The payload object is always the StarKey itself, which the targets cast back. Without a
     * config or icon, the drag runs with no actor under the cursor.
     */
    private DragAndDrop.Payload payload(final UiSkin ui, final StarKey key) {
        if (key == null) return null;
        StarKeyConfig config = gameData.starKey(key.entId());
        DragAndDrop.Payload payload = new DragAndDrop.Payload();
        payload.setObject(key);
        // Под курсором — картинка самого ключа.
        Drawable icon = config == null ? null : ui.icon("item", config.icon());
        if (icon != null) {
            Image drag = new Image(icon);
            drag.setScaling(Scaling.fit);
            drag.setSize(DRAG_ICON, DRAG_ICON);
            // The icon is made untouchable so it stays out of input hit tests while it follows the
            // pointer.
            drag.setTouchable(Touchable.disabled);
            payload.setDragActor(drag);
        }
        return payload;
    }

    private DragAndDrop.Target bagTarget(final KeyBagCell cell) {
        return new DragAndDrop.Target(cell) {
            @Override
            public boolean drag(final DragAndDrop.Source source, final DragAndDrop.Payload payload,
                                final float x, final float y, final int pointer) {
                // Any payload is accepted on a bag cell; the drop decides what to do.
                return true;
            }

            @Override
            public void drop(final DragAndDrop.Source source, final DragAndDrop.Payload payload,
                             final float x, final float y, final int pointer) {
                StarKey key = (StarKey) payload.getObject();
                // A key from a slot is unequipped into this cell's index. Anything else comes from
                // a bag cell and is moved or combined.
                if (source.getActor() instanceof SlotCell) {
                    unequip(key, cell.index());
                } else {
                    moveInBag(key, cell);
                }
            }
        };
    }

    private DragAndDrop.Target slotTarget(final SlotCell cell) {
        return new DragAndDrop.Target(cell) {
            @Override
            public boolean drag(final DragAndDrop.Source source, final DragAndDrop.Payload payload,
                                final float x, final float y, final int pointer) {
                // Returning false marks the target invalid, so libGDX does not call drop for
                // slot-to-slot drags.
                return source.getActor() instanceof KeyBagCell; // из слота в слот не переносят
            }

            @Override
            public void drop(final DragAndDrop.Source source, final DragAndDrop.Payload payload,
                             final float x, final float y, final int pointer) {
                equip((StarKey) payload.getObject(), cell);
            }
        };
    }

    /**
     * Needs a key, a selected partner and that partner's role. EquipPlan.canEquip gets the dragged
     * config, the occupant's config (null for an empty slot), the slot and the role's unlocked
     * count; 0 lets the equip go ahead.
     */
    private void equip(final StarKey key, final SlotCell cell) {
        Partner partner = party.selected();
        RoleStarKeys role = selectedRole();
        if (key == null || partner == null || role == null) return;

        StarKeyConfig dragged = gameData.starKey(key.entId());
        StarKey occupant = role.at(cell.slot());
        StarKeyConfig occupantConfig = occupant == null ? null : gameData.starKey(occupant.entId());
        int refusal = EquipPlan.canEquip(dragged, occupantConfig, cell.slot(), role.useNum());
        if (refusal != 0) {
            refuse(refusal);
            return;
        }
        // slot and partner are captured now, so a confirmed action acts on the partner chosen at
        // drop time even if the selection changes while the dialog is open.
        int slot = cell.slot();
        // When EquipPlan.isMerge says the occupant does not merge, the key is equipped at once
        // with no dialog.
        if (!EquipPlan.isMerge(occupantConfig)) {
            starKeys.equipKey(key.id(), slot, partner.roleId());
            return;
        }
        // Ключ на занятый слот поглощает надетый — сначала подтверждение.
        confirm.ask("TURNTABLE_EAT", String.format(CONFIRM_EAT, name(occupantConfig), name(dragged)),
                () -> starKeys.equipKey(key.id(), slot, partner.roleId()));
    }

    private void unequip(final StarKey key, final int position) {
        Partner partner = party.selected();
        if (key == null || partner == null) return;
        // The check gets the target position, the count of unlocked bag cells and whether a key
        // already lies there.
        int refusal = EquipPlan.canUnequip(position, starKeys.bagNum(),
                keyAt(starKeys.keyBag(), position) != null);
        if (refusal != 0) {
            refuse(refusal);
            return;
        }
        starKeys.unequipKey(key.id(), position, partner.roleId());
    }

    /**
     * locked is true when the key is dropped on the cell it already occupies, matched by id.
     */
    private void moveInBag(final StarKey key, final KeyBagCell cell) {
        if (key == null) return;
        int index = cell.index();
        StarKey occupant = keyAt(starKeys.keyBag(), index);
        boolean locked = occupant != null && occupant.id() == key.id();
        int refusal = EquipPlan.canMove(index, starKeys.bagNum(), occupant != null, locked);
        if (refusal == 0) {
            starKeys.moveKey(key.id(), index);
            return;
        }
        // Код 3 — ячейка занята: пробуем поглощение.
        if (refusal != 3 || occupant == null) {
            refuse(refusal);
            return;
        }
        StarKey target = occupant;
        StarKeyConfig dragged = gameData.starKey(key.entId());
        StarKeyConfig occupantConfig = gameData.starKey(target.entId());
        // A nonzero result from canCombine is itself a refusal code and is shown through the same
        // table.
        int pair = EquipPlan.canCombine(dragged, occupantConfig);
        if (pair != 0) {
            refuse(pair);
            return;
        }
        confirm.ask("TURNTABLE_EAT", String.format(CONFIRM_EAT, name(occupantConfig), name(dragged)),
                () -> starKeys.combineKeys(key.id(), target.id()));
    }

    private void mergeAll() {
        // Without stats, the level is passed as 0 and the last flag as false, so the plan sees the
        // player data as missing.
        int refusal = EquipPlan.canCombineAll(starKeys.keyBag().size(),
                stats == null ? 0 : stats.level(), gameData.starSpiritOpenLevel(), stats != null);
        // Код 8 — уровень игрока ниже уровня открытия звёздного духа.
        if (refusal == 8) {
            alert.accept(String.format(LEVEL_GATE, gameData.starSpiritOpenLevel()));
            return;
        }
        if (refusal != 0) {
            refuse(refusal);
            return;
        }
        // The two-argument ask is used here, with no tag.
        confirm.ask(CONFIRM_MERGE_ALL, starKeys::combineAllKeys);
    }

    // --- покупка опыта --------------------------------------------------

    /** Открывает панель покупки опыта и запрашивает лимит покупки. */
    public void openStonePanel() {
        // The cached limit is shown at once, or 0 if none is known yet, before askExpLimit runs;
        // showExpLimit later redraws it from the use case.
        stone.open(gameData.starKeyExpSilver());
        stone.showLimit(starKeys.expLimitKnown() ? starKeys.expLimit() : 0);
        stone.setVisible(true);
        starKeys.askExpLimit();
    }

    /**
     * Called by the panel with the chosen count. If there is no experience sphere config, the
     * purchase is skipped without any message.
     */
    private void buyExp(final int count) {
        StarKeyConfig sphere = expSphere();
        if (sphere == null) return;
        int refusal = EquipPlan.canBuyExp(count, starKeys.expLimit(), starKeys.expLimitKnown(),
                stats == null ? 0L : stats.silver(), gameData.starKeyExpSilver());
        if (refusal != 0) {
            refuse(refusal);
            return;
        }
        starKeys.buyExp(sphere.id(), count);
        // The panel closes only after a request has been sent; on a refusal it stays open.
        stone.setVisible(false);
    }

    // --- отказы и подсказки ---------------------------------------------

    private void buyCell(final int index) {
        // Without stats, level and gold are passed as 0 and the last flag of canBuy as false.
        int opened = starKeys.bagNum(), total = bag.length,
                level = stats == null ? 0 : stats.level(),
                needLevel = gameData.starSpiritOpenLevel(),
                gold = stats == null ? 0 : stats.gold();
        int verdict = WakeupPlan.canBuy(index, opened, total, level, needLevel, gold, stats != null);
        if (verdict == 1 || verdict == 2) return;
        if (verdict == 3) {
            alert.accept(String.format(LEVEL_GATE, needLevel));
            return;
        }
        if (verdict == 4) {
            alert.accept("Не хватает золота.");
            return;
        }
        confirm.ask(String.format(CONFIRM_BUY_CELL, WakeupPlan.cellCost(opened, index),
                        WakeupPlan.cellsToOpen(opened, index)),
                () -> starKeys.buyCell(index));
    }

    private void refuse(final int code) {
        // Codes outside the table, and its empty entries such as 0 and 8, produce no alert.
        String text = code >= 0 && code < REFUSALS.length ? REFUSALS[code] : "";
        if (!text.isEmpty()) alert.accept(text);
    }

    private String bagTip(final boolean unlocked, final StarKey key, final StarKeyConfig config) {
        // A locked cell takes precedence over its content, so it never shows key details.
        if (!unlocked) return BAG_LOCKED;
        if (key == null || config == null) return BAG_EMPTY;
        return keyText(config, key) + '\n' + BAG_HAS_KEY;
    }

    private String slotTip(final int slot, final boolean unlocked,
                           final StarKey key, final StarKeyConfig config) {
        if (!unlocked) {
            // Required level = slot * gap + open level; with a gap of 10 and an open level of 30,
            // slot 2 needs level 50.
            return String.format(SLOT_LOCKED,
                    slot * gameData.keySlotGapLevel() + gameData.starSpiritOpenLevel());
        }
        // An empty slot, or a key whose config is missing, gets the plain activated text.
        if (key == null || config == null) return SLOT_EMPTY;
        return keyText(config, key) + '\n' + SLOT_HAS_KEY;
    }

    /**
     * Builds one line each for the name, the kind (omitted when empty), the level, the experience
     * and, for keys only, the bonus.
     */
    private String keyText(final StarKeyConfig config, final StarKey key) {
        StringBuilder text = new StringBuilder()
                .append(NAME).append(' ').append(config.name());
        String kind = keyKindLine(config);
        if (!kind.isEmpty()) text.append('\n').append(KIND).append(' ').append(kind);
        text.append('\n').append(LEVEL).append(' ').append(key.level())
                .append('\n').append(EXP).append(' ').append(key.exp());
        StarKeyLevels next = gameData.starKeyLevels(config.type());
        // Experience for the next level; when there is no level table, or the value is 0 or less,
        // only the current experience is printed without a "/need" part.
        int need = next == null ? 0 : next.exp(key.level() + 1);
        if (need > 0) text.append('/').append(need);
        if (config.isKey()) {
            text.append('\n').append(BONUS).append(' ')
                    .append(ItemProperties.name(config.propertyId()))
                    .append(" +").append(config.defaultProperty() + config.propertyGrow() * key.level());
        }
        return text.toString();
    }

    /** Название вида ключа по его типу. */
    private static String keyKindLine(final StarKeyConfig config) {
        // Types outside 0 to 3 give an empty string, and type 0 maps to an empty entry as well, so
        // keyText omits the kind line in both cases.
        int type = config.type();
        return type >= 0 && type < KEY_KINDS.length ? KEY_KINDS[type] : "";
    }

    private static String name(final StarKeyConfig config) {
        // Null-safe so the confirmation text still formats when a config is missing.
        return config == null ? "" : config.name();
    }

    /**
     * Looked up anew on each call, so the constructor and buyExp both read the current repository
     * data.
     */
    private StarKeyConfig expSphere() {
        return gameData.starKey(gameData.starKeyExpRow());
    }

    private void packButton(final UiSkin ui, final String element, final Runnable onClick) {
        UiLayout.Button spec = layout.sprite(PANEL).button(element);
        PackButton button = new PackButton(ui, PACK, element, spec.frames(), false, onClick);
        // The position is rounded to whole pixels; width and height are used as given.
        button.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        addActor(button);
    }

    private void addMoney(final UiSkin ui) {
        // For each currency, the icon sits at MONEY_X[i] at its preferred size, and the value
        // label sits 25 to the right, 60 wide and clipped with an ellipsis.
        for (int i = 0; i < MONEY_X.length; i++) {
            Image icon = new Image(ui.image(COMMON, MONEY_ICONS[i]));
            icon.setTouchable(Touchable.disabled);
            put(icon, MONEY_X[i], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());

            Label value = new GlowLabel("0", ui.skin(), "default");
            value.setAlignment(Align.left);
            value.setEllipsis(true);
            put(value, MONEY_TEXT_DX + MONEY_X[i], MONEY_Y,
                    MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = value;
            // The tooltip starts with the currency name only; moneyValue later adds the exact
            // amount.
            moneyTips[i] = HudTooltip.text(ui, MONEY_NAMES[i]);
            value.addListener(moneyTips[i]);
        }
    }

    private void moneyValue(final int index, final long value) {
        // The label is limited to MONEY_CHARS characters through MoneyText.fit, while the tooltip
        // always gives the full number, such as the name, a colon and 12345.
        money[index].setText(MoneyText.fit(value, MONEY_CHARS));
        HudTooltip.setText(moneyTips[index], MONEY_NAMES[index] + ": " + value);
    }

    /**
     * The order (silver, gold, chips) must match MONEY_ICONS, MONEY_NAMES and the indices 0, 1 and
     * 2 used in refresh.
     */
    private static final float[] MONEY_X = {290.0F, 380.0F, 463.0F};

    private static final String COMMON = "common";
    private static final String[] MONEY_ICONS = {"iconSilver", "iconGold", "iconKey"};

    private static final String[] MONEY_NAMES = {"Серебро", "Золото", "Звёздные чипы"};

    // --- тексты ---------------------------------------------------------

    private static final String NAME = "Имя:";
    private static final String KIND = "Категория:";
    private static final String LEVEL = "Уровень:";
    private static final String EXP = "Опыт:";
    private static final String BONUS = "Увеличение:";

    /**
     * Tooltip texts chosen by bagTip and slotTip.
     */
    private static final String BAG_LOCKED =
            "Заблокировано, нажмите, чтобы открыть, потратив золото!";
    private static final String BAG_EMPTY = "Разблокированный";
    private static final String BAG_HAS_KEY = "Необорудованный";
    /**
     * The %d is filled in by slotTip with the level the slot needs.
     */
    private static final String SLOT_LOCKED = "Активировать, когда ваш уровень достигнет уровня %d";
    private static final String SLOT_EMPTY = "Активированный";
    private static final String SLOT_HAS_KEY = "Оборудованный";

    /**
     * Shared by mergeAll (code 8) and buyCell (verdict 3), with the open level in place of %d.
     */
    private static final String LEVEL_GATE =
            "Звездный дух активируется при достижении %d уровня!";
    /**
     * The first %d is the gold cost from WakeupPlan.cellCost, and the second is the cell count
     * from WakeupPlan.cellsToOpen.
     */
    private static final String CONFIRM_BUY_CELL =
            "Вы уверены, что хотите потратить %d золота, чтобы открыть %d слот?";
    /**
     * The first %s is the occupant's name and the second is the dragged key's name.
     */
    private static final String CONFIRM_EAT =
            "Подтвердите использование %s для поглощения %s";
    private static final String CONFIRM_MERGE_ALL =
            "Подтверждение на 1 щелчок слить рюкзак со звездным ключом";

    /**
     * Sits at index 7 of REFUSALS, so it is shown for refusal code 7.
     */
    private static final String NOTHING_TO_MERGE = "Невозможно объединить с одним звездным ключом";

    /** Названия видов ключей; индекс — тип ключа. */
    private static final String[] KEY_KINDS = {"", "Бронзовый ключ", "Серебряный ключ", "Золотой ключ"};

    /** Пояснения к отказам {@link EquipPlan}. Индекс таблицы = код отказа,
     * пустая строка — отказ без сообщения. */
    private static final String[] REFUSALS = {
            "",
            "Это гнездо ещё не открыто.",
            "Эта ячейка рюкзака не куплена.",
            "Ячейка занята.",
            "В гнездо кладут только ключи и энергию звёздного ключа.",
            "Эти два предмета не соединяются.",
            "Ключ похуже не может поглотить ключ получше — сперва снимите надетый.",
            NOTHING_TO_MERGE,
            "",
            "Не хватает серебра.",
            "Купить нельзя: не хватает серебра или места в рюкзаке ключей.",
            "Столько купить нельзя.",
    };
}
