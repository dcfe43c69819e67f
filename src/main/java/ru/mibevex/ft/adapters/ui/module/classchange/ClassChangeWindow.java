/*
 * Shows four class cards for a hero, a hint about what a class change keeps and resets, and a
 * button that submits the change after confirmation. show loads the hero's roles and marks the
 * card of the hero's current class. A card click goes to select, which records selectedJob and
 * highlights that card. The button goes through okClicked, then the confirm dialog, then send.
 * currentJob, selectedJob, the use case's awaiting flag and ClassChangePlan decide whether a card
 * can be chosen and whether the button is grayed.
 */
package ru.mibevex.ft.adapters.ui.module.classchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ClassChangeUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.service.ClassChangePlan;

/**
 * Окно смены класса: четыре карточки классов, подсказка о последствиях смены и кнопка,
 * которая после подтверждения отправляет смену. Правила выбора и отправки — в {@link ClassChangePlan}.
 */
public final class ClassChangeWindow extends PackWindow {

    public static final String PACK = "classchange";

    private static final float VIEW_W = 500;
    /**
     * Cards start at x 35, 145, 255 and 365; the last one ends at 465 inside the 500-wide view.
     */
    private static final float CARD_X = 35, CARD_Y = 62, CARD_STEP = 110;
    /** Базовый размер шрифта окна. */
    static final float BASE_12 = 12;
    /** Отступ подписи от краёв области. */
    static final float GUTTER = 2;
    private static final String HERO_PREFIX = "hero-";
    static final String TITLE = "Смена класса", OK = "Сменить класс";
    static final String HINT = "Сохранятся уровень, ранг, заточка оружия и навыки — магия перейдёт в аналоги нового класса. "
            + "Стихии сбросятся (вернётся половина энергии), руны снимутся в сумку. После смены вы выйдете из игры.";
    private static final float HINT_X = 25, HINT_Y = 226, HINT_W = 450, HINT_H = 64, HINT_SIZE = ClassChangeWindow.BASE_12;
    private static final float OK_X = 175, OK_Y = 304, OK_W = 150, OK_H = 26, OK_TEXT_SIZE = 13, OK_TEXT_Y = 3;
    private static final float CLOSE_X = 460, CLOSE_Y = 28;
    private static final float TITLE_Y = 24, TITLE_SIZE = 14;
    private static final Color TITLE_COLOR = new Color(0xfce294ff);
    private static final Color HINT_COLOR = new Color(0x4a2a0eff);
    private static final Color OK_GLOW = new Color(0x3a0000ff);

    private final GameDataRepository data;
    private final ClassChangeUseCase classChange;
    /** Запрос подтверждения смены класса. */
    private final ConfirmWindow.Ask confirm;

    private final ClassChangeCard[] cards = new ClassChangeCard[4];
    private final PackButton ok;
    /**
     * -1 means no hero, no current class or no selection.
     */
    private int currentJob = -1, heroMageId = -1, selectedJob = -1;

    public ClassChangeWindow(UiSkin ui, GameDataRepository data, ClassChangeUseCase classChange, ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, onClose);
        this.data = data;
        this.classChange = classChange;
        this.confirm = confirm;
        Label title = field("titleWhite", TITLE_SIZE, 0, TITLE_Y, VIEW_W);
        title.setText(TITLE);
        title.setColor(TITLE_COLOR);

        // One grayscale shader is shared by every card and the button.
        ShaderProgram gray = GrayImage.loadShader();
        for (int job = 0; job < cards.length; job++) {
            final int cardJob = job;
            ClassChangeCard card = new ClassChangeCard(ui, PACK, job, gray, () -> select(cardJob));
            put(card, CARD_X + job * CARD_STEP, CARD_Y, ClassChangeCard.CARD_W, ClassChangeCard.CARD_H);
            cards[job] = card;
        }
        // The hint is 446 units wide, starting at x 27.
        put(hint(), HINT_X + GUTTER, hintTop(), VIEW_W - 2 * GUTTER - 2 * HINT_X, HINT_H);
        ok = new PackButton(ui, PACK, "ok", 3, false, this::okClicked);
        ok.setGrayShader(gray);
        put(ok, OK_X, OK_Y, OK_W, OK_H);
        GlowLabel okLabel = new GlowLabel(OK, ui.skin(), "default");
        okLabel.setAlignment(Align.center);
        okLabel.setTouchable(Touchable.disabled);
        okLabel.setGlowColor(OK_GLOW);
        // Example: baseline = 3 + 13 + 1 = 17, so the label's bottom sits at y = round(26 - 17) =
        // 9 in the button's y-up space.
        float lh = okLabel.getStyle().font.getLineHeight(), baseline = OK_TEXT_Y + OK_TEXT_SIZE + 1;
        okLabel.setBounds(GUTTER, Math.round(OK_H - baseline), OK_W - 2 * GUTTER, lh); // по ширине кнопки без зазоров
        ok.addActor(okLabel);
        addClose(CLOSE_X, CLOSE_Y);

