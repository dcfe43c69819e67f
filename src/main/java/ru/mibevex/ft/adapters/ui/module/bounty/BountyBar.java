package ru.mibevex.ft.adapters.ui.module.bounty;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.service.BountyPlan;

/**
 * One bounty-board bar. Rendered from the {@code task*} items of the given ui pack; pack-local
 * flash coordinates are flipped onto this group: {@code y = HEIGHT - py - height}.
 *
 * <p>What the bar shows depends on the slot state: 1 shows Finish-now and Give-up, 2 shows Accept,
 * 3 shows Award, 4 lights the claimed-already stamp and the clear panel.
 */
public final class BountyBar extends Group {

  /** Flash-bar width on the board. */
  public static final float WIDTH = 159f;
  /** Flash-bar height on the board. */
  public static final float HEIGHT = 324f;

  /**
   * Callbacks get the mission the bar holds at click time, which is null once hide() has run.
   */
  public interface Actions {
    void finish(MissionInfo mission);

    void accept(MissionInfo mission);

    void finishNow(MissionInfo mission);

    void giveUp(MissionInfo mission);
  }

  // Tint of the three reward captions
  private static final Color AWARD_COLOUR = Color.valueOf("009900");

  private final UiSkin ui;
  private final String pack;

  private final Image rank;
  private final Label name;
  private final Label desc;
  private final Label exp;
  private final Label fame;
  private final Label devote;
  private final PackButton award;
  private final PackButton accept;
  private final PackButton finishNow;
  private final PackButton giveup;
  private final Image got;
  private final Image clear;
  private final Image star;

  /**
   * The button lambdas read this field when clicked, not when built, so a click always reports the
   * task shown at that moment.
   */
  private MissionInfo mission;

  /**
   * @param actions button sink.
   */
  public BountyBar(UiSkin ui, String pack, Actions actions) {
    this.ui = ui;
    this.pack = pack;

    setSize(WIDTH, HEIGHT);
    // The backing art is only 255 tall; the buttons and stamp sit below it in the remaining
    // height.
    addImage(new Image(ui.image(pack, "bar")), 0, 0, WIDTH, 255f);
    rank = addImage(new Image(), 60.25f, 175.45f, 70f, 58f);
    name = addLabel(24.5f, 46.85f, 121.5f, 18.5f, Align.center, false);
    name.setEllipsis(true);
    desc = addLabel(24.5f, 67.75f, 118.5f, 50.25f, Align.topLeft, true);
    exp = addAward(69.65f, 159f);
    fame = addAward(70.15f, 182.8f);
    devote = addAward(71.9f, 205.55f);

    award =
        addButton("taskAwardBtn", 16.3f, 259.6f, 120f, 40f, () -> actions.finish(mission));
    accept =
        addButton("taskAcceptBtn", 28.15f, 261.2f, 91f, 28f, () -> actions.accept(mission));
    // Finish-now shares the Accept rect; only one shows, because they need status 1 and 2
    // respectively.
    finishNow =
        addButton(
            "taskFinishNowBtn", 28.15f, 261.2f, 91f, 28f, () -> actions.finishNow(mission));
    giveup =
        addButton("taskGiveupBtn", 28.15f, 295.75f, 91f, 28f, () -> actions.giveUp(mission));

    // The stamp overlaps the Award rect; Award shows only in status 3 and the stamp only in status
    // 4.
    got = addImage(new Image(ui.image(pack, "alreadyGetBtn")), 19f, 260.2f, 120f, 39.26f);
    got.setVisible(false);
    clear = addImage(new Image(ui.image(pack, "clearmc")), -3.5f, 61.25f, 162f, 90f);
    clear.setVisible(false);
    // Added last, so the star draws above every other child.
    star = addImage(new Image(), 100f, 0f, 43f, 45f);
  }

  /**
   * Feed the bar the task shown on it, in the given slot state.
   */
  public void show(MissionInfo mission, int status) {
    this.mission = mission;
    setVisible(true);

    name.setText(mission.name());
    // The caption takes the star tier colour as #RRGGBBFF
    name.setColor(new Color((BountyPlan.nameColour(mission.star()) << 8) | 0xFF));
    desc.setText(mission.desc());
    exp.setText(String.valueOf(mission.exp()));
    fame.setText(String.valueOf(mission.fame()));
    devote.setText(String.valueOf(mission.contribution()));
    // Rank N uses frame "rank-(N-1)"
    rank.setDrawable(mission.rank() > 0 ? ui.image(pack, "rank-" + (mission.rank() - 1)) : null);
    star.setDrawable(mission.star() > 0 ? ui.image(pack, "star-" + mission.star()) : null);

    // Any status outside 1..4 hides every button and both stamps.
    award.setVisible(status == 3);
    accept.setVisible(status == 2);
    finishNow.setVisible(status == 1);
    giveup.setVisible(status == 1);
    got.setVisible(status == 4);
    clear.setVisible(status == 4);
  }

  /**
   * Clears the task and hides the bar.
   */
  public void hide() {
    mission = null;
    setVisible(false);
  }

  /**
   * Accept button actor.
   */
  public Actor acceptButton() {
    return accept;
  }

  /**
   * Finish-now button actor.
   */
  public Actor finishNowButton() {
    return finishNow;
  }

  /**
   * Award button actor.
   */
  public Actor awardButton() {
    return award;
  }

  private Image addImage(Image image, float flashX, float flashY, float width, float height) {
    // Only the position is rounded; for example a height of 58 at flash y 175.45 gives y =
    // round(324 - 175.45 - 58) = 91. Sizes stay fractional.
    image.setBounds(
        Math.round(flashX), Math.round(HEIGHT - flashY - height), width, height);
    image.setTouchable(Touchable.disabled);
    addActor(image);
    return image;
  }

  private Label addLabel(
      float flashX, float flashY, float width, float height, int align, boolean wrap) {
    Label label = new GlowLabel("", ui.skin(), "default");
    label.setAlignment(align);
    label.setWrap(wrap);
    label.setTouchable(Touchable.disabled);
    label.setBounds(
        Math.round(flashX), Math.round(HEIGHT - flashY - height), width, height);
    addActor(label);
    return label;
  }

  private Label addAward(float flashX, float flashY) {
    Label label = addLabel(flashX, flashY, 60f, 17.7f, Align.left, false);
    label.setColor(AWARD_COLOUR);
    return label;
  }

  private PackButton addButton(
      String image, float flashX, float flashY, float width, float height, Runnable action) {
    int frames = ui.layout(pack).sprite(image).frames();
    PackButton button = new PackButton(ui, pack, image, frames, false, action);
    button.setBounds(
        Math.round(flashX), Math.round(HEIGHT - flashY - height), width, height);
    // Hidden until show() picks the buttons for the slot state.
    button.setVisible(false);
    addActor(button);
    return button;
  }
}
