/*
 * Builds the guild contribution window from its layout pack. It wires three digit-only inputs
 * whose edits are only flagged and then settled on the next act(), where they are clamped and the
 * silver and gold preview lines are redrawn. Each contribute button settles its field, then sends
 * the parsed amount together with the last stats given to showStats() through GuildUseCase. A
 * refusal is passed to the alert consumer; on success the field is reset to one. refresh()
 * repaints the level bars, texts and the player's own contribution from the current guild info.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.ClippedFill;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GuildContributePlan;

/** Guild contribution window: level progress bars, silver, gold and material
 * inputs with preview lines, and the player's own contribution. */
public final class GuildContributeWindow extends PackWindow {
    private static final float CLOSE_X = 587f, CLOSE_Y = 38f;
    private static final float CONTRIBUTION_HEIGHT = 20f, CONTRIBUTION_WIDTH = 104f,
            CONTRIBUTION_X = 472f, CONTRIBUTION_Y = 86f;
    /**
     * GOLD, SILVER and MATE are also the type codes GuildContributeForm and GuildUseCase receive,
     * and the indexes into edited, so they must stay 0, 1 and 2.
     */
    private static final int GOLD = 1;
    /**
     * Height of the box the window is pinned into by center(); it is not the window's own height.
     */
    private static final float FLASH_HEIGHT = 474f;
    private static final float FLASH_WIDTH = 631f;
    private static final float GOLD_LINE_Y = 304f;
    /**
     * Vertical nudge for labels, inputs and the contribution text placed from the layout. Preview
     * lines use LINE_LIFT instead.
     */
    private static final int LIFT = 4;
    private static final float LINE_HEIGHT = 20f, LINE_WIDTH = 236f, LINE_X = 226f,
            SILVER_LINE_Y = 243f;
    private static final int LINE_LIFT = 6;
    static final String PACK = "contribute";
    private static final int SILVER = 0, MATE = 2;
    private static final float TIP_HEIGHT = 21f, TIP_WIDTH = 135f, TIP_X = 443f,
            TIP_Y = 84f;
    private static final Color LEVEL_COLOR = new Color(0xFFFFCCFF);

    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;

    private final ClippedFill expFill, mateFill;
    private final Label expValue, mateValue, expNeed, mateNeed, level;
    private final Label selfMate;
    private final Label silverLine, goldLine;
    private final TextField silver, gold, mate;
    private final Label contribution;
    private final TextTooltip contributionTip;

    /**
     * Latest stats from showStats(), forwarded with every contribution. It stays null until
     * showStats is called.
     */
    private PlayerStats stats;
    /** Fields whose text changed; they are settled on the next {@link #act}. */
    private final boolean[] edited = new boolean[3];

