/*
 * Shows one partner's profile in the player pack's attribute sprite: a framed portrait, name,
 * level, job and fourteen attribute values. The constructor builds every label once through field,
 * which copies position, colour and alignment from the sprite's layout label. It ends with
 * show(null), so the window starts empty. show then only rewrites the text and the portrait
 * drawable, reading each value by the info index at the same position in PartnerAttributes.INFO.
 * FIELDS and INFO are matched by position, so INFO needs at least as many entries as FIELDS.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * Окно «Атрибуты» бойца (пакет player, спрайт attribute): рамка с портретом,
 * имя, уровень, профессия и четырнадцать полей-значений по инфо-индексам
 * {@link PartnerAttributes#INFO}.
 */
public final class AttributeWindow extends PackWindow {
    private static final String SPRITE = "attribute";

    private static final float CLOSE_X = 284f;
    private static final float CLOSE_Y = 21f;

    /** Рамка портрета (common/rolebg) и вписанный в неё портрет. */
    private static final float FRAME = 64f;
    private static final float PORTRAIT_INSET_X = 7f;
    private static final float PORTRAIT_INSET_Y = 6.5f;
    /**
     * 64 − 2 × 7 = 50 px, a square portrait with 7-px margins on the left and right.
     */
    private static final float PORTRAIT = FRAME - 2f * PORTRAIT_INSET_X;
    private static final float PORTRAIT_X = 38f;
    private static final float PORTRAIT_Y = 64f;

    /** Поля значений; порядок совпадает с {@link PartnerAttributes#INFO}. */
    private static final String[] FIELDS = {"lifeTxt", "speedTxt", "atkTxt", "defTxt", "addAtkTxt", "addDefTxt",
            "fightPercentTxt", "dodgeTxt", "smashTxt", "tenacityTxt", "pierceTxt", "withstandTxt", "combineTxt",
            "helpPartnerTxt"};

    private final GameDataRepository gameData;
    private final UiLayout.Sprite sprite;
    private final Image portrait;
    private final Label name;
    private final Label level;
    private final Label job;
    private final Label[] values = new Label[FIELDS.length];

    public AttributeWindow(UiSkin ui, GameDataRepository gameData, Runnable onClose) {
        super(ui, "player", SPRITE, onClose);
        this.gameData = gameData;
        sprite = layout.sprite(SPRITE);

        Image frame = new Image(ui.image("common", "rolebg"));
        // PORTRAIT_Y is measured from the window's top, while actors use a bottom-left origin, so
        // the frame's lower edge is at height − 64 − 64.
        frame.setBounds(Math.round(PORTRAIT_X), Math.round(getHeight() - PORTRAIT_Y - FRAME), FRAME, FRAME);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        portrait = new Image();
        // Scaling.fit keeps the icon's aspect ratio inside the 50-px square.
        portrait.setScaling(Scaling.fit);
        // The portrait sits 7 px in from the frame's left edge and 6.5 px down from its top, which
        // leaves 7.5 px below it. For example, a window height of 300 gives y = round(179.5) =
        // 180.
        portrait.setBounds(
                Math.round(PORTRAIT_X + PORTRAIT_INSET_X),
                Math.round(getHeight() - PORTRAIT_Y - PORTRAIT_INSET_Y - PORTRAIT),
                PORTRAIT,
                PORTRAIT);
        portrait.setTouchable(Touchable.disabled);
        addActor(portrait);

        name = field("nameTxt");
        level = field("levelTxt");
        job = field("jobTxt");
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = field(FIELDS[i]);
            // Labels from field ignore touch. So the values at info indexes 17 and 21 are given
            // names and switched back to touchable, letting the hover tooltips attached here
            // receive pointer events.
            if (PartnerAttributes.INFO[i] == 17) {
                values[i].setName("reinforcement-rating");
                values[i].setTouchable(Touchable.enabled);
                values[i].addListener(HudTooltip.text(ui, """
                        Подкрепление

                        Повышает шанс помощи звёздного духа после хода бойца.
                        1 единица даёт +0,01 процентного пункта к шансу (100 единиц = +1%).
                        Дух должен быть выбран в бой. Урон отдельного удара не увеличивается."""));
            } else if (PartnerAttributes.INFO[i] == 21) {
                values[i].setName("combo-rating");
                values[i].setTouchable(Touchable.enabled);
                values[i].addListener(HudTooltip.text(ui, """
                        Совместный удар

                        Повышает шанс совместного удара активного питомца.
                        Базовый шанс — 5%. Каждая единица рейтинга даёт +0,01 процентного пункта.
                        Учитываются живые бойцы в строю; рейтинг питомца и крыльев добавляется один раз.
                        Общий шанс не превышает 100%. Без активного питомца совместного удара нет."""));
            }
        }
        // Подпись «Мастерство» рисуется шрифтом поверх макета.
        masteryCaption();
        addClose(CLOSE_X, CLOSE_Y);
        // Clears every field, so nothing shows until a partner is passed in.
        show(null);
    }

    /** {@code null} очищает окно. */
    public void show(Partner partner) {
        if (partner == null) {
            name.setText("");
            level.setText("");
            job.setText("");
            portrait.setDrawable(null);
            for (Label value : values) value.setText("");
            return;
        }
        name.setText(PartnerPlaque.displayName(partner));
        level.setText(partner.level() + " ур.");
        // The job comes from EquipFilter.job: the config's job when a config exists, otherwise the
        // partner's own.
        job.setText(PartnerPlaque.jobName(gameData.jobRates(EquipFilter.job(partner))));
        portrait.setDrawable(ui.icon("role", partner.icon()));
        int[] numbers = partner.attributes();
        for (int i = 0; i < FIELDS.length; i++) {
            int attribute = PartnerAttributes.INFO[i];
            // An attribute missing from the partner's array shows "—", not 0.
            values[i].setText(PartnerAttributes.has(numbers, attribute)
                    ? String.valueOf(PartnerAttributes.at(numbers, attribute))
                    : "—");
        }
    }

    /** Подпись «Мастерство» на строке поля pierceTxt. */
    private void masteryCaption() {
        UiLayout.Label placed = sprite.label("pierceTxt");
        GlowLabel caption = new GlowLabel("Мастерство", ui.skin(), "default");
        caption.setName("mastery-caption");
        caption.setAlignment(Align.left);
        // Ужимаем подпись до ширины 60 px, если она шире.
        caption.setFontScale(Math.min(1f, 60f / caption.getPrefWidth()));
        // Дробный масштаб шрифта без привязки глифов к целым пикселям.
        caption.setIntegerGlyphs(false);
        caption.setTouchable(Touchable.disabled);
        // x 36 and width 60 are fixed. Only y and height follow the pierceTxt row, so the caption
        // lines up with that value.
        caption.setBounds(36f, Math.round(placed.y()), 60f, placed.height());
        addActor(caption);
    }

    private Label field(String element) {
        UiLayout.Label placed = sprite.label(element);
        // Labels start empty; their text arrives through show.
        Label label = new Label("", ui.skin(), "default");
        label.setColor(placed.color());
        label.setAlignment(placed.align());
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        // The position is rounded to whole pixels; width and height are kept as the layout gives
        // them.
        label.setBounds(Math.round(placed.x()), Math.round(placed.y()), placed.width(), placed.height());
        addActor(label);
        return label;
    }
}
