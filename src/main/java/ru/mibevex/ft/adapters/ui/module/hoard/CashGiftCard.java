/*
 * Shows one event day as a framed card whose contents depend on how that day compares with the
 * current event day and whether anything was deposited on it. The constructor sizes the card from
 * the state1 sprite and places the frame, the empty-day plate, the info label and the percent
 * digits. show then toggles their visibility and sets their texts and frame. CashGiftWindow
 * creates one card per day and calls show on each state update.
 */
package ru.mibevex.ft.adapters.ui.module.hoard;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.CashGiftState;

/**
 * Карточка одного дня события. {@code state1} — рамка дня: кадр 0 для прошедших дней, 1 для
 * текущего, 2 для будущих. {@code state2} — плашка прошедшего дня без пополнения.
 */
final class CashGiftCard extends Group {

  private static final String FRAMES = "state1";
  private static final String EMPTY_PLATE = "state2";

  private static final String LABEL = "infoTxt";

  /** Ширина, по которой центрируется число процента. */
  private static final float VISIBLE_WIDTH = 81;

  private static final String NUMBER_SLOT = "num";

  private final UiSkin ui;
  /**
   * The card's 1-based day number, fixed for the card's lifetime.
   */
  private final int day;
  private final Image frame;
  private final Image plate;
  private final Label info;
  private final CashDigits percent;
  /**
   * Vertical centre for the percent digits in the card's upward y, derived from the num slot.
   */
  private final float numberCenterY;

  CashGiftCard(UiSkin ui, UiLayout layout, int day) {
    this.ui = ui;
    this.day = day;
    var sprite = layout.sprite(FRAMES);
    setSize(sprite.width(), sprite.height());
    setTouchable(Touchable.disabled);

    frame = new Image(ui.image(CashGiftWindow.PACK, FRAMES + "-0"));
    frame.setBounds(0, 0, getWidth(), getHeight());
    addActor(frame);

    var plateSprite = layout.sprite(EMPTY_PLATE);
    plate = new Image(ui.image(CashGiftWindow.PACK, EMPTY_PLATE));
    // The sprite's offsetY counts down from the card's top, so y is the height minus the offset
    // minus the plate height: a 200-high card with offset 150 and a 40-high plate gives y 10.
    plate.setBounds(
        0,
        Math.round(getHeight() - plateSprite.offsetY() - plateSprite.height()),
        plateSprite.width(),
        plateSprite.height());
    addActor(plate);

    var spec = sprite.label(LABEL);
    info = new GlowLabel("", ui.skin(), "default");
    info.setColor(spec.color());
    // Top alignment is added so wrapped multi-line text starts at the top of the label box.
    info.setAlignment(spec.align() | Align.top);
    info.setWrap(true);
    info.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
    addActor(info);

    percent = new CashDigits(ui, layout);
    var numSlot = sprite.slot(NUMBER_SLOT);
    numberCenterY = getHeight() - numSlot.topY();
    addActor(percent);
  }

  /** Сумма пополнений за день карточки и текущий день события. */
  void show(int deposited, int today) {
    // A current day of 0 or below is treated as day 1, so the first card shows as current before
    // the event day is known.
    int now = Math.max(today, 1);
    // Today also counts as past here; the today branch below then overrides the frame, the text
    // and the plate.
    boolean past = day <= now;
    boolean paid = deposited > 0;
    int rate = CashGiftState.percent(deposited);

    plate.setVisible(past && !paid);
    percent.setVisible(past && paid);
    info.setVisible(past);

    if (past && paid) {
      // The rebate is the deposit times the rate over 100 in integer arithmetic, so 250 at 10
      // percent gives 25 and fractions are dropped.
      info.setText(HoardText.rebate(deposited * rate / 100));
      percent.show(rate + "%");
      // The digits are centred within the first 81 units of the card's width, so digits 45 wide
      // start at x 18.
      percent.setPosition(
          Math.round((CashGiftCard.VISIBLE_WIDTH - percent.getWidth()) * 0.5f),
          Math.round(numberCenterY - percent.glyphHeight() * 0.5f));
    } else if (past) {
      info.setText("Возврат\nне получен");
    }

    // This must run after the past branch, because the current day passes through that branch
    // first; the percent digits stay visible here when something was paid.
    if (day == now) {
      frame.setDrawable(image(FRAMES + "-1"));
      info.setText(HoardText.depositedToday(deposited));
      plate.setVisible(false);
    } else {
      // Future days get frame 2 and keep the plate, the digits and the text hidden.
      frame.setDrawable(image(day > now ? FRAMES + "-2" : FRAMES + "-0"));
    }
  }

  private Drawable image(String name) {
    return ui.image(CashGiftWindow.PACK, name);
  }
}
