/*
 * Runs a window for inlaying gems into party members' equipment and extracting them. Picking a
 * partner in the target list fills the equipment list, and picking an item redraws the socket grid
 * and the paged bag grid. Clicking a bag gem adds it to the pending `chosen` list, and clicking an
 * installed socket marks it as `removing`. The up button sends one inlay request per pending gem.
 * The down button checks silver and bag room, then sends a removal. Changing partner, item, bag or
 * visibility resets this selection state, and every refresh rebuilds its grid from scratch.
 */
package ru.mibevex.ft.adapters.ui.module.gem;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.forge.EquipList;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.adapters.ui.module.forge.TargetList;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GemUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.GemConfig;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GemPlan;

public final class GemInlayWindow extends PackWindow {
    private static final String PACK = "equipInlay";
    /**
     * Sprite pack holding the combine/inlay tab graphics; it is loaded alongside the window's own
     * pack and read in addTabs.
     */
    private static final String TAB_PACK = "gemcombine";
    private static final String TAB_COMBINE = "combineTab";
    private static final String TAB_INLAY = "equipTab";

    private static final float CLOSE_X = 741, CLOSE_Y = 38;
    private static final float TARGETS_X = 50, TARGETS_Y = 156;
    private static final float TARGETS_WIDTH = 151, TARGETS_HEIGHT = 336;
    private static final float EQUIPS_X = 218, EQUIPS_Y = 135;
    private static final float SOCKETS_X = 469, SOCKETS_Y = 197;
    private static final float BAG_X = 443, BAG_Y = 388;
    private static final float CURRENT_X = 558, CURRENT_Y = 131;
    /**
     * Pitch between bag cells; each cell is 46 wide, so neighbours keep a 1-pixel gap.
     */
    private static final float BAG_STEP = 47f;
    private static final int BAG_COLUMNS = 6;
    private static final int SOCKET_COLUMNS = 4;

    private static final String UP_CAPTION = "Вста-\nвить";
    private static final String DOWN_CAPTION = "Извлечь";
    private static final String HELP = "1. Инкрустация и извлечение камня удаются всегда.\n2. Извлечение камней разного уровня стоит разного серебра.\n3. В одну вещь нельзя вставить два камня одного вида.\n4. Чтобы вставить, выберите камень в списке снизу и нажмите «Вставить».\n5. Чтобы извлечь, выберите камень в гнезде и нажмите «Извлечь».";
    private static final String NO_SILVER = "Недостаточно серебра для извлечения самоцвета";
    private static final String NO_ROOM = "В сумке нет места";
    private static final String SAME_KIND = "Установить не удалось, не удается установить тот же тип самоцвета !";

    private final PartyUseCase party;
    private final GameDataRepository gameData;
    private final GemUseCase gems;
    private final Consumer<String> alert;

    private final TargetList targets;
    private final EquipList equips;
    private final Group sockets = new Group();
    private final Group bagCells = new Group();
    private final Group current = new Group();
    private final PackButton upButton;
    private final PackButton downButton;
    private final Label priceLabel;
    private final Label pageLabel;

    private Bag bag;
    private PlayerStats stats;
    /**
     * Bag gems picked for inlay but not yet sent; refreshSockets draws them as pending sockets
     * right after the installed gems, and clicking them again removes them.
     */
    private final List<Item> chosen = new ArrayList<>();
    /**
     * Installed gem selected for extraction; its cost drives priceLabel and it enables downButton.
     */
    private Item removing;
    /**
     * Zero-based bag page; refreshBag clamps it when the gem list shrinks.
     */
    private int page;
    /**
     * Role id of the last shown target, with -1 meaning none; compared in showTarget so selection
     * state is reset only when the partner actually changes.
     */
    private int selectedRole = -1;
    /**
     * Sub-type of the last shown equipment, with -1 meaning none; used like selectedRole to detect
     * a change of item.
     */
    private int selectedSlot = -1;

