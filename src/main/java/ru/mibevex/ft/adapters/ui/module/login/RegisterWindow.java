/*
 * Builds the registration panel from the "reg" layout pack: a background, four text fields with
 * white backgrounds (two of them masked for the password and its repeat) and a three-state
 * register button. Clicking the button first compares the two password fields; on a mismatch it
 * sends a message to the onError callback and stops, otherwise it passes name, password and mail
 * to auth.register. The use case is held only by the click listener, not kept in a field.
 */
package ru.mibevex.ft.adapters.ui.module.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;

/** Окно регистрации: логин, пароль, повтор пароля, почта, кнопка регистрации. */
public final class RegisterWindow extends Group {

    /**
     * Layout and drawable key; the element names and the regUp, regOver and regDown images must be
     * defined under it.
     */
    private static final String PACK = "reg";

    private final TextField userField;
    private final TextField passField;
    private final TextField passRepeatField;
    private final TextField mailField;

    public RegisterWindow(UiAssets assets, AuthUseCase auth, Consumer<String> onError) {
        UiLayout layout = assets.layout(PACK);
        setSize(layout.width(), layout.height());

        Image background = new Image(assets.drawable(PACK, "bg"));
        background.setBounds(0, 0, layout.width(), layout.height());
        addActor(background);

        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = assets.font();
        style.fontColor = Color.BLACK;
        style.cursor = assets.solid(Color.BLACK);
        style.selection = assets.solid(new Color(0.30f, 0.50f, 0.90f, 0.40f));
        // Unlike the login panel, the fields here get a solid white background drawable.
        style.background = assets.solid(Color.WHITE);

        userField = field(layout, "userTxt", style);
        passField = field(layout, "pass1Txt", style);
        passRepeatField = field(layout, "pass2Txt", style);
        // field() copies the style for each field, so all four start with equal but separate
        // styles.
        mailField = field(layout, "mailTxt", style);
        passField.setPasswordMode(true);
        passField.setPasswordCharacter('*');
        passRepeatField.setPasswordMode(true);
        passRepeatField.setPasswordCharacter('*');
        addActor(userField);
        addActor(passField);
        addActor(passRepeatField);
        addActor(mailField);

        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.imageUp = assets.drawable(PACK, "regUp");
        // The over and down images give hover and press feedback, which ImageButton swaps in by
        // itself.
        buttonStyle.imageOver = assets.drawable(PACK, "regOver");
        buttonStyle.imageDown = assets.drawable(PACK, "regDown");
        ImageButton submit = new ImageButton(buttonStyle);
        submit.setBounds(layout.x("regBtn"), layout.y("regBtn"), layout.width("regBtn"), layout.height("regBtn"));
        submit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Exact, case-sensitive comparison; two empty passwords count as equal and go on
                // to registration.
                if (!passField.getText().equals(passRepeatField.getText())) {
                    // The error goes to the caller's consumer and is not shown anywhere in this
                    // window.
                    onError.accept("Пароли не совпадают.");
                    return;
                }
                // User name and mail are sent as typed, with no checks in this class.
                auth.register(userField.getText(), passField.getText(), mailField.getText());
            }
        });
        addActor(submit);
    }

    /**
     * Same centring as the other windows; for example, a 1024×768 screen and a 500×400 panel give
     * position (262, 184).
     */
    public void center(float screenWidth, float screenHeight) {
        setPosition((screenWidth - getWidth()) * 0.5f, (screenHeight - getHeight()) * 0.5f);
    }

    private TextField field(UiLayout layout, String name, TextField.TextFieldStyle style) {
        TextField field = new TextField("", new TextField.TextFieldStyle(style));
        field.setBounds(layout.x(name), layout.y(name), layout.width(name), layout.height(name));
        return field;
    }
}
