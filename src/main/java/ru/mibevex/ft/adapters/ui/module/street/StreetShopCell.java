/*
 * Draws one shop building on the street as a group whose local origin is the anchor point. The
 * level sprite sits above the anchor, a centred caption line sits just below it, and a three-piece
 * protection countdown sits one line lower. The owner calls show to swap in a shop and the
 * viewer's id, then calls tick as time passes. Both paths end in tick, which recolours the caption
 * by ownership and lays out the countdown. Hovering with a mouse swaps the sprite to its "-over"
 * variant, and a click runs the supplied callback.
 */
package ru.mibevex.ft.adapters.ui.module.street;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.StreetShop;
import ru.mibevex.ft.domain.entity.StreetShopConfig;

/** Здание магазина на улице: спрайт уровня, подпись владельца и время защиты. */
final class StreetShopCell extends Group
{
	/** Ширина подписи под зданием. */
	private static final float CAPTION_WIDTH = 180f;
	/**
	 * Height of one text line: the caption fills y from -16 to 0 and the countdown row fills y
	 * from -32 to -16.
	 */
	private static final float LINE_HEIGHT = 16f;
	/** Цвет «ничей»: зелёный. */
	private static final Color FREE = new Color(0x00FF00FF);
	/** Цвет «моё»: голубой. */
	private static final Color MINE = new Color(0x66CCFFFF);
	/** Цвет «чужое»: синий. */
	private static final Color OTHER = new Color(0x0000FFFF);
	/** Цвет таймера защиты: красный. */
	private static final Color SAFE = new Color(0xFF0000FF);

	private final UiSkin ui;
	private final String pack;
	private final StreetShopConfig config;
	private final String region;
	private final Image building;
	private final Label caption;
	private final Label safePrefix;
	private final Label safeTime;
	private final Label safeSuffix;

	/**
	 * Null until show is called; tick and color treat null like a free shop, giving the FREE
	 * colour and an empty owner name.
	 */
	private StreetShop shop;
	/**
	 * Never null: show maps a null id to the empty string before ownedBy compares against it.
	 */
	private String selfId = "";

