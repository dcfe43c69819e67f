/*
 * Gives a display name for a property id: two ids have their own names, and any other id gets the
 * "none" text.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

/**
 * Имена свойств по их id.
 */
public final class FameProperties {

    private static final int HP = 5;
    private static final int ATTACK = 6;

    private FameProperties() {}

    public static String name(int propertyId) {
        switch (propertyId) {
            case HP: return "Здоровье";
            case ATTACK: return "Атака";
            // This also covers ids that have no name of their own.
            default: return "Нет";
        }
    }
}
