/*
 * Builds the top row of module icons as HudButtons, with one Cell for each icon whose sprite
 * exists, and a single shared glow effect whose mask marks which icons are lit. show rebuilds the
 * whole row. place and scaleContext supply the frame size and scales, which arrange turns into
 * positions through TopRowGeometry. act polls the Alerts source every half second, combines the
 * answer with IconSnooze, and updates the online-gift countdown label. Folding hides the cells,
 * the glow and the gift timer, slides the fold buttons, and reports the new state to HudActions
 * and an optional CollapseListener.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.hud.AfkTally;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudScaleGeometry;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.hud.TopRowGeometry;
import ru.mibevex.ft.adapters.ui.hud.effect.EffectLoop;
import ru.mibevex.ft.adapters.ui.hud.effect.FirstCashIcon;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.domain.entity.OnlineGift;
import ru.mibevex.ft.domain.service.IconSnooze;
import ru.mibevex.ft.domain.service.OnlineGiftClock;
import ru.mibevex.ft.domain.service.TopIconAlerts;

/**
 * Строка иконок модулей в верхней части экрана: кнопки, общее свечение подсвеченных
 * иконок, таймер подарка за время в игре и кнопки сворачивания строки.
 */
public final class TopIconPanel extends HudView implements Disposable {

  /** Как часто перечитывать {@link TopIconAlerts} — реже тика, дешёво. */
  private static final float POLL_INTERVAL = 0.5f;
  /** Эффект свечения подсвеченных иконок. */
  private static final int FLASH_EFFECT = 68;
  /** Иконка подарка за время в игре. */
  private static final String ICON_GIFT = "onlineGift";
  /** Пак спрайтов иконки «Счастливые кости». */
  private static final String LUCKY_DICE_PACK = "luckydicehud";
  /** Заголовки окон по имени иконки. */
  private static final Map<String, String> TITLES = titles();

  private final UiAssets assets;
  private final HudActions actions;
  private final List<Cell> cells = new ArrayList<>();
  /**
   * Frame size used by rowGeometry until place supplies the real one.
   */
  private float frameWidth = 1250f;
  private float frameHeight = 650f;
  /**
   * Screen scales from scaleContext; they are only stored here and take effect at the next
   * arrange.
   */
  private float scale = 1f;
  private float mapScale = 1f;
  private float avatarScale = 1f;
  /** Одно свечение на всю строку, маска выбирает подсвеченные иконки. */
  private final EffectLoop glow;

  /**
   * Latest online-gift data; while it is null the timer label stays hidden and the gift icon is
   * judged on null data.
   */
  private OnlineGift gift;
  private final OnlineGiftClock giftClock = new OnlineGiftClock();
  private HudButton giftButton;
  private Label giftTimer;
  /**
   * Seconds until the next alert poll; it starts at 0, so the first act call polls at once.
   */
  private float poll;
  /**
   * Icons glowing right now; refreshFlashes rebuilds the set, and onClick snoozes an icon it
   * removes from here.
   */
  private final Set<String> lit = new HashSet<>();
  private final IconSnooze snooze = new IconSnooze();
  /**
   * Null until watch; until then only the gift icon can ever be wanted.
   */
  private Alerts alerts;
  private boolean collapsed;
  private HudButton fold;
  private HudButton unfold;
  private CollapseListener collapseListener;
  private Group challengeBadge;
  private boolean challengeInvitations;
  /**
   * Created once and kept across show calls; firstCashVisible is true only while the current row
   * contains firstConsume.
   */
  private FirstCashIcon firstCashIcon;
  private boolean firstCashVisible;

  public TopIconPanel(UiAssets assets, GameDataRepository gameData, HudActions actions) {
    this.assets = assets;
    this.actions = actions;
    // The saved fold state is restored here, but buttons only reflect it once show calls
    // applyCollapse.
    this.collapsed = actions.topFolded();
    // Starts with empty anchors; arrange later supplies one anchor per cell.
    glow = new EffectLoop(gameData.effect(FLASH_EFFECT), new float[0], new float[0]);
    glow.setPosition(0, 0);
  }

  /**
   * The flag is stored so that a badge created by a later show starts with the right visibility.
   */
  public void showChallengeInvitations(boolean available) {
    challengeInvitations = available;
    if (challengeBadge != null) {
      challengeBadge.setVisible(available);
    }
  }

