/*
 * Builds and drives a scene2d auction screen for special lots. The left side holds a featured slot
 * and a scrolling list of offer rows; the right side is a detail pane with a description, stats,
 * skills, a character preview and bid controls. show replaces the lot list from a page, rebuilds
 * the rows and refills the details, while update swaps in one changed lot and tick only refreshes
 * the time-dependent price, status, countdown and bid state. The avatar preview is loaded lazily
 * through resolvePreview, only while the panel is active and every ancestor is visible, and
 * dispose releases it.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.RoleRank;
import ru.mibevex.ft.adapters.ui.scene.AvatarPreview;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionLotPage;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.MageCardPreview;
import ru.mibevex.ft.domain.service.PartnerPreview;

/**
 * Every y handed to the layout helpers is measured from the panel's top edge and flipped by up()
 * against the fixed HEIGHT of 650.
 */
final class AuctionSpecialPanel extends Group implements Disposable {
    private static final float LIST_X = 286;
    private static final float LIST_WIDTH = 300;

    private static final float DETAIL_X = 598;
    private static final float DETAIL_WIDTH = 575;
    private static final float HEIGHT = 650;
    /**
     * 300 − 16 = 284 leaves an 8 px margin on each side of the list panel, matching the LIST_X + 8
     * offsets used for its contents.
     */
    private static final float ROW_WIDTH = LIST_WIDTH - 16;
    private static final float ROW_HEIGHT = 64;

    private final UiSkin ui;
    private final GameDataRepository data;
    private final Actions actions;
    private final Group featuredContent = new Group();
    private final Table ordinaryContent = new Table();
    private final ScrollPane offersScroll;
    /**
     * lots keeps the current page in page order, and rows holds one OfferRow per lot, including
     * the featured one, so update and select can reach any row by lot id.
     */
    private final List<AuctionLot> lots = new ArrayList<>();
    private final List<OfferRow> rows = new ArrayList<>();
    private final AuctionPager pager;

    private final Label title;
    private final Label rank;
    private final Label type;
    private final Label description;
    private final Label statsTitle;
    private final Label stats;
    private final Table skills = new Table();
    private final ScrollPane skillsScroll;
    private final Image genericPreview;
    private final Label previewCaption;
    private final Label price;
    private final Label status;
    private final Label countdown;
    private final AuctionButton bid;
    private final Group detailContent = new Group();

    private final AvatarPreview avatar;

    private final Label emptySelection;

    private boolean active;
    /**
     * desiredRole is the role the detail pane wants shown, 0 for plain items. previewRole is the
     * role the avatar currently shows, and −1 means nothing has been loaded yet, so even role 0
     * triggers one avatar.show(null).
     */
    private int desiredRole;
    private int previewRole = -1;
    private AuctionLot selected;
    /**
     * 0 means nothing is selected; find treats any id ≤ 0 as absent, so 0 can never match a lot.
     */
    private long selectedId;
    private long featuredId;
    /**
     * Last clock value passed to show, update or tick; it is compared against each lot's endsAt in
     * seconds.
     */
    private long nowSeconds;