    public GemInlayWindow(UiSkin ui, PartyUseCase party, GameDataRepository gameData, GemUseCase gems, Consumer<String> alert, Runnable onCombine, Runnable onClose) {
        super(ui, PACK, onClose);
        this.party = party;
        this.gameData = gameData;
        this.gems = gems;
        this.alert = alert;

        usePack(TAB_PACK);
        addClose(CLOSE_X, CLOSE_Y);
        // The panel artwork is made non-touchable so clicks pass through to the controls placed
        // over it.
        place(new Image(ui.image(PACK, "panels")), "panels").setTouchable(Touchable.disabled);
        addTabs(ui, onCombine);
        PackButton help = new PackButton(ui, PACK, layout, "descBtn", false, () -> alert.accept(HELP));
        help.addListener(HudTooltip.text(ui, HELP));
        addActor(help);

        targets = new TargetList(ui, new TargetList.Listener() {
            @Override public void onTarget(ForgeTarget t) { showTarget(t); }
        }, false, TARGETS_WIDTH, TARGETS_HEIGHT, gameData);
        put(targets, TARGETS_X, TARGETS_Y, TARGETS_WIDTH, TARGETS_HEIGHT);

        equips = new EquipList(ui, gameData, new EquipList.Listener() {
            @Override public void onEquip(Item e) { showEquip(e); }
        });
        // The socket group is 4 columns by 2 rows of 56-pixel cells, which is the 8 sockets
        // refreshSockets draws; the bag group is 6 by 2 cells of BAG_STEP, which is 12 gems per
        // page.
        put(equips, EQUIPS_X, EQUIPS_Y, 200, 318);
        put(sockets, 465, 192, 56 * SOCKET_COLUMNS, 56 * 2);
        put(bagCells, BAG_X, BAG_Y, BAG_STEP * BAG_COLUMNS, BAG_STEP * 2);
        put(current, CURRENT_X, CURRENT_Y, 46, 46);

        upButton = new PackButton(ui, PACK, layout, "upBtn", false, () -> inlayChosen());
        addActor(upButton);
        caption(ui, UP_CAPTION, "upBtn", Align.center);
        downButton = new PackButton(ui, PACK, layout, "downBtn", false, () -> removeSelected());
        addActor(downButton);
        caption(ui, DOWN_CAPTION, "downBtn", Align.center);
        addActor(new PackButton(ui, PACK, layout, "lastBtn", false, () -> turnPage(-1)));
        addActor(new PackButton(ui, PACK, layout, "nextBtn", false, () -> turnPage(1)));
        priceLabel = label(ui, "needMoneyTxt", Align.left);
        pageLabel = label(ui, "pageTxt", Align.center);

        // Draws the empty grids once so the window has its cells before any bag or partner data
        // arrives.
        refreshSockets();
        refreshBag();
    }

    /**
     * Null partners are skipped. The target list receives an empty second list and index 0.
     */
    public void showParty(List<Partner> roster) {
        List<ForgeTarget> list = new ArrayList<>();
        if (roster != null) {
            for (Partner p : roster) if (p != null) list.add(ForgeTarget.of(p, PartnerPlaque.displayName(p)));
        }
        targets.show(list, new ArrayList<>(), 0);
    }

    public void showBag(Bag b) {
        // Only bags of type 0 are handled; any other type is ignored, leaving the current bag and
        // picks in place.
        if (b == null || b.type() != 0) return;
        bag = b;
        // Pending picks refer to items of the previous bag contents, so they are dropped before
        // redrawing.
        chosen.clear();
        refreshSockets();
        refreshBag();
    }

    public void showStats(PlayerStats s) {
        stats = s;
    }

    /**
     * Reopening the window starts from the first bag page with no pending or extraction selection.
     */
    public void onShown() {
        chosen.clear();
        removing = null;
        page = 0;
        refreshSockets();
        refreshBag();
    }

    public void onInlayChanged() {
        chosen.clear();
        removing = null;
        // Reloads the partner list from the use case so the equipment shown reflects the changed
        // inlay state.
        showParty(party.partners());
        refreshSockets();
        refreshBag();
    }

    private void addTabs(UiSkin ui, Runnable onCombine) {
        UiLayout pack = ui.layout(TAB_PACK);
        UiLayout.Sprite combine = pack.sprite(TAB_COMBINE);
        PackButton combineTab = new PackButton(ui, TAB_PACK, TAB_COMBINE, combine.frames(), false, onCombine);
        // The combine tab is positioned from this window's layout plus the sprite's offset; the y
        // offset is subtracted, unlike x.
        combineTab.setBounds(Math.round(layout.x(TAB_COMBINE) + combine.offsetX()), Math.round(layout.y(TAB_COMBINE) - combine.offsetY()), combine.width(), combine.height());
        addActor(combineTab);
        UiLayout.Sprite inlay = pack.sprite(TAB_INLAY);
        // The inlay tab is the active one, so it is a static non-touchable "-down" image, not a
        // button.
        Image current = new Image(ui.image(TAB_PACK, TAB_INLAY + "-down"));
        current.setTouchable(Touchable.disabled);
        current.setBounds(Math.round(layout.x("inlayTab")), Math.round(layout.y("inlayTab")), inlay.width(), inlay.height());
        addActor(current);
    }

