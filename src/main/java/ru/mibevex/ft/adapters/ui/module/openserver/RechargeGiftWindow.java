/*
 * Builds the recharge ranking window once from the game data's recharge tiers, then only repaints
 * it. buildRows creates at most five rows. Each row has a plate, a threshold label, reward cells
 * and a take button whose click claims that tier by id through the use case. The tiers and claims
 * lists are filled in step, so index i in both belongs to row i. showState relies on that pairing
 * to gray out each take button whose tier is not ready, and it also rewrites the total-gold label;
 * it can be called any number of times after construction.
 */
package ru.mibevex.ft.adapters.ui.module.openserver;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.RechargeGiftState;
import ru.mibevex.ft.domain.entity.RechargeTier;

/**
 * «Рейтинг пополнения» (giftchongzhi): надпись с суммой пополнений и до пяти
 * рядов ступеней — метка от-суммы, до шести ячеек «товар × кол-во» и кнопка
 * take, серая до готовности.
 *
 * <p>Сумма и готовность рядов обновляются через {@link #showState}.
 */
public final class RechargeGiftWindow extends PackWindow {
    static final String PACK = "giftchongzhi";

    private static final int ROWS = 5;
    private static final int CELLS = 6;

    private static final float CLOSE_X = 530f;
    private static final float CLOSE_Y = 3f;
    private static final float CONDITION_X = 26f;
    private static final float CONDITION_Y = 98f;
    private static final float CONDITION_WIDTH = 92f;
    private static final float CONDITION_HEIGHT = 18f;
    private static final float SUM_X = 26f;
    private static final float SUM_WIDTH = 113f;
    private static final float SUM_HEIGHT = 20f;

    private static final float CELLS_X = 155f;
    private static final float CELLS_TOP = 132f;
    private static final float CELLS_STEP = 65f;
    private static final float CELL_STEP = 50f;

    private final OpenServerUseCase openServer;
    private final List<RechargeTier> tiers = new ArrayList<>();
    private final List<PackButton> claims = new ArrayList<>();
    private final Label total;

    public RechargeGiftWindow(UiSkin ui, OpenServerUseCase openServer, GameDataRepository gameData,
                              Runnable onClose) {
        super(ui, PACK, onClose);
        this.openServer = openServer;

        addClose(CLOSE_X, CLOSE_Y);
        // One gray shader is loaded here and shared by every take button.
        ShaderProgram gray = GrayImage.loadShader();

        Label condition = new GlowLabel(OpenServerText.CONDITION, ui.skin(), "default");
        condition.setAlignment(Align.left);
        put(condition, CONDITION_X, CONDITION_Y, CONDITION_WIDTH, CONDITION_HEIGHT);

        Label level = place(new GlowLabel(OpenServerText.LEVEL_LIMIT, ui.skin(), "default"), "condTxt");
        level.setAlignment(Align.left);

        // Right-aligned with ellipsis, so a long sum is cut off instead of spilling out of the
        // infoTxt area.
        total = new GlowLabel("", ui.skin(), "default");
        total.setAlignment(Align.right);
        total.setEllipsis(true);
        place(total, "infoTxt");

        buildRows(ui, gameData, gray);
        // Runs after buildRows so that every take button gets its starting gray state from NONE.
        showState(RechargeGiftState.NONE);
    }

    private void buildRows(UiSkin ui, GameDataRepository gameData, ShaderProgram gray) {
        for (RechargeTier tier : gameData.rechargeTiers()) {
            // Tiers past the fifth are ignored. row is read before add, so the first tier uses the
            // elements row0 and btn0.
            if (tiers.size() >= ROWS) break;
            int row = tiers.size();
            tiers.add(tier);

            Image plate = new Image(ui.image(PACK, "row"));
            plate.setTouchable(Touchable.disabled);
            place(plate, "row" + row);

            Label sum = new GlowLabel(OpenServerText.recharge(tier.min()), ui.skin(), "beige");
            sum.setAlignment(Align.center);
            float flashTop = flashTop("row" + row);
            // The label's top is the plate's top plus rowCentre, which centres the 20-px label
            // vertically in the plate.
            put(sum, SUM_X, flashTop + rowCentre(), SUM_WIDTH, SUM_HEIGHT);

            addRewards(ui, gameData, tier, row);

            // The id is copied to a final local so that the lambda claims the tier this button was
            // built for.
            final int id = tier.id();
            String element = "btn" + row;
            PackButton claim = new PackButton(ui, PACK, "take", layout.sprite("take").frames(),
                    false, () -> openServer.claimRecharge(id));
            claim.setBounds(Math.round(layout.x(element)), Math.round(layout.y(element)),
                    layout.width(element), layout.height(element));
            claim.setGrayShader(gray);
            claims.add(claim);
            addActor(claim);
        }
    }

    private float rowCentre() {
        // Every row is centred using row0's height. For example, a 60-px plate gives (60 − 20) ×
        // 0.5 = 20 px down from its top.
        return (layout.height("row0") - SUM_HEIGHT) * 0.5f;
    }

    /** Верхний край элемента в координатах с началом сверху. */
    private float flashTop(String element) {
        // Layout y counts from the bottom. For example, a window height of 400, an element y of
        // 300 and a height of 60 give a top of 40.
        return getHeight() - layout.y(element) - layout.height(element);
    }

    private void addRewards(UiSkin ui, GameDataRepository gameData, RechargeTier tier, int row) {
        int[] reward = tier.reward();
        // Cells sit on a fixed grid, not on the layout. Row 2, cell 3 lands at x 155 + 3·50 = 305
        // and top 132 + 2·65 = 262.
        float top = CELLS_TOP + row * CELLS_STEP;
        // reward holds pairs of item id and count. At most six pairs are shown, and a trailing
        // unpaired value is ignored; for example, a length of 5 shows two cells.
        for (int i = 0; i < CELLS && i * 2 + 1 < reward.length; i++) {
            ItemConfig item = gameData.item(reward[i * 2]);
            // An unknown item id leaves its grid slot empty; the cells after it keep their
            // positions.
            if (item == null) continue;
            ItemCell cell = new ItemCell(ui, gameData);
            cell.show(item, reward[i * 2 + 1]);
            put(cell, CELLS_X + i * CELL_STEP, top, 46f, 46f);
        }
    }

    /** Перерисовать суммарную сумму и серость кнопок готовых рядов. */
    public void showState(RechargeGiftState state) {
        total.setText(OpenServerText.totalGold(state.totalGold()));
        for (int row = 0; row < claims.size(); row++) {
            // A button is gray when its tier is not ready. setGray also runs for ready rows, so a
            // row that has become ready loses its gray.
            claims.get(row).setGray(!state.ready(tiers.get(row).id()));
        }
    }
}
