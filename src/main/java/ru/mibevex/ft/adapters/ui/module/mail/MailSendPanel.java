/*
 * Collects a letter's recipient, title and body and hands them to Sender only after checking them.
 * The constructor lays out the background, two one-line TextFields, the MailTextArea body, a
 * remaining-character counter and the send and cancel buttons from the send sprite; a key listener
 * on the body refreshes the counter. On send, the trimmed recipient is looked up by name in the
 * friend list to get an actor id, and the title must be non-blank; each failure goes to alert and
 * stops the send. applyFont restyles every field and recomputes heights and the counter position
 * from positions saved at construction.
 */
package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.domain.entity.Friend;

/**
 * Write-a-letter panel of the mail screen: recipient (must be in the friend
 * list), one-line title, multi-line body ({@link MailTextArea}) and a
 * counter of remaining characters.
 *
 * <p>Coordinates come from the {@code send} sprite of the layout. "Send"
 * goes to the owner through {@link Sender}.
 */
final class MailSendPanel extends Group {

    interface Sender {
        void send(String target, String title, String text);
    }

    /**
     * TITLE_LIMIT becomes the title field's max length; TEXT_LIMIT caps the body and is also the
     * base of the counter.
     */
    private static final int TITLE_LIMIT = 60;
    private static final int TEXT_LIMIT = 200;
    /**
     * COUNTER_X is the counter's left edge at its minimum width of 23; COUNTER_LIFT raises it 5
     * units above the layout y.
     */
    private static final float COUNTER_X = 272f;
    private static final float COUNTER_LIFT = 5f;

    private final TextField recipient;
    private final TextField title;
    private final MailTextArea text;
    private final Label left;
    private final FriendUseCase friends;
    private final Consumer<String> alert;
    // Layout Y of the one-line fields, kept for re-positioning on font change.
    private final float recipientY;
    private final float titleY;
    // Y of the remaining-characters counter.
    private final float counterY;

    MailSendPanel(UiSkin ui, String window, UiLayout layout,
                  FriendUseCase friends, Consumer<String> alert, Sender sender, Runnable cancel) {
        this.friends = friends;
        this.alert = alert;
        UiLayout.Sprite send = layout.sprite("send");
        setSize(send.width(), send.height());

        Image background = new Image(ui.image(window, "send"));
        background.setBounds(0f, 0f, getWidth(), getHeight());
        background.setTouchable(Touchable.disabled);
        addActor(background);

        // A limit of 0 means input() sets no max length on the recipient.
        recipient = input(ui, send, "recipientsTxt", 0);
        title = input(ui, send, "titleTxt", TITLE_LIMIT);
        // These Y values are read after input() applied the rounded layout coordinates; applyFont
        // reuses them because it changes only the height.
        recipientY = recipient.getY();
        titleY = title.getY();

        UiLayout.Label body = send.label("contentTxt");
        TextField.TextFieldStyle bodyStyle = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        // The style copy drops the field background so the sprite image shows through, and takes
        // its font color from the layout.
        bodyStyle.background = null;
        bodyStyle.fontColor = body.color();
        text = new MailTextArea("", bodyStyle);
        text.setMaxLength(TEXT_LIMIT);
        text.setBounds(Math.round(body.x()), Math.round(body.y()),
                body.width(), body.height());
        addActor(text);

        UiLayout.Label counter = send.label("maxWordTxt");
        left = new GlowLabel("", ui.skin(), "default");
        left.setAlignment(counter.align());
        left.setTouchable(Touchable.disabled);
        // The x comes from COUNTER_X rather than from the layout label.
        left.setBounds(COUNTER_X, Math.round(counter.y() + COUNTER_LIFT), counter.width(), counter.height());
        counterY = left.getY();
        addActor(left);
        // Update the counter on every typed key.
        text.setTextFieldListener((field, c) -> showLeft());
        // Initial call so the counter shows 200 before any key is typed.
        showLeft();

        UiLayout.Button sendSpec = send.button("sendBtn");
        PackButton sendButton = new PackButton(ui, window, "sendBtn",
                sendSpec.frames(), false, () -> send(sender));
        sendButton.setBounds(sendSpec.x(), sendSpec.y(), sendSpec.width(), sendSpec.height());
        addActor(sendButton);

        UiLayout.Button cancelSpec = send.button("cancelBtn");
        PackButton cancelButton = new PackButton(ui, window, "cancelBtn",
                cancelSpec.frames(), false, cancel);
        cancelButton.setBounds(cancelSpec.x(), cancelSpec.y(), cancelSpec.width(), cancelSpec.height());
        addActor(cancelButton);
    }