    private Label caption(UiSkin ui, String text, String element, int halign) {
        Label l = new GlowLabel(text, ui.skin(), "default");
        l.setAlignment(halign);
        l.setWrap(true);
        l.setTouchable(Touchable.disabled);
        // Converts the layout's top-based y into the bottom-based y that put expects. For example,
        // in a 500-high layout an element at y 400 with height 40 lands at 60.
        put(l, layout.x(element), layout.height() - layout.y(element) - layout.height(element), layout.width(element), layout.height(element));
        return l;
    }

    private Label label(UiSkin ui, String element, int halign) {
        Label l = new GlowLabel("", ui.skin(), "default");
        // Text is bottom-aligned in addition to the requested horizontal alignment.
        l.setAlignment(halign | Align.bottom);
        l.setTouchable(Touchable.disabled);
        place(l, element);
        return l;
    }

    private void showTarget(ForgeTarget target) {
        int id = target == null ? -1 : target.roleId();
        // Re-selecting the same partner keeps pending picks; any other partner, or none, clears
        // them.
        if (id != selectedRole) {
            selectedRole = id;
            chosen.clear();
            removing = null;
        }
        // A null target clears the equipment list.
        equips.show(target == null ? null : target.equips());
    }

    private void showEquip(Item item) {
        // Equipment is identified by sub-type, which is also the slot sent to the gem use case.
        int slot = item == null ? -1 : item.subType();
        if (slot != selectedSlot) {
            selectedSlot = slot;
            chosen.clear();
            removing = null;
        }
        refreshSockets();
        refreshBag();
    }

    private Item equip() {
        return equips.selected();
    }

    /**
     * Price, button states and the current-item cell are updated before the null-equipment return,
     * so clearing the selection also empties the sockets and disables both buttons.
     */
    private void refreshSockets() {
        sockets.clearChildren();
        if (removing == null) CurrencyLabels.clear(priceLabel);
        else CurrencyLabels.set(priceLabel, removeCost(removing), ui);
        upButton.setDisabled(chosen.isEmpty());
        downButton.setDisabled(removing == null);

        Item equip = equip();
        showCurrent(equip);
        if (equip == null) return;
        // an item shows at most eight gem sockets
        int open = Math.min(equip.gemSlots(), 8);
        int[] installed = equip.gems() == null ? new int[0] : equip.gems();
        // All 8 sockets are always drawn, with only the first `open` ones open. Installed gems
        // fill indices from 0, and pending picks follow. For example, with 2 installed and 1
        // chosen, sockets 0–1 show installed gems, socket 2 shows the pending pick, and 3–7 are
        // empty.
        for (int i = 0; i < 8; i++) {
            Item content = null;
            boolean pending = false;
            if (i < installed.length) {
                content = gemItem(installed[i]);
            } else if (i - installed.length < chosen.size()) {
                content = chosen.get(i - installed.length);
                pending = true;
            }
            sockets.addActor(socket(i, i < open, content, pending));
        }
    }

    private GemSocket socket(int index, boolean open, Item content, boolean pending) {
        // Only an installed (non-pending) gem whose item id matches `removing` is highlighted, so
        // every copy of the same gem kind in the item would highlight together.
        boolean selected = !pending && content != null && removing != null && removing.itemId() == content.itemId();
        GemSocket cell = new GemSocket(ui, PACK, gameData, open, content, pending, selected, () -> clickSocket(content, pending));
        // Fills rows top-down in a 112-high group. For example, index 5 goes to x 56 (column 1)
        // and y 112 − 2·56 = 0, which is the bottom row.
        cell.setPosition(index % SOCKET_COLUMNS * 56, sockets.getHeight() - (index / SOCKET_COLUMNS + 1) * 56);
        return cell;
    }

    private void clickSocket(Item content, boolean pending) {
        if (content == null) return;
        if (pending) {
            // A pending pick is dropped, and the bag is redrawn so its cell loses the chosen mark;
            // an installed gem only changes the extraction selection.
            chosen.remove(content);
            refreshSockets();
            refreshBag();
        } else {
            removing = content;
            refreshSockets();
        }
    }

    private void refreshBag() {
        bagCells.clearChildren();
        // Gems are paged in the order GemPlan ranks them.
        List<Item> list = GemPlan.gemsInBagByRank(bag, gemTable());
        // twelve bag gems per page
        int pages = Math.max(1, (list.size() + 12 - 1) / 12);
        if (page >= pages) page = pages - 1;
        pageLabel.setText((page + 1) + "/" + pages);
        for (int i = 0; i < 12; i++) {
            int index = page * 12 + i;
            Item gem = index < list.size() ? list.get(index) : null;
            GemCell cell = new GemCell(ui, gameData, gem, chosen.contains(gem), () -> clickBag(gem));
            // Six cells per row, top row first: i = 7 gives x 47 and y 94 − 47 − 46 = 1.
            cell.setBounds(i % BAG_COLUMNS * BAG_STEP, bagCells.getHeight() - i / BAG_COLUMNS * BAG_STEP - 46, 46, 46);
            bagCells.addActor(cell);
        }
    }

