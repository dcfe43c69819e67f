/*
 * Builds an info popup from the "info" layout sprite: a background, a level title strip, five
 * positioned text fields, a scrolling description, a bonus price, and attack and close buttons.
 * show stores the shop, config and viewer, fills the fixed texts and makes the panel visible. tick
 * then refreshes the hold and protection countdowns, turning each one red below five minutes. Free
 * shops get fixed zero timers, and tick skips them. The attack button calls the Listener only when
 * a shop is set and it is not the viewer's own; the close button just hides the panel.
 */
package ru.mibevex.ft.adapters.ui.module.street;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.shop.ShopPrice;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.StreetShop;
import ru.mibevex.ft.domain.entity.StreetShopConfig;

/** Панель магазина улицы: владелец, таймеры, описание и атака. */
final class StreetShopPanel extends Group
{
	/**
	 * Callback for the attack button; it receives the shop stored by the last show call.
	 */
	interface Listener
	{
		/** Атаковать магазин. */
		void attack(StreetShop shop);
	}

	/** Сдвиг подписей вверх относительно разметки. */
	static final float LIFT = 4f;

	/** Высота полосы цены бонуса. */
	private static final float PRICE_HEIGHT = 18f;
	/**
	 * Layout key and image name of the background, whose size also sets the panel size.
	 */
	private static final String SPRITE = "info";
	/** Меньше этого остатка таймер красный. */
	private static final long WARN_MILLIS = 5L * 60_000L;
	private static final Color RED = new Color(0xFF0000FF);
	private static final Color GREEN = new Color(0x00FF00FF);

	private final UiSkin ui;
	private final String pack;
	private final Label score;
	private final Label owner;
	private final Label guild;
	private final Label holdTime;
	private final Label safeTime;
	private final Label info;
	private final ScrollPane infoPane;
	private final ShopPrice bonus;
	private final PackButton attack;
	/**
	 * The title strip geometry is cached at construction so that show can reapply it after
	 * swapping the drawable.
	 */
	private final float titleX;
	private final float titleY;
	private final float titleWidth;
	private final float titleHeight;
	private final Image title;
	/**
	 * Never null after show; it is appended to the income line.
	 */
	private String moneyName = "";

	/**
	 * Both config and shop may be null; tick and the attack action check for null before using
	 * them.
	 */
	private StreetShopConfig config;
	private StreetShop shop;
	/** Свой ли это магазин: тогда кнопка атаки серая и не срабатывает. */
	private boolean own;

	StreetShopPanel(UiSkin ui, UiLayout layout, String pack, ShaderProgram gray, Listener listener)
	{
		this.ui = ui;
		this.pack = pack;

		UiLayout.Sprite sprite = layout.sprite(SPRITE);
		setSize(sprite.width(), sprite.height());
		setTouchable(Touchable.enabled);

		Image background = new Image(ui.image(pack, SPRITE));
		background.setBounds(0, 0, getWidth(), getHeight());
		background.setTouchable(Touchable.disabled);
		addActor(background);

		// Полоса уровня в шапке, кадр выбирается по уровню магазина.
		UiLayout.Sprite strip = layout.sprite("titlemc");
		UiLayout.Slot layer = sprite.slot("titlemc");
		titleWidth = strip.width();
		titleHeight = strip.height();
		// Координаты округляются до целого пикселя.
		titleX = Math.round(layer.x() + strip.offsetX());
		// Layout y is measured from the top, so it is flipped: panel height minus the slot top,
		// minus the sprite offset, minus the strip height gives the strip's bottom edge in scene2d
		// coordinates.
		titleY = Math.round(getHeight() - layer.topY() - strip.offsetY() - titleHeight);

		title = new Image();
		title.setBounds(titleX, titleY, titleWidth, titleHeight);
		title.setTouchable(Touchable.disabled);
		addActor(title);

		score = label(sprite.label("scoreTxt"));
		owner = label(sprite.label("nameTxt"));
		guild = label(sprite.label("gonghuiTxt"));
		holdTime = label(sprite.label("timeTxt"));
		safeTime = label(sprite.label("safeTxt"));

		// Длинное описание прокручивается по вертикали.
		UiLayout.Label infoSpec = sprite.label("infoTxt");
		info = new GlowLabel("", ui.skin(), "default");
		info.setColor(infoSpec.color());
		info.setWrap(true);
		info.setAlignment(Align.topLeft);
		info.setTouchable(Touchable.disabled);

		infoPane = new ScrollPane(info, ui.skin(), "bare");
		// With horizontal scrolling off, wrapped text uses the pane width and only vertical
		// scrolling remains.
		infoPane.setScrollingDisabled(true, false);
		infoPane.setOverscroll(false, false);
		infoPane.setBounds(Math.round(infoSpec.x()), Math.round(infoSpec.y() + LIFT),
			infoSpec.width(), infoSpec.height());
		addActor(infoPane);

		UiLayout.Slot icon = sprite.slot("icon");
		bonus = new ShopPrice(ui);
		// Subtracting PRICE_HEIGHT turns the slot's top edge into the bottom edge of the price
		// strip.
		bonus.setPosition(Math.round(icon.x()), Math.round(getHeight() - icon.topY() - PRICE_HEIGHT));
		// Stays hidden until show supplies a bonus.
		bonus.hide();
		addActor(bonus);

		attack = button(sprite, "attackBtn", new Runnable()
		{
			@Override
			public void run()
			{
				// Shop and own are read at click time, so the action always uses the latest show
				// call.
				if (shop != null && !own) listener.attack(shop);
			}
		});
		// The gray shader takes effect when show calls setGray(true) for the viewer's own shop.
		attack.setGrayShader(gray);

		button(sprite, "closeBtn", new Runnable()
		{
			@Override
			public void run()
			{
				hide();
			}
		});

		// Starts hidden; show makes the panel visible.
		setVisible(false);
	}

