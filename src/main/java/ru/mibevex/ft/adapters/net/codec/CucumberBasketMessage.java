/*
 * Wraps a decoded CucumberBasket for message handlers. The reference is final, but the constructor
 * does not check it for null.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.CucumberBasket;

/** S2C 5603: корзина огурцов. */
public final class CucumberBasketMessage implements IncomingMessage {

    public final CucumberBasket basket;

    public CucumberBasketMessage(CucumberBasket basket) {
        this.basket = basket;
    }
}
