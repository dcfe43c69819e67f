/*
 * Holds the street module's display strings as escaped constants, plus static helpers that fill
 * them in. Templates use the placeholders %0%, %1% and %2%, filled with String.replace, so every
 * occurrence of a placeholder is substituted. The time helpers turn millisecond values into
 * zero-padded clock and countdown text and clamp negative input to zero. streetName rewrites one
 * naming pattern of street names and returns any other name trimmed.
 */
package ru.mibevex.ft.adapters.ui.module.street;

import ru.mibevex.ft.domain.entity.StreetFight;

/** Строки и таймеры модуля улицы. */
final class StreetText
{
	/** Владелец свободного магазина. */
	static final String MONSTER = "\u041c\u043e\u043d\u0441\u0442\u0440";
	static final String NONE = "\u041d\u0435\u0442";
	static final String ABANDON =
		"\u041f\u0440\u0438 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0438 \u043d\u0430 \u0434\u0440\u0443\u0433\u043e\u0439 \u043c\u0430\u0433\u0430\u0437\u0438\u043d \u0432\u044b \u0441\u0434\u0430\u0435\u0442\u0435 \u0437\u0430\u043d\u044f\u0442\u044b\u0439 \u0432 \u0434\u0430\u043d\u043d\u044b\u0439 \u043c\u043e\u043c\u0435\u043d\u0442 \u043c\u0430\u0433\u0430\u0437\u0438\u043d, \u0432\u043e\u0437\u043d\u0430\u0433\u0440\u0430\u0436\u0434\u0435\u043d\u0438\u0435 \u0431\u0443\u0434\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0432\u0430\u043c \u043d\u0430 \u043f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u044f\u0449\u0438\u043a";
	private static final String FORCE = "\u0425\u043e\u0442\u0438\u0442\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c 1 %0% \u0434\u043b\u044f \u0430\u0442\u0430\u043a\u0438 \u043d\u0430 \u043c\u0430\u0433\u0430\u0437\u0438\u043d \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u0437\u0430\u0449\u0438\u0442\u044b?";
	private static final String LEVEL_GATE =
		"\u041c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0437\u0430\u043d\u044f\u0442 \u043f\u043e\u0441\u043b\u0435 \u0443\u0440\u043e\u0432\u043d\u044f %0%";
	private static final String NO_CARD =
		"\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 %0%, \u0432\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0430\u0442\u0430\u043a\u043e\u0432\u0430\u0442\u044c \u043c\u0430\u0433\u0430\u0437\u0438\u043d \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u0437\u0430\u0449\u0438\u0442\u044b, \u043a\u0443\u043f\u0438\u0442\u0435 %0% \u0432 \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0435";
	private static final String INCOME = "\u0414\u043e\u0445\u043e\u0434 \u0432 \u043c\u0438\u043d: ";
	static final String SAFE_LEFT = "\u041e\u0441\u0442\u0430\u0432\u0448\u0435\u0435\u0441\u044f \u0432\u0440\u0435\u043c\u044f";
	private static final String LOG_WON =
		"\u0412\u044b \u0432\u044b\u0438\u0433\u0440\u0430\u043b\u0438 \u0443 ";
	/**
	 * %0% takes the fighter's name, %1% the capture percent followed by a percent sign, and %2%
	 * the money amount.
	 */
	private static final String LOG_LOST =
		"%0% \u0437\u0430\u0445\u0432\u0430\u0442\u0438\u043b \u0432\u0430\u0448 \u043c\u0430\u0433\u0430\u0437\u0438\u043d \u0438 \u0437\u0430\u0431\u0440\u0430\u043b %1% \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432, \u0441\u0435\u0440\u0435\u0431\u0440\u043e %2%";
	private static final String LOG_DEFENDED =
		" \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043d\u044f\u0442\u044c \u0432\u0430\u0448 \u043c\u0430\u0433\u0430\u0437\u0438\u043d";
	private static final String LOG_ATTACK_FAILED =
		"\u0412\u044b \u043f\u044b\u0442\u0430\u043b\u0438\u0441\u044c \u0437\u0430\u043d\u044f\u0442\u044c \u043c\u0430\u0433\u0430\u0437\u0438\u043d %0%, \u043e\u043a\u043a\u0443\u043f\u0430\u0446\u0438\u044f \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c";

	/**
	 * The class holds only static members and is never instantiated.
	 */
	private StreetText()
	{
	}

	static String levelGate(int capLevel)
	{
		return LEVEL_GATE.replace("%0%", String.valueOf(capLevel));
	}

