/*
 * Builds a fixed-layout event window with static terms text, a countdown that refreshes about once
 * a second, a running coupon total and a vertically scrolling list of tier rows. The constructor
 * creates every label and all rows once. Later, showState swaps in a new HeFuState, rewrites the
 * total, hands each row its tier's entry and refreshes the timer. Between showState calls, act
 * keeps the timer moving by reading the same stored state against the system clock.
 */
package ru.mibevex.ft.adapters.ui.module.hefu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.HeFuState;

/**
 * Окно события «Слияние серверов»: условия, таймер до конца события, накопленные купоны и
 * список порогов с наградами.
 */
public final class HeFuWindow extends PackWindow {

  static final String PACK = "hefu";
  static final int REWARD_CELLS = 4;

  /** Кнопка закрытия. */
  private static final float CLOSE_X = 591;
  private static final float CLOSE_Y = 38;

  private static final float TITLE_X = 156;
  private static final float TITLE_Y = 32;
  private static final float TITLE_WIDTH = 322;
  private static final float TITLE_HEIGHT = 31;

  private static final float TERMS_LABEL_Y = 127;
  private static final float TERMS_LINE1_Y = 150;
  private static final float TERMS_LINE2_Y = 171;
  private static final float TERMS_TEXT_X = 59;
  private static final float TERMS_TEXT_WIDTH = 520;
  private static final float TIME_LABEL_Y = 83;
  private static final float TIME_VALUE_Y = 105;
  private static final float TERM_X = 58;
  private static final float TERM_LABEL_WIDTH = 160;
  private static final float TERM_VALUE_X = 76;
  private static final float TERM_HEIGHT = 16;

  private static final float COUNTDOWN_LABEL_Y = 93;
  private static final float COUNTDOWN_LABEL_HEIGHT = 18;
  private static final float TIMER_X = 463;
  private static final float TIMER_Y = 119;
  private static final float TIMER_WIDTH = 118;
  private static final float TIMER_HEIGHT = 20;
  private static final float NICHE_X = 461;
  private static final float NICHE_WIDTH = 122;

  /** Шапка списка порогов. */
  private static final float HEADER_Y = 202;
  private static final float HEAD_COST_X = 87;
  private static final float HEAD_COST_WIDTH = 100;
  private static final float HEAD_REWARD_X = 216;
  private static final float HEAD_REWARD_WIDTH = 118;
  private static final float HEAD_TOTAL_X = 338;
  private static final float HEAD_TOTAL_WIDTH = 92;
  private static final float HEAD_COUPON_X = 508;
  private static final float HEAD_COUPON_WIDTH = 76;
  private static final float HEADER_HEIGHT = 16;

  private static final float LIST_X = 76;
  private static final float LIST_Y = 222;
  private static final float LIST_WIDTH = 490;
  private static final float LIST_HEIGHT = 267;

  private static final float TOTAL_VALUE_X = 434;
  private static final float TOTAL_VALUE_WIDTH = 70;

  /**
   * Seconds of accumulated frame time that act waits for before each timer refresh.
   */
  private static final float TICK = 1f;

  private final List<HeFuRow> rows = new ArrayList<>();
  private final Group list = new Group();
  private final Label timer;
  private final TextTooltip timerTip;
  private final Label totalValue;

  /**
   * Starts as an empty HeFuState so showTime and act can run before showState is first called;
   * showState never stores null.
   */
  private HeFuState state = new HeFuState();
  /**
   * Frame time accumulated since the last timer refresh. It is reset to zero rather than reduced,
   * so any time past the full second is dropped.
   */
  private float sinceTick;

  public HeFuWindow(UiSkin ui, GameDataRepository gameData, Runnable onClose) {
    super(ui, PACK, onClose);
    addClose(CLOSE_X, CLOSE_Y);

    Label title = new CaptionLabel("Слияние серверов", ui.skin(), true);
    title.setAlignment(Align.center);
    put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

    term("Время события:", TERM_X, TIME_LABEL_Y);
    term("По таймеру", TERM_VALUE_X, TIME_VALUE_Y);
    term("Условия:", TERM_X, TERMS_LABEL_Y);
    terms("В дни события каждая трата приносит купоны: 1 золото = 1 купон.", TERMS_LINE1_Y);
    terms(
        "После события 10 купонов вернут 1 золото, за пороги — сундук почтой.", TERMS_LINE2_Y);

    Label countdown = new GlowLabel("До конца события", ui.skin(), "yellow");
    countdown.setAlignment(Align.center);
    put(countdown, NICHE_X, COUNTDOWN_LABEL_Y, NICHE_WIDTH, COUNTDOWN_LABEL_HEIGHT);
    timer = new GlowLabel("—", ui.skin(), "default");
    timer.setAlignment(Align.center);
    timer.setEllipsis(true);
    timerTip = HudTooltip.text(ui, "Сколько осталось, ещё не известно");
    timer.addListener(timerTip);
    put(timer, TIMER_X, TIMER_Y, TIMER_WIDTH, TIMER_HEIGHT);

    header("Порог", HEAD_COST_X, HEAD_COST_WIDTH, Align.left);
    header("Награда", HEAD_REWARD_X, HEAD_REWARD_WIDTH, Align.left);
    header("Накоплено", HEAD_TOTAL_X, HEAD_TOTAL_WIDTH, Align.right);
    header("купонов", HEAD_COUPON_X, HEAD_COUPON_WIDTH, Align.left);

    totalValue = new GlowLabel(HeFuText.total(0), ui.skin(), "yellow");
    totalValue.setAlignment(Align.center);
    totalValue.setEllipsis(true);
    put(totalValue, TOTAL_VALUE_X, HEADER_Y, TOTAL_VALUE_WIDTH, HEADER_HEIGHT);

    buildRows(gameData);

    ScrollPane pane = new ScrollPane(list, ui.skin(), "bare");
    // Only vertical scrolling is enabled, and the list is as wide as its widest row.
    pane.setScrollingDisabled(true, false);
    pane.setFadeScrollBars(false);
    pane.setOverscroll(false, false);
    put(pane, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);
  }

