/*
 * Six HUD modules, each scaled separately by its own percent in HudScaleSetting.
 */
package ru.mibevex.ft.boundary.platform;

public enum HudScalePart {
    INTERFACE,
    CHAT,
    BOTTOM,
    TOP,
    AVATAR,
    MAP
}
