/*
 * Fills a detail card for one tavern offer and lets the player hire it. The constructor builds
 * every actor once from the "info" layout. show then only swaps drawables and text, looking up the
 * role, job rates and skills in gameData, and also attaches a head tooltip that hide detaches. The
 * hire button hides the card and then hands the shown offer to onHire, while the close button only
 * hides it. showPositions lights the position nodes that the job recommends and writes their
 * names.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.TavernOffer;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.PartnerPreview;

/**
 * Большая карточка кандидата таверны: портрет, характеристики, таланты,
 * рекомендуемые позиции и кнопка найма.
 */
final class InnCardPanel extends Group {

    /**
     * Pack holding the price icons for point types.
     */
    private static final String ICONS_PACK = "inn_icons";

    /**
     * Head portrait: a 64 px background with a 50 px icon inset by 7 and 6.5.
     */
    private static final float HEAD = 64f;
    private static final float HEAD_ICON = 50f;
    private static final float HEAD_ICON_X = 7f;
    private static final float HEAD_ICON_Y = 6.5f;

    /**
     * Price icon size and the label placed 25 px to its right.
     */
    private static final float ICON = 22f;
    private static final float NUMBER_X = 25f;
    private static final float NUMBER_WIDTH = 80f;
    /**
     * Talent cells are 46 px wide and 48 px apart, with icons inset 3 px on each side.
     */
    private static final float TALENT = 46f;
    private static final float TALENT_STEP = 48f;
    private static final float TALENT_INSET = 3f;
    private static final float RANK = 45f;

    private static final float CLOSE_WIDTH = 36f;
    private static final float CLOSE_HEIGHT = 35f;

    /**
     * Only three talents are shown: extra ones are ignored and missing ones stay blank.
     */
    private static final int TALENTS = 3;

    /** Номера кружков позиций mc{N} на схеме. */
    private static final int[] NODES = {1, 3, 5, 6, 8};
    /** Сдвиг портрета относительно кружка позиции. */
    private static final float POS_DX = 11f;
    /**
     * With height 500 and a node part at y 100, h 30: its top distance is 370, plus -47 gives 323,
     * and picture places the 64 px portrait at y 113.
     */
    private static final float POS_DY = -47f;

    /**
     * Prefix for the position list; it is dropped entirely when there are no positions.
     */
    private static final String POSITION_CAPTION = "Рекомендуемая позиция: ";

    private final UiSkin ui;
    private final String pack;
    private final GameDataRepository gameData;
    /**
     * Used to flip top-based slot y values into bottom-up coordinates.
     */
    private final float height;

    private final Image headIcon;
    /** Область подсказки над портретом. */
    private final Actor headHover;
    private final Image rank;
    private final Image[] talentIcons = new Image[TALENTS];

    private final Label name, job;
    private final Label hp;
    private final Label intellect, mind, dexterity, level;
    private final Label mageRank, fame, silver, position;
    private final Image priceIcon;
    private final Label price;
    private final PackButton hireButton;

    /** Кружки позиций и портреты на рекомендуемых из них. */
    private final GrayImage[] nodes = new GrayImage[NODES.length];
    /**
     * Parallel to nodes, indexed as in NODES.
     */
    private final Image[] nodePortraits = new Image[NODES.length];
    private final Image[] nodePortraitIcons = new Image[NODES.length];

    /**
     * Offer currently shown; it is null before the first show, and hiring does nothing then.
     */
    private TavernOffer offer;

