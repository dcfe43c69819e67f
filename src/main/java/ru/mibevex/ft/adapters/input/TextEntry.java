package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** A focusable text input, read and edited through {@link TextMirror.Field}. */
public interface TextEntry extends TextMirror.Field {

    /**
     * The widget behind the entry, used for its stage and screen bounds.
     */
    Actor actor();

    /** What the entry accepts, rather than which widget it is. */
    Kind kind();

    enum Kind {
        /** Multi-line running text. */
        PROSE,
        /** Single-line text with no further restriction. */
        PLAIN,
        /** Digits only. */
        NUMBER,
        /** A password or other hidden text. */
        SECRET
    }
}
