package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.ActorInfo;

/**
 * Pure-правила выбора и создания персонажа, без сокета и Swing. Методы отказа возвращают текст
 * причины либо null.
 */
public final class SelectActorPlan {

  /** Персонажей на сервере — не больше одного. */
  public static final int MAX_ACTORS = 1;

  /** Ролей при создании; {@code job} — это roleId / 2, пол — по чётности roleId. */
  public static final int ROLE_COUNT = 8;

  /** Наибольшая длина имени. */
  public static final int NICK_MAX_CHARS = 14;

  private SelectActorPlan() {}

  /**
   * Причина отказа в создании персонажа либо null. Порядок: слот, роль, имя.
   */
  public static String createRefusal(String name, int selectedRoleId, int possessedCount) {
    // The slot check runs first, so a full server is reported even when the name is empty.
    String busy = createSlotRefusal(possessedCount);
    if (busy != null) {
      return busy;
    }
    // Valid roles are 0..ROLE_COUNT-1. For example, role 5 gives job 2 and sex 0.
    if (selectedRoleId < 0 || selectedRoleId >= ROLE_COUNT) {
      return "Выберите роль";
    }
    // Emptiness and length are judged on the trimmed name, not the raw input.
    String nickname = trimNick(name);
    if (nickname.isEmpty()) {
      return "Введите имя персонажа";
    }
    // length() counts UTF-16 chars, so a character outside the BMP counts as two.
    if (nickname.length() > NICK_MAX_CHARS) {
      return "Имя длиннее 14 символов";
    }
    if (!NicknamePolicy.valid(nickname)) {
      return "В имени допустимы только буквы, цифры, _ и -";
    }
    return null;
  }

  /** Отказ, если на сервере уже есть {@link #MAX_ACTORS} персонажей, либо null. */
  public static String createSlotRefusal(int possessedCount) {
    // With MAX_ACTORS equal to 1, any existing actor refuses creation.
    return possessedCount >= MAX_ACTORS
        ? "На этом сервере уже есть персонаж: больше одного создать нельзя"
        : null;
  }

  /** 1 для чётного roleId, иначе 0. */
  public static int sex(int roleId) { return roleId % 2 == 0 ? 1 : 0; }

  /** {@code job} — roleId / 2. */
  public static int job(int roleId) { return roleId / 2; }

  /** Имя после обрезки по {@link NicknamePolicy}. */
  public static String trimNick(String name) { return NicknamePolicy.trim(name); }

  /** Причина отказа во входе выбранным персонажем либо null. */
  public static String selectRefusal(String selectedActorId, List<ActorInfo> actors) {
    // An empty list is reported before a missing selection, so the user is told to create a new
    // actor.
    if (actors == null || actors.isEmpty()) {
      return "На этом сервере у вас нет персонажей — создайте нового";
    }
    if (selectedActorId == null || selectedActorId.isEmpty()) {
      return "Выберите персонажа в списке";
    }
    if (find(actors, selectedActorId) == null) {
      return "Этого персонажа нет в списке";
    }
    return null;
  }

  /** Персонаж с данным id либо null. */
  public static ActorInfo find(List<ActorInfo> actors, String selectedActorId) {
    if (actors == null || selectedActorId == null) {
      return null;
    }
    for (int i = 0; i < actors.size(); i++) {
      ActorInfo actor = actors.get(i);
      // Calling equals on selectedActorId means an actor with a null id does not throw. The list
      // itself must not hold null.
      if (selectedActorId.equals(actor.id())) {
        return actor;
      }
    }
    return null;
  }
}
