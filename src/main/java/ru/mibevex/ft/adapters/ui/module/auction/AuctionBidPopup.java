/*
 * Shows a popup for bidding on one auction lot. The constructor builds the labels, a digits-only
 * amount field and the cancel and submit buttons on the inherited plate. show binds a lot and
 * pre-fills the minimum bid. The lot, clock and gold are state read by validateAmount, so every
 * entry point stores its value first and validates after. hide clears the lot, which makes
 * showGold, tick and both refresh calls do nothing until the next show.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Popup «Сделать ставку». */
final class AuctionBidPopup extends AuctionPopup {

  /**
   * Receives the lot and the validated total; it is never called with a total of zero or less.
   */
  interface BidListener { void onBid(AuctionLot lot, int total); }

  private static final float WIDTH = 432f, HEIGHT = 294f, PAD = 24f, CONTENT = 384f;

  private final GameDataRepository gameData;
  private final Label itemName;
  private final Label price;
  private final Label minimum;
  private final TextField amount;
  private final Label message;
  private final AuctionButton submit;

  private AuctionLot lot;
  private long nowSeconds;
  /**
   * Player's gold as last passed to showGold. It starts at 0, so until then any bid fails the gold
   * check.
   */
  private long gold;

  AuctionBidPopup(UiSkin ui, GameDataRepository gameData, BidListener listener) {
    super(ui, WIDTH, HEIGHT);
    this.gameData = gameData;
    // Drops what the base popup put on the plate. Children then draw in the order they are added,
    // so the panels sit under the labels.
    plate.clearChildren();
    panel("detail-panel", 0f, 0f, WIDTH, HEIGHT);
    panel("section-title", 12f, 10f, WIDTH - 24f, 36f);

    label("Сделать ставку", 18, AuctionSkin.GOLD, PAD, 10f, CONTENT, 36f).setAlignment(Align.center);
    itemName = label("", 16, AuctionSkin.LIGHT, PAD, 50f, CONTENT, 26f);
    itemName.setEllipsis(true);

    panel("bid-panel", PAD, 82f, CONTENT, 58f);
    label("Текущая цена", 12, AuctionSkin.LIGHT, 38f, 88f, 160f, 18f);
    label("Минимальная ставка", 12, AuctionSkin.LIGHT, 220f, 88f, 169f, 18f);
    price = label("", 18, AuctionSkin.LIGHT, 38f, 107f, 160f, 24f);
    price.setName("auction-bid-current");
    minimum = label("", 18, AuctionSkin.GOLD, 220f, 107f, 169f, 24f);
    minimum.setName("auction-bid-minimum");

    label("Ваша ставка, золото", 14, AuctionSkin.LIGHT, PAD, 149f, CONTENT, 19f);
    // Copies the skin's default style so the font, backgrounds and colours set below leave the
    // shared style unchanged.
    TextField.TextFieldStyle field =
        new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
    field.font = ui.skin().get("titleWhite", Label.LabelStyle.class).font;
    field.background = AuctionSpecialSkin.patch(ui, "offer-row");
    field.focusedBackground = AuctionSpecialSkin.patch(ui, "offer-row-selected");
    field.fontColor = AuctionSkin.GOLD;
    field.focusedFontColor = AuctionSkin.GOLD;
    amount = new TextField("", field);
    amount.setName("auction-bid-amount");
    amount.setBounds(PAD, up(HEIGHT, 172f, 40f), CONTENT, 40f);
    amount.setAlignment(Align.center);
    amount.setFocusTraversal(false);
    // The limit is the digit count of 1000000000, which is 10. With the digits-only filter the
    // longest entry, 9999999999, still fits in a long, so parsing cannot fail. The 1000000000 cap
    // itself is checked in validateAmount.
    amount.setMaxLength(Integer.toString(1000000000).length());
    amount.setTextFieldFilter((field1, c) -> c >= '0' && c <= '9');
    amount.addListener(new ChangeListener() {
      @Override public void changed(ChangeEvent event, Actor actor) { validateAmount(); }
    });
    plate.addActor(amount);

    message = label("", 12, AuctionSkin.DIM, PAD, 216f, CONTENT, 22f);
    message.setName("auction-bid-message");

    AuctionButton cancel = AuctionButton.secondary(ui, 116f, 36f, "Отмена", this::hide);
    cancel.setName("auction-bid-cancel");
    cancel.setPosition(PAD, up(HEIGHT, 245f, 36f));
    plate.addActor(cancel);

    submit =
        AuctionButton.red(
            ui,
            174f,
            36f,
            "Подтвердить ставку",
            () -> {
              // Validates again at click time, because gold or the clock may have changed since
              // the last check.
              int total = validateAmount();
              if (total > 0) listener.onBid(lot, total);
            });
    submit.setName("auction-bid-submit");
    submit.setPosition(WIDTH - PAD - submit.getWidth(), up(HEIGHT, 245f, 36f));
    plate.addActor(submit);
  }

