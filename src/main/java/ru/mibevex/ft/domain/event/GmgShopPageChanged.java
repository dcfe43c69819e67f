/*
 * Carries one shop page to listeners; the reference is stored and returned unchecked.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgShopPage;

public final class GmgShopPageChanged implements DomainEvent {
    private final GmgShopPage page;
    public GmgShopPageChanged(GmgShopPage page){this.page = page;}
    public GmgShopPage page(){return page;}
}
