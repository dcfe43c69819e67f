/*
 * Builds a reminder panel for one PowerTip: a caption plate, an icon, a wrapped description, a
 * clickable link and a close button. show() stores the tip and places the icon. reflowText() then
 * sets both texts, and arrange() positions the description and link from their measured line
 * counts. Font-change hooks re-run caption fitting and the reflow with the stored tip, so a reflow
 * does nothing until show() has run. dismiss() removes the panel and closes the reminder. Leaving
 * the stage by any route also calls PowerTipUseCase.close().
 */
package ru.mibevex.ft.adapters.ui.module.powertip;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PowerTipUseCase;
import ru.mibevex.ft.domain.entity.PowerTip;

/**
 * Панель-напоминание: картинка, описание и ссылка на переход, который может
 * исправить положение.
 */
public final class PowerTipPanel extends PackWindow {

    public static final String PACK = "lvupOrFail";

    /**
     * Угол кадра во флеше.
     */
    public static final float FLASH_X = 929f;
    public static final float FLASH_Y = 402f;

    /**
     * Плашка заголовка.
     */
    private static final float PLATE_X = 90f;
    private static final float PLATE_Y = 21f;
    private static final float PLATE_WIDTH = 126f;
    private static final float PLATE_HEIGHT = 22f;
    /**
     * Картинка; Y отсчитывается от верхнего края окна.
     */
    private static final float ICON_X = 21f;
    private static final float ICON_Y = 41f;

    private static final float TEXT_X = 104f;
    private static final float DESC_Y = 60f;
    private static final float TEXT_WIDTH = 188f;

    /**
     * Наибольшая ширина заголовка; шире — сжимается.
     */
    private static final float CAPTION_MAX = 118f;

    /**
     * Ссылка встаёт не ниже описания и не выше {@link #LINK_Y}, а её низ по
     * возможности держится у {@link #LINK_BOTTOM}.
     */
    private static final float LINK_BOTTOM = 220f - 88f;
    private static final float LINK_Y = 111.4f;
    private static final float GAP = 2f;

    private final Image icon;
    private final GlowLabel description;
    private final TipLink link;

    private final PowerTipUseCase tips;
    private final Runnable remove;

    /** Запомнено ради пересчёта: смена шрифта меняет меру уже отданного текста. */
    private PowerTip shown;

    /**
     * @param remove убрать панель из сцены.
     */
    public PowerTipPanel(UiSkin ui, PowerTipUseCase tips, Consumer<PowerTip> follow,
                         Runnable remove) {
        super(ui, PACK, null);
        this.tips = tips;
        this.remove = remove;

        // The caption is shrunk to fit now and again on each font change, because a new font
        // changes its natural width.
        Label caption = new CaptionLabel(PowerTipTexts.CAPTION, ui.skin(), false);
        caption.setName("power-tip-caption");
        caption.setAlignment(Align.center);
        caption.setTouchable(Touchable.disabled);
        UiFontScopes.onFontChanged(caption, () -> fitCaption(caption));
        fitCaption(caption);
        put(caption, PLATE_X, PLATE_Y, PLATE_WIDTH, PLATE_HEIGHT);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        description = new GlowLabel("", ui.skin(), "default");
        description.setName("power-tip-description");
        description.setWrap(true);
        description.setAlignment(Align.topLeft);
        description.setTouchable(Touchable.disabled);
        addActor(description);

        // The tip is read at click time, so after a later show() the link follows the newest tip.
        // With no tip shown, the click is ignored.
        link = new TipLink(ui, () -> {
            PowerTip current = shown;
            if (current != null) {
                follow.accept(current);
            }
        });
        link.setName("power-tip-link");
        addActor(link);
        /*
         * При смене шрифта текст перемеряется и раскладывается заново.
         */
        UiFontScopes.onFontChanged(description, this::reflowText);
        // The link's first child is its inner label, and that label's font change must trigger the
        // reflow too.
        UiFontScopes.onFontChanged(link.getChildren().first(), this::reflowText);

        addActor(new PackButton(ui, PACK, layout, "closeBtn", false, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }));
    }

    public void show(PowerTip tip) {
        shown = tip;

        String head = PowerTipTexts.icon(tip);
        icon.setDrawable(ui.image(PACK, head));
        // The icon top sits 41 below the window top: window height 220 and icon height 60 give y =
        // 220 - 41 - 60 = 119.
        icon.setBounds(ICON_X, getHeight() - ICON_Y - layout.height(head),
                layout.width(head), layout.height(head));

        reflowText();
    }

    /**
     * Right-aligned with a 10 gap and at most 80 above the bottom. A 1280 by 720 frame and a 300
     * by 220 panel give x 970, y 80.
     */
    public void placeInFrame(float frameWidth, float frameHeight) {
        setPosition(PowerTipGeometry.x(frameWidth, getWidth()),
                PowerTipGeometry.y(frameHeight, getHeight()));
    }

    /**
     * Уместить заголовок в отведённую ширину, уменьшив масштаб шрифта.
     */
    private static void fitCaption(Label caption) {
        caption.setText(PowerTipTexts.CAPTION);
        // Scale is reset to 1 before measuring because getPrefWidth reflects the current scale;
        // without the reset, each font change would shrink an already shrunk caption. A natural
        // width of 150 gives a scale of 118/150, about 0.79.
        caption.setFontScale(1f);
        float natural = caption.getPrefWidth();
        if (natural > CAPTION_MAX) {
            caption.setFontScale(CAPTION_MAX / natural);
        }
    }

    private void reflowText() {
        if (shown == null) {
            return;
        }
        description.setText(PowerTipTexts.description(shown));
        link.setText(PowerTipTexts.link(shown));
        arrange();
    }

    /**
     * Убрать панель и закрыть напоминание.
     */
    public void dismiss() {
        remove.run();
        tips.close();
    }

    private void arrange() {
        float descHeight = descriptionHeight();
        moveTo(description, TEXT_X, DESC_Y, TEXT_WIDTH, descHeight);

        // The tall height lets the label wrap by width alone before its lines are counted; setting
        // the size also resizes the inner label.
        link.setSize(TEXT_WIDTH, 1_000f);
        float linkHeight = link.textHeight();
        // The lower bound keeps the link 2 below the description, and the upper value puts the
        // link bottom at 132. Two 20-high description lines and a 20-high link give max(102,
        // min(111.4, 112)) = 111.4; three lines give max(122, 111.4) = 122.
        float linkY = Math.max(DESC_Y + descHeight + GAP,
                Math.min(LINK_Y, LINK_BOTTOM - linkHeight));
        moveTo(link, TEXT_X, linkY, TEXT_WIDTH, linkHeight);
    }

    /**
     * Высота описания по числу строк вёрстки при ширине текста.
     */
    private float descriptionHeight() {
        description.setSize(TEXT_WIDTH, 1_000f);
        description.validate();
        // Glyph runs are counted as lines, with at least one so empty text still reserves a line
        // height. Three runs at line height 18 give 54.
        int count = Math.max(1, description.getGlyphLayout().runs.size);
        return count * description.getStyle().font.getLineHeight();
    }

    @Override
    protected void setStage(Stage stage) {
        // Taken before super.setStage, which changes getStage(). Only removal counts here, not a
        // move to another stage.
        boolean leaving = stage == null && getStage() != null;
        super.setStage(stage);
        if (leaving) {
            /*
             * Панель ушла со сцены — напоминание закрывается.
             */
            tips.close();
        }
    }
}
