/*
 * Shows one journal group as a header with a toggle button and a wrapping title, with a cell below
 * that holds the table of mission rows. The toggle's callback flips the collapsed flag through
 * setCollapsed, which swaps the button image and empties or refills that cell. show replaces the
 * rows, and select highlights one of them by mission id. After each layout, MarkupLabel.snap runs
 * on the panel.
 */
package ru.mibevex.ft.adapters.ui.module.task;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/**
 * Панель одной группы журнала: шапка с кнопкой {@code hideBtn}/{@code showBtn} (3 кадра) и
 * названием группы, под ней сворачивающийся список строк {@link JournalRow}.
 */
public final class JournalGroupPanel extends Table {

  private static final String IMAGE_COLLAPSED = "showBtn";
  private static final String IMAGE_EXPANDED = "hideBtn";
  private static final float ROWS_X = 20;
  private static final float TITLE_PAD = 2;
  private static final float TITLE_WIDTH = 126;
  private static final int TOGGLE_FRAMES = 3;
  private static final float TOGGLE_PAD = 4;
  private static final float TOGGLE_SIZE = 18;

  private final PackButton toggle;
  /**
   * The cell is kept so that collapsing can swap its actor without rebuilding the rows.
   */
  private final Cell<Table> rowsCell;
  private final Table rows = new Table();
  private final List<JournalRow> items = new ArrayList<>();
  /**
   * Starts false, which matches the expanded image given to the toggle in the constructor.
   */
  private boolean collapsed;

  public JournalGroupPanel(UiSkin ui, String title) {
    top().left();
    toggle =
        new PackButton(
            ui,
            "task",
            IMAGE_EXPANDED,
            TOGGLE_FRAMES,
            false,
            new Runnable() {
              @Override
              public void run() {
                setCollapsed(!collapsed);
              }
            });
    Label label = new GlowLabel(title, ui.skin(), "default");
    label.setWrap(true);
    Table header = new Table();
    header.left();
    header.add(toggle).size(TOGGLE_SIZE).padLeft(TOGGLE_PAD);
    header
        .add(label)
        .width(TITLE_WIDTH)
        .padLeft(TITLE_PAD)
        .left();
    // The header's minimum height is the same value JournalGroups.panelHeight returns for a
    // collapsed or empty group.
    add(header).growX().minHeight(JournalGroups.HEADER_HEIGHT).left().row();
    rowsCell = add(rows).left().padLeft(16);
    rows.top().left();
  }

  /** Заменяет строки группы новыми. */
  public void show(List<JournalRow> newRows) {
    // The rows are copied into items, so select works on this panel's list and not on the caller's
    // list.
    items.clear();
    items.addAll(newRows);
    rows.clearChildren();
    // Each row is 24 high, and every row but the last gets a bottom pad of -4, so n rows take 20n
    // + 4. Three rows take 64, and with the 20-pixel header that makes 84, the same as
    // JournalGroups.panelHeight(false, 3).
    float overlap = 4; // соседние строки перекрываются на 4 px
    for (int i = 0; i < items.size(); i++) {
      Cell<JournalRow> cell =
          rows.add(items.get(i)).size(JournalRow.WIDTH, 24).left();
      if (i < items.size() - 1) cell.padBottom(-overlap);
      rows.row();
    }
    // Lets parent layouts measure the new height of the panel.
    invalidateHierarchy();
  }

  /**
   * Сворачивает/раскрывает панель: переключает картинку {@code hideBtn}/{@code showBtn} и скрывает
   * или показывает строки.
   */
  public void setCollapsed(boolean collapsed) {
    // A repeated value returns early, so the image is not reset and the layout is not invalidated.
    if (this.collapsed == collapsed) return;
    this.collapsed = collapsed;
    toggle.setImage(collapsed ? IMAGE_COLLAPSED : IMAGE_EXPANDED, TOGGLE_FRAMES);
    // A null actor drops the rows from the layout while the rows table keeps its children, so
    // expanding shows them again without another call to show.
    rowsCell.setActor(collapsed ? null : rows);
    invalidateHierarchy();
  }

  public boolean collapsed() {
    return collapsed;
  }

  /** Подсвечивает строку {@code missionId}, снимая выделение с остальных. */
  public void select(int missionId) {
    // An id that matches no row leaves every row unselected.
    for (JournalRow row : items) {
      row.setSelected(row.missionId() == missionId);
    }
  }

  @Override
  public void layout() {
    super.layout();
    MarkupLabel.snap(this);
  }
}
