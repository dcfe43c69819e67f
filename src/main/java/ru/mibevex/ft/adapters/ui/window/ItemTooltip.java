/*
 * Builds hover cards for items and attaches them to scene2d actors as tooltip listeners through
 * HudTooltip, which swaps out any earlier card matched by isItemCard. Each public entry point
 * turns a null item or config into a removal; otherwise it calls card. Mage cards go to
 * PartnerTooltip, and every other item gets a Table with three parts: head adds the coloured name
 * and icon cell, fill picks a body by item kind, and the result is wrapped in a Card with a panel
 * background, padding and instant display. Widths, colours and label text come from the constants
 * at the top, and every lookup goes through the GameDataRepository passed in.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.FuseRecipe;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.MageCardPreview;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.PetForgeDrops;

/** Full-size item card used on hover over any item slot. */
public final class ItemTooltip {

    /**
     * Card widths are chosen by width(): equipment uses 265, gems use 198, and everything else,
     * including a null config, uses 180.
     */
    private static final float WIDTH_EQUIP = 265f;
    private static final float WIDTH_GEM = 198f;
    private static final float WIDTH_NARROW = 180f;
    private static final float PAD_SIDE = 9f;
    private static final float PAD_TOP = 8f;
    private static final float PAD_BOTTOM = 8f;
    private static final float LINE_PAD = 4f;
    /**
     * The icon is 40 with an inset of 3 on each side, so 40 + 3 + 3 = 46 and the icon exactly
     * fills the square cell beside the name.
     */
    private static final float CELL = 46f;
    private static final float ICON = 40f;
    private static final float ICON_INSET = 3f;

    /** {@link ItemConfig#quality()} tiers. */
    private static final Color[] QUALITY = {
        color(0xFFFFFF), color(0x00C83C), color(0x00FFE6), color(0xC846FA),
        color(0xFFFF00), color(0xFF0000),
    };
    /** Quality tiers used for gemstones. */
    private static final Color[] GEM_QUALITY = {
        color(0xFFFFFF), color(0x00FF00), color(0x0000FF), color(0x6600FF),
        color(0xFFCC00), color(0xFF0000),
    };
    /**
     * Used for strengthen lines, base stat lines and the gem description heading.
     */
    private static final Color STRENGTHEN = color(0xFFFF00);
    private static final Color ENCHANT = color(0x00FF00);
    /**
     * Equipment subtypes 0 to 3 show a strengthen level. Subtypes 4 and 5, the ring and necklace
     * entries in SLOTS, show the unavailable text instead.
     */
    private static final int STRENGTHEN_SLOTS = 4;
    private static final int TYPE_MATERIAL = 5;
    private static final String SEED_REFILL = "Количество восстанавливается ежедневно в 24:00";

    /**
     * Indexed by config.subType() in slot(). PET_SLOTS is used instead when the config is pet
     * equipment.
     */
    private static final String[] SLOTS = {"Оружие", "Шлем", "Доспех", "Обувь", "Кольцо", "Ожерелье"};
    private static final String[] PET_SLOTS = {"Оружие", "Шляпа", "Одежда", "Обувь", "Рюкзак", "Галстук"};

    private ItemTooltip() {}

    /** Attaches a tooltip for {@code item} to {@code actor}, hidden automatically on hover-out. */
    public static void attach(Actor actor, UiSkin ui, GameDataRepository tables, Item item) {
        // A null hint means no double-click footer is added.
        attach(actor, ui, tables, item, null);
    }

    /**
     * Like {@link #attach(Actor, UiSkin, GameDataRepository, Item)}, but when
     * {@code doubleClickHint} is non-null the tooltip ends with a "Двойной клик: ..." footer in a
     * neutral colour, telling the player what action the slot offers.
     */
    public static void attach(Actor actor, UiSkin ui, GameDataRepository tables, Item item, String doubleClickHint) {
        // A null item removes any existing item card rather than attaching an empty one.
        if (item == null) {
            replace(actor, null);
            return;
        }
        // A live item is passed alongside its config, so quality, required level, strengthen,
        // enchantments and gems come from the instance.
        replace(actor, card(ui, tables, item.config(), item, item.itemId(), item.num(), doubleClickHint));
    }

