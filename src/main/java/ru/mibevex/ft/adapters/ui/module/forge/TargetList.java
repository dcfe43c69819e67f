package ru.mibevex.ft.adapters.ui.module.forge;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.party.EquipFilter;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PetRole;

/**
 * Список целей для улучшения: вкладки «напарник»/«питомец» и прокручиваемые строки целей.
 *
 * <p>Вкладка «питомец» разблокирована на {@link #PET_LEVEL}-м уровне героя, и до разблокировки
 * кнопка полупрозрачная и не кликается.
 */
public final class TargetList extends Group {

	/** Ширина списка по умолчанию. */
	public static final float WIDTH = 200;

	/** Высота списка по умолчанию. */
	public static final float HEIGHT = 364;

	/** Левый край области со списком. */
	public static final float X = 52;

	/** Положение списка по вертикали. */
	public static final float Y = 126;

	/** Высота полосы вкладок. */
	private static final float TAB_HEIGHT = 27;

	/** Смещение верха вкладок от верха списка, со знаком минус: вкладки стоят над списком. */
	private static final float TAB_Y = -42;

	/** Атлас картинок вкладок. */
	private static final String TAB_PACK = "pettab";

	/** Ширина вкладки. */
	private static final float TAB_WIDTH = 103;

	/** Зазор между вкладками. */
	private static final float TAB_GAP = 3;

	/** Уровень героя, с которого открыта вкладка «питомец». */
	public static final int PET_LEVEL = 30;

	/** Подсказка к вкладке «питомец». */
	private static final String PET_LOCKED = "Требуется 30 уровень персонажа";

	/** Прозрачность вкладки «питомец» до разблокировки. */
	private static final float LOCKED_ALPHA = 0.65f;

	/** Оттенок ползунка прокрутки. */
	private static final Color KNOB_TINT = new Color(0.62f, 0.50f, 0.36f, 1);

	private final UiSkin ui;

	private final Listener listener;

	/** Таблицы игровых данных для названия класса в подсказке, необязательны. */
	private final GameDataRepository tables;

	private final Table rows = new Table();

	private final ScrollPane pane;

	/** Ширина строк: ширина списка без полосы прокрутки. */
	private final float width;

	/** Вкладки; {@code null}, если список без питомцев. */
	private final PackButton partnerTab;

	private final PackButton petTab;

	/** Подсказка о закрытой вкладке «питомец»; висит на вкладке, пока она закрыта. */
	private EventListener petHint;

	/** Роль выбранной цели, {@code -1} — не выбрана. */
	private int selectedRole = -1;

	private boolean pets;

	/** Разблокирована ли вкладка "питомец" сейчас, по уровню персонажа. */
	private boolean petUnlocked;

	private List<ForgeTarget> partners = new ArrayList<>();

	private List<ForgeTarget> petTargets = new ArrayList<>();

	/** Отмечает напарников на охране шахты. */
	private IntPredicate mineGuards = roleId -> false;

	/** Текст для пустого списка напарников; у каждого окна свой. */
	private String emptyText = "Отряд ещё не пришёл";

	/**
	 * @param tables таблицы для названия класса, может быть {@code null}.
	 */
	public TargetList(UiSkin ui, Listener listener, boolean withPets, float width, float height, GameDataRepository tables) {

		this.ui = ui;
		this.listener = listener;
		this.tables = tables;
		// Rows get the list width minus the width of the "bare" scroll bar, so the bar never
		// covers them. The value is clamped at 0 for lists narrower than the bar.
		this.width = Math.max(width - ui.scrollBarWidth("bare"), 0);

		setSize(width, height);
		/* Группа — невидимый охват вкладок и списка, ей нажатия не нужны, детям нужны.*/
		setTouchable(Touchable.childrenOnly);

		rows.top().left();
		pane = new ScrollPane(rows, darkKnob(ui));
		pane.setFadeScrollBars(false);
		pane.setOverscroll(false, false);
		// Only vertical scrolling is allowed, since rows are already sized to fit the width.
		pane.setScrollingDisabled(true, false);
		// With flick scrolling off, dragging across the rows does not move the list.
		pane.setFlickScroll(false);
		pane.setBounds(0, 0, width, height);
		addActor(pane);

		if (!withPets) {
			partnerTab = null;
			petTab = null;
			return;
		}

		partnerTab = new PackButton(ui, TAB_PACK, "partner", 3, true, new Runnable() {

			@Override
			public void run() {
				showPets(false);
			}
		});
		petTab = new PackButton(ui, TAB_PACK, "pet", 3, true, new Runnable() {
			@Override
			public void run() {
				showPets(true);
			}
		});
		partnerTab.setStyle(tabStyle("partner"));
		petTab.setStyle(tabStyle("pet"));

		// With TAB_Y = -42 and the default height 364, the tabs start at y = 364 + 42 - 27 = 379.
		// That is 15 above the pane and outside the group's own size.
		partnerTab.setBounds(0, height - TAB_Y - TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT);
		petTab.setBounds(TAB_WIDTH + TAB_GAP, height - TAB_Y - TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT);

		partnerTab.setChecked(true);

		petHint = HudTooltip.text(ui, PET_LOCKED);
		petTab.addListener(petHint);

		addActor(partnerTab);
		addActor(petTab);
	}