    AuctionSpecialPanel(UiSkin ui, GameDataRepository data, Actions actions) {
        this.ui = ui;
        this.data = data;
        this.actions = actions;
        setSize(1250, HEIGHT);
        // With childrenOnly the group itself never takes hits, so only rows, the pager and the bid
        // button react to input.
        setTouchable(Touchable.childrenOnly);

        label("Особые позиции", 24, AuctionSkin.DARK, LIST_X, 44, LIST_WIDTH + 340, 30);
        panel("feature-panel", LIST_X, 112, LIST_WIDTH, 135);
        section("Особое предложение", LIST_X + 8, 120, LIST_WIDTH - 16);
        // up(164, 64) = 650 − 164 − 64 = 422, the bottom y of the single featured row.
        featuredContent.setBounds(LIST_X + 8, up(164, ROW_HEIGHT), ROW_WIDTH, ROW_HEIGHT);
        featuredContent.setTouchable(Touchable.childrenOnly);
        featuredContent.setName("auction-special-featured");
        addActor(featuredContent);

        panel("offer-panel", LIST_X, 255, LIST_WIDTH, 300);
        section("Предложения", LIST_X + 8, 263, LIST_WIDTH - 16);
        ordinaryContent.top().left();
        ordinaryContent.setName("auction-special-offers");
        // This default width is replaced in rebuildRows once it is known whether a scroll bar is
        // needed.
        ordinaryContent.defaults().left().width(ROW_WIDTH).height(ROW_HEIGHT).padBottom(3);
        offersScroll = new ScrollPane(ordinaryContent, bareScrollStyle());
        // Only vertical scrolling is enabled; flick scrolling is off and bars never fade, so the
        // list moves only through its bar or the mouse wheel.
        offersScroll.setScrollingDisabled(true, false);
        offersScroll.setFadeScrollBars(false);
        offersScroll.setFlickScroll(false);
        offersScroll.setBounds(LIST_X + 8, up(305, 206), ROW_WIDTH, 206);
        offersScroll.setName("auction-special-offers-scroll");
        addActor(offersScroll);
        // The pager passes the chosen page number to actions.page; the new page's content arrives
        // later through show.
        pager = new AuctionPager(ui, LIST_WIDTH, actions::page, AuctionSkin.LIGHT);
        pager.setPosition(LIST_X, up(521, 22));
        addActor(pager);

        panel("detail-panel", DETAIL_X, 112, DETAIL_WIDTH, 443);
        // detailContent spans the whole panel, so its children use the same coordinates as actors
        // added directly, and hiding it hides the whole detail pane at once.
        detailContent.setSize(1250, HEIGHT);
        detailContent.setTouchable(Touchable.childrenOnly);
        addActor(detailContent);
        title = detailLabel("", 24, AuctionSkin.LIGHT, DETAIL_X + 17, 127, 310, 30, "auction-special-name");
        rank = detailLabel("", 20, AuctionSkin.GOLD, DETAIL_X + 328, 130, 58, 26, "auction-special-rank");
        type = detailLabel("", 14, AuctionSkin.GOLD, DETAIL_X + 17, 160, 350, 20, "auction-special-type");
        description = detailLabel("", 14, AuctionSkin.LIGHT, DETAIL_X + 17, 189, 350, 49, "auction-special-description");
        description.setWrap(true);
        description.setAlignment(Align.topLeft);
        statsTitle = detailLabel("", 16, AuctionSkin.GOLD, DETAIL_X + 17, 245, 350, 23, "auction-special-stats-title");
        stats = detailLabel("", 16, AuctionSkin.LIGHT, DETAIL_X + 30, 271, 340, 84, "auction-special-stats");
        stats.setAlignment(Align.topLeft);

        Image previewFrame = image("preview-frame", DETAIL_X + 390, 139, 166, 206);
        detailContent.addActor(previewFrame);
        avatar = new AvatarPreview(ui.source());
        // Inset inside the 166×206 preview frame: 8 px on each side horizontally and, starting
        // from up(139, 206) = 305, 10 px above the frame's bottom edge.
        avatar.setBounds(DETAIL_X + 398, up(139, 206) + 10, 150, 190);
        avatar.setName("auction-special-idle");
        avatar.setTouchable(Touchable.disabled);
        detailContent.addActor(avatar);
        genericPreview = new Image();
        // Shown in place of the avatar when the lot is not a mage card; Scaling.fit keeps the item
        // icon's proportions inside the 84×84 box.
        genericPreview.setBounds(DETAIL_X + 431, up(200, 84), 84, 84);
        genericPreview.setScaling(Scaling.fit);
        genericPreview.setTouchable(Touchable.disabled);
        detailContent.addActor(genericPreview);
        previewCaption = detailLabel("Просмотр персонажа", 12, AuctionSkin.LIGHT, DETAIL_X + 387, 349, 175, 18, "auction-special-preview-caption");
        previewCaption.setAlignment(Align.center);

        skills.top().left();
        skills.defaults().left().width(DETAIL_WIDTH - 49).padBottom(7);
        skillsScroll = new ScrollPane(skills, bareScrollStyle());
        skillsScroll.setScrollingDisabled(true, false);
        skillsScroll.setFadeScrollBars(false);
        skillsScroll.setFlickScroll(false);
        skillsScroll.setBounds(DETAIL_X + 17, up(373, 100), DETAIL_WIDTH - 35, 100);
        skillsScroll.setName("auction-special-skills-scroll");
        detailContent.addActor(skillsScroll);

        detailContent.addActor(image("bid-panel", DETAIL_X + 12, 480, DETAIL_WIDTH - 25, 61));
        detailLabel("Текущая цена", 14, AuctionSkin.LIGHT, DETAIL_X + 28, 485, 165, 20, "auction-special-price-title");
        price = detailLabel("", 24, AuctionSkin.GOLD, DETAIL_X + 28, 505, 165, 31, "auction-special-current-price");
        status = detailLabel("", 12, AuctionSkin.LIGHT, DETAIL_X + 207, 488, 170, 18, "auction-special-status");
        countdown = detailLabel("", 12, AuctionSkin.LIGHT, DETAIL_X + 207, 511, 170, 18, "auction-special-countdown");
        bid = AuctionButton.red(ui, 168, 36, "Сделать ставку", () -> {
            // canBid is checked again at click time because the enabled state is refreshed only by
            // updateAuction, so a lot that ended after the last tick still cannot be bid on.
            if (canBid()) {
                actions.bid(selected);
            }
        });
        bid.setBounds(DETAIL_X + 382, up(492, 36), 168, 36);
        bid.setName("auction-special-bid");
        detailContent.addActor(bid);
        label("Победителю — предметы и 10% кредитами аукциона.", 12, AuctionSkin.DARK,
                DETAIL_X + 11, 566, DETAIL_WIDTH - 5, 20).setAlignment(Align.center);

        emptySelection = label("Выберите предложение слева", 18, AuctionSkin.LIGHT,
                DETAIL_X, 315, DETAIL_WIDTH, 28);
        emptySelection.setAlignment(Align.center);
        // The panel starts in its empty state, with the detail pane hidden and the selection
        // prompt shown.
        clearDetails();
    }

