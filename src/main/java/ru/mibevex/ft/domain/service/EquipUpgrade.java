package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Whether a worn item can be upgraded to the next item of its chain: the next item must be within the
 * owner's level, have a forge recipe, and the bag must hold that recipe's blueprint.
 */
public final class EquipUpgrade {

    /** The table reads this class needs. */
    public interface Tables {
        ItemConfig item(int itemId);

        /** The recipe that forges the given item, or null when there is none. */
        ForgeRecipe forgeRecipeByResult(int itemResult);
    }

    /** The result when there is no upgrade. */
    private static final EquipUpgrade NONE = new EquipUpgrade(false, false, null);

    /** A {@code nextId} of 0 means the item has no next step. */
    private static final int NO_NEXT = 0;

    /** Adapts the repository to {@link Tables}, or null when there is no repository. */
    public static Tables tablesOf(final GameDataRepository repo) {
        // of() reads null tables as no upgrade.
        if (repo == null) return null;
        return new Tables() {
            @Override public ItemConfig item(int itemId) { return repo.item(itemId); }
            @Override public ForgeRecipe forgeRecipeByResult(int itemResult) {
                return repo.forgeRecipeByResult(itemResult);
            }
        };
    }

    /**
     * What upgrading {@code worn} takes from this bag, given the owner's {@code level}.
     *
     * <p>Missing tables or data read as "no upgrade".</p>
     */
    public static EquipUpgrade of(Tables repo, Bag bag, Item worn, int level) {
        // A null bag is not refused here; it fails later in hasBlueprint.
        if (repo == null || worn == null) return NONE;

        ItemConfig config = worn.config();
        // Namai pieces are never upgraded here.
        if (NamaiEquipment.isNamai(worn.itemId())) return NONE;
        if (config == null || config.nextId() == NO_NEXT) return NONE;

        ItemConfig target = repo.item(config.nextId());
        // A next item above the owner's level hides the upgrade; an equal level is allowed.
        if (target == null || target.level() > level) return NONE;

        ForgeRecipe recipe = repo.forgeRecipeByResult(target.id());
        // The recipe is found by its result, and the blueprint is matched on the recipe id through
        // dropListId.
        if (recipe == null || !hasBlueprint(bag, recipe.id())) return NONE;

        // The materials are checked against the bag, with the worn item's config id passed along.
        return new EquipUpgrade(true, ForgePlan.of(recipe, bag, config.id()).complete(), recipe);
    }

    /** Whether the bag holds an equipment forge recipe item that points at this recipe. */
    private static boolean hasBlueprint(Bag bag, int formulaId) {
        if (bag == null) return false;

        for (Item item : bag.items()) {
            ItemConfig config = item == null ? null : item.config();
            // Null bag entries are skipped, and one matching blueprint is enough.
            if (config != null && config.isEquipForgeRecipe() && config.dropListId() == formulaId) return true;
        }
        return false;
    }

    private final boolean hasRecipe;
    private final boolean canUp;
    private final ForgeRecipe recipe;

    /**
     * hasRecipe can be true while canUp is false when materials are short; NONE has both false and
     * no recipe.
     */
    private EquipUpgrade(boolean hasRecipe, boolean canUp, ForgeRecipe recipe) {
        this.hasRecipe = hasRecipe;
        this.canUp = canUp;
        this.recipe = recipe;
    }

    /** Whether the next piece of the chain exists and its blueprint is owned. */
    public boolean hasRecipe() { return hasRecipe; }

    /** Whether the materials are all in the bag right now. */
    public boolean canUp() { return canUp; }

    /** The recipe of the upgrade, or null. */
    public ForgeRecipe recipe() { return recipe; }
}
