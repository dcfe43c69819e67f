package ru.mibevex.ft.adapters.ui.module.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.module.tab.ContextMenu;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.domain.usecase.ChatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ChatChannel;
import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.ChatRun;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.event.ChatTrumpetShown;

/**
 * The chat on the hud, bottom left: channel tabs over the log, the trumpet banner, and the draft
 * row with the channel it goes to. Lines come from {@link ChatUseCase}; a tap on a player's name
 * opens whisper, friend and block entries, and an item name shows its card through
 * {@link ChatItemPeek}.
 */
public final class ChatPanel extends HudView {

    /** The panel's size in its own (chat-scaled) units. */
    static final float WIDTH = 360, HEIGHT = 214;
    /** Gap to the frame's left and bottom edges. */
    private static final float MARGIN_X = 6, MARGIN_Y = 6;
    private static final float ROW = 24;
    private static final float TAB_WIDTH = WIDTH / 6;
    private static final float CHANNEL_WIDTH = 72, SEND_WIDTH = 72;
    private static final float TARGET_HEIGHT = 18;
    private static final float TRUMPET_HEIGHT = 36;
    private static final float GAP = 2;
    private static final Color SHADE = new Color(1f, 1f, 1f, 0.55f);

    /** The log tabs, in order, and the channel each shows. */
    private static final int[] TABS = {
            ChatChannel.ALL, ChatChannel.WORLD, ChatChannel.MAP, ChatChannel.GUILD,
            ChatChannel.PRIVATE, ChatChannel.SYSTEM
    };
    private static final String[] TAB_NAMES = {"Все", "Мир", "Текущий", "Гильдия", "Личное", "Система"};
    /** The channels a line can go to, in the order the channel button steps through them. */
    private static final int[] SEND_CHANNELS = {
            ChatChannel.MAP, ChatChannel.WORLD, ChatChannel.GUILD, ChatChannel.PRIVATE, ChatChannel.TRUMPET
    };

    private final UiSkin ui;
    private final ChatUseCase chat;
    private final FriendUseCase friends;
    private final GameDataRepository gameData;
    private final ChatItemPeek peek = new ChatItemPeek();

    private final ChatLogView log;
    private final ChatLogView trumpet;
    private final ChatInputView input;
    private final TextButton channelButton;
    private final Label target;
    private final TextButton[] tabs = new TextButton[TABS.length];

    private int shownChannel = ChatChannel.ALL;
    private int sendChannel = ChatChannel.MAP;
    /** Seconds the trumpet banner still stays up. */
    private float trumpetLeft;
    /** Where the last press on the log or the banner landed, in stage coordinates, for the name menu. */
    private float pressX, pressY;

    public ChatPanel(UiSkin ui, ChatUseCase chat, FriendUseCase friends, GameDataRepository gameData) {
        this.ui = ui;
        this.chat = chat;
        this.friends = friends;
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);
        // Only the controls take presses; the rest of the panel lets them through to the map.
        setTouchable(Touchable.childrenOnly);

        float logBottom = ROW + GAP + TARGET_HEIGHT;
        float logTop = HEIGHT - ROW - GAP;
        Image shade = new Image(ui.skin().newDrawable(UiSkin.DRAWABLE_PANEL, SHADE));
        shade.setBounds(0, logBottom, WIDTH, logTop - logBottom);
        shade.setTouchable(Touchable.disabled);
        addActor(shade);

