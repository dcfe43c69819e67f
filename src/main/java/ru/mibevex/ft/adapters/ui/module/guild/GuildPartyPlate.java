/*
 * HUD overlay that shows the line for a running guild banquet. refresh passes the party stage, the
 * remaining time and the current map to GuildPartyBanner.text. A null result hides the shade and
 * the label; otherwise refresh sets the text and arrange re-centres both. act calls refresh each
 * time TICK_SECONDS of delta add up. place stores the frame size that arrange uses, so the layout
 * is right only after place has run.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;

/**
 * Плашка идущего банкета поверх HUD: полупрозрачная подложка и строка текста по центру у верха кадра.
 */
public final class GuildPartyPlate extends HudView {

    private static final Color TEXT = new Color(0xFFE17AFF);
    private static final Color SHADE = new Color(0, 0, 0, 0.55f);

    private final GuildUseCase guild;
    private final Image shade;
    private final Label label;

    /** -1, пока карта не задана. */
    private int mapId = -1;

    /**
     * Zero until place is called, so arrange would lay out against an empty frame before then.
     */
    private float frameWidth;
    private float frameHeight;
    /**
     * Seconds since the last refresh; refresh itself resets it to zero.
     */
    private float sinceRefresh;

    public GuildPartyPlate(final UiAssets assets, final GuildUseCase guild) {
        this.guild = guild;
        // The plate and its children ignore touches, so input reaches the HUD beneath it.
        setTouchable(Touchable.disabled);

        shade = new Image(assets.solid(SHADE));
        shade.setTouchable(Touchable.disabled);
        addActor(shade);

        label = new GlowLabel("", new Label.LabelStyle(assets.titleFont(), TEXT));
        label.setTouchable(Touchable.disabled);
        addActor(label);

        // Starts hidden until a refresh finds a banquet to show.
        hide();
    }

    @Override
    public void place(final float frameWidth, final float frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        setPosition(0, 0);
        arrange();
    }

    public void map(final int mapId) {
        this.mapId = mapId;
        // Refreshes at once so the line appears or disappears on a map change without waiting for
        // the tick.
        refresh();
    }

    public void refresh() {
        sinceRefresh = 0;
        final String text = GuildPartyBanner.text(
                guild.party().stage(),
                guild.partyRemainingMs(),
                mapId);
        if (text == null) {
            hide();
            return;
        }
        // The text must be set before arrange, because arrange measures label.getPrefWidth.
        label.setText(text);
        arrange();
        shade.setVisible(true);
        label.setVisible(true);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        sinceRefresh += delta;
        // refresh sets sinceRefresh to zero, so any delta beyond the threshold is dropped and the
        // period stays at about half a second.
        if (sinceRefresh >= GuildPartyBanner.TICK_SECONDS) {
            refresh();
        }
    }

    private void hide() {
        shade.setVisible(false);
        label.setVisible(false);
    }

    /** Ставит строку по центру кадра на отступе от верха, подложку — вокруг неё с полями. */
    private void arrange() {
        final BitmapFont font = label.getStyle().font;
        final float textWidth = label.getPrefWidth();
        final float textHeight = font.getLineHeight();
        final float left = GuildPartyBanner.left(frameWidth, textWidth);
        // Stage y grows upward; for example, a 720-high frame gives a top of 530.
        final float top = frameHeight - GuildPartyBanner.TOP;

        // Example: a 300-wide text in a 1280-wide frame gives left 490, a shade x of 478 and a
        // shade width of 324.
        shade.setBounds(left - GuildPartyBanner.PAD_X,
                top - textHeight - GuildPartyBanner.PAD_Y,
                textWidth + 2 * GuildPartyBanner.PAD_X,
                textHeight + 2 * GuildPartyBanner.PAD_Y);
        // BitmapFont descent is negative, so subtracting it lifts the label by that amount inside
        // the shaded box.
        label.setBounds(left, top - textHeight - font.getDescent(), textWidth, textHeight);
    }

}
