package ru.mibevex.ft.adapters.ui.module.tab;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;

/**
 * Базовое окно игровой вкладки в Scene2D.
 *
 * <p><b>Заголовок:</b> текст стоит внутри плашки {@code window-title} с отступами (см. {@link
 * #FIELD_LEFT}/{@code TOP}/{@code RIGHT}/{@code BOTTOM} и {@link #PLAQUE_WIDTH}/{@link
 * #PLAQUE_HEIGHT}); справа — кнопка закрытия. Содержимое вкладки добавляет подкласс внутрь {@link
 * #body}.
 */
public abstract class TabWindow extends Window {

  /** Стиль кнопки закрытия. */
  private static final String BUTTON_CLOSE = "close";

  private static final float CLOSE_OVERHANG = 6;
  private static final float CLOSE_SIZE = 26;
  private static final float FIELD_BOTTOM = 10;
  private static final float FIELD_LEFT = 31;
  private static final float FIELD_RIGHT = 34;
  private static final float FIELD_TOP = 23;
  private static final float PLAQUE_HEIGHT = 52;
  private static final float PLAQUE_LIFT = 12;
  private static final float PLAQUE_WIDTH = 202;

  /** Тело окна; вкладка заполняет его кнопками и списком. */
  protected final Table body = new Table();

  /** Скин‑фасад, через который окно и вкладки читают ассеты. */
  protected final UiSkin ui;

  private final Runnable onClose;

  /**
   * @param width — видимая ширина тела;
   * @param height — видимая высота тела.
   */
  protected TabWindow(UiSkin ui, String title, float width, float height, Runnable onClose) {
    super(title, ui.skin());
    this.ui = ui;
    this.onClose = onClose;
    setMovable(false);
    setResizable(false);
    setKeepWithinStage(false);
    // Adds the background insets so the body's visible area is exactly width × height. The
    // background comes from the skin style set by the super constructor.
    setSize(horizontalInsets() + width, verticalInsets() + height);
    // Заголовок центрируется внутри плашки.
    getTitleLabel().setAlignment(Align.center);
    getTitleLabel().setStyle(ui.skin().get("caption", Label.LabelStyle.class));
    Stack head = new Stack();
    head.add(new Image(ui.skin().getDrawable("window-title")));
    Table caption = new Table();
    caption
        .add(getTitleLabel())
        .expand()
        .center()
        .pad(FIELD_TOP, FIELD_LEFT, FIELD_BOTTOM, FIELD_RIGHT);
    head.add(caption);
    Button close = new Button(ui.skin(), BUTTON_CLOSE);
    close.addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            close();
          }
        });
    Table bar = getTitleTable();
    // Drops the default title layout. The title label has already moved into the caption table
    // above.
    bar.clearChildren();
    // This 32-wide spacer equals CLOSE_SIZE + CLOSE_OVERHANG (26 + 6). It balances the close
    // button so the expanding plaque stays centred.
    bar.add().width(32);
    // padBottom raises the plaque 12 above the bottom of the title bar.
    bar.add(head).size(PLAQUE_WIDTH, PLAQUE_HEIGHT).expandX().padBottom(PLAQUE_LIFT);
    bar.add(close).size(CLOSE_SIZE).padRight(CLOSE_OVERHANG);
    body.top().left();
    // The same 6 px padding is applied on every side of the body.
    add(body).grow().pad(CLOSE_OVERHANG);
  }

  /** Заголовок окна рисуется меткой {@link CaptionLabel}. */
  @Override
  protected Label newLabel(String text, Label.LabelStyle style) {
    // Window's constructor calls this before this class's fields are set, so it must not use ui or
    // onClose.
    return new CaptionLabel(text, style, false);
  }

  /** Сумма левого и правого отступов фона окна; 0 без фона. */
  private float horizontalInsets() {
    Drawable background = getBackground();
    return background == null ? 0 : background.getLeftWidth() + background.getRightWidth();
  }

  /**
   * Sum of the background's top and bottom insets; 0 when there is no background.
   */
  private float verticalInsets() {
    Drawable background = getBackground();
    return background == null ? 0 : background.getTopHeight() + background.getBottomHeight();
  }

  /**
   * The title row hangs over the top edge, where a window draws it unclipped but, clipping its
   * hits to its bounds, takes no press; there the title row takes them, so the upper half of the
   * close button closes the window and no press falls through to what lies below.
   */
  @Override
  public Actor hit(float x, float y, boolean touchable) {
    Actor hit = super.hit(x, y, touchable);
    if (hit != null || !isVisible() || touchable && getTouchable() == Touchable.disabled) return hit;
    Table bar = getTitleTable();
    return bar.hit(x - bar.getX(), y - bar.getY(), touchable);
  }

  /** Вызывает переданный при создании колбэк закрытия, если он задан. */
  public void close() {
    // Only runs the callback. The window does not remove itself, and with a null callback nothing
    // happens.
    if (onClose != null) onClose.run();
  }

  /** Ставит окно по центру области размером {@code (areaWidth, areaHeight)}. */
  public void center(float areaWidth, float areaHeight) {
    // Rounds to whole pixels. A window larger than the area gets negative coordinates; with area
    // 800 and width 300, x is 250.
    setPosition(
        Math.round((areaWidth - getWidth()) * 0.5f), Math.round((areaHeight - getHeight()) * 0.5f));
  }
}
