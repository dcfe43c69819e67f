/*
 * Fills the deposit-rebate event window: a percent scale for today's deposit, three day cards,
 * today's bonus, the total bonus over all three days, and an event timer. Everything is built once
 * in the constructor and filled by showState, which the constructor calls with an empty state so
 * the window is never left blank. act then refreshes only the timer each second from the stored
 * state. The tab and payment buttons hand control to HoardUseCase and the payment callback.
 */
package ru.mibevex.ft.adapters.ui.module.hoard;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.HoardUseCase;
import ru.mibevex.ft.domain.entity.CashGiftState;

/**
 * Окно события возврата за пополнения: шкала процентов за текущий день, карточки дней, общий
 * бонус и таймер события.
 *
 * <p>Кнопки: {@code tab0} — это окно, {@code tab1} — сокровищница, {@code btn} — оплата.
 */
public final class CashGiftWindow extends PackWindow {

  static final String PACK = "cashgift";

  /** Кнопка закрытия. */
  private static final float CLOSE_X = 700;
  private static final float CLOSE_Y = 38;

  /** Шкала процентов, кадр на каждую ступень. */
  private static final String SCALE = "arrowmc";

  private static final float CARDS_X = 187;
  private static final float CARDS_TOP = 254;
  private static final float CARD_STEP = 121;

  /** Ниша общей суммы бонуса. */
  private static final float TOTAL_NICHE_X = 560;
  private static final float TOTAL_NICHE_WIDTH = 133;
  private static final float TOTAL_CENTER_Y = 460;

  private static final float TICK = 1f;

  /**
   * One card per event day; showState sums bonuses over exactly these three days.
   */
  private final CashGiftCard[] cards = new CashGiftCard[3];
  private final Image scale;
  private final Label info;
  private final Label bonus;
  private final Label timer;
  private final TextTooltip timerTip;
  private final CashDigits total;

  /**
   * Never null after construction, because showState replaces null with an empty CashGiftState.
   */
  private CashGiftState state = new CashGiftState();
  private float sinceTick;

  public CashGiftWindow(
      UiSkin ui, HoardUseCase hoard, Runnable payment, Runnable onClose) {
    super(ui, PACK, onClose);
    addClose(CLOSE_X, CLOSE_Y);

    var strip = layout.sprite(SCALE);
    scale = new Image(ui.image(PACK, SCALE + "-0"));
    scale.setTouchable(Touchable.disabled);
    // Placed at the layout point for the scale, shifted by the sprite's offsets; showState swaps
    // each tier's frame into this one image.
    scale.setBounds(
        Math.round(layout.x(SCALE) + strip.offsetX()),
        Math.round(layout.y(SCALE) - strip.offsetY()),
        strip.width(),
        strip.height());
    addActor(scale);

    addScaleCaptions(ui);
    addCards(ui);

    info = label("infoTxt", Align.left, "default");
    bonus = label("fanTxt", Align.center, "yellow");
    timer = label("timeTxt", Align.left, "default");
    timerTip =
        HudTooltip.text(ui, "Сколько осталось, ещё не известно");
    timer.addListener(timerTip);

    total = new CashDigits(ui, layout);
    addActor(total);

    var tabSheet = new PackButton(ui, PACK, layout, "tab0", true, hoard::openCashGift);
    // This tab stands for the window itself, so it starts checked.
    tabSheet.setChecked(true);
    addActor(tabSheet);
    addActor(new PackButton(ui, PACK, layout, "tab1", false, hoard::openHoard));
    addActor(new PackButton(ui, PACK, layout, "btn", false, payment));

    // Must run last, because showState touches the scale, the labels, the cards, the total and the
    // timer created above.
    showState(new CashGiftState());
  }

  /** Подписи ступеней шкалы, собранные из картинок цифр. */
  private void addScaleCaptions(UiSkin ui) {
    // Each tier's caption is its percent plus '%'. Character i is drawn at the layout point named
    // "pct", then the tier, an underscore and i (for example pct1_0), and characters without such
    // a point are skipped.
    for (int tier = 0; tier < CashGiftState.PERCENTS.length; tier++) {
      String caption = CashGiftState.PERCENTS[tier] + "%";
      for (int i = 0; i < caption.length(); i++) {
        String name = "pct" + tier + '_' + i;
        if (!layout.has(name)) continue;

        char symbol = caption.charAt(i);
        String image = symbol == '%' ? "cashPercent" : "cash" + symbol;
        var mark = new Image(ui.image(PACK, image));
        mark.setTouchable(Touchable.disabled);
        place(mark, name);
      }
    }
  }

