/*
 * Runs the character-creation screen from the "create" layout pack. The constructor stacks the art
 * strips, eight class buttons, the name field, the OK and random-name buttons and a cancel label,
 * then picks a random class and a random name. Picking a class through select fades and slides the
 * art out, swaps its frames in slideBack and slides it back, while the switching flag blocks
 * further picks until the sequence ends. The name goes to ActorUseCase only on OK or Enter, and
 * any refusal text or missing-names notice reaches the player through the alert callback.
 */
package ru.mibevex.ft.adapters.ui.module.actor;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ActorUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.service.NicknamePolicy;
import ru.mibevex.ft.domain.service.SelectActorPlan;

/** Creates a character: the player picks a class, names it (or rolls a name) and confirms. */
public final class CreateActorWindow extends PackWindow {

    private static final String BACK = "Отмена";
    private static final String NO_NAMES = "Таблица имён не собрана — введите имя сами";
    private static final String PACK = "create";
    private static final float DIM_ALPHA = 0.5f;
    private static final float IN_TIME = 0.8f, OUT_TIME = 0.3f;
    /** Horizontal parallax of the figure and the face, in pixels. */
    private static final float FIGURE_SHIFT = 256f, FACE_SHIFT = -685f;
    /** Placement of the "Отмена" label, in design pixels. */
    private static final float BACK_RIGHT_PAD = 24, BACK_WIDTH = 120, BACK_TOP_PAD = 16;
    private static final Color BACK_UP = new Color(0xFAC26DFF);
    private static final Color BACK_OVER = new Color(0xFECF89FF);

    private final Image figure, face, emblem, background;
    /**
     * Index i is class id i, laid out from the elements btn1 to btn8; select rejects ids outside
     * 0..7.
     */
    private final PackButton[] roleButtons = new PackButton[8];
    private final com.badlogic.gdx.scenes.scene2d.ui.TextField nameField;
    private final GameDataRepository gameData;
    private final ActorUseCase actors;
    private final Consumer<String> alert;
    private int roleId;
    /**
     * True while a non-instant class change is animating; select ignores clicks meanwhile.
     */
    private boolean switching;

    public CreateActorWindow(UiSkin ui, GameDataRepository gameData, ActorUseCase actors,
                             Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, null, onClose);
        this.gameData = gameData;
        this.actors = actors;
        this.alert = alert;

        /* Background at the bottom, then the character; the class strip and the rest over them. */
        background = strip("bgMc");
        figure = strip("actionMc1");
        face = strip("actionMc2");

        shape("rolesBar");
        for (int index = 0; index < roleButtons.length; index++) {
            roleButtons[index] = roleButton(ui, index);
        }

        emblem = strip("nameMc");

        addActor(new PackButton(ui, PACK, layout, "okBtn", false, this::submit));

        shape("nameBox");
        nameField = addNameField(ui);
        addActor(new PackButton(ui, PACK, layout, "randomBtn", false, this::roll));
        addBackButton(ui);

