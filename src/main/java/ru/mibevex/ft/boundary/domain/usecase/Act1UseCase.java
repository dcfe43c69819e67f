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

    /** Header values: stage, the point index and the bonus points. */
    void refresh(int stage, int pointIndex, int bonusPoints);

    /** One chapter's state from the server. */
    void onState(int chapter, int chapterMaxStage, int chapterPoint, List<Act1Fighter> fighters);

    /** Asks the server for the current Act1 state. */
    void requestState();

    /** 关闭指定的活动界面。 */
    void close(Act1Screen screen);

    /** Chapter tab click. */
    void openChapter(int chapter);

    /** Fights the given stage. */
    void fight(int stage);

    /** Blitz sweep. */
    void blitz();

    /** Views the given chapter. */
    void view(int chapter);

    /** 兑换/领取按钮。 */
    void exchange(int warcraftId, int curType, int curNeed, int cvtType);

    /** 兑换弹窗打开(点兑换按钮)。 */
    void openExchange();
}
