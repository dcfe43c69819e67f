package ru.mibevex.ft.boundary.platform;

/** Отдельные области, для которых игрок может выбрать собственный TTF. */
public enum UiFontScope {
    CHAT("chat"),
    SCENE("scene"),
    TOOLTIP("tooltip"),
    ITEM_NAMES("item_names"),
    MAIL("mail"),
    INTERFACE("interface");

    /**
     * The key is separate from the constant name; ITEM_NAMES maps to item_names.
     */
    private final String key;

    UiFontScope(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