	/** Стиль прокрутки {@code bare} с тонированным ползунком. */
	private static ScrollPane.ScrollPaneStyle darkKnob(UiSkin ui) {

		// This is a copy of the skin style, so tinting the knob leaves the shared "bare" style
		// untouched.
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(ui.skin().get("bare", ScrollPane.ScrollPaneStyle.class));
		if (style.vScrollKnob != null) {
			style.vScrollKnob = ui.skin().newDrawable(style.vScrollKnob, KNOB_TINT);
		}
		return style;
	}

	/** Список с вкладками и размером по умолчанию. */
	public TargetList(UiSkin ui, Listener listener) {

		this(ui, listener, true);
	}

	/** Полоса вкладок нужна не везде; размер по умолчанию. */
	public TargetList(UiSkin ui, Listener listener, boolean withPets) {

		this(ui, listener, withPets, WIDTH, HEIGHT);
	}

	/** Размер списка задаёт экран.*/
	public TargetList(UiSkin ui, Listener listener, boolean withPets, float width, float height) {
		this(ui, listener, withPets, width, height, null);
	}

	/**
	 * Картинки вкладки: {@code -down} — не выбрана, {@code -over} — наведение, без суффикса — выбрана.
	 */
	private ImageButton.ImageButtonStyle tabStyle(String image) {

		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = ui.image(TAB_PACK, image + "-down");
		style.imageOver = ui.image(TAB_PACK, image + "-over");
		style.imageChecked = ui.image(TAB_PACK, image);
		// Hovering over the selected tab keeps its checked image.
		style.imageCheckedOver = style.imageChecked;
		return style;
	}

	/** Заполняет обе вкладки; вкладка питомцев открывается по уровню героя. */
	public void show(List<ForgeTarget> partners, List<ForgeTarget> pets, int heroLevel) {

		// Null becomes an empty list. A list that is passed in is stored as is, not copied.
		this.partners = partners == null ? new ArrayList<>() : partners;
		this.petTargets = pets == null ? new ArrayList<>() : pets;

		// This stays false in a list without tabs, so pet targets can never be shown or selected
		// there.
		petUnlocked = petTab != null && heroLevel >= PET_LEVEL;

		if (petTab != null) {
			petTab.setDisabled(!petUnlocked);
			petTab.getColor().a = petUnlocked ? 1 : LOCKED_ALPHA;
			if (petUnlocked) {
				petTab.removeListener(petHint);
			} else {
				petTab.addListener(petHint);
			}
		}

		/* Вкладка питомцев закрыта — возвращаемся к напарникам.*/
		if (this.pets && !petUnlocked) {
			this.pets = false;
		}

		rebuild();
	}

	/** Текст для пустого списка напарников.*/
	public void setEmptyText(String text) {
		// Null is stored as an empty string.
		this.emptyText = text == null ? "" : text;
	}

	/**
	 * Выбранная цель, иначе первая в текущем списке, либо {@code null}, если целей нет.
	 */
	public ForgeTarget selected() {

		for (ForgeTarget target : current()) {
			if (target.roleId() == selectedRole) {
				return target;
			}
		}
		return current().isEmpty() ? null : current().get(0);
	}

