/*
 * Maps a MapActor to a FigureMark used only for drawing; NONE ignores its actor and returns
 * FigureMark.NONE.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.MapActor;

/**
 * 本地画面对远程对象的额外标注 —— 客户端私有状态，只画、不进地图真值。
 */
public interface FigureMarks {

    /** 什么都不标。 */
    FigureMarks NONE = actor -> FigureMark.NONE;

    FigureMark of(MapActor actor);
}
