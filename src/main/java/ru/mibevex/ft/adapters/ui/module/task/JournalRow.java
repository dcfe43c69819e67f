/*
 * Shows one mission as a clickable line, with the label ellipsized and drawn in yellow, or in
 * green with a suffix when the mission is done. The row table itself takes input and the label
 * does not, so clicks and hover events reach the row's listener. The hover state and the selection
 * state are kept separately and combined in refreshBackground. Because of that, moving the mouse
 * away does not remove the highlight from a selected row. Selection is set from outside through
 * setSelected, for example by JournalGroupPanel.select.
 */
package ru.mibevex.ft.adapters.ui.module.task;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * Строка журнала заданий: название задания жёлтым, завершённого — зелёным с пометкой. При
 * наведении мыши или выборе подсвечивается фоном {@code "taskNameBg"}; клик вызывает переданное
 * действие.
 */
public final class JournalRow extends Table {

  private static final String COLOR_DOING = "FFCC00";
  private static final String COLOR_DONE = "00FF00";

  private static final String HIGHLIGHT_IMAGE = "taskNameBg";
  /** Отступ текста от левого края строки. */
  public static final float HIGHLIGHT_SHIFT = 4;

  private static final String SUFFIX_DONE = " (Завершено)";
  private static final float TEXT_WIDTH = 206;

  public static final float WIDTH = 212;

  private final int missionId;
  private final Drawable highlight;
  private boolean hovered;
  private boolean selected;

  /**
   * @param onClick — действие при клике по строке.
   */
  public JournalRow(UiSkin ui, MissionSort.Row row, String name, Runnable onClick) {
    missionId = row.missionId();
    highlight = ui.image("task", HIGHLIGHT_IMAGE);
    left();
    pad(0, 0, 0, 0);
    // Only a state equal to 1 counts as done, and every other value is shown as in progress.
    boolean done = row.state() == 1;

    Label label = new GlowLabel(done ? name + SUFFIX_DONE : name, ui.skin(), "default");
    label.setColor(Color.valueOf(done ? COLOR_DONE : COLOR_DOING));
    // The text is cut to 206 pixels, which with the 4-pixel left shift stays inside the 212-pixel
    // row width.
    label.setEllipsis(true);
    // With the label untouchable, hits fall through to the row, so entering or leaving the label
    // does not cause extra enter or exit events.
    label.setTouchable(Touchable.disabled);
    add(label).width(TEXT_WIDTH).padLeft(HIGHLIGHT_SHIFT).left();
    setTouchable(Touchable.enabled);
    addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            onClick.run();
          }

          @Override
          public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
            super.enter(event, x, y, pointer, from);
            // Touch drags report a real pointer, so on a touch screen they never set hovered and
            // only selection highlights the row.
            if (pointer == -1) { // только наведение мыши без нажатия
              hovered = true;
              refreshBackground();
            }
          }

          @Override
          public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
            super.exit(event, x, y, pointer, to);
            if (pointer == -1) {
              hovered = false;
              refreshBackground();
            }
          }
        });
  }

  public int missionId() {
    return missionId;
  }

  /** Задаёт выбор строки и обновляет подсветку. */
  public void setSelected(boolean selected) {
    // The background is refreshed even when the value is unchanged.
    this.selected = selected;
    refreshBackground();
  }

  private void refreshBackground() {
    // A null background removes the highlight when neither flag is set.
    setBackground(selected || hovered ? highlight : null);
  }

  @Override
  public void layout() {
    super.layout();
    MarkupLabel.snap(this);
  }
}