	static String force(String cardName)
	{
		return FORCE.replace("%0%", cardName);
	}

	static String noCard(String cardName)
	{
		return NO_CARD.replace("%0%", cardName);
	}

	static String income(int count, String moneyName)
	{
		// Example: count 12 produces the income prefix, then "12", a space and the money name.
		return INCOME + count + ' ' + moneyName;
	}

	/** Сколько заработано за время владения; отрицательное время считается нулём. */
	static String earned(int count, long heldMillis, String moneyName)
	{
		// The product is computed in long before dividing, so a count of 5 held for 90000 ms gives
		// 450000 / 60000 = 7, truncated.
		return count * Math.max(0, heldMillis) / 60_000L + " " + moneyName;
	}

	/** Подпись под зданием: уровень и владелец. */
	static String shopCaption(int level, String owner)
	{
		// Example: level 2 with owner "Bob" gives "lv2 Bob"; an empty owner leaves a trailing
		// space.
		return "lv" + level + ' ' + owner;
	}

	static String mineCaption(int level, String roleName)
	{
		return " LV" + level + ' ' + roleName;
	}

	/** Строка журнала боёв за магазин. */
	static String fight(StreetFight fight, String clock, int capPercent)
	{
		// Modes 1, 2, 3 and 4 pick LOG_WON, LOG_ATTACK_FAILED, LOG_DEFENDED and LOG_LOST; any
		// other mode gives an empty line, leaving only the clock and a space.
		String line = switch (fight.mode())
		{
			case 1 -> LOG_WON + fight.name();
			case 4 -> LOG_LOST
				.replace("%0%", fight.name())
				.replace("%1%", capPercent + "%")
				.replace("%2%", String.valueOf(fight.money()));
			case 3 -> fight.name() + LOG_DEFENDED;
			case 2 -> LOG_ATTACK_FAILED.replace("%0%", fight.name());
			default -> "";
		};
		return clock + ' ' + line;
	}

	/** Время ЧЧ:ММ со смещением offsetMinutes от UTC. */
	static String clock(long epochMillis, int offsetMinutes)
	{
		// offsetMinutes is widened to long before the multiplication, so large offsets cannot
		// overflow int.
		long local = epochMillis + offsetMinutes * 60_000L;
		// The double modulo keeps the minute of day in 0..1439 even before the epoch: local -60000
		// gives -1 % 1440 = -1, then adding 1440 and taking % 1440 gives 1439, shown as 23:59.
		long minutes = ((local / 60_000L) % 1440L + 1440L) % 1440L;
		return two(minutes / 60L) + ':' + two(minutes % 60L);
	}

	/** Остаток в чч:мм:сс, а меньше часа — в мм:сс. Отрицательное показываем нулём. */
	static String remain(long millis)
	{
		// Rounds to the nearest second: 1499 ms gives 1 s, 1500 ms gives 2 s.
		long total = (Math.max(0, millis) + 500L) / 1_000L;
		long hours = total / 3600L;
		long minutes = (total % 3600L) / 60L;
		long seconds = total % 60L;
		String tail = two(minutes) + ':' + two(seconds);
		// Example: 3725000 ms is 3725 s, i.e. 1 h 2 min 5 s, shown as "01:02:05", while 65000 ms
		// shows as "01:05".
		return hours > 0 ? two(hours) + ':' + tail : tail;
	}

	/** Имя вида "No.1 street" показываем как "Улица №1", остальное — как есть. */
	static String streetName(String name)
	{
		if (name == null) return "";
		String trimmed = name.trim();
		String head = "No.", tail = " street";
		// The length check requires at least one character between the prefix and the suffix.
		if (trimmed.startsWith(head) && trimmed.endsWith(tail) && trimmed.length() > head.length() + tail.length())
		{
			String number = trimmed.substring(head.length(), trimmed.length() - tail.length());
			// isDigits rejects an empty number, and Character.isDigit also accepts non-ASCII
			// digits.
			if (isDigits(number)) return "\u0423\u043b\u0438\u0446\u0430 \u2116" + number;
		}
		// Every other name, including a matching prefix and suffix around non-digits, comes back
		// trimmed.
		return trimmed;
	}

	private static boolean isDigits(String value)
	{
		if (value.isEmpty()) return false;
		for (int i = 0; i < value.length(); i++)
		{
			if (!Character.isDigit(value.charAt(i))) return false;
		}
		return true;
	}

	private static String two(long value)
	{
		// Pads only values below 10; values of 100 or more are printed in full, e.g. 120 hours
		// shows as "120".
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
