package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.FamousMageStep;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RolePromotion;
import ru.mibevex.ft.domain.entity.SkillConfig;

/**
 * The promotion preview: the state after the next fuse, built before the player confirms.
 *
 * <p>A fuse keeps the mage's role, name and level and moves them to the next form of their line.
 */
public final class PromotionPlan {
	/** The wire module for the fuse. */
	public static final int MODULE = 50;

	/** Most fuses a mage can take. */
	public static final int MAX_FUSE = 3;

	/** A next form at or above this rank is refused rather than previewed. */
	public static final int CLASS_CAP = 10;

	/** Post level from which a mage counts as sealed. */
	public static final int SEALED_POST_LEVEL = 9;

	/** The highest badge rank; also bounds how far {@link #maxRank} follows a line. */
	public static final int TOP_RANK = 8;

	/** Label for a sealed mage. */
	public static final String SEALED = "Запечатанный";

	/** The lookups the plan needs. */
	public interface Tables {
		RolePromotion rolePromotion(int mageId);

		RoleConfig role(int roleId);

		SkillConfig skill(int skillId);

		JobRates jobRates(int job);
	}

	private PromotionPlan() {
	}

	/**
	 * Each lookup goes straight to the repository; nothing is cached.
	 */
	public static Tables tablesOf(final GameDataRepository source) {
		return new Tables() {
			@Override
			public RolePromotion rolePromotion(int mageId) {
				return source.rolePromotion(mageId);
			}

			@Override
			public RoleConfig role(int roleId) {
				return source.role(roleId);
			}

			@Override
			public SkillConfig skill(int skillId) {
				return source.skill(skillId);
			}

			@Override
			public JobRates jobRates(int job) {
				return source.jobRates(job);
			}
		};
	}

	/** Partners other than the player's own character. */
	public static List<Partner> candidates(List<Partner> mages) {
		List<Partner> out = new ArrayList<>();
		if (mages == null) return out;
		// A null list gives an empty list. Null entries and the player's own character are
		// skipped.
		for (Partner mage : mages) if (mage != null && !mage.self()) out.add(mage);
		return out;
	}

	/** A mage as they are now. */
	public static Form of(Partner mage, Tables tables) {
		return new Form(mage.roleId(), mage.mageId(), mage.name(), mage.level(), mage.fuseNum(),
				mage.postLevel(), bornStone(mage, tables), false);
	}

	/** The next form down the line, or null if there is none. */
	public static RolePromotion nextRole(Form mage, Tables tables) {
		// The current row is found by mageId. Its next link names the row of the next form. A null
		// form, a missing row or a row without a next link all give null.
		RolePromotion up = mage == null ? null : tables.rolePromotion(mage.mageId());
		if (up == null || !up.hasNext()) return null;
		return tables.rolePromotion(up.next());
	}

	public static boolean advances(Form mage, Tables tables) {
		return nextRole(mage, tables) != null && mage.fuseNum() < MAX_FUSE;
	}

	/** Whether the form after the next fuse can still be previewed. */
	public static boolean canPeek(Form mage, Tables tables) {
		// Needs at least two fuses left (fuseNum 0 or 1), so the form after the next fuse could
		// still advance.
		return advances(mage, tables) && mage.fuseNum() < MAX_FUSE - 1;
	}

	/** The mage as the next fuse leaves them, or null if no fuse is left. */
	public static Form next(Form mage, Tables tables) {
		RolePromotion up = nextRole(mage, tables);
		if (up == null) return null;
		// The born stone keeps its slot, item, energy, quality, level and rune but takes the new form's skill.
		MagicStone born = null;
		SkillConfig bornSkill = tables.skill(up.bornSkill());
		MagicStone was = mage.born();
		// The preview has no born stone when the new form's skill is unknown or the mage had none.
		if (bornSkill != null && was != null)
			born = new MagicStone(was.position(), was.itemId(), bornSkill.id(), was.energy(), was.quality(),
					was.level(), was.runeItemId(), was.runeRings(), bornSkill);
		// Role, name and level carry over. The new form's row id becomes the mageId and one fuse
		// is added.
		return new Form(mage.roleId(), up.role(), mage.name(), mage.level(),
				mage.fuseNum() + 1, rank(up.role(), tables), born, true);
	}

	public static int rank(int roleId, Tables tables) {
		RoleConfig role = tables.role(roleId);
		// A role missing from the table ranks 0.
		return role == null ? 0 : role.rank();
	}

	/** The rank at the end of this mage's line. */
	public static int maxRank(int roleId, Tables tables) {
		int depth = 0;
		RolePromotion up = tables.rolePromotion(roleId);
		// Depth is capped at TOP_RANK, so a chain that loops back on itself still ends. A rank-3
		// role with two next links gives 5.
		while (up != null && up.hasNext() && depth < TOP_RANK) {
			depth++;
			up = tables.rolePromotion(up.next());
		}
		return rank(roleId, tables) + depth;
	}

