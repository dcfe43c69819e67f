package ru.mibevex.ft.adapters.ui.module.bag;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.Item;

/**
 * Вкладки сумки.
 *
 * <p>В «Камнях» — предметы типа 1, в «Мат.» — типа 5, в «Вещах» — все прочие.
 */
public enum ItemFilter {

	ALL("Всё"), THINGS("Вещи"), GEMS("Камни"), MATERIALS("Мат.");

	private static final int TYPE_GEM = 1, TYPE_STONE = 5;

	private final String label;

	ItemFilter(String label) {
		this.label = label;
	}

	/**
	 * The index is the ordinal, so reordering the constants changes every stored index.
	 */
	public int index() {
		return ordinal();
	}

	public String label() {
		return label;
	}

	public static ItemFilter byIndex(int index) {
		ItemFilter[] all = values();
		// Any other index, such as -1 or 4, falls back to ALL.
		return index >= 0 && index < all.length ? all[index] : ALL;
	}

	/** Отфильтрованный список, исходный не трогаем; пустые ячейки пропускаем. */
	public static List<Item> apply(ItemFilter filter, List<Item> items) {
		// Null slots are dropped, so positions in the result no longer match slot positions.
		List<Item> kept = new ArrayList<Item>(items.size());
		for (Item item : items) {
			if (item != null && filter.keeps(item)) kept.add(item);
		}
		return kept;
	}

	/** Предмет без конфига попадает только во вкладку «Всё». */
	private boolean keeps(Item item) {
		if (this == ALL) return true;
		// Checked before reading type, since config() can be null.
		if (item.config() == null) return false;
		int type = item.config().type();
		if (this == THINGS) return type != TYPE_GEM && type != TYPE_STONE;
		return this == GEMS ? type == TYPE_GEM : type == TYPE_STONE;
	}

}
