package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/**
 * Battle overlay drawn over the whole arena: an HP frame and bar on each side (the
 * right-hand ones mirrored), a portrait beside each frame, a fighter name and its live
 * {@code hp/max} per side, the player's combo counter and the Skip button.
 *
 * <p>HP bars tween rather than jump: each new share eases out over half a second.
 * The first {@link #health} call after {@link #names} snaps instead.
 */
final class BattleHud extends Group {
  /**
   * Fixed arena size in HUD units; the side shifts and the corner anchors below are worked out
   * against these.
   */
  private static final float ARENA_WIDTH = 1250f;
  private static final float ARENA_HEIGHT = 650f;
  private static final float BAR_TWEEN = 0.5f;
  private static final float COMBO_STEP = 0.1f;               // 10/sec
  /**
   * Caps the combo and sizes comboDigits; a count of n draws image comboNum-(n-1), so 1 uses
   * comboNum-0 and 20 uses comboNum-19.
   */
  private static final int COMBO_MAX = 20;
  private static final float SKIP_BOTTOM = 0f;
  /** Team 0 is the player's — the only combo that is drawn. */
  private static final int COMBO_TEAM = 0;
  private static final float COMBO_X = 1050.65f;
  private static final float COMBO_Y = 143.05f;
  private static final float OWN_PORTRAIT_X = 146f;
  private static final float FOE_PORTRAIT_X = 1062f;
  private static final float PORTRAIT_INSET_X = 7f;
  private static final float PORTRAIT_INSET_Y = 6.5f;
  private static final float PORTRAIT_TOP = 23f;

  /** Shown over a locked Skip. */
  private final TextTooltip vipTip;
  private final UiLayout layout;
  private final TextureRegion frameLeft, frameRight;
  private final TextureRegion marksLeft, marksRight;
  private final float leftShift, rightShift;
  private final Drawable leftFill, rightFill;
  private final Drawable portraitFrame;
  private Drawable ownFace, foeFace;
  private final Label leftName, rightName, leftHp, rightHp;
  private final Drawable comboWord;
  private final Drawable[] comboDigits = new Drawable[COMBO_MAX];

  private final Bar leftBar = new Bar();
  private final Bar rightBar = new Bar();
  private boolean barsSnap = true;               // next health() sets rather than tweens; set by names()

  private boolean comboVisible;
  private int comboShown, comboTarget;
  private float comboTick;
  private float uiScale = 1f;

  private boolean skipAllowed = true;
  private final SkipButton skip;

  /** @param onSkip what a tap on an unlocked Skip does. */
  BattleHud(UiSkin ui, Runnable onSkip, ComboEnd comboEnd) {
    this.layout = ui.layout("battle");
    this.comboEnd = comboEnd;
    setSize(ARENA_WIDTH, ARENA_HEIGHT);
    setTouchable(Touchable.childrenOnly);

    TextureRegion frame = ui.region("battle", "hpFrame");
    TextureRegion marks = ui.region("battle", "sideMarks");
    frameLeft = half(frame, true);
    frameRight = half(frame, false);
    marksLeft = half(marks, true);
    marksRight = half(marks, false);

    portraitFrame = ui.image("common", "rolebg");

    // Each side is shifted so that its portrait sits against its own screen edge.
    leftShift = -layout.x("hpFrame") + ownPortraitGap();
    // These reduce to fixed values: leftShift is always -OWN_PORTRAIT_X (-146) and rightShift is
    // ARENA_WIDTH - FOE_PORTRAIT_X - portraitSize() (188 minus the frame width). So the own
    // portrait lands at x 0 and the foe's right edge at 1250, whatever the layout's hpFrame x.
    rightShift = ARENA_WIDTH - layout.x("hpFrame") - layout.width("hpFrame") - foePortraitGap();

    leftFill = ui.image("battle", "leftBar");
    rightFill = ui.image("battle", "rightBar");

    leftLabels.setTouchable(Touchable.childrenOnly);
    rightLabels.setTouchable(Touchable.childrenOnly);
    skipGroup.setTouchable(Touchable.childrenOnly);
    // These origins are the same corners scaleAbout uses in draw (top-left, top-right,
    // bottom-centre), so labels and Skip scale together with the bars.
    leftLabels.setOrigin(0f, getHeight());
    rightLabels.setOrigin(getWidth(), getHeight());
    skipGroup.setOrigin(getWidth() * 0.5f, SKIP_BOTTOM);
    addActor(leftLabels);
    addActor(rightLabels);
    addActor(skipGroup);

    leftName = addLabel("leftnmaeTxt", ui, leftShift, leftLabels);
    rightName = addLabel("rightnameTxt", ui, rightShift, rightLabels);
    leftHp = addLabel("lefthpTxt", ui, leftShift, leftLabels);
    rightHp = addLabel("righthpTxt", ui, rightShift, rightLabels);

    comboWord = ui.image("battle", "comboWord");
    for (int i = 0; i < COMBO_MAX; i++) comboDigits[i] = ui.image("battle", "comboNum-" + i);
    UiLayout.Sprite digits = layout.sprite("comboNum");
    comboNumX = layout.x("comboNum") + digits.offsetX();
    comboNumY = layout.y("comboNum") - digits.offsetY();

    PackButton button = new PackButton(ui, "battle", layout, "skipBtn", false, () -> {
      if (skipAllowed) onSkip.run();                  // a locked Skip is visibly grey and inert
    });
    this.skip = new SkipButton(button, GrayImage.loadShader());
    // Centred on the unscaled width and rounded to a whole pixel; skipGroup's origin handles
    // scaling.
    skip.setPosition(Math.round((getWidth() - skip.getWidth()) * 0.5f), SKIP_BOTTOM);
    skipGroup.addActor(skip);

    // Starts empty; skipGate sets the text before it is ever attached.
    vipTip = HudTooltip.text(ui, "");
  }

