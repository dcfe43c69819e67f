/*
 * Builds one rival card as a scene2d Group whose children are placed from the pack layout's
 * rivalCase sprite, turning its top-down offsets into bottom-up actor coordinates by subtracting
 * from HEIGHT. The owning screen calls show to bind a rival or hideRival to clear and hide the
 * card, and the stored rival is what the look and challenge callbacks receive. Mouse hover, clicks
 * and a guide hold requested through holdForGuide together decide whether the two buttons are
 * visible. Each act call moves the guide hold through its stages and eases the glow value, which
 * drawChildren uses to draw the avatar a second time with additive blending.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudNumber;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ArenaRival;
import ru.mibevex.ft.domain.entity.AvatarConfig;

/**
 * One rival in the arena rank list: a {@code rivalCase} pedestal, a {@link HudNumber} rank badge placed
 * in the case's rank slot, the rival's name on the case, the rival's mage avatar (looked up from
 * {@link ArenaRival#mageId()}), an additive glow over the avatar while the card is hovered, and two
 * buttons - look and challenge - which stay hidden until the card is hovered or clicked. A defeated
 * rival takes a grey tint and a disabled challenge button.
 */
final class ArenaRivalCard extends Group implements Disposable {
    private static final String BUTTON_CHALLENGE = "challengeBtn";
    private static final String BUTTON_LOOK = "lookBtn";
    private static final String CASE = "rivalCase";

    private static final String LABEL_NAME = "nameTxt";
    private static final String SLOT_AVATAR = "avatar";

    private static final String SLOT_RANK = "rank";
    /**
     * Width of the box the rank number is centred in: a number 40 wide is shifted (100 - 40) * 0.5
     * = 30 to the right of the slot's x.
     */
    private static final float RANK_BOX = 100f;
    /**
     * Package-visible so the screen can place cards, and HEIGHT is also the base from which every
     * top-down layout offset is flipped.
     */
    static final float WIDTH = 138;
    static final float HEIGHT = 294;

    private static final float AVATAR_WIDTH = 150;
    private static final float AVATAR_HEIGHT = 190;

    /**
     * The glow rises at GLOW_MAX / GLOW_TIME = 1.2 alpha per second, so going from 0 to 0.6 takes
     * 0.5 seconds.
     */
    private static final float GLOW_MAX = 0.6f;
    private static final float GLOW_TIME = 0.5f;

    private static final Color DEFEATED_TINT = new Color(0.45f, 0.45f, 0.45f, 1f);

    private final GameDataRepository gameData;
    private final AvatarActor avatar;
    private final HudNumber rank;
    private final UiLayout.Slot rankSlot;

    private final GlowLabel name;
    private final PackButton look;
    private final PackButton challenge;
    private final Image pedestal = new Image();

    /**
     * Kept because show repositions the rank badge every time the number, and so its text width,
     * changes.
     */
    private final float pedestalOffsetX;
    private final float pedestalOffsetY;

    private ArenaRival rival;
    private boolean hovered;
    /**
     * Two-stage guide hold: guideAsked is set by holdForGuide, act turns it into guideHeld, and
     * the next act releases it; while either flag is set, the buttons stay visible.
     */
    private boolean guideAsked;
    private boolean guideHeld;
    private float glow;