    private TextField input(UiSkin ui, UiLayout.Sprite send, String id, int max) {
        UiLayout.Label spec = send.label(id);
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.background = null;
        style.fontColor = spec.color();
        TextField field = new TextField("", style);
        field.setAlignment(spec.align());
        if (max > 0) {
            field.setMaxLength(max);
        }
        field.setBounds(Math.round(spec.x()), Math.round(spec.y()),
                spec.width(), spec.height());
        addActor(field);
        return field;
    }

    private void send(Sender sender) {
        // Only the recipient and title are required; the trimmed body may be empty. "  Bob "
        // matches a friend named "Bob".
        String to = recipient.getText().trim();
        if (to.isEmpty()) {
            alert.accept("Укажите, кому написать.");
            return;
        }
        // The recipient must be found in the friend list.
        String targetId = actorIdOf(to);
        if (targetId == null) {
            alert.accept("Написать можно только тому, кто есть в списке друзей.");
            return;
        }
        if (title.getText().trim().isEmpty()) {
            alert.accept("У письма должна быть тема.");
            return;
        }
        // The actor id goes out, not the nickname typed by the user.
        sender.send(targetId, title.getText().trim(), text.getText().trim());
    }

    /** {@link Friend#actorId} of the friend with this nickname, or {@code null}. */
    private String actorIdOf(String nickname) {
        // The list is fetched on every send; the first friend whose name equals the nickname
        // exactly, with case counted, wins, so duplicate names resolve to the earlier entry.
        List<Friend> everyone = friends.friends(0);
        for (Friend friend : everyone) {
            if (friend.name().equals(nickname)) {
                return friend.actorId();
            }
        }
        return null;
    }

    private void showLeft() {
        // Remaining = 200 minus body length, e.g. 37 characters typed shows "163".
        left.setText(String.valueOf(TEXT_LIMIT - text.getText().length()));
    }

    /** Clears the message fields for a fresh letter (keeps the recipient). */
    void clearMessage() {
        // setText does not go through the key listener, so the counter is refreshed by hand.
        title.setText("");
        text.setText("");
        showLeft();
    }

    /** Pre-fills the recipient. */
    void writeTo(String nickname) {
        // A null nickname clears the field.
        recipient.setText(nickname == null ? "" : nickname);
    }

    /** Re-applies the given {@link BitmapFont} to every field. */
    void applyFont(BitmapFont font) {
        apply(recipient, font);
        apply(title, font);
        // The one-line field height is clamped to 16..23: a line height of 30 gives 23, and 12
        // gives 16.
        float fieldHeight = Math.max(16f, Math.min(23f, font.getLineHeight()));
        recipient.setBounds(recipient.getX(), recipientY, recipient.getWidth(), fieldHeight);
        title.setBounds(title.getX(), titleY, title.getWidth(), fieldHeight);
        text.applyFont(font);
        Label.LabelStyle style = new Label.LabelStyle(left.getStyle());
        style.font = font;
        left.setStyle(style);
        // The counter keeps its right edge and widens leftward to fit its text.
        float counterWidth = Math.max(23f, left.getPrefWidth());
        // The right edge stays at COUNTER_X + 23: a preferred width of 40 gives x = COUNTER_X -
        // 17, i.e. 255.
        left.setBounds(COUNTER_X + 23f - counterWidth, counterY,
                counterWidth, Math.max(16f, font.getLineHeight()));
    }

    private static void apply(TextField field, BitmapFont font) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(field.getStyle());
        style.font = font;
        field.setStyle(style);
        // Marks the field and its ancestors for layout again after the font swap.
        field.invalidateHierarchy();
    }
}
