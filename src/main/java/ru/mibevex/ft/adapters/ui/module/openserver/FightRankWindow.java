/*
 * Combat-power ranking screen. The config's tiers are split into one main tier, which fills the
 * "Нужно:" threshold, the top rewards and the main claim button, and the remaining tiers, which
 * become rows of a vertical scroll list. Each row has a place caption, up to six reward icons and
 * its own claim button. Everything is built once in the constructor. After that, showStats() fills
 * the player's rating, and showState() fills the rank and deadline and decides which buttons are
 * greyed. tiers and claims are filled together in the same order, and showState() relies on that
 * pairing.
 */
package ru.mibevex.ft.adapters.ui.module.openserver;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FightActTier;
import ru.mibevex.ft.domain.entity.FightRankState;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;

/** «Рейтинг боевой мощи»: главная награда за порог и прокручиваемый список мест. Пакет {@code presentfight}. */
public final class FightRankWindow extends PackWindow {

   static final String PACK = "presentfight";
   /** Сколько наград умещается в одном ряду. */
   private static final int CELLS = 6;
   /**
    * MAIN_CELLS_* position the main tier's icons through put(). ROW_* values are offsets from a
    * list row's top edge and are converted to the row's y-up coordinates where they are used.
    */
   private static final float MAIN_CELLS_X = 163;
   private static final float MAIN_CELLS_Y = 99;
   private static final float CELL_STEP = 50;
   private static final float ROW_CELLS_X = 136;
   private static final float ROW_CELLS_Y = 9;
   /**
    * Distance between the tops of consecutive rows. buildList() turns it into a spacer between
    * rows.
    */
   private static final float ROW_STEP = 65;
   private static final float ROW_BUTTON_X = 445.5f;
   private static final float ROW_BUTTON_Y = 19.35f;
   private static final float LIST_X = 20;
   private static final float LIST_Y = 190;
   private static final float LIST_WIDTH = 533;
   private static final float LIST_HEIGHT = 260;
   private static final float CONDITION_WIDTH = 80;
   private static final float CONDITION_X = 12;
   private static final float BOX_LABEL_WIDTH = 62;
   private static final float BOX_LABEL_HEIGHT = 16;
   private static final float BOX_LABEL_X = 38;
   private static final float BOX_GOAL_Y = 107;
   private static final float BOX_MINE_Y = 127;
   private static final float RANK_WIDTH = 130;
   private static final float RANK_HEIGHT = 20;
   private static final float RANK_X = 8;
   private static final float RANK_Y = 22;
   private static final float MY_PLACE_X = 379;
   private static final float MY_PLACE_WIDTH = 95;
   private static final float TITLE_WIDTH = 338;
   private static final float TITLE_HEIGHT = 32;
   private static final float TITLE_X = 126;
   private static final float TITLE_Y = 36;
   private static final float UNTIL_X = 180;
   private static final float UNTIL_WIDTH = 74;
   private static final float FOOT_Y = 162;
   private static final float FOOT_HEIGHT = 18;
   private static final float CLOSE_X = 527;
   private static final float CLOSE_Y = 3;

   private final OpenServerUseCase openServer;
   /** Строки списка — по одной на место, у каждой своя кнопка. */
   private final List<FightActTier> tiers = new ArrayList<>();
   private final List<PackButton> claims = new ArrayList<>();
   private final Label goal;
   private final Label mine;
   private final Label myPlace;
   private final Label deadline;
   private final PackButton mainClaim;

