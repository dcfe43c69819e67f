/*
 * A fixed 195 × 204 card showing one rival: a frame, an animated avatar, name and rank labels, and
 * challenge and look buttons, all placed from the "card" sprite of the given pack's layout. show
 * stores the rival and fills the labels and the avatar; hideRival clears the rival and hides the
 * card. Both button actions read the stored rival and do nothing while it is null. The card takes
 * taps itself, so they do not reach actors behind it. dispose only forwards to the avatar.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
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
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.GmgRival;

/**
 * 敌人卡: card + live idle frames + name/rank lines.
 *
 * <p>The name shows {@code nick [server]}, with the server truncated character by character
 * so it still fits the label.
 */
final class GmgRivalCard extends Group implements Disposable {

    // Data-driven: card/avatar/nameTxt/rankTxt/challengeBtn/lookBtn come from the pack layout.
    private static final String CARD = "card";
    private static final String SLOT_AVATAR = "avatar";
    private static final String LABEL_NAME = "nameTxt";
    private static final String LABEL_RANK = "rankTxt";
    private static final String BUTTON_CHALLENGE = "challengeBtn";
    private static final String BUTTON_LOOK = "lookBtn";
    private static final float AVATAR_WIDTH = 150f;
    private static final float AVATAR_HEIGHT = 190f;

    /**
     * Package-visible card size; the constructor also uses it for setSize and for flipping layout
     * coordinates.
     */
    static final float WIDTH = 195f;
    static final float HEIGHT = 204f;
    static final float FOOT_X = 85f;
    static final float FOOT_Y = 186f;

    private final GlowLabel name;
    private final GlowLabel rank;
    private final AvatarActor avatar;
    private final PackButton challenge;
    private final PackButton look;
    /**
     * A single GlyphLayout is reused for every width measurement, instead of creating one per
     * call.
     */
    private final GlyphLayout measure = new GlyphLayout();
    private final GameDataRepository gameData;

    /**
     * Null before the first show and after hideRival.
     */
    private GmgRival rival;

    GmgRivalCard(UiSkin ui, String pack, AssetSource assets, GameDataRepository gameData,
            Consumer<GmgRival> onChallenge, Consumer<GmgRival> onLook) {
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);

        UiLayout.Sprite card = ui.layout(pack).sprite(CARD);
        float ox = card.offsetX();
        float oy = card.offsetY();
        // The layout's offsets are top-down; this turns the card's top offset into the bottom-up y
        // of its lower edge. For example, HEIGHT 204, offset 4 and card height 200 give 0. Labels
        // and buttons are placed relative to this value.
        float navigationY = HEIGHT - oy - card.height();

        Image frame = new Image(ui.image(pack, CARD));
        frame.setBounds(ox, navigationY, card.width(), card.height());
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        avatar = new AvatarActor(assets);
        // The slot's top-anchored y, flipped into the card's bottom-up space, becomes the avatar's
        // bottom edge.
        UiLayout.Slot slot = card.slot(SLOT_AVATAR);
        // The slot x marks the feet; centre the avatar frame on it.
        avatar.setBounds(slot.x() + ox - AVATAR_WIDTH * 0.5f,
                HEIGHT - oy - slot.topY(),
                AVATAR_WIDTH, AVATAR_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        addActor(avatar);

        name = label(ui, card.label(LABEL_NAME), ox, navigationY);
        rank = label(ui, card.label(LABEL_RANK), ox, navigationY);

        // The action reads rival when the button is pressed, not when the card is built, so it
        // always uses the rival from the latest show.
        challenge = button(ui, pack, card, BUTTON_CHALLENGE, ox, navigationY, () -> {
            if (rival != null) {
                onChallenge.accept(rival);
            }
        });
        look = button(ui, pack, card, BUTTON_LOOK, ox, navigationY, () -> {
            if (rival != null) {
                onLook.accept(rival);
            }
        });

        /** The card absorbs touch so a tap never falls through to the backdrop. */
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) { /* absorb */ }
        });
    }

    private GlowLabel label(UiSkin ui, UiLayout.Label spec, float ox, float navigationY) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        // Label spec coordinates are relative to the card frame's lower-left corner, so they are
        // shifted by the card offset and navigationY.
        label.setBounds(spec.x() + ox, navigationY + spec.y(), spec.width(), spec.height());
        label.setColor(spec.color());
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    private PackButton button(UiSkin ui, String pack, UiLayout.Sprite card, String element,
            float ox, float navigationY, Runnable action) {
        UiLayout.Button geometry = card.button(element);
        // The button takes its frame names from the layout rather than from fixed names.
        PackButton button = new PackButton(ui, pack, element, geometry.frames(), false, action);
        button.setBounds(geometry.x() + ox, navigationY + geometry.y(), geometry.width(), geometry.height());
        addActor(button);
        return button;
    }

    void hideRival() {
        rival = null;
        setVisible(false);
    }

    void show(GmgRival rival) {
        this.rival = rival;
        setVisible(true);
        setName(rival.name(), rival.serverName());
        // index is zero-based and the addition happens before the string join, so index 3 with
        // below set shows "4*".
        rank.setText(rival.index() + 1 + (rival.below() ? "*" : ""));
        // The rival's mage id is first mapped to an avatar id; if no avatar config is found, the
        // avatar is hidden instead of keeping the previous rival's frames.
        AvatarConfig config = gameData.avatar(gameData.avatarIdOfRole(rival.mageId()));
        if (config == null) {
            avatar.hide();
        } else {
            avatar.show(config.idle());
        }
    }

    /**
     * {@code nick [server]}, trimming the server character by character to fit the label.
     */
    private void setName(String nick, String server) {
        String safe = nick == null ? "" : nick;
        // A 4-pixel margin is kept inside the label width.
        float budget = name.getWidth() - 4f;
        // With no server, the nick is shown alone, without brackets.
        if (server == null || server.isEmpty()) {
            name.setText(safe);
            return;
        }
        String whole = safe + " [" + server + "]";
        if (width(whole) <= budget) {
            name.setText(whole);
            return;
        }
        // Tries shorter server prefixes, longest first, each followed by an ellipsis; for example,
        // server "Alpha" tries "Alph…", "Alp…", "Al…" and "A…". If none fits, only the nick is
        // shown, even if the nick alone is wider than the budget.
        for (int length = server.length() - 1; length > 0; length--) {
            whole = safe + " [" + server.substring(0, length) + "…]";
            if (width(whole) <= budget) {
                name.setText(whole);
                return;
            }
        }
        name.setText(safe);
    }

    private float width(String text) {
        // Measures with the label's style font, so the result follows the font the name label is
        // set up with.
        measure.setText(name.getStyle().font, text);
        return measure.width;
    }

    /**
     * Hides the button rather than disabling it.
     */
    void setChallengeEnabled(boolean value) {
        challenge.setVisible(value);
    }

    @Override
    public void dispose() {
        avatar.dispose();
    }
}
