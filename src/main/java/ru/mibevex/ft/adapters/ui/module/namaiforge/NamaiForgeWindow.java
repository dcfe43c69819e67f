/*
 * Builds a Namai forge window. It lists the party's partners, the chosen partner's Namai equipment
 * and the upgrade quote for one item, and it hands the forge request to an Actions callback.
 * showParty and showBag feed in data. A selection change rebuilds the roster or equipment list,
 * tells Actions through selectCurrent and redraws through refresh. execute pins the target and
 * quote and locks the window until onStateChanged finds nothing pending and no animation, or until
 * the effect started by startAnimation finishes. While locked, input is swallowed and incoming
 * party or bag data is only flagged for a later refresh.
 */
package ru.mibevex.ft.adapters.ui.module.namaiforge;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.NamaiForgePlan;

public final class NamaiForgeWindow extends PackWindow implements Disposable {
    public static final String PACK = "namaiForge";
    private static final Color INK = new Color(0.23f, 0.12f, 0.055f, 1f);
    private static final Color GOLD = new Color(1f, 0.84f, 0.46f, 1f);
    private static final Color GREEN = new Color(0.13f, 0.42f, 0.18f, 1f);
    private static final Color RED = new Color(0.63f, 0.14f, 0.08f, 1f);
    /**
     * Actions whose forge does nothing and whose other methods keep the interface defaults. quote
     * therefore returns null and the empty message leaves the loading refusal text on screen.
     */
    public static final Actions UNAVAILABLE = new Actions() {
        @Override public void forge(Partner owner, Item item) {
        }
    };

    private final GameDataRepository data;
    private final PartyUseCase party;
    private final Actions actions;
    private final Table roster = new Table();
    private final ScrollPane scroll;
    private final Group equipment = new Group();
    private final Label itemName;
    private final Label itemLevel;
    private final Slot central;
    private final Image fallbackHammer;
    private final NamaiForgeEffect effect;
    private final Label property;
    private final Label before;
    private final Label after;
    /**
     * One count label per material index 0–3, left to right. required() maps the same index to
     * coins, hides, shells and hearts.
     */
    private final Label[] amounts = new Label[4];
    private final Label carrier;
    private final Label hint;
    private final TextButton forge;
    private final Label forgeCaption;

    /**
     * Copy of the last list given to showParty. It is replaced on each call and never changed in
     * place.
     */
    private List<Partner> partners = Collections.emptyList();
    /**
     * Only bags of type 0 are stored. It stays null until the first such showBag and is passed as
     * is to NamaiForgePlan.owned.
     */
    private Bag bag;
    private Partner owner;
    /**
     * Equipment slot 0–5 of owner that is selected, or -1 when owner has no Namai item.
     */
    private int selectedSlot;
    /**
     * True between lock() and unlock(). While true, selection, closing and new forge requests are
     * ignored.
     */
    private boolean locked;
    /**
     * Set when party or bag data arrives while locked, so unlock re-runs showParty instead of a
     * plain refresh.
     */
    private boolean refreshAfterAnimation;
    /**
     * True only while the effect started by startAnimation is playing.
     */
    private boolean animating;
    /**
     * Target and quote captured by execute or startAnimation. While pinnedQuote is set, quote()
     * returns it instead of asking Actions, so the panel keeps the values being forged. unlock
     * clears both.
     */
    private NamaiForgeTarget pinnedTarget;
    private NamaiForgeQuote pinnedQuote;
    /**
     * Stage-wide blocker, the stage it was added to and the keyboard focus it displaced. All three
     * are set in installInputLock and cleared together in removeInputLock.
     */
    private Actor inputLock;
    private Stage lockedStage;
    private Actor previousKeyboardFocus;