    ArenaRivalCard(UiSkin ui, String pack, AssetSource assets, GameDataRepository gameData, Consumer<ArenaRival> onLook,
                   Consumer<ArenaRival> onChallenge, Consumer<ArenaRivalCard> onPick) {
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);
        UiLayout.Sprite card = ui.layout(pack).sprite(CASE);
        pedestalOffsetX = card.offsetX();
        pedestalOffsetY = card.offsetY();
        pedestal.setDrawable(ui.image(pack, CASE));
        // y = HEIGHT - offsetY - height puts the sprite's top-down position into scene2d's
        // bottom-left origin.
        pedestal.setBounds(card.offsetX(), HEIGHT - card.offsetY() - card.height(), card.width(), card.height());
        pedestal.setTouchable(Touchable.disabled);
        addActor(pedestal);
        avatar = new AvatarActor(assets);
        UiLayout.Slot feet = card.slot(SLOT_AVATAR);
        // The avatar is centred on the feet slot's x, and its bottom sits at the slot's topY
        // measured down from the card top.
        avatar.setBounds(card.offsetX() + feet.x() - AVATAR_WIDTH * 0.5f, HEIGHT - card.offsetY() - feet.topY(),
                AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);
        rank = new HudNumber(ui);
        rankSlot = card.slot(SLOT_RANK);
        rank.setTouchable(Touchable.disabled);
        addActor(rank);
        UiLayout.Label nameSpec = card.label(LABEL_NAME);
        name = new GlowLabel("", ui.skin(), "default");
        name.setAlignment(Align.center);
        name.setBounds(card.offsetX() + nameSpec.x(), HEIGHT - card.offsetY() - card.height() + nameSpec.y(),
                nameSpec.width(), nameSpec.height());
        name.setColor(nameSpec.color());
        name.setTouchable(Touchable.disabled);
        addActor(name);
        // The lambdas read the current rival field, so a reused card reports its new rival and a
        // hidden card, whose rival is null, does nothing.
        look = button(ui, pack, card, BUTTON_LOOK, () -> {
            if (rival != null) onLook.accept(rival);
        });
        challenge = button(ui, pack, card, BUTTON_CHALLENGE, () -> {
            if (rival != null) onChallenge.accept(rival);
        });
        // The buttons start hidden and only hover, a click or a guide hold shows them.
        showButtons(false);
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int pointer, Actor from) {
                // pointer -1 is mouse hover, not a touch
                if (pointer == -1) setHovered(true);
            }

            @Override
            public void exit(InputEvent e, float x, float y, int pointer, Actor to) {
                // Only a mouse exit clears hover, so touches never change the hover state.
                if (pointer == -1) setHovered(false);
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                // A click is the only way a touch shows the buttons; onPick then lets the screen
                // collapse every other card.
                showButtons(true);
                onPick.accept(ArenaRivalCard.this);
            }
        });
    }

    private PackButton button(UiSkin ui, String pack, UiLayout.Sprite card, String element, Runnable action) {
        UiLayout.Button spec = card.button(element);
        PackButton button = new PackButton(ui, pack, element, spec.frames(), false, action);
        button.setBounds(card.offsetX() + spec.x(), HEIGHT - card.offsetY() - card.height() + spec.y(),
                spec.width(), spec.height());
        addActor(button);
        return button;
    }

    /**
     * Clears the rival so the button callbacks become no-ops, and hides the buttons unless a guide
     * hold is active; glow is reset so a card shown again does not fade out an old glow.
     */
    void hideRival() {
        rival = null;
        setVisible(false);
        setHovered(false);
        glow = 0f;
    }

    /**
     * The rank is shown one-based: index 0 appears as 1.
     */
    void show(ArenaRival rival) {
        this.rival = rival;
        setVisible(true);
        name.setText(rival.name());
        rank.setValue(rival.index() + 1L);
        // Positioned after setValue because textWidth depends on how many digits the new value
        // has.
        rank.setPosition(pedestalOffsetX + rankSlot.x() + (RANK_BOX - rank.textWidth()) * 0.5f,
                HEIGHT - pedestalOffsetY - rankSlot.topY());
        showAvatar(rival.mageId());
        // A defeated rival greys the pedestal, the avatar and the challenge image, and disables
        // challenge, while look stays usable.
        Color tint = rival.defeated() ? DEFEATED_TINT : Color.WHITE;
        pedestal.setColor(tint);
        avatar.setColor(tint);
        challenge.setDisabled(rival.defeated());
        challenge.getImage().setColor(tint);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // a guide hold survives one frame, then falls back to the hover state
        if (guideAsked) {
            guideAsked = false;
            guideHeld = true;
        } else if (guideHeld) {
            guideHeld = false;
            showButtons(hovered);
        }
        float target = hovered ? GLOW_MAX : 0f;
        // Once glow has reached its target the easing is skipped.
        if (glow == target) return;
        // With delta 0.1 the step is 0.6 * 0.1 / 0.5 = 0.12, and min/max clamp it so glow never
        // overshoots the target.
        float step = GLOW_MAX * delta / GLOW_TIME;
        glow = glow < target ? Math.min(target, glow + step) : Math.max(target, glow - step);
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
        if (glow <= 0f) return;
        // Additive blending makes the second avatar draw brighten the first one; at glow 0.6 it
        // adds 60% of the avatar's colour again.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        avatar.draw(batch, glow * parentAlpha);
        // Restores the usual alpha blending and batch colour so that later drawing is not additive
        // or tinted.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setColor(Color.WHITE);
    }

    void collapse() {
        // Called by the screen on cards that were not picked; a hovered or guide-held card keeps
        // its buttons.
        if (!hovered && !heldForGuide()) showButtons(false);
    }

    void holdForGuide() {
        guideAsked = true;
        showButtons(true);
    }

    Actor challengeButton() {
        return challenge;
    }

    private boolean heldForGuide() {
        return guideAsked || guideHeld;
    }

    private void setHovered(boolean value) {
        hovered = value;
        showButtons(value || heldForGuide());
    }

    private void showAvatar(int mageId) {
        // Maps the mage's role to an avatar id and then to its config; when there is no config the
        // avatar is hidden.
        AvatarConfig config = gameData.avatar(gameData.avatarIdOfRole(mageId));
        if (config == null) avatar.hide();
        else avatar.show(config.idle());
    }

    private void showButtons(boolean visible) {
        look.setVisible(visible);
        challenge.setVisible(visible);
    }

    @Override
    public void dispose() {
        // Only the avatar is disposed here; the other children are not.
        avatar.dispose();
    }
}