    void setActive(boolean value) {
        active = value;
        setVisible(value);
        if (active) {
            // Loads any avatar that was deferred while the panel was inactive.
            resolvePreview();
        }
    }

    void show(AuctionLotPage page, long now) {
        nowSeconds = now;
        featuredId = page.featuredLotId();
        lots.clear();
        lots.addAll(page.lots());
        // Selection survives a refresh by id. If lot 42 was selected and is still on the page, it
        // stays selected; otherwise the featured lot is used, then the first lot. An empty page
        // leaves selected null, and showDetails then clears the pane.
        AuctionLot keep = find(selectedId);
        selected = keep != null ? keep : find(featuredId);
        if (selected == null && !lots.isEmpty()) {
            selected = lots.get(0);
        }
        selectedId = selected == null ? 0 : selected.id();
        rebuildRows();
        pager.show(page.page(), page.totalPages());
        showDetails();
    }

    /**
     * Lots that are not on the current page are ignored, and nowSeconds is updated only when a
     * match is found. Every row showing the lot is redrawn, but the detail pane only refreshes its
     * auction fields, not its description or skills.
     */
    void update(AuctionLot lot, long now) {
        for (int i = 0; i < lots.size(); i++) {
            if (lots.get(i).id() != lot.id()) {
                continue;
            }
            lots.set(i, lot);
            nowSeconds = now;
            for (OfferRow row : rows) {
                if (row.lot.id() == lot.id()) {
                    row.show(lot);
                }
            }
            if (selectedId == lot.id()) {
                selected = lot;
                updateAuction();
            }
            return;
        }
    }

    void tick(long now) {
        nowSeconds = now;
        updateAuction();
    }

    @Override
    public void act(float delta) {
        // While hidden or detached, neither the preview nor the children's actions run.
        if (!shownInStage()) {
            return;
        }
        resolvePreview();
        super.act(delta);
    }

