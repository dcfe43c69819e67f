/*
 * Static helpers for a hall-of-fame screen that lists famous mages. They split the list into pages
 * of five and clamp the selected page and promotion step. They build a seven-slot stat row from
 * either a step or a role profile, and find the owned partner that matches any of a mage's steps.
 * They also pick the first reason a hire is refused. The class holds no state: callers pass the
 * chosen page and step each time, and out-of-range choices are clamped rather than rejected.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.FamousMageStep;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.RolePromotion;

public final class HallOfFamePlan {
    /**
     * Caps how many rank tabs tabRanks returns.
     */
    public static final int MAX_STEPS = 3;
    public static final int PAGE_SIZE = 5;
    /**
     * Length of every array the two stats methods return: slots 0-2 hold intellect, mind and
     * dexterity, and slots 3-6 hold the values derived from them through the job rates.
     */
    public static final int STATS = 7;

    private static final double HIT_BONUS = 0.6;
    private static final double EVADE_BONUS = 0.5;

    public enum Refusal { NONE, HIRED, LEVEL, ITEMS, FAME }

    public interface Tables {
        RolePromotion rolePromotion(int roleId);
    }

    private HallOfFamePlan() {}

    /**
     * Ceiling division with a floor of one page: 11 mages give 3 pages, 10 give 2, and 0 or a
     * negative count give 1.
     */
    public static int pageCount(int mages) {
        if (mages <= 0) {
            return 1;
        }
        return mages % PAGE_SIZE == 0 ? mages / PAGE_SIZE : 1 + mages / PAGE_SIZE;
    }

    public static List<FamousMage> page(List<FamousMage> mages, int page) {
        if (mages == null || mages.isEmpty()) {
            return Collections.emptyList();
        }
        // The page is clamped into 1..pageCount, so with 11 mages page 0 shows page 1 and page 99
        // shows page 3, which holds only the eleventh mage.
        int shown = Math.max(1, Math.min(page, pageCount(mages.size())));
        int first = (shown - 1) * PAGE_SIZE;
        return new ArrayList<FamousMage>(mages.subList(first, Math.min(first + PAGE_SIZE, mages.size())));
    }

    public static FamousMageStep shownStep(FamousMage mage, int selectedStep) {
        if (mage == null || mage.steps().isEmpty()) {
            return null;
        }
        // The index is clamped into 0..size-1, so a stale or negative selection still shows a real
        // step.
        return mage.step(Math.max(0, Math.min(selectedStep, mage.steps().size() - 1)));
    }

    public static int bornSkill(FamousMage mage, int selectedStep, Tables tables) {
        FamousMageStep step = shownStep(mage, selectedStep);
        if (step == null) {
            // Reached when there is no mage or the mage has no steps; a present mage with no steps
            // still reports its own bornSkill.
            return mage == null ? 0 : mage.bornSkill();
        }
        // A promotion-table entry for the shown step's role wins; without one, the mage's own
        // value applies only when the step is the mage's base role, else 0.
        RolePromotion rule = tables == null ? null : tables.rolePromotion(step.role());
        if (rule != null) {
            return rule.bornSkill();
        }
        // mage cannot be null here, because shownStep returned a step.
        return step.role() == mage.mage() ? mage.bornSkill() : 0;
    }

    public static int[] stats(FamousMageStep step, JobRates rates) {
        int[] out = new int[STATS];
        if (step == null) {
            return out;
        }
        // Null rates fall back to JobRates.NONE, so the raw stats still fill slots 0-2.
        JobRates effectiveRates = rates == null ? JobRates.NONE : rates;
        out[0] = step.intellect();
        out[1] = step.mind();
        out[2] = step.dexterity();
        // Derived slots floor the product: intellect 25 with atkRate 1.5 gives 37.
        out[3] = (int) Math.floor(step.intellect() * effectiveRates.atkRate());
        out[4] = (int) Math.floor(step.mind() * effectiveRates.defRate());
        out[5] = (int) Math.floor(step.dexterity() * effectiveRates.speedRate());
        // Evade adds a fixed 0.5 to the rate: dexterity 10 with evadeRate 0.3 gives floor(10 *
        // 0.8) = 8.
        out[6] = (int) Math.floor(step.dexterity()
                * (effectiveRates.evadeRate() + EVADE_BONUS));
        return out;
    }

    public static int[] stats(RoleProfile profile, JobRates rates, int currentLevel) {
        if (profile == null) {
            return new int[STATS];
        }
        JobRates effectiveRates = rates == null ? JobRates.NONE : rates;
        // Growth counts from level 1: level 5 gives 4 levels of adds, and level 0 or 1 gives none.
        int levelsAbove = Math.max(1, currentLevel) - 1;
        int[] out = new int[STATS];
        out[0] = profile.intelligence() + profile.intelligenceAdds() * levelsAbove;
        out[1] = profile.mind() + profile.mindAdds() * levelsAbove;
        out[2] = profile.dexterity() + profile.dexterityAdds() * levelsAbove;
        out[3] = converted(profile.attack(), profile.intelligence(), profile.intelligenceAdds(),
                effectiveRates.atkRate(), levelsAbove);
        out[4] = converted(profile.defense(), profile.mind(), profile.mindAdds(),
                effectiveRates.defRate(), levelsAbove);
        out[5] = converted(profile.speed(), profile.dexterity(), profile.dexterityAdds(),
                effectiveRates.speedRate(), levelsAbove);
        out[6] = converted(profile.evade(), profile.dexterity(), profile.dexterityAdds(),
                effectiveRates.evadeRate() + EVADE_BONUS, levelsAbove);
        return out;
    }

    /**
     * Rounds the per-level growth once before multiplying by levels. For example, base 10, initial
     * 20, grown 3, rate 1.5 and 4 levels give 10 + 30 + 5 * 4 = 60.
     */
    private static int converted(int base, int initial, int grown, double rate, int levels) {
        return base + (int) Math.round(initial * rate)
                + (int) Math.round(grown * rate) * levels;
    }

    public static int hit(FamousMageStep step, JobRates rates) {
        if (step == null) {
            return 0;
        }
        JobRates effectiveRates = rates == null ? JobRates.NONE : rates;
        // Hit adds a fixed 0.6 to the rate: dexterity 10 with hitRate 0.2 gives 8.
        return (int) Math.floor(step.dexterity() * (effectiveRates.hitRate() + HIT_BONUS));
    }

    public static int hiredState(FamousMage mage, List<Partner> partners) {
        Partner owned = owner(mage, partners);
        // 0 means not owned; an owned partner with fuseNum 0 still reads 1, so any positive value
        // means hired.
        return owned == null ? 0 : owned.fuseNum() + 1;
    }

    public static Partner owner(FamousMage mage, List<Partner> partners) {
        if (mage == null || partners == null) {
            return null;
        }
        // Steps are the outer loop, so a match on an earlier step wins over a later one. Partners
        // match when their mageId equals the step's role.
        for (FamousMageStep knownStep : mage.steps()) {
            for (Partner partner : partners) {
                if (partner != null && partner.mageId() == knownStep.role()) {
                    return partner;
                }
            }
        }
        return null;
    }

    public static int currentRank(FamousMage mage, List<Partner> partners) {
        Partner owned = owner(mage, partners);
        // An owned partner's postLevel replaces the mage's base rank.
        return owned == null ? (mage == null ? 0 : mage.rank()) : owned.postLevel();
    }

    public static int[] tabRanks(FamousMage mage) {
        if (mage == null || mage.steps().isEmpty()) {
            return new int[0];
        }
        // One tab per rank from rank up to maxRank, at least one, capped by step count and
        // MAX_STEPS. For example, rank 2, maxRank 6 and 4 steps give 5 tabs, cut to 3: ranks 2, 3
        // and 4.
        int among = Math.max(mage.maxRank() - mage.rank() + 1, 1);
        among = Math.min(among, Math.min(mage.steps().size(), MAX_STEPS));
        int[] ranks = new int[among];
        for (int tab = 0; tab < ranks.length; tab++) {
            ranks[tab] = mage.rank() + tab;
        }
        return ranks;
    }

    /**
     * The checks run in a fixed order (hired, level, items, fame), and only the first failure is
     * reported; a null mage reads as HIRED.
     */
    public static Refusal refusal(FamousMage mage, List<Partner> partners, int level,
            int inBag, int fame) {
        if (mage == null) {
            return Refusal.HIRED;
        }
        if (hiredState(mage, partners) > 0) {
            return Refusal.HIRED;
        }
        if (level < mage.limitLevel()) {
            return Refusal.LEVEL;
        }
        if (inBag < mage.itemNum()) {
            return Refusal.ITEMS;
        }
        if (fame < mage.fame()) {
            return Refusal.FAME;
        }
        return Refusal.NONE;
    }
}
