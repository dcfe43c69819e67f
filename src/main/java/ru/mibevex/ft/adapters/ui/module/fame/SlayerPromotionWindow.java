/*
 * Runs a promotion window in which the player picks a partner from a list, compares its current
 * and next form, and asks for a promotion. Partners, bags and player stats arrive through
 * showParty, showBag and showStats, and the list's selection arrives through select. Each of these
 * stores its snapshot and calls refresh, which rebuilds every widget from shownForm(). The look
 * and back buttons switch the previewing flag, so the two stat panels show either the selected
 * form or the form after it. Promote checks the request with PromotionPlan.refusal and either
 * shows the reason through the alert consumer or calls PromotionUseCase.promote. dispose frees the
 * gray shader and the avatar.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.chat.ChatFaces;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTarget;
import ru.mibevex.ft.adapters.ui.module.forge.TargetList;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.module.party.RoleRank;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PromotionUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RolePromotion;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.PromotionPlan;

/**
 * Disposable because the window owns a shader and an avatar actor, and both must be released by
 * whoever closes it.
 */
public final class SlayerPromotionWindow extends PackWindow implements Disposable {

    /**
     * Atlas and layout pack name, used for the window's own elements and for the rank backgrounds.
     */
    public static final String PACK = "slayersPromotion";

    /** Центры плашек ранга: текущая, следующая и максимальная. */
    private static final float MAX_BADGE_X = 524f;
    /**
     * X centres are in window coordinates and BADGE_Y is measured down from the top of the window;
     * badge() turns it into a bottom-up position.
     */
    private static final float WILL_BADGE_X = 434f;
    private static final float NOW_BADGE_X = 272f;
    private static final float BADGE_Y      = 110f;
    /** Нижние плашки ранга. */
    private static final float NOW_BOTTOM_X  = 240f;
    private static final float WILL_BOTTOM_X = 317f;
    private static final float BOTTOM_BADGE_Y = 400f;
    /**
     * Moves the next-rank caption right by this many pixels after picture() has placed it from the
     * layout.
     */
    private static final float WILL_CAPTION_SHIFT = 16f;
    private static final String NO_PARTNERS = "Напарников нет";

    private static final float CLOSE_X = 656f;
    private static final float CLOSE_Y = 27f;

    private static final float FIGURE_X = 184f;
    private static final float FIGURE_Y = 145f;
    /**
     * Top edge of each panel's skill cell, measured from the top of the window like the layout
     * coordinates; StatsPanel turns it into a position inside the panel.
     */
    private static final float NOW_SKILL_Y = 179f;
    private static final float NAME_X = 184.5f;
    private static final float FIGURE_WIDTH = 187f;
    private static final float FIGURE_HEIGHT = 275f;
    private static final float AVATAR_HEIGHT = 223f;
    private static final float NAME_Y = 162.95f;
    private static final float NAME_WIDTH    = 187f;
    private static final float NAME_HEIGHT   = 19.05f;
    private static final float LEVEL_X = 212f;
    private static final float LEVEL_Y = 460.75f;
    private static final float LEVEL_WIDTH  = 64.95f;
    private static final float LEVEL_HEIGHT = 17.3500004f;
    private static final float VIP_X = 316.5f;
    private static final float VIP_Y = 463.75f;
    private static final float ITEM_X = 386f;
    private static final float ITEM_Y = 457f;
    private static final float SKILL_X = 490f;
    private static final float NEXT_SKILL_Y = 315f;
    /**
     * Side of the square used for the item cell and for each skill cell; the skill icon sits
     * SKILL_INSET inside it on every side.
     */
    private static final float SKILL_SIZE = 46f;
    private static final float SKILL_INSET = 3f;
    private static final float LIST_X = 26f;
    private static final float LIST_Y = 136f;
    private static final float LIST_WIDTH  = 151f;
    private static final float LIST_HEIGHT = 372f;

    /** Нижняя кромка панели, за которую описание навыка не выходит. */
    private static final float PLATE_BOTTOM = 131f;
    /** Высота метки описания навыка. */
    private static final float TEXT_ROOM = 128f;
    /** Подъём первой строки описания. */
    private static final float FIRST_LINE_LIFT = 6f;

    /**
     * Green marks a requirement that is met, red one that is not; used for the level label and for
     * the item count.
     */
    private static final Color ENOUGH = new Color(0f, 1f, 0f, 1f);
    private static final Color SHORT  = new Color(1f, 0f, 0f, 1f);
    /** Метки значений характеристик в панелях пака. */
    private static final String[] VALUE_LABELS = {
            "moliTxt", "jingshenTxt", "minjieTxt", "gongjiliTxt", "fangyuliTxt", "suduTxt", "shanbiTxt"
    };

