/*
 * Builds the bounty board window and routes its buttons to the use cases. The constructor places
 * the count and timer labels, the refresh button and four BountyBar slots, all hidden until
 * refresh() reads the mission board of NPC 8 and shows each slot with its mission and state. Every
 * bar reports presses through one shared Actions object to the private handlers, which send a
 * request at once or after a confirm dialog. showLimits, showBag and showStats print or cache
 * outside state, and the gold checks read the last PlayerStats given.
 */
package ru.mibevex.ft.adapters.ui.module.bounty;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BountyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.BountyCosts;
import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.BountyPlan;

/**
 * Bounty board window - the groupMission ui pack: four {@link BountyBar} slots, the refresh button
 * with the free daily-limit count, the refresh-card bag count, and the refresh timer.
 *
 * <p>Every refresh goes down the {@link BountyPlan#refresh} decision. The window never mutates
 * bounty or bag state itself: it asks the use cases.
 */
public final class BountyWindow extends PackWindow {

  private static final String PACK = "groupMission";

  /**
   * Effect whose source holds the refresh-card item id.
   */
  private static final int REFRESH_CARD_EFFECT = 97;

  /**
   * Confirmation for spending a refresh card, formatted with the card name.
   */
  private static final String CARD_QUESTION =
      "Вы хотите потратить 1 «%s», чтобы обновить квест?";

  /**
   * Confirmation for a gold refresh, formatted with the gold price.
   */
  private static final String GOLD_QUESTION =
      "Потратьте %d зол., чтобы обновить квест на получение вознаграждения";

  /**
   * Used both when a refresh is refused for gold and when finish-now costs more than the player
   * holds.
   */
  private static final String NO_GOLD = "Недостаточно золота";

  // Shown when the board cannot be refreshed outside a guild
  private static final String NO_GUILD =
      "Обновить доску может только член гильдии.\n"
          + "Без гильдии остаётся «Карта обновления заказов» из сумки.";

  /**
   * Passed as the whole prompt to the two-argument ask, with no key and no formatted price.
   */
  private static final String GIVE_UP_QUESTION = "Подтверждение отказа от квеста";

  /**
   * Finish-now confirmation, formatted with the gold price.
   */
  private static final String FINISH_NOW_QUESTION =
      "Вы уверены, что хотите потратить %d зол. на немедленное завершение?";

  /**
   * Position of the first bar; the rest follow on the layout row step.
   */
  private static final float FIRST_BAR_X = 31f;

  /**
   * All four bars share this y; only x moves from slot to slot.
   */
  private static final float BAR_Y = 108f;

  /**
   * The close × socket of this rect.
   */
  private static final float CLOSE_X = 660f;

  private static final float CLOSE_Y = 20f;

  private final UiSkin ui;
  private final MissionUseCase missions;
  private final BountyUseCase bounty;
  private final LimitUseCase limits;
  private final BagUseCase bags;
  private final GuildUseCase guild;
  private final GameDataRepository gameData;
  private final ConfirmWindow.Ask confirm;
  private final Consumer<String> alert;

  // Run after a finish-now request has been sent
  private Runnable finishNowSent;

  /**
   * Fixed at four slots; refresh() hides any slot the board has no entry for.
   */
  private final BountyBar[] bars = new BountyBar[4];

  private final Actor closeButton;
  private final Label freeLabel;
  private final Label cardLabel;
  private final Label timeLabel;
  /**
   * Null until showStats runs, and gold() then reports 0.
   */
  private PlayerStats stats;
  /**
   * Starts empty to match the blank timer label, so act() writes the label only when the text
   * actually changes.
   */
  private String printedTime = "";

