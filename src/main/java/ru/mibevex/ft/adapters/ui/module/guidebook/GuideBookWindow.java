/*
 * Shows guidebook entries seven per page and lets the player claim an award for the selected row.
 * show() stores the list and clamps the page, and updatePage() then fills the rows, restores the
 * selection and updates the page counter and arrows. Row clicks set selected, and applySelection()
 * checks the matching row and enables the award button only when that row's entry is claimable.
 * claim() passes the module id to the use case, throttled by CLICK_GAP_MS; the window itself does
 * not reload, so new data arrives through refresh() or show().
 */
package ru.mibevex.ft.adapters.ui.module.guidebook;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuideBookUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuideBookEntry;
import ru.mibevex.ft.domain.service.GuideBookPage;

/**
 * The guidebook: 7 rows per page with the state-driven colours and the advice taken from the
 * module's mission, page navigation through {@link GuideBookPage}, and the award button enabled
 * only for a claimable row.
 */
public final class GuideBookWindow extends PackWindow {

	private static final String PACK = "guidebook";
	/**
	 * Shown through the message consumer when a non-selectable row is clicked.
	 */
	private static final String LOCKED = "Данная функция недоступна";
	/** Minimum gap between two award clicks. */
	private static final long CLICK_GAP_MS = 300L;

	/**
	 * Grey tint for the award image while it cannot be claimed.
	 */
	private static final Color DISABLED = new Color(0.45f, 0.45f, 0.45f, 1f);

	private final GuideBookUseCase guideBook;
	private final GameDataRepository gameData;
	private final Consumer<String> message;

	private final GlowLabel pageText;
	private final PackButton prev;
	private final PackButton next;
	private final PackButton award;
	private final List<GuideBookRow> rows = new ArrayList<>();

	/**
	 * Never null: show() replaces a null list with an empty one.
	 */
	private List<GuideBookEntry> entries = new ArrayList<>();
	/**
	 * Page number starting at 1, as shown in the "page/max" counter.
	 */
	private int page = 1;
	/**
	 * Slot index within the current page, or -1 for no selection.
	 */
	private int selected = -1;
	/**
	 * -1 means no claim has been sent yet, so the first click is never throttled.
	 */
	private long lastClick = -1;

	public GuideBookWindow(UiSkin ui, GuideBookUseCase guideBook, GameDataRepository gameData,
			Consumer<String> message, Runnable onClose) {
		super(ui, PACK, onClose);
		this.guideBook = guideBook;
		this.gameData = gameData;
		this.message = message;

		// Scene2d draws children in the order they are added, so the paper covers the buttons
		// added before it and the rows added later lie on top.
		Image trough = new Image(ui.image(PACK, "pageBg"));
		trough.setTouchable(Touchable.disabled);
		place(trough, "pageBg");

		pageText = new GlowLabel("", ui.skin(), "default");
		pageText.setAlignment(Align.center);
		pageText.setTouchable(Touchable.disabled);
		put(pageText, GuideBookGeometry.PAGE_TEXT_X, GuideBookGeometry.PAGE_TEXT_Y,
				GuideBookGeometry.PAGE_TEXT_WIDTH, GuideBookGeometry.PAGE_TEXT_HEIGHT);

		prev = new PackButton(ui, PACK, layout, "leftBtn", false, this::prevPage);
		next = new PackButton(ui, PACK, layout, "rightBtn", false, this::nextPage);
		addActor(prev);
		addActor(next);

		award = new PackButton(ui, PACK, layout, "awardBtn", false, this::claim);
		addActor(award);

		Image paper = new Image(ui.image(PACK, "paper"));
		paper.setTouchable(Touchable.disabled);
		place(paper, "paper");

		// Each lambda captures its own slot copy, so row 3 always reports slot 3.
		for (int index = 0; index < GuideBookGeometry.ROWS; index++) {
			final int slot = index;
			GuideBookRow row = new GuideBookRow(ui, PACK, layout, () -> clickRow(slot));
			rows.add(row);
			put(row, GuideBookGeometry.ROW_LEFT, GuideBookGeometry.rowTop(index),
					row.getWidth(), row.getHeight());
		}

		addClose(GuideBookGeometry.CLOSE_X, GuideBookGeometry.CLOSE_Y);
	}

