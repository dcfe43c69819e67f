package ru.mibevex.ft.domain.entity;

/**
 * One of the power names whose explanation an info icon opens.
 */
public enum PowerTip {

    /**
     * Reordering these changes ordinal(), and renaming them changes name() and valueOf().
     */
    DEFEAT, MAGIC, ELEMENT, STRENGTHEN
}
