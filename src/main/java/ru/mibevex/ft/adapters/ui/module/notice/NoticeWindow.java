/*
 * A notice window that shows the current notice text, or a fixed placeholder when there is none,
 * inside a clipped box, and pages through it a screenful of whole lines at a time. show and
 * applyFonts both rerun layoutText, which measures the wrapped label, sizes the box to a whole
 * number of lines and counts the pages. They then call applyPage, which slides the label inside
 * the box and shows or hides the two arrow buttons. The page index and page count are shared by
 * these methods and by the buttons.
 */
package ru.mibevex.ft.adapters.ui.module.notice;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.NoticeUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.domain.service.NoticePages;

/**
 * Окно объявлений: фон из пака <tt>notice</tt>, текст в области <tt>contentTxt</tt>,
 * постранично листается кнопками <tt>nextBtn</tt>/<tt>lastBtn</tt>.
 */
public final class NoticeWindow extends PackWindow implements UiFontScopes.FontActor {
    /**
     * Pack name used for the window background and for both arrow buttons.
     */
    private static final String PACK = "notice";
    /** Тёмно-коричневый цвет текста. */
    private static final Color TEXT = new Color(0x471D13FF);
    /** Позиция крестика закрытия. */
    private static final float CLOSE_X = 633f;
    private static final float CLOSE_Y = 156f;
    private static final String EMPTY = "Объявлений пока нет.";

    private final NoticeUseCase notice;
    private final ClipBox box;
    private final Label content;
    /**
     * Copy of the skin's default label style, the base for every font-substituted style, so the
     * skin's own style is left untouched.
     */
    private final Label.LabelStyle originalStyle;
    /**
     * Font currently applied; applyFonts compares against it to skip a needless relayout.
     */
    private BitmapFont textFont;
    /**
     * Kept so the text can be set again after a style change.
     */
    private String sourceText = "";
    /**
     * Captured from the contentTxt placement before layoutText resizes the box; later resizes
     * never change these two values.
     */
    private final float frameTop;
    private final float frameHeight;
    private final PackButton last;
    private final PackButton next;
    private float lineHeight;
    private float pageHeight;
    private float textInset;
    /**
     * Zero-based index of the current page.
     */
    private int page;
    private int pages = 1;

    public NoticeWindow(UiSkin ui, NoticeUseCase notice, Runnable onClose) {
        super(ui, PACK, onClose);
        this.notice = notice;
        addClose(CLOSE_X, CLOSE_Y);
        content = new Label("", ui.skin(), "default");
        originalStyle = new Label.LabelStyle(content.getStyle());
        textFont = originalStyle.font;
        content.setWrap(true);
        // Текст прижат к левому верхнему краю
        content.setAlignment(Align.top | Align.left);
        content.setColor(TEXT);
        content.setTouchable(Touchable.disabled);
        // ClipBox отсекает текст за пределами contentTxt; страницы листают lastBtn и nextBtn
        box = new ClipBox();
        box.setTouchable(Touchable.disabled);
        box.addActor(content);
        place(box, "contentTxt");
        // Верх и высота исходной рамки текста
        frameTop = box.getY() + box.getHeight();
        frameHeight = box.getHeight();
        last = new PackButton(ui, PACK, layout, "lastBtn", false, this::prevPage);
        last.addListener(HudTooltip.text(ui, "Назад"));
        addActor(last);
        next = new PackButton(ui, PACK, layout, "nextBtn", false, this::nextPage);
        next.addListener(HudTooltip.text(ui, "Вперёд"));
        addActor(next);
        lineHeight = content.getStyle().font.getLineHeight();
    }

    public void show() {
        sourceText = notice.has() ? notice.text() : EMPTY;
        content.setText(sourceText);
        notice.markRead();
        layoutText();
        // show always restarts at the first page, after layoutText, because applyPage uses the
        // pageHeight and page count that layoutText sets.
        page = 0;
        applyPage();
    }

    @Override
    public void applyFonts(UiFontService fonts) {
        BitmapFont resolved = fonts.resolve(UiFontScope.INTERFACE, originalStyle.font);
        // Compared by identity; the same font instance means the layout is unchanged.
        if (resolved == textFont) {
            return;
        }
        textFont = resolved;
        Label.LabelStyle style = new Label.LabelStyle(originalStyle);
        style.font = resolved;
        content.setStyle(style);
        content.setText(sourceText);
        layoutText();
        // The current page survives a font change but is passed through NoticePages.clamp with the
        // new count, since a different font can leave fewer pages.
        page = NoticePages.clamp(page, pages);
        applyPage();
    }

    private void layoutText() {
        lineHeight = content.getStyle().font.getLineHeight();
        content.setWidth(box.getWidth());
        // The label takes its full wrapped height so all of the text is laid out; the box shows
        // only one window of it.
        content.setHeight(content.getPrefHeight());
        content.validate();
        // Each glyph run counts as one line, and empty text still counts as one line.
        int totalLines = Math.max(
                content.getGlyphLayout().runs.size,
                1
        );
        // Зазор между высотой Label и высотой текста с учётом спуска шрифта (спуск отрицателен)
        textInset = content.getHeight() - content.getGlyphLayout().height
                + content.getStyle().font.getDescent();
        // Example: if perPage comes back as 12 with a line height of 24, pageHeight is 288, so the
        // box becomes 288 high and its Y is frameTop minus 288.
        int perPage = NoticePages.perPage(frameHeight, lineHeight);
        // Высота страницы кратна строке: блок отсекается по полной строке, без половинок
        pageHeight = perPage * lineHeight;
        pages = NoticePages.count(totalLines, perPage);
        // Верх блока остаётся на верху исходной рамки
        box.setHeight(pageHeight);
        box.setY(frameTop - pageHeight);
    }

    public void nextPage() {
        turn(1);
    }

    public void prevPage() {
        turn(-1);
    }

    private void turn(int delta) {
        page = NoticePages.clamp(page + delta, pages);
        applyPage();
    }

    private void applyPage() {
        float h = content.getHeight();
        // Текст сдвигается вверх на целые страницы; лишнее отрезает ClipBox
        content.setBounds(0f, box.getHeight() - h + textInset + page * pageHeight, box.getWidth(), h);
        last.setVisible(page > 0);
        next.setVisible(page < pages - 1);
    }

    /** Группа, обрезающая содержимое по своим границам. */
    private static final class ClipBox extends Group {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The flush before clipping draws earlier sprites unclipped. The flush after clipping
            // draws the clipped ones before clipEnd removes the scissor. When clipBegin returns
            // false, nothing is drawn and no clipEnd is needed.
            batch.flush();
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) {
                return;
            }
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}
