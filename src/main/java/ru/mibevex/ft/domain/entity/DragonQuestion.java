/*
 * An immutable Dragon question. A null text becomes an empty string, so text() never returns null.
 */
package ru.mibevex.ft.domain.entity;

/** Вопрос Дракона. */
public final class DragonQuestion {

    private final int id;
    private final String text;

    public DragonQuestion(int id, String text) {
        this.id = id;
        this.text = text != null ? text : "";
    }

    public int id() {
        return id;
    }

    public String text() {
        return text;
    }
}
