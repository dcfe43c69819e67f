package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.Act1Fighter;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.Act1State;

/** The Act1 activity: chapters, fights and the exchange window. */
public interface Act1UseCase {

    /**
     * This is the only accessor here. Every other method returns void, so callers read their
     * effects through this state.
     */
    Act1State state();

    /** Opens the chapters panel. */
    void open();

    /** Refresh button: cards, gold and cost decide whether it is refused. */
    void refresh(int cards, int gold, int cost);

    /** One chapter's state from the server. */
    void onState(int last, int current, int refreshStep, List<Act1Fighter> fighters);

    /** Asks the server for the current Act1 state. */
    void requestState();

    /** 关闭指定的活动界面。 */
    void close(Act1Screen which);

    /** Chapter tab click. */
    void openChapter(int chapter);

    /** Fights in the given chapter. */
    void fight(int chapterId);

    /** Blitz sweep. */
    void blitz();

    /** Views the chapter at the given index. */
    void view(int index);

    /** 兑换/领取按钮。 */
    void exchange(int id, int shards, int price, int stampTower);

    /** 兑换弹窗打开(点兑换按钮)。 */
    void openExchange();
}
