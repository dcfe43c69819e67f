/*
 * Empty final class with no fields or methods; it holds no state.
 */
package ru.mibevex.ft.adapters.ui.module.christmas;

public final class ChristmasState$$ExternalSyntheticBackport0 {
}
