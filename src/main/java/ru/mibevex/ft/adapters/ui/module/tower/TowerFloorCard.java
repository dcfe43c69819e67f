/*
 * Draws one tower floor card as a 252 by 164 group. Its layers, back to front, are the selection
 * frame, card background, floor caption, start button image, reward cells and the noOpen marker.
 * Positions are written as offsets from the top and converted by flashY into libGDX's bottom-based
 * y. The frame, background, caption, button and marker ignore touches, so clicks on them reach the
 * group's own listener, which runs onSelect only while the card is unlocked. The owner then drives
 * the card through setSelected, which toggles the frame, and setUnlocked, which toggles gray on
 * the background and button.
 */
package ru.mibevex.ft.adapters.ui.module.tower;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.TowerRoom;

/**
 * Карточка одного этажа башни: подпись, кнопка и фиксированная награда за зачистку. Выбор
 * подсвечивает {@code cageSelect}, {@code noOpen} виден, когда награды нет, а запертый этаж
 * становится серым и не реагирует на нажатие.
 */
final class TowerFloorCard extends Group {

  static final float WIDTH = 252;
  static final float HEIGHT = 164;

  /**
   * The selection frame starts 20 units left of the card and is added first, so the card and its
   * contents draw over it.
   */
  private static final float CAGE_X = -20;
  private static final float CAGE_Y = 0;

  private static final float CAPTION_X = 88.05f;
  private static final float CAPTION_Y = 53.55f;
  private static final float CAPTION_WIDTH = 80;
  private static final float CAPTION_HEIGHT = 19.55f;

  private static final float BUTTON_X = 95.85f;
  private static final float BUTTON_Y = 132.35f;
  private static final float BUTTON_WIDTH = 63;
  private static final float BUTTON_HEIGHT = 26;

  private static final float NO_OPEN_X = 70;
  private static final float NO_OPEN_Y = 90;

  // Награда: до пяти ячеек идут с шагом 48, больше — сжимаются в ширину 198.
  private static final float REWARD_X = 7;
  private static final float REWARD_Y = 85;
  private static final float REWARD_STEP = 48;
  private static final float REWARD_SPAN = 198;
  private static final int REWARD_LOOSE = 5;
  private final Image cage;
  /** Фон карточки; у запертого этажа серый. */
  private final GrayImage card;
  private final Label caption;
  private final GrayImage button;
  private final Image noOpen;

  private final List<ItemCell> rewards = new ArrayList<>();
  private final int floor;
  /**
   * Cards start unlocked until setUnlocked says otherwise.
   */
  private boolean unlocked = true;

  TowerFloorCard(
      UiSkin ui,
      String pack,
      int floor,
      ShaderProgram gray,
      GameDataRepository gameData,
      List<TowerRoom> rooms,
      Runnable onSelect) {
    this.floor = floor;
    setSize(WIDTH, HEIGHT);
    setTouchable(Touchable.enabled);

    cage = new Image(ui.image(pack, "cageSelect"));
    cage.setBounds(
        CAGE_X,
        flashY(CAGE_Y, ui.layout(pack).sprite("cageSelect").height()),
        ui.layout(pack).sprite("cageSelect").width(),
        ui.layout(pack).sprite("cageSelect").height());
    cage.setTouchable(Touchable.disabled);
    cage.setVisible(false);
    addActor(cage);

    card = new GrayImage(ui.image(pack, "card"), gray);
    card.setBounds(0, 0, WIDTH, HEIGHT);
    card.setTouchable(Touchable.disabled);
    addActor(card);

    caption = new GlowLabel("Этаж " + floor, ui.skin(), "default");
    caption.setAlignment(Align.center);
    // Through flashY, the caption's bottom is 164 - 53.55 - 19.55 = 90.9, rounded to 91.
    caption.setBounds(
        Math.round(CAPTION_X),
        Math.round(flashY(CAPTION_Y, CAPTION_HEIGHT)),
        CAPTION_WIDTH,
        CAPTION_HEIGHT);
    caption.setTouchable(Touchable.disabled);
    addActor(caption);

    button = new GrayImage(ui.image(pack, "cardStartBtn"), gray);
    button.setBounds(
        Math.round(BUTTON_X),
        Math.round(flashY(BUTTON_Y, BUTTON_HEIGHT)),
        BUTTON_WIDTH,
        BUTTON_HEIGHT);
    // The button image takes no touches itself; pressing it counts as a click on the card.
    button.setTouchable(Touchable.disabled);
    addActor(button);

    // Rewards are built before noOpen so the reward list is already filled when noOpen's
    // visibility is set below.
    showRewards(ui, gameData, rooms);

    noOpen = new Image(ui.image(pack, "noOpen"));
    noOpen.setBounds(
        NO_OPEN_X,
        flashY(NO_OPEN_Y, ui.layout(pack).sprite("noOpen").height()),
        ui.layout(pack).sprite("noOpen").width(),
        ui.layout(pack).sprite("noOpen").height());
    noOpen.setTouchable(Touchable.disabled);
    // noOpen shows whenever no reward cell was made, including when every listed item is unknown
    // to gameData.
    noOpen.setVisible(rewards.isEmpty());
    addActor(noOpen);

    addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // A locked card swallows the click without selecting.
            if (!unlocked) return;
            onSelect.run();
          }
        });
  }

  /** Показать фиксированную награду комнаты, отмеченной как зачистка этажа. */
  private void showRewards(UiSkin ui, GameDataRepository gameData, List<TowerRoom> rooms) {
    int[] fixed = new int[0];
    for (int r = 0; r < rooms.size(); r++) {
      // If several rooms are marked as floor clear, the last one in the list wins; if none is, the
      // reward stays empty.
      if (rooms.get(r).isFloorClear()) fixed = rooms.get(r).fixedReward();
    }

    // Пары id предмета и количество.
    int slots = fixed.length / 2;
    // Up to five cells sit 48 apart. Beyond five they are squeezed so the last cell starts 198 to
    // the right of the first; seven cells, for example, get a step of 198 / 6 = 33. A single cell
    // uses 48, so the slots - 1 divisor is never zero.
    float step = (slots > REWARD_LOOSE) ? REWARD_SPAN / (slots - 1) : REWARD_STEP;
    for (int i = 0; i < slots; i++) {
      ItemConfig template = gameData.item(fixed[i * 2]);
      // An unknown item id is skipped, but its index still advances x, which leaves a gap in the
      // row.
      if (template == null) continue;
      ItemCell cell = new ItemCell(ui, gameData);
      // Cells are treated as 46 high, so their bottom is 164 - 85 - 46 = 33.
      cell.setPosition(Math.round(REWARD_X + i * step), Math.round(flashY(REWARD_Y, 46)));
      cell.show(template, fixed[i * 2 + 1]);
      addActor(cell);
      rewards.add(cell);
    }
  }

  int floor() {
    return floor;
  }

  void setSelected(boolean selected) {
    cage.setVisible(selected);
  }

  /** Открыт ли этаж; запертый этаж серый и не реагирует на нажатие. */
  void setUnlocked(boolean unlocked) {
    this.unlocked = unlocked;
    // Only the background and the button are grayed; the caption and reward cells keep their
    // colors.
    card.setGray(!unlocked);
    button.setGray(!unlocked);
  }

  /** Переводит flash-координату верхнего края в координату нижнего края libGDX. */
  private static float flashY(float top, float height) {
    // A sprite placed 90 from the top with a height of 40 gets a bottom of 164 - 90 - 40 = 34.
    return HEIGHT - top - height;
  }
}