  /** Кто решает, что иконке пора вспыхнуть. */
  public interface Alerts {
    /**
     * Called for each non-gift icon on every poll with epoch milliseconds; true only requests a
     * glow, and IconSnooze still decides.
     */
    boolean wanted(String icon, long now);
  }

  /**
   * Receives the current state on registration and again after each change.
   */
  public interface CollapseListener {
    void collapsed(boolean collapsed);
  }

  /**
   * Re-evaluates the glows at once instead of waiting for the next poll.
   */
  public void watch(Alerts alerts) {
    this.alerts = alerts;
    refreshFlashes();
  }

  public void watchCollapse(CollapseListener listener) {
    collapseListener = listener;
    // Called directly, so listener must not be null; pushing the state now keeps the listener in
    // sync from the start.
    listener.collapsed(collapsed);
  }

  public void setCollapsed(boolean folded) {
    // Returning early on an unchanged state avoids repeating the slide, the save through
    // HudActions and the listener call.
    if (collapsed == folded) {
      return;
    }
    collapsed = folded;
    applyCollapse();
    placeFolds(true);
    actions.foldTop(collapsed);
    if (collapseListener != null) {
      collapseListener.collapsed(collapsed);
    }
  }

  /**
   * Exactly one of fold and unfold stays visible. applyGift runs again because the timer's
   * visibility depends on collapsed, and arrange sets the height to 0 while folded.
   */
  private void applyCollapse() {
    for (Cell cell : cells) {
      cell.button.setVisible(!collapsed);
    }
    glow.setVisible(!collapsed);
    if (fold != null) {
      fold.setVisible(!collapsed);
      unfold.setVisible(collapsed);
    }
    applyGift();
    arrange();
  }

  /**
   * @param icons иконки в порядке строки; иконки без спрайта пропускаются
   */
  public void show(List<String> icons) {
    // Removes every child, including the glow and the fold buttons, which are added again below;
    // the stale references are cleared so nothing points at detached actors.
    clearChildren();
    giftButton = null;
    giftTimer = null;
    challengeBadge = null;
    firstCashVisible = false;
    cells.clear();

    // Filtering comes first so that cells only ever hold icons whose pack has that sprite; a null
    // list still yields a glow and fold buttons.
    List<String> shown = new ArrayList<>();
    if (icons != null) {
      for (String name : icons) {
        if (assets.layout(iconPack(name)).hasSprite(name)) {
          shown.add(name);
        }
      }
    }

    for (String name : shown) {
      // An icon with no listed title uses its own name as the window title.
      String title = TITLES.containsKey(name) ? TITLES.get(name) : name;
      String pack = iconPack(name);
      UiLayout layout = assets.layout(pack);
      UiLayout.Sprite sprite = layout.sprite(name);

      // Иконка со своим спрайтом нажатия рисуется тремя кадрами.
      boolean perIcon = layout.hasSprite(name + "-down");

      // Buttons are created at 0,0 and positioned later by arrange.
      HudButton button =
          new HudButton(
              assets,
              pack,
              name,
              0,
              0,
              sprite.width(),
              sprite.height(),
              perIcon ? 3 : sprite.frames(),
              () -> onClick(name, title));
      // Builds a new style from the button's own style and wraps its up, over and down images
      // through FirstCashIcon, passing false for up and true for the other two.
      if ("firstConsume".equals(name)) {
        if (firstCashIcon == null) {
          firstCashIcon = new FirstCashIcon(assets.source(), sprite);
        }
        ImageButton.ImageButtonStyle style =
            new ImageButton.ImageButtonStyle(button.getStyle());
        style.imageUp = firstCashIcon.drawable(style.imageUp, false);
        style.imageOver = firstCashIcon.drawable(style.imageOver, true);
        style.imageDown = firstCashIcon.drawable(style.imageDown, true);
        button.setStyle(style);
        // Tells act to advance this icon's animation on every frame.
        firstCashVisible = true;
      }
      addActor(button);
      if ("challenge".equals(name)) {
        // Badge of 22x32 at the button's top-right corner, e.g. x = width - 25 and y = height -
        // 34, made of a frame, an inset fill, a tall bar and a small dot beneath it; no part
        // accepts touches, so taps reach the button.
        challengeBadge = new Group();
        challengeBadge.setName("challenge-invitation-badge");
        // A scene2d Group only renders its rotation when transform is enabled; the origin at (11,
        // 8) makes the badge pivot at its horizontal centre, near the bottom.
        challengeBadge.setTransform(true);
        challengeBadge.setTouchable(Touchable.disabled);
        challengeBadge.setBounds(button.getWidth() - 25f, button.getHeight() - 34f, 22f, 32f);
        challengeBadge.setOrigin(11f, 8f);

        Image badgeFrame = new Image(assets.solid(Color.valueOf("d69b35")));
        badgeFrame.setBounds(0, 0, 22f, 32f);
        badgeFrame.setTouchable(Touchable.disabled);
        challengeBadge.addActor(badgeFrame);

        Image badgeFill = new Image(assets.solid(Color.valueOf("4b1409")));
        badgeFill.setBounds(1f, 1f, 20f, 30f);
        badgeFill.setTouchable(Touchable.disabled);
        challengeBadge.addActor(badgeFill);

        Image bodyMark = new Image(assets.solid(Color.valueOf("fff1a0")));
        bodyMark.setBounds(8.5f, 12f, 5f, 14f);
        bodyMark.setTouchable(Touchable.disabled);
        challengeBadge.addActor(bodyMark);

        Image dotMark = new Image(assets.solid(Color.valueOf("fff1a0")));
        dotMark.setBounds(8.5f, 5f, 5f, 4f);
        dotMark.setTouchable(Touchable.disabled);
        challengeBadge.addActor(dotMark);
        challengeBadge.setVisible(challengeInvitations);
        // One wiggle turns to -12° in 0.12 s, to +12° in 0.24 s, to -8° in 0.2 s and back to 0 in
        // 0.12 s, then pauses 0.65 s, which is 1.33 s per cycle, repeated forever.
        challengeBadge.addAction(
            Actions.forever(
                Actions.sequence(
                    Actions.rotateTo(-12f, 0.12f),
                    Actions.rotateTo(12f, 0.24f),
                    Actions.rotateTo(-8f, 0.20f),
                    Actions.rotateTo(0f, 0.12f),
                    Actions.delay(0.65f))));
        button.addActor(challengeBadge);
      }
      // The list index is the row slot and also the index into the glow mask.
      cells.add(new Cell(name, button, sprite));
      if (ICON_GIFT.equals(name)) {
        giftButton = button;
      }
    }
    // Added after the buttons so that it draws above them; the gift timer and the fold buttons are
    // added later and draw on top of it.
    addActor(glow);
    if (giftButton != null) {
      addGift(giftButton);
    }
    addFolds();
    arrange();
    refreshFlashes();
    applyCollapse();
    placeFolds(false);
  }