  private final float comboNumX, comboNumY;

  /** Scales the HUD about its corners; a non-finite or non-positive value falls back to 1. */
  void uiScale(float scale) {
    uiScale = Float.isFinite(scale) && scale > 0f ? scale : 1f;
    leftLabels.setScale(uiScale);
    rightLabels.setScale(uiScale);
    skipGroup.setScale(uiScale);
  }

  /** Gate the Skip and remember its VIP requirement for the locked tooltip. */
  void skipGate(boolean allowed, int vipRequired) {
    skipAllowed = allowed;
    skip.gray = !allowed;
    if (allowed) {
      HudTooltip.detach(skip, vipTip);
    } else {
      HudTooltip.setText(vipTip, "Открыть после vip" + vipRequired);
      // Identity lookup, so repeated locked calls add the listener only once.
      if (!skip.getListeners().contains(vipTip, true)) skip.addListener(vipTip);
    }
  }

  /** Shows or hides the Skip button. */
  void skipVisible(boolean visible) {
    skip.setVisible(visible);
  }

  /** Frees the GrayImage shader program owned by the Skip button. */
  void dispose() {
    skip.dispose();
  }

  private static TextureRegion half(TextureRegion region, boolean left) {
    if (region == null) return null;
    // A null region gives a null half, which drawHalf skips. With an odd width the right half
    // takes the extra pixel: 201 splits into 100 and 101.
    int w = region.getRegionWidth() / 2;
    return new TextureRegion(region, left ? 0 : w, 0, left ? w : region.getRegionWidth() - w,
        region.getRegionHeight());
  }

  void names(String leftFighter, String rightFighter) {
    leftName.setText(leftFighter);
    rightName.setText(rightFighter);
    barsSnap = true;
  }

  void health(long ownHp, long ownMax, long foeHp, long foeMax) {
    leftBar.set(share(ownHp, ownMax), barsSnap);
    rightBar.set(share(foeHp, foeMax), barsSnap);
    // Only the first call after names() snaps; later calls tween from the share on screen.
    barsSnap = false;
    // The text shows the raw values, unclamped, while the bar share is clamped.
    leftHp.setText(ownHp + "/" + ownMax);
    rightHp.setText(foeHp + "/" + foeMax);
  }

  /** Faces to show beside each HP frame; a null face skips that portrait. */
  void portraits(Drawable own, Drawable foe) {
    ownFace = own;
    foeFace = foe;
  }

  private float ownPortraitGap() {
    return layout.x("hpFrame") - OWN_PORTRAIT_X;
  }

  private float foePortraitGap() {
    return portraitSize() + FOE_PORTRAIT_X - layout.x("hpFrame") - layout.width("hpFrame");
  }

