/*
 * Runs a three-gesture game against up to five tavern opponents. Outside code feeds each new game
 * state through show. A gesture button passes its index to onMove and, if the move is accepted,
 * shows the player's gesture at once. When a later state brings a round that has not been
 * animated, play starts a timer that act advances: the opponent's gesture appears at 0.5 s, the
 * verdict at 1.0 s, and at 1.5 s the scene closes and the round strip updates. The state, chosen,
 * playedRound and playing fields are shared by the click handlers, show and act.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.InnGameRound;
import ru.mibevex.ft.domain.entity.InnGameState;
import ru.mibevex.ft.domain.entity.TavernGame;
import ru.mibevex.ft.domain.entity.TavernOffer;

/**
 * Панель игры в жесты против соперников таверны: соперники, кадр раунда,
 * кнопки жестов и сцена с итогом очередного раунда.
 */
final class InnCaiPanel extends Group implements Disposable {

    static final int BUY_WIN = 3;

    /** Число соперников. */
    private static final int OPPONENTS = 5;

    /** Секунд до появления кадра mc1 и до итога. */
    private static final float PHASE = 0.5f;

    private final UiSkin ui;
    private final String pack;
    /**
     * Layout y values are measured from the top, so height is used to flip them into scene2d's
     * bottom-up coordinates.
     */
    private final float height;

    /**
     * Round strip whose drawable showRound swaps for the current step.
     */
    private final Image round;
    private final List<InnOfferCell> cells = new ArrayList<>(OPPONENTS);
    /**
     * Indexes 0..2 play gestures 1..3, and index 3 plays a random one.
     */
    private final PackButton[] gestures = new PackButton[4];

    /** Сцена cairesult: фон, ход игрока, ход соперника и вывод. */
    private final Group scene;
    /**
     * These start empty; their drawables are set only when a round is shown.
     */
    private final Image myGesture, theirGesture, verdict;

    /**
     * Last state passed to show; null keeps the panel hidden and blocks gesture clicks.
     */
    private InnGameState state;
    /**
     * Player's gesture in 1..3, read by act to derive the opponent's gesture.
     */
    private int chosen = 1;
    /**
     * Round already animated, compared by identity with state.last() so repeated show calls do not
     * replay it.
     */
    private InnGameRound playedRound;
    /** {@code < 0} — не играется; иначе сколько секунд прошло с начала показа раунда. */
    private float playing = -1f;

    /**
     * onMove gets the pressed button index 0..3 and returns whether the move was accepted.
     */
    InnCaiPanel(UiSkin ui, String pack, AssetSource assets, GameDataRepository gameData,
                ShaderProgram gray, IntPredicate onMove) {
        this.ui = ui;
        this.pack = pack;

        UiLayout layout = ui.layout(pack);
        UiLayout.Sprite cai = layout.sprite("cai");
        height = cai.height();
        setSize(cai.width(), cai.height());
        // Only children take touches; the frame below is touchable so clicks on the panel
        // background do not fall through to actors behind it.
        setTouchable(Touchable.childrenOnly);

        Image frame = new Image(ui.image(pack, "cai"));
        frame.setBounds(0, 0, cai.width(), cai.height());
        frame.setTouchable(Touchable.enabled);
        addActor(frame);

        UiLayout.Slot roles = cai.slot("roles");
        for (int i = 0; i < OPPONENTS; i++) {
            // Cells are display-only, with a no-op handler and touch disabled.
            InnOfferCell cell = new InnOfferCell(ui, pack, assets, gameData, gray, offer -> { });
            // Cells step 119 px to the right; with roles.topY 10, cell height 100 and panel height
            // 400, y = 290.
            cell.setPosition(
                    Math.round(roles.x() + i * 119f),
                    Math.round(height - roles.topY() - cell.getHeight()));
            cell.setTouchable(Touchable.disabled);
            cells.add(cell);
            addActor(cell);
        }

        UiLayout.Slot roundSlot = cai.slot("round");
        UiLayout.Sprite roundStrip = layout.sprite("round");
        round = picture(ui.image(pack, "round-0"), roundSlot.x(), roundSlot.topY(),
                roundStrip.width(), roundStrip.height());
        for (int i = 0; i <= 3; i++) {
            final int index = i;
            String name = "btn" + i;
            UiLayout.Button spec = cai.button(name);
            PackButton button = new PackButton(ui, pack, name, spec.frames(), false, () -> {
                // Clicks are ignored while a round animates, without a state, or once the game is
                // no longer in progress.
                if (playing >= 0f || state == null || !state.inProgress()) {
                    return;
                }
                // последняя кнопка играет случайный жест.
                chosen = index == 3 ? MathUtils.random(1, 3) : index + 1;
                // chosen is assigned before the test, so a rejected move still overwrites it.
                if (onMove.test(index)) {
                    // The timer is not started here; it starts when show later delivers the
                    // resulting round.
                    showMyGesture();
                }
            });
            button.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
            addActor(button);
            gestures[i] = button;
        }

        // Сцена раунда видна только во время его показа.
        UiLayout.Sprite result = layout.sprite("cairesult");
        scene = new Group();
        scene.setTouchable(Touchable.disabled);
        // The background and the three scene pictures share these offsets, so they move together.
        float sceneLeft = layout.x("cairesult") + result.offsetX();
        float sceneTop = height - layout.y("cairesult") - layout.height("cairesult") + result.offsetY();
        Image sceneBack = new Image(ui.image(pack, "cairesult"));
        sceneBack.setBounds(Math.round(sceneLeft), Math.round(height - sceneTop - result.height()),
                result.width(), result.height());
        scene.addActor(sceneBack);
        UiLayout.Sprite gesture = layout.sprite("gesture");
        UiLayout.Sprite verdictStrip = layout.sprite("result");
        myGesture = scenePicture(result, sceneLeft, sceneTop, "mc0",
                gesture.width(), gesture.height());
        theirGesture = scenePicture(result, sceneLeft, sceneTop, "mc1",
                gesture.width(), gesture.height());
        verdict = scenePicture(result, sceneLeft, sceneTop, "resultmc",
                verdictStrip.width(), verdictStrip.height());
        scene.setVisible(false);
        addActor(scene);

        setVisible(false);
    }

