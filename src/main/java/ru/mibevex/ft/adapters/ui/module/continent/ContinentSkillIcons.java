/*
 * Maps a combat skill id to an icon name. Negative ids and a few ids in the 2001xx range get fixed
 * names. Any other id is looked up in the repository's skill config, and the result is null when
 * no config exists.
 */
package ru.mibevex.ft.adapters.ui.module.continent;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.SkillConfig;

/** Presentational fallback for combat effects that are not backed by player skill configs. */
final class ContinentSkillIcons {
	private ContinentSkillIcons() {}

	static String icon(int skill, GameDataRepository data) {
		return switch (skill) {
			case -1 -> "namai-evasion";
			case -6 -> "namai-accuracy";
			case -12 -> "namai-hard-shell";
			case -13, -19 -> "namai-crooked-teeth";
			case -14 -> "namai-tough-hide";
			case -15 -> "namai-venomous-fangs";
			case -17 -> "namai-living-bark";
			case -18 -> "namai-treant-roots";
			case -20 -> "namai-crystal-healing";
			case -21 -> "namai-obsidian-armor";
			case -22 -> "namai-dagger-precision";
			case -23 -> "namai-stunning-club";
			case 200101, 200104 -> "namai-heavy-strike";
			case 200102, 200106, 200107 -> "namai-thunder-strike";
			case 200103 -> "namai-sword-sweep";
			case 200105 -> "namai-crystal-healing";
			// This is the only branch that touches the repository, so data matters only for ids
			// without a fixed name.
			default -> {
				SkillConfig c = data.skill(skill);
				yield c == null ? null : c.icon();
			}
		};
	}
}