  private void drawPortrait(Batch batch, Drawable face, float x) {
    if (portraitFrame == null || face == null) return;
    // Measured down from the HUD top. The portrait is square, its side equal to the frame image's
    // width.
    float y = getHeight() - PORTRAIT_TOP - portraitSize();
    portraitFrame.draw(batch, Math.round(x), Math.round(y), portraitSize(), portraitSize());
    // The face keeps its own size and hangs from the frame's top-left, inset 7 across and 6.5
    // down.
    face.draw(batch, Math.round(x + PORTRAIT_INSET_X),
        Math.round(y + portraitSize() - PORTRAIT_INSET_Y - face.getMinHeight()),
        face.getMinWidth(), face.getMinHeight());
  }

  private float portraitSize() {
    // With no frame image the size is 0 and drawPortrait draws nothing.
    return portraitFrame == null ? 0f : portraitFrame.getMinWidth();
  }

  /**
   * Shows the player's chain; any other team ends it, reporting where the counter stood
   * when more than one hit had chained.
   */
  void combo(int team, int count) {
    if (team != COMBO_TEAM) {                  // only the player's own chain is shown
      // A negative team, or a chain of a single hit, clears the counter without reporting.
      if (comboVisible && team >= 0 && comboTarget > 1 && comboEnd != null) {
        // This is the combo anchor scaled about the top-right corner, as draw does. At uiScale 1
        // it is (1050.65, 506.95); at 2 it becomes (851.3, 363.9).
        comboEnd.ended(getWidth() + (COMBO_X - getWidth()) * uiScale, getHeight() - COMBO_Y * uiScale);
      }
      comboVisible = false;
      comboShown = comboTarget = 0;
      return;
    }
    if (!comboVisible) {
      // A new chain counts up from zero; one already showing keeps its current count.
      comboShown = 0;
    }
    comboVisible = true;
    // Capped at COMBO_MAX; zero or negative counts leave nothing drawn.
    comboTarget = Math.min(count, COMBO_MAX);
  }

  void update(float delta) {
    leftBar.update(delta);
    rightBar.update(delta);
    // At most one step per call, so a long frame never skips a digit.
    if (comboVisible && comboShown < comboTarget) {
      // Count up one step at a time toward the target.
      comboTick -= delta;
      if (comboTick <= 0f) {
        // Reset to a full step; any overshoot is not carried over.
        comboTick = COMBO_STEP;
        comboShown++;
      }
    }
  }

  private void drawCombo(Batch batch) {
    if (!comboVisible || comboShown < 1) return;
    Drawable digit = comboDigits[Math.min(comboShown, COMBO_MAX) - 1];
    if (digit != null) digit.draw(batch, Math.round(comboNumX), Math.round(comboNumY),
        digit.getMinWidth(), digit.getMinHeight());
    // The word uses unshifted layout coordinates under the right-corner transform.
    if (comboWord != null) comboWord.draw(batch, Math.round(layout.x("comboWord")),
        Math.round(layout.y("comboWord")), comboWord.getMinWidth(), comboWord.getMinHeight());
  }

  interface ComboEnd {
    void ended(float right, float topFromTop);
  }

  private final ComboEnd comboEnd;

