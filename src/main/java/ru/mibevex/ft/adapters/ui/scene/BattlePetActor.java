package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Map;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.domain.entity.AvatarAction;

/**
 * A pet standing beside its owner. Its idle action loops on its own clock, and it stops
 * being drawn a short while after its owner dies.
 */
final class BattlePetActor implements BattleScene.FieldActor {
  /** Side gap used when placing a pet beside its owner. */
  static final float SIDE_GAP = 100f;

  /** Seconds the pet stays after its owner dies. */
  private static final float OWNER_FADE = 1f;

  private final AvatarAtlas atlas;
  private final AvatarAction action;
  private final GroundShadow shadow;
  private final BattleFighterActor owner;
  private final float x, y;
  private final boolean facingLeft;
  private float elapsed;
  private boolean ownerDead;
  private float ownerFade = OWNER_FADE;

  private BattlePetActor(AvatarAtlas atlas, BattleFighterActor owner, AvatarAction action,
      float x, float y, boolean facingLeft, GroundShadow shadow) {
    this.atlas = atlas;
    this.owner = owner;
    this.action = action;
    this.shadow = shadow;
    this.x = x;
    this.y = y;
    this.facingLeft = facingLeft;
  }

  /**
   * The pet actor, or null when its idle action is missing, not built or has no frames.
   * Atlases are loaded once per path and cached in {@code atlases}.
   */
  static BattlePetActor of(Map<String, AvatarAtlas> atlases, BattleFighterActor owner,
      AvatarAction action, float x, float y, boolean facingLeft, GroundShadow shadow) {
    if (action == null || !action.present() || !action.built()) return null;
    AvatarAtlas atlas = atlases.get(action.path());
    // The atlas is cached even when it turns out to have no frames, so such a path is loaded only
    // once.
    if (atlas == null) {
      atlas = AvatarAtlas.load(action.path());
      atlases.put(action.path(), atlas);
    }
    return atlas.frameCount() == 0 ? null : new BattlePetActor(atlas, owner, action, x, y, facingLeft, shadow);
  }

  float x() {
    return x;
  }

  @Override
  public float y() {
    return y;
  }

  BattleFighterActor owner() {
    return owner;
  }

  void update(float delta) {
    elapsed += delta;
    // Latches: once the owner is seen dead, the pet stays on its way out.
    if (!owner.alive()) ownerDead = true;
    // The timer runs only after the death and stops at 0. The pet is then hidden, with no change
    // in alpha.
    if (ownerDead && ownerFade > 0f) ownerFade = Math.max(0f, ownerFade - delta);
  }

  @Override
  public void draw(Batch batch, int screenHeight) {
    if (ownerDead && ownerFade <= 0f) return;
    // The idle loop follows the pet's own elapsed time.
    int frame = AvatarClock.frameAt(elapsed, action.frameTime(), atlas.frameCount());
    TextureRegion region = atlas.frame(frame);
    if (region == null) return;
    int modelX = atlas.offsetX(frame);
    int floorMinus = atlas.offsetY(frame);
    float drawY = ActorPlacement.screenY(screenHeight, (int) y, floorMinus, region.getRegionHeight());
    // y counts down from the screen top, and the shadow takes the bottom-up value. The shadow is
    // drawn first so the pet covers it.
    shadow.drawPet(batch, (int) x, screenHeight - (int) y);
    if (facingLeft) {
      // A negative width mirrors the frame; screenXFlipped supplies the matching x.
      batch.draw(region, ActorPlacement.screenXFlipped((int) x, modelX), drawY,
          -region.getRegionWidth(), region.getRegionHeight());
    } else {
      batch.draw(region, ActorPlacement.screenX((int) x, modelX), drawY);
    }
  }
}
