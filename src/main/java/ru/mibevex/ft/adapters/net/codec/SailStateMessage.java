package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S→C 5540 — снимок морского события. */
public final class SailStateMessage implements IncomingMessage {
	public int stage;
	public int portPercent;
	/**
	 * portRows and shipRows are never null; they are empty when the counter was 0 or the bytes ran
	 * out.
	 */
	public final List<Row> portRows = new ArrayList<Row>();
	public long myContribution;

	public int guildFameShare;
	public int fameForecast;
	public int shipPercent;
	public final List<Row> shipRows = new ArrayList<Row>();
	public int shipPositionsTotal;
	public int shipPositionsLeft;
	public int ticketsSoldToday;
	public int ticketLimit;
	public long revenueToday;
	public long ticketPrice;
	public final List<Sale> sales = new ArrayList<Sale>();
	public final List<GuildRow> guilds = new ArrayList<GuildRow>();
	public int myTickets;
	public int myGuildId;
	public int myGuildLevel;
	/**
	 * Also false when the byte was absent from the payload.
	 */
	public boolean canSetPrice;

	/** Дневные правила; {@code null}, если хвост не пришёл или его флаг не равен 1. */
	public DailyRules dailyRules;

	/** Строка таблицы груза. */
	public static final class Row {
		public int itemId;
		public long contributed;
		public long required;
	}

	/** Строка списка продаж. */
	public static final class Sale {
		public String buyer = "";
		public int count;
		public long silver;
	}

	/** Гильдия в списке покупки. {@code iconIndex} = −1, пока значок не пришёл. */
	public static final class GuildRow {
		public int guildId;
		public String name = "";
		public int level;
		public int ticketsLeft;
		public long price;
		/**
		 * -1 is set here, and the decoder overwrites it only for guilds named in the icon section.
		 */
		public int iconIndex = -1;
	}

	/** Необязательный хвост 5540 с дневными правилами. */
	public static final class DailyRules {
		public long serverNow;
		public long ticketsExpireAt;
		public int freeTripsLeft;
		public int freeTripLimit;
		public int memberDiscountPercent;
		public int saleLimit;
		public int saleLimitMax;
		public boolean purchasesOpen;
	}
}
