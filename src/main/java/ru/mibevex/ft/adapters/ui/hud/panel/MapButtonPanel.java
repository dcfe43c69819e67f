package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudAnchor;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudPanel;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.UnreadPulse;
import ru.mibevex.ft.boundary.ui.HudActions;

/**
 * The top-right map panel: settings, world map, notice board, mail, show/hide
 * other players and music toggle buttons, plus the current map name. Buttons
 * only forward to {@link HudActions}.
 */
public final class MapButtonPanel extends HudPanel implements Disposable {
    /** Half of the pulse cycle, in seconds */
    private static final float PULSE_TIME = 0.5f;
    /**
     * Grey end color of the notice pulse.
     */
    private static final Color PULSE = new Color(0.55f, 0.55f, 0.55f, 1);

    private final HudActions actions;
    private final Label title;
    private final HudButton notice;
    private final HudButton mail;
    /** Pulse overlay on the mail button while mail is unread. */
    private final UnreadPulse mailPulse;
    /** Both buttons are kept; only their visibility is swapped */
    private final HudButton openPlayers;
    private final HudButton closePlayers;
    /** Same for the music-toggle button pair */
    private final HudButton soundOn;
    private final HudButton soundOff;

    public MapButtonPanel(UiAssets assets, HudActions actions) {
        super(assets, "worldMapBtn", HudAnchor.rightMinusWidth(-3).top(3));
        this.actions = actions;
        title = label("titleTxt");
        // The label is narrowed by 10 pixels, and long map names end in an ellipsis within that
        // width.
        title.setWidth(title.getWidth() - 10);
        title.setEllipsis(true);
        HudButton settings = new HudButton(assets, "main", "settingsBtn", 141, 105, 30, 31, 3, actions::openHudSettings);
        settings.setName("hud-settings");
        addActor(settings);
        // Both map buttons open the world map.
        button("mapBtn", actions::openWorldMap);
        button("homeBtn", actions::openWorldMap);
        notice = button("noticeBtn", actions::openNotice);
        mail = button("mailBtn", actions::openMail);
        // The pulse is added after the mail button, so it draws on top of it.
        mailPulse = new UnreadPulse(assets.source(), mail);
        addActor(mailPulse);
        // The "open" button shows while players are visible, so clicking it hides them, and the
        // reverse for the "close" button.
        openPlayers = button("openPlayerBtn", () -> togglePlayers(actions, false));
        closePlayers = button("closePlayerBtn", () -> togglePlayers(actions, true));
        // The initial pair state is read from the actions.
        showPlayers(actions.playersVisible());
        soundOn = button("openSoundBtn", () -> toggleMusic(actions, false));
        soundOff = button("closeSoundBtn", () -> toggleMusic(actions, true));
        showMusic(actions.musicOn());
    }

    /** Adds the tooltip to the settings button. */
    public void settingsTooltip(UiSkin ui) {
        findActor("hud-settings")
            .addListener(HudTooltip.text(ui, "Настройки"));
    }

    /** Show the chosen state, then apply it through the actions. */
    private void toggleMusic(HudActions actions, boolean on) {
        showMusic(on);
        actions.musicOn(on);
    }

    // Keep the music buttons in sync with the current setting.
    @Override
    public void act(float delta) {
        super.act(delta);
        // Polling every frame picks up music changes made outside this panel. toggleMusic also
        // updates at once, so a click shows without waiting a frame.
        showMusic(actions.musicOn());
    }

    /** Music on shows the open button, mute the close one. */
    private void showMusic(boolean on) {
        soundOn.setVisible(on);
        soundOff.setVisible(!on);
    }

    /** Flip visibility first, then tell the actions. */
    private void togglePlayers(HudActions actions, boolean visible) {
        showPlayers(visible);
        actions.showOtherPlayers(visible);
    }

    /** Visible players show the open button, hidden ones the close button. */
    private void showPlayers(boolean visible) {
        openPlayers.setVisible(visible);
        closePlayers.setVisible(!visible);
    }

    public void showNoticeUnread(boolean unread) {
        // Clearing the old pulse and resetting to white keeps repeated calls from stacking pulses.
        // It also stops a pulse from ending tinted grey.
        notice.clearActions();
        notice.setColor(Color.WHITE);
        if (unread) {
            // A full cycle is white to grey to white, 2 * 0.5 = 1 second.
            notice.addAction(Actions.forever(Actions.sequence(
                Actions.color(PULSE, PULSE_TIME),
                Actions.color(Color.WHITE, PULSE_TIME))));
        }
    }

    /** Shows or stops the shared {@link UnreadPulse} overlay on the mail button. */
    public void showMailUnread(boolean unread) {
        mailPulse.showUnread(unread);
    }

    /** The panel owns the pulse, so it frees it. */
    @Override
    public void dispose() {
        mailPulse.dispose();
    }

    /**
     * The Mail button's stage-space centre. Valid once the panel has been laid
     * out on a stage.
     */
    public float mailX() {
        // Recomputed on each call from the button centre, so it follows layout changes.
        return mail.localToStageCoordinates(new Vector2(mail.getWidth() * 0.5f, mail.getHeight() * 0.5f)).x;
    }

    public float mailY() {
        return mail.localToStageCoordinates(new Vector2(mail.getWidth() * 0.5f, mail.getHeight() * 0.5f)).y;
    }

    /** Shows the map name in titleTxt. */
    public void showMap(String mapName) {
        title.setText(mapName);
    }
}