    /**
     * onHire receives the offer after the card has hidden itself.
     */
    InnCardPanel(UiSkin ui, String pack, GameDataRepository gameData, ShaderProgram gray,
                 Consumer<TavernOffer> onHire) {
        this.ui = ui;
        this.pack = pack;
        this.gameData = gameData;

        UiLayout.Sprite info = ui.layout(pack).sprite("info");
        height = info.height();
        setSize(info.width(), info.height());
        // Only children take touches; the touchable frame keeps clicks on the card from reaching
        // actors behind it.
        setTouchable(Touchable.childrenOnly);

        Image frame = new Image(ui.image(pack, "info"));
        frame.setBounds(0, 0, info.width(), info.height());
        frame.setTouchable(Touchable.enabled);
        addActor(frame);

        for (int i = 0; i < NODES.length; i++) {
            UiLayout.Part part = info.part("mc" + NODES[i]);
            GrayImage node = new GrayImage(ui.image(pack, "mc" + NODES[i]), gray);
            // Part y values are already bottom-up and are used as they are, unlike slot topY
            // values, which go through picture.
            node.setBounds(Math.round(part.x()), Math.round(part.y()), part.width(), part.height());
            node.setTouchable(Touchable.disabled);
            // Every node starts gray, and the portraits stay hidden until showPositions.
            node.setGray(true);
            addActor(node);
            nodes[i] = node;

            float nodeX = part.x() + POS_DX;
            float nodeY = height - part.y() - part.height() + POS_DY;
            nodePortraits[i] = picture(ui.image("common", "rolebg"), nodeX, nodeY,
                    HEAD, HEAD);
            nodePortraitIcons[i] = picture(null, nodeX + HEAD_ICON_X, nodeY + HEAD_ICON_Y,
                    HEAD_ICON, HEAD_ICON);
            // fit keeps the icon's aspect ratio inside the 50 px box.
            nodePortraitIcons[i].setScaling(Scaling.fit);
            nodePortraits[i].setVisible(false);
            nodePortraitIcons[i].setVisible(false);
        }

        UiLayout.Slot head = info.slot("head");
        picture(ui.image("common", "rolebg"), head.x(), head.topY(), HEAD, HEAD);
        headIcon = picture(null, head.x() + HEAD_ICON_X, head.topY() + HEAD_ICON_Y,
                HEAD_ICON, HEAD_ICON);
        headIcon.setScaling(Scaling.fit);
        // The portrait images do not take touches, so this invisible actor over the head carries
        // the tooltip.
        headHover = new Actor();
        headHover.setBounds(Math.round(head.x()), Math.round(height - head.topY() - HEAD), HEAD, HEAD);
        headHover.setTouchable(Touchable.enabled);
        addActor(headHover);

        UiLayout.Slot rankSlot = info.slot("lvmc");
        rank = picture(null, rankSlot.x(), rankSlot.topY(), RANK, RANK);

        UiLayout.Slot talents = info.slot("talents");
        for (int i = 0; i < TALENTS; i++) {
            // The third talent (i = 2) sits 96 px right of the slot.
            float x = talents.x() + i * TALENT_STEP;
            picture(ui.image("common", "itembg"), x, talents.topY(), TALENT, TALENT);
            // With a 3 px inset, each icon box is 40 × 40.
            talentIcons[i] = picture(null, x + TALENT_INSET, talents.topY() + TALENT_INSET,
                    TALENT - 2f * TALENT_INSET, TALENT - 2f * TALENT_INSET);
            talentIcons[i].setScaling(Scaling.fit);
        }

        name = label(info, "nameTxt");
        job = label(info, "jobTxt");
        hp = label(info, "hpTxt");
        intellect = label(info, "intTxt");
        mind = label(info, "mndTxt");
        dexterity = label(info, "dexTxt");
        level = label(info, "lvTxt");
        mageRank = label(info, "rTxt");
        fame = label(info, "fameTxt");
        silver = label(info, "silverTxt");
        position = label(info, "posTxt");

        UiLayout.Slot priceSlot = info.slot("price");
        priceIcon = picture(null, priceSlot.x(), priceSlot.topY(), ICON, ICON);
        price = new GlowLabel("", ui.skin(), "default");
        price.setAlignment(Align.left);
        price.setTouchable(Touchable.disabled);
        // The price text starts 25 px right of the icon, in an 80 px box as tall as the icon.
        price.setBounds(Math.round(priceSlot.x() + NUMBER_X),
                Math.round(height - priceSlot.topY() - ICON),
                NUMBER_WIDTH, ICON);
        addActor(price);

        UiLayout.Button hire = info.button("btn");
        hireButton = new PackButton(ui, pack, "btn", hire.frames(), false, new Runnable() {
            @Override
            public void run() {
                // The offer is read at click time, so the one shown last is hired.
                TavernOffer chosen = offer;
                if (chosen == null) {
                    return;
                }
                // The card hides and detaches its tooltip before the handler runs.
                hide();
                onHire.accept(chosen);
            }
        });
        hireButton.setBounds(Math.round(hire.x()), Math.round(hire.y()), hire.width(), hire.height());
        addActor(hireButton);

        UiLayout.Slot closeSlot = info.slot("close");
        Button close = new Button(ui.skin(), "close");
        // The close button hangs from the slot's top edge, flipped like the pictures.
        close.setBounds(Math.round(closeSlot.x()), Math.round(height - closeSlot.topY() - CLOSE_HEIGHT),
                CLOSE_WIDTH, CLOSE_HEIGHT);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        addActor(close);

        setVisible(false);
    }

