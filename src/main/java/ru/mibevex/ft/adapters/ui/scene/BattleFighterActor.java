package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.adapters.ui.module.fame.FameColors;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.BattleCar;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.StateConfig;

/**
 * One visual fighter in battle. It renders the avatar figure and
 * owns per-fighter animations and positions.
 */
final class BattleFighterActor implements Disposable, BattleScene.FieldActor, UiFontScopes.FontActor {

    /** Death fade duration. */
    private static final float FADE_SECONDS = 1.0f;
    /** Half of a dodge: the step out, then the step back. */
    private static final float DODGE_SECONDS = 0.1f;
    /** Distance of one dodge step. */
    private static final float DODGE_SHIFT = 50.0f;
    /** Interval between shake jitter steps. */
    private static final float SHAKE_STEP = 1.0f / 30.0f;

    /** HUD bar metrics. */
    private static final float BAR_WIDTH = 70.0f;
    private static final float BAR_HEIGHT = 7.0f;
    /** Seconds each state badge stays before the next one shows. */
    private static final float BADGE_STEP = 0.5f;
    /** Gap between the figure's top and the HP bar. */
    private static final float LABEL_GAP = 6.0f;
    /** Gap between the name and the badge. */
    private static final float BADGE_GAP = 2.0f;

    private final Map<String, AvatarAtlas> atlases;
    private final AvatarConfig avatar;
    private final BattleFighter fighter;
    /** Home position and current animated position. */
    private final float homeX;
    private final float homeY;
    private float x;
    private float y;

    /** Whether the figure is drawn mirrored. */
    private final boolean facingLeft;
    private final Drawable barBack;
    private final Drawable barFill;
    private final BitmapFont font;
    /** Ground shadow drawn under the figure's feet. */
    private final GroundShadow shadow;

    /** Optional external visual; null keeps Spine or sprites. */
    private final Visual visual;

    /** The figure's Spine render model, or null when the slot is a sprite. */
    private final BattleAvatarSpine.Figure spine;

    /** Fame rank colour of the name. */
    private final Color nameColor;

    /** Displayed hp and its cap. */
    private long hp;
    private final long maxHp;

    /** Sprite render state: the current animation and its frames. */
    private AvatarAction action;
    private AvatarAtlas atlas;
    private float elapsed;
    /** Sprite scale; only role 9999 scales its frames. */
    private float frameScale = 1.0f;
    /** Seconds left on a one-shot action; <= 0 means looping idle. */
    private float actionLeft;

    /** Lunge tween. */
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;
    private float moveTotal;
    private float moveLeft;

    /** Dodge shift and time left, and the current draw offset. */
    private float dodgeShift;
    private float dodgeLeft;
    private float shiftX;
    private float shiftY;

    /** Shake jitter amplitude and timing. */
    private float shakeX;
    private float shakeY;
    private float shakeLeft;
    private float shakeTick;

    /** Death fade alpha. */
    private float fade = 1.0f;

    /** Battle-only state icons. */
    private final List<StateConfig> states = new ArrayList<>();
    /** Energy of the bound battle car, or -1 when unknown. */
    private int carEnergy = -1;
    /** Index of the shown badge among the badge-bearing states; cycles every BADGE_STEP. */
    private int badge;
    private float badgeLeft;
    /** Rage value shown for this fighter. */
    private int rage;

    /** Battle car bound to this fighter. */
    private BattleCar car;

    BattleFighterActor(Map<String, AvatarAtlas> atlases,
            AvatarConfig avatar, BattleFighter fighter,
            float x, float y, boolean facingLeft,
            Drawable barBack, Drawable barFill, BitmapFont font,
            GroundShadow shadow, Visual visual) {
        this(atlases, avatar, fighter, x, y, facingLeft, barBack, barFill, font, shadow, visual, null);
    }

    void car(BattleCar car, int maxCarEnergy) {
        this.car = car;
        // Binding a car starts its shown energy at the given maximum.
        this.carEnergy = maxCarEnergy;
    }

    BattleCar car() {
        return car;
    }

    int carEnergy() {
        return carEnergy;
    }

    void carEnergy(int maxCarEnergy) {
        this.carEnergy = maxCarEnergy;
    }

