/*
 * Event exposing its CucumberBasket as a public final field instead of an accessor.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.CucumberBasket;

public final class CucumberBasketChanged implements DomainEvent {
    public final CucumberBasket basket;
    public CucumberBasketChanged(CucumberBasket basket){this.basket = basket;}
}
