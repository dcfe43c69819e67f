/*
 * Level-race screen built from up to five fixed rows, laid out from the pack's layout elements
 * row0…row4 and btn0…btn4. Each row has a plate, a place caption, up to six reward icons and a
 * claim button. Tiers come from levelActTiers() in config order, and any beyond five are not
 * shown. After construction, only showState() changes the screen: it sets the level, the deadline
 * and which button is un-greyed. tiers and claims hold one entry per built row, at matching
 * indexes.
 */
package ru.mibevex.ft.adapters.ui.module.openserver;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.LevelActTier;
import ru.mibevex.ft.domain.entity.LevelRaceState;

/** «Рейтинг уровня» — до пяти рядов мест, в каждом подпись, награды и кнопка. Пакет {@code levelmadman}. */
public final class LevelRaceWindow extends PackWindow {

   static final String PACK = "levelmadman";
   /** Сколько наград умещается в одном ряду. */
   private static final int CELLS = 6;
   /**
    * The reward icons of row r have their top at CELLS_TOP + r·CELLS_STEP; for example, row 2 is
    * at 128 + 134 = 262.
    */
   private static final float CELLS_X = 156;
   private static final float CELLS_TOP = 128;
   private static final float CELLS_STEP = 67;
   private static final float CELL_STEP = 50;
   /**
    * Matches the row0…row4 and btn0…btn4 elements that buildRows() looks up by index.
    */
   private static final int ROWS = 5;
   private static final float CONDITION_WIDTH = 75;
   private static final float CONDITION_X = 23;
   private static final float HEAD_Y = 99;
   private static final float HEAD_HEIGHT = 17;
   private static final float MY_LEVEL_X = 389;
   private static final float MY_LEVEL_WIDTH = 95;
   private static final float PLACE_X = 26;
   private static final float PLACE_WIDTH = 113;
   private static final float PLACE_HEIGHT = 20;
   private static final float UNTIL_X = 182;
   private static final float UNTIL_WIDTH = 74;
   private static final float CLOSE_X = 527;
   private static final float CLOSE_Y = 4;

   private final OpenServerUseCase openServer;
   /** Ряды мест в порядке конфига. */
   private final List<LevelActTier> tiers = new ArrayList<>();
   private final List<PackButton> claims = new ArrayList<>();
   private final Label level;
   private final Label deadline;

   public LevelRaceWindow(UiSkin ui, OpenServerUseCase openServer, GameDataRepository gameData,
         Runnable onClose) {
      super(ui, PACK, onClose);
      this.openServer = openServer;
      addClose(CLOSE_X, CLOSE_Y);
      // One gray shader is shared by all row buttons.
      ShaderProgram gray = GrayImage.loadShader();
      Image head = new Image(ui.image(PACK, "head"));
      head.setTouchable(Touchable.disabled);
      place(head, "head");
      caption(ui, "Условие:", CONDITION_X, CONDITION_WIDTH, Align.left);
      caption(ui, "До дня:", UNTIL_X, UNTIL_WIDTH, Align.left);
      caption(ui, "Твой уровень", MY_LEVEL_X, MY_LEVEL_WIDTH, Align.right);
      place(new GlowLabel("Ур. 20", ui.skin(), "default"), "lvLimitTxt").setAlignment(Align.left);
      this.level = field(ui, "LvTxt", Align.center);
      this.deadline = field(ui, "dateLimitTxt", Align.left);
      buildRows(ui, gameData, gray);
      showState(LevelRaceState.NONE);
   }

   /** Ряды мест: плашка, подпись, награды и кнопка получения; не больше {@link #ROWS}. */
   private void buildRows(UiSkin ui, GameDataRepository gameData, ShaderProgram gray) {
      for (LevelActTier tier : gameData.levelActTiers()) {
         if (tiers.size() >= ROWS) {
            break;
         }
         // The row index is the number of rows already built, so it runs from 0 to 4 and selects
         // the rowN and btnN elements.
         int row = tiers.size();
         tiers.add(tier);
         Image plate = new Image(ui.image(PACK, "row"));
         plate.setTouchable(Touchable.disabled);
         place(plate, "row" + row);
         Label place = new GlowLabel(OpenServerText.place(tier), ui.skin(), "beige");
         place.setAlignment(Align.center);
         // Converts the plate's layout y into an offset from the window top, which is what the
         // caption's put() receives.
         float top = flashTop("row" + row);
         put(place, PLACE_X, top + rowCentre(), PLACE_WIDTH, PLACE_HEIGHT);
         addRewards(ui, gameData, tier, row);
         int no = tier.no();
         String button = "btn" + row;
         // The frames come from the take sprite, and the bounds come from the btnN element. Layout
         // coordinates go straight into setBounds here without the top-offset conversion.
         PackButton claim = new PackButton(ui, PACK, "take", layout.sprite("take").frames(), false,
               () -> openServer.claimLevelRace(no));
         claim.setBounds(Math.round(layout.x(button)), Math.round(layout.y(button)),
               layout.width(button), layout.height(button));
         claim.setGrayShader(gray);
         claims.add(claim);
         addActor(claim);
      }
   }

   /** Отступ подписи места до вертикального центра ряда. */
   private float rowCentre() {
      // Uses row0's height for every row. For example, a 60 px row gives (60−20)/2 = 20.
      return (layout.height("row0") - PLACE_HEIGHT) * 0.5f;
   }

   private float flashTop(String element) {
      // For example, in a 500 px tall window an element at y 300 that is 60 px high has its top
      // 500−300−60 = 140 px below the window top.
      return getHeight() - layout.y(element) - layout.height(element);
   }

   /** Ряд наград из пар «предмет, количество». */
   private void addRewards(UiSkin ui, GameDataRepository gameData, LevelActTier tier, int row) {
      int[] reward = tier.reward();
      float y = CELLS_TOP + row * CELLS_STEP;
      int cells = Math.min(CELLS, reward.length / 2);
      for (int cell = 0; cell < cells; cell++) {
         ItemConfig item = gameData.item(reward[cell * 2]);
         // An unknown item leaves its slot empty, because cell still advances.
         if (item == null) {
            continue;
         }
         ItemCell icon = new ItemCell(ui, gameData);
         icon.show(item, reward[cell * 2 + 1]);
         put(icon, CELLS_X + cell * CELL_STEP, y, 46, 46);
      }
   }

   /** Неизменная подпись в строке заголовков. */
   private void caption(UiSkin ui, String text, float x, float width, int align) {
      Label label = new GlowLabel(text, ui.skin(), "default");
      label.setAlignment(align);
      put(label, x, HEAD_Y, width, HEAD_HEIGHT);
   }

   private Label field(UiSkin ui, String element, int align) {
      Label label = new GlowLabel("", ui.skin(), "default");
      label.setAlignment(align);
      label.setEllipsis(true);
      return place(label, element);
   }

   /** Уровень, срок и доступность кнопок получения. */
   public void showState(LevelRaceState state) {
      // state must not be null, which is why the constructor passes LevelRaceState.NONE.
      level.setText(OpenServerText.number(state.level()));
      deadline.setText(OpenServerText.date(state.deadline()));
      for (int row = 0; row < claims.size(); row++) {
         // Only the row whose place equals state.canClaim() stays un-greyed.
         claims.get(row).setGray(tiers.get(row).no() != state.canClaim());
      }
   }
}