    /**
     * @param alert    shows the refusal text
     */
    public GuildContributeWindow(UiSkin ui, GuildUseCase guild,
            GameDataRepository gameData, Consumer<String> alert, Runnable onBoost,
            Runnable onClose) {
        super(ui, PACK, onClose);
        this.guild = guild;
        this.gameData = gameData;
        this.alert = alert;

        Image barsBg = new Image(ui.image(PACK, "barsBg"));
        barsBg.setTouchable(Touchable.disabled);
        place(barsBg, "barsBg");
        expFill = fill("expbar_mc");
        mateFill = fill("expbar1_mc");
        expValue = label("pTxt", "default", Align.center);
        mateValue = label("p1Txt", "default", Align.center);
        expNeed = label("expTxt", "default", Align.left);
        mateNeed = label("exp1Txt", "default", Align.left);
        level = label("lvTxt", "titleWhite", Align.center);
        level.setColor(LEVEL_COLOR);
        selfMate = label("selfstuffTxt", "titleWhite", Align.center);
        silverLine = line(SILVER_LINE_Y);
        goldLine = line(GOLD_LINE_Y);

        button("btn1", "contributeBtn", () -> send(SILVER));
        button("btn2", "contributeBtn", () -> send(GOLD));
        button("btn3", "contributeBtn", () -> send(MATE));
        button("infoBtn", "infoBtn", onBoost);

        /* Inputs are drawn over the panel art, so they have no background. */
        TextField.TextFieldStyle input = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        input.background = null;
        input.font = ui.skin().get("titleWhite", Label.LabelStyle.class).font;
        input.fontColor = Color.WHITE;
        // Silver and gold start at "1", their minimum; materials start at "0", which normalize
        // allows for that type.
        silver = input(SILVER, "silverTxt", "1", input);
        gold = input(GOLD, "goldTxt", "1", input);
        mate = input(MATE, "stuffTxt", "0", input);

        addClose(CLOSE_X, CLOSE_Y);
        contribution = new GlowLabel("", ui.skin(), "default");
        contribution.setAlignment(Align.left);
        contribution.setTouchable(Touchable.disabled);
        put(contribution, CONTRIBUTION_X, CONTRIBUTION_Y, CONTRIBUTION_WIDTH,
                CONTRIBUTION_HEIGHT);
        // put() fixes the position first, so the lift is applied afterwards.
        contribution.setY(contribution.getY() + LIFT);
        Actor contributionBox = new Actor();
        /* Invisible hover area carrying the contribution tooltip. */
        contributionTip = HudTooltip.text(ui, GuildContributeForm.tooltip(0));
        contributionBox.addListener(contributionTip);
        put(contributionBox, TIP_X, TIP_Y, TIP_WIDTH, TIP_HEIGHT);

        // Fills every text once at construction so the window is not blank before onShown(). The
        // materials row has no preview line, so only silver and gold are drawn.
        refresh();
        line(SILVER);
        line(GOLD);
    }

    public void onShown() {
        // Only silver and gold are reset here; the materials field keeps its last text. Selecting
        // the text lets the next keystroke replace it.
        silver.setText("1");
        silver.selectAll();
        gold.setText("1");
        gold.selectAll();
        refresh();
        line(SILVER);
        line(GOLD);
    }

    /** Re-reads the guild level progress and the player's own contribution. */
    public void refresh() {
        GuildInfo info = guild.myGuild();
        GuildContributePlan.LevelProgress progress = GuildContributePlan.progress(
                info, gameData::guildLevel);
        level.setText(info == null ? "" : String.valueOf(info.level()));
        expValue.setText(GuildContributeForm.expBar(progress));
        mateValue.setText(GuildContributeForm.mateBar(progress));
        expNeed.setText(GuildContributeForm.expNeed(progress));
        mateNeed.setText(GuildContributeForm.mateNeed(progress));
        // With no guild, both bars are emptied rather than left showing the old ratio.
        expFill.ratio(progress == null ? 0 : progress.expFraction());
        mateFill.ratio(progress == null ? 0 : progress.mateFraction());
        int mine = info == null ? 0 : info.myContribute();
        contribution.setText(info == null ? "" : String.valueOf(mine));
        HudTooltip.setText(contributionTip, GuildContributeForm.tooltip(mine));
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
        selfMate.setText(stats == null ? "" : String.valueOf(stats.playerMate()));
    }

    /**
     * Settles at once instead of waiting for act(), so the clamped text and preview are up to date
     * when this returns.
     */
    public void enter(int type, String value) {
        fieldOf(type).setText(value);
        settle(type);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Settling here, after super.act, clamps a field once per frame after its ChangeListener
        // fired, not inside the listener itself. settle() clears the flag.
        for (int type = 0; type < edited.length; type++) if (edited[type]) settle(type);
    }

    @Override
    public void center(float roomWidth, float roomHeight) {
        // Centres horizontally, and keeps the window's top edge at the top of a FLASH_HEIGHT box
        // centred in the room. With a room height of 600, pinY is 63, so the top sits 63 below the
        // room top whatever the window's height.
        float pinY = Math.round((roomHeight - FLASH_HEIGHT) * 0.5f);
        setPosition(Math.round((roomWidth - FLASH_WIDTH) * 0.5f),
                Math.round(roomHeight - pinY - getHeight()));
    }

