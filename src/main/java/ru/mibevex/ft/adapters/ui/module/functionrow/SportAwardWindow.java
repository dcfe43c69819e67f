/*
 * Shows one reward dialog in two modes: a daily wage reward taken from the player's current fame
 * step, and an arena reward looked up from the arena rank place. The constructor lays out every
 * widget once from the pack layout. show picks the mode, swaps the strip frames and title, empties
 * the item group and refills the labels through showWages or showArena. arenaReward links
 * showArena to claim, and show resets it each time. The claim button calls the use case for the
 * current mode, tells the listener about a successful arena claim, then closes the window.
 */
package ru.mibevex.ft.adapters.ui.module.functionrow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.RoleRank;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionRowUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ArenaReward;
import ru.mibevex.ft.domain.entity.FameStep;

public final class SportAwardWindow extends PackWindow {
    /**
     * Pack holding the shared art: the fame rank badge regions and the "skill" digit regions used
     * for the place number.
     */
    private static final String COMMON = "common";
    private static final String PACK = "sportaward";
    private static final String TITLE_WAGES = "Ежедневная награда";
    private static final String TITLE_ARENA = "Награды арены";
    /**
     * One star image is built for each layout entry "star1" through "star5".
     */
    private static final int STARS = 5;
    /**
     * Scale applied to every digit region of the place number, both when sizing the actor and when
     * drawing it.
     */
    private static final float PLACE_SCALE = 0.8f;
    private static final float BADGE_X = 206f;
    private static final float BADGE_Y = 58f;
    private static final float PLACE_X = 230f;
    private static final float PLACE_Y = 71f;
    private static final float TITLE_X = 141f;
    private static final float TITLE_Y = 8f;
    private static final float TITLE_WIDTH = 161f;
    private static final float TITLE_HEIGHT = 27f;
    /**
     * A title wider than this is shrunk by font scale; a preferred width of 200 gives scale
     * 150/200 = 0.75.
     */
    private static final float TITLE_MAX = 150f;
    private static final float ELEMENT_X_WAGES = 262f;
    private static final float ELEMENT_X_ARENA = 330f;
    private static final float SILVER_X_WAGES = 124f;
    private static final float SILVER_X_ARENA = 116f;
    private static final float CLOSE_X = 396f;
    private static final float CLOSE_Y = 20f;
    private static final float ITEM_X = 102f;
    private static final float ITEM_Y = 180f;
    /**
     * Value labels are shifted this far along y after being placed from the layout.
     */
    private static final float VALUE_LIFT = 2f;

    private final FunctionRowUseCase row;
    private final FameUseCase fame;
    private final GameDataRepository gameData;
    private final Listener listener;
    private final Image award;
    private final Image rank;
    private final Label title;
    private final Image badge;
    private final PlaceDigits place;
    private final Label silver;
    private final Label fameValue;
    private final Label element;
    private final List<GrayImage> stars = new ArrayList<>();
    private final Group items = new Group();
    /**
     * claim reads this to choose which use case to call; it stays WAGES until show is called.
     */
    private Mode mode = Mode.WAGES;
    /**
     * Only showArena sets this. It is null when there is no positive place or no reward data for
     * the place, and in wage mode.
     */
    private ArenaReward arenaReward;

    public SportAwardWindow(UiSkin ui, GameDataRepository gameData, FunctionRowUseCase row, FameUseCase fame,
                            ShaderProgram grayShader, Listener listener, Runnable onClose) {
        super(ui, PACK, onClose);
        usePack(COMMON);

        this.gameData = gameData;
        this.row = row;
        this.fame = fame;
        this.listener = listener;
        award = new Image(ui.image(PACK, "award-0"));
        award.setTouchable(Touchable.disabled);
        // The award and rank strips use the layout bounds, with the sprite offset added to x and
        // subtracted from y.
        placeStrip(award, "award");
        rank = new Image(ui.image(PACK, "rank-0"));
        rank.setTouchable(Touchable.disabled);
        placeStrip(rank, "rank");
        title = new CaptionLabel("", ui.skin(), false);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);
        for (int star = 1; star <= STARS; star++) {
            GrayImage image = new GrayImage(ui.image(PACK, "star"), grayShader);
            image.setTouchable(Touchable.disabled);
            place(image, "star" + star);
            stars.add(image);
        }

