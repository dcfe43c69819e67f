/*
 * Builds one clickable tavern-offer panel whose size and child positions all come from the layout
 * sprites bgmc and item. The constructor places every child once, turning layout coordinates
 * measured from the panel top into libGDX bottom-up coordinates. Afterwards show fills or clears
 * the same actors. A click passes on whichever offer show stored last. draw swaps in the gray
 * shader while the grayed flag is set.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.TavernOffer;

/**
 * Панель одного предложения таверны: рамка bgmc (кадр — ранг роли), аватарка под спрайтом item,
 * значок работы, имя и цена со значком жетона. В сером режиме рисуется шейдером gray.
 */
public final class InnOfferCell extends Group implements Disposable {

    /** Ширина области аватарки, центрированной по слоту animation. */
    private static final float AVATAR_WIDTH = 118f;

    /** Шаг между колонками ячеек. */
    public static final float COLUMN_STEP = 119f;

    private final String pack;
    private final UiSkin ui;
    private final AvatarActor avatar;
    private final Image card;
    private final Image job;
    private final Image priceIcon;
    private final Label name;
    private final Label price;
    private final GameDataRepository gameData;
    private final ShaderProgram gray;
    private final float width;
    private final float height;
    /**
     * Written by show and setGray, and read only by draw.
     */
    private boolean grayed;
    /**
     * The current offer, or null for an empty cell; the click listener reads it when a click
     * happens.
     */
    private TavernOffer offer;

