/*
 * Maps guidebook module ids to Russian display names for the row titles, generating a numbered
 * fallback for any id the table lacks.
 */
package ru.mibevex.ft.adapters.ui.module.guidebook;

import java.util.HashMap;
import java.util.Map;

/** Module names in Russian; unknown ids fall back to "Модуль N". */
final class GuideBookNames {

	/**
	 * Filled once in the static block and only read afterwards; ids are sparse, so many numbers
	 * between 2 and 46 have no entry.
	 */
	private static final Map<Integer, String> RU = new HashMap<>();

	static {
		RU.put(2, "Магия");
		RU.put(3, "Ранг мага");
		RU.put(6, "Вербовка соратников");
		RU.put(7, "Пентаграмма");
		RU.put(8, "Тренировка");
		RU.put(9, "Усиление снаряжения");
		RU.put(10, "Гильдия");
		RU.put(13, "Радужное дерево");
		RU.put(14, "Кристальная шахта");
		RU.put(15, "Лавка магии");
		RU.put(16, "Институт магии");
		RU.put(17, "Арена");
		RU.put(18, "Автоигра");
		RU.put(19, "Ковка снаряжения");
		RU.put(20, "Питомец");
		RU.put(22, "Дух стихии");
		RU.put(24, "Ключи звёзд");
		RU.put(25, "Высшая магия");
		RU.put(29, "Райская Башня");
		RU.put(33, "Сад");
		RU.put(34, "Групповое подземелье");
		RU.put(38, "Зачарование");
		RU.put(40, "Элитные подземелья");
		RU.put(41, "Соблазн Дракона");
		RU.put(42, "Таблица лидеров");
		RU.put(46, "Доска поручений");
	}

	private GuideBookNames() {
	}

	/**
	 * Never returns null: a missing id such as 5 yields "Модуль 5" instead of a table name.
	 */
	static String of(int moduleId) {
		String name = RU.get(moduleId);
		return name != null ? name : "Модуль " + moduleId;
	}
}