        // Math.random() * 8 truncates to 0..7. The instant flag is needed here because roleId
        // already starts at 0, and a non-instant call for class 0 would be ignored.
        select((int) (Math.random() * 8), true);
        roll();
    }

    /**
     * Re-rolls the class and the name; the instant path also cancels any slide still running.
     */
    public void reset() {
        select((int) (Math.random() * 8), true);
        roll();
    }

    private void roll() {
        int count = gameData.randomNameCount();
        if (count <= 0) {
            say(NO_NAMES);
            return;
        }
        // Scans every name once, wrapping from a random start: with count 5 and start 3 the order
        // is 3, 4, 0, 1, 2, and the first name that is valid after trimming wins.
        int start = (int) (Math.random() * count);
        for (int step = 0; step < count; step++) {
            String name = SelectActorPlan.trimNick(gameData.randomName((start + step) % count));
            if (NicknamePolicy.valid(name)) {
                nameField.setText(name);
                nameField.setCursorPosition(name.length());
                return;
            }
        }
        // Every name failed the policy, so the field keeps its previous text.
        say(NO_NAMES);
    }

    private void submit() {
        // A null result means the use case accepted the character; this window does not close
        // itself here.
        String refusal = actors.createActor(nameField.getText(), roleId);
        if (refusal != null) say(refusal);
    }

    private void say(String text) {
        // Without an alert callback, refusals and notices are dropped silently.
        if (alert != null) alert.accept(text);
    }

    private void select(int roleId, boolean instant) {
        if (roleId < 0 || roleId >= 8) return;
        // Instant calls skip these guards, so they can interrupt an animation or re-apply the
        // current class.
        if (!instant && (roleId == this.roleId || switching)) return;
        this.roleId = roleId;
        for (int index = 0; index < roleButtons.length; index++) {
            roleButtons[index].setChecked(index == roleId);
        }
        if (instant) {
            showFrames();
            // clearActions also drops any pending slideBack, and home undoes the partial moveBy
            // offsets; the emblem and background never move, so only their alpha is reset.
            resetStrip(figure, 1f);
            resetStrip(face, 1f);
            resetStrip(emblem, 1f);
            resetStrip(background, 1f);
            home(figure, "actionMc1");
            home(face, "actionMc2");
            switching = false;
            return;
        }
        // Cleared by the last action of slideBack, about 1.1 s later (0.3 + 0.8), or by an instant select.
        switching = true;
        // Out phase: the figure moves right 256 px and the face left 685 px while both fade to 0
        // in 0.3 s.
        slide(figure, FIGURE_SHIFT, OUT_TIME, Interpolation.pow4In, 0f);
        slide(face, FACE_SHIFT, OUT_TIME, Interpolation.pow4In, 0f);
        emblem.addAction(Actions.alpha(0f, OUT_TIME, Interpolation.pow4In));
        // slideBack is chained to the background's dimming so the frames are swapped only after
        // the art has faded out.
        background.addAction(Actions.sequence(
                Actions.alpha(DIM_ALPHA, OUT_TIME, Interpolation.pow4In),
                Actions.run(this::slideBack)));
    }

    private void slideBack() {
        // The new class's frames are set while the figure, face and emblem are fully transparent.
        showFrames();
        // Moving by the negated shifts returns each strip to its home position, e.g. the figure
        // goes +256 and then -256.
        slide(figure, -FIGURE_SHIFT, IN_TIME, Interpolation.pow4Out, 1f);
        slide(face, -FACE_SHIFT, IN_TIME, Interpolation.pow4Out, 1f);
        emblem.addAction(Actions.alpha(1f, IN_TIME, Interpolation.pow4Out));
        // The background's sequence ends by clearing switching, which re-enables class clicks.
        background.addAction(Actions.sequence(
                Actions.alpha(1f, IN_TIME, Interpolation.pow4Out),
                Actions.run(() -> switching = false)));
    }

    private static void slide(Image image, float dx, float time, Interpolation ease, float alpha) {
        // moveBy is relative, so interrupted slides leave offsets until an instant select calls
        // home.
        image.addAction(Actions.parallel(Actions.moveBy(dx, 0, time, ease), Actions.alpha(alpha, time, ease)));
    }

    /** Puts a class strip at its layout position, with its sprite offset, rounded to whole pixels. */
    private void home(Image image, String element) {
        UiLayout.Sprite sprite = layout.sprite(element);
        // The sprite offset is added on x but subtracted on y.
        image.setPosition(Math.round(layout.x(element) + sprite.offsetX()),
                Math.round(layout.y(element) - sprite.offsetY()));
    }

    private void resetStrip(Image image, float alpha) {
        image.clearActions();
        image.setColor(1, 1, 1, alpha);
    }

    private void showFrames() {
        // Figure and face frames are chosen by class id, background and emblem by the job
        // SelectActorPlan derives from it.
        int job = SelectActorPlan.job(roleId);
        figure.setDrawable(ui.image(PACK, "actionMc1-" + roleId));
        face.setDrawable(ui.image(PACK, "actionMc2-" + roleId));
        background.setDrawable(ui.image(PACK, "bgMc-" + job));
        emblem.setDrawable(ui.image(PACK, "nameMc-" + job));
    }

    /** A class strip: frame 0, placed with its sprite offset. */
    private Image strip(String element) {
        Image image = new Image(ui.image(PACK, element + "-0"));
        image.setTouchable(Touchable.disabled);
        // The drawable starts at frame 0 until showFrames replaces it.
        image.setSize(layout.width(element), layout.height(element));
        home(image, element);
        addActor(image);
        return image;
    }

    private void shape(String element) {
        Image image = new Image(ui.image(PACK, element));
        image.setTouchable(Touchable.disabled);
        place(image, element);
    }

    private PackButton roleButton(UiSkin ui, int index) {
        // select sets the checked state of all eight buttons, so only the chosen class shows as
        // checked.
        PackButton button = new PackButton(ui, PACK, layout, "btn" + (index + 1), true,
                () -> select(index, false));
        addActor(button);
        return button;
    }

    /** A name field without a background and with yellow text. */
    private com.badlogic.gdx.scenes.scene2d.ui.TextField addNameField(UiSkin ui) {
        // Copying the skin's TextFieldStyle keeps the null background and yellow font from
        // changing other text fields that share that style.
        com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle style =
                new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle(
                        ui.skin().get(com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle.class));
        style.background = null;
        style.fontColor = new Color(0xFFFF00FF);

        com.badlogic.gdx.scenes.scene2d.ui.TextField field = new com.badlogic.gdx.scenes.scene2d.ui.TextField("", style);
        field.setAlignment(Align.center);
        field.setMaxLength(14);
        field.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Other keys return false so the field still handles them; Enter submits just like
                // OK.
                if (keycode != Keys.ENTER && keycode != Keys.NUMPAD_ENTER) return false;
                submit();
                return true;
            }
        });
        place(field, "nameTxt");
        return field;
    }

    /** "Отмена" sits in the top right corner and is brightened under the pointer. */
    private void addBackButton(UiSkin ui) {
        com.badlogic.gdx.scenes.scene2d.ui.Label label = new GlowLabel(BACK, ui.skin(), "titleWhite");
        label.setAlignment(Align.center);
        label.setColor(BACK_UP);
        label.setTouchable(Touchable.enabled);
        // Placed in the top right from the window's size at construction time; nothing moves it if
        // the window is resized later.
        label.setBounds(getWidth() - BACK_WIDTH - BACK_RIGHT_PAD,
                getHeight() - BACK_TOP_PAD - label.getPrefHeight(),
                BACK_WIDTH, label.getPrefHeight());
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                // Calling super keeps ClickListener's own hover and press tracking intact.
                super.enter(event, x, y, pointer, from);
                label.setColor(BACK_OVER);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                label.setColor(BACK_UP);
            }
        });
        addActor(label);
    }
}
