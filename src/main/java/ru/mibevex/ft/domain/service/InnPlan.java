package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.InnGameState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.TavernGame;
import ru.mibevex.ft.domain.entity.TavernOffer;

/**
 * Таверна и мини-игра в чистом виде: ряды предложений, статус найма ячейки,
 * отказы по найму/игре и остаток аукциона. Данные и время передаёт вызывающий;
 * здесь только правила и тексты отказов.
 */
public final class InnPlan {

    /** Ячеек в ряду таверны. */
    public static final int ROW_CELLS = 5;
    /** Шаг между рядами по уровню героя. */
    public static final int STEP_SPAN = 20;
    /** Уровни, на которых таверна открывает новый ряд. */
    public static final int[] STEPS = {10, 30, 50, 70, 90, 110};
    /** Тип первого, «зелёного» билета; следующие — подряд. */
    private static final int FIRST_TICKET = 51;
    /** Отображаемые ранги мага, по номеру ранга. */
    private static final String[] RANKS = {"Практика", "E", "D", "C", "B", "A", "S", "SS", "SSS", "Божественный"};
    /** Названия цветов билетов, начиная с {@link #FIRST_TICKET}. */
    private static final String[] TICKET_COLORS = {"зелёные", "синие", "фиолетовые", "жёлтые", "золотые", "красные"};

    /** Причина отказа в найме; {@code NONE} — найм разрешён. */
    public enum HireRefusal { NONE, SOLD_OUT, RANK, SILVER, TICKETS }

    /** Причина отказа в мини-игре; {@code NONE} — вход разрешён. */
    public enum GameRefusal { NONE, IN_PROGRESS, VIP, SILVER, GOLD, NO_GAME }

    private InnPlan() { }

    /** Уровень ряда таверны для уровня героя; 0 — ниже первого ряда. */
    public static int step(final int level) {
        // Scans from the highest threshold down, so the largest step not above the level wins. For
        // example, level 45 gives 30 and level 9 gives 0.
        for (int i = STEPS.length - 1; i >= 0; --i) {
            if (STEPS[i] <= level) {
                return STEPS[i];
            }
        }
        return 0;
    }

    /** Ячейки ряда в исходном порядке; пустой список, если предложений нет. */
    public static List<TavernOffer> row(final List<TavernOffer> offers, final int level, final int page) {
        // Both null and empty input return an immutable empty list, so callers must not add to the
        // result.
        if (offers == null || offers.isEmpty()) {
            return Collections.emptyList();
        }
        // Keeps the input order and drops null offers and offers from other rows.
        final List<TavernOffer> row = new ArrayList<>();
        for (TavernOffer offer : offers) {
            if (offer != null && offer.level() == level && offer.page() == page) {
                row.add(offer);
            }
        }
        return row;
    }

    /**
     * Тип очков найма ряда — по последней непустой ячейке.
     * {@link #NO_TIER}, когда тип неизвестен.
     */
    public static int tierOfRow(final List<TavernOffer> row) {
        if (row == null) {
            return NO_TIER;
        }
        // Walks backwards so trailing null cells are skipped. An empty or all-null row gives
        // NO_TIER.
        for (int i = row.size() - 1; i >= 0; --i) {
            final TavernOffer offer = row.get(i);
            if (offer != null) {
                return offer.pointType();
            }
        }
        return NO_TIER;
    }

    /** Тип ряда неизвестен. */
    public static final int NO_TIER = -1;

    /** Буква ранга мага; пусто вне списка. */
    public static String rankLetter(final int mageRank) {
        // Index 0 is the practice rank. A negative or too-large rank gives an empty string instead
        // of throwing.
        return mageRank >= 0 && mageRank < RANKS.length ? RANKS[mageRank] : "";
    }