  private static float share(long hp, long max) {
    // A max of 0 or less gives 0. Results clamp to 0..1, e.g. 150/100 gives 1 and -5/100 gives 0.
    return max <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) hp / max));
  }

  private final Matrix4 previousTransform = new Matrix4();

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // Frames and bars draw untinted, whatever colour the batch carried in.
    batch.setColor(Color.WHITE);
    // Both corner transforms are built from this saved matrix, so switching corners never
    // compounds the scale.
    previousTransform.set(batch.getTransformMatrix());
    scaleAbout(batch, 0f, getHeight());

    drawHalf(batch, frameLeft, "hpFrame", leftShift, true);
    drawFill(batch, "leftBar", leftFill, leftBar.shown(), leftShift, false);
    drawHalf(batch, marksLeft, "sideMarks", leftShift, true);
    drawPortrait(batch, ownFace, layout.x("hpFrame") + leftShift - ownPortraitGap());

    // The right side and the combo scale about the top-right corner.
    scaleAbout(batch, getWidth(), getHeight());
    drawHalf(batch, frameRight, "hpFrame", rightShift, false);
    drawFill(batch, "rightBar", rightFill, rightBar.shown(), rightShift, true);
    drawHalf(batch, marksRight, "sideMarks", rightShift, false);
    drawPortrait(batch, foeFace,
        layout.x("hpFrame") + layout.width("hpFrame") + rightShift + foePortraitGap() - portraitSize());
    drawCombo(batch);
    // Restored before the children draw. The label and Skip groups apply uiScale through their own
    // setScale and would otherwise be scaled twice.
    batch.setTransformMatrix(previousTransform);
    super.draw(batch, parentAlpha);
  }

  private final Matrix4 scaledTransform = new Matrix4();

  private void scaleAbout(Batch batch, float x, float topFromTop) {
    if (uiScale == 1f) {
      batch.setTransformMatrix(previousTransform);
      return;
    }
    // Translating by (1-s) of the anchor keeps the anchor fixed. With s 0.5 and x 1250, point 1250
    // maps to 625 + 0.5 × 1250 = 1250.
    scaledTransform.set(previousTransform).translate((1f - uiScale) * x, (1f - uiScale) * topFromTop, 0f)
        .scale(uiScale, uiScale, 1f);
    batch.setTransformMatrix(scaledTransform);
  }

  private void drawHalf(Batch batch, TextureRegion half, String id, float shift, boolean left) {
    if (half == null) return;
    float x = layout.x(id) + shift + (left ? 0f : layout.width(id) * 0.5f);
    // Drawn at the region's own pixel size; the layout width only decides where the right half
    // starts.
    batch.draw(half, Math.round(x), Math.round(layout.y(id)), half.getRegionWidth(), half.getRegionHeight());
  }

  private void drawFill(Batch batch, String id, Drawable fill, float share, float shift, boolean rightSide) {
    if (fill == null || share <= 0f) return;
    // E.g. a 300-wide bar at share 0.4 is drawn 120 wide.
    float width = layout.width(id) * share;
    float x = layout.x(id);
    // The right bar is mirrored, so it grows leftward from its x.
    if (rightSide) x -= width;
    fill.draw(batch, Math.round(x + shift), Math.round(layout.y(id)), width, layout.height(id));
  }

  private Label addLabel(String id, UiSkin ui, float shift, Group group) {
    Label label = new Label("", ui.skin(), "default");
    label.setAlignment(Align.center);
    label.setBounds(Math.round(layout.x(id) + shift), Math.round(layout.y(id)),
        layout.width(id), layout.height(id));
    // Labels never take touches, leaving them to the Skip button.
    label.setTouchable(Touchable.disabled);
    group.addActor(label);
    return label;
  }

  /**
   * Declared below the constructor, but like every field initializer this runs before the
   * constructor body uses it.
   */
  private final Group leftLabels = new Group();
  private final Group rightLabels = new Group();
  private final Group skipGroup = new Group();

  /** Wraps the Skip button and draws it through a grey shader while it is locked. */
  private static final class SkipButton extends Group {
    private final ShaderProgram shader;
    private boolean gray;

    private SkipButton(PackButton button, ShaderProgram shader) {
      this.shader = shader;
      setSize(button.getWidth(), button.getHeight());
      setTouchable(Touchable.enabled);
      button.setPosition(0f, 0f);
      addActor(button);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
      if (gray && shader != null) {
        // The previous shader is put back, so only the Skip's subtree draws grey.
        ShaderProgram saved = batch.getShader();
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(saved);
      } else {
        super.draw(batch, parentAlpha);
      }
    }

    private void dispose() {
      if (shader != null) shader.dispose();
    }
  }

  /** A bar that eases from its previous share to the new one over {@link #BAR_TWEEN} seconds. */
  private static final class Bar {
    /**
     * A new bar is full and idle: elapsed at BAR_TWEEN makes update do nothing.
     */
    private float shown = 1f;
    private float from = 1f;
    private float to = 1f;
    private float elapsed = BAR_TWEEN;

    void set(float target, boolean snap) {
      to = target;
      if (snap) {
        shown = target;
        from = target;
        elapsed = BAR_TWEEN;
      } else {
        // Starts from the share on screen, so a target set mid-tween continues without a jump.
        from = shown;
        elapsed = 0f;
      }
    }

    void update(float delta) {
      if (elapsed >= BAR_TWEEN) return;
      elapsed = Math.min(BAR_TWEEN, elapsed + delta);
      float t = elapsed / BAR_TWEEN;
      float remaining = 1f - t;
      // Quadratic ease-out. Halfway through, a fall from 1 to 0.5 shows 0.625, three quarters of
      // the way down.
      shown = to + (from - to) * remaining * remaining;
    }

    float shown() {
      return shown;
    }
  }
}