    /** Attaches a card for a catalogue item with a count of one. */
    public static void attach(Actor actor, UiSkin ui, GameDataRepository tables, ItemConfig config) {
        attach(actor, ui, tables, config, 1, null);
    }

    /** Attaches a catalogue-item card with an explicit stack count and optional double-click hint. */
    public static void attach(Actor actor, UiSkin ui, GameDataRepository tables, ItemConfig config,
                              int num, String doubleClickHint) {
        if (config == null) {
            replace(actor, null);
            return;
        }
        // With no Item instance the card shows catalogue values: quality comes from the config,
        // strengthen is 0, and there are no enchantments or gems.
        replace(actor, card(ui, tables, config, null, config.id(), num, doubleClickHint));
    }

    /**
     * Attaches the seed tooltip: the seed identity, its description and the daily refill rule.
     */
    public static void attachSeed(Actor actor, UiSkin ui, ItemConfig seed) {
        if (seed == null) {
            replace(actor, null);
            return;
        }
        // Built directly rather than through card, so there is no mage check, no price line and no
        // hint.
        float width = width(seed);
        Table content = new Table();
        UiFontScopes.mark(content, UiFontScope.TOOLTIP);
        // Every row defaults to left alignment, the full card width and 1px of bottom padding.
        content.defaults().left().width(width).padBottom(1f);
        head(ui, content, seed, null, seed.id(), 1, width);
        description(ui, content, seed, width);
        line(ui, content, width);
        text(ui, content, SEED_REFILL, null, width);
        Card card = new Card(content);
        card.getContainer().setBackground(background(ui), false);
        card.getContainer().pad(PAD_TOP, PAD_SIDE, PAD_BOTTOM, PAD_SIDE);
        // Instant display makes the card appear without the tooltip manager's initial delay.
        card.setInstant(true);
        replace(actor, card);
    }

    /**
     * Returns true when any item card on the actor has a container with a parent, that is, when it
     * is currently on stage. PartnerTooltip previews count too.
     */
    public static boolean shown(Actor actor) {
        Array<EventListener> listeners = actor.getListeners();
        for (int i = 0; i < listeners.size; i++) {
            EventListener listener = listeners.get(i);
            if (isItemCard(listener) && ((Tooltip<?>) listener).getContainer().hasParent()) return true;
        }
        return false;
    }

    /**
     * Replaces the item card on {@code anchor} and shows it immediately, so it appears without
     * waiting for a new hover.
     */
    public static void show(Actor anchor, UiSkin ui, GameDataRepository tables, Item item) {
        if (item == null) {
            replace(anchor, null);
            return;
        }
        Tooltip<Table> card = card(ui, tables, item.config(), item, item.itemId(), item.num(), null);
        // The new card is registered on the anchor first, so the card shown below is the same
        // listener that later hover events act on.
        replace(anchor, card);
        // Only show it here if it is not already on stage.
        if (!card.getContainer().hasParent()) HudTooltip.show(anchor, card);
    }

    private static void replace(Actor actor, Tooltip<Table> card) {
        // Passes isItemCard so HudTooltip can tell which existing listeners on the actor belong to
        // this class.
        HudTooltip.replace(actor, ItemTooltip::isItemCard, card);
    }

    /** Matches the tooltip listeners this class attaches. */
    private static boolean isItemCard(EventListener listener) {
        // PreviewCard is included because mage cards come from PartnerTooltip.createPreview.
        // Without it, those previews would not be matched for replacement or by shown().
        return listener instanceof Card || listener instanceof PartnerTooltip.PreviewCard;
    }

