/*
 * Declares the auction house contract: tab and sort codes, price limits, player actions to bid,
 * cancel, buy and place lots, and on-callbacks that deliver server state, pages, bid results and
 * the create panel. tick takes elapsed seconds, and active reports whether the session is running.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.AuctionCreatePanel;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionLotPage;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;
import ru.mibevex.ft.domain.entity.AuctionShopPage;
import ru.mibevex.ft.domain.entity.AuctionShopSlot;
import ru.mibevex.ft.domain.entity.AuctionState;

/** 拍卖会：竞拍与商店页的拉取、竞价、商店购买与上架。 */
public interface AuctionUseCase {

    /**
     * The TAB_ values run 0 to 3 in declaration order; selectTab takes a plain int, so its
     * signature does not restrict callers to these.
     */
    int TAB_AUCTION = 0;  // 竞拍
    int TAB_CREATE = 1;   // 创立拍卖
    int TAB_SHOP = 2;     // 商店
    int TAB_SPECIAL = 3;  // 特殊拍卖
    /**
     * The SORT_ values 0 to 2 share the int type of the sort parameter of requestLots, which takes
     * the direction separately as the ascending flag.
     */
    int SORT_TIME = 0;
    int SORT_PRICE = 1;
    int SORT_ITEM = 2;

    /**
     * MAX_START_PRICE and MAX_BID_AMOUNT both equal 1,000,000,000, below Integer.MAX_VALUE
     * (2,147,483,647), so each fits the int price parameters of placeLot and bid.
     */
    int MIN_START_PRICE = 100;
    int MAX_START_PRICE = 1_000_000_000;
    int MIN_INCREMENT = 10;
    int MAX_BID_AMOUNT = 1_000_000_000;

    void tick(float deltaSeconds);

    boolean active();

    void open();

    void close();

    void selectTab(int tab);
    void requestLots(int page, int sort, boolean ascending, int filterItemId);
    void requestShop(int page, int category);

    void bid(AuctionLot lot, int total);

    /** 撤回自己的拍卖。 */
    void cancelLot(AuctionLot lot);

    boolean cancelable(AuctionLot lot);

    void buy(AuctionShopSlot slot);

    void placeLot(AuctionRelicOffer relic, int startPrice);

    /**
     * Overload with a quantity. Both overloads are abstract, so each implementation decides
     * how they relate.
     */
    void placeLot(AuctionRelicOffer relic, int quantity, int startPrice);

    AuctionState state();

    void onState(AuctionState state);

    void onLotPage(AuctionLotPage page);

    void onShopPage(AuctionShopPage page);

    void onBidResult(AuctionLot lot);

    void onCreatePanel(AuctionCreatePanel panel);

}