        // Created without a drawable; showWages assigns the fame badge region when a step exists.
        badge = new Image();
        badge.setTouchable(Touchable.disabled);
        addActor(badge);
        place = new PlaceDigits(ui);
        addActor(place);
        silver = value("siliverTxt");
        fameValue = value("fameTxt");
        element = value("elementTxt");
        items.setTouchable(Touchable.childrenOnly);
        addActor(items);
        // The get button runs claim, which also closes the window.
        addActor(new PackButton(ui, PACK, layout, "getBtn", false, this::claim));
        addClose(CLOSE_X, CLOSE_Y);
    }

    public void show(Mode nextMode) {
        mode = nextMode;
        // Wage mode uses frame 1 and arena mode uses frame 0, giving "award-1"/"rank-1" or
        // "award-0"/"rank-0".
        int frame = nextMode == Mode.WAGES ? 1 : 0;
        award.setDrawable(ui.image(PACK, "award-" + frame));
        rank.setDrawable(ui.image(PACK, "rank-" + frame));
        // The scale is reset before measuring so a shrink left by the previous title does not skew
        // the preferred width.
        title.setFontScale(1f);
        title.setText(nextMode == Mode.WAGES ? TITLE_WAGES : TITLE_ARENA);
        float width = title.getPrefWidth();
        if (width > TITLE_MAX) {
            title.setFontScale(TITLE_MAX / width);
        }

        // Clearing the item cells and the reward first keeps a previous arena reward from
        // surviving into wage mode or into a new place.
        items.clearChildren();
        arenaReward = null;
        if (nextMode == Mode.WAGES) {
            showWages();
        } else {
            showArena();
        }
    }

    private void showWages() {
        FameStep step = step(fame.state().fameId());
        if (step == null) {
            CurrencyLabels.clear(silver);
        } else {
            CurrencyLabels.set(silver, step.silver(), ui);
        }
        fameValue.setText("");
        // In wage mode the element label shows the step's crystal amount and the fame label stays
        // empty.
        element.setText(step != null ? String.valueOf(step.crystal()) : "");
        moveX(silver, SILVER_X_WAGES);
        moveX(element, ELEMENT_X_WAGES);
        place.setVisible(false);

        // With no step, or rank 0, the badge region is "fame_F"; otherwise the letter comes from
        // RoleRank for that rank.
        int rankIndex = step == null ? 0 : step.rank();
        String region = rankIndex == 0 ? "fame_F" : "fame_" + RoleRank.letter(rankIndex);
        badge.setDrawable(step == null ? null : ui.image(COMMON, region));
        if (step != null) {
            TextureRegion texture = ui.region(COMMON, region);
            // The badge takes the natural pixel size of its region, so rank badges of different
            // sizes keep their proportions.
            moveTo(badge, BADGE_X, BADGE_Y, texture.getRegionWidth(), texture.getRegionHeight());
        }
        badge.setVisible(step != null);
        // Stars with an index below step.star() stay in color and the rest are gray; star 3 lights
        // the first three and grays the last two.
        int lit = step == null ? 0 : step.star();
        for (int index = 0; index < stars.size(); index++) {
            GrayImage image = stars.get(index);
            image.setVisible(step != null);
            image.setGray(index >= lit);
        }
    }

    private void showArena() {
        // A place of zero or less skips the lookup, so the window shows empty values, no place
        // number and no item.
        int rankPlace = row.arenaRewardPlace();
        arenaReward = rankPlace > 0 ? gameData.arenaRankReward(rankPlace) : null;
        if (arenaReward == null) {
            CurrencyLabels.clear(silver);
        } else {
            CurrencyLabels.set(silver, arenaReward.silver(), ui);
        }
        fameValue.setText(arenaReward == null ? "" : String.valueOf(arenaReward.fame()));
        element.setText(arenaReward != null ? String.valueOf(arenaReward.energy()) : "");
        moveX(silver, SILVER_X_ARENA);
        moveX(element, ELEMENT_X_ARENA);
        badge.setVisible(false);
        for (GrayImage image : stars) {
            image.setVisible(false);
        }

        // The digits are rebuilt even when the actor stays hidden, so its size is current for the
        // position below.
        place.setValue(rankPlace);
        place.setVisible(arenaReward != null);
        // The digits are centered vertically at PLACE_Y below the top edge; with window height 300
        // and digit height 20, y = round(300 - 71 - 10) = 219.
        place.setPosition(Math.round(PLACE_X), Math.round(getHeight() - PLACE_Y - place.getHeight() * 0.5f));
        if (arenaReward != null && arenaReward.hasItem()) {
            ItemCell cell = new ItemCell(ui, gameData);
            cell.show(gameData.item(arenaReward.itemId()), 1);
            // The cell's y is the window height minus 226, counted from the top edge.
            cell.setPosition(Math.round(ITEM_X), Math.round(getHeight() - ITEM_Y - 46f));
            items.addActor(cell);
        }
    }

    private void claim() {
        if (mode == Mode.WAGES) {
            row.claimWages();
        } else {
            // The shown reward is kept in a local before the use case call. The listener is told
            // only when that call returns true and a reward was displayed.
            ArenaReward claimed = arenaReward;
            if (row.claimArenaReward() && claimed != null) {
                listener.arenaClaimed(claimed);
            }
        }
        // The window closes in both modes, whether or not the claim succeeded.
        close();
    }

    /**
     * Only ids from 1 to size - 1 give a step, so id 0, a negative id or an id past the list end
     * yields null.
     */
    private FameStep step(int fameId) {
        List<FameStep> steps = gameData.fameSteps();
        return fameId > 0 && fameId < steps.size() ? steps.get(fameId) : null;
    }

    private void placeStrip(Image image, String name) {
        image.setBounds(Math.round(layout.x(name) + layout.sprite(name).offsetX()),
                Math.round(layout.y(name) - layout.sprite(name).offsetY()),
                layout.width(name), layout.height(name));
        addActor(image);
    }

    private void moveX(Label label, float x) {
        label.setX(Math.round(x));
    }

    /**
     * Every value label is a left-aligned white GlowLabel placed from the named layout entry and
     * then lifted by VALUE_LIFT.
     */
    private Label value(String name) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.left);
        label.setColor(Color.WHITE);
        label.setTouchable(Touchable.disabled);
        place(label, name);
        label.moveBy(0f, VALUE_LIFT);
        return label;
    }

    public interface Listener {
        void arenaClaimed(ArenaReward reward);
    }

    public enum Mode {ARENA, WAGES}

    /**
     * Draws a non-negative integer as a row of digit images, the regions "skill0" to "skill9" from
     * the common pack, each scaled by PLACE_SCALE.
     */
    private static final class PlaceDigits extends Actor {
        private final UiSkin ui;
        private final List<TextureRegion> digits = new ArrayList<>();

        PlaceDigits(UiSkin ui) {
            this.ui = ui;
            setTouchable(Touchable.disabled);
            setVisible(false);
        }

        /**
         * The width is the sum of the scaled digit widths and the height is the tallest digit;
         * "12" with 10x14 regions gives 16 by 11.2. Negative values are drawn as 0.
         */
        void setValue(int value) {
            digits.clear();
            String text = String.valueOf(Math.max(0, value));
            float width = 0f;
            float height = 0f;
            for (int index = 0; index < text.length(); index++) {
                TextureRegion digit = ui.region(COMMON, "skill" + text.charAt(index));
                digits.add(digit);
                width += digit.getRegionWidth() * PLACE_SCALE;
                height = Math.max(height, digit.getRegionHeight() * PLACE_SCALE);
            }
            setSize(width, height);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The digits are drawn untinted, with only the actor and parent alpha applied.
            batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
            float x = getX();
            float middle = getY() + getHeight() * 0.5f;
            for (TextureRegion digit : digits) {
                float width = digit.getRegionWidth() * PLACE_SCALE;
                float height = digit.getRegionHeight() * PLACE_SCALE;
                batch.draw(digit, x, middle - height * 0.5f, width, height);
                x += width;
            }
            // The batch color is reset so that actors drawn later are not faded by this alpha.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }
}
