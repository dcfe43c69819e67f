package ru.mibevex.ft.domain.service;

public final class BattleStep {

	/**
	 * Spirit value for steps not tied to a spirit. Every public-facing constructor starts with it.
	 */
	public static final int NO_SPIRIT = -1;

	public enum Kind {
		MOVE,
		ATTACK,
		ANNOUNCE,
		SWING,
		HIT,
		SETTLE,
		GUARD,
		COUNTER,
		COUNTER_TAKEN,
		PET_SKILL,
		RETURN,
		REST,
		HEALTH,
		STATE,
		SING,
		CAR_CHARGE,
		SPIRIT_ENTER,
		SPIRIT_LEAVE,
		FINISH
	}

	private final float time;
	private final Kind kind;
	private final int teamId;
	private final int roleId;
	private final int targetTeamId;
	private final int targetRoleId;
	private final long hp;
	private final int skillId;
	private final int hits;
	private final int fractions;
	private final boolean crit;
	private final boolean evade;
	private final boolean block;
	private final int attackMode;
	private final boolean still;
	private final int value;
	private final boolean off;
	private final int spirit;
	private final boolean standIn;

	BattleStep(float time, Kind kind, int teamId, int roleId, int targetTeamId,
			int targetRoleId, long hp, int skillId, int hits, boolean crit, boolean evade,
			boolean block, int attackMode, boolean still) {
		this.time = time;
		this.kind = kind;
		this.teamId = teamId;
		this.roleId = roleId;
		this.targetTeamId = targetTeamId;
		this.targetRoleId = targetRoleId;
		this.hp = hp;
		this.skillId = skillId;
		this.hits = hits;
		this.fractions = 1;
		this.crit = crit;
		this.evade = evade;
		this.block = block;
		this.attackMode = attackMode;
		this.still = still;
		this.value = 0;
		this.off = false;
		this.spirit = NO_SPIRIT;
		this.standIn = false;
	}

	BattleStep forSpirit(int id) {
		return id == NO_SPIRIT ? this : new BattleStep(this, id, standIn);
	}

	/**
	 * Only true makes a copy, which keeps the spirit. Example: step.forSpirit(3).forStandIn(true)
	 * yields spirit 3 with standIn true.
	 */
	BattleStep forStandIn(boolean on) {
		return on ? new BattleStep(this, spirit, true) : this;
	}

	/**
	 * Copies every field from base and replaces only spirit and standIn.
	 */
	private BattleStep(BattleStep base, int id, boolean stand) {
		time = base.time;
		kind = base.kind;
		teamId = base.teamId;
		roleId = base.roleId;
		targetTeamId = base.targetTeamId;
		targetRoleId = base.targetRoleId;
		hp = base.hp;
		skillId = base.skillId;
		hits = base.hits;
		fractions = base.fractions;
		crit = base.crit;
		evade = base.evade;
		block = base.block;
		attackMode = base.attackMode;
		still = base.still;
		value = base.value;
		off = base.off;
		spirit = id;
		standIn = stand;
	}

	/** Удар, урон которого делится на несколько частей (не меньше одной). */
	BattleStep(float time, int teamId, int roleId, int targetTeamId, int targetRoleId, long hp,
			int skillId, int hits, int fractions, boolean crit, boolean evade, boolean block,
			int attackMode, boolean still) {
		this.time = time;
		this.kind = Kind.HIT;
		this.teamId = teamId;
		this.roleId = roleId;
		this.targetTeamId = targetTeamId;
		this.targetRoleId = targetRoleId;
		this.hp = hp;
		this.skillId = skillId;
		this.hits = hits;
		// Values below one are raised to 1, so 0 or -2 become 1 and 3 stays 3. The playback side
		// can therefore divide by fractions.
		this.fractions = Math.max(1, fractions);
		this.crit = crit;
		this.evade = evade;
		this.block = block;
		this.attackMode = attackMode;
		this.still = still;
		this.value = 0;
		this.off = false;
		this.spirit = NO_SPIRIT;
		this.standIn = false;
	}

	/**
	 * Effect step such as a state change. All damage fields are zeroed: hp 0, skill 0, hits 0, no
	 * crit, evade or block, and attackMode 0.
	 */
	BattleStep(float time, Kind kind, int teamId, int roleId, int value, boolean off) {
		this.time = time;
		this.kind = kind;
		this.teamId = teamId;
		this.roleId = roleId;
		// Целью такого шага считается сам участник.
		this.targetTeamId = teamId;
		this.targetRoleId = roleId;
		this.hp = 0L;
		this.skillId = 0;
		this.hits = 0;
		this.fractions = 1;
		this.crit = false;
		this.evade = false;
		this.block = false;
		this.attackMode = 0;
		this.still = false;
		this.value = value;
		this.off = off;
		this.spirit = NO_SPIRIT;
		this.standIn = false;
	}

	public float time() {
		return time;
	}

	public Kind kind() {
		return kind;
	}

	public int teamId() {
		return teamId;
	}

	public int roleId() {
		return roleId;
	}

	public int targetTeamId() {
		return targetTeamId;
	}

	public int targetRoleId() {
		return targetRoleId;
	}

	/**
	 * Always 0 for effect steps built by the value/off constructor.
	 */
	public long hp() {
		return hp;
	}

	public int skillId() {
		return skillId;
	}

	public int hits() {
		return hits;
	}

	/** На сколько частей делится удар; не меньше одной. */
	public int fractions() {
		return fractions;
	}

	public boolean crit() {
		return crit;
	}

	public boolean evade() {
		return evade;
	}

	public boolean block() {
		return block;
	}

	/**
	 * Always 0 for effect steps.
	 */
	public int attackMode() {
		return attackMode;
	}

	public boolean still() {
		return still;
	}

	/** Значение эффекта. */
	public int value() {
		return value;
	}

	/** Выключающий эффект. */
	public boolean off() {
		return off;
	}

	/** Дух, к которому относится шаг, или {@link #NO_SPIRIT}. */
	public int spirit() {
		return spirit;
	}

	/** Шаг выполняет заменяющий участник. */
	public boolean standIn() {
		return standIn;
	}

}
