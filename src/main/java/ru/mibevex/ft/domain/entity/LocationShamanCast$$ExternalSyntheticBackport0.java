/*
 * Declares an empty final class with no fields or methods.
 */
package ru.mibevex.ft.domain.entity;

public final class LocationShamanCast$$ExternalSyntheticBackport0 {
}
