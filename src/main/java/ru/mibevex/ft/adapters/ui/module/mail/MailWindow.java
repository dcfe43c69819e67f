/*
 * Builds the mail window: three sender tabs, a scrolling list of mail rows, and two panels stacked
 * at the same spot, one for reading and one for writing. A tab choice stores a sender filter and
 * then calls refresh, which asks the mail use case for that mailbox and rebuilds the list from a
 * reusable pool of cells. The id of the open letter is shared by refresh, showContent, claim and
 * delete, and is reset to -1 whenever that letter stops existing or the tab changes. The external
 * caller pushes opened content and send results back in through showContent and sendResult.
 */
package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MailUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Mail;
import ru.mibevex.ft.domain.entity.MailContent;

public final class MailWindow extends PackWindow {
    private static final String PACK = "email";
    private static final float CLOSE_X = 613f;
    private static final float CLOSE_Y = 38f;
    private static final float LIST_X = 50f;
    private static final float LIST_Y = 133f;
    private static final float LIST_WIDTH = 255f;
    private static final float LIST_HEIGHT = 276f;
    private static final String[] TAB_BUTTONS = {"inboxBtn", "friendBtn", "fightBtn"};
    /**
     * Each entry matches the button name at the same index in TAB_BUTTONS and is passed unchanged
     * to mail.mailbox. The inbox tab uses -1.
     */
    private static final int[] TAB_SENDERS = {-1, 2, 0};

    private final Table list = new Table();
    /**
     * A pool of cells that only grows. Refresh reuses the first N cells for N letters and leaves
     * any extra cells detached.
     */
    private final List<MailCell> rows = new ArrayList<>();
    private final MailUseCase mail;
    private final Consumer<String> alert;
    private final MailInboxPanel inbox;
    private final MailSendPanel send;
    private BitmapFont mailFont;
    /**
     * Always holds one of the TAB_SENDERS values. It starts as -1, which matches the first tab
     * being checked.
     */
    private int sender = -1;
    /**
     * Set to -1 when no letter is open. The claim and delete methods compare against this value.
     */
    private int openedId = -1;

    public MailWindow(UiSkin ui, MailUseCase mail, FriendUseCase friends, GameDataRepository gameData,
                      Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.mail = mail;
        this.alert = alert;
        addClose(CLOSE_X, CLOSE_Y);
        addTabs(ui);
        ScrollPane scroll = new ScrollPane(list, ui.skin(), "bare");
        // Horizontal scrolling is disabled and vertical scrolling stays on, with no fading scroll
        // bars and no overscroll. The list.top() call that follows keeps short lists pinned to the
        // top.
        scroll.setScrollingDisabled(true, false);
        scroll.setFadeScrollBars(false);
        scroll.setOverscroll(false, false);
        list.top();
        put(scroll, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);
        // Both panels sit at the same position. The showSend method keeps exactly one of them
        // visible, and the send panel starts hidden.
        inbox = new MailInboxPanel(ui, PACK, layout, gameData, this::claim, () -> showSend(true));
        put(inbox, 303f, 128f, inbox.getWidth(), inbox.getHeight());
        send = new MailSendPanel(ui, PACK, layout, friends, alert, mail::send, () -> showSend(false));
        put(send, 303f, 128f, send.getWidth(), send.getHeight());
        send.setVisible(false);
    }

    private void addTabs(UiSkin ui) {
        ButtonGroup<PackButton> group = new ButtonGroup<>();
        // Setting both the minimum and maximum check count to 1 makes the tabs act like radio
        // buttons, so exactly one stays checked.
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            int index = i;
            PackButton tab = new PackButton(ui, PACK, layout, TAB_BUTTONS[i], true, () ->
                selectTab(TAB_SENDERS[index]));
            UiLayout.Sprite sprite = layout.sprite(TAB_BUTTONS[i]);
            tab.setPosition(Math.round(layout.x(TAB_BUTTONS[i])), Math.round(layout.y(TAB_BUTTONS[i])));
            // The padding places the sprite at its layout offset inside the button bounds. For
            // example, with a button width of 100, a sprite width of 80 and offsetX of 5, padLeft
            // is 5 and padRight is 15.
            tab.getImageCell()
                .size(sprite.width(), sprite.height())
                .padLeft(sprite.offsetX())
                .padRight(tab.getWidth() - sprite.width() - sprite.offsetX())
                .padTop(sprite.offsetY())
                .padBottom(tab.getHeight() - sprite.height() - sprite.offsetY());
            // Touches pass through the image to the button, so the click callback fires.
            tab.getImage().setTouchable(Touchable.disabled);
            addActor(tab);
            group.add(tab);
            if (i == 0) tab.setChecked(true);
        }
    }

    public void applyFont(BitmapFont font) {
        // The font is kept so that refresh can also apply it to cells created later.
        mailFont = font;
        inbox.applyFont(font);
        send.applyFont(font);
        for (MailCell row : rows) row.applyFont(font);
        list.invalidateHierarchy();
    }

    private void selectTab(int tabSender) {
        sender = tabSender;
        // Switching tabs closes any open letter and returns the window to the reading panel before
        // the list is reloaded.
        openedId = -1;
        inbox.reset();
        showSend(false);
        refresh();
    }

    public void refresh() {
        List<Mail> mails = mail.mailbox(sender);
        // New cells are created only when the mailbox holds more letters than the pool does. For
        // example, a pool of 3 and 5 letters adds 2 cells.
        while (rows.size() < mails.size()) {
            rows.add(new MailCell(ui, PACK, layout, new MailCell.Listener() {
                @Override
                public void opened(Mail row) { MailWindow.this.mail.open(row.id()); }

                @Override
                public void deleted(Mail row) { MailWindow.this.delete(row); }
            }));
        }
        list.clearChildren();
        for (int i = 0; i < mails.size(); i++) {
            MailCell cell = rows.get(i);
            if (mailFont != null) cell.applyFont(mailFont);
            cell.show(mails.get(i));
            list.add(cell).size(238f, 45f).row();
        }
        // If the open letter disappeared from the use case, for example after deletion, the
        // reading panel is cleared.
        if (openedId >= 0 && mail.mail(openedId) == null) {
            openedId = -1;
            inbox.reset();
        }
    }

    public void showContent(MailContent content) {
        // A null content value is ignored, which leaves the current state unchanged.
        if (content == null) return;
        openedId = content.id();
        Mail row = mail.mail(content.id());
        // The row's claimed flag is passed to the panel, and a row missing from the use case
        // counts as not claimed.
        inbox.show(content, row != null && row.claimed());
        showSend(false);
    }

    public void sendResult(boolean ok) {
        if (ok) {
            send.clearMessage();
            alert.accept("Письмо отправлено.");
        } else {
            alert.accept("Письмо не отправлено. Проверьте получателя и подождите десять секунд после прошлого письма.");
        }
    }

    private void claim() {
        // Nothing happens unless a letter is open.
        if (openedId < 0) return;
        mail.claim(openedId);
    }

    private void delete(Mail row) {
        mail.delete(row.id());
        // The reading panel is reset only when the deleted row is the letter currently open.
        if (openedId == row.id()) {
            openedId = -1;
            inbox.reset();
        }
    }

    private void showSend(boolean writing) {
        send.setVisible(writing);
        inbox.setVisible(!writing);
    }
}
