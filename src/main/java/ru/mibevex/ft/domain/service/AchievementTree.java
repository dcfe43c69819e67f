package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.AchievementConfig;

/**
 * Builds a three-level view from flat rows: roots, their groups, and level rows keyed by parent
 * id. Rows that are none of these are reachable only through config(id).
 */
public final class AchievementTree {
	public static final int NONE = -1;

	private final Map<Integer, AchievementConfig> byId = new HashMap<>();
	private final List<AchievementConfig> roots = new ArrayList<>();
	private final Map<Integer, List<AchievementConfig>> children = new LinkedHashMap<>();
	private final Map<Integer, List<AchievementConfig>> leaves = new LinkedHashMap<>();

	public AchievementTree(List<AchievementConfig> rows) {
		List<AchievementConfig> allRoots = new ArrayList<>();
		Map<Integer, List<AchievementConfig>> allChildren = new HashMap<>();
		for (AchievementConfig row : rows) {
			// A later row with the same id replaces the earlier one here, but both still go into
			// the lists.
			byId.put(row.id(), row);
			if (row.isRoot()) {
				allRoots.add(row);
			} else if (row.isChild()) {
				bucket(allChildren, row.parent()).add(row);
			} else if (row.isLeaf()) {
				// Level rows are kept for every parent, even a group whose root is dropped, so
				// leaves(id) can be non-empty for a group missing from children().
				bucket(leaves, row.parent()).add(row);
			}
		}
		// Корни обходим с конца; остаётся только корень, у которого есть хотя бы
		// одна группа с уровнями.
		for (int i = allRoots.size() - 1; i >= 0; i--) {
			AchievementConfig root = allRoots.get(i);
			List<AchievementConfig> shown = new ArrayList<>();
			for (AchievementConfig child : allChildren.getOrDefault(root.id(), List.of())) {
				// В колонке остаётся только группа, на которую ссылается хотя бы один уровень.
				if (leaves.containsKey(child.id())) {
					shown.add(child);
				}
			}
			if (!shown.isEmpty()) {
				roots.add(root);
				children.put(root.id(), shown);
			}
		}
	}

	private static List<AchievementConfig> bucket(Map<Integer, List<AchievementConfig>> map, int parent) {
		// New rows are appended, so each bucket keeps table order.
		return map.computeIfAbsent(parent, key -> new ArrayList<>());
	}

	/** Корни, у которых есть группа с уровнями, в обратном порядке строк таблицы. */
	public List<AchievementConfig> roots() {
		return Collections.unmodifiableList(roots);
	}

	/** Группы корня из {@link #roots()}, по строкам таблицы. */
	public List<AchievementConfig> children(int rootId) {
		List<AchievementConfig> list = children.get(rootId);
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
	}

	/** Строки с {@code parent == childId}, в порядке строк таблицы. */
	public List<AchievementConfig> leaves(int childId) {
		List<AchievementConfig> list = leaves.get(childId);
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
	}

	public AchievementConfig config(int id) {
		return byId.get(id);
	}

	public int firstRoot() {
		// NONE when no root has a group with levels.
		return roots.isEmpty() ? NONE : roots.get(0).id();
	}

	/** Первая группа корня в порядке таблицы. */
	public int firstChild(int rootId) {
		List<AchievementConfig> list = children.get(rootId);
		return list == null || list.isEmpty() ? NONE : list.get(0).id();
	}
}
