/*
 * Shows a magic-stone window with a partner roster, the selected partner's four stone slots with
 * upgrade buttons, and a paged bag of stones, and sends clicks and drags to MagicUseCase. The
 * public show methods store new data and call rebuild, which redraws the roster, plaque, slots and
 * bag; showStats redraws only the slots. The bag's ten holder groups are created once and their
 * tiles are replaced on each bag rebuild, while slot cells are recreated each time. The drag hit
 * tests read the slotCells and cells arrays, so those must match the latest rebuild. Upgrade,
 * equip, swap, unequip and destroy only call the use case; the window does not redraw afterwards,
 * and new data arrives through the show methods.
 */
package ru.mibevex.ft.adapters.ui.module.magic;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartnerGrid;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTile;
import ru.mibevex.ft.adapters.ui.module.tab.ContextMenu;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MagicUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.StoneOrder;

/**
 * Окно магии: постраничный рюкзак камней, выбор бойца, 4 слота камней у бойца,
 * улучшение камней и перетаскивание между слотами и рюкзаком.
 */
@SuppressWarnings("java:S1192")
public final class MagicWindow extends PackWindow {

    /**
     * Pack name passed to the superclass, to every PackButton and to image lookups, so all art
     * comes from this one pack.
     */
    public static final String PACK = "player_magic";

    // Рюкзак: 2 колонки x 5 рядов = 10 камней на страницу.
    private static final int BAG_COLUMNS = 2;
    private static final int BAG_ROWS = 5;
    /**
     * With 46-pixel tiles, a step of 62 leaves a 16-pixel gap between the two columns.
     */
    private static final float BAG_STEP_X = 62f;
    /**
     * A step of 55 leaves a 9-pixel gap between rows.
     */
    private static final float BAG_STEP_Y = 55f;
    private static final float BAG_X = 655f;
    private static final float BAG_Y = 205f;
    /**
     * Must equal BAG_COLUMNS * BAG_ROWS (2 * 5 = 10), because buildBagCells places PAGE_SIZE
     * holders by column and row; a larger value would put the extra rows below the grid at
     * negative y.
     */
    private static final int PAGE_SIZE = 10;
    // 4 слота камней: начало (265,157), шаг 80, у 4-го слота дополнительный отступ 10.
    private static final float SLOTS_X = 265f;
    private static final float SLOTS_Y = 157f;
    private static final float SLOT_STEP = 80f;
    /**
     * Example: slot 3 sits at y = 157 + 3 * 80 + 10 = 407, while slot 2 sits at 317.
     */
    private static final float ULTIMATE_GAP = 10f;

    /** Нет слота — камень из рюкзака. */
    private static final int FROM_BAG = -1;
    /** Минимум кристаллов для улучшения. */
    private static final int MIN_CRYSTALS = 5;

    private final UiSkin ui;
    private final Group stageRoot;
    private final MagicUseCase magic;
    private final PartyUseCase party;
    private final GameDataRepository gameData;
    /**
     * Shared drag controller; the constructor registers this window's sources and targets on it
     * once.
     */
    private final DragAndDrop drag;
    /**
     * Used only by destroy, which asks before calling magic.destroy.
     */
    private final ConfirmWindow.Ask confirm;

    private final Button closeButton;
    private final PartnerGrid roster;
    private final PartnerPlaque plaque;
    private final Label pageLabel;
    private final Label crystalLabel;
    private final PackButton magicTab;
    private final PackButton ultimateTab;
    private final PackButton fusionTab;
    private final PackButton runesTab;
    /** Слоты и рюкзак — отдельные группы. */
    private final Group slots = new Group();
    private final Group bag = new Group();

    /**
     * Replaced by showParty and kept as given; rebuild passes it to the roster.
     */
    private List<Partner> partners = new ArrayList<>();
    private List<MagicStone> stones = new ArrayList<>();
    /**
     * View into the ordered list built by the last rebuildBag; index i matches bag holder i and
     * cells[i].
     */
    private List<MagicStone> page = new ArrayList<>();
    /**
     * Index i is the tile inside bag holder i. rebuildBag fills every entry, including empty
     * tiles, so after construction no entry is null.
     */
    private final StoneCell[] cells = new StoneCell[PAGE_SIZE];
    private final MagicSlotCell[] slotCells = new MagicSlotCell[4];