    private static Tooltip<Table> card(UiSkin ui, GameDataRepository tables, ItemConfig config, Item item,
                                       int itemId, int num, String doubleClickHint) {
        // A null setInfo means no set text line.
        return card(ui, tables, config, item, itemId, num, doubleClickHint, null);
    }

    /** Equipped-slot card with the owner known, so Namai items also show the owner's set text. */
    public static void attachEquipped(Actor actor, UiSkin ui, GameDataRepository tables, Item item,
                                      String doubleClickHint, Partner owner) {
        if (item == null) {
            replace(actor, null);
            return;
        }
        // Set text is only looked up for Namai item ids; every other item passes null.
        String setInfo = NamaiEquipment.isNamai(item.itemId()) ? NamaiEquipment.armorText(owner) : null;
        replace(actor, card(ui, tables, item.config(), item, item.itemId(), item.num(), doubleClickHint, setInfo));
    }

    private static Tooltip<Table> card(UiSkin ui, GameDataRepository tables, ItemConfig config, Item item,
                                       int itemId, int num, String doubleClickHint, String setInfo) {
        // Mage cards get a partner preview instead of an item card.
        MageCardPreview mage = MageCardPreview.of(config, tables);
        // The preview is returned as it is, so the width, background and padding set below do not
        // apply to mage cards.
        if (mage != null) {
            return PartnerTooltip.createPreview(ui, mage.role(), mage.stats(), mage.born(),
                mage.jobName(), mage.passives());
        }
        float width = width(config);
        Table content = new Table();
        UiFontScopes.mark(content, UiFontScope.TOOLTIP);
        content.defaults().left().width(width).padBottom(1f);
        // Rows are added in a fixed order: head, then the kind-specific body, then the optional
        // set text.
        head(ui, content, config, item, itemId, num, width);
        fill(ui, tables, content, config, item, width, doubleClickHint);
        // Set text goes below the item details, in the enchant colour.
        if (setInfo != null) text(ui, content, setInfo, ENCHANT, width);

        Card card = new Card(content);
        // background() creates a fresh drawable for each card.
        card.getContainer().setBackground(background(ui), false);
        card.getContainer().pad(PAD_TOP, PAD_SIDE, PAD_BOTTOM, PAD_SIDE);
        card.setInstant(true);
        return card;
    }

    private static void head(UiSkin ui, Table content, ItemConfig config, Item item,
                             int itemId, int num, float width) {
        // An unknown config shows the raw id, for example "#1234".
        String name = config == null ? "#" + itemId : config.name();
        // A count is only appended above 1: num 3 gives "Name (3 шт.)", while 0 or 1 adds nothing.
        if (num > 1) name += " (" + num + " шт.)";
        Label nameLabel = new Label(name, ui.skin(), "titleWhite");
        UiFontScopes.mark(nameLabel, UiFontScope.ITEM_NAMES);
        nameLabel.setWrap(true);
        nameLabel.setAlignment(Align.topLeft);
        nameLabel.setColor(quality(config, item));

        Table row = new Table();
        // The name grows to fill the width left of the 46px cell, with a 6px gap, and wraps if it
        // is long.
        row.add(nameLabel).growX().top().padRight(6f);
        row.add(cell(ui, config)).size(CELL).top();
        content.add(row).width(width).row();
    }

    /** The inventory-slot presentation: item cell background with the item icon inside. */
    private static Table cell(UiSkin ui, ItemConfig config) {
        Table cell = new Table();
        cell.setBackground(ui.image("common", "itembg"));
        // With no config, or no icon found, the cell shows only its background.
        Drawable icon = config == null ? null : ui.icon("item", config.icon());
        if (icon != null) {
            Image image = new Image(icon);
            image.setScaling(Scaling.fit);
            cell.add(image).size(ICON).pad(ICON_INSET);
        }
        return cell;
    }

