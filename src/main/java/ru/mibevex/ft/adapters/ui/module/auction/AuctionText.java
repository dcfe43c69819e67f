/*
 * Holds the auction module's Russian interface text (tab, sort and filter labels, event rules,
 * listing warnings) and small formatters that turn prices, counts, pages and remaining time into
 * display strings. Every price formatter passes its value through number(), which groups digits by
 * threes with spaces, so all prices read alike.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

final class AuctionText {
  static final String TAB_AUCTION = "Аукцион";
  static final String TAB_SHOP = "Магазин";
  static final String TAB_CREATE = "Создать лот";

  static final String SORT_TIME = "Время";
  static final String SORT_PRICE = "Цена";
  static final String SORT_ITEM = "Лот";

  static final String ALL = "Все";
  static final String GOLD = "Золото";
  static final String CREDITS = "Кредиты";
  static final String EMPTY_SHOP = "В этой категории пока пусто";
  static final String EMPTY_LOTS = "Активных лотов нет";
  static final String DEPOSIT_HINT = "Пополнение открывается в браузере";
  static final String UNIQUE = "Уникально";
  static final String NO_SELECTION = "—";
  /**
   * The first shop tab reuses the same word as ALL.
   */
  static final String[] SHOP_TABS = {"Все", "Расходники", "Персонажи", "Реликвии"};

  static final String CLOSED = "торги закрыты";
  static final String MY_LOTS = "Мои лоты";

  static final String START_PRICE = "Цена всего лота:";
  static final String AVERAGE = "Средняя цена за единицу:";
  static final String PLACE_TITLE = "Выставить лот";
  static final String PLACE_OK = "Выставить";
  static final String CANCEL = "Отмена";

  static final String RULES_TITLE = "Правила события";
  static final String RULES_OK = "Понятно";
  static final String[] RULES = {
      "1. С 70 уровня можно продавать реликвии ТМ, материалы и чертежи Тартароса. Лимит — 7 лотов.",
      "2. Минимум за единицу: реликвия — 100, чертёж — 50, материал — 1 золото. Цена — за весь лот.",
      "Шаг ставки: реликвии — от 10 золотых, материалы и чертежи — от 1 золотого.",
      "3. Лот живёт 24 часа. Ставка в последние 5 минут продлевает торги ещё на 5 минут.",
      "4. Свой лот можно отозвать в первые 30 минут, пока по нему нет ставок — предметы вернутся в сумку в полном количестве.",
      "5. Если лот продан, продавец получает 90% золота и 10% кредитами, покупатель — предметы лота и 10% кредитами.",
      "6. Перебитая ставка целиком возвращается золотом на почту.",
      "7. Не проданный лот возвращается владельцу на почту.",
      "8. Торги анонимны: ни продавец лота, ни автор ставки не показываются никому.",
      "9. Кредиты тратятся в магазине события и сохраняются до следующего аукциона.",
      "10. Купленную на аукционе реликвию можно выставить снова только через 3 дня после получения. Для материалов и чертежей этого ограничения нет.",
      "11. Особые позиции обновляются каждые сутки события.",
      "Ставка на особый лот должна превышать текущую цену минимум на 1% от стартовой цены. В последние 3 часа шаг считается от текущей цены.",
      "Победителю — предметы и 10% кредитами. Без ставок особый лот закрывается."
  };
  /**
   * Shown in the lot-placing dialog alongside the placement buttons.
   */
  static final String[] PLACE_WARNINGS = {
      "Предметы уйдут из сумки на время торгов.",
      "Без ставок отзыв доступен первые 30 минут.",
      "Не купят — весь лот вернётся на почту.",
      "С продажи: 90% золотом, 10% кредитами."
  };
  /**
   * The deltas run from -500 to +500 with no zero step, and step() renders them as "-500" …
   * "+500".
   */
  static final int[] PRICE_STEPS = {-500, -100, -50, -10, -1, 1, 10, 50, 100, 500};

  private AuctionText() {
  }

  /**
   * The int widens to long for number(), so 12500 becomes "Цена: 12 500".
   */
  static String price(int price) {
    return "Цена: " + number(price);
  }

  static String startPrice(int price) {
    return "Старт: " + number(price);
  }

  static String bidPlaced(int price) {
    return "Ставка " + number(price);
  }

  static String noBids() {
    return "Ставок нет";
  }

  static String myBid() {
    return "Ваша ставка";
  }

  static String someBid() {
    return "Ставка сделана";
  }

  static String currentPrice(int price) {
    return "Цена всего лота: " + number(price);
  }

  /**
   * Only positive deltas get an explicit "+", since negatives already carry their minus sign; 0
   * gives "0".
   */
  static String step(int delta) {
    return (delta > 0 ? "+" : "") + delta;
  }

  static String startPriceLine(int price) {
    return "Весь лот: " + number(price) + " золотых";
  }

  /**
   * The total is clamped to at least 1, so an empty list shows "1/1" rather than "1/0" when page
   * is 1.
   */
  static String pages(int page, int pages) {
    return page + "/" + Math.max(1, pages);
  }

  /**
   * Counts of 1 or less give an empty string, so only stacks show a multiplier; 5 gives "x5".
   */
  static String count(int count) {
    return count > 1 ? "x" + count : "";
  }

  static String unknownItem(int id) {
    return "Предмет " + id;
  }

  /**
   * Negative input is clamped so an expired lot shows "00:00:00"; hours come from the remainder
   * after whole days, so they stay below 24, e.g. 90061 gives 1 day, 3661 s left, so "1 д
   * 01:01:01".
   */
  static String countdown(long seconds) {
    if (seconds < 0) seconds = 0;
    long days = seconds / 86400;
    long hours = seconds % 86400 / 3600;
    long minutes = seconds % 3600 / 60;
    long value = seconds % 60;
    // The day part appears only when at least one whole day remains.
    if (days > 0) return days + " д " + two(hours) + ":" + two(minutes) + ":" + two(value);
    return two(hours) + ":" + two(minutes) + ":" + two(value);
  }

  /**
   * Works on the magnitude's digits and puts the sign back at the end, so -1500 gives "-1 500".
   */
  static String number(long value) {
    String raw = String.valueOf(Math.abs(value));
    StringBuilder out = new StringBuilder();
    // The leading group takes the leftover digits; when the length divides by 3 it is a full
    // group, e.g. "1234567" gives "1", "234", "567", and "500" stays "500".
    int first = raw.length() % 3;
    if (first == 0) first = 3;
    out.append(raw, 0, first);
    for (int i = first; i < raw.length(); i += 3) out.append(' ').append(raw, i, i + 3);
    return value < 0 ? "-" + out : out.toString();
  }

  /**
   * Pads single digits with one leading zero so clock fields stay two wide; 7 gives "07".
   */
  private static String two(long value) {
    return value < 10 ? "0" + value : String.valueOf(value);
  }
}