    private void send(int type) {
        // Settling first means the amount sent is the clamped value now shown in the field, not
        // pending raw text.
        settle(type);
        TextField input = fieldOf(type);
        GuildContributePlan.Refusal refusal = guild.contribute(type,
                GuildContributeForm.value(input.getText()), stats);
        String alerted = GuildContributeForm.refusal(refusal);
        if (alerted != null) { alert.accept(alerted); return; }
        /* After a successful contribution the field returns to a single piece. */
        input.setText("1");
        input.selectAll();
        line(type);
    }

    /** Clamps a field's text to its accepted range and updates its preview line. */
    private void settle(int type) {
        edited[type] = false;
        TextField input = fieldOf(type);
        String raw = input.getText();
        String clamped = GuildContributeForm.normalize(type, raw);
        if (!clamped.equals(raw)) {
            input.setText(clamped);
            if (GuildContributeForm.selectsSubstitute(type, raw)) input.selectAll();
            else input.setCursorPosition(clamped.length());
        }
        line(type);
    }

    /** Rewrites the preview line of the silver or gold row, shortening the
     * numbers when the exact text is wider than the line. */
    private void line(int type) {
        // Materials have no preview label, so they return here without drawing anything.
        Label line = type == SILVER ? silverLine
                : type == GOLD ? goldLine : null;
        if (line == null) return;
        // The Width callback measures by setting each candidate on the label and reading its
        // preferred width. The outer setText then installs the chosen text, overwriting whatever
        // was measured last.
        line.setText(GuildContributeForm.line(type, fieldOf(type).getText(), LINE_WIDTH,
                text -> { line.setText(text); return line.getPrefWidth(); }));
    }

    private TextField fieldOf(int type) {
        return type == SILVER ? silver
                : type == GOLD ? gold : mate;
    }

    private TextField input(int type, String element, String value, TextField.TextFieldStyle style) {
        TextField field = new TextField(value, style);
        field.setAlignment(Align.center);
        // The length limit and the character filter both come from GuildContributeForm, so typed
        // text is already digits within the type's width before settle runs.
        field.setMaxLength(GuildContributeForm.maxLength(type));
        field.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return GuildContributeForm.acceptChar(c);
            }
        });
        field.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor a) {
                // Only marks the field; clamping is deferred to act() so it does not happen during
                // the text field's own event handling.
                edited[type] = true;
            }
        });
        /* Selecting all on focus lets typing replace the prefilled value. */
        field.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent focus, Actor a, boolean focused) {
                if (focused) field.selectAll();
            }
        });
        place(field, element);
        field.setY(field.getY() + LIFT);
        return field;
    }

    private Label label(String element, String style, int align) {
        Label label = new GlowLabel("", ui.skin(), style);
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        label.setY(label.getY() + LIFT);
        return label;
    }

    private Label line(float y) {
        Label line = new GlowLabel("", ui.skin(), "default");
        line.setAlignment(Align.left);
        line.setTouchable(Touchable.disabled);
        put(line, LINE_X, y, LINE_WIDTH, LINE_HEIGHT);
        // Preview lines are raised by LINE_LIFT rather than LIFT.
        line.setY(line.getY() + LINE_LIFT);
        return line;
    }

    private ClippedFill fill(String element) {
        ClippedFill fill = new ClippedFill(ui.region(PACK, "bar"));
        place(fill, element);
        return fill;
    }

    private void button(String element, String id, Runnable action) {
        UiLayout.Sprite def = layout.sprite(id);
        PackButton button = new PackButton(ui, PACK, id, def.frames(), false, action);
        // The sprite's x offset is added and its y offset subtracted; size comes from the
        // element's layout entry, not from the sprite.
        button.setBounds(Math.round(layout.x(element) + def.offsetX()),
                Math.round(layout.y(element) - def.offsetY()),
                layout.width(element), layout.height(element));
        addActor(button);
    }
}