  /**
   * @param onClose run by the × socket.
   */
  public BountyWindow(
      UiSkin ui,
      MissionUseCase missions,
      BountyUseCase bounty,
      LimitUseCase limits,
      BagUseCase bags,
      GuildUseCase guild,
      GameDataRepository gameData,
      ConfirmWindow.Ask confirm,
      Consumer<String> alert,
      Runnable onClose) {
    super(ui, PACK, onClose);
    this.ui = ui;
    this.missions = missions;
    this.bounty = bounty;
    this.limits = limits;
    this.bags = bags;
    this.guild = guild;
    this.gameData = gameData;
    this.confirm = confirm;
    this.alert = alert;

    closeButton = addClose(CLOSE_X, CLOSE_Y);

    // Both counts read "0" until showLimits and showBag first run.
    freeLabel = field("refreshTxt");
    freeLabel.setText("0");
    cardLabel = field("itemTxt");
    cardLabel.setText("0");

    // Stays empty while the timer is unknown
    timeLabel = field("refreshTimeTxt");

    addActor(new PackButton(ui, PACK, layout, "taskRefreshBtn", false, this::onRefresh));

    // One instance serves all four bars; each bar passes its own current mission, which is null
    // after hide(), hence the null checks in the handlers.
    BountyBar.Actions actions =
        new BountyBar.Actions() {
          @Override
          public void finish(MissionInfo mission) {
            onFinish(mission);
          }

          @Override
          public void accept(MissionInfo mission) {
            onAccept(mission);
          }

          @Override
          public void finishNow(MissionInfo mission) {
            onFinishNow(mission);
          }

          @Override
          public void giveUp(MissionInfo mission) {
            onGiveUp(mission);
          }
        };
    // Bar i sits at FIRST_BAR_X + i * step; with a step of 160, bar 2 lands at 31 + 320 = 351.
    float step = layout.rowStep();
    for (int i = 0; i < bars.length; i++) {
      bars[i] = new BountyBar(ui, PACK, actions);
      put(bars[i], FIRST_BAR_X + i * step, BAR_Y, BountyBar.WIDTH, BountyBar.HEIGHT);
      // Bars start hidden so no button can be pressed before the first refresh().
      bars[i].hide();
    }
  }

  /**
   * Repaint the four bars from the board of NPC 8.
   */
  public void refresh() {
    // Each board entry holds the mission id at index 0 and the slot state at index 1; entry i
    // feeds bar i.
    List<int[]> board = BountyPlan.board(missions.missionsOfNpc(8).states());
    for (int i = 0; i < bars.length; i++) {
      // A short board leaves the tail empty: two entries show bars 0 and 1 and hide bars 2 and 3.
      if (i >= board.size()) {
        bars[i].hide();
        continue;
      }
      MissionInfo mission = gameData.mission(board.get(i)[0]);
      // An id the game data does not know hides its slot instead of failing.
      if (mission == null) {
        bars[i].hide();
      } else {
        bars[i].show(mission, board.get(i)[1]);
      }
    }
  }

  /**
   * Show the free-refresh daily count.
   */
  public void showLimits(DailyLimits dailyLimits) {
    freeLabel.setText(String.valueOf(dailyLimits.remaining(3)));
  }

  /**
   * Show the held refresh-card count when the main bag changes.
   */
  public void showBag(Bag bag) {
    // Only bag type 0 updates the card count, and the count is taken again from bags.bag(0) rather
    // than from the bag passed in.
    if (bag.type() != 0) {
      return;
    }
    cardLabel.setText(String.valueOf(cards()));
  }

  /**
   * Remember the gold the refresh checks run against.
   */
  public void showStats(PlayerStats stats) {
    this.stats = stats;
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Recomputed every frame, but the label is written only on change.
    String time = bounty.timerKnown() ? BountyPlan.time(bounty.remainingMillis()) : "";
    if (!time.equals(printedTime)) {
      printedTime = time;
      timeLabel.setText(time);
    }
  }

  private void onRefresh() {
    // Read once so the plan and the gold prompt use the same price.
    int fee = costs().refreshGold();
    BountyPlan.Refresh step =
        BountyPlan.refresh(
            inGuild(), limits.limits().remaining(3), cards(), gold(), fee);
    switch (step) {
      // A free refresh goes out without asking.
      case FREE:
        bounty.refresh();
        break;
      // Spends one card from bag 0 only after the player confirms.
      case CARD:
        confirm.ask(
            "INN_REFRESH_ITEM",
            String.format(CARD_QUESTION, cardName()),
            new Runnable() {
              @Override
              public void run() {
                useCard();
              }
            });
        break;
      // Confirms with the fee, then asks the use case to refresh; the window itself takes no gold.
      case GOLD:
        confirm.ask(
            "GROUP_TASK_ITEM",
            String.format(GOLD_QUESTION, fee),
            new Runnable() {
              @Override
              public void run() {
                bounty.refresh();
              }
            });
        break;
      case NO_GOLD:
        alert.accept(NO_GOLD);
        break;
      // Any other step, including refusal outside a guild, shows the no-guild message.
      default:
        alert.accept(NO_GUILD);
        break;
    }
  }

