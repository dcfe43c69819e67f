/*
 * Builds the main window of this mode from the worldSportMain layout pack and keeps it in step
 * with a GmgState snapshot. The constructor adds background pictures, the rank reward panel,
 * labels, buttons, the prize table and five rival cards in that order, which is also their drawing
 * order. refresh copies a snapshot into labels, button visibility and cards. act counts down a
 * click pause shared by the buttons and redraws the cooldown and prize timers from the stored
 * state every frame. Button actions go to GmgUseCase, and buying an attempt or clearing the
 * cooldown is first put to the confirm dialog.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgRewardTable;
import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.service.GmgPlan;

// главное окно гмг: позиция игрока, попытки и таймеры, награды за ранг, таблица призов
// и пять карточек соперников на пьедесталах. отсюда же открываются рейтинг и магазин
public final class GmgMainScreen extends PackWindow implements Disposable {

    // пакет ресурсов и разметки окна
    private static final String PACK = "worldSportMain";

    // пьедесталов соперников ровно пять (diban0..diban4) — под каждый своя карточка
    private static final int RIVALS = 5;

    // пауза после нажатия, чтобы повторный клик не отправил второй запрос; у забора награды дольше
    private static final float GATE = 0.7f;
    private static final float GATE_CLAIM = 1.5f;

    // смещение точки стойки карточки от левого верхнего угла пьедестала diban
    private static final float STAND_X = 86f;
    private static final float STAND_Y = 78f;

    private final GmgUseCase gmg;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final List<GmgRivalCard> cards = new ArrayList<>();

    private final GlowLabel playerName;
    private final GlowLabel playerRank;
    private final GlowLabel credits;
    private final GlowLabel attempts;
    private final GlowLabel cooldown;
    private final GlowLabel prizeLeft;
    private final GlowLabel rewardRank;
    private final PackButton buyTimes;
    private final PackButton clearCooldown;
    private final PackButton claim;
    private final Image claimed;
    private final GmgPrizeTablePanel prizes;

    private final GmgRankRewardPanel rewards;
    /**
     * Starts as an empty GmgState so that act and tick have a state to read before the first
     * refresh.
     */
    private GmgState state = new GmgState();
    /**
     * Last texts written to the two timer labels; they start empty so the first tick sets both
     * labels.
     */
    private String cooldownText = "";
    private String prizeText = "";
    /**
     * Seconds left of the click pause shared by the gated buttons and the claim button; zero means
     * clicks are accepted.
     */
    private float gate;

    public GmgMainScreen(UiSkin ui, GmgUseCase gmg, GameDataRepository gameData, AssetSource assets,
            ConfirmWindow.Ask confirm, Runnable onTown) {
        super(ui, PACK, null);
        this.gmg = gmg;
        this.gameData = gameData;
        this.confirm = confirm;

        picture("decor");
        picture("prizePanel");
        picture("rankPanel");
        picture("playerPanel");
        picture("timesPanel");
        // Slots 0 to 4 use layout elements diban0 to diban4 but atlas regions diban1 to diban5.
        for (int slot = 0; slot < RIVALS; slot++) {
            picture("diban" + slot, "diban" + (slot + 1));
        }

        rewards = new GmgRankRewardPanel(ui, gameData, layout);
        addActor(rewards);

        playerName = label("actorNameTxt", Align.center);
        playerRank = label("myRankTxt", Align.center);
        credits = label("actorScoreTxt", Align.center);
        attempts = label("numTxt", Align.center);
        cooldown = label("timeTxt", Align.center);
        prizeLeft = label("lastTimeTxt", Align.center);
        rewardRank = label("actorRankTxt", Align.center);

        // The close button runs onTown directly, without the click pause.
        addActor(new PackButton(ui, PACK, layout, "closeBtn", false, onTown));
        addActor(new PackButton(ui, PACK, layout, "rankBtn", false, () -> gated(gmg::openRank)));
        addActor(new PackButton(ui, PACK, layout, "shopBtn", false, () -> gated(gmg::openShop)));

        // видимость кнопки докупки попыток задаётся в refresh по GmgPlan.canBuyTimes
        buyTimes = new PackButton(ui, PACK, layout, "addBtn", false, () -> gated(this::askBuyTimes));
        addActor(buyTimes);

        clearCooldown = new PackButton(ui, PACK, layout, "cleanTimeBtn", false,
                () -> gated(this::askClearCooldown));
        addActor(clearCooldown);

        // отметка о полученной награде — видна вместо кнопки забора, когда награды нет
        claimed = new Image(ui.image(PACK, "overRewMc"));
        claimed.setBounds(layout.x("overRewMc"), layout.y("overRewMc"), layout.width("overRewMc"),
                layout.height("overRewMc"));
        claimed.setTouchable(Touchable.disabled);
        addActor(claimed);

        // The claim button does its own check instead of using gated so it can set the longer
        // 1.5-second pause. Both paths read and write the same gate field, so a claim also blocks
        // the other buttons for that time, and the other way round.
        claim = new PackButton(ui, PACK, layout, "rewardBtn", false, () -> {
            if (gate > 0f) {
                return;
            }
            gate = GATE_CLAIM;
            gmg.openReward();
        });
        addActor(claim);

        // The table gets its left edge, its top edge measured down from the window top, and the
        // window height.
        prizes = new GmgPrizeTablePanel(ui, gameData, layout.x("prizeTable"),
                flashTop("prizeTable"), getHeight());
        addActor(prizes);
        // прозрачная зона myRewMc по клику раскрывает или скрывает таблицу призов
        Actor bag = new Actor();
        bag.setBounds(layout.x("myRewMc"), layout.y("myRewMc"), layout.width("myRewMc"),
                layout.height("myRewMc"));
        bag.setTouchable(Touchable.enabled);
        bag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                togglePrizes();
            }
        });
        addActor(bag);

        // карточки ставятся над пьедесталами diban; верх пьедестала переводится из flash-координат
        // в координаты сцены
        for (int slot = 0; slot < RIVALS; slot++) {
            GmgRivalCard card = new GmgRivalCard(ui, PACK, assets, gameData,
                    r -> gated(() -> gmg.openTeams(r.actorId())), r -> gated(() -> gmg.openOpponent(r.actorId())));
            String pedestal = "diban" + slot;
            float baseX = layout.x(pedestal);
            float baseTop = flashTop(pedestal);
            // left = baseX + 86 - 85, one pixel right of the pedestal's left edge. top is measured
            // downward from the window top and is turned back into a scene y by taking it and 204
            // away from the height. Example: window height 600, pedestal y 100 and height 50 give
            // baseTop 450, top 342 and card y 600 - 342 - 204 = 54, which is the pedestal's y plus
            // its height minus 96.
            float left = baseX + STAND_X - 85f;
            float top = baseTop + STAND_Y - 186f;
            card.setPosition(left, getHeight() - top - 204f);
            // Cards start hidden until refresh supplies rivals.
            card.hideRival();
            cards.add(card);
            addActor(card);
        }
    }

    /**
     * Turns an element's bottom-up y into the distance from the window top to the element's top
     * edge; window height 600, y 100 and height 50 give 450.
     */
    private float flashTop(String element) {
        return getHeight() - layout.y(element) - layout.height(element);
    }

    private void picture(String element) {
        picture(element, element);
    }

    // картинка из атласа окна на месте элемента разметки
    private void picture(String element, String region) {
        Image img = new Image(ui.image(PACK, region));
        img.setBounds(layout.x(element), layout.y(element), layout.width(element), layout.height(element));
        img.setTouchable(Touchable.disabled);
        addActor(img);
    }

    private GlowLabel label(String element, int align) {
        // The text stays empty until refresh or showParty fills it.
        GlowLabel l = new GlowLabel("", ui.skin(), "default");
        l.setAlignment(align);
        l.setTouchable(Touchable.disabled);
        place(l, element);
        return l;
    }

    // после нажатия короткая пауза, чтобы двойное нажатие не слало второй запрос; снимается в act
    private void gated(Runnable action) {
        // While the pause runs, the action is dropped, not queued.
        if (gate > 0f) {
            return;
        }
        gate = GATE;
        action.run();
    }

    public void refresh(GmgState snapshot) {
        this.state = snapshot;
        playerRank.setText(String.valueOf(state.place()));
        rewardRank.setText(String.valueOf(state.place()));
        credits.setText(String.valueOf(state.credits()));
        attempts.setText(state.timesLeft() + "/" + state.maxTimes());

        buyTimes.setVisible(GmgPlan.canBuyTimes(state));
        // When a rank reward is ready the claim button shows; otherwise the claimed mark takes its
        // place, so exactly one of the two is visible.
        boolean ready = state.rankReward();
        claim.setVisible(ready);
        claimed.setVisible(!ready);

        // карточки без соперника скрываются
        List<GmgRival> rivals = state.rivals();
        // The loop runs over the five cards, not over the rivals: rivals past the fifth are not
        // shown and cards without a rival are hidden. A beaten rival keeps its card but cannot be
        // challenged.
        for (int slot = 0; slot < cards.size(); slot++) {
            if (slot < rivals.size()) {
                cards.get(slot).show(rivals.get(slot));
                cards.get(slot).setChallengeEnabled(!rivals.get(slot).beaten());
            } else {
                cards.get(slot).hideRival();
            }
        }
        // Running tick here updates both timers and the clear-cooldown button from the new
        // snapshot at once instead of on the next act.
        tick();
    }

    // имя игрока берётся из записи своего участника
    public void showParty(List<Partner> team) {
        // Only the first entry marked self sets the name; with no such entry the label keeps its
        // previous text.
        for (int i = 0; i < team.size(); i++) {
            if (team.get(i).self()) {
                playerName.setText(team.get(i).name());
                return;
            }
        }
    }

    // открытая таблица призов обновляется вместе с панелью наград за ранг
    public void showRewardTable(GmgRewardTable table) {
        rewards.show(table, gameData);
        // A closed table is not filled here; togglePrizes fetches a fresh table from gmg when it
        // is opened.
        if (prizes.isVisible()) {
            prizes.show(table, state.place());
        }
    }

    private void togglePrizes() {
        if (prizes.isVisible()) {
            prizes.setVisible(false);
            return;
        }
        // toFront raises the table above the rival cards, which were added after it and would
        // otherwise be drawn over it.
        prizes.show(gmg.rewardTable(), state.place());
        prizes.toFront();
    }

    private void askBuyTimes() {
        // The price comes from the stored snapshot at the moment of asking, and gmg::buyTimes is
        // handed over as the action to confirm.
        confirm.ask("Купить ещё одну попытку за " + state.nextBuyCost() + " золота?", gmg::buyTimes);
    }

    private void askClearCooldown() {
        confirm.ask("Снять откат за " + state.clearCost() + " золота?", gmg::clearCooldown);
    }

    // отсчёт паузы кнопок и обновление обоих таймеров
    @Override
    public void act(float delta) {
        super.act(delta);
        // Example: with gate 0.7 and frames of 0.016 seconds the pause ends after 44 frames; the
        // clamp keeps gate from going below zero.
        if (gate > 0f) {
            gate -= delta;
            if (gate < 0f) {
                gate = 0f;
            }
        }
        tick();
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Once the cooldown end has passed, the label shows timer(0) instead of a negative time.
        String left = state.cooldownUntil() > now ? GmgPlan.timer(state.cooldownUntil() - now) : GmgPlan.timer(0);
        // A label is set only when its text changes, so the same text is not written again each
        // frame.
        if (!left.equals(cooldownText)) {
            cooldownText = left;
            cooldown.setText(left);
        }
        // The clear-cooldown button shows only while a cooldown is running.
        clearCooldown.setVisible(state.cooldownUntil() > now);

        // The prize timer is clamped the same way, so a passed end time shows timer(0).
        long over = state.prizeUntil() > now ? state.prizeUntil() - now : 0;
        String over1 = GmgPlan.timer(over);
        if (!over1.equals(prizeText)) {
            prizeText = over1;
            prizeLeft.setText(over1);
        }
    }

    @Override
    public void dispose() {
        // Only the cards are disposed here.
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).dispose();
        }
    }
}