	private List<ForgeTarget> current() {
		return pets ? petTargets : partners;
	}

	/**
	 * Запоминает роль для выбора на вкладке напарников; на вкладке питомцев ничего не делает.
	 */
	public void prefer(int roleId) {

		if (pets) {
			return;
		}
		// The role is only remembered and is applied at the next rebuild. A role missing from the
		// list falls back to the first target.
		selectedRole = roleId;
	}

	/**
	 * Выбирает цель программно, переключая на вкладку, где она есть.
	 */
	public void select(int roleId) {

		boolean pet = PetRole.isPet(roleId);
		if (pet && !petUnlocked) {
			return;
		}
		// A role missing from its list changes neither the tab nor the selection.
		if (!(pet ? contains(petTargets, roleId) : contains(partners, roleId))) {
			return;
		}
		// showPets clears the selection, so the role is set only after it. When the tab changes,
		// the list is rebuilt and the listener fires twice.
		showPets(pet);
		selectedRole = roleId;
		rebuild();
	}

	private static boolean contains(List<ForgeTarget> list, int roleId) {

		for (ForgeTarget target : list) {
			if (target.roleId() == roleId) {
				return true;
			}
		}
		return false;
	}

	private void showPets(boolean value) {

		/* Закрытую вкладку питомцев не открываем.*/
		if (value && !petUnlocked) {
			return;
		}

		if (pets == value) {
			return;
		}

		pets = value;
		// A newly opened tab starts with its first target selected.
		selectedRole = -1;
		rebuild();
	}

	/** Задаёт проверку охраны шахты по роли. */
	public void mineGuards(IntPredicate guarded) {
		this.mineGuards = guarded;
	}

	private void rebuild() {

		// Both tabs are created together or not at all, so checking one is enough.
		if (partnerTab != null) {
			partnerTab.setChecked(!pets);
			petTab.setChecked(pets);
		}

		rows.clearChildren();

		List<ForgeTarget> list = current();

		if (list.isEmpty()) {

			Label empty = new Label(pets ? "Питомцев нет" : emptyText, ui.skin(), "gray");
			/* Надпись не перехватывает касания.*/
			empty.setTouchable(Touchable.disabled);
			rows.add(empty).left().pad(4);
			/* Слушатель узнаёт, что целей нет.*/
			fire();
			return;
		}

		// The fallback choice is pinned here, so a later click on the same row is recognised and
		// ignored.
		ForgeTarget chosen = selected();
		if (chosen != null) {
			selectedRole = chosen.roleId();
		}

		for (ForgeTarget target : list) {
			boolean current = chosen != null && chosen.sameAs(target);
			// The mine-guard line is shown only for partners, never for pets.
			rows.add(new TargetRow(ui, target, current, width, jobName(target), !target.isPet() && mineGuards.test(target.roleId()), new Runnable() {
				@Override
				public void run() {
					select(target);
				}
			})).size(width, TargetRow.HEIGHT).row();
		}

		fire();
	}

	/** Название класса напарника для подсказки, либо {@code null}. */
	private String jobName(ForgeTarget target) {

		if (tables == null || target == null || target.partner() == null) {
			return null;
		}
		JobRates rates = tables.jobRates(EquipFilter.job(target.partner()));
		return rates == null ? null : rates.name();
	}

	private void select(ForgeTarget target) {

		// Clicking the already selected row neither rebuilds the list nor notifies the listener.
		if (target.roleId() == selectedRole) {
			return;
		}
		selectedRole = target.roleId();
		rebuild();
	}

	private void fire() {

		if (listener != null) {
			listener.onTarget(selected());
		}
	}

	/** Уровень героя — напарника с {@code self()}, либо 0. */
	public static int heroLevel(List<Partner> partners) {

		// Level 0 when there is no self partner keeps the pet tab locked, because it is below
		// PET_LEVEL.
		if (partners == null) {
			return 0;
		}
		for (Partner partner : partners) {
			if (partner != null && partner.self()) {
				return partner.level();
			}
		}
		return 0;
	}

	public interface Listener {

		/** Вызывается при каждой перестройке списка; {@code null}, если целей нет. */
		void onTarget(ForgeTarget target);
	}
}