  private void onAccept(MissionInfo mission) {
    // Null when the press comes from a bar that has been hidden.
    if (mission != null) {
      missions.accept(mission.id());
    }
  }

  private void onFinish(MissionInfo mission) {
    if (mission != null) {
      missions.finish(mission.id());
    }
  }

  private void onFinishNow(MissionInfo mission) {
    if (mission == null) {
      return;
    }
    // Checked here rather than in BountyPlan; before showStats gold is 0, so any positive price
    // gives the no-gold alert.
    int price = costs().finishNowGold();
    if (gold() < price) {
      alert.accept(NO_GOLD);
      return;
    }
    confirm.ask(
        "COMPLETE_MISSION",
        String.format(FINISH_NOW_QUESTION, price),
        new Runnable() {
          @Override
          public void run() {
            // Uses the mission captured at click time, so a repaint before the player confirms
            // does not change the id sent.
            bounty.finishNow(mission.id());
            // The listener is optional and runs only after the request is sent, never on a cancel
            // or the gold alert.
            if (finishNowSent != null) {
              finishNowSent.run();
            }
          }
        });
  }

  /**
   * Listener run after a finish-now request has been sent.
   */
  public void onFinishNowSent(Runnable listener) {
    // Holds one listener; a later call replaces the earlier one.
    finishNowSent = listener;
  }

  /**
   * Slot bar by index, or null when the index is out of range.
   */
  public BountyBar bar(int index) {
    // For example bar(4) and bar(-1) both return null.
    return index >= 0 && index < bars.length ? bars[index] : null;
  }

  public Actor closeButton() {
    return closeButton;
  }

  private void onGiveUp(MissionInfo mission) {
    if (mission == null) {
      return;
    }
    confirm.ask(
        GIVE_UP_QUESTION,
        new Runnable() {
          @Override
          public void run() {
            missions.drop(mission.id());
          }
        });
  }

  private void useCard() {
    // Takes the first matching stack in bag 0 and uses one item from its position.
    Item card = card();
    if (card == null) {
      return;
    }
    bags.use(card.position(), card.itemId(), 1);
  }

  private Label field(String element) {
    Label label = new GlowLabel("", ui.skin(), "default");
    label.setAlignment(Align.center);
    label.setTouchable(Touchable.disabled);
    place(label, element);
    return label;
  }

  private BountyCosts costs() {
    return gameData.bountyCosts();
  }

  private int gold() {
    return stats == null ? 0 : stats.gold();
  }

  private boolean inGuild() {
    return guild.myGuild() != null;
  }

  private int cardId() {
    // A missing effect config yields id 0, which card() and cards() treat as holding no card.
    EffectConfig effect = gameData.effect(REFRESH_CARD_EFFECT);
    return effect == null ? 0 : effect.src();
  }

  private String cardName() {
    // An unknown card id formats the question with an empty name.
    return gameData.item(cardId()) == null ? "" : gameData.item(cardId()).name();
  }

  private Item card() {
    int itemId = cardId();
    if (itemId == 0) {
      return null;
    }
    // Returns the first stack that matches, even when several exist.
    for (Item item : bags.bag(0).items()) {
      if (item.itemId() == itemId) {
        return item;
      }
    }
    return null;
  }

  private int cards() {
    int itemId = cardId();
    if (itemId == 0) {
      return 0;
    }
    int total = 0;
    // Sums every matching stack, so stacks of 3 and 2 show 5.
    for (Item item : bags.bag(0).items()) {
      if (item.itemId() == itemId) {
        total += item.num();
      }
    }
    return total;
  }
}