  /**
   * Maps the three special icons to their own sprite packs and every other icon to main; filtering
   * and building both use it, so they look in the same pack.
   */
  private static String iconPack(String name) {
    if ("halloween".equals(name)) {
      return "halloweenhud";
    }
    if ("challenge".equals(name)) {
      return "challengehud";
    }
    if ("luckydice".equals(name)) {
      return LUCKY_DICE_PACK;
    }
    return "main";
  }

  /**
   * Ставит кнопки сворачивания: при свёрнутой строке — у правого края, иначе — у левого.
   */
  private void placeFolds(boolean animated) {
    if (fold == null) return;
    // Expanded gives x = 0 - 32 - 4 = -36, left of the row; collapsed with a row width of 800
    // gives 764, just inside the right edge.
    float x = (collapsed ? getWidth() : 0f) - FOLD_SIZE - FOLD_PAD;
    for (HudButton button : new HudButton[] {fold, unfold}) {
      // Stopping an unfinished slide keeps rapid toggles from stacking moves.
      button.clearActions();
      if (animated) {
        button.addAction(Actions.moveTo(x, button.getY(), FOLD_MOVE_TIME));
      } else {
        button.setX(x);
      }
    }
  }

  private void addFolds() {
    // Both buttons share this spot below the row's origin, and placeFolds then sets their x.
    float x = -FOLD_SIZE - FOLD_PAD;
    float y = -51f;
    fold =
        new HudButton(
            assets,
            "main",
            FOLD,
            x,
            y,
            FOLD_SIZE,
            FOLD_SIZE,
            3,
            () -> setCollapsed(true));
    unfold =
        new HudButton(
            assets,
            "main",
            UNFOLD,
            x,
            y,
            FOLD_SIZE,
            FOLD_SIZE,
            3,
            () -> setCollapsed(false));
    addActor(fold);
    addActor(unfold);
  }