    private void rebuildRows() {
        // The scroll offset is saved before the rows are rebuilt and restored afterwards, so a
        // refresh does not jump the list back to the top.
        float scroll = offersScroll.getScrollY();
        featuredContent.clearChildren();
        ordinaryContent.clearChildren();
        rows.clear();
        // The featured lot counts only if it is present on this page. Each row takes 67 px (64 + 3
        // padding): four ordinary rows need 268 px, more than the 206 px viewport, so rows shrink
        // by the bar width, while three need 201 px and keep the full width.
        int ordinaryCount = lots.size() - (find(featuredId) == null ? 0 : 1);
        // Narrow the ordinary rows when the list overflows and shows a scroll bar
        float ordinaryRowWidth = ROW_WIDTH - (ordinaryCount * (ROW_HEIGHT + 3) > offersScroll.getHeight()
                ? ui.scrollBarWidth("bare")
                : 0);
        ordinaryContent.defaults().width(ordinaryRowWidth);
        for (AuctionLot offer : lots) {
            // The featured row always keeps the full width because its container never scrolls.
            OfferRow row = new OfferRow(offer, offer.id() == featuredId ? ROW_WIDTH : ordinaryRowWidth);
            rows.add(row);
            if (offer.id() == featuredId) {
                featuredContent.addActor(row);
            } else {
                ordinaryContent.add(row).row();
            }
        }
        // The placeholder fills the featured slot when the page has no featured lot.
        if (find(featuredId) == null) {
            Label empty = AuctionSpecialSkin.label(ui, "Предложения пока нет", 14, AuctionSkin.DIM);
            empty.setBounds(5, 20, ROW_WIDTH - 10, 24);
            empty.setAlignment(Align.center);
            featuredContent.addActor(empty);
        }
        // True when there are no ordinary lots: either the page is empty with no featured lot, or
        // it holds only the featured lot.
        if (lots.size() == (find(featuredId) == null ? 0 : 1)) {
            Label empty = AuctionSpecialSkin.label(ui, "Активных предложений нет", 14, AuctionSkin.DIM);
            ordinaryContent.add(empty).height(40).row();
        }
        ordinaryContent.invalidateHierarchy();
        // Layout runs first so the scroll pane knows the new content height, and the restored
        // offset is clamped against that height.
        offersScroll.layout();
        offersScroll.setScrollY(scroll);
    }

    private void select(long id) {
        AuctionLot lot = find(id);
        // Ids not on the page are ignored, and clicking the current selection again changes
        // nothing, so its skill scroll position is kept.
        if (lot == null || selectedId == id) {
            return;
        }
        selectedId = id;
        selected = lot;
        for (OfferRow row : rows) {
            // Every row is re-marked so the highlight moves from the old row to the new one.
            row.mark();
        }
        skillsScroll.setScrollY(0);
        showDetails();
    }

    private AuctionLot find(long id) {
        if (id <= 0) {
            return null;
        }
        for (AuctionLot lot : lots) {
            if (lot.id() == id) {
                return lot;
            }
        }
        return null;
    }

    /**
     * A missing item config yields a fallback title and an empty description. A null mage preview
     * is treated as a plain item and gets the item icon and description instead of stats, skills
     * and the avatar.
     */
    private void showDetails() {
        if (selected == null) {
            clearDetails();
            return;
        }
        detailContent.setVisible(true);
        emptySelection.setVisible(false);
        ItemConfig item = data.item(selected.itemId());
        MageCardPreview mage = MageCardPreview.of(item, data);
        title.setText(item == null ? AuctionText.unknownItem(selected.itemId()) : item.name());
        title.setEllipsis(true);
        rank.setText(mage == null ? "" : RoleRank.letter(mage.role().rank()));
        type.setText((mage == null ? "Предмет" : "Карта мага") + " · ×" + selected.quantity());
        String story = mage == null ? "" : data.roleStory(mage.role().id());
        // Uses the role story when it is non-empty, otherwise the item description, and an empty
        // string when the item is unknown.
        description.setText(story == null || story.isEmpty() ? item == null ? "" : item.desc() : story);
        // Only records the wanted role; resolvePreview loads it right away if the panel is shown,
        // otherwise later from setActive or act.
        desiredRole = mage == null ? 0 : mage.role().id();
        genericPreview.setDrawable(mage == null && item != null ? ui.icon("item", item.icon()) : null);
        genericPreview.setVisible(mage == null);
        previewCaption.setText(mage == null ? "Предмет лота" : "Просмотр персонажа");
        statsTitle.setVisible(mage != null);
        stats.setVisible(mage != null);
        skills.clearChildren();
        if (mage == null) {
            skillHeader("Описание предмета");
            skillLine(item == null ? "Информация о предмете недоступна" : item.desc(), null);
        } else {
            PartnerPreview base = mage.stats();
            statsTitle.setText("Характеристики · " + base.level() + " ур.");
            stats.setText("ОЗ: " + AuctionText.number(base.hp())
                    + "\nДух: " + AuctionText.number(base.mind())
                    + "\nМагия: " + AuctionText.number(base.intellect())
                    + "\nЛовкость: " + AuctionText.number(base.dexterity()));
            skillHeader("Активная магия");
            SkillConfig born = mage.born();
            skillLine(born == null ? "Нет" : born.name() + " — " + born.explain(),
                    born == null ? null : born.icon());
            skillHeader("Пассивные способности");
            if (mage.passives().isEmpty()) {
                skillLine("Нет", null);
            }
            for (BornSkillConfig passive : mage.passives()) {
                skillLine(passive.name() + " — " + passive.explain(), passive.icon());
            }
        }
        skills.invalidateHierarchy();
        resolvePreview();
        updateAuction();
    }