    public InnOfferCell(UiSkin ui, String pack, AssetSource assets, GameDataRepository gameData,
                        ShaderProgram gray, Consumer<TavernOffer> onClick) {
        this.ui = ui;
        this.pack = pack;
        this.gameData = gameData;
        this.gray = gray;
        UiLayout bg = ui.layout(pack);
        UiLayout.Sprite bgmc = bg.sprite("bgmc");
        // width and height must be assigned before the first picture call, because picture uses
        // height to flip the top-based y.
        width = bgmc.width();
        height = bgmc.height();
        setSize(width, height);
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // An empty cell swallows clicks instead of passing null to the callback.
                if (offer != null) {
                    onClick.accept(offer);
                }
            }
        });

        // Starts at frame bgmc-0; show replaces the drawable later.
        card = picture(ui.image(pack, "bgmc-0"), 0, 0, width, height);

        UiLayout.Sprite item = bg.sprite("item");
        UiLayout.Slot slot = item.slot("animation");
        avatar = new AvatarActor(assets);
        float slotX = item.offsetX() + slot.x();
        float slotHeight = item.offsetY() + slot.topY();
        // The avatar is centred on the slot x and runs from the panel top down to the slot. For
        // example, a panel 200 high with slot top at 80 gives y = 120 and height 80.
        avatar.setBounds(Math.round(slotX - AVATAR_WIDTH / 2), Math.round(height - slotHeight),
                AVATAR_WIDTH, slotHeight);
        avatar.setTouchable(Touchable.disabled);
        // The avatar is added before the item picture, so the item sprite is drawn over it.
        addActor(avatar);

        picture(ui.image(pack, "item"), item.offsetX(), item.offsetY(), item.width(), item.height());
        UiLayout.Slot jobmc = item.slot("jobmc");
        UiLayout.Sprite job = bg.sprite("jobmc");
        // Created with no drawable; show sets the job icon later. The position comes from the
        // item's jobmc slot and the size from the jobmc sprite.
        this.job = picture(null, item.offsetX() + jobmc.x(), item.offsetY() + jobmc.topY(),
                job.width(), job.height());

        UiLayout.Label nameTxt = item.label("nameTxt");
        name = new Label("", ui.skin(), "default");
        name.setColor(nameTxt.color());
        // Keeps the layout's horizontal alignment and pins the text to the bottom of its box.
        name.setAlignment(nameTxt.align() | Align.bottom);
        name.setTouchable(Touchable.disabled);
        float nameY = item.offsetY() + item.height() - nameTxt.y() - nameTxt.height();
        // For example, item offsetY 100, item height 60, nameTxt y 10 and height 20 give nameY =
        // 130, so the label bottom is height - 150.
        name.setBounds(Math.round(item.offsetX() + nameTxt.x()),
                Math.round(height - nameY - nameTxt.height()), nameTxt.width(), nameTxt.height());
        addActor(name);

        UiLayout.Slot priceAt = item.slot("price");
        float priceX = item.offsetX() + priceAt.x();
        float priceY = item.offsetY() + priceAt.topY();
        // The price icon is a square JOB_ICON in size and starts empty until setPrice picks a
        // token.
        priceIcon = picture(null, priceX, priceY, JOB_ICON, JOB_ICON);
        price = new GlowLabel("", ui.skin(), "default");
        price.setAlignment(Align.left);
        price.setTouchable(Touchable.disabled);
        // The number starts NUMBER_X to the right of the icon's left edge and shares the icon's
        // row.
        price.setBounds(Math.round(priceX + NUMBER_X), Math.round(height - priceY - JOB_ICON),
                NUMBER_WIDTH, JOB_ICON);
        addActor(price);
    }

    /** Показывает предложение; null очищает ячейку, busy включает серый вид. */
    public void show(TavernOffer offer, boolean busy) {
        this.offer = offer;
        // The gray look is reset on every show, so a later setGray call must come after it.
        this.grayed = busy;
        // Clearing also resets the frame to bgmc-0 and hides the avatar.
        if (offer == null) {
            card.setDrawable(ui.image(pack, "bgmc-0"));
            avatar.hide();
            job.setDrawable(null);
            name.setText("");
            priceIcon.setDrawable(null);
            price.setText("");
            return;
        }
        RoleConfig role = gameData.role(offer.mage());
        // An unknown role uses frame 0, and ranks above 7 fall back to bgmc-7.
        card.setDrawable(ui.image(pack, "bgmc-" + Math.min(role == null ? 0 : role.rank(), 7)));
        // Without a role config, the cell shows the raw mage id as the name.
        name.setText(role == null ? String.valueOf(offer.mage()) : role.name());
        // The job index is clamped to 0..3, so job 5 uses jobmc-3.
        job.setDrawable(role == null ? null : ui.image(pack, "jobmc-" + Math.max(0, Math.min(role.job(), 3))));
        showAvatar(offer.mage());
        setPrice(offer.pointType(), offer.points());
    }

    /** Цена: значок жетона для типов 51..55 (иначе без значка) и число. */
    public void setPrice(int tier, int points) {
        // Only tiers 51..55 get a token, so tier 50 or 56 shows the number with no icon.
        Drawable token = tier >= InnMath.FIRST_TIER && tier <= InnMath.LAST_TIER
                ? ui.image(ICONS_PACK, "point" + tier) : null;
        priceIcon.setDrawable(token);
        price.setText(String.valueOf(points));
    }

    /** Включает или выключает серый вид ячейки. */
    public void setGray(boolean grayed) {
        // Only changes how draw renders the cell; no child actor is changed.
        this.grayed = grayed;
    }

    public TavernOffer offer() {
        return offer;
    }

    /** Показывает idle-анимацию аватара роли или прячет аватар, если конфига нет. */
    private void showAvatar(int mage) {
        // Role id is first mapped to an avatar id, and that avatar's config is then looked up.
        AvatarConfig config = gameData.avatar(gameData.avatarIdOfRole(mage));
        if (config == null) {
            avatar.hide();
        } else {
            avatar.show(config.idle());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A null gray shader means the cell is always drawn normally.
        if (grayed && gray != null) {
            ShaderProgram previous = batch.getShader();
            batch.setShader(gray);
            super.draw(batch, parentAlpha);
            // The previous shader is restored so that actors drawn after this cell are not grayed.
            batch.setShader(previous);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Each call adds a child, so call order sets the draw order.
     */
    private Image picture(Drawable drawable, float x, float topY, float width, float height) {
        Image image = new Image(drawable);
        // topY отсчитывается от верхнего края панели, libGDX считает от нижнего.
        image.setBounds(Math.round(x), Math.round(this.height - topY - height), width, height);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    @Override
    public void dispose() {
        avatar.dispose();
    }

    /** Размер значка жетона цены. */
    private static final float JOB_ICON = 22f;
    /** Отступ числа цены от значка и ширина поля числа. */
    private static final float NUMBER_X = 25f;
    private static final float NUMBER_WIDTH = 60f;

    /** Пак со значками жетонов. */
    private static final String ICONS_PACK = "inn_icons";
}