  void show(AuctionLot lot, long nowSeconds) {
    // Stored before updateLot, because its validation compares the lot's end time with this value.
    this.nowSeconds = nowSeconds;
    ItemConfig item = gameData.item(lot.itemId());
    itemName.setText((item == null ? AuctionText.unknownItem(lot.itemId()) : item.name())
        + " ×" + lot.quantity());
    // Pre-fills the minimum total. For example, price 1500 with increment 100 gives 1600.
    amount.setText(Long.toString(minimumTotal(lot)));
    updateLot(lot);
    setVisible(true);
    // Focus plus selectAll let typing replace the pre-filled amount at once.
    if (getStage() != null) getStage().setKeyboardFocus(amount);
    amount.selectAll();
  }

  void hide() {
    if (getStage() != null && getStage().getKeyboardFocus() == amount) getStage().setKeyboardFocus(null);
    lot = null;
    setVisible(false);
  }

  void showGold(long gold) {
    this.gold = gold;
    if (lot != null) validateAmount();
  }

  void tick(long nowSeconds) {
    this.nowSeconds = nowSeconds;
    // Re-validates only once the lot has ended, which disables submit and reports that bidding is
    // over.
    if (lot != null && lot.endsAt() <= nowSeconds) validateAmount();
  }

  /**
   * Finds the open lot by id in a fresh list. If the lot is no longer listed, the popup closes.
   */
  void refresh(List<AuctionLot> lots, long nowSeconds) {
    if (lot == null) return;
    for (AuctionLot updated : lots) {
      if (updated.id() == lot.id()) {
        refresh(updated, nowSeconds);
        return;
      }
    }
    hide();
  }

  void refresh(AuctionLot updated, long nowSeconds) {
    if (lot == null || lot.id() != updated.id()) return;
    this.nowSeconds = nowSeconds;
    updateLot(updated);
  }

  private void updateLot(AuctionLot updated) {
    this.lot = updated;
    price.setText(AuctionText.number(lot.price()) + " зол.");
    minimum.setText(AuctionText.number(minimumTotal(lot)) + " зол.");
    validateAmount();
  }

  private int validateAmount() {
    if (lot == null) return 0;
    // The filter admits only digits, so the text is either empty (read as 0) or parsable.
    long total = amount.getText().isEmpty() ? 0L : Long.parseLong(amount.getText());
    long min = minimumTotal(lot);
    String error = null;
    // Only the first failing check is reported. An ended lot, a leading bid or the player's own
    // lot is rejected before the amount is looked at.
    if (lot.endsAt() <= nowSeconds) error = "Торги завершены";
    else if (lot.leading()) error = "Ваша ставка уже лидирует";
    else if (lot.mine()) error = "Нельзя поставить на свой лот";
    else if (min > 1000000000L || total > 1000000000L) error = "Превышен предел ставки";
    else if (total < min) error = "Введите не меньше " + AuctionText.number(min) + " зол.";
    else if (total > gold) error = "Недостаточно золота";
    submit.setEnabled(error == null);
    message.setColor(error == null ? AuctionSkin.DIM : AuctionSkin.RED);
    message.setText(error == null ? "Перебитая ставка вернётся полностью на почту" : error);
    // The cast loses nothing, since a passing total is at most 1000000000. Any failure returns 0,
    // which the submit action treats as no bid.
    return error == null ? (int) total : 0;
  }

  private static long minimumTotal(AuctionLot value) {
    // Widens to long before adding, so a price near the int maximum plus the increment cannot
    // overflow.
    return (long) value.price() + value.minIncrement();
  }

  private void panel(String region, float x, float top, float width, float height) {
    Image image = new Image(AuctionSpecialSkin.patch(ui, region));
    image.setBounds(x, up(HEIGHT, top, height), width, height);
    image.setTouchable(Touchable.disabled);
    plate.addActor(image);
  }

  private Label label(String text, int size, Color color, float x,
      float top, float width, float height) {
    Label value = AuctionSpecialSkin.label(ui, text, size, color);
    value.setBounds(x, up(HEIGHT, top, height), width, height);
    value.setTouchable(Touchable.disabled);
    plate.addActor(value);
    return value;
  }
}