  private void arrange() {
    TopRowGeometry row = rowGeometry();
    // The row origin is rounded to whole pixels.
    setPosition(Math.round(row.x()), Math.round(row.y(frameHeight)));
    float[] glowX = new float[cells.size()];
    float[] glowY = new float[cells.size()];
    for (int i = 0; i < cells.size(); i++) {
      Cell cell = cells.get(i);
      // cellY and the sprite's offsetY are negated, and the sprite height is subtracted, to get
      // the bottom-left corner that scene2d positions by.
      cell.button.setPosition(
          row.cellX(i) + cell.sprite.offsetX(),
          -row.cellY(i) - cell.sprite.offsetY() - cell.sprite.height());
      glowX[i] = row.glowX(i, cell.sprite.width());
      glowY[i] = row.glowY(i, cell.sprite.height());
    }
    // The anchors are in cell order, the same order applyMask uses for the mask.
    glow.anchors(glowX, glowY);
    applyMask();
    if (giftTimer != null) {
      // The 16-pixel label sits at button y + 10 - 16, so it spans from 6 below the button's
      // bottom edge to 10 above it.
      giftTimer.setPosition(
          giftButton.getX(), giftButton.getY() + GIFT_TIMER_BOTTOM - GIFT_TIMER_HEIGHT);
    }
    // Height is 0 while folded.
    setSize(row.width(), collapsed ? 0f : row.height(cells.size()));
  }

  private void onClick(String name, String title) {
    // Only a lit icon is snoozed; reapplying the mask removes its glow immediately, and the module
    // opens either way.
    if (lit.remove(name)) {
      snooze.snooze(name, System.currentTimeMillis());
      applyMask();
    }
    actions.openTopModule(name, title);
  }

  private void refreshFlashes() {
    long now = System.currentTimeMillis();
    lit.clear();
    for (Cell cell : cells) {
      // The gift icon is judged from the gift data; every other icon asks alerts, and gets false
      // when none is set.
      boolean wanted =
          ICON_GIFT.equals(cell.icon)
              ? TopIconAlerts.onlineGift(gift, now)
              : alerts != null && alerts.wanted(cell.icon, now);
      // IconSnooze makes the final call from the wanted flag and the current time.
      if (snooze.flashing(cell.icon, wanted, now)) {
        lit.add(cell.icon);
      }
    }
    applyMask();
  }

  private void applyMask() {
    boolean[] mask = new boolean[cells.size()];
    for (int i = 0; i < mask.length; i++) {
      mask[i] = lit.contains(cells.get(i).icon);
    }
    glow.show(mask);
  }

  /** Добавляет под кнопку подарка надпись с остатком времени. */
  private void addGift(HudButton button) {
    // The timer text stays empty until tickGift fills it; the label ignores touches, so taps reach
    // the button.
    giftButton = button;

    giftTimer = new GlowLabel("", new Label.LabelStyle(assets.font(12), Color.WHITE));
    giftTimer.setAlignment(Align.center);
    giftTimer.setTouchable(Touchable.disabled);
    giftTimer.setSize(button.getWidth(), GIFT_TIMER_HEIGHT);
    addActor(giftTimer);
    applyGift();
  }

  public void showGift(OnlineGift data) {
    gift = data;
    // May run before show; the values are applied once a gift button exists.
    giftClock.follow(data);
    applyGift();
  }

  private void applyGift() {
    if (giftButton == null) {
      return;
    }
    boolean loaded = gift != null;
    boolean done = loaded && gift.finished();
    // Once the gifts are finished the button is dimmed to 0.55 alpha.
    giftButton.getColor().a = done ? GIFT_DIM : 1f;
    // The timer shows only while expanded, with gift data loaded, not finished and not yet
    // claimable.
    giftTimer.setVisible(!collapsed && loaded && !done && !giftClock.claimable());
    refreshFlashes();
    tickGift();
  }

  @Override
  public void act(float delta) {
    // super.act runs first so that actor actions, such as the badge wiggle and the fold slides,
    // advance.
    super.act(delta);
    if (firstCashVisible) {
      firstCashIcon.act(delta);
    }
    poll -= delta;
    if (poll <= 0f) {
      poll = POLL_INTERVAL;
      refreshFlashes();
    }
    if (giftTimer != null && giftTimer.isVisible()) {
      tickGift();
    }
  }

  /** Обновляет остаток времени; когда время вышло, надпись скрывается. */
  private void tickGift() {
    if (giftTimer == null || !giftTimer.isVisible()) {
      return;
    }
    // Once the time runs out the label is hidden, and it stays hidden until applyGift shows it
    // again.
    if (giftClock.remainingMs() <= 0) {
      giftTimer.setVisible(false);
      return;
    }
    giftTimer.setText(AfkTally.time(giftClock.remainingSeconds()));
  }

