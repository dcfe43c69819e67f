/*
 * Builds the guild notices tab: a multiline field for the message of the day (up to 160
 * characters) and a single-line field for the login greeting (up to 40), each with its own send
 * button. refresh reads the current announcement and greeting from GuildUseCase and writes them
 * into any field not being typed in. It enables the controls from GuildPlan.announcementRefusal
 * for the player's job, and the greeting controls also need a greeting that has been loaded. Both
 * buttons go through send, which repeats those checks before calling officerOperation and reports
 * any refusal through the Notice callback.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.service.GuildPlan;

/**
 * Вкладка объявлений гильдии: сообщение дня и приветствие при входе, каждое со своим полем и кнопкой.
 */
final class GuildNoticePanel extends GuildTabPanel {

    private final GuildUseCase guild;
    /**
     * Receives the refusal texts that send produces instead of sending.
     */
    private final GuildListWindow.Notice notice;
    private final TextField amend;
    private final TextField publish;
    private final Button amendButton;
    private final Button publishButton;

    GuildNoticePanel(final UiSkin ui, final GuildUseCase guild,
                     final GuildListWindow.Notice notice) {
        super(ui, "noticePanel");
        this.guild = guild;
        this.notice = notice;

        GuildModern.label(ui, this, null, "Сообщение дня — в окне гильдии",
                46, 27, 530, 29, 1.0f, GuildModern.INK, Align.left);
        GuildModern.label(ui, this, null, "Приветствие — в чате при входе",
                46, 190, 530, 29, 1.0f, GuildModern.INK, Align.left);

        GuildModern.label(ui, this, null, "Макс.160 символов", 609, 72, 196, 26, 0.8f,
                GuildModern.INK, Align.left);
        GuildModern.label(ui, this, null, "Макс.40 символов", 609, 235, 196, 26, 0.8f,
                GuildModern.INK, Align.left);

        // The max lengths 160 and 40 match the hint labels placed beside each field.
        this.amend = input(ui, "guild-news-amend", 69, 160, true);
        this.publish = input(ui, "guild-news-publish", 232, 40, false);

        // 7 — изменить сообщение дня, 8 — сохранить приветствие.
        this.amendButton = GuildModern.button(ui, this, "guild-news-amend-send",
                "Изменить", "red", 612, 106, 179, 35,
                () -> send(7, amend.getText()));
        this.publishButton = GuildModern.button(ui, this, "guild-news-publish-send",
                "Сохранить", "red", 612, 269, 179, 35,
                () -> send(8, publish.getText()));
        // Every field and button must already exist here, because refresh touches all of them.
        refresh();
    }

    @Override
    void onShown() {
        refresh();
    }

    @Override
    void refresh() {
        final GuildInfo guild = this.guild.myGuild();
        // A null guild clears the field instead of leaving old text in it.
        setUnlessTyping(amend, guild == null ? "" : guild.announcement());
        // A null greeting means it has not been loaded yet. It blanks the field and, below, keeps
        // the greeting controls disabled.
        final String greeting = this.guild.loginMessage();
        setUnlessTyping(publish, greeting == null ? "" : greeting);

        // A null refusal means the player's job may edit notices. Any other value is the reason
        // text.
        final String refusal = GuildPlan.announcementRefusal(this.guild.myJob());
        final boolean open = refusal == null;
        // Example: with an allowed job and a greeting that is still null, open is true and live is
        // false, so only the message-of-the-day controls work.
        final boolean live = open && greeting != null;
        amend.setDisabled(!open);
        publish.setDisabled(!live);
        amendButton.setDisabled(!open);
        publishButton.setDisabled(!live);
        // Disabled buttons are dimmed to 55% alpha, and the next refresh sets enabled ones back to
        // full opacity.
        amendButton.setColor(1, 1, 1, open ? 1 : 0.55f);
        publishButton.setColor(1, 1, 1, live ? 1 : 0.55f);
    }

    /**
     * A field that has no stage is always written. A field holding keyboard focus is skipped, so a
     * refresh during editing does not wipe what the user is typing.
     */
    private static void setUnlessTyping(final TextField field, final String text) {
        // Не перезаписываем поле, в которое сейчас вводят текст.
        if (field.getStage() == null || field.getStage().getKeyboardFocus() != field) {
            field.setText(text);
        }
    }

    /**
     * Repeats the refresh checks at click time, so a click that comes before the next refresh
     * still follows the current job and greeting state. Type 8 is also refused while the greeting
     * is null; type 7 needs only the permission.
     */
    private void send(final int type, final String text) {
        final String refusal = GuildPlan.announcementRefusal(guild.myJob());
        if (refusal != null) {
            notice.say(refusal);
            return;
        }
        if (type == 8 && guild.loginMessage() == null) {
            notice.say("Приветствие ещё не загружено");
            return;
        }
        // Sends the field text as typed, and the field's max length caps it.
        guild.officerOperation(type, text);
    }

    private TextField input(final UiSkin ui, final String name, final float y,
                            final int max, final boolean multiline) {
        // Copies the skin's TextField style, so the gold font and the input patch change only this
        // field and not the shared skin style.
        final TextField.TextFieldStyle style =
                new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.font = GuildModern.font(ui);
        style.fontColor = GuildModern.GOLD;
        style.disabledFontColor = GuildModern.GOLD;
        style.background = GuildModern.patch(ui, "panels/input");
        // One background and one font colour serve every state, so a disabled field looks like an
        // enabled one; only the dimmed buttons show the difference.
        style.focusedBackground = style.background;
        style.disabledBackground = style.background;
        // TextArea extends TextField, so both kinds fit the TextField return type.
        final TextField field = multiline
                ? new TextArea("", style)
                : new TextField("", style);
        field.setName(name);
        field.setMaxLength(max);
        GuildModern.put(this, field, 46, y, 530, 83);
        return field;
    }
}