    private static void fill(UiSkin ui, GameDataRepository tables, Table content, ItemConfig config, Item item,
                             float width, String doubleClickHint) {
        // With no config, only the head row is shown.
        if (config == null) return;
        // The branches are checked in order, so a config matching several kinds takes the first:
        // equipment before type 5, type 6, gem, then flag 128.
        if (config.isEquip()) {
            equip(ui, tables, content, config, item, width);
        } else if (config.type() == TYPE_MATERIAL) {
            description(ui, content, config, width);
        } else if (config.type() == 6) {
            recipe(ui, tables, content, config, width);
        } else if (config.isGem()) {
            gem(ui, content, config, width);
        } else if (config.can(128)) {
            description(ui, content, config, width);
        } else {
            // The fallback kind shows only its description and hint, returning before the divider
            // and price line.
            description(ui, content, config, width);
            hint(ui, content, doubleClickHint, width);
            return;
        }
        // Every branch except the fallback ends with a divider, the price and the optional hint.
        line(ui, content, width);
        text(ui, content, "Цена: " + config.price(), null, width);
        hint(ui, content, doubleClickHint, width);
    }

    /** Pet forge ingredients keep their raw text; other descriptions are stripped of HTML. */
    private static void description(UiSkin ui, Table content, ItemConfig config, float width) {
        String text = config.desc();
        if (!ru.mibevex.ft.domain.service.PetForgeDrops.ingredient(config.id())) text = plain(text);
        // An empty description adds no label. plain() also maps a null description to empty.
        if (!text.isEmpty()) text(ui, content, text, null, width);
    }

    private static void gem(UiSkin ui, Table content, ItemConfig config, float width) {
        text(ui, content, "Описание предмета:", STRENGTHEN, width);
        description(ui, content, config, width);
    }

    private static void recipe(UiSkin ui, GameDataRepository tables, Table content, ItemConfig config, float width) {
        description(ui, content, config, width);
        line(ui, content, width);
        // Subtype 0 looks up a FuseRecipe by dropListId and lists its skills by name. Any other
        // subtype reads a ForgeRecipe from the same id.
        if (config.subType() == 0) {
            text(ui, content, "Нужны материалы:", null, width);
            FuseRecipe fuse = tables.fuseRecipe(config.dropListId());
            // A missing fuse recipe leaves just the heading.
            if (fuse != null) for (int skillId : fuse.skills()) {
                SkillConfig skill = tables.skill(skillId);
                text(ui, content, skill == null ? "#" + skillId : skill.name(), null, width);
            }
            return;
        }
        ForgeRecipe recipe = tables.forgeRecipe(config.dropListId());
        boolean petRecipe = ru.mibevex.ft.domain.service.PetForgeDrops.blueprint(config.id());
        // Pet blueprints show the forged result before the materials, but only when both the
        // recipe and its final item resolve.
        if (petRecipe && recipe != null) {
            ItemConfig prototype = tables.item(recipe.finalItemId());
            if (prototype != null) {
                text(ui, content, "Результат ковки: "
                        + ru.mibevex.ft.domain.service.PetForgeDrops.equipmentName(prototype), null, width);
            }
        }
        text(ui, content, "Нужны материалы:", null, width);
        // The materials heading is shown even when no recipe is found.
        if (recipe == null) return;
        for (int i = 0; i < recipe.size(); i++) {
            int id = recipe.itemAt(i);
            ItemConfig material = tables.item(id);
            String materialName = material == null ? "#" + id : material.name();
            // The first material of a pet blueprint is labelled as the base and named through
            // equipmentName.
            if (petRecipe && i == 0 && material != null)
                materialName = "Основа: "
                    + ru.mibevex.ft.domain.service.PetForgeDrops.equipmentName(material);
            // Each line reads "name: count шт.", so a count of 3 gives "Name: 3 шт.".
            Label materialLabel = text(ui, content, materialName + ": "
                + recipe.countAt(i) + " шт.", null, width);
            UiFontScopes.mark(materialLabel, UiFontScope.ITEM_NAMES);
        }
    }

