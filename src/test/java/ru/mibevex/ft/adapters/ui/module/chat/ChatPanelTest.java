/*
 * Drives a chat panel built on a real ChatUseCaseImpl and EventBus, typing keys into a headless
 * stage. The gateway lambda records each outgoing line as "kind|text|target" in sent. The tests
 * cover three cases: a sent line clears the draft, a forward delete removes one character per
 * press or repeat, and choosing a whisper target focuses the input and sends the next line to that
 * target. setUp builds new parts for each test, so no recorded lines carry over between tests.
 */
package ru.mibevex.ft.adapters.ui.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.mibevex.ft.adapters.repository.InMemoryMapRepository;
import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.net.ChatGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.ChatWhisperTargetChanged;
import ru.mibevex.ft.domain.usecase.ChatUseCaseImpl;

public class ChatPanelTest {

    /** Channel, text and target of every line the gateway was asked to send. */
    private final List<String> sent = new ArrayList<>();
    private final EventBus bus = new EventBus();
    private ChatUseCaseImpl chat;
    private ChatPanel panel;
    private Stage stage;

    @Before
    public void setUp() {
        // The links, items and face arguments are ignored. A null target would be written as
        // "null", so the trailing empty field in a recorded line means an empty string was passed.
        ChatGateway gateway = (kind, text, target, links, items, face) -> sent.add(kind + "|" + text + "|" + target);
        chat = new ChatUseCaseImpl(gateway, bus, new InMemoryMapRepository(), null, null);
        panel = new ChatPanel(HeadlessUi.skin(), chat, HeadlessUi.stub(FriendUseCase.class),
                HeadlessUi.stub(GameDataRepository.class));
        stage = HeadlessUi.stage();
        stage.addActor(panel);
        panel.place(1250, 650);
    }

    /**
     * Returns the first ChatInputView among the panel's direct children, or fails the test if
     * there is none.
     */
    private ChatInputView input() {
        for (Actor child : panel.getChildren()) {
            if (child instanceof ChatInputView) return (ChatInputView) child;
        }
        throw new AssertionError("no draft field");
    }

    /**
     * Each character reaches the focused actor through the stage's keyTyped, and ENTER submits. An
     * empty string sends only ENTER.
     */
    private void type(String text) {
        for (char c : text.toCharArray()) stage.keyTyped(c);
        stage.keyDown(Input.Keys.ENTER);
    }

    @Test
    public void aTypedLineGoesOutOnTheCurrentChannelAndClearsTheDraft() {
        HeadlessUi.click(stage, input());
        assertTrue(panel.inputFocused());
        type("привет");

        assertEquals(List.of("0|привет|"), sent);
        type("");
        // Nothing is left in the draft to send again; the empty draft is refused.
        assertEquals(1, sent.size());
    }

    @Test
    public void aForwardDeletePressTakesOneSlotAndEachKeyRepeatOneMore() {
        HeadlessUi.click(stage, input());
        for (char c : "abcd".toCharArray()) stage.keyTyped(c);
        // HOME puts the caret before "a", so forward delete removes characters after it: "abcd"
        // becomes "bcd", then "cd".
        stage.keyDown(Input.Keys.HOME);
        // A desktop backend sends the press with its typed char, and key repeat as the char alone.
        stage.keyDown(Input.Keys.FORWARD_DEL);
        // The keyDown and its following typed char together remove one character, not two.
        stage.keyTyped((char) 127);
        assertEquals("bcd", input().text());
        stage.keyTyped((char) 127);
        assertEquals("cd", input().text());
    }

    @Test
    public void aChosenWhisperTargetTakesTheNextLine() {
        // The subscription of FtGame.subscribe().
        bus.subscribe(ChatWhisperTargetChanged.class, event -> panel.showWhisperTarget());
        // The subscription must exist before whisperTo, or the panel never hears the change. No
        // click precedes the focus assertion, so the focus must come from choosing the target.
        chat.whisperTo("actor-7", "Люси", 3);

        assertTrue(panel.inputFocused());
        type("как дела");
        // The line leaves with kind 2 and the target's id; the name and the number given to
        // whisperTo do not appear in it.
        assertEquals(List.of("2|как дела|actor-7"), sent);
    }
}