        // Starts empty: no hero, no current card and a grayed button until show is called with a
        // hero.
        show(-1);
    }

    /** Заполнить окно для героя; {@code -1} — без героя. */
    public void show(int heroMageId) {
        this.heroMageId = heroMageId;
        RoleConfig hero = heroMageId < 0 ? null : data.role(heroMageId);
        currentJob = hero == null ? -1 : hero.job();
        // Any earlier selection is dropped whenever the window is refilled.
        selectedJob = -1;
        for (ClassChangeCard card : cards) {
            int roleId = ClassChangePlan.heroRole(card.job(), heroMageId);
            RoleConfig role = roleId < 0 ? null : data.role(roleId);
            // A role counts only if it exists and belongs to this card's class; otherwise the card
            // gets no portrait and an empty name.
            boolean valid = role != null && role.job() == card.job();
            card.setRole(valid ? ui.image(PACK, HERO_PREFIX + roleId) : null,
                    valid ? role.name() : "", elementName(card.job()));
            card.setCurrent(card.job() == currentJob);
            // setCurrent comes first because it already clears selection on the current card; this
            // line clears it on the others.
            card.setSelected(false);
        }
        refresh();
    }

    /** Состояние кнопки: активна строго по плану {@link ClassChangePlan#canSend}. */
    public void refresh() {
        // The button is grayed whenever canSend rejects the selection, the current class or a
        // pending request.
        ok.setGray(!ClassChangePlan.canSend(selectedJob, currentJob, classChange.awaiting()));
    }

    public int selectedJob() {
        return selectedJob;
    }

    /** Имя класса этого героя для указанного класса; пустая строка, если такого нет. */
    String className(int job) {
        int roleId = ClassChangePlan.heroRole(job, heroMageId);
        RoleConfig role = roleId < 0 ? null : data.role(roleId);
        return role != null && role.job() == job ? role.name() : "";
    }

    /** Текст подтверждения с именем выбранного класса. */
    static String confirmText(String className) {
        return "Сменить класс на «" + className + "»? Карта будет израсходована, после смены вы выйдете из игры.";
    }

    private void select(int job) {
        // Clicks are ignored while a change request is pending.
        if (!ClassChangePlan.selectable(job, currentJob) || classChange.awaiting()) return;
        selectedJob = job;
        // Only the clicked card is highlighted, so at most one card is selected.
        for (ClassChangeCard card : cards) card.setSelected(card.job() == job);
        refresh();
    }

    private void okClicked() {
        if (!ClassChangePlan.canSend(selectedJob, currentJob, classChange.awaiting())) return;
        final int job = selectedJob; // выбор на момент клика
        // The confirmation text uses the hero's name for that class, which is empty when no
        // matching role exists.
        confirm.ask(confirmText(className(job)), () -> send(job));
    }

    /** После подтверждения окно могло закрыться или запрос уже ушёл — перепроверяем. */
    private void send(int job) {
        // A null stage means the window has been removed since the dialog opened.
        if (getStage() == null || classChange.awaiting()) return;
        classChange.change(job);
        // Runs after change so the button reflects the new awaiting state.
        refresh();
    }

    private String elementName(int job) {
        int propertyId = ClassChangePlan.elementProperty(job);
        PropertyEffect property = propertyId < 0 ? null : data.property(propertyId);
        String name = property == null ? null : property.name();
        // A missing property or an empty name falls back to the plan's text for that class.
        return name == null || name.isEmpty() ? ClassChangePlan.elementFallback(job) : name;
    }

    private Label hint() {
        Label label = new Label(HINT, ui.skin(), "default");
        label.setWrap(true);
        label.setAlignment(Align.top, Align.center);
        label.setColor(HINT_COLOR);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    /** Верх подсказки с поправкой на высоту заглавной и нижний вынос шрифта. */
    private float hintTop() {
        BitmapFont font = ui.skin().get("default", Label.LabelStyle.class).font;
        // The font's descent is negative or zero, so this sums the cap height and the descent's
        // depth.
        float inkOffset = font.getCapHeight() - font.getDescent();
        return HINT_Y + HINT_SIZE + 1 - inkOffset;
    }

    /** Подпись шириной области с центрированием. */
    private Label field(String style, float size, float x, float y, float w) {
        GlowLabel label = new GlowLabel("", ui.skin(), style);
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        // Unlike the card's labels, the height is the style font's unscaled line height.
        float h = label.getStyle().font.getLineHeight(), bottom = y + size + 1;
        return put(label, x + 2, bottom - h, w - 4, h);
    }
}