    /**
     * 0 is the magic tab and 1 is the ultimate tab. The value is passed to StoneOrder.forPartner
     * to choose which stones the bag lists.
     */
    private int tab;
    private int pageIndex;
    /**
     * Shown as the rank only when the selected partner is the hero; stays 0 until showFameRank is
     * called.
     */
    private int fameRank;
    /**
     * Stays 0 until showStats is called, so no upgrade button is enabled before stats arrive.
     */
    private int crystals;

    public MagicWindow(UiSkin ui, Group stageRoot, MagicUseCase magic, PartyUseCase party,
                       GameDataRepository gameData, DragAndDrop drag, ConfirmWindow.Ask confirm,
                       Runnable onForge, Runnable onRunes, Runnable onClose) {
        super(ui, PACK, onClose);
        this.ui = ui;
        this.stageRoot = stageRoot;
        this.magic = magic;
        this.party = party;
        this.gameData = gameData;
        this.drag = drag;
        this.confirm = confirm;

        // The close button is kept so closeButton() can return it.
        closeButton = addClose(CLOSE_X, CLOSE_Y);

        // Селектор бойца.
        roster = new PartnerGrid(ui, party, gameData);
        put(roster, ROSTER_X, ROSTER_Y, ROSTER_WIDTH, ROSTER_HEIGHT);

        // Плашка текущего бойца.
        plaque = new PartnerPlaque(ui);
        put(plaque, PLAQUE_X, PLAQUE_Y, plaque.getWidth(), plaque.getHeight());

        pageLabel = field("pageTxt", Align.center);
        crystalLabel = new GlowLabel("0", ui.skin(), "yellow");
        crystalLabel.setAlignment(Align.left);
        crystalLabel.setTouchable(Touchable.disabled);
        put(crystalLabel, CRYSTAL_X, CRYSTAL_Y, CRYSTAL_WIDTH, 16f);

        // Slots and bag are added before the tab and page buttons, so the buttons are drawn above
        // them.
        addActor(slots);
        addActor(bag);

        // Вкладки магии и ауры — радиогруппа, выбрана всегда одна.
        magicTab = new PackButton(ui, PACK, layout, "magicBtn", true, () -> selectTab(0));
        ultimateTab = new PackButton(ui, PACK, layout, "aoBtn", true, () -> selectTab(1));
        magicTab.setName("magicBtn");
        ultimateTab.setName("aoBtn");
        addActor(magicTab);
        addActor(ultimateTab);
        // The radio group lets only one of the two tabs be checked; tab starts at 0, the magic
        // tab.
        ButtonGroup<PackButton> tabGroup = new ButtonGroup<>();
        tabGroup.add(magicTab);
        tabGroup.add(ultimateTab);
        // Заголовок magicHeader.
        Image magicHeader = new Image(ui.image(PACK, "magicHeader"));
        magicHeader.setTouchable(Touchable.disabled);
        place(magicHeader, "magicHeader");
        // The fusion and runes tabs are plain buttons that run the caller's callbacks instead of
        // switching tab.
        fusionTab = new PackButton(ui, PACK, layout, "aoFuseBtn", false, onForge);
        runesTab = new PackButton(ui, PACK, layout, "bigFuseBtn", false, onRunes);
        runesTab.setName("bigFuseBtn");
        addActor(fusionTab);
        addActor(runesTab);
        // Page buttons pass -1 or +1 with no bounds check; rebuildBag clamps the index.
        addActor(new PackButton(ui, PACK, layout, "lastBtn", false, () -> turnPage(-1)));
        addActor(new PackButton(ui, PACK, layout, "nextBtn", false, () -> turnPage(1)));

        // Must run before rebuild, because rebuildBag casts bag.getChild(i) for every i below
        // PAGE_SIZE and fails if the holders are missing.
        buildBagCells();
        addDragSources();
        addDragTargets();

        // The first data comes straight from the use cases, so the window has content before any
        // show call.
        partners = party.partners();
        stones = magic.stones();
        rebuild();
    }

    // --- Публичные точки входа ---

    public void showParty(List<Partner> partners) {
        // A null list becomes an empty one, so rebuild never has to handle null.
        this.partners = partners == null ? new ArrayList<>() : partners;
        rebuild();
    }