	StreetShopCell(UiSkin ui, UiLayout layout, String pack, StreetShopConfig config, Runnable onClick)
	{
		this.ui = ui;
		this.pack = pack;
		this.config = config;

		// The region name is both the layout key and the image name, e.g. level 3 gives "level3",
		// and the hover sprite is "level3-over".
		region = "level" + config.level();
		UiLayout.Sprite sprite = layout.sprite(region);
		// Спрайт ставится по смещению из разметки; отражение идёт вокруг точки привязки клетки.
		building = new Image(ui.image(pack, region));
		// The y is negated because layout offsets grow downward while scene2d y grows upward; with
		// offsetY -100 and height 80 the image spans y 20 to 100 above the anchor.
		building.setBounds(sprite.offsetX(), -(sprite.offsetY() + sprite.height()), sprite.width(), sprite.height());
		// An origin of -offsetX in image-local coordinates is the cell's x = 0, so a negative
		// scale mirrors the building around the anchor rather than around the image's left edge.
		building.setOrigin(-sprite.offsetX(), 0);
		// Any negative mirror value flips the sprite; zero and positive values keep it as drawn.
		building.setScaleX(config.mirror() < 0 ? -1 : +1);
		addActor(building);

		// Уровень и имя владельца под зданием.
		caption = label(Align.center);
		// Starting half the width to the left centres the caption on x = 0.
		caption.setBounds(-CAPTION_WIDTH / 2f, -LINE_HEIGHT, CAPTION_WIDTH, LINE_HEIGHT);
		addActor(caption);

		// Время защиты разбито на три куска (текст, таймер, закрывающая скобка), чтобы таймер был своего цвета.
		safePrefix = label(Align.left);
		safeTime = label(Align.left);
		safeTime.setColor(SAFE);
		safeSuffix = label(Align.left);
		addActor(safePrefix);
		addActor(safeTime);
		addActor(safeSuffix);

		String over = region + "-over";
		addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				onClick.run();
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				super.enter(event, x, y, pointer, fromActor);
				// Pointer -1 is scene2d's code for mouse movement with no press, so touch input
				// never swaps in the hover sprite.
				if (pointer == -1) building.setDrawable(image(over));
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
			{
				super.exit(event, x, y, pointer, toActor);
				// Exit also fires when the cursor moves onto a child label; the check below
				// ignores those moves so the hover sprite stays while the pointer is still inside
				// the cell.
				if (pointer != -1) return;
				// Курсор ушёл за пределы клетки: вернуть обычный спрайт.
				if (toActor == null || !toActor.isDescendantOf(StreetShopCell.this))
				{
					building.setDrawable(image(region));
				}
			}
		});
		// Makes the group itself hit-testable so the click listener receives events from it and
		// from its touchable children.
		setTouchable(Touchable.enabled);
	}

	private Drawable image(String name)
	{
		// Shared by the constructor and both hover handlers so that the normal and hover sprites
		// come from the same pack.
		return ui.image(pack, name);
	}

	private Label label(int align)
	{
		// Each label starts empty; tick fills in the text.
		GlowLabel label = new GlowLabel("", ui.skin(), "default");
		label.setAlignment(align);
		// Touchable labels make the text clickable, and their events bubble up to the cell's
		// listener.
		label.setTouchable(Touchable.enabled);
		return label;
	}

	StreetShopConfig config()
	{
		return config;
	}

	StreetShop shop()
	{
		return shop;
	}

	/** Сменить магазин и владельца, сразу обновить подписи. */
	void show(StreetShop shop, String selfId, long now)
	{
		this.shop = shop;
		this.selfId = selfId == null ? "" : selfId;
		// Refreshes at once so the new owner and colour appear without waiting for the next tick.
		tick(now);
	}

	/** Обновить подпись и обратный отсчёт защиты. */
	void tick(long now)
	{
		Color color = color();
		caption.setColor(color);
		caption.setText(StreetText.shopCaption(config.level(), shop == null ? "" : shop.ownerName()));

		// Таймер показывается, только пока занятый магазин под защитой.
		long safe = shop == null || shop.free() ? 0 : shop.safeRemain(now);
		boolean protect = safe > 0;
		safePrefix.setVisible(protect);
		safeTime.setVisible(protect);
		safeSuffix.setVisible(protect);
		// Hidden pieces keep their old text and bounds until the next protected tick rewrites
		// them.
		if (!protect) return;

		safePrefix.setColor(color);
		safeSuffix.setColor(color);
		safePrefix.setText(StreetText.SAFE_LEFT + '(');
		safeTime.setText(StreetText.remain(safe));
		safeSuffix.setText(")");

		// Строка центрируется по целому пикселю.
		float prefix = safePrefix.getPrefWidth();
		float time = safeTime.getPrefWidth();
		float suffix = safeSuffix.getPrefWidth();
		// Example: widths 100, 40 and 8 give left = round(-74) = -74, so the pieces start at x
		// -74, 26 and 66 and the whole line is centred on the anchor.
		float left = Math.round(-(prefix + time + suffix) / 2f);
		// Places the countdown one line below the caption.
		float y = -LINE_HEIGHT * 2f;
		safePrefix.setBounds(left, y, prefix, LINE_HEIGHT);
		safeTime.setBounds(left + prefix, y, time, LINE_HEIGHT);
		safeSuffix.setBounds(left + prefix + time, y, suffix, LINE_HEIGHT);
	}

	private Color color()
	{
		// A shop counts as the viewer's own only when ownedBy matches the id stored by show.
		if (shop == null || shop.free()) return FREE;
		return shop.ownedBy(selfId) ? MINE : OTHER;
	}
}
