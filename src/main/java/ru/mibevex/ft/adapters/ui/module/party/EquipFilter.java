package ru.mibevex.ft.adapters.ui.module.party;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * Вкладки фильтра снаряжения и их сопоставление предметам. Сабтипы
 * (по {@code item.subType()}): 0 — оружие, 1 — шлем, 2 — доспех, 3 — обувь,
 * 4 — кольцо, 5 — ожерелье.
 */
public enum EquipFilter {
    /**
     * Declaration order sets the tab order and differs from subtype order: armour (2) comes before
     * helmet (1), and necklace (5) before ring (4). ALL's −1 is never compared, because the ALL
     * check returns first.
     */
    ALL("Все", -1),
    WEAPON("Оружие", 0),
    ARMOUR("Доспех", 2),
    HELMET("Шлем", 1),
    BOOTS("Обувь", 3),
    NECKLACE("Ожерелье", 5),
    RING("Кольцо", 4);

    /** «Без класса» — предмет годится любому бойцу и под любую профессию. */
    public static final int ANY_JOB = -1;

    private final String label;
    private final int subType;

    EquipFilter(String label, int subType) {
        this.label = label;
        this.subType = subType;
    }

    public String label() {
        return label;
    }

    public int subType() {
        return subType;
    }

    /**
     * Оставляет предметы, подходящие вкладке и бойцу. Предмет подходит классу
     * бойца, если его профессия {@link #ANY_JOB} или равна профессии бойца.
     * Порядок исходного списка сохраняется; пустые вход или боец → пустой список.
     */
    public static List<Item> apply(EquipFilter filter, List<Item> items, Partner owner) {
        List<Item> kept = new ArrayList<>();
        if (items == null || owner == null) return kept;
        int job = job(owner);
        for (Item item : items) {
            if (keeps(filter, item, job)) kept.add(item);
        }
        return kept;
    }

    /** Профессия бойца: из конфига, а без конфига — собственная. */
    public static int job(Partner owner) {
        // When a config exists, its job wins over the partner's own.
        return owner.config() != null ? owner.config().job() : owner.job();
    }

    private static boolean keeps(EquipFilter filter, Item item, int job) {
        if (item == null || !item.isEquip()) return false;
        int itemJob = item.config().job();
        if (itemJob != ANY_JOB && itemJob != job) return false;
        // A null filter behaves like ALL.
        return filter == null || filter == ALL || filter.subType == item.subType();
    }

    /**
     * Годится ли предмет бойцу: уровень бойца не ниже уровня из конфига
     * и уровня самого экземпляра.
     */
    public static boolean usable(Item item, Partner owner) {
        if (item == null || owner == null || item.config() == null) return false;
        // Both levels must be met. A level 30 partner passes config level 25 with instance level
        // 28, but not with instance level 32.
        return owner.level() >= item.config().level()
                && owner.level() >= item.level();
    }

    /**
     * Тот же фильтр для владельца любого вида — бойца или духа
     * ({@link ForgeTarget}). Дух носит только {@code isPetEquip()} предметы;
     * профессия учитывается только для бойца.
     */
    public static List<Item> applyTo(EquipFilter filter, List<Item> items, ForgeTarget owner) {
        List<Item> kept = new ArrayList<>();
        if (items == null || owner == null) return kept;
        boolean pet = owner.isPet();
        // The job check below runs only for a partner, so a pet's job value is never read.
        int job = pet ? ANY_JOB : job(owner.partner());
        for (Item item : items) {
            // Pet status must match both ways: a partner never gets pet equipment, and a pet gets
            // only pet equipment.
            if (item == null || !item.isEquip() || item.config().isPetEquip() != pet) continue;
            if (!pet) {
                int itemJob = item.config().job();
                if (itemJob != ANY_JOB && itemJob != job) continue;
            }
            if (filter != null && filter != ALL && filter.subType != item.subType()) continue;
            kept.add(item);
        }
        return kept;
    }

    /** Годится ли предмет конкретному владельцу (боец или дух). */
    public static boolean usableBy(Item item, ForgeTarget owner) {
        if (item == null || owner == null || item.config() == null) return false;
        // Same rule as usable, but measured against equipmentLevel, which applies to pets as well
        // as partners.
        return owner.equipmentLevel() >= item.config().level()
                && owner.equipmentLevel() >= item.level();
    }
}