    BattleFighterActor(Map<String, AvatarAtlas> atlases,
            AvatarConfig avatar, BattleFighter fighter,
            float x, float y, boolean facingLeft,
            Drawable barBack, Drawable barFill, BitmapFont font, GroundShadow shadow) {
        this(atlases, avatar, fighter, x, y, facingLeft, barBack, barFill, font, shadow, null);
    }

    BattleFighterActor(Map<String, AvatarAtlas> atlases,
            AvatarConfig avatar, BattleFighter fighter,
            float x, float y, boolean facingLeft,
            Drawable barBack, Drawable barFill, BitmapFont font,
            GroundShadow shadow, Visual visual, BattleAvatarSpine spine) {
        this.atlases = atlases;
        this.avatar = avatar;
        this.fighter = fighter;
        this.homeX = x;
        this.homeY = y;
        this.x = x;
        this.y = y;
        this.facingLeft = facingLeft;
        this.barBack = barBack;
        this.barFill = barFill;
        this.font = font;
        this.shadow = shadow;
        this.visual = visual;
        // The live Spine figure is the fallback when the caller did not supply a Visual.
        this.spine = visual == null && spine != null ? spine.figure(avatar) : null;
        // Color(int) reads RGBA8888, so the rank colour is moved up one byte and the low byte is
        // set to full alpha; for example 0x336699 becomes 0x336699FF.
        this.nameColor = new Color((FameColors.of(fighter.fameRank()) << 8) | 0xFF);
        this.hp = fighter.hp();
        // Clamped to at least 1 so the HP ratio in drawInfo never divides by zero.
        this.maxHp = Math.max(1L, fighter.maxHp());
        stand();
    }

    BattleFighter fighter() {
        return fighter;
    }

    @Override
    public void applyFonts(UiFontService fonts) {
        this.fonts = fonts;
    }

    private BitmapFont captionFont() {
        // Until applyFonts runs, the constructor's font is used.
        return fonts == null ? font : fonts.resolve(UiFontScope.SCENE, font);
    }

    private UiFontService fonts;

    /** Current world position of the figure's feet (used for action targets). */
    float x() {
        return x;
    }

    /** Current world y of the figure's feet. */
    @Override
    public float y() {
        return y;
    }

    /** Figure height. */
    float height() {
        return avatar.height();
    }

    /** Seconds this attack animation occupies. */
    float attackSeconds(int skill) {
        float seconds = track(skill).durationSeconds();
        // A visual may stretch or shrink the authored duration.
        return visual == null ? seconds : visual.attackSeconds(seconds);
    }

    /** Seconds the hurt animation occupies. */
    float hurtSeconds() {
        return avatar.hurt().durationSeconds();
    }

    /** Hit points of this attack, resampled by the visual when there is one. */
    float[] hitPoints(int skill) {
        float[] points = hitPoints(avatar, skill);
        // Points are resampled to the visual's own attack length, so hits line up with its clip.
        return visual == null ? points : visual.hitPoints(points, attackSeconds(skill));
    }

    /** Hit points of an attack mode for any avatar. */
    static float[] hitPoints(AvatarConfig avatar, int skill) {
        // Skill codes match track(): 1 and 2 pick the magic and special points; anything else is a
        // plain attack.
        if (skill == 1) return avatar.magicPoint();
        if (skill == 2) return avatar.specialPoint();
        return avatar.attackPoint();
    }

    /** Current displayed hp. */
    long hp() {
        return hp;
    }

    void stand() {
        if (visual != null) {
            visual.stand();
            return;
        }
        // War idle is preferred. If neither idle clip exists, the current animation stays.
        if (!play(avatar.warIdle(), 0f)) {
            play(avatar.idle(), 0f);
        }
    }

    /** Plays the attack animation for the given mode. */
    void attack(int skill) {
        if (visual != null) {
            visual.attack(attackSeconds(skill));
            return;
        }
        AvatarAction action = track(skill);
        play(action, action.durationSeconds());
    }

    void hurt() {
        play(avatar.hurt(), avatar.hurt().durationSeconds());
    }

    private AvatarAction track(int skill) {
        return track(avatar, skill);
    }

    /** Animation of an attack mode: 1 buff, 2 special, otherwise attack. */
    static AvatarAction track(AvatarConfig avatar, int skill) {
        if (skill == 1) return avatar.buff();
        if (skill == 2) return avatar.special();
        return avatar.attack();
    }

