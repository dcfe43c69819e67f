package ru.mibevex.ft.adapters.ui.module.bag;

import ru.mibevex.ft.domain.service.BeerFestPlan;

/**
 * Действие над предметом сумки по двойному клику.
 */
public enum ItemAction {

	NONE, USE, EQUIP, STORE, COMBINE;

	/** При открытом складе предмет уходит на склад; иначе действие выбирают флаги и тип предмета. */
	public static ItemAction onDoubleClick(int flags, int type, boolean storeOpen) {
		// Order sets priority: an open store wins over everything, and COMBINE is checked before
		// USE, so a gem with both flags combines.
		if (storeOpen) return STORE;
		if ((flags & 0x20) != 0 && type == TYPE_GEM) return COMBINE;
		if ((flags & 0x80) != 0) return USE;
		if (type == TYPE_WEARABLE) return EQUIP;
		return NONE;
	}

	/** Спрашивать ли количество: иначе {@code amount} всегда 1. */
	public static boolean needsAmount(ItemAction action, int num, int type) {
		return action == USE && num > 1 && type != TYPE_GIFT;
	}

	/**
	 * То же, но предметы, которые используются по одной штуке, количество не спрашивают.
	 */
	public static boolean needsAmount(ItemAction action, int num, int type, int itemId) {
		// These items skip the prompt and are always used one at a time.
		return itemId != CLEAR_RUN_GRASS && !BeerFestPlan.drunkOneAtATime(itemId) && needsAmount(action, num, type);
	}

	private static final int CLEAR_RUN_GRASS = 12016, TYPE_GEM = 1, TYPE_WEARABLE = 2, TYPE_GIFT = 4;

}