    private static void equip(UiSkin ui, GameDataRepository tables, Table content, ItemConfig config, Item item,
                              float width) {
        line(ui, content, width);
        JobRates job = tables.jobRates(config.job());
        // A negative job id or an empty job name shows "Любой". jobRates is called before either
        // check.
        String requiredClass = config.job() < 0 || job.name().isEmpty() ? "Любой" : job.name();
        text(ui, content, "Требуемый класс: " + requiredClass, null, width);
        // requiredLevel gets the item's own level when there is an instance, otherwise the
        // config's level.
        text(ui, content, "Требуемый уровень: " + config.requiredLevel(item == null ? config.level() : item.level()), null, width);
        text(ui, content, "Тип: " + slot(config), null, width);
        line(ui, content, width);

        // Strengthen is the item's level, and 0 for catalogue cards.
        int strengthen = item == null ? 0 : item.level();
        boolean namai = NamaiEquipment.isNamai(config.id());
        // Namai gear shows an equipment level instead: 90 when there is no instance, otherwise the
        // item level.
        if (namai) text(ui, content, "Уровень экипировки: " + (item == null ? 90
            : strengthen), STRENGTHEN, width);
        else if (config.subType() < STRENGTHEN_SLOTS)
            text(ui, content, "Заточка: +" + strengthen, STRENGTHEN, width);
        else text(ui, content, "Заточка: пока недоступна", STRENGTHEN, width);
        // equipEffect is read as pairs, with base[i] as the property id, and i / 2 is passed to
        // baseValue as the pair index. A length of 5 gives i = 0 and 2, so indexes 0 and 1, and
        // the odd trailing entry is skipped.
        int[] base = config.equipEffect();
        for (int i = 0; i + 1 < base.length; i += 2)
            text(ui, content, ItemProperties.name(base[i]) + ": "
                + NamaiEquipment.baseValue(tables, config, namai && item == null
                ? 90 : strengthen, i / 2), STRENGTHEN, width);
        line(ui, content, width);

        text(ui, content, "Зачарование:", ENCHANT, width);
        // Effects are property id and value pairs. Fewer than two entries prints "Нет", and a
        // length of 5 prints two pairs and ignores the last entry.
        int[] effects = item == null ? new int[0] : item.effects();
        if (effects.length < 2) text(ui, content, "Нет", ENCHANT, width);
        else for (int i = 0; i + 1 < effects.length; i += 2)
            text(ui, content, ItemProperties.name(effects[i]) + ": " + effects[i + 1], ENCHANT, width);
        line(ui, content, width);

        text(ui, content, "Инкрустация:", null, width);
        // Each gem id is resolved through the item table; an unknown id prints as "#id".
        int[] gems = item == null ? new int[0] : item.gems();
        if (gems.length == 0) text(ui, content, "Нет", null, width);
        else for (int gemId : gems) {
            ItemConfig gem = tables.item(gemId);
            Label gemLabel = text(ui, content, gem == null ? "#" + gemId : gem.name(), null, width);
            UiFontScopes.mark(gemLabel, UiFontScope.ITEM_NAMES);
        }
        line(ui, content, width);
        // The description comes last on equipment cards, after all stat sections.
        description(ui, content, config, width);
    }

    private static String slot(ItemConfig config) {
        String[] names = config.isPetEquip() ? PET_SLOTS : SLOTS;
        int type = config.subType();
        // A subtype outside the array, including a negative one, shows a dash.
        return type >= 0 && type < names.length ? names[type] : "—";
    }

    private static void hint(UiSkin ui, Table content, String doubleClickHint, float width) {
        // A null or empty hint adds nothing.
        if (doubleClickHint == null || doubleClickHint.isEmpty()) return;
        text(ui, content, "Двойной клик: " + doubleClickHint, null, width);
    }

