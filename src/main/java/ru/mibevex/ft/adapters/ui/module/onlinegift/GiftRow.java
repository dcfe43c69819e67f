package ru.mibevex.ft.adapters.ui.module.onlinegift;

/** Геометрия строки наград «Ежечасных подарков». */
public final class GiftRow {

   private static final float SPAN_WIDTH = 326;
   private static final float SPAN_X = 106;

   /** Ширина ячейки с плашкой, px. */
   public static final float CELL_WIDTH = 96;
   /** Высота ячейки с плашкой, px. */
   public static final float CELL_HEIGHT = 69;

   /** Горизонтальный шаг между ячейками, px. */
   public static final float STEP_X = 107;

   /** Вертикальный шаг между строками, px. */
   public static final float STEP_Y = 62;

   public static final float PLATE_Y = 47;

   /** Отступ иконки от левого края ячейки, px. */
   public static final float ICON_X = 25;

   /** Ячеек на строке; остальные переносятся на следующую. */
   public static final int PER_ROW = 10;

   /** Отступ блока наград от верха окна, px. */
   public static final float ROW_Y = 176;

   private GiftRow() {
   }

   /** Ширина блока из {@code count} ячеек; не больше {@link #PER_ROW} в строке. */
   public static float width(int count) {
      // Zero or negative count gives an empty block rather than a negative width.
      if (count <= 0) {
         return 0;
      }
      int cells = count < PER_ROW ? count : PER_ROW;
      // Only the first row sets the width: 3 cells give 2*107+96 = 310 px, and any count from 10
      // up gives 9*107+96 = 1059 px.
      return (cells - 1) * STEP_X + CELL_WIDTH;
   }

   /** Высота стопки строк из {@code count} ячеек. */
   public static float height(int count) {
      if (count <= 0) {
         return 0;
      }
      // Rounds up: 11 cells make 2 rows, height 62+69 = 131 px.
      int rows = (count + PER_ROW - 1) / PER_ROW;
      return (rows - 1) * STEP_Y + CELL_HEIGHT;
   }

   /** Левый край блока — так, чтобы он сидел по центру зоны наград. */
   public static float rowX(int count) {
      // Example: 3 cells give 106 + (326-310)/2 = 114 px.
      return SPAN_X + (SPAN_WIDTH - width(count)) * 0.5f;
   }

   /** Левый край ячейки {@code index} в строке, px. */
   public static float cellX(int index) {
      // Index wraps every PER_ROW cells: index 12 sits at x 214 and, via cellY, y 62.
      return (index % PER_ROW) * STEP_X;
   }

   /** Смещение ячейки {@code index} вниз от верха блока, px. */
   public static float cellY(int index) {
      return (index / PER_ROW) * STEP_Y;
   }
}
