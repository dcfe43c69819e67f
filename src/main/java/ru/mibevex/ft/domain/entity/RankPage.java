package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Одна страница таблицы лидеров. */
public final class RankPage {

	private final int mode;
	private final int page;
	private final int maxPage;
	private final List<RankRow> rows;

	/** Пустая таблица: страниц нет. */
	public RankPage() {
		// Mode code 0 with page and maxPage both 0, so empty() is true and neither hasPrev nor
		// hasNext holds.
		this(RankMode.LEVEL.mode(), 0, 0, Collections.<RankRow>emptyList());
	}

	public RankPage(int mode, int page, int maxPage, List<RankRow> rows) {
		this.mode = mode;
		this.page = page;
		this.maxPage = maxPage;
		// Null rows become an empty list. Otherwise the list is copied, so later changes to the
		// argument do not show here.
		this.rows = rows == null ? Collections.<RankRow>emptyList()
				: Collections.unmodifiableList(new ArrayList<>(rows));
	}

	/** Код таблицы как есть, без сверки с {@link RankMode}. */
	public int rawMode() {
		return mode;
	}

	public int page() {
		return page;
	}

	public int maxPage() {
		return maxPage;
	}

	public List<RankRow> rows() {
		return rows;
	}

	public boolean hasPrev() {
		// Pages count from 1.
		return page > 1;
	}

	public boolean hasNext() {
		return page < maxPage;
	}

	/** Таблица пустая: страниц нет или строк нет. */
	public boolean empty() {
		return maxPage <= 0 || rows.isEmpty();
	}
}