    /**
     * Returns the label so callers can mark its font scope.
     */
    private static Label text(UiSkin ui, Table content, String value, Color color, float width) {
        Label label = new Label(value, ui.skin(), "default");
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        if (color != null) label.setColor(color);
        // The fixed cell width gives the wrapped label a width to break lines at.
        content.add(label).width(width).row();
        return label;
    }

    private static void line(UiSkin ui, Table content, float width) {
        // Each divider gets its own drawable with minimum sizes zeroed, so the 1px height and the
        // card width set below control its size.
        Drawable drawable = ui.skin().newDrawable("tipline");
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        Image image = new Image(drawable);
        image.setScaling(Scaling.stretch);
        content.add(image).width(width).height(1f).padTop(LINE_PAD).padBottom(LINE_PAD).row();
    }

    private static Drawable background(UiSkin ui) {
        // Minimum sizes are zeroed so the content and padding decide the card size, not the panel
        // drawable.
        Drawable drawable = ui.skin().newDrawable("panel");
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        return drawable;
    }

    private static float width(ItemConfig config) {
        if (config == null) return WIDTH_NARROW;
        if (config.isEquip()) return WIDTH_EQUIP;
        if (config.isGem()) return WIDTH_GEM;
        return WIDTH_NARROW;
    }

    private static Color quality(ItemConfig config, Item item) {
        // Instance quality wins over catalogue quality, and out-of-range values fall back to 0, so
        // 7 becomes white. Both arrays have six entries, so the QUALITY bounds check also covers
        // GEM_QUALITY.
        int q = item != null ? item.quality() : config == null ? 0 : config.quality();
        if (q < 0 || q >= QUALITY.length) q = 0;
        return (config != null && config.isGem() ? GEM_QUALITY : QUALITY)[q];
    }

    /**
     * Strips HTML markup from {@code html}, turning {@code <br/>} into line breaks and dropping all
     * other tags, with runs of whitespace collapsed into single spaces.
     */
    private static String plain(String html) {
        if (html == null || html.isEmpty()) return "";
        StringBuilder out = new StringBuilder(html.length());
        boolean space = false;
        // The index is advanced inside each branch because a tag skips several characters at once.
        for (int i = 0; i < html.length(); ) {
            char c = html.charAt(i);
            if (c == '<') {
                int close = html.indexOf('>', i);
                // An unclosed '<' drops the rest of the string.
                if (close < 0) break;
                String tag = html.substring(i + 1, close).trim().toLowerCase();
                // Any tag starting with "br" after trimming and lowercasing counts, such as "br/"
                // or "BR ". Trailing spaces are trimmed before the newline, and the pending space
                // is cleared. For example, "a  b<br/>c" becomes "a b\nc".
                if (tag.startsWith("br")) {
                    trimTail(out);
                    out.append('\n');
                    space = false;
                }
                i = close + 1;
            } else if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                // A space is only remembered once something has been written, so leading
                // whitespace is dropped. A pending space is written only before the next visible
                // character, so trailing runs never appear.
                space = out.length() > 0; // collapse runs of whitespace into one space
                i++;
            } else {
                if (space) { out.append(' '); space = false; }
                out.append(c);
                i++;
            }
        }
        trimTail(out);
        return out.toString();
    }

    private static void trimTail(StringBuilder out) {
        // Only spaces are trimmed; newlines written for br tags are kept.
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
    }

    private static Color color(int rgb) {
        // Color(int) takes RGBA8888, so the RGB value is shifted left 8 bits and alpha is set to
        // 0xff: 0x00C83C becomes 0x00C83CFF.
        return new Color((rgb << 8) | 0xff);
    }

    /**
     * A dedicated subclass lets isItemCard recognise these tooltips by type. Each one uses
     * HudTooltip's shared manager.
     */
    private static final class Card extends Tooltip<Table> {
        Card(Table content) {
            super(content, HudTooltip.manager());
        }
    }
}