    private void resolvePreview() {
        // Returns early while hidden or when the role is unchanged, so repeated act calls do not
        // reload the same avatar.
        if (!shownInStage() || desiredRole == previewRole) {
            return;
        }
        previewRole = desiredRole;
        // Role 0 passes a null config, and the role id is first mapped to an avatar id before the
        // config is fetched.
        AvatarConfig config = desiredRole <= 0 ? null : data.avatar(data.avatarIdOfRole(desiredRole));
        avatar.show(config);
    }

    private void clearDetails() {
        selectedId = 0;
        selected = null;
        desiredRole = 0;
        // Resetting previewRole to −1 forces the next selected lot to load its avatar even if its
        // role matches the one shown before.
        previewRole = -1;
        avatar.hide();
        detailContent.setVisible(false);
        emptySelection.setVisible(true);
    }

    private boolean shownInStage() {
        // isVisible reflects only an actor's own flag, so the loop walks up every ancestor; one
        // hidden parent makes the panel count as not shown.
        if (!active || getStage() == null) {
            return false;
        }
        Actor actor = this;
        while (actor != null) {
            if (!actor.isVisible()) {
                return false;
            }
            actor = actor.getParent();
        }
        return true;
    }

    private boolean canBid() {
        // The lot must be someone else's, not already led by this player and not yet ended. price
        // plus minIncrement is widened to long before the cap check: a price of 999,999,990 with
        // an increment of 20 gives 1,000,000,010, above the cap, so bidding stays disabled.
        return selected != null && !selected.mine() && !selected.leading()
                && selected.endsAt() > nowSeconds
                && (long) selected.price() + selected.minIncrement() <= 1_000_000_000L;
    }

    private void updateAuction() {
        if (selected == null) {
            return;
        }
        price.setText(AuctionText.number(selected.price()));
        status.setText(selected.leading() ? "Ваша ставка лидирует"
                : selected.bids() == 0 ? "Ставок пока нет" : "Ставок: " + selected.bids());
        status.setColor(selected.leading() ? AuctionSkin.GREEN : AuctionSkin.LIGHT);
        countdown.setText(selected.endsAt() <= nowSeconds ? "Торги завершены"
                : "До конца: " + AuctionText.countdown(selected.endsAt() - nowSeconds));
        // The countdown turns red within 300 seconds of the end and stays red after the end, since
        // the difference is then zero or negative.
        countdown.setColor(selected.endsAt() - nowSeconds <= 300 ? AuctionSkin.RED : AuctionSkin.LIGHT);
        bid.setEnabled(canBid());
    }

    private void skillHeader(String text) {
        Label label = AuctionSpecialSkin.label(ui, text, 14, AuctionSkin.GOLD);
        skills.add(label).row();
    }

    private void skillLine(String text, String icon) {
        Table row = new Table();
        row.left().top();
        if (icon != null && !icon.isEmpty()) {
            Image image = new Image(ui.icon("skill", icon));
            image.setScaling(Scaling.fit);
            row.add(image).size(26).padRight(8).top();
        }
        Label label = AuctionSpecialSkin.label(ui, text == null ? "" : text, 12, AuctionSkin.LIGHT);
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        // With an icon the text is 34 px narrower (518 vs 484), exactly the 26 px icon plus its 8
        // px right padding.
        row.add(label).width(icon == null || icon.isEmpty() ? DETAIL_WIDTH - 57 : DETAIL_WIDTH - 91).top();
        skills.add(row).row();
    }

    private void section(String text, float x, float y, float width) {
        addActor(image("section-title", x, y, width, 32));
        label(text, 18, AuctionSkin.GOLD, x + 6, y, width - 12, 32).setAlignment(Align.center);
    }

    private void panel(String name, float x, float y, float width, float height) {
        addActor(image(name, x, y, width, height));
    }

    /**
     * The image is only created and positioned; the caller decides whether it goes into the panel
     * or into detailContent.
     */
    private Image image(String name, float x, float y, float width, float height) {
        Image image = new Image(AuctionSpecialSkin.patch(ui, name));
        image.setBounds(x, up(y, height), width, height);
        image.setTouchable(Touchable.disabled);
        return image;
    }

