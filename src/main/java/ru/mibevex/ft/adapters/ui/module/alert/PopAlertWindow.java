package ru.mibevex.ft.adapters.ui.module.alert;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * Fixed-size system alert: a skinned frame with a header, a scrollable glowing message and two buttons,
 * {@code okBtn} and the crossing {@code closeBtn}, that both run the close action. Not a {@code Dialog}:
 * a plain static frame from skin assets, positioned with {@link #center(float, float)}.
 */
public final class PopAlertWindow extends Group {
    /** Texture pack and layout name of the alert frame. */
    private static final String PACK = "alert";
    /**
     * Packed RGBA8888. The trailing FF is full alpha.
     */
    private static final Color MESSAGE_COLOR = new Color(0xFFF000FF);
    private static final Color MESSAGE_GLOW = new Color(0x333333FF);
    private final GlowLabel message;
    private final ScrollPane scroll;
    /**
     * @param assets skin assets
     * @param title header ({@code titleTxt})
     * @param onClose click handler on "OK" and "close"
     */
    public PopAlertWindow(UiAssets assets, String title, Runnable onClose) {
        // The pack must define the "titleTxt", "msgTxt", "okBtn" and "closeBtn" elements, and
        // their coordinates are relative to the frame.
        UiLayout layout = assets.layout(PACK);
        setSize(layout.width(), layout.height());
        Image frame = new Image(assets.drawable(PACK, "frame"));
        frame.setBounds(0, 0, layout.width(), layout.height());
        addActor(frame);
        Label heading = new Label(title, new Label.LabelStyle(assets.font(), Color.WHITE));
        heading.setBounds(layout.x("titleTxt"), layout.y("titleTxt"), layout.width("titleTxt"), layout.height("titleTxt"));
        heading.setAlignment(Align.center);
        addActor(heading);
        message = new GlowLabel("", new Label.LabelStyle(assets.font(), Color.WHITE));
        message.setColor(MESSAGE_COLOR);
        message.setGlowColor(MESSAGE_GLOW);
        message.setBounds(layout.x("msgTxt"), layout.y("msgTxt"), layout.width("msgTxt"), layout.height("msgTxt"));
        message.setAlignment(Align.top);
        message.setWrap(true);
        scroll = new ScrollPane(message, new ScrollPane.ScrollPaneStyle());
        scroll.setName("alert-message-scroll");
        // The message area ends just above the OK button.
        float bottom = layout.y("okBtn") + layout.height("okBtn") + 5f;
        scroll.setBounds(layout.x("msgTxt"), bottom, layout.width("msgTxt"), layout.y("msgTxt") + layout.height("msgTxt") - bottom);
        // Only vertical scrolling; the wrapped text keeps the pane's width.
        scroll.setScrollingDisabled(true, false);
        // Scroll bars stay visible and the text does not bounce past its ends.
        scroll.setFadeScrollBars(false);
        scroll.setOverscroll(false, false);
        addActor(scroll);
        addActor(button(assets, layout, "okBtn", "ok", onClose));
        addActor(button(assets, layout, "closeBtn", "close", onClose));
    }
    /** Sets the message text and scrolls back to the top. */
    public void message(String text) {
        message.setText(text);
        // Invalidate first, so the new text height is measured before the scroll is reset.
        scroll.invalidateHierarchy();
        scroll.setScrollY(0f);
        // Jumps straight to the top instead of animating there.
        scroll.updateVisualScroll();
    }

    /** Uses a copy of the given scroll style without its background; the given style stays untouched. */
    public void scrollStyle(ScrollPane.ScrollPaneStyle style) {
        ScrollPane.ScrollPaneStyle local = new ScrollPane.ScrollPaneStyle(style);
        // Without a background, the frame image shows through.
        local.background = null;
        scroll.setStyle(local);
    }
    /** Centers the window on a screen of the given size. */
    public void center(float screenWidth, float screenHeight) {
        // For example, a 400x300 window on an 800x600 screen goes to (200, 150). A window larger
        // than the screen gets negative coordinates.
        setPosition((screenWidth - getWidth()) * 0.5f, (screenHeight - getHeight()) * 0.5f);
    }
    private ImageButton button(UiAssets assets, UiLayout layout, String element, String image, Runnable action) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        // The drawables are named from the image prefix, e.g. "okUp", "okOver", "okDown".
        style.imageUp = assets.drawable(PACK, image + "Up");
        style.imageOver = assets.drawable(PACK, image + "Over");
        style.imageDown = assets.drawable(PACK, image + "Down");
        ImageButton button = new ImageButton(style);
        button.setBounds(layout.x(element), layout.y(element), layout.width(element), layout.height(element));
        button.addListener(new ClickListener() {
            // Both buttons run the same action, which must not be null. The window does not remove
            // itself.
            @Override public void clicked(InputEvent event, float x, float y) { action.run(); }
        });
        return button;
    }

}
