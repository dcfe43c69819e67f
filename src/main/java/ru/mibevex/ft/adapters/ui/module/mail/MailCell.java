package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.Mail;

/**
 * One row of the mail list: background, attachment clip, read mark, title
 * and the delete button.
 *
 * <p>Title and delete button geometry come from the {@code cell} sprite of
 * the layout. Open/delete go through {@link MailCell.Listener}.
 */
final class MailCell extends Group {

    /**
     * Cell size in scene2d units; the background is stretched to exactly this, and the READ and
     * CLIP offsets are measured from its top edge.
     */
    static final float WIDTH = 238f;
    static final float HEIGHT = 45f;
    /** Read mark: x from the left edge, y from the top edge. */
    private static final float READ_X = 207f;
    private static final float READ_Y = 16f;
    /** Attachment clip: x from the left edge, y from the top edge. */
    private static final float CLIP_X = 12f;
    private static final float CLIP_Y = 6.5f;

    private static final Color UNREAD = new Color(0f, 1f, 0f, 1f);
    private static final Color READ = new Color(0.6f, 0.6f, 0.6f, 1f);

    /** Surfaces cell open/delete intents to the owner. */
    interface Listener {
        void opened(Mail mail);

        void deleted(Mail mail);
    }

    private final Label title;
    private final Image opened;
    private final Image clip;
    private Mail mail;

    MailCell(UiSkin ui, String window, UiLayout layout, Listener listener) {
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.enabled);

        Image background = new Image(ui.image(window, "cell"));
        background.setBounds(0f, 0f, WIDTH, HEIGHT);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        UiLayout.Sprite cell = layout.sprite("cell");

        // Read mark, placed relative to the top edge of the cell.
        opened = new Image(ui.image(window, "read"));
        // Turns a top-edge offset into scene2d's bottom-left y. For a 10-unit-tall mark: 45 - 16 -
        // 10 = 19.
        opened.setBounds(READ_X, HEIGHT - READ_Y - opened.getPrefHeight(),
                opened.getPrefWidth(), opened.getPrefHeight());
        opened.setTouchable(Touchable.disabled);
        addActor(opened);

        // Attachment clip, placed relative to the top edge of the cell.
        clip = new Image(ui.image(window, "clip"));
        clip.setBounds(CLIP_X, HEIGHT - CLIP_Y - clip.getPrefHeight(),
                clip.getPrefWidth(), clip.getPrefHeight());
        clip.setTouchable(Touchable.disabled);
        addActor(clip);

        UiLayout.Label titleSpec = cell.label("nameTxt");
        title = new GlowLabel("", ui.skin(), "default");
        title.setAlignment(titleSpec.align());
        title.setEllipsis(true);
        // Position is snapped to whole units; width and height are used as the layout gives them.
        title.setBounds(Math.round(titleSpec.x()), Math.round(titleSpec.y()),
                titleSpec.width(), titleSpec.height());
        title.setTouchable(Touchable.disabled);
        addActor(title);

        UiLayout.Button deleteSpec = cell.button("deleteBtn");
        PackButton delete = new PackButton(ui, window, "deleteBtn", deleteSpec.frames(),
                false, () -> {
                    // mail stays null until show() is called, so a press before the first show()
                    // does nothing.
                    if (mail != null) {
                        listener.deleted(mail);
                    }
                });
        delete.setBounds(deleteSpec.x(), deleteSpec.y(),
                deleteSpec.width(), deleteSpec.height());
        addActor(delete);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (mail != null) {
                    listener.opened(mail);
                }
            }
        });
    }

    /**
     * value must not be null. A read letter gets the grey title and the read mark. A claimed
     * letter keeps its clip visible but at 45% alpha.
     */
    void show(Mail value) {
        mail = value;
        title.setText(value.title());
        title.setColor(value.read() ? READ : UNREAD);
        opened.setVisible(value.read());
        clip.setVisible(value.attachment());
        clip.getColor().a = value.claimed() ? 0.45f : 1f;
    }

    Mail mail() {
        return mail;
    }

    void applyFont(BitmapFont font) {
        // Copies the style, so only this cell's title takes the new font and the shared skin style
        // is not changed.
        Label.LabelStyle style = new Label.LabelStyle(title.getStyle());
        style.font = font;
        title.setStyle(style);
        // The height never drops below 16, even for small fonts.
        title.setHeight(Math.max(16f, font.getLineHeight()));
    }
}