    /** {@code null} снимает панель. */
    void show(InnGameState state, List<TavernOffer> opponents, TavernGame game) {
        // The previous state is kept to tell a new game from an update of the same one.
        InnGameState before = this.state;
        this.state = state;
        if (state == null) {
            hide();
            return;
        }

        InnGameRound last = state.last();
        // True when the latest round is the very object that was already animated.
        boolean played = last != null && last == playedRound;
        // A finished game with an unplayed last round stays visible so that round still animates;
        // act hides the panel afterwards.
        if (state.finished() && played) {
            hide();
            return;
        }

        // Соперники перерисовываются только при смене игры: перерисовка оборвала бы анимацию.
        boolean fresh = before == null || !isVisible() || before.moneyType() != state.moneyType();
        if (fresh) {
            for (int i = 0; i < OPPONENTS; i++) {
                InnOfferCell cell = cells.get(i);
                // Slots beyond the opponents list get a null offer.
                cell.show(i < opponents.size() ? opponents.get(i) : null, false);
                if (game != null) {
                    // ticketsAt is 1-based, so cell 0 shows ticketsAt(1).
                    cell.setPrice(game.type(), game.ticketsAt(i + 1));
                }
            }
            // A fresh game cancels any reveal in progress.
            playing = -1f;
            scene.setVisible(false);
        }
        setVisible(true);

        // Otherwise the strip is refreshed only when no reveal runs, since act refreshes it when
        // the reveal ends.
        if (last != null && !played) {
            play(last);
        } else if (playing < 0f) {
            showRound(state.step());
        }
    }

    /**
     * state and playedRound are kept, so a later show with the same last round does not replay it.
     */
    private void hide() {
        setVisible(false);
        playing = -1f;
        scene.setVisible(false);
    }

    private void play(InnGameRound round) {
        // Stored before the reveal starts, so show calls made during the animation see the round
        // as played.
        playedRound = round;
        // Вне обычного режима свой жест выбирается случайно.
        if (state.mode() != 0) {
            chosen = MathUtils.random(1, 3);
        }
        showMyGesture();
        playing = 0f;
    }

    private void showMyGesture() {
        // Gesture images are numbered from 0: chosen 2 gives gesture-1.
        myGesture.setDrawable(ui.image(pack, "gesture-" + (chosen - 1)));
        theirGesture.setVisible(false);
        verdict.setVisible(false);
        scene.setVisible(true);
    }

    /** Кадр раунда; уже пройденные соперники — серые. */
    private void showRound(int step) {
        round.setDrawable(ui.image(pack, "round-" + InnMath.roundFrame(step)));
        for (int i = 0; i < OPPONENTS; i++) {
            // With step 2, cells 0 and 1 turn gray.
            cells.get(i).setGray(i < step);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playing < 0f || playedRound == null) {
            return;
        }
        float before = playing;
        playing += delta;
        // Each phase fires once, when the timer crosses its threshold; a single delta of 1.6 s
        // from 0 fires all three steps in one call.
        if (before < PHASE && playing >= PHASE) {
            // The opponent's gesture is derived from the player's choice and the round result.
            int theirs = InnMath.opponentGesture(chosen, playedRound.result());
            theirGesture.setDrawable(ui.image(pack, "gesture-" + (theirs - 1)));
            theirGesture.setVisible(true);
        }
        if (before < PHASE * 2f && playing >= PHASE * 2f) {
            // The result is clamped to 1..3 and shifted: 0 gives result-0 and 5 gives result-2.
            int frame = Math.max(1, Math.min(playedRound.result(), 3)) - 1;
            verdict.setDrawable(ui.image(pack, "result-" + frame));
            verdict.setVisible(true);
        }
        if (playing >= PHASE * 3f) {
            playing = -1f;
            scene.setVisible(false);
            showRound(playedRound.step());
            // After the last round of a finished game has been shown, the panel hides.
            if (state != null && state.finished()) {
                setVisible(false);
            }
        }
    }

    /** Пустой кадр в нужном месте {@code cairesult}: жесты меняют его drawable. */
    private Image scenePicture(UiLayout.Sprite result, float sceneLeft, float sceneTop,
                               String slot, float w, float h) {
        UiLayout.Slot at = result.slot(slot);
        Image image = new Image();
        // Slot coordinates are relative to the scene origin and flipped like those in picture.
        image.setBounds(Math.round(at.x() + sceneLeft),
                Math.round(height - (at.topY() + sceneTop) - h), w, h);
        image.setTouchable(Touchable.disabled);
        scene.addActor(image);
        return image;
    }

    private Image picture(Drawable drawable, float x, float y, float w, float h) {
        Image image = new Image(drawable);
        // y is measured from the top: with height 400, y 20 and h 30, the image sits at 350.
        image.setBounds(Math.round(x), Math.round(height - y - h), w, h);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    @Override
    public void dispose() {
        // The cells are the panel's only children that it disposes.
        for (InnOfferCell cell : cells) {
            cell.dispose();
        }
    }
}
