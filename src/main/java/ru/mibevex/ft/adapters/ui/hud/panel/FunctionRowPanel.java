package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.hud.BrightnessPulse;
import ru.mibevex.ft.adapters.ui.hud.FunctionRowGeometry;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudScaleGeometry;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.boundary.domain.usecase.FunctionRowUseCase;
import ru.mibevex.ft.domain.entity.FunctionCell;

/**
 * Ряд функциональных кнопок HUD. Набор и порядок кнопок берутся из FunctionRowUseCase, ряд ставится под верхними
 * рядами. Кнопки мерцают яркостью через шейдер, если он нашёлся и собрался; иначе рисуются как обычно.
 */
public final class FunctionRowPanel extends HudView implements Disposable {

	// состав ряда опрашивается каждые полсекунды, не каждый кадр
	private static final float POLL_INTERVAL = 0.5f;
	private static final String VERTEX = "shader/scene.vert";
	private static final String FRAGMENT = "shader/bright.frag";
	private static final String OFFSET = "u_offset";
	private static final String PACK = "main";

	private final List<FunctionCell> order = new ArrayList<>(); // состав и порядок, по которым построен ряд
	private final Map<FunctionCell, Cell> cells = new EnumMap<>(FunctionCell.class);
	private final UiAssets assets;
	private final FunctionRowUseCase       row;
	private final TopRow topRow;
	private final Listener                 listener;
	// один шейдер на весь ряд; null — файлов шейдера нет или он не собрался, кнопки рисуются без пульса
	private final ShaderProgram shader;
	/**
	 * The initial value of −1 makes the first refresh arrange the row. arrange() clamps it to 0
	 * until real heights arrive.
	 */
	private float topHeight = -1; // высота верхних рядов, под которую поставлен ряд (−1 — ещё не ставился)
	private float rightInset = 190;
	private boolean collapsed;
	/**
	 * poll starts at 0, so the first act refreshes at once.
	 */
	private float poll = 0, frameWidth, frameHeight;

	public FunctionRowPanel(UiAssets assets, FunctionRowUseCase row, TopRow topRow, Listener listener) {
		this.assets = assets;
		this.row = row;
		this.topRow = topRow;
		this.listener = listener;
		this.shader = loadShader();
		// Only the cells take touches, so gaps between buttons let input through.
		setTouchable(Touchable.childrenOnly);
		setTransform(false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if ((poll -= delta) <= 0) {
			// The timer resets to the full interval, and the overshoot of the frame is dropped.
			poll = POLL_INTERVAL;
			refresh();
		}
	}

	// перестраивает ряд при смене состава и переставляет его при смене высоты верхних рядов
	public void refresh() {
		List<FunctionCell> now = row.cells();
		float top = topRow.rowsHeight();
		// List equality depends on order, so a reordering also triggers a rebuild.
		if (now.equals(order) && top == topHeight) return;
		topHeight = top;
		if (!now.equals(order)) rebuild(now);
		arrange();
	}

	/** Свёрнутый HUD прячет и ряд функций; размер ряда не меняется. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		applyCollapse();
	}

	private void applyCollapse() {
		for (Cell cell : cells.values()) cell.setVisible(!collapsed);
	}

	private void rebuild(List<FunctionCell> now) {
		// Cells for removed functions are dropped. Kept cells keep their pulse phase.
		cells.keySet().retainAll(now); // уже созданные ячейки переиспользуются
		// Children are re-added in the new order, which is also the draw order.
		clearChildren();
		order.clear();
		order.addAll(now);
		for (FunctionCell function : order) {
			Cell cell = cells.get(function);
			if (null == cell) cells.put(function, cell = new Cell(function));
			cell.setVisible(!collapsed);
			addActor(cell);
		}
	}

	// позиция и размер ряда по размеру кадра, числу кнопок и высоте верхних рядов
	private void arrange() {
		int n = order.size();
		setPosition(Math.round(FunctionRowGeometry.x(frameWidth, n, rightInset)),
				Math.round(FunctionRowGeometry.y(frameHeight, Math.max(0, topHeight))));
		for (int i = 0; i < n; i++) {
			Cell cell = cells.get(order.get(i));
			// A negative y hangs each cell below the group origin, so the origin marks the top
			// edge of the row.
			cell.setPosition(FunctionRowGeometry.cellX(i) + cell.sprite.offsetX(), -cell.sprite.offsetY() - cell.sprite.height());
		}
		// When n is 0, cellHeight() is skipped because order.get(0) would throw on an empty row.
		setSize(FunctionRowGeometry.width(n), n == 0 ? 0 : cellHeight());
	}

	private float cellHeight() {
		return cells.get(order.get(0)).sprite.height();
	}

	@Override
	public void place(float w, float h) {
		frameWidth = w;
		frameHeight = h;
		arrange();
	}

	@Override
	public void scaleContext(float scale, float mapScale) {
		// This only stores the inset. It takes effect at the next arrange.
		rightInset = HudScaleGeometry.functionRightInset(scale, mapScale);
	}

	@Override
	public void afterLayout() {
		topHeight = topRow.rowsHeight();
		arrange();
	}

	@Override
	public void dispose() {
		if (null != shader) shader.dispose();
	}

	private static ShaderProgram loadShader() {
		// шейдер собирается лишь при обоих файлах; иначе null и ячейки без пульса
		if (!Gdx.files.internal(VERTEX).exists() || !Gdx.files.internal(FRAGMENT).exists()) {
			Gdx.app.error("functionRow", "нет файлов шейдера " + VERTEX + " и " + FRAGMENT + " — ярлыки второго ряда не мигают");
			return null;
		}
		ShaderProgram shader = new ShaderProgram(Gdx.files.internal(VERTEX), Gdx.files.internal(FRAGMENT));
		if (!shader.isCompiled()) { // ошибка сборки попадает в лог шейдера, а не в исключение
			Gdx.app.error("functionRow", "шейдер " + FRAGMENT + " не собрался: " + shader.getLog());
			shader.dispose();
			return null;
		}
		return shader;
	}

	/** Обработчик клика по функции. */
	public interface Listener {
		void open(FunctionCell cell);
	}

	/** Высота верхних рядов HUD, под которыми стоит ряд функций. */
	public interface TopRow {
		float rowsHeight();
	}

	/** Кнопка функции, рисуемая с шейдером пульса яркости. */
	private final class Cell extends Group {
		private final BrightnessPulse pulse = new BrightnessPulse();
		final UiLayout.Sprite sprite;

		Cell(FunctionCell cell) {
			sprite = FunctionRowPanel.this.assets.layout(PACK).sprite(cell.symbol());
			setTouchable(Touchable.childrenOnly);
			setTransform(false);
			setSize(sprite.width(), sprite.height());
			addActor(new HudButton(FunctionRowPanel.this.assets, PACK, cell.symbol(), 0, 0,
					sprite.width(), sprite.height(), sprite.frames(), () -> listener.open(cell)));
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// Each cell advances its own pulse, so a newly created cell starts its phase from
			// scratch.
			pulse.advance(delta);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (null == shader) {
				super.draw(batch, parentAlpha);
				return;
			}
			// свой шейдер на время отрисовки ячейки, затем прежний шейдер батча
			ShaderProgram was = batch.getShader();
			// Setting the shader flushes what was batched before and binds this program. The
			// uniform must therefore be set after this call.
			batch.setShader(shader);
			shader.setUniformf(OFFSET, pulse.offset());
			super.draw(batch, parentAlpha);
			// Restoring the shader flushes this cell's sprites while the pulse program is still
			// bound.
			batch.setShader(was);
		}
	}
}