    /**
     * Item and avatar configs, looked up while drawing.
     */
    private final GameDataRepository gameData;
    private final PromotionUseCase   promotion;
    private final Panels             panels;
    /**
     * Receives the text of every refusal shown to the player.
     */
    private final Consumer<String> alert;

    /** Шейдер для серых кнопок. */
    private final ShaderProgram gray;

    private final AvatarActor avatar;
    /**
     * Set after the first missing rank-background log, so the message is not repeated on every
     * refresh.
     */
    private boolean           backgroundLogged;
    private final StatsPanel  nowPanel;
    private final StatsPanel  nextPanel;
    private final Image       maxTip;
    private final PackButton  look;
    private final PackButton  back;
    private final PackButton  promote;
    private final Label    levelLabel;
    private final Image    willCaption;
    private final Image    unOpen;
    private final Label    name;
    private final Image    rankBackground = new Image();
    private final Image    arrow;
    private final ItemCell itemCell;
    private final Group    vipBadge = new Group();
    private final Image    nowBadge   = badgeImage();
    private final Image    willBadge  = badgeImage();
    private final Image    maxBadge   = badgeImage();
    private final Image    nowBottom  = badgeImage();
    private final Image    willBottom = badgeImage();
    private final TargetList list;

    /**
     * Promotion tables built once from gameData in the constructor, then passed to every
     * PromotionPlan call.
     */
    private final PromotionPlan.Tables tables;
    /**
     * Bag snapshot of type 0; together with store it gives the item count for the requirement
     * check.
     */
    private Bag        bag;
    /**
     * Bag snapshot of type 1, counted together with bag.
     */
    private Bag        store;
    private PlayerStats              stats;
    /**
     * Only the candidates returned by PromotionPlan.candidates; selectedPartner searches this
     * list.
     */
    private List<Partner>            partners = Partner.none();
    /** Маг, чью форму показывают панели; {@code -1} — никто не выбран. */
    private int selectedRole         = -1;
    /**
     * True while the panels show the next form instead of the selected one; promote refuses while
     * it is set, and shownForm clears it when no next form exists.
     */
    private boolean                  previewing;