  private void addCards(UiSkin ui) {
    for (int index = 0; index < cards.length; index++) {
      // Cards are numbered from day 1 and laid out left to right 121 apart, at x 187, 308 and 429.
      var card = new CashGiftCard(ui, layout, index + 1);
      put(card, CARDS_X + index * CARD_STEP, CARDS_TOP, card.getWidth(), card.getHeight());
      cards[index] = card;
    }
  }

  private Label label(String name, int align, String skin) {
    Label label = new GlowLabel("", ui.skin(), skin);
    label.setAlignment(align);
    label.setEllipsis(true);
    return place(label, name);
  }

  public void showState(CashGiftState value) {
    this.state = value == null ? new CashGiftState() : value;
    // A day of 0 or less is shown as day 1, matching what the cards do.
    int currentDay = Math.max(state.day(), 1);

    int made = state.value(currentDay);
    int tier = CashGiftState.step(made);
    scale.setDrawable(ui.image(PACK, SCALE + "-" + tier));
    // At the last tier there is no next threshold, so the text shows the maximum rate instead of
    // the amount still missing.
    if (tier >= CashGiftState.PERCENT_STEPS.length - 1) {
      info.setText(HoardText.rebateMax(made, CashGiftState.PERCENTS[tier]));
    } else {
      // The missing amount is the next threshold minus today's deposit: a next threshold of 500
      // and a deposit of 150 give 350.
      info.setText(
          HoardText.rebateNext(
              made,
              CashGiftState.PERCENT_STEPS[tier + 1] - made,
              CashGiftState.PERCENTS[tier + 1]));
    }

    bonus.setText(HoardText.grouped(state.bonus(currentDay)));

    int chain = 0;
    for (int index = 0; index < cards.length; index++) {
      int day = index + 1;
      // Cards get the raw day and apply the same minimum of 1 themselves.
      cards[index].show(state.value(day), state.day());
      // The total adds the bonuses of all three days, while the bonus label above shows only the
      // current day's.
      chain += state.bonus(day);
    }
    // Set before positioning so getWidth reflects the new digits; a number 53 wide in the 133-wide
    // niche starting at 560 lands at x 600, and y turns the niche centre into upward y minus half
    // a glyph.
    total.show(String.valueOf(chain));
    // Сумма центрируется в нише по ширине и по высоте цифр.
    total.setPosition(
        Math.round((CashGiftWindow.TOTAL_NICHE_WIDTH - total.getWidth()) * 0.5f
            + CashGiftWindow.TOTAL_NICHE_X),
        Math.round(getHeight() - CashGiftWindow.TOTAL_CENTER_Y - total.glyphHeight() * 0.5f));

    showTime();
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    sinceTick += delta;
    // Refreshes at most once per second; time left over beyond the second is discarded.
    if (sinceTick < TICK) return;
    sinceTick = 0;
    showTime();
  }

  /** Таймер события: остаток до конца, если событие началось, иначе время до старта. */
  private void showTime() {
    if (!state.known()) {
      timer.setText("—");
      HudTooltip.setText(timerTip, "Сколько осталось, ещё не известно");
      return;
    }
    long left = state.remaining(System.currentTimeMillis());
    // A positive start time counts as the event having started; the same remaining value is then
    // shown as time to the end, with the event period in the tooltip.
    if (state.start() > 0) {
      timer.setText(HoardText.countdown(left));
      HudTooltip.setText(
          timerTip,
          "До конца события осталось: "
              + HoardText.countdownFull(left)
              + "\nСобытие: "
              + HoardText.period(state.start(), state.end()));
    } else {
      // Otherwise the label reads "not opened" and the tooltip shows the time until the start.
      timer.setText("Не открыт");
      HudTooltip.setText(timerTip, HoardText.startsIn(left));
    }
  }
}