	/** The rank clamped to 0..8. */
	public static int badge(int rank) {
		// -1 -> 0, 12 -> 8.
		return Math.max(0, Math.min(rank, TOP_RANK));
	}

	public static boolean sealed(Form mage) {
		return mage.postLevel() >= SEALED_POST_LEVEL;
	}

	/** Base attributes in panel order from the class tables; zeros when the role has no promotion row. */
	public static int[] stats(int roleId, Tables tables) {
		RolePromotion up = tables.rolePromotion(roleId);
		// Seven zeros, one per panel row, so callers can index the result without a length check.
		if (up == null) return new int[7];
		RoleConfig role = tables.role(roleId);
		int job = role == null ? 0 : role.job();
		FamousMageStep template = new FamousMageStep(roleId, rank(roleId, tables), job,
				up.intellect(), up.mind(), up.dexterity());
		return HallOfFamePlan.stats(template, tables.jobRates(job));
	}

	public static SkillConfig bornSkill(Form mage, Tables tables) {
		return mage == null || mage.born() == null ? null : tables.skill(mage.born().skillId());
	}

	/** The reason a fuse cannot be attempted, or {@link Refusal#NONE} when it can. */
	public static Refusal refusal(Form mage, Tables tables, int vip, int quantity) {
		// MAXED wins over every other refusal. After this, nextRole is non-null, so the second
		// call on the next line can be dereferenced.
		if (nextRole(mage, tables) == null || mage.fuseNum() >= MAX_FUSE) return Refusal.MAXED;
		// A next form at or above the class cap is closed.
		if (rank(nextRole(mage, tables).role(), tables) >= CLASS_CAP) return Refusal.CLOSED;
		// This row exists, because nextRole found it by the same mageId.
		RolePromotion rule = tables.rolePromotion(mage.mageId());
		if (mage.level() < rule.limitLevel()) return Refusal.LEVEL;
		if (vip < rule.limitVip()) return Refusal.VIP;
		// The item count matters only when the row names a positive item id.
		if (rule.itemId() > 0 && quantity < rule.itemNum()) return Refusal.ITEMS;
		return Refusal.NONE;
	}

	/** How many of one id the bags hold, counting each stack as at least one. */
	public static int owned(int item, Bag... bags) {
		if (item <= 0 || bags == null) return 0;
		int total = 0;
		for (Bag bag : bags) {
			if (bag == null) continue;
			for (Item slot : bag.items()) {
				// A stack reporting zero or a negative count still adds one.
				if (slot != null && slot.itemId() == item) total += Math.max(1, slot.num());
			}
		}
		return total;
	}

	/** The partner's stone carrying the born skill of their current form, if any. */
	private static MagicStone bornStone(Partner mage, Tables tables) {
		RolePromotion up = tables.rolePromotion(mage.mageId());
		// There is no stone when the current row has no born skill or the skill is unknown.
		// Otherwise the first stone with that skill id is used.
		if (up == null || up.bornSkill() <= 0 || tables.skill(up.bornSkill()) == null) return null;
		if (mage.magic() == null) return null;
		for (MagicStone stone : mage.magic()) {
			if (stone != null && stone.skillId() == up.bornSkill()) return stone;
		}
		return null;
	}

	/** A mage's form, as they are or as a fuse would leave them. */
	public static final class Form {
		private final int roleId;
		private final int mageId;
		private final String name;
		private final int level;
		private final int fuseNum;
		private final int postLevel;
		private final MagicStone born;
		private final boolean preview;

		public Form(int roleId, int mageId, String name, int level, int fuseNum, int postLevel,
					MagicStone born, boolean preview) {
			this.roleId = roleId;
			this.mageId = mageId;
			// A null name is stored as empty, so name() never returns null.
			this.name = name == null ? "" : name;
			this.level = level;
			this.fuseNum = fuseNum;
			this.postLevel = postLevel;
			this.born = born;
			this.preview = preview;
		}

		public int roleId() {
			return roleId;
		}

		public int mageId() {
			return mageId;
		}

		public String name() {
			return name;
		}

		public int level() {
			return level;
		}

		public int fuseNum() {
			return fuseNum;
		}

		public int postLevel() {
			return postLevel;
		}

		public MagicStone born() {
			return born;
		}

		/** False on the mage as they are, true on a fuse preview. */
		public boolean preview() {
			return preview;
		}
	}

	public enum Refusal {NONE, MAXED, CLOSED, LEVEL, VIP, ITEMS}
}