    public SlayerPromotionWindow(
            UiSkin ui,
            PromotionUseCase promotion,
            GameDataRepository gameData,
            AssetSource assets,
            Consumer<String> alert,
            Panels panels,
            Runnable onClose
    ) {
        super(ui, PACK, onClose);
        this.gameData  = gameData;
        // Built before any widget, because refresh at the end of the constructor already reads
        // tables.
        this.tables    = PromotionPlan.tablesOf(gameData);
        this.promotion = promotion;
        this.panels    = panels;
        this.alert     = alert;
        this.gray      = GrayImage.loadShader();

        this.avatar    = new AvatarActor(assets);
        this.nowPanel  = new StatsPanel("nowPanel",  "",  "skillFeng",  NOW_SKILL_Y);
        this.nextPanel = new StatsPanel("nextPanel", "1", "skillFeng1", NEXT_SKILL_Y);
        this.maxTip = picture("maxLvTipMc");

        this.look = add(new PackButton(ui, PACK, layout, "lookBtn",    false, this::peek));
        this.look.setGrayShader(gray);
        // Back only leaves preview mode; refresh then shows the selected form again.
        this.back = add(new PackButton(ui, PACK, layout, "backBtn",    false, () -> {
            previewing = false;
            refresh();
        }));
        this.promote = add(new PackButton(ui, PACK, layout, "promotion", false, this::promote));
        this.promote.setGrayShader(gray);
        // The lambda reads this.panels when clicked, so it works even though the field was
        // assigned above.
        add(new PackButton(ui, PACK, layout, "buyvipBtn", false, () -> this.panels.openVip()));
        // Tabs are added after the action buttons, so they sit above them in draw order.
        addTabs();

        this.levelLabel = label("default", LEVEL_X, LEVEL_Y, LEVEL_WIDTH, LEVEL_HEIGHT);
        picture("nowLvMc");
        this.willCaption = picture("willLvMc");
        // The caption is placed from the layout first and then shifted, so the shift adds to the
        // layout offset.
        this.willCaption.moveBy(WILL_CAPTION_SHIFT, 0f);
        this.unOpen = picture("unOpenBtn");

        addClose(CLOSE_X, CLOSE_Y);

        // Подложка ранга под фигурой мага.
        rankBackground.setTouchable(Touchable.disabled);
        // The background goes in before the avatar, so the avatar draws on top of it; both ignore
        // touch so clicks pass through to what lies under them.
        put(rankBackground, FIGURE_X, FIGURE_Y, FIGURE_WIDTH, FIGURE_HEIGHT);
        avatar.setTouchable(Touchable.disabled);
        put(avatar, FIGURE_X, FIGURE_Y, FIGURE_WIDTH, AVATAR_HEIGHT);
        this.name = label("titleWhite", NAME_X, NAME_Y, NAME_WIDTH, NAME_HEIGHT);
        // Длинное имя обрезается троеточием.
        name.setEllipsis(true);
        arrow = picture("arrowMc");

        itemCell = new ItemCell(ui, gameData);
        // Clicking the requirement item opens the shop through Panels.
        itemCell.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SlayerPromotionWindow.this.panels.showShop();
            }
        });
        put(itemCell, ITEM_X, ITEM_Y, SKILL_SIZE, SKILL_SIZE);

        // Badges are created hidden and without size; badge() gives them a drawable and bounds
        // when they are first shown.
        addActor(nowBadge);
        addActor(willBadge);
        addActor(maxBadge);
        addActor(nowBottom);
        addActor(willBottom);
        vipBadge.setTouchable(Touchable.disabled);
        // The VIP group has zero size; showVip hangs its images below this point.
        put(vipBadge, VIP_X, VIP_Y, 0f, 0f);

        this.list = new TargetList(ui, new TargetList.Listener() {
            @Override
            public void onTarget(ForgeTarget target) {
                // A null target means nothing is selected; it maps to -1, which selectedPartner
                // never matches unless a partner has that role id.
                select(target == null ? -1 : target.roleId());
            }
        }, false, LIST_WIDTH, LIST_HEIGHT, gameData);
        list.setEmptyText(NO_PARTNERS);
        put(list, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        // The first refresh runs only after every actor exists, because refresh and showNobody
        // touch all of them.
        refresh();
    }

    public void showParty(List<Partner> party) {
        // The window keeps the filtered candidates, not the raw party, so selection and promotion
        // only see partners that PromotionPlan allows.
        partners = PromotionPlan.candidates(party);
        List<ForgeTarget> targets = new ArrayList<>();
        for (Partner partner : partners) {
            targets.add(ForgeTarget.of(partner, PartnerPlaque.displayName(partner)));
        }
        // The current role is handed to the list before the new targets are shown, so the list can
        // keep the player's choice across party updates.
        if (selectedRole >= 0) {
            list.prefer(selectedRole);
        }
        // Passes an empty second list and 0 with every call.
        list.show(targets, new ArrayList<>(), 0);
    }

    public void showBag(Bag snapshot) {
        // A null snapshot is ignored and triggers no redraw.
        if (snapshot == null) {
            return;
        }
        // Type 0 goes to bag and type 1 to store; any other type returns early, so unrelated bags
        // cause no refresh.
        if (snapshot.type() == 0) {
            bag = snapshot;
        } else if (snapshot.type() == 1) {
            store = snapshot;
        } else {
            return; // прочие сумки окну не нужны
        }
        refresh();
    }

    /**
     * A null snapshot is stored as-is; vip() then treats the VIP level as 0.
     */
    public void showStats(PlayerStats snapshot) {
        stats = snapshot;
        refresh();
    }
    private void select(int roleId) {
        // Choosing another partner leaves preview mode, while choosing the same role again keeps
        // the preview.
        if (roleId != selectedRole) {
            previewing = false;
        }
        selectedRole = roleId;
        refresh();
    }

    /** Показывает следующую форму выбранного мага, если на неё можно посмотреть. */
    private void peek() {
        PromotionPlan.Form form = shownForm();
        // No-op when nothing is selected or the plan does not allow a look at the next form; the
        // look button is grayed in the same case by refresh.
        if (form == null || !PromotionPlan.canPeek(form, tables)) {
            return;
        }
        previewing = true;
        refresh();
    }

    private void promote() {
        Partner partner = selectedPartner();
        // With no partner selected nothing happens; the button is already gray in that state.
        if (partner == null) {
            return;
        }
        // While previewing, the panels show the next form, so the request is refused with a hint
        // to press Back first.
        if (previewing) {
            alert.accept("Это следующая форма мага. Нажмите «Назад», чтобы повысить его.");
            return;
        }
        // Always rebuilds the form from the partner instead of using shownForm, so the check uses
        // the real current form.
        PromotionPlan.Form form = PromotionPlan.of(partner, tables);
        RolePromotion row = tables.rolePromotion(form.mageId());
        // A missing table row counts as 0 owned items; owned adds items from bag and store, so
        // having 2 in the bag and 1 in the store against itemNum 3 passes the item check.
        int owned = row == null ? 0 : PromotionPlan.owned(row.itemId(), bag, store);
        PromotionPlan.Refusal refusal = PromotionPlan.refusal(form, tables, vip(), owned);
        // Any refusal other than NONE stops here, so the use case is called only after every check
        // passes.
        if (refusal != PromotionPlan.Refusal.NONE) {
            alert.accept(reason(refusal, form, row, owned));
            return;
        }
        promotion.promote(form.roleId());
    }

    /**
     * Builds the alert text for each refusal; LEVEL, VIP and ITEMS read their limits from the
     * table row, so the refusal logic must only return them when that row exists.
     */
    private String reason(PromotionPlan.Refusal refusal, PromotionPlan.Form form, RolePromotion row, int owned) {
        return switch (refusal) {
            case MAXED -> "Маг достиг максимального ранга";
            case CLOSED -> "Повышение в следующую форму пока закрыто";
            case LEVEL -> "Нужен " + row.limitLevel() + " уровень мага, сейчас " + form.level();
            case VIP -> "Нужен VIP " + row.limitVip() + ", сейчас VIP " + vip();
            case ITEMS -> {
                ItemConfig item = gameData.item(row.itemId());
                // A missing item config leaves only the counts, for example "… 1 из 3".
                yield "Не хватает предметов: " + (item == null ? "" : item.name() + " ") + owned + " из " + row.itemNum();
            }
            // NONE and any other value give an empty message.
            default -> "";
        };
    }

    // ── отрисовка ─────────────────────────────────────────────────────────────

    private void refresh() {
        // Everything below depends on this form; with no selected partner, showNobody resets every
        // widget and returns.
        PromotionPlan.Form form = shownForm();
        if (form == null) {
            showNobody();
            return;
        }
        look.setVisible(!previewing);
        back.setVisible(previewing);
        // Look is grayed when there is nothing to peek at, using the same test as peek() and
        // shownForm().
        look.setGray(!PromotionPlan.canPeek(form, tables));

        // advances is true when the form has a next step; the else branch handles a last form.
        boolean advances = PromotionPlan.advances(form, tables);
        RolePromotion row = tables.rolePromotion(form.mageId());
        if (advances) {
            showRequirements(form, row);
            RolePromotion next = PromotionPlan.nextRole(form, tables);
            // Повышение до ранга 10 и выше закрыто — вместо кнопки показывается unOpenBtn.
            boolean open = PromotionPlan.rank(next.role(), tables) < 10;
            promote.setVisible(open);
            // Reset to colored, because an earlier last-form refresh may have grayed it.
            promote.setGray(false);
            unOpen.setVisible(!open);
            nextPanel.setVisible(true);
            maxTip.setVisible(false);
            showBadges(form, next);
        } else {
            // Форма последняя: требований нет, кнопка повышения серая.
            levelLabel.setText("");
            vipBadge.setVisible(false);
            itemCell.show(null, 0);
            promote.setVisible(true);
            promote.setGray(true);
            unOpen.setVisible(false);
            nextPanel.setVisible(false);
            maxTip.setVisible(true);
            // Only the current badges are placed; the next and max badges are hidden, so only one
            // rank shows.
            badge(nowBadge, form.postLevel(), NOW_BADGE_X, BADGE_Y);
            badge(nowBottom, form.postLevel(), NOW_BOTTOM_X, BOTTOM_BADGE_Y);
            willBadge.setVisible(false);
            willBottom.setVisible(false);
            maxBadge.setVisible(false);
            willCaption.setVisible(false);
            arrow.setVisible(false);
        }

        nowPanel.setVisible(true);
        // The current panel always shows; the next panel is filled only when a next form exists.
        nowPanel.show(form);
        if (advances) {
            nextPanel.show(PromotionPlan.next(form, tables));
        }
        showFigure(form);
    }

    private void showNobody() {
        // Clears preview so that a later selection starts on the real form.
        previewing = false;
        look.setVisible(false);
        back.setVisible(false);
        nowPanel.setVisible(false);
        nextPanel.setVisible(false);
        maxTip.setVisible(false);
        // Promote stays visible but gray in the empty state, while unOpenBtn is hidden.
        promote.setVisible(true);
        promote.setGray(true);
        unOpen.setVisible(false);
        levelLabel.setText("");
        vipBadge.setVisible(false);
        itemCell.show(null, 0);
        nowBadge.setVisible(false);
        willBadge.setVisible(false);
        maxBadge.setVisible(false);
        nowBottom.setVisible(false);
        willBottom.setVisible(false);
        willCaption.setVisible(false);
        arrow.setVisible(false);
        rankBackground.setVisible(false);
        avatar.hide();
        name.setText("");
    }

    private void showRequirements(PromotionPlan.Form form, RolePromotion row) {
        // Level text turns green when form.level() is at least limitLevel and red otherwise; for
        // example, level 40 against a limit of 45 shows 45 in red.
        levelLabel.setText(String.valueOf(row.limitLevel()));
        levelLabel.setColor(form.level() >= row.limitLevel() ? ENOUGH : SHORT);
        showVip(row.limitVip());
        // An item id of 0 or less shows an empty cell, but the count and color are still set from
        // itemNum.
        itemCell.show(row.itemId() > 0 ? gameData.item(row.itemId()) : null, row.itemNum());
        itemCell.setCountColor(PromotionPlan.owned(row.itemId(), bag, store) >= row.itemNum() ? ENOUGH : SHORT);
    }

    /** Плашки текущего, следующего и максимального ранга. */
    private void showBadges(PromotionPlan.Form form, RolePromotion next) {
        badge(nowBadge, form.postLevel(), NOW_BADGE_X, BADGE_Y);
        badge(nowBottom, form.postLevel(), NOW_BOTTOM_X, BOTTOM_BADGE_Y);
        // Rank after promotion; 9 is the highest rank drawn with its own badge.
        int will = PromotionPlan.rank(next.role(), tables);
        boolean known = will <= 9;
        // Above 9 the next badge repeats the current rank, and the bottom next badge and the arrow
        // are hidden.
        badge(willBadge, known ? will : form.postLevel(), WILL_BADGE_X, BADGE_Y);
        if (known) {
            badge(willBottom, will, WILL_BOTTOM_X, BOTTOM_BADGE_Y);
        } else {
            willBottom.setVisible(false);
        }
        arrow.setVisible(known);
        // The max badge is capped at 9 so it never asks for a badge above the shown range.
        badge(maxBadge, Math.min(PromotionPlan.maxRank(form.mageId(), tables), 9), MAX_BADGE_X, BADGE_Y);
        willCaption.setVisible(true);
    }

    private void showFigure(PromotionPlan.Form form) {
        name.setText(form.name());

        // A null drawable, meaning no background exists for this level, hides the image instead of
        // drawing an empty one.
        Drawable background = rankBackground(form.postLevel());
        rankBackground.setDrawable(background);
        rankBackground.setVisible(background != null);

        // Role to avatar id to avatar config; a missing config hides the figure and leaves the
        // name shown.
        int avatarId = gameData.avatarIdOfRole(form.mageId());
        AvatarConfig avatarConfig = gameData.avatar(avatarId);
        if (avatarConfig == null) {
            avatar.hide();
        } else {
            avatar.show(avatarConfig.idle());
        }
    }

    /** Подложка ранга из пака окна; {@code null}, если её нет. */
    private Drawable rankBackground(int level) {
        int id = gameData.rankBackground(level);
        // Id 0 means the level has no background.
        if (id == 0) {
            return null;
        }
        try {
            return ui.image(PACK, "rankbg-" + id);
        } catch (IllegalStateException noPacket) {
            if (!backgroundLogged) {
                backgroundLogged = true;
                // Сообщение пишется один раз, дальше окно рисуется без подложки.
                Gdx.app.log("promotion", "подложки ранга " + level + " (" + id + ") нет в паке "
                                         + PACK + " — пересобери :tools:uiPack");
            }
            return null;
        }
    }

    private void showVip(int vip) {
        // Old images are removed first, so repeated refreshes do not stack VIP images.
        vipBadge.clearChildren();
        Image word = new Image(ui.image("common", ChatFaces.vipWordRegion(vip)));
        Image number = new Image(ui.image("common", ChatFaces.vipNumberRegion(vip)));
        // Both images use negative y, so they hang below the group's origin; the number starts
        // where the word ends, giving one line of word plus digit.
        word.setBounds(0f, -word.getPrefHeight(), word.getPrefWidth(), word.getPrefHeight());
        number.setBounds(word.getPrefWidth(), -number.getPrefHeight(), number.getPrefWidth(), number.getPrefHeight());
        vipBadge.addActor(word);
        vipBadge.addActor(number);
        vipBadge.setVisible(true);
    }

    /** Ставит плашку ранга {@code fame_*} центром в заданную точку. */
    private void badge(Image image, int position, float centerX, float centerY) {
        // PromotionPlan.badge maps the position to a badge index; 0 selects fame_F, any other
        // value a letter from RoleRank.
        int shown = PromotionPlan.badge(position);
        Drawable drawable = ui.image("common", shown == 0 ? "fame_F" : "fame_" + RoleRank.letter(shown));
        image.setDrawable(drawable);
        float width = drawable.getMinWidth();
        float height = drawable.getMinHeight();
        // Centres the natural-size drawable and turns the top-down centre into libGDX bottom-up y;
        // for example, in a window 540 tall a 30-pixel badge at centre y 110 gets y = 540 - 110 -
        // 15 = 415.
        image.setBounds(Math.round(centerX - width / 2f),
                Math.round(getHeight() - centerY - height / 2f),
                width, height);
        image.setVisible(true);
    }

    // ── вспомогательное ───────────────────────────────────────────────────────

    /** То, что сейчас лежит в панелях: форма кандидата или уже следующая, если она просматривается. */
    private PromotionPlan.Form shownForm() {
        Partner partner = selectedPartner();
        if (partner == null) {
            return null;
        }
        PromotionPlan.Form form = PromotionPlan.of(partner, tables);
        if (!previewing) {
            return form;
        }
        // next is looked up only when canPeek allows it; otherwise the preview falls back to the
        // current form.
        PromotionPlan.Form next = PromotionPlan.canPeek(form, tables) ? PromotionPlan.next(form, tables) : null;
        if (next == null) {
            // Следующей формы нет — просмотр выключается.
            previewing = false;
            return form;
        }
        return next;
    }

    private Partner selectedPartner() {
        // Linear search by role id; the first match wins if several partners share a role id.
        for (Partner partner : partners) {
            if (partner.roleId() == selectedRole) {
                return partner;
            }
        }
        return null;
    }

    private int vip() {
        // Without a stats snapshot the VIP level counts as 0, which affects both the VIP refusal
        // and its message.
        return stats == null ? 0 : stats.vip();
    }

    // ── вкладки ───────────────────────────────────────────────────────────────

    /** Три вкладки; своя остаётся отмеченной, соседние открывают другие панели. */
    private void addTabs() {
        // One-element array so the other tabs' lambdas can refer to the own tab, which is only
        // created after them.
        PackButton[] own = new PackButton[1];
        PackButton fame = add(new PackButton(ui, PACK, layout, "shengjieBtn", true, () -> {
            // Re-checks this window's tab before switching, so when the other panel opens, this
            // window's tab still shows as checked.
            own[0].setChecked(true);
            panels.showFame();
        }));
        own[0] = add(new PackButton(ui, PACK, layout, "shengzhiBtn", true, () -> {}));
        PackButton potential = add(new PackButton(ui, PACK, layout, "qianliBtn", true, () -> {
            own[0].setChecked(true);
            panels.showPotential();
        }));
        ButtonGroup<PackButton> group = new ButtonGroup<>();
        // Min and max of 1 keep exactly one tab checked inside the group at any time.
        group.setMinCheckCount(1);
        group.setMaxCheckCount(1);
        group.add(fame);
        group.add(own[0]);
        group.add(potential);
        // Checked after the group is set up, so the own tab starts selected.
        own[0].setChecked(true);
    }

    /**
     * Adds the button to the window and returns it, so it can be assigned in the same expression.
     */
    private PackButton add(PackButton button) {
        addActor(button);
        return button;
    }

    /** Картинка элемента пака на его месте в разметке. */
    private Image picture(String element) {
        UiLayout.Sprite sprite = layout.sprite(element);
        Image image = new Image(ui.image(PACK, element));
        image.setTouchable(Touchable.disabled);
        // Position is the layout point plus the sprite offset on x and minus it on y, rounded to
        // whole pixels; size comes from the sprite.
        image.setBounds(
                Math.round(layout.x(element) + sprite.offsetX()),
                Math.round(layout.y(element) - sprite.offsetY()),
                sprite.width(),
                sprite.height()
        );
        addActor(image);
        return image;
    }

    private static Image badgeImage() {
        Image image = new Image();
        image.setTouchable(Touchable.disabled);
        // Scaling.none draws the badge at its natural size; badge() sets the bounds to that size.
        image.setScaling(Scaling.none);
        image.setVisible(false);
        return image;
    }

    private Label label(String style, float x, float y, float width, float height) {
        Label label = new Label("", ui.skin(), style);
        // Text is centred horizontally and sits on the bottom of its box.
        label.setAlignment(Align.center | Align.bottom);
        label.setTouchable(Touchable.disabled);
        put(label, x, y, width, height);
        return label;
    }

    @Override
    public void dispose() {
        avatar.dispose();
        // The shader can be null, in which case only the avatar is disposed.
        if (gray != null) {
            gray.dispose();
        }
    }

    /** Сжимает пробелы и переводы строк в одиночные пробелы и убирает их по краям. */
    private static String oneLine(String text) {
        if (text != null && !text.isEmpty()) {
            StringBuilder out = new StringBuilder(text.length());
            boolean space = false;
            for (int i = 0; i < text.length(); i++) {
                char symbol = text.charAt(i);
                if (symbol != ' ' && symbol != '\t' && symbol != '\n' && symbol != '\r') {
                    // A pending space is written only before the next visible character, so runs
                    // of space, tab, CR and LF collapse to one space and trailing runs vanish; "
                    // a \n b  " becomes "a b".
                    if (space) {
                        out.append(' ');
                        space = false;
                    }
                    out.append(symbol);
                } else if (out.length() > 0) {
                    space = true;
                } else {
                    space = false;
                }
            }
            return out.toString();
        }
        // Null and empty input both give an empty string.
        return "";
    }

    /** Панель характеристик и врождённого навыка одной формы. */
    private final class StatsPanel extends Group {

        /**
         * One label per VALUE_LABELS entry, in the same order as the array from
         * PromotionPlan.stats.
         */
        private final Label[] values = new Label[VALUE_LABELS.length];

        private final Image skillIcon = new Image();
        private final Group skillCell = new Group();
        private final Label skillName;
        private final Label skillDesc;
        /** Печать поверх навыка; видна только когда навык запечатан. */
        private final Image seal;

        /**
         * element names the panel in the layout, suffix chooses its label set ("" for the current
         * panel, "1" for the next), sealPart names the seal image, and skillY is the cell's top in
         * window coordinates.
         */
        StatsPanel(String element, String suffix, String sealPart, float skillY) {
            UiLayout.Sprite sprite = layout.sprite(element);
            // Panel bounds come straight from the layout, with no sprite offset, unlike picture().
            setBounds(Math.round(layout.x(element)), Math.round(layout.y(element)), sprite.width(), sprite.height());
            // Only children receive touch, so the skill cell can show its tooltip while the rest
            // of the panel lets clicks through.
            setTouchable(Touchable.childrenOnly);

            Image background = new Image(ui.image(PACK, element));
            background.setBounds(0f, 0f, sprite.width(), sprite.height());
            background.setTouchable(Touchable.disabled);
            addActor(background);

            for (int index = 0; index < VALUE_LABELS.length; index++) {
                values[index] = field(sprite.label(VALUE_LABELS[index] + suffix), "default");
            }

            skillName = field(sprite.label("skilNameTxt" + suffix), "default");
            skillName.setAlignment(Align.bottomLeft);
            skillName.setEllipsis(true);
            skillDesc = description(sprite.label("skillDescTxt" + suffix));

            // The cell's x is turned into panel-relative coordinates by subtracting the panel's
            // layout x.
            float cellX = SKILL_X - layout.x(element);
            float cellTop = skillY - flashTop(element);
            // flashTop gives the panel's top edge in top-down window coordinates; the cell's top
            // offset inside the panel is then flipped into bottom-up y.
            skillCell.setBounds(Math.round(cellX), Math.round(sprite.height() - cellTop - SKILL_SIZE), SKILL_SIZE, SKILL_SIZE);
            skillCell.setTouchable(Touchable.enabled);

            Image slot = new Image(ui.image("common", "itembg"));
            slot.setBounds(0f, 0f, SKILL_SIZE, SKILL_SIZE);
            slot.setTouchable(Touchable.disabled);
            skillCell.addActor(slot);
            skillIcon.setScaling(Scaling.fit);
            skillIcon.setTouchable(Touchable.disabled);
            // The icon fits inside the slot with SKILL_INSET on each side, so 46 minus 2 times 3
            // gives a 40-pixel icon.
            skillIcon.setBounds(SKILL_INSET, SKILL_INSET, SKILL_SIZE - 2f * SKILL_INSET, SKILL_SIZE - 2f * SKILL_INSET);
            skillCell.addActor(skillIcon);
            addActor(skillCell);

            UiLayout.Part part = sprite.part(sealPart);
            seal = new Image(ui.image(PACK, sealPart));
            // Part coordinates are used unchanged inside the panel; the seal starts hidden.
            seal.setBounds(Math.round(part.x()), Math.round(part.y()), part.width(), part.height());
            seal.setTouchable(Touchable.disabled);
            seal.setVisible(false);
            addActor(seal);

            // The panel adds itself to the outer window, so the constructor only needs to create
            // it.
            SlayerPromotionWindow.this.addActor(this);
        }

        void show(PromotionPlan.Form form) {
            if (form == null) {
                // A null form shows zeros and clears the skill.
                for (Label label : values) {
                    label.setText("0");
                }
                showSkill(null, false);
                return;
            }
            // A sealed form shows the same placeholder word in every stat and in the skill name
            // and text.
            boolean sealed = PromotionPlan.sealed(form);
            int[] stats = PromotionPlan.stats(form.mageId(), tables);
            for (int index = 0; index < values.length; index++) {
                // stats is read by the same index as values, so it must hold at least
                // VALUE_LABELS.length entries.
                values[index].setText(sealed ? "Запечатанный" : String.valueOf(stats[index]));
            }
            showSkill(PromotionPlan.bornSkill(form, tables), sealed);
        }

        private void showSkill(SkillConfig config, boolean sealed) {
            // The seal shows only when there is a skill and it is sealed.
            seal.setVisible(config != null && sealed);
            if (config == null) {
                skillIcon.setDrawable(null);
                skillName.setText("");
                skillDesc.setText("");
                // tipOn records whether the tooltip listener is attached, so it is detached at
                // most once and never added twice.
                if (tipOn) {
                    HudTooltip.detach(skillCell, tip);
                    tipOn = false;
                }
                return;
            }
            // An empty icon name gives no icon instead of a lookup.
            skillIcon.setDrawable(config.icon().isEmpty() ? null : ui.icon("skill", config.icon()));
            skillName.setText(sealed ? "Запечатанный" : config.name());
            skillDesc.setText(sealed ? "Запечатанный" : oneLine(config.explain()));
            if (sealed) {
                if (tipOn) {
                    HudTooltip.detach(skillCell, tip);
                    tipOn = false;
                }
                return;
            }
            // The tooltip shows the skill name, a blank line, and the description on one line.
            HudTooltip.setText(tip, config.name() + "\n\n" + oneLine(config.explain()));
            if (!tipOn) {
                skillCell.addListener(tip);
                tipOn = true;
            }
        }

        private boolean tipOn;
        private final TextTooltip tip = HudTooltip.text(ui, "");

        private Label field(UiLayout.Label style, String skinStyle) {
            Label label = new Label("", ui.skin(), skinStyle);
            label.setColor(style.color());
            // Horizontal alignment comes from the layout and is always combined with bottom.
            label.setAlignment(style.align() | Align.bottom);
            label.setTouchable(Touchable.disabled);
            label.setBounds(Math.round(style.x()), Math.round(style.y()), style.width(), style.height());
            addActor(label);
            return label;
        }

        private Label description(UiLayout.Label style) {
            Label label = new Label("", ui.skin(), "default");
            label.setColor(style.color());
            label.setAlignment(Align.topLeft);
            label.setWrap(true);
            label.setEllipsis(false);
            label.setTouchable(Touchable.disabled);

            // Описание начинается со своей строки и обрезается нижней кромкой панели.
            float top = getHeight() - style.y() - style.height();
            // Room between the label top and the panel's bottom edge; the text is cut off where
            // the clip box ends.
            float height = PLATE_BOTTOM - top;
            // The label is TEXT_ROOM tall with its top FIRST_LINE_LIFT above the box; for example,
            // with a room of 91 it spans y -31 to 97 while the box shows 0 to 91.
            label.setBounds(0f, height - TEXT_ROOM + FIRST_LINE_LIFT, style.width(), TEXT_ROOM);

            ClipBox box = new ClipBox();
            box.setTouchable(Touchable.disabled);
            box.setBounds(Math.round(style.x()), Math.round(getHeight() - PLATE_BOTTOM), style.width(), height);
            box.addActor(label);
            addActor(box);
            return label;
        }

        private float flashTop(String element) {
            // Distance from the window top down to the element's top edge, derived from the window
            // height and the element's bottom-up y and height.
            return SlayerPromotionWindow.this.getHeight() - layout.y(element) - layout.height(element);
        }
    }

    /** Обрезает потомков по своим границам. */
    private static final class ClipBox extends Group {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushes first so that sprites queued before this group are not cut by the clip.
            batch.flush();
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) {
                // clipBegin returns false for an empty area; then nothing is drawn and clipEnd is
                // skipped, because no clip was pushed.
                return;
            }
            super.draw(batch, parentAlpha);
            // Flushes the children's sprites while the clip is still active.
            batch.flush();
            clipEnd();
        }
    }

    /**
     * Callbacks to the surrounding screen for the two other tabs, the VIP button and the shop
     * opened from the item cell.
     */
    public interface Panels {
        void showFame();

        void showPotential();

        void openVip();

        void showShop();
    }
}
