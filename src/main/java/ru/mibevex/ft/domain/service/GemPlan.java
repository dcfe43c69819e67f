package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.GemConfig;
import ru.mibevex.ft.domain.entity.Item;

/** Gem socket, inlay and combine rules. */
public final class GemPlan {

    /** Most gem sockets a piece can use. */
    public static final int MAX_SOCKETS = 8;

    public static final int INLAY_PAGE = 12;
    public static final int COMBINE_PAGE = 42;

    private GemPlan() {}

    /** How many gems a piece already carries. */
    public static int usedSockets(Item equip) {
        int[] g = equip == null ? null : equip.gems();
        // A piece with no gem array carries 0.
        return g == null ? 0 : g.length;
    }

    /** Free sockets of a piece of equipment, its slots capped at {@link #MAX_SOCKETS}. */
    public static int freeSockets(Item equip) {
        if (equip == null || !equip.isEquip()) return 0;
        // Never negative. For example, 10 slots with 3 gems capped at 8 leaves 5 free.
        return Math.max(0, Math.min(equip.gemSlots(), MAX_SOCKETS) - usedSockets(equip));
    }

    /** Whether one more gem of this sub type can go into the piece. */
    public static boolean canInlay(Item equip, int[] inlaid, java.util.List<Integer> planned, int gemSubType) {
        if (equip == null) return false;
        // Gems already planned use up free sockets, so a full batch refuses further gems.
        if ((planned == null ? 0 : planned.size()) >= freeSockets(equip)) return false;
        // A sub type may appear at most once across the installed gems and the planned batch
        // together.
        return !hasSubType(inlaid, gemSubType) && !hasSubType(planned, gemSubType);
    }

    /** Stones are unique by subType in both the installed list and the pending batch. */
    public static boolean hasSubType(int[] inlaid, int gemSubType) {
        if (inlaid == null) return false;
        for (int g : inlaid) if (g == gemSubType) return true;
        return false;
    }

    private static boolean hasSubType(java.util.List<Integer> planned, int gemSubType) {
        if (planned == null) return false;
        for (Integer g : planned) if (g != null && g.intValue() == gemSubType) return true;
        return false;
    }

    /** Bag items whose config marks them as gems. */
    public static java.util.List<Item> gemsInBag(Bag bag) {
        java.util.List<Item> out = new java.util.ArrayList<>();
        if (bag == null) return out;
        for (Item it : bag.items())
            if (it != null && it.config() != null && it.config().isGem()) out.add(it);
        return out;
    }

    /** Bag gems, highest rank first. */
    public static java.util.List<Item> gemsInBagByRank(Bag bag, GemTable gems) {
        java.util.List<Item> out = gemsInBag(bag);
        sortByRankDesc(out, gems);
        return out;
    }

    /** One place for stone strength. Unknown stones rank 0. */
    public static int rank(Item gem, GemTable gems) {
        // A null gem, null table or unknown item all rank 0.
        GemConfig c = gem == null || gems == null ? null : gems.gem(gem.itemId());
        return c == null ? 0 : c.rank();
    }

    /** Complete same-level merge pairs. */
    public static int pairs(Bag bag, int gemItemId) {
        // Five stones of one id make 2 pairs; the odd one is left over.
        return countInBag(bag, gemItemId) / 2;
    }

    public static int countInBag(Bag bag, int itemId) {
        if (bag == null) return 0;
        int n = 0;
        // Stacks reporting a count of 0 or less still count as one unit.
        for (Item it : bag.items()) if (it != null && it.itemId() == itemId) n += Math.max(1, it.num());
        return n;
    }

    /** Bag capacity not taken by items. */
    public static int freeBagSlots(Bag bag) {
        if (bag == null) return 0;
        int used = 0;
        // Counts occupied entries, so a stack takes one slot whatever its size.
        for (Item it : bag.items()) if (it != null) used++;
        return Math.max(0, bag.size() - used);
    }

    public static boolean affordable(long silver, long cost) {
        // A cost of 0 or less is always affordable.
        return cost <= 0 || silver >= cost;
    }

    /** Combine fee for the given pairs; 0 without a gem or pairs. */
    public static long combineCost(GemConfig gem, int pairs) {
        // Multiplied as long so that large fees times many pairs do not overflow int.
        return gem == null || pairs <= 0 ? 0 : (long) gem.combineCost() * pairs;
    }

    /** Stable insertion sort, highest rank first. */
    private static void sortByRankDesc(java.util.List<Item> out, GemTable gems) {
        // Ranks are looked up once and moved together with their items.
        int[] r = new int[out.size()];
        for (int i = 0; i < out.size(); i++) r[i] = rank(out.get(i), gems);
        for (int i = 1; i < out.size(); i++) {
            Item it = out.get(i);
            int rr = r[i];
            int j = i - 1;
            // The strict comparison leaves equal ranks in bag order, which keeps the sort stable.
            while (j >= 0 && r[j] < rr) {
                out.set(j + 1, out.get(j));
                r[j + 1] = r[j];
                j--;
            }
            out.set(j + 1, it);
            r[j + 1] = rr;
        }
    }

    /**
     * Looks up a gem's config by item id; a null result ranks the gem 0.
     */
    public interface GemTable {
        GemConfig gem(int gemItemId);
    }
}