    private Label detailLabel(String text, int size, Color color, float x, float y, float width,
                              float height, String name) {
        Label label = makeLabel(text, size, color, x, y, width, height);
        label.setName(name);
        detailContent.addActor(label);
        return label;
    }

    private Label label(String text, int size, Color color, float x, float y, float width, float height) {
        Label label = makeLabel(text, size, color, x, y, width, height);
        addActor(label);
        return label;
    }

    private Label makeLabel(String text, int size, Color color, float x, float y, float width, float height) {
        Label label = AuctionSpecialSkin.label(ui, text, size, color);
        label.setBounds(x, up(y, height), width, height);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    // Converts a top-down layout y into the bottom-up scene2d coordinate
    private static float up(float y, float height) {
        // For example, the detail panel at y 112 with height 443 gets a bottom y of 650 − 112 −
        // 443 = 95.
        return HEIGHT - y - height;
    }

    private ScrollPane.ScrollPaneStyle bareScrollStyle() {
        // The skin's shared "bare" style is copied so that clearing background and corner below
        // does not change other scroll panes that use it.
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(
                ui.skin().get("bare", ScrollPane.ScrollPaneStyle.class));
        style.background = null;
        style.corner = null;
        return style;
    }

    @Override
    public void dispose() {
        // The avatar preview is the only resource this panel disposes of itself.
        avatar.dispose();
    }

    /**
     * Callbacks into the owner: bid receives the selected lot once canBid passes, and page
     * receives the page number chosen in the pager.
     */
    interface Actions {
        void bid(AuctionLot lot);

        void page(int page);
    }

    /**
     * One clickable lot row. It reads selectedId from the enclosing panel to decide which
     * background to draw.
     */
    private final class OfferRow extends Group {
        private AuctionLot lot;
        private final Image background;
        private final Label name;
        private final Label detail;
        private final Label amount;

        OfferRow(AuctionLot lot, float width) {
            setSize(width, ROW_HEIGHT);
            setTouchable(Touchable.enabled);
            setName("auction-special-offer-" + lot.id());

            background = new Image(AuctionSpecialSkin.patch(ui, "offer-row"));
            background.setSize(width, ROW_HEIGHT);
            background.setTouchable(Touchable.disabled);
            addActor(background);

            ItemCell icon = new ItemCell(ui, data);
            icon.setTouchable(Touchable.disabled);
            icon.setBounds(8, 9, 46, 46);
            // The item cell is filled once from the lot passed to the constructor; show does not
            // refresh it.
            icon.show(data.item(lot.itemId()), lot.quantity());
            addActor(icon);

            name = AuctionSpecialSkin.label(ui, "", 16, AuctionSkin.LIGHT);
            name.setBounds(61, 33, width - 76, 24);
            name.setEllipsis(true);
            name.setTouchable(Touchable.disabled);
            addActor(name);

            detail = AuctionSpecialSkin.label(ui, "", 12, AuctionSkin.GOLD);
            detail.setBounds(61, 9, 88, 22);
            detail.setTouchable(Touchable.disabled);
            addActor(detail);

            amount = AuctionSpecialSkin.label(ui, "", 14, AuctionSkin.GOLD);
            // Right-aligned, ending 14 px before the row's right edge, so the price stays in place
            // when ordinary rows are narrowed for the scroll bar.
            amount.setBounds(width - 128, 9, 114, 22);
            amount.setAlignment(Align.right);
            amount.setTouchable(Touchable.disabled);
            addActor(amount);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The id is read from the row's current lot at click time, so it follows any
                    // lot later passed to show.
                    select(OfferRow.this.lot.id());
                }
            });
            show(lot);
        }

        void show(AuctionLot value) {
            lot = value;
            ItemConfig item = data.item(value.itemId());
            MageCardPreview mage = MageCardPreview.of(item, data);
            name.setText(item == null ? AuctionText.unknownItem(value.itemId()) : item.name());
            detail.setText((mage == null ? "" : RoleRank.letter(mage.role().rank()) + " · ") + "×" + value.quantity());
            amount.setText(AuctionText.number(value.price()) + " зол.");
            mark();
        }

        void mark() {
            // Compares against the panel's selectedId, so rows must be re-marked whenever the
            // selection changes.
            background.setDrawable(AuctionSpecialSkin.patch(ui, lot.id() == selectedId
                    ? "offer-row-selected" : "offer-row"));
        }
    }
}
