/*
 * Each of the three HUD blocks has a getter and a setter of the same name for its saved flag.
 */
package ru.mibevex.ft.boundary.platform;

/** Сохраняемое раскрытие крупных блоков HUD. */
public interface HudFoldsSetting {

    boolean top();

    void top(boolean value);

    boolean bottom();

    void bottom(boolean value);

    boolean enemyInformation();

    void enemyInformation(boolean value);
}