    /** Камни рюкзака; bagSize не используется. */
    public void showBag(List<MagicStone> stones, int bagSize) {
        // A null list becomes empty, and the bag then shows one page with "1/1".
        this.stones = stones == null ? new ArrayList<>() : stones;
        rebuild();
    }

    public void showFameRank(int rank) {
        // Only the hero's plaque uses this value, but the whole window is rebuilt.
        this.fameRank = rank;
        rebuild();
    }

    public void showStats(PlayerStats stats) {
        crystals = stats == null ? 0 : stats.crystal();
        crystalLabel.setText(String.valueOf(crystals));
        // Only the slots depend on crystals, so the bag is not rebuilt.
        rebuildSlots();
    }

    // --- Сборка ---

    private void rebuild() {
        // The selected partner is read from the party use case on each rebuild rather than stored
        // here, so the roster, plaque, slots and bag all follow the same selection.
        Partner fighter = party.selected();
        JobRates job = fighter == null ? null : gameData.jobRates(fighter.job());

        roster.show(partners, fighter);

        if (fighter == null)
            plaque.show(null, 0, "");
        else {
            // Ранг: у самого героя — ранг славы, у остальных — из конфига бойца.
            int rank = fighter.self() ? fameRank
                    : (fighter.config() != null ? fighter.config().rank() : 0);
            plaque.show(fighter, rank, job == null ? "" : job.name());
        }

        rebuildSlots();
        rebuildBag();
    }

    /**
     * Slot cells are recreated on each call. Tooltips are detached from the old sockets first, so
     * the discarded cells do not keep them.
     */
    private void rebuildSlots() {
        // Снять подсказки с прежних слотов.
        for (MagicSlotCell cell : slotCells)
            if (cell != null) MagicStoneTooltip.detach(cell.socket());
        slots.clearChildren();
        Partner partner = party.selected();
        for (int i = 0; i < 4; i++) {
            final int slot = i;
            MagicStone stone = partner == null ? null : partner.magicAt(slot);
            // The button is offered only with at least MIN_CRYSTALS crystals and a stone level
            // below the selected partner's level, the rule upgrade checks. If there are no stats,
            // crystals are 0, so no upgrade is offered.
            boolean canUpgrade = stone != null && crystals >= MIN_CRYSTALS && stone.level() < partner.level();
            MagicSlotCell cell = new MagicSlotCell(ui, gameData, PACK, slot, stone, canUpgrade,
                    crystals, partner == null ? 0 : partner.level(), () -> upgrade(slot));
            float y = SLOTS_Y + slot * SLOT_STEP + (slot == 3 ? ULTIMATE_GAP : 0f);
            // Layout y is measured from the top, and scene2d y from the bottom. For a cell 60
            // pixels high in a 500-pixel window, slot 1 at y 237 lands at 500 - 237 - 60 = 203,
            // rounded to whole pixels.
            cell.setPosition(Math.round(SLOTS_X), Math.round(getHeight() - y - cell.getHeight()));
            slots.addActor(cell);
            slotCells[slot] = cell;
        }
    }

    private void buildBagCells() {
        // Width = 62 * 1 + 46 = 108 and height = 55 * 4 + 46 = 266, which spans the outer edges of
        // the tile grid.
        float w = BAG_STEP_X * (BAG_COLUMNS - 1) + 46f;
        float h = BAG_STEP_Y * (BAG_ROWS - 1) + 46f;
        // Uses the window height at construction; the bag group is never repositioned later.
        bag.setBounds(Math.round(BAG_X), Math.round(getHeight() - BAG_Y - h), w, h);

        for (int i = 0; i < PAGE_SIZE; i++) {
            int col = i % BAG_COLUMNS;
            int row = i / BAG_COLUMNS;
            Group cell = new Group();
            cell.setBounds(Math.round(col * BAG_STEP_X),
                    Math.round((BAG_ROWS - 1 - row) * BAG_STEP_Y), 46f, 46f);
            bag.addActor(cell);
        }
    }

