package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S→C 4000 — страница рейтинга: index / actorId / name / job / role / value / sname. */
public final class RankPageMessage implements IncomingMessage {
	/** Тип рейтинга. */
	public int mode;
	/** Номер страницы. */
	public int page = 1;
	/** Максимальная страница рейтинга. */
	public int maxPage;
	/** Строки страницы. */
	public final List<RankBean> rows = new ArrayList<RankBean>();
}