    /** Tweens the position to the target over {@code seconds}. */
    void moveTo(float tx, float ty, float seconds) {
        // Already at the target: no new tween is started, and any running tween is left as it is.
        if (x == tx && y == ty) return;
        fromX = x;
        fromY = y;
        toX = tx;
        toY = ty;
        // The floor keeps step() from dividing by zero; a zero-second move lands on the target at
        // the next update.
        moveTotal = Math.max(seconds, 0.0001f);
        moveLeft = moveTotal;
    }

    /** Snaps back to the battle slot. */
    void home() {
        // Cancels a running lunge; dodge and shake offsets are left as they are.
        moveLeft = 0f;
        x = homeX;
        y = homeY;
    }

    /** The home x. */
    float homeX() {
        return homeX;
    }

    float homeY() {
        return homeY;
    }

    /** Dodged swing: a quick shift out and back. */
    void dodge() {
        dodgeShift = facingLeft ? DODGE_SHIFT : -DODGE_SHIFT;
        // dodgeLeft covers both halves. The shift's sign depends on facing.
        dodgeLeft = 2f * DODGE_SECONDS;
    }

    /**
     * Random x/y jitter of up to {@code amplitudeX}/{@code amplitudeY}
     * for {@code seconds}, changing every SHAKE_STEP.
     */
    void shake(float amplitudeX, float amplitudeY, float seconds) {
        shakeX = amplitudeX;
        shakeY = amplitudeY;
        shakeLeft = seconds;
        shakeTick = 0f;
    }

    /** Sets the displayed hp, clamped at zero. */
    void health(long current) {
        // Clamped at zero, so alive() and the HP ratio never see a negative value.
        this.hp = Math.max(0, current);
    }

    /** True while this fighter is still standing. */
    boolean alive() {
        return hp > 0;
    }

    void addState(StateConfig state) {
        // States are unique by id; adding one that is already held does nothing.
        for (StateConfig held : states) {
            if (held.id() == state.id()) return;
        }
        states.add(state);
    }

    void removeState(int state) {
        // Walks backward so removing an entry does not skip the next one; every state with this id
        // is removed.
        for (int i = states.size() - 1; i >= 0; i--) {
            if (states.get(i).id() == state) {
                states.remove(i);
            }
        }
        // Removal can leave the index past the last badge; resetting it keeps shownBadge from
        // returning null while badges remain.
        if (badge >= badgeCount()) {
            badge = 0;
        }
    }

    List<StateConfig> states() {
        return states;
    }

    int rage() {
        return rage;
    }

    void rage(int value) {
        this.rage = value;
    }

    /** The badge currently on screen, or null. */
    StateConfig shownState() {
        return shownBadge();
    }

    /** Advances the animation and the effect tweens. */
    void update(float dt) {
        if (visual != null) {
            visual.update(dt);
        }
        if (spine != null) {
            spine.update(dt);
        }
        elapsed += dt;
        // Only one-shot actions have a positive actionLeft. stand() runs once, when it crosses
        // zero, and looping clips (seconds 0) never revert.
        if (actionLeft > 0f) {
            actionLeft -= dt;
            if (actionLeft <= 0f) {
                stand();
            }
        }
        step(dt);
        cycleBadge(dt);
        // The fade runs only after death and takes FADE_SECONDS to go from 1 to 0.
        if (!alive() && fade > 0f) {
            fade = Math.max(0f, fade - dt / FADE_SECONDS);
        }
    }

    /** Cycles the shown badge through the held states every BADGE_STEP. */
    private void cycleBadge(float dt) {
        int count = badgeCount();
        // With fewer than two badges the index and timer are reset, so a new cycle starts with a
        // full step.
        if (count < 2) {
            badge = 0;
            badgeLeft = BADGE_STEP;
            return;
        }
        badgeLeft -= dt;
        if (badgeLeft <= 0f) {
            badgeLeft = BADGE_STEP;
            badge = (badge + 1) % count;
        }
    }

    /** How many of the held states have a badge image to show. */
    private int badgeCount() {
        int count = 0;
        for (StateConfig state : states) {
            if (state.hasBadge()) count++;
        }
        return count;
    }

    private StateConfig shownBadge() {
        int index = 0;
        for (StateConfig state : states) {
            if (!state.hasBadge()) continue;
            // badge counts only states that have a badge, not positions in states.
            if (index++ == badge) return state;
        }
        return null;
    }

