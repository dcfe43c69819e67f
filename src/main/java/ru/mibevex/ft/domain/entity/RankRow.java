/*
 * Immutable value for one leaderboard row, holding its position, actor and guild labels and the
 * ranked number; the constructor turns a null actor id, name or guild name into an empty string,
 * so those getters never return null.
 */
package ru.mibevex.ft.domain.entity;

/** Строка таблицы лидеров. */
public final class RankRow {

	private final int index;
	private final String actorId;
	private final String name;
	private final int job;
	private final int role;
	private final long value;
	private final String guildName;

	/**
	 * Index, job and role are stored as given, with no range check.
	 */
	public RankRow(int index, String actorId, String name, int job, int role, long value, String guildName) {
		this.index = index;
		this.actorId = actorId == null ? "" : actorId;
		this.name = name == null ? "" : name;
		this.job = job;
		this.role = role;
		this.value = value;
		this.guildName = guildName == null ? "" : guildName;
	}

	public int index() {
		return index;
	}

	public String actorId() {
		return actorId;
	}

	public String name() {
		return name;
	}

	public int job() {
		return job;
	}

	public int role() {
		return role;
	}

	/** Показатель, по которому строится таблица. */
	public long value() {
		return value;
	}

	public String guildName() {
		return guildName;
	}
}