    private void rebuildBag() {
        Partner fighter = party.selected();
        // Without a selected partner the job is -1 and the level is 0, which go to StoneOrder as
        // they are.
        int job = fighter == null ? -1 : fighter.job();
        int partnerLevel = fighter == null ? 0 : fighter.level();

        List<MagicStone> ordered = StoneOrder.forPartner(stones, tab, job, partnerLevel);
        // Ceiling division with at least one page. Example: 23 stones give (23 + 9) / 10 = 3
        // pages, and 0 stones give 1.
        int pages = Math.max(1, (ordered.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the index after turnPage or a shrinking list. Example: on page 2 of 3, pressing
        // next gives 3, which becomes 2.
        if (pageIndex >= pages) pageIndex = pages - 1;
        if (pageIndex < 0) pageIndex = 0;
        // Both bounds are capped by the list size, so the last page can be short and an empty list
        // gives an empty sublist.
        page = ordered.subList(
                Math.min(pageIndex * PAGE_SIZE, ordered.size()),
                Math.min((pageIndex + 1) * PAGE_SIZE, ordered.size()));
        pageLabel.setText((pageIndex + 1) + "/" + pages);

        for (int i = 0; i < PAGE_SIZE; i++) {
            Group cell = (Group) bag.getChild(i);
            MagicStoneTooltip.detach(cells[i]); // снять подсказку с уходящей плитки
            cell.clearChildren();
            // Empty positions still get a StoneCell with a null stone, so cells stays fully
            // filled; addBagMenu and the drag source skip such tiles.
            MagicStone stone = i < page.size() ? page.get(i) : null;
            // fits decides whether the tile can be dragged and whether bagCellFor may pick it.
            boolean fits = stone != null && StoneOrder.fits(stone, job, partnerLevel);
            StoneCell view = new StoneCell(ui, gameData, stone, fits);
            view.setSize(46f, 46f);
            cell.addActor(view);
            cells[i] = view;
            addBagMenu(view);
        }
    }

    /**
     * Блокировки вкладок: серый шейдер и текст блокировки. Вкладка ауры блокируется вместе со
     * слиянием; при такой блокировке выбирается вкладка магии.
     */
    public void refreshTabLocks(ShaderProgram gray, String fusionLock, String runeLock) {
        fusionTab.setGrayShader(gray);
        runesTab.setGrayShader(gray);
        ultimateTab.setGrayShader(gray);
        fusionTab.setLocked(fusionLock);
        runesTab.setLocked(runeLock);
        ultimateTab.setLocked(fusionLock);
        // A non-null fusion lock forces tab 0; if tab 0 is already selected, selectTab returns at
        // once.
        if (fusionLock != null) selectTab(0);
    }

    // --- Поведение ---

    private void selectTab(int which) {
        // The early return also keeps the current page when the same tab is pressed again.
        if (tab == which) return;              // уже выбрана
        tab = which;
        pageIndex = 0;
        // Checks the button in code as well, so the radio group matches when the switch comes from
        // refreshTabLocks and not from a click.
        if (which == 0) magicTab.setChecked(true);
        else ultimateTab.setChecked(true);
        rebuildBag();
    }

    private void turnPage(int delta) {
        pageIndex += delta;
        rebuildBag();
    }

    /**
     * Reads the partner and stone again when clicked and applies the same level rule as
     * rebuildSlots before calling the use case.
     */
    private void upgrade(int slot) {
        Partner partner = party.selected();
        if (partner == null) return;
        MagicStone stone = partner.magicAt(slot);
        if (stone == null || stone.level() >= partner.level()) return;
        magic.upgrade(partner.roleId(), slot);
    }

    // --- Перетаскивание: слот ↔ рюкзак ---

    private void addDragSources() {
        drag.addSource(new DragAndDrop.Source(slots) {
            // x and y are local to the slots group, which is the same space as the slot cell
            // positions that slotAt compares against.
            @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                int slot = slotAt(x, y);
                Partner partner = party.selected();
                MagicStone stone = partner != null && slot >= 0 ? partner.magicAt(slot) : null;
                // Returning null cancels the drag when there is no partner, the point is not over
                // a slot, or the slot is empty.
                return stone == null ? null : payload(stone, slot);
            }
        });
        drag.addSource(new DragAndDrop.Source(bag) {
            @Override public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                StoneCell cell = bagCellAt(x, y);
                // Empty tiles and stones that do not fit the selected partner cannot be dragged.
                if (cell == null || cell.stone() == null || !cell.fits()) return null;
                return payload(cell.stone(), FROM_BAG);
            }
        });
    }

