package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.LabaResult;
import ru.mibevex.ft.domain.entity.LabaRoll;
import ru.mibevex.ft.domain.service.LabaPlan;

/**
 * The guild slot machine: three reels and two spin buttons. The server rolls; {@link #show} spins the
 * reels to the result and prints it, {@link #showStopped} snaps the reels to given symbols, and
 * {@link #onShown} resets the window.
 */
public final class LabaWindow extends PackWindow {

    static final String PACK = "laba";

    /** Each reel's x position. */
    private static final float[] REEL_X = {131.15f, 229.15f, 332.15f};
    private static final float REEL_Y = 234.1f;
    private static final float CLOSE_X = 690, CLOSE_Y = 71;

    /** The header and the reward list share resultTxt's area. */
    private static final float HEADER_HEIGHT = 22;
    /** Offsets for the header and the reward list within that area. */
    private static final float HEADER_LIFT = 11, REWARDS_LIFT = 7;

    private final LabaReel[] reels = new LabaReel[REEL_X.length];
    private final PackButton spinOne;
    private final PackButton spinTen;
    private final Label header;
    private final Label rewards;
    private final GuildUseCase guild;
    private final GameDataRepository gameData;

    /** True while a result plays — the window refuses another spin meanwhile. */
    private boolean spinning;

    public LabaWindow(UiSkin ui, GuildUseCase guild, GameDataRepository gameData, Runnable onClose) {
        super(ui, PACK, onClose);
        this.guild = guild;
        this.gameData = gameData;

        // Put the reel background and the reels beneath the window's first child.
        Actor table = getChild(0);
        removeActor(table);
        addFurniture(ui, "reelBg");
        for (int i = 0; i < reels.length; i++) {
            reels[i] = new LabaReel(ui, PACK, i);
            put(reels[i], REEL_X[i], REEL_Y, 54, 182);
        }
        addActor(table);

        ShaderProgram gray = GrayImage.loadShader();
        spinOne = new PackButton(ui, PACK, layout, "type1Btn", false, () -> spin(0));
        spinOne.setGrayShader(gray);
        addActor(spinOne);
        spinTen = new PackButton(ui, PACK, layout, "type2btn", false, () -> spin(1));
        spinTen.setGrayShader(gray);
        addActor(spinTen);

        addFurniture(ui, "board");

        // Empty until a result; header and list share resultTxt's area.
        float boxX = layout.x("resultTxt");
        // Flips the layout's top-down y: with a window height of 400, y of 300 and box height of
        // 60, the top is 40.
        float boxTop = getHeight() - layout.y("resultTxt") - layout.height("resultTxt");
        float boxWidth = layout.width("resultTxt"), boxHeight = layout.height("resultTxt");
        header = new GlowLabel("", ui.skin(), "titleWhite");
        header.setAlignment(Align.topLeft);
        header.setTouchable(Touchable.disabled);
        put(header, boxX, boxTop - HEADER_LIFT, boxWidth, HEADER_HEIGHT);
        rewards = new GlowLabel("", ui.skin(), "default");
        rewards.setColor(Color.YELLOW);
        rewards.setAlignment(Align.topLeft);
        rewards.setWrap(true);
        rewards.setTouchable(Touchable.disabled);
        // The list starts just under the header: boxTop + 22 - 7, and takes the box height minus
        // the header's 22.
        put(rewards, boxX, boxTop + HEADER_HEIGHT - REWARDS_LIFT, boxWidth, boxHeight - HEADER_HEIGHT);

        addClose(CLOSE_X, CLOSE_Y);
    }

    /** Rests the reels on random symbols, re-enables the buttons and clears the text. */
    public void onShown() {
        // MathUtils.random(9) is inclusive, so each reel rests on a symbol from 0 to 9.
        for (LabaReel reel : reels) reel.stopAt(MathUtils.random(9));
        guild.labaStopped();
        spinning = false;
        setButtonsGray(false);
        header.setText("");
        rewards.setText("");
    }

    /**
     * A server result: the reels spin to the last roll's symbols and the reward is printed once the
     * last reel stops. A result without rolls is printed straight away. Without a stage the spin is
     * reported as stopped at once.
     */
    public void show(LabaResult result) {
        // With no rolls the reels stay put and the buttons keep their state.
        if (result.rolls().isEmpty()) {
            print(result);
            return;
        }
        header.setText("");
        rewards.setText("");
        spinning = true;
        setButtonsGray(true);
        // The last roll is where the three reels come to rest.
        LabaRoll last = result.rolls().get(result.rolls().size() - 1);
        for (int i = 0; i < reels.length; i++) {
            // Only the last reel carries the callback that unlocks the buttons and prints the
            // result; the others get null.
            reels[i].spin(last.symbol(i), i == reels.length - 1 ? () -> {
                spinning = false;
                setButtonsGray(false);
                guild.labaStopped();
                print(result);
            } : null);
        }
        // Off the stage act() never runs, so the reels never stop on their own; the use case hears
        // "stopped" at once instead.
        if (getStage() == null) guild.labaStopped();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // guild is null only if this runs before the constructor has assigned it.
        if (stage == null && guild != null) guild.labaStopped(); // removed from the stage
    }

    /** Snaps the reels to the given symbols and prints the result. */
    public void showStopped(LabaResult result, int symbol0, int symbol1, int symbol2) {
        spinning = false;
        setButtonsGray(false);
        reels[0].stopAt(symbol0);
        reels[1].stopAt(symbol1);
        reels[2].stopAt(symbol2);
        print(result);
    }

    private void print(LabaResult result) {
        List<String> lines = LabaPlan.lines(result, gameData);
        // No printable lines leaves both captions blank, with no header shown.
        if (lines.isEmpty()) {
            header.setText("");
            rewards.setText("");
            return;
        }
        header.setText(LabaPlan.header(result));
        StringBuilder list = new StringBuilder();
        for (String line : lines) {
            if (list.length() > 0) list.append('\n');
            list.append(line);
        }
        rewards.setText(list);
    }

    /** A spin button's click asks for a spin unless one is already playing. */
    private void spin(int type) {
        // Ignores clicks while a result plays, so requests do not stack.
        if (spinning) return;
        guild.spinLaba(type);
    }

    private void setButtonsGray(boolean gray) {
        spinOne.setGray(gray);
        spinTen.setGray(gray);
    }

    /** Adds an untouchable image of the pack's element at its laid-out place. */
    private void addFurniture(UiSkin ui, String element) {
        Image piece = new Image(ui.image(PACK, element));
        piece.setTouchable(Touchable.disabled);
        place(piece, element);
    }
}
