package ru.mibevex.ft.adapters.ui.module.bag;

/**
 * Правила перетаскивания предмета между ячейками и контейнерами.
 *
 * <p>Чистая логика «куда можно сбросить», без scene2d: принимает индексы ячеек и
 * режим, отвечает «можно ли» и какой слот считать целевым.
 */
public final class DragRules {

	private DragRules() {
	}

	/**
	 * Можно ли сбросить предмет внутри своей сетки: в другую ячейку и не за пределы.
	 */
	public static boolean allowsWithin(int fromPosition, int toPosition, int size) {
		// A drop outside the grid (cellAt gives -1) or onto the item's own cell is rejected, so no
		// move is requested.
		return toPosition >= 0 && toPosition < size && toPosition != fromPosition;
	}

	/**
	 * Ячейка назначения для переноса в чужой контейнер: та, под которую встал
	 * курсор, если она в пределах, иначе первая.
	 */
	public static int crossTarget(int toPosition, int targetSize) {
		// A position out of range, such as -1 from a drop between cells, falls back to slot 0.
		return toPosition >= 0 && toPosition < targetSize ? toPosition : 0;
	}

	/**
	 * Можно ли тащить предмет: лишь во вкладке «Всё».
	 */
	public static boolean allowsDrag(ItemFilter filter) {
		return filter == ItemFilter.ALL;
	}

}
