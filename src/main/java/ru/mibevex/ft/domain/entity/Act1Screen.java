package ru.mibevex.ft.domain.entity;

/**
 * Экран акта 1.
 */
public enum Act1Screen {
    /** Карта глав. */
    CHAPTER_MAP,
    /** Список рыцарей главы. */
    CHAPTER_FIGHTS,
    /** Обмен картами. */
    EXCHANGE
}
