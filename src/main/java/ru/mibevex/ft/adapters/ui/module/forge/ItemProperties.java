/*
 * Maps numeric item property ids to Russian display names, with named constants for five of the
 * ids.
 */
package ru.mibevex.ft.adapters.ui.module.forge;

public final class ItemProperties {

  /**
   * These constants also serve as case labels in name, so changing a value changes which id gets
   * that text; they must stay distinct from each other and from the literal cases.
   */
  public static final int HP = 5;
  public static final int ATTACK = 6;
  public static final int DEFENCE = 7;
  public static final int SPEED = 10;
  public static final int COMBO = 19;

  private ItemProperties() { }

  /** Readable Russian name for a property id. */
  public static String name(int propertyId) {
    // Ids 0 to 25 each have a fixed name; any other id, including negative ones, falls to default
    // and yields a generic label that carries the number, so unknown ids still render.
    switch (propertyId) {
      case 0: return "Выносливость";
      case 1: return "Сила";
      case 2: return "Дух";
      case 3: return "Магия";
      case 4: return "Ловкость";
      case HP: return "Здоровье";
      case ATTACK: return "Атака";
      case DEFENCE: return "Защита";
      case 8: return "Доп. атака";
      case 9: return "Доп. защита";
      case SPEED: return "Скорость";
      case 11: return "Каст";
      case 12: return "Крит";
      case 13: return "Стойкость";
      case 14: return "Парирование";
      case 15: return "Контратака";
      case 16: return "Снижение урона";
      case 17: return "Меткость";
      case 18: return "Уклонение";
      case COMBO: return "Совместный удар";
      case 20: return "Подкрепление";
      case 21: return "Мастерство";
      case 22: return "Немота";
      case 23: return "Очищение";
      case 24: return "Заморозка";
      case 25: return "Вампиризм";
      default: return "Свойство " + propertyId;
    }
  }
}
