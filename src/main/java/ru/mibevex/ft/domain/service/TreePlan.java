/*
 * Computes money-tree prices, limits and the reason an action is refused, all as static functions
 * of TreeState, TreeCosts and PlayerStats. Each refusal method checks its conditions in a fixed
 * order and returns the first failure, so a tree that is not the player's own reports WRONG_TREE
 * before any limit or gold check. shakeCost gives one step's price, and tenShakeCost sums it over
 * the batch that tenShakeCount allows under shakeLimit. waterRefusal and clearRefusal each have
 * two forms: one uses the tree's stored cooldown, the other takes a cooldown the caller computed.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.TreeCosts;
import ru.mibevex.ft.domain.entity.TreeState;

/** Чистые формулы денежного дерева: цены, лимиты и причины отказа. */
public final class TreePlan {

    public static final int MODE_WATER = 0;
    public static final int MODE_SHAKE = 1;
    public static final int MODE_SHAKE_TEN = 2;
    public static final int MODE_WATER_ALL = 3;
    public static final int MODE_CLEAR_COOLDOWN = 4;

    public static final int TEN_SHAKES = 10;
    public static final int FREE_SHAKES = 5;
    private static final int EXP_PER_LEVEL = 5;
    private static final int CHEAP_STEPS = 10;

    private TreePlan() {
    }

    /**
     * A level below 1 is treated as 1, so the need is never under 5: level 0 needs 5, level 4
     * needs 20.
     */
    public static int expNeeded(int level) {
        return Math.max(level, 1) * EXP_PER_LEVEL;
    }

    /** Заполнение полосы опыта: exp / (level × 5), в пределах [0, 1]. */
    public static float expFraction(TreeState tree) {
        // Example: level 3 needs 15, so exp 6 fills 0.4 and exp 20 is clamped to 1.
        if (tree == null) return 0f;
        int need = expNeeded(tree.level());
        float fraction = (float) tree.exp() / need;
        if (fraction < 0f) return 0f;
        return fraction > 1f ? 1f : fraction;
    }

    public static long silverPerShake(TreeState tree, TreeCosts costs) {
        if (tree == null || costs == null) return 0L;
        // The cast applies before the multiplication, so the product is computed in long.
        return (long) costs.shakeSilverBase() * tree.level();
    }

    /** Первые пять тряски бесплатны; следующие 10 — 2,4,...,20 золота, дальше base × ceil((n + 1) / 10). */
    public static int shakeCost(int shakesDone, TreeCosts costs) {
        // chargeIndex counts paid shakes: shakesDone 5 gives index 0 and price 2, shakesDone 14
        // gives index 9 and price 20.
        int chargeIndex = shakesDone - FREE_SHAKES;
        if (chargeIndex < 0) return 0;
        if (chargeIndex < CHEAP_STEPS) return chargeIndex * 2 + 2;
        int base = costs == null ? 0 : costs.shakeCostBase();
        // Past the cheap steps the multiplier grows with chargeIndex: index 10 gives ceil(1.1) =
        // 2, so 2 × base; index 20 gives ceil(2.1) = 3, so 3 × base. Without costs, base is 0 and
        // these shakes cost nothing.
        return (int) Math.ceil((chargeIndex + 1) * 0.1) * base;
    }

    /** VIP-лимит заменяет обычный суточный. */
    public static int shakeLimit(TreeCosts costs, PlayerStats stats) {
        if (costs == null) return 0;
        int vip = stats == null ? 0 : stats.vip();
        // Example: vip 2 with vipShakePerLevel 10 gives 20. vip 0 or missing stats fall back to
        // dailyShake.
        return vip > 0 ? costs.vipShakePerLevel() * vip : costs.dailyShake();
    }

    public static int shakesLeft(TreeState tree, TreeCosts costs, PlayerStats stats) {
        if (tree == null) return 0;
        // Clamped at 0 when more shakes were done than the current limit allows.
        int left = shakeLimit(costs, stats) - tree.shakesDone();
        return left >= 0 ? left : 0;
    }

    public static int tenShakeCount(TreeState tree, TreeCosts costs, PlayerStats stats) {
        int left = shakesLeft(tree, costs, stats);
        // At most TEN_SHAKES, and fewer when the limit leaves less.
        return Math.min(left, TEN_SHAKES);
    }

    /** Сумма цен тряски, входящих в пачку. */
    public static int tenShakeCost(TreeState tree, TreeCosts costs, PlayerStats stats) {
        if (tree == null) return 0;
        int count = tenShakeCount(tree, costs, stats);
        int total = 0;
        // Each shake in the batch is priced at its own position. Example: shakesDone 3 with 10
        // left sums positions 3 to 12: two free, then 2+4+…+16 = 72.
        for (int index = 0; index < count; index++) {
            total += shakeCost(tree.shakesDone() + index, costs);
        }
        return total;
    }