    private void clickBag(Item gem) {
        if (gem == null) return;
        // Clicking an already chosen gem toggles it off without any checks.
        if (chosen.contains(gem)) {
            chosen.remove(gem);
            refreshSockets();
            refreshBag();
            return;
        }
        Item equip = equip();
        if (equip == null) return;
        List<Integer> chosenKinds = new ArrayList<>();
        for (Item it : chosen) chosenKinds.add(it.subType());
        int[] installed = installedKinds(equip);
        // A gem is refused if its sub-type matches an installed gem or another pending pick,
        // matching the rule that one item cannot hold two gems of the same kind.
        if (GemPlan.hasSubType(installed, gem.subType()) || chosenKinds.contains(gem.subType())) {
            alert.accept(SAME_KIND);
            return;
        }
        // Further limits are left to GemPlan.canInlay; when it refuses, the click is silently
        // ignored.
        if (GemPlan.canInlay(equip, installed, chosenKinds, gem.subType())) {
            chosen.add(gem);
            refreshSockets();
            refreshBag();
        }
    }

    private int[] installedKinds(Item equip) {
        // Returns kinds in the same order as the item's gem ids, with -1 for a gem without a
        // resolved item.
        int[] ids = equip.gems() == null ? new int[0] : equip.gems();
        int[] kinds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Item gem = gemItem(ids[i]);
            kinds[i] = gem == null ? -1 : gem.subType();
        }
        return kinds;
    }

    private void inlayChosen() {
        Item equip = equip();
        ForgeTarget target = targets.selected();
        if (equip == null || target == null || chosen.isEmpty()) return;
        // One inlay request is sent per pending gem, using its bag position, while iterating over
        // a copy of the list. The list is then cleared without waiting for any result.
        for (Item gem : new ArrayList<>(chosen)) {
            gems.inlay(target.roleId(), equip.subType(), gem.position());
        }
        chosen.clear();
        refreshSockets();
        refreshBag();
    }

    private void removeSelected() {
        Item equip = equip();
        ForgeTarget target = targets.selected();
        if (equip == null || target == null || removing == null) return;
        long cost = removeCost(removing);
        // The silver check runs only once stats have arrived, and the bag-room check only once a
        // bag has arrived; otherwise the request is sent unchecked.
        if (stats != null && !GemPlan.affordable(silver(), cost)) {
            alert.accept(NO_SILVER);
            return;
        }
        if (bag != null && GemPlan.freeBagSlots(bag) <= 0) {
            alert.accept(NO_ROOM);
            return;
        }
        gems.remove(target.roleId(), equip.subType(), removing.itemId());
        removing = null;
        refreshSockets();
    }

    private void turnPage(int delta) {
        // Recomputes the page count from the current bag, so paging stays within range even after
        // the bag changes.
        int pages = Math.max(1, (GemPlan.gemsInBagByRank(bag, gemTable()).size() + 12 - 1) / 12);
        int next = page + delta;
        if (next < 0 || next >= pages) return;
        page = next;
        refreshBag();
    }

    private void showCurrent(Item equip) {
        current.clearChildren();
        // Shows the selected equipment in a non-clickable cell; a null item is passed through as
        // is.
        GemCell cell = new GemCell(ui, gameData, equip, false, null);
        cell.setBounds(0, 0, 46, 46);
        current.addActor(cell);
    }

    private long removeCost(Item gem) {
        GemConfig cfg = gemConfig(gem);
        // A gem without configuration costs 0 to extract.
        return cfg == null ? 0 : cfg.removeCost();
    }

    private long silver() {
        return stats == null ? 0 : stats.silver();
    }

    private GemConfig gemConfig(Item gem) {
        return gem == null ? null : gameData.gem(gem.itemId());
    }

    private Item gemItem(int itemId) {
        // Wraps a bare item id in an Item carrying its game data, so installed gems render through
        // the same socket cells as bag gems and can be compared by itemId.
        return new Item(-1, itemId, 1, 0, 0, new int[0], new int[0], 0, gameData.item(itemId));
    }

    private GemPlan.GemTable gemTable() {
        // Adapts the repository's gem lookup to the table interface GemPlan expects.
        return new GemPlan.GemTable() {
            @Override public GemConfig gem(int itemId) { return gameData.gem(itemId); }
        };
    }
}
