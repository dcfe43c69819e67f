package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.FuseRecipe;
import ru.mibevex.ft.domain.entity.MagicStone;

/** Availability rules for merge recipes. Multiset matching: each recipe slot consumes one bag stone. */
public final class FuseAvailability {

    private FuseAvailability() {}

    /** How many stones in {@code bag} have this skill. Skill is the identity; 品阶/属性 are noise here. */
    public static int countInBag(List<MagicStone> bag, int skillId) {
        if (bag == null) return 0;
        int n = 0;
        // Only the skill is compared; null stones are skipped.
        for (MagicStone s : bag) if (s != null && s.skillId() == skillId) n++;
        return n;
    }

    /**
     * Recipe slots this bag cannot fill, in recipe order. A skill listed several times in the recipe
     * needs that many stones with it.
     */
    public static int[] missing(FuseRecipe recipe, List<MagicStone> bag) {
        if (recipe == null) return new int[0];
        // Copied so that spending stones leaves the caller's bag untouched.
        List<MagicStone> left = bag == null ? new ArrayList<MagicStone>() : new ArrayList<>(bag);
        List<Integer> out = new ArrayList<>();
        for (int skill : recipe.skills()) {
            boolean got = false;
            for (int j = 0; j < left.size(); j++) {
                // The first stone with the skill is taken. Matching is by skill alone, so which
                // one is taken does not change the result.
                if (left.get(j) != null && left.get(j).skillId() == skill) {        // spend the stone
                    left.remove(j);
                    got = true;
                    break;
                }
            }
            // Each unfilled slot is listed. Recipe [5, 5, 7] against a bag with one skill-5 stone
            // gives [5, 7].
            if (!got) out.add(skill);
        }
        int[] r = new int[out.size()];
        for (int i = 0; i < r.length; i++) r[i] = out.get(i);
        return r;
    }

    /** The merge button: every slot filled AND the crystal price held. */
    public static boolean ready(FuseRecipe recipe, List<MagicStone> bag, int crystals) {
        // No recipe is never ready; the crystal price must be held in full.
        return recipe != null && missing(recipe, bag).length == 0 && crystals >= recipe.cost();
    }
}
