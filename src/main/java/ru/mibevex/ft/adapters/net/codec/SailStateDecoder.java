package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 5540 {@code [int stage] [int portPercent] [counter n] [n×(itemId,contributed,required)] [long
 * myContribution] [int guildFameShare] [int fameForecast] [int shipPercent] [counter m] [m×(itemId,
 * contributed,required)] [int shipPositionsTotal] [int shipPositionsLeft] [int ticketsSoldToday]
 * [int ticketLimit] [long revenueToday] [long ticketPrice] [counter k] [k×(UTF buyer, int count, long
 * silver)] [counter q] [q×(int guildId, UTF name, int level, int ticketsLeft, long price)] [int myTickets]
 * [int myGuildId] [int myGuildLevel] [byte canSetPrice] [counter r] [r×(int guildId, int icon)]
 * [int dailyFlag] [если dailyFlag==1: long serverNow, long ticketsExpireAt, int freeTripsLeft,
 * int freeTripLimit, int memberDiscountPercent, int saleLimit, int saleLimitMax, byte purchasesOpen]}.
 * Все поля читаются с защитой по {@code bytesAvailable}; счётчики — {@code readUnsignedInt}.
 */
public final class SailStateDecoder implements MessageDecoder<SailStateMessage> {
	public static final int PROTOCOL_ID = 5540;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public SailStateMessage decode(ByteReader in) {
		SailStateMessage msg = new SailStateMessage();
		msg.stage = int32(in);
		msg.portPercent = int32(in);
		// Counters are read unsigned, so a high-bit value becomes a large positive count rather
		// than a negative one. The byte guard in the loop still bounds it.
		long n = counter(in);
		// A port row is one int and two longs, 20 bytes. The loop stops once fewer remain, so an
		// oversized counter cannot read past the payload.
		for (int i = 0; i < n && in.bytesAvailable() >= 20; i++) {
			SailStateMessage.Row row = new SailStateMessage.Row();
			row.itemId = in.readInt();
			row.contributed = in.readLong();
			row.required = in.readLong();
			msg.portRows.add(row);
		}
		msg.myContribution = int64(in);
		msg.guildFameShare = int32(in);
		msg.fameForecast = int32(in);
		msg.shipPercent = int32(in);
		long m = counter(in);
		for (int i = 0; i < m && in.bytesAvailable() >= 20; i++) {
			SailStateMessage.Row row = new SailStateMessage.Row();
			row.itemId = in.readInt();
			row.contributed = in.readLong();
			row.required = in.readLong();
			msg.shipRows.add(row);
		}
		msg.shipPositionsTotal = int32(in);
		msg.shipPositionsLeft = int32(in);
		msg.ticketsSoldToday = int32(in);
		msg.ticketLimit = int32(in);
		msg.revenueToday = int64(in);
		msg.ticketPrice = int64(in);
		long k = counter(in);
		// Only two bytes are needed to start a sale row. readUTF is unguarded, while count and
		// silver fall back to 0 when short.
		for (int i = 0; i < k && in.bytesAvailable() >= 2; i++) {
			SailStateMessage.Sale sale = new SailStateMessage.Sale();
			sale.buyer = in.readUTF();
			sale.count = int32(in);
			sale.silver = int64(in);
			msg.sales.add(sale);
		}
		long q = counter(in);
		// As with sales, name is read unguarded, while the numeric guild fields default to 0 when
		// bytes run out.
		for (int i = 0; i < q && in.bytesAvailable() >= 2; i++) {
			SailStateMessage.GuildRow g = new SailStateMessage.GuildRow();
			g.guildId = int32(in);
			g.name = in.readUTF();
			g.level = int32(in);
			g.ticketsLeft = int32(in);
			g.price = int64(in);
			msg.guilds.add(g);
		}
		msg.myTickets = int32(in);
		msg.myGuildId = int32(in);
		msg.myGuildLevel = int32(in);
		// One byte; any nonzero value is true, and a missing byte gives false.
		msg.canSetPrice = in.bytesAvailable() >= 1 && in.readByte() != 0;
		long p = counter(in);
		// Icons arrive after the guild list and are matched by guildId, so this must run after
		// guilds is filled. Unknown ids are skipped, and with duplicate ids only the first row
		// gets the icon.
		for (int i = 0; i < p && in.bytesAvailable() >= 8; i++) {
			int gid = in.readInt();
			int icon = in.readInt();
			for (SailStateMessage.GuildRow g : msg.guilds) {
				if (g.guildId == gid) {
					g.iconIndex = icon;
					break;
				}
			}
		}
		// Необязательный хвост дневных правил: читается, только если пришёл целиком и флаг равен 1.
		if (in.bytesAvailable() >= 41 && in.readInt() == 1) {
			SailStateMessage.DailyRules daily = new SailStateMessage.DailyRules();
			daily.serverNow = in.readLong();
			daily.ticketsExpireAt = in.readLong();
			daily.freeTripsLeft = in.readInt();
			daily.freeTripLimit = in.readInt();
			daily.memberDiscountPercent = in.readInt();
			daily.saleLimit = in.readInt();
			daily.saleLimitMax = in.readInt();
			daily.purchasesOpen = in.readByte() != 0;
			msg.dailyRules = daily;
		}
		return msg;
	}

	/**
	 * Returns 0 instead of reading past the end, so a truncated snapshot still decodes with zeroed
	 * fields.
	 */
	private static int int32(ByteReader in) {
		return in.bytesAvailable() >= 4 ? in.readInt() : 0;
	}

	private static long int64(ByteReader in) {
		return in.bytesAvailable() >= 8 ? in.readLong() : 0L;
	}

	/**
	 * readUnsignedInt widens to long; an absent counter is 0, which skips its loop.
	 */
	private static long counter(ByteReader in) {
		return in.bytesAvailable() >= 4 ? in.readUnsignedInt() : 0L;
	}
}