    /** Lunge, dodge and shake tweens. */
    private void step(float dt) {
        if (moveLeft > 0f) {
            moveLeft -= dt;
            // Once time runs out, t is forced to exactly 1 so the figure ends on the target and
            // not slightly short of it.
            float t = moveLeft <= 0f ? 1f : 1f - moveLeft / moveTotal;
            x = fromX + (toX - fromX) * t;
            y = fromY + (toY - fromY) * t;
        }
        // A running dodge takes precedence: shake time does not count down until the dodge ends.
        if (dodgeLeft > 0f) {
            dodgeLeft -= dt;
            float dodgeHalf = DODGE_SECONDS;
            // t rises from 0 to 1 over the step out, then falls back to 0 over the step back. With
            // DODGE_SECONDS 0.1, a dodgeLeft of 0.15 gives (0.2 - 0.15) / 0.1 = 0.5, a shift of
            // 25; a dodgeLeft of 0.05 also gives 0.5.
            float t = dodgeLeft > dodgeHalf ? (2f * dodgeHalf - dodgeLeft) / dodgeHalf : dodgeLeft / dodgeHalf;
            // The offset is zeroed once the dodge ends, and Math.max keeps an overshooting frame
            // from flipping the sign. Only shiftX is touched; shiftY keeps its last value.
            shiftX = dodgeLeft > 0f ? dodgeShift * Math.max(0f, t) : 0f;
        } else if (shakeLeft > 0f) {
            shakeLeft -= dt;
            // shakeTick starts at 0 from shake(), so the first update picks a jitter at once.
            shakeTick -= dt;
            if (shakeTick <= 0f) {
                shakeTick = SHAKE_STEP;
                // random(a) returns a value in [0, a], so the jitter spans -a/2 to +a/2 around the
                // slot; an amplitude of 10 moves at most 5 either way.
                shiftX = MathUtils.random(shakeX) - shakeX * 0.5f;
                shiftY = MathUtils.random(shakeY) - shakeY * 0.5f;
            }
            if (shakeLeft <= 0f) {
                shiftX = 0f;
                shiftY = 0f;
            }
        }
    }

    /** Draws the current frame flipped to face the enemy. */
    @Override
    public void draw(Batch batch, int mapHeight) {
        if (visual != null) {
            if (fade <= 0f) {
                return;
            }
            Color batchTint = batch.getColor();
            float alpha = batchTint.a;
            batch.setColor(batchTint.r, batchTint.g, batchTint.b, fade * alpha);
            try {
                // The shadow ignores the shift offset, so only the body moves with it.
                shadow.drawFighter(batch, (int) x, mapHeight - (int) y);
                visual.draw(batch, mapHeight, x + shiftX, y - shiftY, facingLeft);
            } finally {
                batch.setColor(batchTint.r, batchTint.g, batchTint.b, alpha);
            }
            return;
        }
        boolean shadowDrawn = false;
        if (spine != null) {
            // A fully faded Spine figure draws nothing, not even its shadow.
            if (fade <= 0f) {
                return;
            }
            // Spine draws only after a successful prepare; if prepare fails or draw returns false,
            // the code falls through to the idle sprite.
            boolean prepared = spine.prepare(mapHeight, x + shiftX, y - shiftY, facingLeft);
            if (prepared) {
                // The shadow takes the death fade.
                Color batchTint = batch.getColor();
                // batch.getColor() can return the batch's live Color, so alpha is copied before
                // setColor changes it; r, g and b are written back unchanged.
                float alpha = batchTint.a;
                batch.setColor(batchTint.r, batchTint.g, batchTint.b, fade * alpha);
                try {
                    shadow.drawFighter(batch, (int) x, mapHeight - (int) y);
                    // Set so the sprite fallback below does not draw a second shadow.
                    shadowDrawn = true;
                } finally {
                    batch.setColor(batchTint.r, batchTint.g, batchTint.b, alpha);
                }
                if (spine.draw(batch, mapHeight, x + shiftX, y - shiftY, facingLeft, fade)) {
                    return;
                }
            }
            // Spine could not draw: fall back to the idle sprite.
            atlas = atlases.get(spine.idlePath());
        }
        // atlas is null while Spine renders a clip, so this also skips the sprite path then.
        if (atlas == null || atlas.frameCount() == 0 || fade <= 0f) return;
        // elapsed restarts at 0 on each play(), so the clip starts from its first frame.
        int index = AvatarClock.frameAt(elapsed, action.frameTime(), atlas.frameCount());
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return;
        int frameOffsetX = atlas.offsetX(index);
        int frameOffsetY = atlas.offsetY(index);
        int px = (int) (x + shiftX);
        float drawWidth = frame.getRegionWidth() * frameScale;
        float drawHeight = frame.getRegionHeight() * frameScale;
        // Map y grows downward and the batch's grows upward, so the feet sit at mapHeight - y and
        // the frame's bottom edge is placed its scaled height plus offset below that. shiftY is
        // added here because callers pass y - shiftY in map space.
        float py = mapHeight - (int) y - (frame.getRegionHeight() + frameOffsetY) * frameScale + shiftY;
        /* Death fade */
        Color batchTint = batch.getColor();
        float alpha = batchTint.a;
        // The tint is changed only while fading, so at full alpha the batch colour is never
        // touched.
        if (fade < 1f) {
            batch.setColor(batchTint.r, batchTint.g, batchTint.b, fade * alpha);
        }
        if (!shadowDrawn) {
            shadow.drawFighter(batch, (int) x, mapHeight - (int) y);
        }
        if (facingLeft) {
            /* mirrored draw */
            batch.draw(frame, px - frameOffsetX * frameScale, py, -drawWidth, drawHeight);
        } else {
            batch.draw(frame, px + frameOffsetX * frameScale, py, drawWidth, drawHeight);
        }
        if (fade < 1f) {
            batch.setColor(batchTint.r, batchTint.g, batchTint.b, alpha);
        }
    }

