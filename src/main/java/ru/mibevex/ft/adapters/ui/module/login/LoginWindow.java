/*
 * Builds the login panel as a scene2d group whose size and element boxes come from the "login"
 * layout pack: a full-size background, a name field, a masked password field, two image buttons
 * and a centred message label. Both fields are filled from the auth use case at the end of
 * construction. The login button reads both fields and hands them to auth.login, while the
 * register button only runs the callback the caller supplied. Callers place the panel with center
 * and can show text on it through message.
 */
package ru.mibevex.ft.adapters.ui.module.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;

/** Окно входа: логин, пароль, кнопки «в игру» и «регистрация». */
public final class LoginWindow extends Group {

    /**
     * Key used both for the layout and for every drawable lookup, so each element and image name
     * below must exist in that pack.
     */
    private static final String PACK = "login";

    private final AuthUseCase auth;
    private final TextField nameField;
    private final TextField passField;
    private final Label message;

    public LoginWindow(UiAssets assets, AuthUseCase auth, Runnable onRegisterRequested) {
        this.auth = auth;
        UiLayout layout = assets.layout(PACK);
        setSize(layout.width(), layout.height());

        Image background = new Image(assets.drawable(PACK, "bg"));
        background.setBounds(0, 0, layout.width(), layout.height());
        addActor(background);

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.font = assets.font();
        fieldStyle.fontColor = Color.BLACK;
        fieldStyle.cursor = assets.solid(Color.BLACK);
        // Shared template only; field() copies it, so changing one field's style later does not
        // reach the other field.
        fieldStyle.selection = assets.solid(new Color(0.30f, 0.50f, 0.90f, 0.40f));

        nameField = field(layout, "nameTxt", fieldStyle);
        passField = field(layout, "passTxt", fieldStyle);
        passField.setPasswordMode(true);
        passField.setPasswordCharacter('*');
        addActor(nameField);
        addActor(passField);

        // The login button is wired to submit, while the register button runs the caller's
        // Runnable directly, so what happens on registration is up to the caller.
        addActor(button(layout, "loginBtn", assets, "loginBtn", this::submit));
        addActor(button(layout, "regBtn", assets, "regBtn", onRegisterRequested));

        Label.LabelStyle messageStyle = new Label.LabelStyle(assets.font(), Color.WHITE);
        message = new Label("", messageStyle);
        message.setBounds(layout.x("msgTxt"), layout.y("msgTxt"), layout.width("msgTxt"),
                layout.height("msgTxt"));
        message.setAlignment(Align.center);
        addActor(message);

        // Filling happens after the fields are added, so the saved login and password are already
        // present when the window is first shown.
        nameField.setText(auth.savedLogin());
        passField.setText(auth.savedPassword());
    }

    /**
     * Replaces the whole label text; the label starts empty and centres its text within the msgTxt
     * box.
     */
    public void message(String text) {
        message.setText(text);
    }

    /**
     * Sets the lower-left corner so the panel sits in the middle; for example, an 800×600 screen
     * and a 400×300 panel give position (200, 150), and a panel larger than the screen gets a
     * negative offset.
     */
    public void center(float screenWidth, float screenHeight) {
        setPosition((screenWidth - getWidth()) * 0.5f, (screenHeight - getHeight()) * 0.5f);
    }

    /**
     * Each field gets its own style copy, starts with empty text and takes its position and size
     * from the layout element of the given name.
     */
    private TextField field(UiLayout layout, String name, TextField.TextFieldStyle style) {
        TextField field = new TextField("", new TextField.TextFieldStyle(style));
        field.setBounds(layout.x(name), layout.y(name), layout.width(name), layout.height(name));
        return field;
    }

    private ImageButton button(UiLayout layout, String element, UiAssets assets, String image, Runnable action) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        // Only the up image is set, so these buttons look the same when hovered or pressed.
        style.imageUp = assets.drawable(PACK, image);
        ImageButton button = new ImageButton(style);
        button.setBounds(layout.x(element), layout.y(element), layout.width(element), layout.height(element));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        return button;
    }

    private void submit() {
        // Sends the raw text with no local checks, so empty fields are passed on as empty strings.
        auth.login(nameField.getText(), passField.getText());
    }
}
