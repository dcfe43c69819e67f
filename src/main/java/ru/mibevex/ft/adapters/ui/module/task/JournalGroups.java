package ru.mibevex.ft.adapters.ui.module.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Раскладка заданий журнала по группам типов, названия групп и выбор строки по умолчанию.
 */
public final class JournalGroups {

  public static final int HEADER_HEIGHT = 20;
  /** Вертикальный шаг строк внутри группы. */
  public static final int ROW_STEP = 20;

  /**
   * Equals HEADER_HEIGHT 20 plus the 4 px the last row overhangs its 20 px step.
   */
  public static final int ROW_OVERHANG = 24;

  /** Типы заданий в порядке вывода групп в журнале. */
  private static final int[] PANEL_TYPES = {0, 4, 1, 2, 3, 5};

  /** Короткие названия типов групп. */
  private static final String[] SHORT_TYPE_LABELS = {
    "Основной",
    "Сторона",
    "Ежедневно",
    "Охота",
    "Маг",
    "Петля"
  };

  /** Полные названия типов групп. */
  private static final String[] TYPE_LABELS = {
    "Основное сюжетное",
    "Побочное сюжетное",
    "Ежедневно",
    "Охота",
    "Продвинутое",
    "Обращение"
  };

  private JournalGroups() {}

  /** Группа журнала: <b>type</b> – тип задания, <b>label</b> – заголовок, строки группы. */
  public static final class Group {
    private final int type;
    private final String label;
    private final List<MissionSort.Row> rows;

    Group(int type, String label, List<MissionSort.Row> rows) {
      this.type = type;
      this.label = label;
      this.rows = rows;
    }

    public int type() {
      return type;
    }

    public String label() {
      return label;
    }

    public List<MissionSort.Row> rows() {
      // A read-only view over the group's own list, not a copy.
      return Collections.unmodifiableList(rows);
    }
  }

  /** Раскладывает уже отсортированные строки по группам, сохраняя их порядок. */
  public static List<Group> layout(List<MissionSort.Row> sorted) {
    // Produces one group per PANEL_TYPES entry, in that order, even when it is empty. Rows whose
    // type is not listed there are dropped.
    List<Group> groups = new ArrayList<>(PANEL_TYPES.length);
    for (int type : PANEL_TYPES) {
      List<MissionSort.Row> rows = new ArrayList<>();
      for (MissionSort.Row row : sorted) {
        if (row.type() == type) {
          rows.add(row);
        }
      }
      // The label is looked up by type value, not by position in PANEL_TYPES.
      groups.add(new Group(type, label(type), rows));
    }
    return groups;
  }

  /** Строка для подсветки при открытии журнала. */
  public static MissionSort.Row defaultSelection(List<MissionSort.Row> sorted) {
    // Returns null for an empty list, so callers must handle it.
    return sorted.isEmpty() ? null : sorted.get(0);
  }

  /**
   * Высота панели группы: свёрнутая или пустая группа — только шапка.
   *
   * @param collapsed свернута ли группа;
   * @param rowCount число строк в группе.
   */
  public static int panelHeight(boolean collapsed, int rowCount) {
    // Negative counts are treated like empty. Otherwise, 2 expanded rows give 2 × 20 + 24 = 64.
    if (collapsed || rowCount <= 0) return HEADER_HEIGHT;
    // (rows - 1) × ROW_STEP + (ROW_STEP + ROW_OVERHANG)
    return rowCount * ROW_STEP + ROW_OVERHANG;
  }

  /** Полное название типа задания для заголовка группы; пустое для неизвестного типа. */
  public static String label(int type) {
    // Types outside 0..5 get an empty title instead of an index error.
    return type < 0 || type >= TYPE_LABELS.length ? "" : TYPE_LABELS[type];
  }

  /** Короткое название типа задания; пустое для неизвестного типа. */
  public static String shortLabel(int type) {
    return type < 0 || type >= SHORT_TYPE_LABELS.length ? "" : SHORT_TYPE_LABELS[type];
  }
}
