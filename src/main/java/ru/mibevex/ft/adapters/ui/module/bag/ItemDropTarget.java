package ru.mibevex.ft.adapters.ui.module.bag;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.domain.entity.Item;

/**
 * Цель сброса перетаскиваемого предмета, общая у сумки и склада: {@link #drag}
 * ведёт подсветку ячейки под курсором, а {@link #reset} её убирает.
 */
public abstract class ItemDropTarget extends DragAndDrop.Target {

	private final BagUseCase bags;

	private final int container;

	private final ItemGrid grid;

	/** Переиспользуемая точка в координатах сцены. */
	private final Vector2 point = new Vector2();

	protected ItemDropTarget(Actor actor, ItemGrid grid, int container, BagUseCase bags) {
		super(actor);
		this.grid = grid;
		this.container = container;
		this.bags = bags;
	}

	@Override
	public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
		toStage(x, y);
		grid.dragMoved(point.x, point.y);
		// Every position reports as accepted; drop decides whether anything actually moves.
		return true;
	}

	@Override
	public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
		grid.dragLeft();
	}

	/**
	 * Перенос внутри своей сетки или из другого контейнера; в отфильтрованной вкладке
	 * сброс игнорируется.
	 */
	@Override
	public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
		ItemGrid.Cargo cargo = (ItemGrid.Cargo) payload.getObject();
		// Предмет из реликвий (контейнер 3) вынимается только в обычную сумку (контейнер 0).
		if (cargo.container() == 3) {
			if (container == 0) bags.takeOutRelic(cargo.item());
			return;
		}
		if (!DragRules.allowsDrag(filter())) return;
		Item item = cargo.item();
		toStage(x, y);
		int pos = grid.cellAt(point.x, point.y);
		if (cargo.container() == container) {
			if (!DragRules.allowsWithin(item.position(), pos, size())) return;
			// Within one container the whole stack moves to the new cell.
			bags.move(item.position(), item.itemId(), item.num(), pos, container, container);
		} else {
			// Across containers the whole stack goes to the slot from crossTarget.
			bags.move(item.position(), item.itemId(), item.num(), DragRules.crossTarget(pos, size()), cargo.container(), container);
		}
	}

	private void toStage(float x, float y) {
		getActor().localToStageCoordinates(point.set(x, y));
	}

	protected abstract ItemFilter filter();

	protected abstract int size();

}