    public static long tenShakeSilver(TreeState tree, TreeCosts costs, PlayerStats stats) {
        // Silver per shake does not rise within a batch, so the total is one shake's silver times
        // the batch size.
        return silverPerShake(tree, costs) * tenShakeCount(tree, costs, stats);
    }

    public static int watersLeft(TreeState tree, TreeCosts costs) {
        if (tree == null || costs == null || !tree.own()) return 0;
        // Also 0 for a friend's tree or missing costs.
        int left = costs.dailyWater() - tree.watersDone();
        return left >= 0 ? left : 0;
    }

    public static Refusal waterRefusal(TreeState tree, TreeCosts costs) {
        // Uses the tree's stored cooldownMillis; a caller holding its own current time passes the
        // cooldown to the overload below.
        return waterRefusal(tree, costs, tree == null ? 0L : tree.cooldownMillis());
    }

    public static Refusal waterRefusal(TreeState tree, TreeCosts costs, long cooldownMillis) {
        // A tree out of waters reports WATERED_OUT even during a cooldown, because that check
        // comes first.
        if (tree == null || !tree.own()) return Refusal.WRONG_TREE;
        if (watersLeft(tree, costs) <= 0) return Refusal.WATERED_OUT;
        if (cooldownMillis > 0) return Refusal.COOLDOWN;
        return Refusal.NONE;
    }

    public static Refusal shakeRefusal(TreeState tree, TreeCosts costs, PlayerStats stats) {
        if (tree == null || !tree.own()) return Refusal.WRONG_TREE;
        if (shakesLeft(tree, costs, stats) <= 0) return Refusal.LIMIT;
        // Gold is checked only against the next shake's price. Missing stats count as 0 gold, so
        // only a free shake passes then.
        int gold = stats == null ? 0 : stats.gold();
        return gold >= shakeCost(tree.shakesDone(), costs) ? Refusal.NONE : Refusal.NO_GOLD;
    }

    public static Refusal tenShakeRefusal(TreeState tree, TreeCosts costs, PlayerStats stats) {
        if (tree == null || !tree.own()) return Refusal.WRONG_TREE;
        // VIP comes before the limit, so a player below quickShakeVip sees NO_VIP even with no
        // shakes left.
        if (!quickShakeAllowed(costs, stats)) return Refusal.NO_VIP;
        if (shakesLeft(tree, costs, stats) <= 0) return Refusal.LIMIT;
        int gold = stats == null ? 0 : stats.gold();
        // Gold must cover the whole batch sum, not just the first shake.
        return gold >= tenShakeCost(tree, costs, stats) ? Refusal.NONE : Refusal.NO_GOLD;
    }

    public static Refusal clearRefusal(TreeState tree, TreeCosts costs, PlayerStats stats) {
        return clearRefusal(tree, costs, stats, tree == null ? 0L : tree.cooldownMillis());
    }

    public static Refusal clearRefusal(TreeState tree, TreeCosts costs, PlayerStats stats,
                                       long cooldownMillis) {
        if (tree == null || !tree.own()) return Refusal.WRONG_TREE;
        // Without an active cooldown there is nothing to clear. Missing costs make clearing cost 0
        // gold.
        if (cooldownMillis <= 0) return Refusal.NO_COOLDOWN;
        int gold = stats == null ? 0 : stats.gold();
        int cost = costs == null ? 0 : costs.clearCooldownGold();
        return gold >= cost ? Refusal.NONE : Refusal.NO_GOLD;
    }

    public static Refusal friendWaterRefusal(TreeState tree) {
        // The ownership test is reversed here: watering for a friend needs a tree that is not the
        // player's own.
        if (tree == null || tree.own()) return Refusal.WRONG_TREE;
        return tree.friendWaterAllowed() ? Refusal.NONE : Refusal.FRIEND_WATERED;
    }

    public static Refusal waterAllRefusal(TreeCosts costs, PlayerStats stats) {
        return quickWaterAllowed(costs, stats) ? Refusal.NONE : Refusal.NO_VIP;
    }

    public static boolean quickShakeAllowed(TreeCosts costs, PlayerStats stats) {
        if (costs == null) return false;
        // Missing stats count as VIP 0, which passes only when quickShakeVip is 0 or below.
        return (stats == null ? 0 : stats.vip()) >= costs.quickShakeVip();
    }

    public static boolean quickWaterAllowed(TreeCosts costs, PlayerStats stats) {
        if (costs == null) return false;
        return (stats == null ? 0 : stats.vip()) >= costs.quickWaterVip();
    }

    public enum Refusal {
        NONE,
        LIMIT,
        NO_GOLD,
        NO_VIP,
        WATERED_OUT,
        COOLDOWN,
        NO_COOLDOWN,
        FRIEND_WATERED,
        WRONG_TREE
    }
}
