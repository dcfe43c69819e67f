/*
 * Builds a popup for spending an identity card on either a nickname change or a gender change, and
 * sends the confirmed request through the identity use case. The constructor lays out the labels,
 * the nickname field, the two gender buttons with portraits and the submit button, but nothing is
 * meaningful until show() loads a card, name and hero role. After that, refresh() recomputes the
 * enabled states and the status text from the use case and IdentityCardPlan. Submitting goes
 * through ask(), whose confirm callback rechecks the window state before calling change or retry.
 */
package ru.mibevex.ft.adapters.ui.module.identitycards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.IdentityCardUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.IdentityCardChange;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.service.IdentityCardPlan;

public final class IdentityCardWindow extends PackWindow {
    public static final String PACK = "classchange";

    private final IdentityCardUseCase identity;
    private final GameDataRepository data;
    private final ConfirmWindow.Ask confirm;
    private final Label title, current, hint, status;
    private final TextField nickname;
    private final Image[] portraits = new Image[2];
    private final TextButton[] genders = new TextButton[2];
    private final TextButton submit;
    private Item card;
    /**
     * Both stay -1 until show() sets them; gender index 0 is the female button and 1 the male one.
     */
    private int heroRole = -1, targetGender = -1;
    private String currentName = "";

    public IdentityCardWindow(UiSkin ui, GameDataRepository data, IdentityCardUseCase identity, ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, onClose);
        this.identity = identity;
        this.data = data;
        this.confirm = confirm;
        title = label("", "titleWhite", 30, 24, 440, 24, Color.valueOf("fce294"));
        current = label("", "default", 30, 64, 440, 24, Color.valueOf("4a2a0e"));
        nickname = new TextField("", ui.skin());
        nickname.setName("identity-nickname");
        // Matches the 1 to 14 character limit stated in the hint text.
        nickname.setMaxLength(14);
        nickname.setAlignment(1);
        put(nickname, 100, 114, 300, 30);
        // Every edit re-runs refresh() so the refusal text and the submit state follow the typed
        // name.
        nickname.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) { refresh(); }
        });
        for (int g = 0; g < 2; g++) {
            int gender = g;
            portraits[g] = new Image();
            portraits[g].setTouchable(Touchable.disabled);
            put(portraits[g], 118 + g * 170, 90, 92, 108);
            genders[g] = new TextButton(g == 0 ? "Женский" : "Мужской", ui.skin());
            genders[g].setName("identity-gender-" + g);
            put(genders[g], 88 + g * 170, 203, 152, 28);
            genders[g].addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    // Clicks are ignored while a request is pending or a reconnect is needed, and
                    // on the hero's current gender, so the target never becomes the current gender
                    // through the buttons.
                    if (identity.unresolved() || identity.reconnectRequired()
                            || gender == IdentityCardPlan.gender(heroRole))
                        return;
                    targetGender = gender;
                    refresh();
                }
            });
        }
        hint = label("", "default", 35, 155, 430, 70, Color.valueOf("4a2a0e"));
        status = label("", "default", 35, 238, 430, 55, Color.valueOf("87251d"));
        submit = new TextButton("Изменить", ui.skin());
        submit.setName("identity-submit");
        put(submit, 145, 308, 210, 28);
        submit.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) { ask(); }
        });
        addClose(460, 28);
    }

    public void show(Item item, String currentName, int heroRole) {
        card = item;
        this.currentName = currentName == null ? "" : currentName;
        this.heroRole = heroRole;
        // An existing request takes priority over the passed item, so reopening the window
        // restores the pending or retryable choice.
        IdentityCardChange request = identity.request();
        // item 12100 is the nickname card
        boolean rename = request != null ? request.itemId == 12100 : item != null && item.itemId() == 12100;
        // With no request, the opposite gender is preselected: a current gender of 1 gives 1 - 1 =
        // 0.
        targetGender = request != null ? request.gender : 1 - IdentityCardPlan.gender(heroRole);
        title.setText(rename ? "Смена ника" : "Смена пола");
        current.setText(rename ? "Текущий ник: " + this.currentName : "Класс и прогресс сохраняются");
        nickname.setVisible(rename);
        nickname.setText(request != null ? request.nickname : "");
        hint.setVisible(rename);
        hint.setText("Новый ник: от 1 до 14 символов. Буквы, цифры, _ и -.\nОдна карточка будет израсходована. После изменения войдите заново. Класс и весь прогресс сохраняются.");
        for (int g = 0; g < 2; g++) {
            int role = IdentityCardPlan.targetRole(heroRole, g);
            RoleConfig config = data.role(role);
            // A portrait is drawn only when the target role has a config whose job equals heroRole
            // / 2; for example, heroRole 5 needs job 2. Otherwise the drawable is cleared.
            portraits[g].setDrawable(config != null && config.job() == heroRole / 2
                    ? ui.image(PACK, "hero-" + role) : null);
            portraits[g].setVisible(!rename);
            genders[g].setVisible(!rename);
        }
        refresh();
    }

    public void refresh() {
        // Locking covers both an unresolved request and a required reconnect, and freezes every
        // input except a possible retry.
        boolean locked = identity.unresolved() || identity.reconnectRequired();
        nickname.setDisabled(locked);
        for (int g = 0; g < 2; g++) {
            boolean currentGender = g == IdentityCardPlan.gender(heroRole);
            genders[g].setDisabled(locked || currentGender);
            genders[g].setText((g == 0 ? "Женский" : "Мужской")
                    + (currentGender ? ": текущий" : g == targetGender ? ": выбран" : ""));
            portraits[g].setColor(currentGender ? Color.GRAY : Color.WHITE);
        }
        submit.setText(identity.canRetry() ? "Повторить запрос" : "Изменить");
        String refusal = card == null ? "Карточка отсутствует."
                : IdentityCardPlan.refusal(card.itemId(), nickname.getText(), targetGender, currentName, heroRole);
        // While locked, submit stays usable only for a retry; otherwise it is enabled only when
        // the plan returns an empty refusal.
        submit.setDisabled(locked ? !identity.canRetry() : !refusal.isEmpty());
        // A non-empty use-case message overrides the plan's refusal, so server or retry feedback
        // stays visible.
        String text = locked || !identity.message().isEmpty() ? identity.message() : refusal;
        // For item 12101, an empty status is replaced by a note that one card is spent and a new
        // login is needed.
        if (card != null && card.itemId() == 12101 && text.isEmpty())
            text = "Расходуется одна карточка. После изменения войдите заново.";
        status.setText(text);
    }

    private void ask() {
        // The stage check stops dialogs from a closed window, and the disabled check stops key or
        // programmatic triggers from bypassing refresh().
        if (getStage() == null || submit.isDisabled()) return;
        if (identity.canRetry()) {
            confirm.ask("Повторить тот же запрос? Новая карточка не списывается. После успеха потребуется войти заново.", () -> { if (getStage() != null) identity.retry(); });
            return;
        }
        // Re-checks the lock because the use case may have changed state since the last refresh().
        if (identity.unresolved() || identity.reconnectRequired() || card == null) return;
        // These values are captured now so the request uses what the user confirmed, even if the
        // field is edited before the dialog closes.
        Item original = card;
        String name = IdentityCardPlan.trim(nickname.getText());
        int gender = targetGender;
        String previousName = currentName;
        int previousRole = heroRole;
        String target = card.itemId() == 12100 ? "ник на «" + name + "»"
                : "пол на " + (gender == 0 ? "женский" : "мужской");
        confirm.ask("Изменить " + target + "? Будет израсходована одна карточка. Класс и "
                        + "прогресс сохраняются. После изменения войдите заново.",
                () -> {
                    // The dialog may resolve later, after the window has closed, show() has loaded
                    // another card or hero, or a request has started; any of these drops the
                    // change.
                    if (getStage() == null || card != original || heroRole != previousRole
                            || identity.unresolved() || identity.reconnectRequired()) return;
                    identity.change(original, name, gender, previousName, previousRole);
                    // Refreshes at once so the lock from the new request disables the controls.
                    refresh();
                });
    }

    /**
     * Creates a wrapped, centred, non-touchable label and places it through put, which also
     * returns it.
     */
    private Label label(String text, String style, float x, float y, float w, float h, Color color) {
        Label label = new Label(text, ui.skin(), style);
        label.setColor(color);
        label.setWrap(true);
        label.setAlignment(1);
        label.setTouchable(Touchable.disabled);
        return put(label, x, y, w, h);
    }
}
