package ru.mibevex.ft.domain.service;

/**
 * Result of TaskGuideRules.target; null or disabled input maps to NONE.
 */
public enum TaskGuideTarget {
    /** Подсказка не показывается. */
    NONE,
    /** Пика над строкой текущей либо доступной миссии в трекере. */
    TRACKER_ROW,
    /** Открыт диалог нужного NPC — пика над вариантом ответа. */
    DIALOG_ANSWER,
    /** Миссия за пределом ведомых подсказкой — подсказку прекращаем. */
    STOP
}