	private Label label(UiLayout.Label spec)
	{
		Label label = new GlowLabel("", ui.skin(), "default");
		label.setColor(spec.color());
		label.setAlignment(spec.align());
		label.setTouchable(Touchable.disabled);
		// Labels are lifted by LIFT pixels; buttons below are placed without the lift.
		label.setBounds(Math.round(spec.x()), Math.round(spec.y() + LIFT), spec.width(), spec.height());
		addActor(label);
		return label;
	}

	private PackButton button(UiLayout.Sprite sprite, String name, Runnable action)
	{
		UiLayout.Button spec = sprite.button(name);
		PackButton button = new PackButton(ui, pack, name, spec.frames(), false, action);
		button.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
		addActor(button);
		return button;
	}

	StreetShop shop()
	{
		return shop;
	}

	void show(StreetShop shop, StreetShopConfig config, String moneyName, String selfId, long now)
	{
		// Описание прокручивается к началу только при переходе на другой магазин.
		boolean same = isVisible() && this.shop != null && shop != null && this.shop.shopId() == shop.shopId();
		this.shop = shop;
		this.config = config;
		this.moneyName = moneyName == null ? "" : moneyName;
		// A null shop or config still replaces the stored values but leaves the texts and
		// visibility as they were, and tick then does nothing.
		if (shop == null) return;
		if (config == null) return;

		// Title frames are numbered from zero, so level 1 uses the image "titlemc-0".
		title.setDrawable(ui.image(pack, "titlemc-" + (config.level() - 1)));
		title.setBounds(titleX, titleY, titleWidth, titleHeight);

		// Бонус типа 38 не показывается.
		if (config.bonusType() == 38) bonus.hide();
		else bonus.set(config.bonusType(), config.bonusCount());
		score.setText(StreetText.income(config.count(), this.moneyName));
		owner.setText(shop.free() ? StreetText.MONSTER : shop.ownerName());
		guild.setText(shop.free() ? "" : shop.guildName());

		// own controls both the gray look and whether the attack action fires.
		own = shop.ownedBy(selfId);
		attack.setGray(own);

		if (!same) infoPane.setScrollY(0);
		// Shown before tick, which updates the timers only on a visible panel.
		setVisible(true);

		if (shop.free())
		{
			info.setText(config.captureFree());
			// A free shop shows fixed "0" timers, which tick never overwrites because it returns
			// early for free shops.
			holdTime.setText("0");
			safeTime.setText("0");
			holdTime.setColor(GREEN);
			safeTime.setColor(RED);
		}
		else
		{
			info.setText(own ? config.captureMine() : config.captureOther());
			// Only occupied shops get live countdowns.
			tick(now);
		}
	}

	/** Обновить таймеры, если панель открыта. */
	void tick(long now)
	{
		if (!isVisible() || shop == null || config == null) return;
		if (shop.free()) return;

		// Example: 4 min 59 s left is under WARN_MILLIS (300000 ms) and shows red; exactly 5 min
		// stays green.
		long hold = shop.holdRemain(now, config);
		holdTime.setColor(hold < WARN_MILLIS ? RED : GREEN);
		holdTime.setText(StreetText.remain(hold));

		long safe = shop.safeRemain(now);
		safeTime.setColor(safe < WARN_MILLIS ? RED : GREEN);
		safeTime.setText(StreetText.remain(safe));
	}

	void hide()
	{
		// The stored shop is kept, but tick stops updating because the panel is no longer visible.
		setVisible(false);
	}
}
