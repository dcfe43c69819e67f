/*
 * Shows the current hourly gift: a centred row of reward cells built from that gift's config, a
 * countdown, and a claim button that takes the countdown's place once the clock reports the gift
 * as claimable. show() stores the snapshot, points the clock at it, refreshes the countdown and
 * rebuilds the row. act() keeps calling tick() every frame while the countdown is visible. The
 * claim button only calls the use case, so the row changes only when show() receives a new
 * snapshot. A null or finished snapshot leaves the row empty and hides the countdown, and a
 * finished one also shows the hint.
 */
package ru.mibevex.ft.adapters.ui.module.onlinegift;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.AfkTally;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.OnlineGiftUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.OnlineGift;
import ru.mibevex.ft.domain.entity.TimeGiftConfig;
import ru.mibevex.ft.domain.entity.TimeGiftReward;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

/**
 * «Ежечасные подарки»: строка наград текущего подарка, обратный отсчёт до него и кнопка
 * получения, когда подарок доступен. Если за сегодня всё получено, показывается подсказка.
 */
public final class OnlineGiftWindow extends PackWindow {

   private static final String PACK = "time_gift";
   private static final String PLATE = "cell";

   /** Подсказка, когда за сегодня выдано последнее. */
   private static final String ALL_TAKEN = "Все награды за сегодня получены";

   private final OnlineGiftUseCase gifts;
   private final GameDataRepository gameData;
   /**
    * Countdown state for the shown gift. follow() in show() has to run before tick(), so that
    * claimable() and remainingSeconds() describe the new snapshot rather than the old one.
    */
   private final OnlineGiftClock clock = new OnlineGiftClock();
   /** Последний полученный снимок состояния. */
   private OnlineGift gift;

   /**
    * Holds the reward cells. rebuild() refills, sizes and positions it for every snapshot.
    */
   private final Group row = new Group();
   private final Label empty;
   private final Label timer;
   private static final Color TIMER_COLOUR = Color.WHITE;

   /** Кнопка получения подарка. */
   private final PackButton claim;

   public OnlineGiftWindow(UiSkin ui, OnlineGiftUseCase gifts, GameDataRepository gameData,
         Runnable onClose) {
      super(ui, PACK, onClose);
      this.gifts = gifts;
      this.gameData = gameData;
      addClose(415, 78);

      // The group itself ignores touches, but its cells and icons still receive them.
      row.setTouchable(Touchable.childrenOnly);
      addActor(row);

      empty = new GlowLabel(ALL_TAKEN, ui.skin(), "default");
      empty.setAlignment(Align.center);
      empty.setTouchable(Touchable.disabled);
      // Uses the same x and width as the reward zone in GiftRow (106 and 326 px), so the hint is
      // centred over the area where the rewards would be.
      put(empty, 106, 190, 326, 20);

      timer = new GlowLabel("", ui.skin(), "default");
      timer.setAlignment(Align.center);
      timer.setColor(TIMER_COLOUR);
      timer.setTouchable(Touchable.disabled);
      place(timer, "timeTxt");

      // The click only forwards to the use case and ignores any result. The window reflects the
      // claim only when show() is called again.
      claim = new PackButton(ui, PACK, layout, "okBtn", false, () -> gifts.claim());
      addActor(claim);
      // Must come last: show() calls tick(), which reads timer and claim, and both are assigned
      // above.
      show(gifts.state());
   }

   /** Подставляет снимок состояния: отсчёт, подсказку и строку наград. */
   public void show(OnlineGift snapshot) {
      this.gift = snapshot;
      clock.follow(snapshot);
      // The hint needs a non-null finished snapshot. A null snapshot hides the hint, the countdown
      // and the row.
      empty.setVisible(snapshot != null && snapshot.finished());
      tick();
      rebuild();
   }

   /** Строит строку наград по конфигу подарка {@code giftId}, в его порядке. */
   private void rebuild() {
      // Drops the previous snapshot's cells, so repeated show() calls don't stack rows.
      row.clearChildren();
      // No snapshot, a finished gift or a missing config all give an empty list. With count 0,
      // width and height are 0 and the row collapses.
      TimeGiftConfig plan = gift == null || gift.finished() ? null : gameData.timeGift(gift.giftId());
      List<TimeGiftReward> rewards = plan == null ? Collections.<TimeGiftReward>emptyList() : plan.rewards();
      int count = rewards.size();
      row.setSize(GiftRow.width(count), GiftRow.height(count));
      // The top offset ROW_Y becomes a y-up coordinate. For example, 3 rewards give width 2·107+96
      // = 310, x = 106+(326−310)/2 = 114, height 69, so y = getHeight()−176−69.
      row.setPosition(Math.round(GiftRow.rowX(count)),
            Math.round(getHeight() - GiftRow.ROW_Y - row.getHeight()));
      for (int index = 0; index < count; index++) {
         TimeGiftReward reward = rewards.get(index);
         Group cell = cell(gameData.item(reward.itemId()), reward.count());
         cell.setPosition(Math.round(GiftRow.cellX(index)),
               Math.round(row.getHeight() - GiftRow.cellY(index) - GiftRow.CELL_HEIGHT));
         row.addActor(cell);
      }
   }

   /** Ячейка награды: плашка, название предмета и иконка с количеством. */
   private Group cell(ItemConfig item, int count) {
      Group cell = new Group();
      cell.setSize(GiftRow.CELL_WIDTH, GiftRow.CELL_HEIGHT);
      cell.setTouchable(Touchable.childrenOnly);

      // The plate takes its size from the layout sprite, not from GiftRow.CELL_WIDTH and
      // CELL_HEIGHT, which size only the cell group.
      UiLayout.Sprite plateSprite = layout.sprite(PLATE);
      Image plate = new Image(ui.image(PACK, PLATE));
      plate.setBounds(0, 0, plateSprite.width(), plateSprite.height());
      plate.setTouchable(Touchable.disabled);
      cell.addActor(plate);

      // The name's bounds, alignment and colour all come from the plate's nameTxt spec, so they
      // are relative to the plate's corner. A null item gets an empty name.
      UiLayout.Label spec = plateSprite.label("nameTxt");
      Label name = new GlowLabel(item == null ? "" : item.name(), ui.skin(), "default");
      UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
      name.setAlignment(spec.align());
      name.setColor(spec.color());
      // A long item name is cut with an ellipsis so it fits the spec width.
      name.setEllipsis(true);
      name.setTouchable(Touchable.disabled);
      name.setBounds(spec.x(), spec.y(), spec.width(), spec.height());
      cell.addActor(name);

      ItemCell icon = new ItemCell(ui, gameData);
      icon.setPosition(GiftRow.ICON_X, 23);
      icon.show(item, count);
      cell.addActor(icon);
      return cell;
   }

   /** Обновляет отсчёт, пока он виден. */
   @Override
   public void act(float delta) {
      // super.act() runs the actors' actions first. Once the claim button replaces the countdown,
      // the timer is hidden and ticking stops, so the switch back happens only through show().
      super.act(delta);
      if (timer.isVisible()) {
         tick();
      }
   }

   /** Показывает либо оставшееся время, либо кнопку получения. */
   private void tick() {
      boolean claimable = clock.claimable();
      // The countdown needs a live, unfinished gift that isn't claimable yet. The claim button
      // depends only on the clock, and for a live gift the two are never visible together.
      timer.setVisible(gift != null && !gift.finished() && !claimable);
      claim.setVisible(claimable);
      if (timer.isVisible()) {
         timer.setText(AfkTally.time(clock.remainingSeconds()));
      }
   }
}