    /**
     * offer must be non-null because it is dereferenced at once.
     */
    void show(TavernOffer offer) {
        this.offer = offer;

        RoleConfig role = gameData.role(offer.mage());
        // A missing role gives JobRates.NONE; a null result from jobRates is handled by the checks
        // below.
        JobRates rates = role == null ? JobRates.NONE : gameData.jobRates(role.job());

        // An empty icon name leaves the head blank.
        headIcon.setDrawable(role == null || role.icon().isEmpty() ? null : ui.icon("role", role.icon()));
        // An unknown role shows its numeric id instead of a name.
        name.setText(role == null ? String.valueOf(offer.mage()) : role.name());
        job.setText(rates == null ? "" : rates.name());
        // A missing role uses rank 0 for the frame lookup.
        rank.setDrawable(ui.image(pack, "rank-" + InnMath.rankFrame(role == null ? 0 : role.rank())));

        int[] talents = role == null ? new int[0] : role.talents();
        for (int i = 0; i < TALENTS; i++) {
            // Missing talents or unknown skill ids leave the slot empty.
            SkillConfig skill = i < talents.length ? gameData.skill(talents[i]) : null;
            talentIcons[i].setDrawable(skill == null || skill.icon().isEmpty()
                    ? null : ui.icon("skill", skill.icon()));
        }

        hp.setText(String.valueOf(offer.hp()));
        intellect.setText(String.valueOf(offer.intellect()));
        mind.setText(String.valueOf(offer.mind()));
        dexterity.setText(String.valueOf(offer.dexterity()));
        level.setText(String.valueOf(offer.level()));
        mageRank.setText(InnPlan.rankLetter(offer.mageRank()));
        fame.setText(String.valueOf(offer.fame()));
        CurrencyLabels.set(silver, offer.silver(), ui);
        // Иконка есть только у типов очков 51..55.
        Drawable ticket = offer.pointType() >= 51
                && offer.pointType() <= 55
                ? ui.image(ICONS_PACK, "point" + offer.pointType()) : null;
        priceIcon.setDrawable(ticket);
        // The point count is written even when the type has no icon.
        price.setText(String.valueOf(offer.points()));

        showPositions(role, rates);

        PartnerPreview preview = PartnerPreview.of(offer);
        PartnerTooltip.attachPreview(headHover, ui, role, preview,
                preview.bornSkill() > 0 ? gameData.skill(preview.bornSkill()) : null,
                rates == null ? "" : rates.name());

        setVisible(true);
    }

    /**
     * Gives callers the hire button actor itself.
     */
    Actor hireButton() {
        return hireButton;
    }

    void hide() {
        // Passing nulls detaches the tooltip set by show.
        PartnerTooltip.attachPreview(headHover, ui, null, null, null, null);
        setVisible(false);
    }

    /**
     * Подсвечивает рекомендуемые позиции и пишет их список. Если у профессии меньше
     * двух позиций, берутся позиции по умолчанию ({@link InnMath#defaultPositions}).
     */
    private void showPositions(RoleConfig role, JobRates rates) {
        // Null rates mean no positions; a role with fewer than two is given defaults below, for
        // example {3}, while a missing role keeps the list as it is.
        int[] positions = rates == null ? new int[0] : rates.positions();
        if (positions.length < 2 && role != null) {
            positions = InnMath.defaultPositions(role.job());
        }
        Drawable portrait = role == null || role.icon().isEmpty()
                ? null : ui.icon("role", role.icon());
        StringBuilder recommended = new StringBuilder(POSITION_CAPTION);
        for (int i = 0; i < NODES.length; i++) {
            // Positions not in NODES are still listed in the text but light no node.
            boolean active = contains(positions, NODES[i]);
            nodes[i].setGray(!active);
            nodePortraits[i].setVisible(active);
            nodePortraitIcons[i].setVisible(active);
            // Every node receives the portrait, including hidden ones, so they are ready when next
            // lit.
            nodePortraitIcons[i].setDrawable(portrait);
        }
        for (int i = 0; i < positions.length; i++) {
            if (i > 0) {
                recommended.append('/');
            }
            recommended.append(InnMath.positionName(positions[i]));
        }
        position.setText(positions.length == 0 ? "" : recommended.toString());
    }

    /**
     * Linear scan; an empty array never contains the value.
     */
    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private Label label(UiLayout.Sprite sprite, String field) {
        UiLayout.Label spec = sprite.label(field);
        // Fonts of size 14 and above use the titleWhite style.
        Label label = new GlowLabel("", ui.skin(), spec.font() >= 14 ? "titleWhite" : "default");
        label.setColor(spec.color());
        // OR-ing in bottom keeps the horizontal alignment from the layout and makes the text sit
        // on the bottom of its box.
        label.setAlignment(spec.align() | Align.bottom);
        label.setTouchable(Touchable.disabled);
        // Label y values are used as they are, like part coordinates.
        label.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        addActor(label);
        return label;
    }

    private Image picture(Drawable drawable, float x, float y, float w, float h) {
        Image image = new Image(drawable);
        // y is the top distance: with height 500, y 40 and h 64, the image is placed at 396.
        image.setBounds(Math.round(x), Math.round(height - y - h), w, h);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }
}