  private void buildRows(GameDataRepository gameData) {
    // Each tier keeps a fixed slot of one row step chosen by its id. Hidden tiers therefore leave
    // an empty gap, and row order follows ids, not the order heFuTiers returns them in.
    float step = layout.rowStep();
    float height = 0;
    for (var tier : gameData.heFuTiers()) {
      if (!tier.visible()) continue;
      var row = new HeFuRow(ui, layout, gameData, tier);
      rows.add(row);
      list.addActor(row);
      // Top of the row, measured downward from the list's top edge: with a step of 40, tier 3
      // starts 80 below tier 1.
      float top = (tier.id() - 1) * step;
      // Rows are first placed at negative y below zero because scene2d's y grows upward; the loop
      // after this one lifts them all.
      row.setPosition(0, -top - row.getHeight());
      // The list height is the lowest row bottom seen so far, so it comes out right in any tier
      // order; with step 40, row height 36 and ids 1 to 3 it ends at 116.
      height = Math.max(height, top + row.getHeight());
      list.setSize(Math.max(list.getWidth(), row.getWidth()), height);
    }
    // Строки раскладывались сверху вниз от нуля; сдвигаем их на полную высоту списка.
    for (var row : rows) {
      // Continuing the example, y values -36, -76 and -116 become 80, 40 and 0, so tier 1 sits at
      // the top and the lowest row touches the list's bottom edge.
      row.setY(row.getY() + height);
    }
  }

  /**
   * Yellow, left-aligned caption of fixed width and height, used both for the term names and for
   * the line under the time caption.
   */
  private void term(String text, float x, float y) {
    Label label = new GlowLabel(text, ui.skin(), "yellow");
    label.setAlignment(Align.left);
    put(label, x, y, TERM_LABEL_WIDTH, TERM_HEIGHT);
  }

  /** Строка условий во всю ширину окна. */
  private void terms(String text, float y) {
    Label label = new GlowLabel(text, ui.skin(), "default");
    label.setAlignment(Align.left);
    label.setEllipsis(true);
    put(label, TERMS_TEXT_X, y, TERMS_TEXT_WIDTH, TERM_HEIGHT);
  }

  /**
   * Column header in the shared header row; the align argument lets the accumulated column
   * right-align next to the total value.
   */
  private void header(String text, float x, float width, int align) {
    Label label = new GlowLabel(text, ui.skin(), "beige");
    label.setAlignment(align);
    label.setEllipsis(true);
    put(label, x, HEADER_Y, width, HEADER_HEIGHT);
  }

  /**
   * Call this whenever fresh event data arrives; null is replaced by an empty HeFuState before
   * anything is read.
   */
  public void showState(HeFuState value) {
    this.state = value == null ? new HeFuState() : value;
    totalValue.setText(HeFuText.total(state.total()));
    // Each row looks up its own tier by id, so a row for a tier missing from the state gets
    // whatever state.state returns for that id.
    for (var row : rows) {
      row.showState(state.state(row.tierId()));
    }
    // The timer is refreshed at once instead of waiting for the next tick in act.
    showTime();
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    sinceTick += delta;
    // Returns until at least one second has built up, so showTime runs at most once per second
    // however high the frame rate.
    if (sinceTick < TICK) return;
    sinceTick = 0;
    showTime();
  }

  private void showTime() {
    // Without a known timing the timer shows a dash, and the tooltip says the remaining time is
    // not yet known.
    if (!state.known()) {
      timer.setText("—");
      HudTooltip.setText(timerTip, "Сколько осталось, ещё не известно");
      return;
    }
    // Remaining time is recomputed from the wall clock on every call, so the display keeps moving
    // even though the stored state is unchanged between ticks. The short form goes to the label
    // and the full form to the tooltip.
    long left = state.remaining(System.currentTimeMillis());
    timer.setText(HeFuText.countdown(left));
    HudTooltip.setText(timerTip, HeFuText.countdownFull(left));
  }
}