    /** Цвет билета по его типу; пусто вне диапазона. */
    public static String ticketColor(final int type) {
        // Ticket types count from FIRST_TICKET, so type 51 maps to index 0 and 56 to index 5. Any
        // other type gives an empty string.
        final int number = type - FIRST_TICKET;
        return number >= 0 && number < TICKET_COLORS.length ? TICKET_COLORS[number] : "";
    }

    /** Нанят ли уже маг: распродан или уже в отряде; пустая ячейка считается нанятой. */
    public static boolean hired(final TavernOffer offer, final Set<Integer> soldOut,
                                final List<Partner> party) {
        // A null cell counts as hired, so hireRefusal stops at SOLD_OUT before it could
        // dereference a null offer.
        if (offer == null) {
            return true;
        }
        if (soldOut != null && soldOut.contains(offer.mage())) {
            return true;
        }
        if (party != null) {
            for (Partner partner : party) {
                if (partner != null && partner.mageId() == offer.mage()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Отказ найма — строго по порядку проверок: маг уже нанят, нужен ранг, серебро, билеты. */
    public static HireRefusal hireRefusal(final TavernOffer offer, final Set<Integer> soldOut,
                                          final List<Partner> party, final int fameRank, final PlayerStats stats) {
        // The order of checks decides which refusal is shown. Checking "hired" first also
        // guarantees that offer is non-null below.
        if (hired(offer, soldOut, party)) {
            return HireRefusal.SOLD_OUT;
        }
        // A rank of 0 or less means the offer has no rank requirement.
        if (offer.mageRank() > 0 && fameRank < offer.mageRank()) {
            return HireRefusal.RANK;
        }
        // Missing stats count as zero silver and zero tickets, so any offer that costs anything is
        // refused.
        final long silver = stats == null ? 0L : stats.silver();
        if (silver < offer.silver()) {
            return HireRefusal.SILVER;
        }
        final int tickets = stats == null ? 0 : stats.ticket(offer.pointType());
        if (tickets < offer.points()) {
            return HireRefusal.TICKETS;
        }
        return HireRefusal.NONE;
    }

    /** Есть ли в отряде маг того же подтипа, что и предложение. */
    public static boolean duplicate(final TavernOffer offer, final List<Partner> party, final GameDataRepository roles) {
        // Subtype 0 means "no subtype" and never counts as a duplicate.
        if (offer == null || party == null || offer.subType() == 0) {
            return false;
        }
        for (Partner partner : party) {
            if (partner == null) {
                continue;
            }
            // The repository role for the mage id takes precedence. The partner's own config is
            // only a fallback.
            final RoleConfig role = roles == null ? null : roles.role(partner.mageId());
            final RoleConfig bound = role != null ? role : partner.config();
            if (bound != null && bound.subType() == offer.subType()) {
                return true;
            }
        }
        return false;
    }

    /** Отказ входа в мини-игру по способу {@code mode} (0, 1 или 2): нет игры, уже идёт партия, нужен VIP, не хватает серебра или золота. */
    public static GameRefusal enterRefusal(final TavernGame game, final int mode, final PlayerStats stats,
                                           final InnGameState current) {
        if (game == null) {
            return GameRefusal.NO_GAME;
        }
        // A running game is refused before any price check, whatever the mode.
        if (current != null && current.inProgress()) {
            return GameRefusal.IN_PROGRESS;
        }
        final long silver = stats == null ? 0L : stats.silver();
        final int gold = stats == null ? 0 : stats.gold();
        final int vip = stats == null ? 0 : stats.vip();
        // Mode 0 needs silver. Mode 1 needs autoVip, then autoSilver. Mode 2 needs autoWinVip,
        // then autoSilver, then autoWinGold. Any other mode reports NO_GAME.
        switch (mode) {
            case 0: return silver < game.silver() ? GameRefusal.SILVER : GameRefusal.NONE;
            case 1:
                if (vip < game.autoVip()) {
                    return GameRefusal.VIP;
                }
                return silver < game.autoSilver() ? GameRefusal.SILVER : GameRefusal.NONE;
            case 2:
                if (vip < game.autoWinVip()) {
                    return GameRefusal.VIP;
                }
                if (silver < game.autoSilver()) {
                    return GameRefusal.SILVER;
                }
                return gold < game.autoWinGold() ? GameRefusal.GOLD : GameRefusal.NONE;
            default: return GameRefusal.NO_GAME;
        }
    }

    /** Отказ покупки победы за золото: нет игры или не хватает золота. */
    public static GameRefusal buyWinRefusal(final TavernGame game, final PlayerStats stats) {
        if (game == null) {
            return GameRefusal.NO_GAME;
        }
        final int gold = stats == null ? 0 : stats.gold();
        return gold < game.winGold() ? GameRefusal.GOLD : GameRefusal.NONE;
    }

    /**
     * Остаток аукциона в секундах: лот получен в {@code receivedAtMs} и живёт
     * {@code timeSeconds} секунд с этого момента. 0 — лота нет либо время вышло.
     */
    public static int remainingSeconds(final InnAuction auction, final long nowMs) {
        if (auction == null || !auction.hasLot()) {
            return 0;
        }
        // Clamped at zero so a clock behind receivedAtMs cannot extend the lot. Integer division
        // drops partial seconds, so 2999 ms counts as 2 s.
        final long passed = Math.max(0L, nowMs - auction.receivedAtMs()) / 1000L;
        final long left = auction.timeSeconds() - passed;
        // Narrowed to int range. For example, timeSeconds 60 with 2500 ms passed leaves 58.
        return left > 0L ? (int) Math.min(left, Integer.MAX_VALUE) : 0;
    }

    /** Прибавка: значение с сервера минус исходное, не меньше нуля. */
    public static String bonus(final int raw, final int fromWire) {
        // For example, raw 10 with fromWire 14 gives "+4", and fromWire 8 gives "+0".
        final int delta = fromWire - raw;
        return "+" + (delta < 0 ? 0 : delta);
    }

    /** Текст отказа найма; пусто при {@code NONE}. */
    public static String text(final HireRefusal refusal, final TavernOffer offer) {
        if (refusal == null) {
            return "";
        }
        switch (refusal) {
            case SOLD_OUT: return "Этот маг уже нанят";
            // A null offer falls back to rank 0, so the message names the practice rank.
            case RANK: return "Нужен ранг мага " + rankLetter(offer == null ? 0 : offer.mageRank());
            case SILVER: return "Не хватает серебра";
            case TICKETS: return "Не хватает очков найма (" + ticketColor(offer == null ? 0 : offer.pointType()) + ")";
            default: return "";
        }
    }

    /** Текст отказа мини-игры; пусто при {@code NONE}. */
    public static String text(final GameRefusal refusal, final TavernGame game, final int mode) {
        if (refusal == null) {
            return "";
        }
        switch (refusal) {
            case NO_GAME: return "Игры этого тира нет в таблицах";
            case IN_PROGRESS: return "Партия уже идёт";
            case VIP: {
                final int vip;
                // Must match the VIP threshold enterRefusal checks: autoWinVip for mode 2, autoVip
                // otherwise.
                if (game == null) {
                    vip = 0;
                } else if (mode == 2) {
                    vip = game.autoWinVip();
                } else {
                    vip = game.autoVip();
                }
                return "Нужен VIP " + vip;
            }
            case SILVER: return "Не хватает серебра";
            case GOLD: return "Не хватает золота";
            default: return "";
        }
    }

    /** Текст блокировки; без имени квеста — короткий вариант. */
    public static String lockedText(final String missionName) {
        // A null or empty name gives the short text.
        if (missionName != null && !missionName.isEmpty()) {
            return "Эта функция недоступна, нужно выполнить квест «" + missionName + "», чтобы открыть";
        }
        return "Эта функция недоступна";
    }
}