        log = new ChatLogView(ui, this::nickTapped, new ChatLogView.ItemListener() {
            @Override
            public void hover(ChatLogView view, Item item) {
                if (peek.hover(item)) showPeek();
            }

            @Override
            public void tap(ChatLogView view, Item item) {
                if (peek.tap(item)) showPeek();
            }
        });
        log.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressX = event.getStageX();
                pressY = event.getStageY();
                // A press beside every item closes a pinned card.
                if (log.itemAt(x, y) == null && peek.pressElsewhere()) showPeek();
                return false;
            }
        });
        addActor(clipped(log, 0, logBottom, WIDTH, logTop - logBottom));

        trumpet = new ChatLogView(ui, this::nickTapped, new ChatLogView.ItemListener() {
            @Override
            public void hover(ChatLogView view, Item item) {
            }

            @Override
            public void tap(ChatLogView view, Item item) {
            }
        });
        trumpet.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressX = event.getStageX();
                pressY = event.getStageY();
                return false;
            }
        });
        Container<ChatLogView> banner = clipped(trumpet, 0, logTop - TRUMPET_HEIGHT, WIDTH, TRUMPET_HEIGHT);
        banner.setBackground(ui.skin().getDrawable(UiSkin.DRAWABLE_PANEL));
        banner.setVisible(false);
        addActor(banner);

        ButtonGroup<TextButton> group = new ButtonGroup<>();
        for (int i = 0; i < TABS.length; i++) {
            final int channel = TABS[i];
            TextButton tab = new TextButton(TAB_NAMES[i], ui.skin(), UiSkin.BUTTON_TOGGLE);
            tab.setBounds(i * TAB_WIDTH, HEIGHT - ROW, TAB_WIDTH, ROW);
            tab.setProgrammaticChangeEvents(false);
            tab.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (((TextButton) actor).isChecked()) showChannel(channel);
                }
            });
            group.add(tab);
            addActor(tab);
            tabs[i] = tab;
        }
        tabs[0].setChecked(true);

        target = new Label("", ui.skin(), UiSkin.LABEL_YELLOW);
        target.setBounds(4, ROW + GAP, WIDTH - 8, TARGET_HEIGHT);
        target.setEllipsis(true);
        target.setAlignment(Align.left);
        target.setTouchable(Touchable.disabled);
        addActor(target);

        channelButton = new TextButton("", ui.skin(), UiSkin.BUTTON_SMALL);
        channelButton.setBounds(0, 0, CHANNEL_WIDTH, ROW);
        channelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                nextSendChannel();
            }
        });
        addActor(channelButton);

        float fieldWidth = WIDTH - CHANNEL_WIDTH - SEND_WIDTH - GAP * 2;
        Image field = new Image(ui.skin().getDrawable("field"));
        field.setBounds(CHANNEL_WIDTH + GAP, 0, fieldWidth, ROW);
        field.setTouchable(Touchable.disabled);
        addActor(field);
        input = new ChatInputView(ui, this::send);
        input.setBounds(CHANNEL_WIDTH + GAP * 2, 0, fieldWidth - GAP * 2, ROW);
        addActor(input);

        TextButton sendButton = new TextButton("Отправить", ui.skin(), UiSkin.BUTTON_SMALL);
        sendButton.setBounds(WIDTH - SEND_WIDTH, 0, SEND_WIDTH, ROW);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                send();
            }
        });
        addActor(sendButton);

        showSendChannel();
        refresh();
    }

    /** A clipping box around a log, which keeps the newest lines at its bottom edge. */
    private static Container<ChatLogView> clipped(ChatLogView view, float x, float y, float width, float height) {
        Container<ChatLogView> box = new Container<>(view);
        box.setClip(true);
        box.bottom().fillX();
        box.setTouchable(Touchable.childrenOnly);
        box.setBounds(x, y, width, height);
        return box;
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        setPosition(MARGIN_X, MARGIN_Y);
    }

    /** Shows the lines of the shown channel again. */
    public void refresh() {
        List<ChatLine> lines = chat.lines(shownChannel);
        log.show(lines);
    }

    /** Puts a trumpet line on the banner for {@link ChatTrumpetShown#DURATION_MS}. */
    public void showTrumpet(ChatLine line) {
        if (line == null) return;
        trumpet.show(Collections.singletonList(line));
        trumpetLeft = ChatTrumpetShown.DURATION_MS / 1000f;
        trumpet.getParent().setVisible(true);
    }

    /** The whisper target changed: the draft now goes to it, and the field takes the keys. */
    public void showWhisperTarget() {
        sendChannel = ChatChannel.PRIVATE;
        showSendChannel();
        input.focus();
    }

    /** Puts an item link at the caret: a bag item (target -1) or a partner's equipped one. */
    public void insertItem(int targetId, int position, String name) {
        input.insert(ChatInline.item(0, targetId, position, "[" + name + "]"));
    }

    public boolean inputFocused() {
        return input.focused();
    }

    public void unfocusInput() {
        input.unfocus();
    }

    /** The log and banner font, then the draft's; a null one leaves the font as it is. */
    public void applyFonts(BitmapFont logFont, BitmapFont inputFont) {
        if (logFont != null) {
            log.setFont(logFont);
            trumpet.setFont(logFont);
        }
        if (inputFont != null) input.setFont(inputFont);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (trumpetLeft > 0 && (trumpetLeft -= delta) <= 0) {
            trumpet.getParent().setVisible(false);
        }
    }

    /** Sends the draft on the chosen channel; a refused draft stays for another try. */
    void send() {
        ChatComposer draft = input.composer();
        if (chat.send(sendChannel, draft.text(), draft.inlines())) {
            draft.clear();
        }
    }

    private void showChannel(int channel) {
        shownChannel = channel;
        // A tab of a channel that takes lines also becomes the one the draft goes to.
        if (ChatChannel.sendable(channel)) {
            sendChannel = channel;
            showSendChannel();
        }
        refresh();
    }

    private void nextSendChannel() {
        int next = 0;
        for (int i = 0; i < SEND_CHANNELS.length; i++) {
            if (SEND_CHANNELS[i] == sendChannel) next = (i + 1) % SEND_CHANNELS.length;
        }
        sendChannel = SEND_CHANNELS[next];
        showSendChannel();
    }

    private void showSendChannel() {
        channelButton.setText(ChatChannel.name(sendChannel));
        boolean whisper = sendChannel == ChatChannel.PRIVATE;
        String name = chat.whisperTargetName();
        target.setText(whisper ? (name == null || name.isEmpty()
                ? "Кому: щёлкните по нику в чате" : "Кому: " + name) : "");
    }

    /** A tap on a player's name: whisper, befriend or block them; one's own name offers nothing. */
    private void nickTapped(ChatRun run) {
        if (getStage() == null || run.actorId.equals(chat.ownActorId())) return;
        List<ContextMenu.Entry> entries = ContextMenu.entries();
        entries.add(new ContextMenu.Entry("Написать",
                () -> chat.whisperTo(run.actorId, run.nickName, run.mageId)));
        entries.add(new ContextMenu.Entry("Добавить в друзья", () -> friends.add(run.actorId)));
        entries.add(new ContextMenu.Entry("В чёрный список", () -> friends.block(run.actorId)));
        ContextMenu.show(ui, getStage().getRoot(), pressX, pressY, entries);
    }

    /** Shows the card of the item the peek holds, or takes it down. */
    private void showPeek() {
        Item item = peek.shown();
        if (item == null) {
            ItemTooltip.attach(log, ui, gameData, (Item) null);
        } else {
            ItemTooltip.show(log, ui, gameData, item);
        }
    }
}