  /** Кнопка иконки по имени. */
  public HudButton icon(String name) {
    // Returns the first match, or null when the icon is absent or show has not yet run.
    for (int i = 0; i < cells.size(); i++) {
      Cell cell = cells.get(i);
      if (cell.icon.equals(name)) {
        return cell.button;
      }
    }
    return null;
  }

  /** Высота строки под текущее окно. */
  public float rowsHeight() {
    // Uses the current geometry whether or not the row is folded, unlike the actor's height, which
    // is 0 while folded.
    return rowGeometry().height(cells.size());
  }

  /** Масштабы экрана для расчёта строки. */
  @Override
  public void scaleContext(float gameScale, float minimapScale, float avatarScale) {
    scale = gameScale;
    mapScale = minimapScale;
    this.avatarScale = avatarScale;
  }

  private TopRowGeometry rowGeometry() {
    return HudScaleGeometry.topRow(frameWidth, scale, mapScale, avatarScale);
  }

  @Override
  public void place(float width, float height) {
    // A resize snaps the fold buttons into place instead of sliding them.
    frameWidth = width;
    frameHeight = height;
    arrange();
    placeFolds(false);
  }

  @Override
  public void dispose() {
    // firstCashIcon may never have been created, hence the null check.
    glow.dispose();
    if (firstCashIcon != null) {
      firstCashIcon.dispose();
    }
  }

  /**
   * One row slot: the icon name, its button, and the sprite whose size and offsets arrange uses.
   */
  private static final class Cell {
    final String icon;
    final HudButton button;
    final UiLayout.Sprite sprite;

    Cell(String icon, HudButton button, UiLayout.Sprite sprite) {
      this.icon = icon;
      this.button = button;
      this.sprite = sprite;
    }
  }

  private static final String UNFOLD = "unfold-top";
  private static final String FOLD = "fold-top";

  /**
   * Fold buttons are 32x32 with a 4-pixel gap, and a slide takes 0.07 s.
   */
  private static final float FOLD_SIZE = 32f;
  private static final float FOLD_PAD = 4f;
  private static final float FOLD_MOVE_TIME = 0.07f;

  /** Прозрачность кнопки подарка, когда подарки кончились. */
  private static final float GIFT_DIM = 0.55f;

  private static final float GIFT_TIMER_BOTTOM = 10f;
  private static final float GIFT_TIMER_HEIGHT = 16f;

  /**
   * Window titles passed to HudActions.openTopModule.
   */
  private static Map<String, String> titles() {
    Map<String, String> map = new HashMap<>();
    map.put("crystalShop", "Магазин кристаллов");
    map.put("darkmagic", "Тёмный мир");
    map.put("act1", "Эдолас");
    map.put("goodPartner", "Найм мага");
    map.put("rank", "Таблица лидеров");
    map.put("asiaCup", "Турнир");
    map.put("car", "Магомобиль");
    map.put("stone", "Камни (второе окно)");
    map.put("explore", "Разведка");
    map.put("plant", "Сад");
    map.put("island", "Остров Тенрю");
    map.put("dragon", "Соблазн Дракона");
    map.put("timeBow", "Дуга времени");
    map.put("tower", "Райская Башня");
    map.put("team", "Групповое подземелье");
    map.put("testBoss", "Босс");
    map.put("sports", "Арена");
    map.put("magicStudy", "Институт магии");
    map.put("moneyTree", "Сакура");
    map.put("catch", "Лавка кристаллов");
    map.put("gem", "Шахта");
    map.put("helper", "Помощник");
    map.put("elite", "Элита");
    map.put("cashgift", "Клад Дракона");
    map.put("hefu", "Слияние серверов");
    map.put("opengift", "День Открытия");
    map.put("firstConsume", "Первое пополнение");
    map.put("newBook", "Пособие");
    map.put(ICON_GIFT, "Подарок за время в игре");
    map.put("sign", "Награда за вход");
    map.put("worldSports", "Большие магические игры");
    map.put("zhongqiu", "Рулетка");
    map.put("beerfest", "Пивной фестиваль");
    map.put("halloween", "Хэллоуин");
    map.put("challenge", "Боевое испытание");
    map.put("luckydice", "Счастливые кости");
    return map;
  }
}