    /** HP bar, name and state badge above the figure. */
    void drawInfo(Batch batch, int mapHeight) {
        if (!alive() || fade <= 0f) return;
        float top = mapHeight - y + shiftY + avatar.height() + LABEL_GAP;
        float barX = x + shiftX - BAR_WIDTH * 0.5f;
        barBack.draw(batch, barX, top, BAR_WIDTH, BAR_HEIGHT);
        float ratio = Math.min(1f, (float) hp / (float) maxHp);
        if (ratio > 0f) {
            barFill.draw(batch, barX, top, BAR_WIDTH * ratio, BAR_HEIGHT);
        }
        BitmapFont font = captionFont();
        // getColor returns the font's own Color, so its components are copied before
        // setColor(nameColor) overwrites them.
        Color previous = font.getColor();
        float red = previous.r;
        float green = previous.g;
        float blue = previous.b;
        float alpha = previous.a;
        font.setColor(nameColor);
        float baseline = top + BAR_HEIGHT + font.getLineHeight();
        // The name is centred on x in a box twice the bar width (140 px). Unlike the bar, it does
        // not follow shiftX.
        font.draw(batch, fighter.name(), x - BAR_WIDTH, baseline, BAR_WIDTH * 2f, Align.center, false);
        font.setColor(red, green, blue, alpha);
        drawBadge(batch, baseline);
    }

    /** The current animation frame's on-screen box (false when nothing is drawn). */
    boolean frameBounds(int mapHeight, Rectangle out) {
        if (spine != null) {
            if (fade <= 0f) {
                return false;
            }
            if (spine.prepare(mapHeight, x + shiftX, y - shiftY, facingLeft)) {
                return spine.bounds(mapHeight, x + shiftX, y - shiftY, facingLeft, out);
            }
            // Same fallback as draw(): measure over the sprite it actually drew with.
            atlas = atlases.get(spine.idlePath());
        }
        if (atlas == null || atlas.frameCount() == 0 || fade <= 0f) return false;
        int index = AvatarClock.frameAt(elapsed, action.frameTime(), atlas.frameCount());
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return false;
        int frameOffsetX = atlas.offsetX(index);
        int frameOffsetY = atlas.offsetY(index);
        int px = (int) (x + shiftX);
        float drawWidth = frame.getRegionWidth() * frameScale;
        float drawHeight = frame.getRegionHeight() * frameScale;
        float py = mapHeight - (int) y - (frame.getRegionHeight() + frameOffsetY) * frameScale + shiftY;
        // For a mirrored frame the drawn span ends at px - offset, so the left edge also subtracts
        // the width. This keeps the box matching draw().
        float left = facingLeft ? px - frameOffsetX * frameScale - drawWidth : px + frameOffsetX * frameScale;
        out.set(left, py, drawWidth, drawHeight);
        return true;
    }

