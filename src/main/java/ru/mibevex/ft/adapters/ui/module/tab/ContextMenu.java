/*
 * Builds a pop-up list of text buttons inside a skin panel and places it over a transparent
 * full-viewport catcher. show adds the catcher first and the menu second, so the menu sits above
 * and takes its own presses while a press anywhere else reaches the catcher. Both share one close
 * runnable that removes the catcher and the menu together. Any enabled item or the catcher runs
 * that runnable, so a single click always closes the whole menu. Callers fill a list from
 * entries() with Entry objects before calling show.
 */
package ru.mibevex.ft.adapters.ui.module.tab;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Простейшее контекстное меню: стопка текстовых кнопок под точкой клика внутри скин‑панели. Показ
 * и закрытие управляются {@link #show}.
 */
public final class ContextMenu extends Table {

  private static final float ITEM_WIDTH = 170;
  private static final float ITEM_HEIGHT = 24;

  /**
   * Disabled entries get no listener, so clicking them neither closes the menu nor runs their
   * action.
   */
  private ContextMenu(UiSkin ui, List<Entry> entries, Runnable closeAll) {
    setBackground(background(ui));
    for (Entry entry : entries) {
      TextButton item = new TextButton(entry.title, ui.skin());
      item.setDisabled(!entry.enabled);
      if (entry.enabled) {
        item.addListener(
            new ClickListener() {
              @Override
              public void clicked(InputEvent event, float x, float y) {
                // Closing comes first, so the menu and its catcher are already off the stage when
                // the entry's action runs.
                closeAll.run();
                entry.action.run();
              }
            });
      }
      add(item).size(ITEM_WIDTH, ITEM_HEIGHT).row();
    }
    // pack sizes the table to its rows, which show needs because it reads the menu's width and
    // height to clamp the position.
    pack();
  }

  private static Drawable background(UiSkin ui) {
    Drawable panel = ui.skin().newDrawable("panel");
    // Zeroing the drawable's minimum sizes stops the panel image from making the menu larger than
    // its buttons need.
    panel.setMinWidth(0);
    panel.setMinHeight(0);
    return panel;
  }

  /**
   * Показывает меню верхним‑левым углом в {@code (stageX; stageY)} и закрывает прозрачной
   * подложкой.
   */
  public static void show(
      UiSkin ui, Group stageRoot, float stageX, float stageY, List<Entry> entries) {
    // An empty list shows nothing, and no catcher is left on the stage.
    if (entries.isEmpty()) return;
    float areaWidth = stageRoot.getStage().getViewport().getWorldWidth();
    float areaHeight = stageRoot.getStage().getViewport().getWorldHeight();
    final Actor dismiss = new Actor();
    dismiss.setTouchable(Touchable.enabled);
    dismiss.setSize(areaWidth, areaHeight);
    // The close runnable must exist before the constructor that takes it, so it reaches the menu
    // built afterwards through this one-slot array.
    final ContextMenu[] holder = new ContextMenu[1];
    final Runnable closeAll =
        new Runnable() {
          @Override
          public void run() {
            dismiss.remove();
            if (holder[0] != null) {
              holder[0].remove();
            }
          }
        };
    ContextMenu menu = new ContextMenu(ui, entries, closeAll);
    holder[0] = menu;
    dismiss.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            closeAll.run();
          }
        });
    // The catcher is sized to the viewport's world size at position 0,0 of the root, so it covers
    // the whole area under the menu.
    stageRoot.addActor(dismiss);
    stageRoot.addActor(menu);
    // Keeps the menu's right edge inside the area, e.g. width 800, menu 170 and click at 700 give
    // x 630, and a menu wider than the area goes to 0.
    float x = Math.min(stageX, Math.max(0, areaWidth - menu.getWidth()));
    // Y grows upward, so subtracting the height hangs the menu below the click; with stageY 50 and
    // height 72 the result -22 is clamped to 0.
    float y = Math.max(0, stageY - menu.getHeight());
    menu.setPosition(x, y);
  }

  /** Новый пустой список пунктов для {@link #show}. */
  public static List<Entry> entries() {
    return new ArrayList<>();
  }

  /** Пункт контекстного меню: подпись, действие и флаг доступности. */
  public static final class Entry {
    final String title;
    final Runnable action;
    final boolean enabled;

    public Entry(String title, Runnable action) {
      this(title, action, true);
    }

    public Entry(String title, Runnable action, boolean enabled) {
      this.title = title;
      this.action = action;
      this.enabled = enabled;
    }
  }
}