    /** Клик по камню в рюкзаке — меню с пунктом «Уничтожить». */
    private void addBagMenu(StoneCell cell) {
        // Empty tiles get no menu. Each rebuild adds the listener to a new tile, so listeners do
        // not pile up on one actor.
        if (cell.stone() == null) return;
        cell.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                List<ContextMenu.Entry> entries = ContextMenu.entries();
                entries.add(new ContextMenu.Entry("Уничтожить", () -> destroy(cell.stone())));
                ContextMenu.show(ui, stageRoot, event.getStageX(), event.getStageY(), entries);
            }
        });
    }

    private void destroy(MagicStone stone) {
        // The position is captured before the question is shown, so the confirmed action uses the
        // stone that was clicked.
        final int position = stone.position();
        confirm.ask(DESTROY_QUESTION, () -> magic.destroy(position));
    }

    private DragAndDrop.Payload payload(MagicStone stone, int fromSlot) {
        DragAndDrop.Payload payload = new DragAndDrop.Payload();
        payload.setObject(new Cargo(stone, fromSlot));
        Drawable icon = ui.icon("skill", stone.icon());
        Widget drawn;
        // When the skill icon is missing, the stone name is used as a text preview.
        if (icon == null) {
            Label fallback = new Label(stone.name(), ui.skin(), "default");
            fallback.pack();
            drawn = fallback;
        } else {
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            image.setSize(DRAG_ICON, DRAG_ICON);
            drawn = image;
        }
        drawn.setTouchable(Touchable.disabled); // превью не перехватывает ввод
        payload.setDragActor(drawn);
        return payload;
    }

    private void addDragTargets() {
        drag.addTarget(new DragAndDrop.Target(slots) {
            @Override public boolean drag(DragAndDrop.Source s, DragAndDrop.Payload p, float x, float y, int ptr) {
                // Accepts the drag only while the pointer is over a slot cell.
                return slotAt(x, y) >= 0;
            }

            @Override public void drop(DragAndDrop.Source s, DragAndDrop.Payload p, float x, float y, int ptr) {
                int slot = slotAt(x, y);
                // Checked again on drop because the pointer can end between cells.
                if (slot < 0) return;
                onDropToSlot((Cargo) p.getObject(), slot);
            }
        });
        drag.addTarget(new DragAndDrop.Target(bag) {
            @Override public boolean drag(DragAndDrop.Source s, DragAndDrop.Payload p, float x, float y, int ptr) {
                // Only stones taken from a slot can be dropped on the bag; a drag from the bag to
                // the bag is refused.
                return ((Cargo) p.getObject()).fromSlot != FROM_BAG;
            }

            @Override public void drop(DragAndDrop.Source s, DragAndDrop.Payload p, float x, float y, int ptr) {
                Cargo cargo = (Cargo) p.getObject();
                if (cargo.fromSlot != FROM_BAG) unequip(cargo.fromSlot);
            }
        });
    }

    private void onDropToSlot(Cargo cargo, int slot) {
        Partner partner = party.selected();
        if (partner == null || cargo == null || cargo.stone == null) return;
        // A drag from slot to slot becomes a swap, and dropping on the same slot does nothing.
        if (cargo.fromSlot != FROM_BAG) {
            if (cargo.fromSlot != slot) magic.swap(partner.roleId(), cargo.fromSlot, slot);
            return;
        }
        // A drag from the bag first asks the use case for a reason the stone cannot go in that
        // slot; any non-null reason drops it with no message.
        String issue = magic.whyCannotEquip(partner, cargo.stone, slot);
        if (issue != null) return;
        magic.equip(partner.roleId(), cargo.stone.position(), slot);
    }

    private void unequip(int slot) {
        Partner partner = party.selected();
        // Does nothing without a partner or when the slot is already empty.
        if (partner == null || partner.magicAt(slot) == null) return;
        magic.unequip(partner.roleId(), slot);
    }

    /**
     * Edges are inclusive, and the first cell containing the point wins; -1 means no slot.
     */
    private int slotAt(float stageX, float stageY) {
        for (int i = 0; i < slotCells.length; i++) {
            MagicSlotCell cell = slotCells[i];
            if (cell == null) continue;
            if (stageX >= cell.getX() && stageX <= cell.getX() + cell.getWidth()
                    && stageY >= cell.getY() && stageY <= cell.getY() + cell.getHeight()) return i;
        }
        return -1;
    }

    /**
     * Tests the fixed holder bounds in bag-local space and returns the tile inside, which may hold
     * no stone.
     */
    private StoneCell bagCellAt(float stageX, float stageY) {
        for (int i = 0; i < PAGE_SIZE; i++) {
            Actor holder = bag.getChild(i);
            if (stageX >= holder.getX() && stageX <= holder.getX() + holder.getWidth()
                    && stageY >= holder.getY() && stageY <= holder.getY() + holder.getHeight())
                return cells[i];
        }
        return null;
    }

    // --- Доступ к элементам окна ---

    public Actor closeButton() {
        return closeButton;
    }

    /** Плитка самого героя в списке бойцов. */
    public Actor heroTile() {
        // Searches only the direct children of the roster's actor and returns null if that actor
        // is not a Group.
        Actor tree = roster.getActor();
        if (!(tree instanceof Group)) return null;
        Group group = (Group) tree;
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor child = group.getChild(i);
            if (child instanceof PartnerTile) {
                Partner partner = ((PartnerTile) child).partner();
                if (partner != null && partner.self()) return child;
            }
        }
        return null;
    }

    public Actor fusionTab() {
        return fusionTab;
    }

    public Actor ultimateTab() {
        return ultimateTab;
    }

    public Actor slotSocket(int slot) {
        // An index outside 0 to 3 returns null instead of throwing.
        MagicSlotCell cell = slot >= 0 && slot < slotCells.length ? slotCells[slot] : null;
        return cell == null ? null : cell.socket();
    }

    public Actor slotUpgradeButton(int slot) {
        MagicSlotCell cell = slot >= 0 && slot < slotCells.length ? slotCells[slot] : null;
        return cell == null ? null : cell.upgradeButton();
    }

    /** Первая ячейка рюкзака с камнем, подходящим для слота, иначе первая ячейка. */
    public Actor bagCellFor(int slot) {
        // Returns a holder Group, not its StoneCell. The fallback is holder 0 even when it is
        // empty or does not fit.
        if (bag.getChildren().size == 0) return null;
        Partner partner = party.selected();
        int visibleCells = Math.min(PAGE_SIZE, bag.getChildren().size);
        for (int i = 0; i < visibleCells; i++) {
            StoneCell cell = cells[i];
            if (cell != null && cell.stone() != null && cell.fits()
                    && magic.whyCannotEquip(partner, cell.stone(), slot) == null)
                return bag.getChild(i);
        }
        return bag.getChild(0);
    }

    public Partner shownFighter() {
        // Returns the live selection from the party use case, which is the same source rebuild
        // uses.
        return party.selected();
    }

    /** Текстовое поле окна, размещённое по элементу раскладки. */
    private Label field(String elementId, int align) {
        Label label = new Label("", ui.skin(), "gray");
        // The given horizontal alignment is always combined with bottom alignment.
        label.setAlignment(align | Align.bottom);
        label.setTouchable(Touchable.disabled);
        place(label, elementId);
        return label;
    }

    /** Полезная нагрузка drag: камень + источник (слот или рюкзак). */
    private static final class Cargo {
        final MagicStone stone;
        /**
         * 0 to 3 for a stone taken from a slot, or FROM_BAG for one taken from the bag.
         */
        final int fromSlot;

        Cargo(MagicStone stone, int fromSlot) {
            this.stone = stone;
            this.fromSlot = fromSlot;
        }
    }

    // Геометрия в пикселях макета.
    private static final float CLOSE_X = 789f;
    private static final float CLOSE_Y = 38f;

    private static final float ROSTER_X = 52f;
    private static final float ROSTER_Y = 148f;
    private static final float ROSTER_WIDTH = 210f;
    private static final float ROSTER_HEIGHT = 330f;

    private static final float PLAQUE_X = 270f;
    private static final float PLAQUE_Y = 105f;

    private static final float CRYSTAL_X = 150f;
    private static final float CRYSTAL_Y = 77f;
    private static final float CRYSTAL_WIDTH = 140f;

    private static final float DRAG_ICON = 40f;     // превью под курсором

    /**
     * The question passed to confirm.ask before a stone is destroyed.
     */
    private static final String DESTROY_QUESTION = "Точно уничтожить этот магический камень?";
}