    public NamaiForgeWindow(UiSkin ui, GameDataRepository data, PartyUseCase party,
            AssetSource assets, Actions actions, Runnable onClose) {
        super(ui, PACK, null, onClose);
        this.data = data; this.party = party; this.actions = actions;
        // Layout uses absolute coordinates. The parchment and the gold frame both span the full
        // 1039 by 650 area, and the frame draws on top because it is added later.
        picture(patch("window-parchment", 69, 69, 72, 69), 0, 0, 1039, 650);
        picture(patch("window-gold-frame", 69, 69, 72, 69), 0, 0, 1039, 650);
        picture(patch("title-body", 39, 39, 8, 10), 286, 26, 469, 46);
        picture(ui.image(PACK, "title-center-crown"), 480, 3, 79, 28);
        label("Кузница Намай", "namai-forge-title", 305, 31, 431, 32, 1.5f, GOLD, Align.center);
        Image close = picture(ui.image(PACK, "close-button"), 979, 39, 36, 36);
        close.setName("namai-forge-close"); close.setTouchable(Touchable.enabled);
        close.addListener(new ClickListener() { @Override public void clicked(InputEvent event, float x, float y) { NamaiForgeWindow.this.close(); } });

        picture(patch("section-plaque", 26, 26, 10, 10), 53, 77, 231, 40);
        picture(patch("section-plaque", 26, 26, 10, 10), 760, 77, 231, 40);
        label("Напарники", "namai-forge-partners-title", 66, 88, 205, 23, 1.125f, GOLD, Align.center);
        label("Экипировка", "namai-forge-equipment-title", 773, 88, 205, 23, 1.125f, GOLD, Align.center);
        // Vertical dividers between the partner column, the centre panel and the equipment column.
        line(290, 75, 1, 547); line(749, 75, 1, 547);
        roster.top().left();
        // Copies the skin's bare style, so replacing the scrollbar drawables leaves the shared
        // style untouched.
        ScrollPane.ScrollPaneStyle rosterStyle = new ScrollPane.ScrollPaneStyle(ui.skin().get("bare", ScrollPane.ScrollPaneStyle.class));
        rosterStyle.vScroll = patch("scroll-rail", 5, 5, 6, 6);
        rosterStyle.vScrollKnob = ui.image(PACK, "scroll-thumb");
        scroll = new ScrollPane(roster, rosterStyle);
        // Vertical scrolling only, with bars always shown and drag-flicking off.
        scroll.setScrollingDisabled(true, false); scroll.setFadeScrollBars(false); scroll.setFlickScroll(false); scroll.setName("namai-forge-partners");
        put(scroll, 56, 127, 224, 470);
        // childrenOnly lets rows take clicks while the full-window group itself never catches
        // touches on empty space. lock() switches this to disabled and unlock() restores it.
        equipment.setTouchable(Touchable.childrenOnly); equipment.setName("namai-forge-equipment");
        // The group covers the whole window, so equipment rows can be placed in window
        // coordinates.
        equipment.setSize(getWidth(), getHeight());
        addActor(equipment);

        itemName = label("Выберите предмет", "namai-forge-item-name", 311, 70, 425, 26, 1.25f, INK, Align.center);
        itemLevel = label("—", "namai-forge-item-level", 311, 107, 425, 23, 1f, INK, Align.center);
        picture(ui.image(PACK, "anvil"), 334, 175, 360, 287);
        central = new Slot(92, "namai-forge-central-slot"); put(central, 474, 143, 92, 92);
        fallbackHammer = picture(ui.image(PACK, "hammer"), 572, 94, 158, 124);
        // The effect sits over the anvil and ignores touches. act() shows the static hammer
        // whenever the effect is not ready.
        effect = new NamaiForgeEffect(assets); effect.setPosition(717, 456); effect.setTouchable(Touchable.disabled); addActor(effect);

        picture(patch("info-panel", 24, 24, 23, 23), 304, 363, 438, 252);
        label("Изменение характеристики", "namai-forge-stat-title", 323, 383, 400, 22, 1f, INK, Align.center);
        picture(ui.skin().newDrawable("white", new Color(0.53f, 0.31f, 0.1f, 0.12f)), 323, 409, 400, 20);
        // Grid lines of the one-row stat table: four column edges and three row edges.
        for (int x : new int[] {323, 466, 601, 723}) line(x, 409, 1, 42);
        for (int y : new int[] {409, 429, 451}) line(323, y, 400, 1);
        label("Параметр", "namai-forge-stat-header", 329, 409, 131, 20, .875f, INK, Align.center);
        label("Сейчас", "namai-forge-before-header", 468, 409, 131, 20, .875f, INK, Align.center);
        label("После", "namai-forge-after-header", 603, 409, 118, 20, .875f, INK, Align.center);
        property = label("—", "namai-forge-stat", 329, 430, 131, 21, .875f, INK, Align.left);
        before = label("—", "namai-forge-before", 468, 430, 131, 21, .875f, INK, Align.center);
        after = label("—", "namai-forge-after", 603, 430, 118, 21, .875f, GREEN, Align.center);

        label("Материалы", "namai-forge-materials-title", 323, 456, 400, 22, 1f, INK, Align.center);
        // Four material slots 90 apart from x 365 (365, 455, 545, 635). Icon and tooltip come from
        // the config of NamaiForgePlan.materialId(index); a missing config gives an empty region.
        // Each count label is 82 wide and starts 18 left of its 46-wide slot, which centres it
        // underneath.
        for (int index = 0; index < 4; index++) {
            int x = 365 + index * 90;
            Slot material = new Slot(46, "namai-forge-material-" + index);
            put(material, x, 481, 46, 46);
            ItemConfig config = data.item(NamaiForgePlan.materialId(index));
            material.show(config == null ? "" : config.icon(), false);
            ItemTooltip.attach(material, ui, data, config);
            amounts[index] = label("—", "namai-forge-material-count-" + index, x - 18, 530, 82, 19, .75f, INK, Align.center);
        }
        carrier = label("Уровень носителя: —", "namai-forge-carrier", 323, 550, 400, 20, .875f, INK, Align.center);
        hint = label("Выберите предмет для ковки", "namai-forge-hint", 311, 572, 425, 19, .75f, INK, Align.center);

        // Copies the skin's default button style before swapping font, patches and colours, so
        // other buttons keep theirs.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(ui.skin().get(TextButton.TextButtonStyle.class));
        buttonStyle.font = NamaiForgeFonts.style(ui, 20).font;
        buttonStyle.up = patch("button-normal", 27, 27, 10, 10);
        buttonStyle.over = patch("button-hover", 27, 27, 10, 10);
        buttonStyle.down = patch("button-pressed", 29, 29, 10, 10);
        buttonStyle.disabled = patch("button-disabled", 26, 26, 10, 10);
        buttonStyle.fontColor = GOLD;
        buttonStyle.disabledFontColor = new Color(0.79f, 0.72f, 0.6f, 1f);
        // The button's own text stays empty. The visible caption is a child label that refresh
        // renames and recolours.
        forge = new TextButton("", buttonStyle); forge.setName("namai-forge-execute"); put(forge, 405, 591, 237, 41);
        forgeCaption = new CaptionLabel("Ковать", NamaiForgeFonts.style(ui, 20), false);
        forgeCaption.setFontScale(.5f); forgeCaption.setTouchable(Touchable.disabled);
        forgeCaption.setBounds(0, 0, 237, 41);
        forge.addActor(forgeCaption);
        forge.addListener(new ClickListener() { @Override public void clicked(InputEvent event, float x, float y) { NamaiForgeWindow.this.execute(); } });

        // While locked, touches and scrolls inside the window are swallowed.
        addCaptureListener(new InputListener() {
            // When unlocked, returning false lets the event reach children normally. When locked,
            // the event is stopped and claimed.
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!locked) return false; event.stop(); return true;
            }
            @Override public boolean scrolled(InputEvent event, float x, float y, float dx, float dy) {
                if (!locked) return false; event.stop(); return true;
            }
        });
        // First refresh runs with no owner, bag or quote, so every field shows its dash or prompt.
        refresh();
    }

    /**
     * Nine-patch from this window's pack. The four numbers are the left, right, top and bottom
     * borders that keep their size when stretched.
     */
    private Drawable patch(String name, int left, int right, int top, int bottom) {
        return ui.ninePatch(PACK, name, left, right, top, bottom);
    }
    private Image picture(Drawable drawable, float x, float y, float width, float height) {
        Image image = new Image(drawable); image.setTouchable(Touchable.disabled); put(image, x, y, width, height); return image;
    }
    private Label label(String text, String name, float x, float y, float width, float height, float scale, Color color, int align) {
        // Requests a font of round(16 × scale) pixels and draws it at font scale 0.5. For example,
        // scale 1.125 asks for 18 and the title's 1.5 asks for 24. Overflowing text is cut with an
        // ellipsis.
        Label label = new CaptionLabel(text, NamaiForgeFonts.style(ui, Math.round(16 * scale)), false); label.setName(name); label.setFontScale(.5f);
        label.setColor(color); label.setAlignment(align); label.setEllipsis(true); label.setTouchable(Touchable.disabled);
        put(label, x, y, width, height); return label;
    }
    private void line(float x, float y, float width, float height) {
        picture(ui.skin().newDrawable("white", new Color(.43f, .28f, .13f, .45f)), x, y, width, height);
    }

    /**
     * Pulls the current partner list from PartyUseCase each time the window is shown, unless a
     * forge is in progress.
     */
    public void onShown() { if (!locked) showParty(party.partners()); }
    public void showParty(List<Partner> value) {
        partners = value == null ? Collections.emptyList() : new ArrayList<>(value);
        // While locked, the new list is stored but selection and display wait until unlock.
        if (locked) { refreshAfterAnimation = true; return; }
        Partner selected = party.selected();
        // Preferred id is the party's selected partner, then the current owner, then -1, which
        // matches no partner.
        int selectedId = selected == null ? owner == null ? -1 : owner.roleId() : selected.roleId();
        Partner selectedOwner = findOwner(selectedId);
        // Falls back to the first partner when the preferred one is not in the list.
        if (selectedOwner == null && !partners.isEmpty()) selectedOwner = partners.get(0);
        // A changed owner, or either side null, resets the slot to the first Namai item. The slot
        // is also reset when it no longer holds a Namai item, for example after that item was
        // unequipped.
        boolean ownerChanged = owner == null || selectedOwner == null || owner.roleId() != selectedOwner.roleId();
        owner = selectedOwner;
        if (ownerChanged || selectedItem() == null) selectedSlot = firstSlot(owner);
        rebuildRoster(); rebuildEquipment(); selectCurrent(); refresh();
    }
    public void showBag(Bag value) {
        // Ignores null bags and bags whose type is not 0.
        if (value == null || value.type() != 0) return;
        bag = value;
        if (locked) refreshAfterAnimation = true; else refresh();
    }

    private Partner findOwner(int id) {
        for (Partner partner : partners) if (partner.roleId() == id) return partner;
        return null;
    }
    /**
     * Scans slots 0–5 in order and returns the first holding Namai equipment, or -1.
     */
    private int firstSlot(Partner value) {
        if (value == null) return -1;
        for (int i = 0; i < 6; i++) {
            Item item = value.equipAt(i);
            if (item != null && NamaiEquipment.isNamai(item.itemId())) return i;
        }
        return -1;
    }
    private void selectOwner(Partner value) {
        if (locked) return;
        // Also reports the choice to PartyUseCase, so a later showParty keeps this partner
        // selected.
        owner = value; party.select(value.roleId()); selectedSlot = firstSlot(value);
        // Rebuilding clears and refills the roster table, so the scroll offset is saved and
        // restored to keep the clicked row in view.
        float scrollPosition = scroll.getScrollY(); rebuildRoster(); scroll.setScrollY(scrollPosition); rebuildEquipment(); selectCurrent(); refresh();
    }

    /**
     * Recreates every row from scratch. The row whose roleId equals owner's gets the row-selected
     * patch.
     */
    private void rebuildRoster() {
        roster.clearChildren();
        for (Partner partner : partners) {
            boolean selected = owner != null && owner.roleId() == partner.roleId();
            Group row = new Group(); row.setSize(209, 73); row.setName("namai-forge-partner-" + partner.roleId());
            Image background = new Image(selected ? patch("row-selected", 19, 19, 19, 19) : patch("row-normal", 18, 18, 18, 18));
            background.setBounds(0, 0, 209, 73); background.setTouchable(Touchable.disabled); row.addActor(background);
            Slot portrait = new Slot(46, "namai-forge-portrait-" + partner.roleId());
            portrait.show(ui.icon("role", partner.icon()), false); portrait.setBounds(15, 13, 46, 46); portrait.enlargePortrait(); portrait.setTouchable(Touchable.disabled); row.addActor(portrait);
            Label name = rowLabel(PartnerPlaque.displayName(partner), 71, 39, 131, 22, 1); row.addActor(name);
            row.addActor(rowLabel(partner.level() + " ур.", 71, 18, 131, 20, .875f));
            row.addListener(new InputListener() {
                @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Selects on a touch from any pointer other than the first, or from button 0.
                    // Returning true makes the row the target of that touch.
                    if (pointer != 0 || button == 0) { selectOwner(partner); return true; } return false;
                }
            });
            // Rows are 209 by 73 with a 6-unit gap, one per table row.
            roster.add(row).width(209).height(73).padBottom(6).left(); roster.row();
        }
        // Makes the scroll pane recompute the roster's size after the rows change.
        roster.invalidateHierarchy();
    }
    private Label rowLabel(String text, float x, float y, float width, float height, float scale) {
        Label label = new CaptionLabel(text, NamaiForgeFonts.style(ui, Math.round(16 * scale)), false); label.setAlignment(Align.left); label.setColor(INK);
        label.setFontScale(.5f); label.setEllipsis(true); label.setTouchable(Touchable.disabled); label.setBounds(x, y, width, height); return label;
    }

    /**
     * Lays out only Namai items, top to bottom, 79 apart. The y of visible row n is height − 200 −
     * 79n; with a height of 650 that is 450 for the first row and 371 for the second.
     */
    private void rebuildEquipment() {
        equipment.clearChildren();
        int visible = 0;
        for (int slot = 0; slot < 6; slot++) {
            // Effectively-final copy of the slot for the click listener below.
            final int selected = slot;
            Item item = owner == null ? null : owner.equipAt(slot);
            if (item == null || !NamaiEquipment.isNamai(item.itemId())) continue;
            Group row = new Group(); row.setName("namai-forge-equipment-" + slot);
            row.setBounds(764, getHeight() - 127 - visible * 79 - 73, 223, 73);
            Image background = new Image(slot == selectedSlot ? patch("row-selected", 19, 19, 19, 19) : patch("row-normal", 18, 18, 18, 18));
            background.setBounds(0, 0, 223, 73); background.setTouchable(Touchable.disabled); row.addActor(background);
            Slot icon = new Slot(46, "namai-forge-equip-slot-" + slot); icon.setBounds(9, 13, 46, 46);
            icon.show(item.icon(), slot == selectedSlot); row.addActor(icon);
            ItemTooltip.attachEquipped(row, ui, data, item, null, owner);
            row.addActor(rowLabel(item.name(), 64, 37, 152, 25, .875f));
            row.addActor(rowLabel(item.level() + " ур.", 64, 17, 152, 20, .75f));
            row.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    // Ignored while locked. Otherwise it selects this slot and rebuilds the list
                    // so the selected patch and glow move.
                    if (locked) return; selectedSlot = selected; rebuildEquipment(); selectCurrent(); refresh();
                }
            });
            equipment.addActor(row); visible++;
        }
        // With no Namai items, a single centred notice replaces the rows.
        if (visible == 0) {
            Label empty = rowLabel("Нет экипировки Намай", 764, getHeight() - 165, 223, 25, .875f);
            empty.setName("namai-forge-equipment-empty"); empty.setAlignment(Align.center); equipment.addActor(empty);
        }
    }

    /**
     * Returns null unless owner has a Namai item in selectedSlot. A stale slot after an equipment
     * change therefore yields null rather than a wrong item.
     */
    private Item selectedItem() {
        Item value = owner == null || selectedSlot < 0 ? null : owner.equipAt(selectedSlot);
        return value == null || !NamaiEquipment.isNamai(value.itemId()) ? null : value;
    }
    private void selectCurrent() {
        // Informs Actions only while the window is on a stage and visible. The item passed may be
        // null.
        if (getStage() == null || !isVisible()) return; actions.select(owner, selectedItem());
    }
    private NamaiForgeQuote quote() { return pinnedQuote != null ? pinnedQuote : actions.quote(owner, selectedItem()); }
    /**
     * Maps material index to the quote's amount: 0 coins, 1 hides, 2 shells, any other index
     * hearts. A null quote needs nothing.
     */
    private int required(NamaiForgeQuote value, int index) {
        if (value == null) return 0;
        return index == 0 ? value.coins : index == 1 ? value.hides : index == 2 ? value.shells : value.hearts;
    }
    /**
     * Checks conditions in order and returns the first reason forging cannot start, or an empty
     * string when it can. For a null quote it shows Actions' message if non-empty, else a loading
     * text.
     */
    private String refusal(Item item, NamaiForgeQuote value) {
        if (owner == null) return "Выберите напарника";
        if (item == null) return "На персонаже нет экипировки Намай";
        if (!NamaiEquipment.isNamai(item.itemId())) return "В кузнице улучшается только экипировка Намай";
        if (item.level() >= 150) return "Достигнут максимальный уровень";
        if (value == null) return actions.message().isEmpty() ? "Получение данных кузницы…" : actions.message();
        // The carrier's level must reach the quote's nextLevel; for example, a level-40 owner with
        // nextLevel 45 is refused.
        if (owner.level() < value.nextLevel) return "Требуется " + value.nextLevel + " уровень носителя";
        // Any material whose owned count is below its requirement refuses the forge.
        for (int i = 0; i < 4; i++) if (NamaiForgePlan.owned(bag, i) < required(value, i)) return "Недостаточно материалов";
        return "";
    }
    /**
     * Recomputes every text, colour and the button state from owner, selected item, quote, bag,
     * effect readiness and Actions state.
     */
    private void refresh() {
        Item item = selectedItem(); NamaiForgeQuote value = quote();
        central.show(item == null ? "" : item.icon(), item != null); ItemTooltip.attachEquipped(central, ui, data, item, null, owner);
        itemName.setText(item == null ? "Выберите предмет" : item.name());
        boolean namai = item != null && NamaiEquipment.isNamai(item.itemId());
        // Shows 150 at the cap, otherwise current → next level, with an ellipsis until a quote
        // arrives; for example, 40 with nextLevel 45 reads 40 → 45.
        itemLevel.setText(!namai ? "—" : item.level() >= 150
                ? "150 ур." : item.level() + " → " + (value == null ? "…" : value.nextLevel) + " ур.");
        // Property id comes from the quote, or from NamaiForgePlan.property when there is no
        // quote. A negative id shows a dash.
        property.setText((value == null ? NamaiForgePlan.property(item) : value.propertyId) < 0 ? "—" : ItemProperties.name(value == null ? NamaiForgePlan.property(item) : value.propertyId));
        // The current value comes from the quote. Without a quote it is computed from the item
        // only at the cap, and otherwise shows a dash.
        before.setText(!namai ? "—" : value != null ? Integer.toString(value.currentValue)
                : item.level() >= 150
                ? Integer.toString(NamaiForgePlan.current(data, item)) : "—");
        after.setText(!namai || value == null || item.level() >= 150 ? "—" : Integer.toString(value.nextValue));
        for (int i = 0; i < 4; i++) {
            int need = required(value, i); long havingValue = NamaiForgePlan.owned(bag, i);
            // Shows owned / needed, or a no-need text when index 3 needs zero. For example, 120
            // coins owned against 300 reads 120 / 300 and turns red.
            amounts[i].setText(!namai || value == null || item.level() >= 150
                    ? "—" : i == 3 && need == 0 ? "Не требуется" : havingValue + " / " + need);
            amounts[i].setColor(namai && havingValue < need ? RED : INK);
        }
        carrier.setText(owner == null ? "Уровень носителя: —" : "Уровень носителя: " + owner.level()
                + (namai && value != null && item.level() < 150 ? " / " + value.nextLevel : ""));
        carrier.setColor(namai && value != null && owner.level() < value.nextLevel && item.level() < 150 ? RED : GREEN);
        String reason = refusal(item, value);
        // Even with no refusal, forging waits for the effect to load. A failed load gives its own
        // text.
        if (reason.isEmpty() && !effect.ready()) reason = effect.failed() ? "Анимация недоступна" : "Подготовка кузницы…";
        // Hint priority is forging in progress, then waiting for confirmation, then Actions'
        // message, then the refusal reason.
        hint.setText(animating ? "Идёт ковка…" : actions.pending() ? "Ожидание подтверждения…" : !actions.message().isEmpty() ? actions.message() : reason);
        boolean retry = actions.retryable();
        forgeCaption.setText(retry ? "Повторить" : "Ковать");
        // Retry enables the button despite a refusal reason. Otherwise any reason, the lock or a
        // pending request disables it.
        forge.setDisabled(locked || actions.pending() || !retry && !reason.isEmpty());
        forgeCaption.setColor(forge.isDisabled() ? new Color(.79f, .72f, .6f, 1f) : GOLD);
    }
    private void lock() {
        // Turns off the roster and equipment before adding the stage-wide blocker.
        locked = true; scroll.setTouchable(Touchable.disabled); equipment.setTouchable(Touchable.disabled);
        installInputLock();
    }
    private void unlock() {
        // Clears the pins, so quote() asks Actions again.
        locked = false; animating = false; pinnedTarget = null; pinnedQuote = null;
        scroll.setTouchable(Touchable.enabled); equipment.setTouchable(Touchable.childrenOnly);
        removeInputLock();
        // Data that arrived while locked is applied through a full showParty; otherwise a plain
        // refresh is enough.
        if (refreshAfterAnimation) { refreshAfterAnimation = false; showParty(partners); } else refresh();
    }
    private void execute() {
        if (locked || actions.pending()) return;
        // Retry path: lock, ask Actions to repeat, then let onStateChanged unlock at once if
        // nothing became pending.
        if (actions.retryable()) {
            lock();
            actions.retry();
            onStateChanged();
            return;
        }
        // Compares by identity. If the latest list holds a different object for this owner's id,
        // or none, the state is re-synced through showParty instead of forging.
        Partner currentOwner = findOwner(owner == null ? -1 : owner.roleId());
        if (currentOwner != owner) { showParty(partners); return; }
        Item item = selectedItem(); NamaiForgeQuote value = quote();
        // Rechecks refusal and effect readiness, since either can change between redraw and click.
        if (!refusal(item, value).isEmpty() || !effect.ready()) { refresh(); return; }
        // Pins the fixed map id 32129, the owner, slot, item id and level. startAnimation later
        // rejects a target that does not equal this one.
        pinnedTarget = new NamaiForgeTarget(32129, owner.roleId(), selectedSlot, item.itemId(), item.level());
        pinnedQuote = value;
        lock();
        // onStateChanged unlocks straight away when forge leaves nothing pending and no animation
        // started.
        actions.forge(owner, item); onStateChanged();
    }
    public void onStateChanged() {
        // Unlocks once a lock has no pending request and no running animation; otherwise it only
        // redraws.
        if (locked && !animating && !actions.pending()) unlock(); else refresh();
    }
    public boolean startAnimation(NamaiForgeTarget target, NamaiForgeQuote value) {
        // Returns false with no change when already animating, when input is missing, or when the
        // window is hidden, off stage or has no selected item.
        if (animating || target == null || value == null || getStage() == null || !isVisible() || owner == null || selectedItem() == null) return false;
        Item item = selectedItem();
        // The target must match what is on screen: map id 32129, owner, selected slot, item id and
        // current level.
        if (target.mapId != 32129 || target.roleId != owner.roleId() || target.slot != selectedSlot
                || target.itemId != item.itemId() || target.currentLevel != item.level()) return false;
        if (pinnedTarget != null && !pinnedTarget.equals(target)) return false;
        pinnedTarget = target; pinnedQuote = value; animating = true; lock();
        // If play fails, the lock is released and false is returned. On completion, Actions is
        // told before unlock runs.
        if (!effect.play(() -> { actions.animationCompleted(); unlock(); })) {
            unlock(); return false;
        }
        refresh(); return true;
    }

    @Override public void act(float delta) {
        // Readiness is sampled before super.act advances the effect, so a change during this frame
        // is detected.
        boolean ready = effect.ready(); super.act(delta);
        fallbackHammer.setVisible(!effect.ready());
        // Keeps the blocker at the viewport's world size, following resizes.
        if (lockedStage != null) inputLock.setSize(lockedStage.getViewport().getWorldWidth(), lockedStage.getViewport().getWorldHeight());
        // Refreshes on a readiness change only when unlocked, because unlock refreshes anyway.
        if (ready != effect.ready() && !locked) refresh();
    }
    /**
     * Closing is ignored while locked.
     */
    @Override public void close() { if (!locked) super.close(); }
    public boolean busy() { return locked || actions.pending(); }

    @Override public void dispose() {
        // Reports an unfinished animation to Actions before freeing the effect.
        if (animating) actions.animationCompleted();
        removeInputLock();
        effect.dispose();
    }

    /**
     * Does nothing if a blocker exists or the window has no stage. Adds a full-viewport actor that
     * claims all touches and key events, brings the window above it and takes keyboard focus,
     * remembering the old focus.
     */
    private void installInputLock() {
        if (inputLock != null || getStage() == null) return;
        lockedStage = getStage();
        previousKeyboardFocus = lockedStage.getKeyboardFocus();
        inputLock = new Actor();
        inputLock.setName("namai-forge-input-lock");
        inputLock.setSize(lockedStage.getViewport().getWorldWidth(),
                lockedStage.getViewport().getWorldHeight());
        inputLock.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override public boolean keyDown(InputEvent event, int keycode) { return true; }
            @Override public boolean keyTyped(InputEvent event, char character) { return true; }
        });
        lockedStage.addActor(inputLock);
        // The window is raised above the blocker, so its own capture listener decides what reaches
        // its children.
        toFront();
        lockedStage.setKeyboardFocus(inputLock);
    }
    private void removeInputLock() {
        if (inputLock == null) return;
        // Returns focus to the remembered actor only if the blocker still has focus and that actor
        // is still on this stage; otherwise focus is cleared.
        if (lockedStage.getKeyboardFocus() == inputLock) lockedStage.setKeyboardFocus(
                previousKeyboardFocus != null && previousKeyboardFocus.getStage() == lockedStage
                        ? previousKeyboardFocus : null);
        inputLock.remove();
        inputLock = null;
        lockedStage = null;
        previousKeyboardFocus = null;
    }
    @Override protected void setStage(Stage stage) {
        super.setStage(stage);
        // Leaving the stage removes the blocker and cancels a running animation, reporting it to
        // Actions and unlocking.
        if (stage == null) {
            removeInputLock();
            if (animating) { effect.cancel(); actions.animationCompleted(); unlock(); }
        } else if (locked) installInputLock();
    }

    /**
     * Square slot built from background, item icon, gold frame and selection glow, drawn in that
     * order. Insets scale with size over 46: the icon inset is 3 at 46 and 6 at 92, and the glow
     * pad is 6 at 46 and 12 at 92.
     */
    private final class Slot extends Group {
        private final Image icon = new Image();
        private final Image glow;

        Slot(float size, String name) {
            setName(name); setSize(size, size);
            Image background = new Image(ui.image(PACK, "slot-background"));
            background.setName("slot-background"); background.setBounds(0, 0, size, size); background.setTouchable(Touchable.disabled); addActor(background);
            icon.setName("slot-item"); icon.setScaling(Scaling.fit); float inset = 3 * size / 46;
            icon.setBounds(inset, inset, size - inset * 2, size - inset * 2); icon.setTouchable(Touchable.disabled); addActor(icon);
            Image frame = new Image(ui.image(PACK, "slot-gold-frame"));
            frame.setName("slot-gold-frame"); frame.setBounds(0, 0, size, size); frame.setTouchable(Touchable.disabled); addActor(frame);
            glow = new Image(ui.image(PACK, "slot-selection-glow"));
            glow.setName("slot-glow"); float pad = 6 * size / 46;
            glow.setBounds(-pad, -pad, size + pad * 2, size + pad * 2); glow.setTouchable(Touchable.disabled); addActor(glow);
        }
        void show(String region, boolean selected) {
            show(ui.icon("item", region), selected);
        }
        /**
         * Portraits use a 1-unit inset instead of the scaled icon inset.
         */
        void enlargePortrait() { icon.setBounds(1, 1, getWidth() - 2, getHeight() - 2); }
        void show(Drawable drawable, boolean selected) {
            // A null drawable hides the icon. The glow is shown only for the selected slot.
            icon.setDrawable(drawable); icon.setVisible(drawable != null); glow.setVisible(selected);
        }
    }

    /**
     * Callbacks the window drives. Only forge has no default.
     */
    public interface Actions {
        default void select(Partner owner, Item item) { }
        default NamaiForgeQuote quote(Partner owner, Item item) { return null; }
        default boolean pending() { return false; }
        default boolean retryable() { return false; }
        default String message() { return ""; }
        default void retry() { }
        void forge(Partner owner, Item item);
        default void animationCompleted() { }
    }
}