   public FightRankWindow(UiSkin ui, OpenServerUseCase openServer, GameDataRepository gameData,
         Runnable onClose) {
      super(ui, PACK, onClose);
      this.openServer = openServer;
      addClose(CLOSE_X, CLOSE_Y);
      // A single gray shader is shared by the main button and every row button.
      ShaderProgram gray = GrayImage.loadShader();
      Label title = new CaptionLabel("Рейтинг боевой мощи", ui.skin(), true);
      title.setAlignment(Align.center);
      put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);
      caption(ui, "Нужно:", BOX_LABEL_X, BOX_GOAL_Y, BOX_LABEL_WIDTH, BOX_LABEL_HEIGHT, Align.left);
      caption(ui, "У тебя:", BOX_LABEL_X, BOX_MINE_Y, BOX_LABEL_WIDTH, BOX_LABEL_HEIGHT, Align.left);
      caption(ui, "Условие:", CONDITION_X, FOOT_Y, CONDITION_WIDTH, FOOT_HEIGHT, Align.left);
      caption(ui, "До дня:", UNTIL_X, FOOT_Y, UNTIL_WIDTH, FOOT_HEIGHT, Align.left);
      caption(ui, "Твоё место", MY_PLACE_X, FOOT_Y, MY_PLACE_WIDTH, FOOT_HEIGHT, Align.right);
      place(new GlowLabel("Ур. 20", ui.skin(), "default"), "lvLimitTxt").setAlignment(Align.center);
      goal = field(ui, "fightTxt", Align.center);
      mine = field(ui, "myFightTxt", Align.center);
      myPlace = field(ui, "myRankTxt", Align.center);
      deadline = field(ui, "dateTxt", Align.left);
      FightActTier main = null;
      // If the config marks several tiers as main, the last one wins and the others are left out
      // of the list.
      for (FightActTier tier : gameData.fightActTiers()) {
         if (tier.main()) {
            main = tier;
         } else {
            tiers.add(tier);
         }
      }
      // Without a main tier, the goal stays empty and no top rewards are drawn, but the main
      // button is still created.
      if (main != null) {
         goal.setText(String.valueOf(main.value()));
         addRewards(ui, gameData, main.reward(), MAIN_CELLS_X, MAIN_CELLS_Y, this);
      }
      mainClaim = new PackButton(ui, PACK, layout, "get", false,
            () -> openServer.claimFightRank(6));
      mainClaim.setGrayShader(gray);
      addActor(mainClaim);
      buildList(ui, gameData, gray);
      // Greys the buttons before real data arrives. showState() dereferences its argument, so it
      // is given the NONE constant rather than null.
      showState(FightRankState.NONE);
   }

   /** Прокручиваемый список мест; размер строки берётся из подложки {@code cellBg}. */
   private void buildList(UiSkin ui, GameDataRepository gameData, ShaderProgram gray) {
      Table list = new Table();
      list.top().left();
      for (int i = 0; i < tiers.size(); i++) {
         FightActTier tier = tiers.get(i);
         Group row = new Group();
         // Every row is the size of the cellBg sprite, and the background image stretches over it.
         row.setSize(layout.width("cellBg"), layout.height("cellBg"));
         Image back = new Image(ui.image(PACK, "cellBg"));
         back.setTouchable(Touchable.disabled);
         back.setBounds(0, 0, row.getWidth(), row.getHeight());
         row.addActor(back);
         Label place = new GlowLabel("Место " + tier.no(), ui.skin(), "beige");
         place.setAlignment(Align.center);
         // The place caption's top sits RANK_Y below the row top. For example, in a 60 px row it
         // lands at y = 60−22−20 = 18.
         place.setBounds(RANK_X, row.getHeight() - RANK_Y - RANK_HEIGHT, RANK_WIDTH, RANK_HEIGHT);
         row.addActor(place);
         // 46 is the icon size, so the icons' top edge sits ROW_CELLS_Y below the row top.
         addRewards(ui, gameData, tier.reward(), ROW_CELLS_X, row.getHeight() - ROW_CELLS_Y - 46, row);
         int no = tier.no();
         // Each button captures the place number of its own row.
         PackButton button = new PackButton(ui, PACK, layout, "get", false,
               () -> openServer.claimFightRank(no));
         // Uses the button's own height, so its top sits ROW_BUTTON_Y below the row top. Rounding
         // keeps it on whole pixels.
         button.setPosition(Math.round(ROW_BUTTON_X), Math.round(row.getHeight() - ROW_BUTTON_Y - button.getHeight()));
         button.setGrayShader(gray);
         claims.add(button);
         row.addActor(button);
         list.add(row).size(row.getWidth(), row.getHeight()).row();
         // The spacer tops up each row to ROW_STEP; a 50 px row gets 15 px. There is no spacer
         // after the last row.
         if (i < tiers.size() - 1) {
            list.add().height(ROW_STEP - row.getHeight()).row();
         }
      }
      ScrollPane scroll = new ScrollPane(list, ui.skin(), "bare");
      // Scrolls vertically only, with always-visible bars and no overscroll bounce.
      scroll.setScrollingDisabled(true, false);
      scroll.setFadeScrollBars(false);
      scroll.setOverscroll(false, false);
      put(scroll, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);
   }

   /** Ряд наград из пар «предмет, количество» — в окно или в строку списка. */
   private void addRewards(UiSkin ui, GameDataRepository gameData, int[] reward, float x, float y,
         Group target) {
      // reward is a flat array of pairs [itemId, count, …]. Integer division drops a trailing odd
      // element, and the cap is six cells: 15 entries give 7 pairs, so 6 icons.
      int cells = Math.min(CELLS, reward.length / 2);
      for (int cell = 0; cell < cells; cell++) {
         ItemConfig item = gameData.item(reward[cell * 2]);
         if (item == null) {
            // An unknown item is skipped, but the cell index still advances, so its slot stays
            // empty.
            continue;
         }
         ItemCell icon = new ItemCell(ui, gameData);
         icon.show(item, reward[cell * 2 + 1]);
         // The window's own icons go through put(). Icons for a list row get raw, rounded bounds
         // in the row's coordinates.
         if (target == this) {
            put(icon, x + cell * CELL_STEP, y, 46, 46);
         } else {
            icon.setBounds(Math.round(x + cell * CELL_STEP), Math.round(y), 46, 46);
            target.addActor(icon);
         }
      }
   }

   /** Неизменная подпись. */
   private void caption(UiSkin ui, String text, float x, float y, float width, float height,
         int align) {
      Label label = new GlowLabel(text, ui.skin(), "default");
      label.setAlignment(align);
      put(label, x, y, width, height);
   }

   /**
    * An empty value label bound to a layout element and cut with an ellipsis when too long.
    */
   private Label field(UiSkin ui, String element, int align) {
      Label label = new GlowLabel("", ui.skin(), "default");
      label.setAlignment(align);
      label.setEllipsis(true);
      return place(label, element);
   }

   /** Боевая мощь игрока в поле «У тебя». */
   public void showStats(PlayerStats stats) {
      // Null stats keep the previously shown rating.
      if (stats == null) {
         return;
      }
      mine.setText(String.valueOf(stats.battleRating()));
   }

   /** Место, срок и доступность кнопок получения. */
   public void showState(FightRankState state) {
      myPlace.setText(OpenServerText.number(state.rank()));
      deadline.setText(OpenServerText.date(state.deadline()));
      mainClaim.setGray(!state.mainReady());
      for (int i = 0; i < claims.size(); i++) {
         // Only the row whose place equals state.canClaim() is left un-greyed; every other row
         // button is greyed.
         claims.get(i).setGray(tiers.get(i).no() != state.canClaim());
      }
   }
}