    /** The state badge's on-screen box at the drawBadge position now (false when none shows). */
    boolean badgeBounds(int mapHeight, Rectangle out) {
        StateConfig state = shownBadge();
        if (state == null) return false;
        AvatarAtlas badgeAtlas = badgeAtlas(state.badge());
        if (badgeAtlas == null || badgeAtlas.frameCount() == 0) return false;
        int index = AvatarClock.frameAt(elapsed, state.badge().frameTime(), badgeAtlas.frameCount());
        TextureRegion frame = badgeAtlas.frame(index);
        if (frame == null) return false;
        // This must repeat drawInfo's geometry, including the caption font's line height, so the
        // box lines up with drawBadge.
        float top = mapHeight - y + shiftY + avatar.height() + LABEL_GAP;
        float baseline = top + BAR_HEIGHT + captionFont().getLineHeight();
        out.set(Math.round(x + shiftX - frame.getRegionWidth() * 0.5f), Math.round(baseline + BADGE_GAP),
                frame.getRegionWidth(), frame.getRegionHeight());
        return true;
    }

    /** The shown state's badge above the name. */
    private void drawBadge(Batch batch, float baseline) {
        StateConfig state = shownBadge();
        if (state == null) return;
        AvatarAtlas badgeAtlas = badgeAtlas(state.badge());
        if (badgeAtlas == null || badgeAtlas.frameCount() == 0) return;
        int index = AvatarClock.frameAt(elapsed, state.badge().frameTime(), badgeAtlas.frameCount());
        TextureRegion frame = badgeAtlas.frame(index);
        if (frame == null) return;
        batch.draw(frame, Math.round(x + shiftX - frame.getRegionWidth() * 0.5f),
                Math.round(baseline + BADGE_GAP));
    }

    private AvatarAtlas badgeAtlas(AvatarAction action) {
        AvatarAtlas loaded = atlases.get(action.path());
        if (loaded == null) {
            // Atlases are loaded on first use and kept in the shared map, so other actors reuse
            // them.
            loaded = AvatarAtlas.load(action.path());
            atlases.put(action.path(), loaded);
        }
        return loaded;
    }

    /** Starts an animation; returns false when it is absent or has no frames. */
    private boolean play(AvatarAction action, float seconds) {
        if (action == null || !action.present()) return false;
        // A duration of 0 asks Spine for a looping clip.
        if (spine != null && spine.play(action, seconds == 0f)) {
            this.action = action;
            this.atlas = null; // the Spine model renders; no sprite frames this clip
            this.frameScale = 1.0f;
            this.actionLeft = seconds;
            this.elapsed = 0f;
            return true;
        }
        AvatarAtlas loaded = atlases.get(action.path());
        if (loaded == null) {
            loaded = AvatarAtlas.load(action.path());
            atlases.put(action.path(), loaded);
        }
        // An empty atlas is still cached, so later plays of the same path fail without reloading.
        // On false, the previous animation keeps playing.
        if (loaded.frameCount() == 0) return false;
        this.action = action;
        this.frameScale = fighter.roleId() == 9999 ? ManacatBattleGeometry.scale(action.path()) : 1.0f;
        this.atlas = loaded;
        this.actionLeft = seconds;
        this.elapsed = 0f;
        return true;
    }

    @Override
    public void dispose() {
        // Only this reference is dropped; atlases stay in the shared cache.
        atlas = null;
    }

    /** Optional renderer for a battle figure; null falls back to Spine or sprites. */
    interface Visual {

        void stand();

        void attack(float seconds);

        /** Duration of this visual's attack clip. */
        float attackSeconds(float authoredSeconds);

        /** Hit points resampled to the visual's attack duration. */
        float[] hitPoints(float[] authored, float attackSeconds);

        void update(float dt);

        void draw(Batch batch, int mapHeight, float footX, float footY, boolean facingLeft);
    }

    /** New empty atlas cache. */
    static Map<String, AvatarAtlas> newCache() {
        return new HashMap<>();
    }
}
