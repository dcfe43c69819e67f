/*
 * Declares an empty final class with no members or behavior.
 */
package ru.mibevex.ft.domain.service;

public final class NamaiEquipment$$ExternalSyntheticBackport0 {
}