	/** Shows the entries, keeping the current page within the new data. */
	public void show(List<GuideBookEntry> entries) {
		this.entries = entries != null ? entries : new ArrayList<>();
		// The old page number is kept but passed through clampPage against the new entry count.
		this.page = GuideBookPage.clampPage(this.page, this.entries.size());
		updatePage();
	}

	/** Reloads the entries from the use case. */
	public void refresh() {
		show(guideBook.entries());
	}

	public void prevPage() {
		// Selection is cleared because the slot index would point at a different entry on the new
		// page.
		page = GuideBookPage.clampPage(page - 1, entries.size());
		selected = -1;
		updatePage();
	}

	public void nextPage() {
		page = GuideBookPage.clampPage(page + 1, entries.size());
		selected = -1;
		updatePage();
	}

	/**
	 * Hidden rows have no entry and ignore clicks.
	 */
	private void clickRow(int slot) {
		GuideBookRow row = rows.get(slot);
		GuideBookEntry entry = row.entry();
		if (entry == null) {
			return;
		}
		if (!entry.selectable()) {
			message.accept(LOCKED);
			// Resets the row's checked state to match the current selection, so a locked row stays
			// unchecked unless it was already selected.
			row.select(slot == selected);
			return;
		}
		selected = slot;
		applySelection();
	}

	private void updatePage() {
		// Slots beyond the entries on this page are hidden; the mission that opens each entry's
		// module is looked up for its advice.
		List<GuideBookEntry> shown = GuideBookPage.page(entries, page);
		for (int index = 0; index < rows.size(); index++) {
			GuideBookRow row = rows.get(index);
			if (index >= shown.size()) {
				row.hide();
				continue;
			}
			GuideBookEntry entry = shown.get(index);
			row.show(entry, gameData.missionOpeningModule(entry.moduleId()));
		}
		// restoreSelection maps the old slot against the new page contents before the award state
		// is recalculated.
		selected = GuideBookPage.restoreSelection(selected, shown);
		applySelection();

		int max = GuideBookPage.maxPage(entries.size());
		// For example page 2 of 3 shows "2/3" with both arrows visible, while page 1 hides the
		// left arrow.
		pageText.setText(page + "/" + max);
		prev.setVisible(page > 1);
		next.setVisible(page < max);
	}

	private void applySelection() {
		for (int index = 0; index < rows.size(); index++) {
			rows.get(index).select(index == selected);
		}
		// The guard on selected avoids rows.get(-1); a hidden row's null entry also leaves the
		// award disabled.
		GuideBookEntry entry = selected >= 0 && rows.get(selected).entry() != null
				? rows.get(selected).entry() : null;
		boolean claimable = entry != null && entry.claimable();
		award.setDisabled(!claimable);
		// Disabling alone is paired with making the button untouchable and grey, so it neither
		// reacts nor looks active.
		award.setTouchable(claimable ? Touchable.enabled : Touchable.disabled);
		award.getImage().setColor(claimable ? Color.WHITE : DISABLED);
	}

	private void claim() {
		// Rechecks the selection because the row's entry may have changed since the button was
		// enabled.
		if (selected < 0 || selected >= rows.size()) {
			return;
		}
		GuideBookEntry entry = rows.get(selected).entry();
		if (entry == null || !entry.claimable()) {
			return;
		}
		long now = System.currentTimeMillis();
		// With lastClick 1000, a click at 1200 is dropped and one at 1300 goes through; only
		// accepted clicks move lastClick.
		if (lastClick >= 0 && now < lastClick + CLICK_GAP_MS) {
			return;
		}
		lastClick = now;
		guideBook.claim(entry.moduleId());
	}
}
