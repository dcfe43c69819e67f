/*
 * Immutable star keys placed on one role, with a use count; the constructor copies the list into
 * an unmodifiable one.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RoleStarKeys {

	private final int roleId;
	private final int useNum;
	private final List<StarKey> keys;

	public RoleStarKeys(int roleId, int useNum, List<StarKey> keys) {
		this.roleId = roleId;
		this.useNum = useNum;
		this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
	}

	public int roleId() {
		return roleId;
	}

	public int useNum() {
		return useNum;
	}

	public List<StarKey> keys() {
		return keys;
	}

	/** Ключ в слоте {@code slot}; {@code null}, если слот пуст. */
	public StarKey at(int slot) {
		// A linear scan returns the first key whose position matches, so if two keys share a slot,
		// the earlier one wins.
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).position() == slot) {
				return keys.get(i);
			}
		}

		return null;
	}
}
