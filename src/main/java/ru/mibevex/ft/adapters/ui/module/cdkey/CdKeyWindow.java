/*
 * A pack-based window for entering a code. It holds a background image, a title and a caption
 * label, a borderless text field limited to MAX_CHARS characters, and confirm and close buttons.
 * Pressing Enter in the field and clicking the confirm button both call submit(). submit() sends
 * the trimmed text to onSubmit, or sends the EMPTY message to alert when nothing is left. When the
 * window is attached to a stage, the field takes keyboard focus.
 */
package ru.mibevex.ft.adapters.ui.module.cdkey;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;

public final class CdKeyWindow extends PackWindow {
    static final String PACK = "cdkey";

    private static final int MAX_CHARS = 32;
    private static final String TITLE = "Активировать CDK";
    private static final String CAPTION = "Код:";
    private static final String EMPTY = "Введите CDK";
    private static final Color TITLE_COLOR = new Color(1f, 0.60f, 0f, 1f);
    private static final Color CAPTION_COLOR = Color.BLACK;
    /** Vertical offset added to each label after it is placed. */
    private static final int BASELINE_LIFT = 8;

    private final Consumer<String> onSubmit;
    private final Consumer<String> alert;
    private final TextField field;

    public CdKeyWindow(UiSkin ui, Consumer<String> onSubmit, Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.onSubmit = onSubmit;
        this.alert = alert;

        Image nest = new Image(ui.image(PACK, "fieldBg"));
        // The background image does not take touch input, so clicks over it are not consumed by
        // the image.
        nest.setTouchable(Touchable.disabled);
        place(nest, "fieldBg");
        label(ui, "titleTxt", TITLE, TITLE_COLOR, Align.center);
        label(ui, "codeTxt", CAPTION, CAPTION_COLOR, Align.left);

        // The skin's default style is copied, so clearing the background here does not change the
        // shared style used by other text fields.
        TextField.TextFieldStyle style =
                new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.background = null;
        field = new TextField("", style);
        field.setAlignment(Align.left);
        field.setMaxLength(MAX_CHARS);
        field.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Only the main and numpad Enter keys submit. Returning false for any other key
                // leaves it unhandled by this listener.
                if (keycode != Input.Keys.ENTER && keycode != Input.Keys.NUMPAD_ENTER) return false;
                submit();
                return true;
            }
        });
        place(field, "valueTxt");

        // Both buttons read their placement from the inherited layout under the same PACK name as
        // the rest of the window.
        addActor(new PackButton(ui, PACK, layout, "yesBtn", false, CdKeyWindow.this::submit));
        addActor(new PackButton(ui, PACK, layout, "closeBtn", false, CdKeyWindow.this::close));
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // setStage also receives null when the window is removed, so focus is taken only on attach
        // and typing goes straight into the field.
        if (stage != null) stage.setKeyboardFocus(field);
    }

    private void submit() {
        // Trimming makes all-whitespace input count as empty: "   " triggers the alert, while "
        // AB12 " is submitted as "AB12".
        String code = field.getText().trim();
        if (code.isEmpty()) {
            alert.accept(EMPTY);
        } else {
            onSubmit.accept(code);
        }
    }

    private void label(UiSkin ui, String element, String text, Color color, int align) {
        Label value = new Label(text, ui.skin(), "titleWhite");
        value.setAlignment(align | Align.top);
        value.setColor(color);
        value.setTouchable(Touchable.disabled);
        place(value, element);
        // The lift must come after place(), because place() sets the label's position and would
        // overwrite an earlier offset. For example, a label placed at y=100 ends at y=108.
        value.setY(value.getY() + BASELINE_LIFT);
    }
}
