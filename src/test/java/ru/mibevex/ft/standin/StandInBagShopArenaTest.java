package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import ru.mibevex.ft.boundary.domain.usecase.AuctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;
import ru.mibevex.ft.boundary.platform.ManacatPendingStore;
import ru.mibevex.ft.domain.entity.ArenaRankPage;
import ru.mibevex.ft.domain.entity.AuctionCreatePanel;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.ArenaRival;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;
import ru.mibevex.ft.domain.event.ArenaRankPageChanged;
import ru.mibevex.ft.domain.event.ArenaRecordsChanged;
import ru.mibevex.ft.domain.event.AuctionCreateChanged;
import ru.mibevex.ft.domain.event.AuctionLotsChanged;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.OpponentTeamChanged;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.event.ShopChanged;
import ru.mibevex.ft.domain.service.ManacatRules;

/** The bag, the shop and the arena of the stand-in, through the client's own ClientBootstrap. */
public class StandInBagShopArenaTest extends StandInHarness {

    /**
     * Enters as anna, then subscribes each given event type so its events are appended to
     * anna.events, which await reads. A test that waits on an event type must list that type here.
     */
    private Player enter(Class<?>... events) {
        Player anna = new Player().enter("anna", "Anna");
        for (Class<?> type : events) {
            anna.client.bus().subscribe(type, anna.events::add);
        }
        return anna;
    }

    /**
     * Linear search that returns the first item with the id, or null when the bag has none.
     * Callers use null as "not arrived yet" inside awaitTrue. If one id is split over several
     * stacks, only the first stack is returned.
     */
    private static Item stack(Bag bag, int itemId) {
        for (Item item : bag.items()) {
            if (item.itemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /** The hero puts on the bronze weapon a new character starts with, as the bag window does. */
    private static Partner wearTheStartingWeapon(Player anna) {
        // Both the hero and the weapon come from the server after entering, so equipping before
        // both arrive would dereference null.
        anna.awaitTrue(() -> anna.hero() != null && stack(anna.client.bags().bag(Bag.TYPE_BAG), 1001) != null);
        Item weapon = stack(anna.client.bags().bag(Bag.TYPE_BAG), 1001);
        // Passes the bag cell, the item id and the wearer's role. The wait below treats slot 0 as
        // the slot the weapon lands in.
        anna.client.party().equip(weapon.position(), 1001, anna.hero().roleId());
        anna.awaitTrue(() -> anna.hero().equipAt(0) != null);
        // Returned to callers as the hero's state just after equipping. The tests compare it with
        // anna.hero() re-read after a later update.
        return anna.hero();
    }

    @Test
    public void aStrengthenedWeaponRaisesTheHerosAttack() {
        Player anna = enter();
        Partner hero = wearTheStartingWeapon(anna);
        // Upgrades the item in slot 0 of this hero. The wait expects level 1, so a fresh weapon
        // starts below it.
        anna.client.forge().upgrade(hero.roleId(), 0);
        anna.awaitTrue(() -> anna.hero().equipAt(0).level() == 1);
        assertTrue(anna.hero().attack() > hero.attack());
    }

    @Test
    public void theManacatCardUsedBeforeTheGarageWasEverOpenedActivatesTheFirstCar() {
        // The Player is built without entering so the pending store can be configured first. The
        // store's save discards what it is given.
        Player anna = new Player();
        anna.client.manacat().configureStore(new ManacatPendingStore() {
            @Override public String load(String accountKey) { return ""; }
            @Override public void save(String accountKey, String savedState) { }
        }, "stand-in|anna");
        anna.enter("anna", "Anna");
        // The garage opens at level 30; the scrolls read send the modules of the level. The card is put
        // in the stand-in's bag (sorting the bag sends it).
        Actor hero = server.world.actor(anna.self().actorId());
        // Set on the server's actor, not the client, so only the next server message tells the
        // client about it.
        hero.level = 30;
        anna.readFiveScrolls();
        // Waits for the garage to unlock before the card arrives, so activate below sees an
        // unlocked garage.
        anna.awaitTrue(() -> anna.client.manacat().unlocked());
        BagArea.give(server.world.data, hero, ManacatRules.CARD, 1);
        anna.client.bags().cleanup(Bag.TYPE_BAG);
        anna.awaitTrue(() -> stack(anna.client.bags().bag(Bag.TYPE_BAG), ManacatRules.CARD) != null);
        // activate answers at once with whether the request went out. The car in slot 0 only shows
        // once the server replies.
        assertTrue(anna.client.manacat().activate(0, stack(anna.client.bags().bag(Bag.TYPE_BAG), ManacatRules.CARD)));
        anna.awaitTrue(() -> anna.client.manacat().state().car(0) != null);
    }

    @Test
    public void forgingWithoutTheRecipesMaterialsIsRefusedAndKeepsTheBlueprint() {
        Player anna = enter(ServerNotice.class);
        Partner hero = wearTheStartingWeapon(anna);
        // Buys entry 13 of the NPC shop, which the next wait expects to yield item 3102.
        anna.client.npcShop().buy(13);
        anna.awaitTrue(() -> stack(anna.client.bags().bag(Bag.TYPE_BAG), 3102) != null);
        anna.client.forge().forgeWorn(hero.roleId(), 0, stack(anna.client.bags().bag(Bag.TYPE_BAG), 3102).position(), false);
        // Any server notice is taken as the refusal. The checks that follow confirm nothing
        // changed: the weapon is still 1001 and the blueprint is still in the bag.
        anna.await(ServerNotice.class, e -> true);
        assertEquals(1001, anna.hero().equipAt(0).itemId());
        assertTrue(stack(anna.client.bags().bag(Bag.TYPE_BAG), 3102) != null);
    }

    @Test
    public void enchantingDrawsPropertyValuesAboveZeroThatDifferBetweenTries() {
        Player anna = enter();
        Partner hero = wearTheStartingWeapon(anna);
        Set<String> rolls = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            int[] before = anna.hero().equipAt(0).effects();
            // Effects hold pairs with the values at odd indices, so the array has one flag per
            // pair, all left false.
            anna.client.forge().recast(hero.roleId(), 0, 0, new boolean[before.length / 2]);
            // Compares references, not contents: it waits for a new array from the update, since a
            // new roll could repeat the old values.
            anna.awaitTrue(() -> anna.hero().equipAt(0).effects() != before);
            int[] effects = anna.hero().equipAt(0).effects();
            for (int j = 1; j < effects.length; j += 2) {
                assertTrue(effects[j] > 0);
            }
            rolls.add(Arrays.toString(effects));
        }
        // Three recasts must give at least two distinct results; identical values on every try
        // fail the test.
        assertFalse(rolls.size() < 2);
    }

    @Test
    public void droppingPartOfAStackAndThenTheRestEmptiesItsCell() {
        Player anna = enter(BagChanged.class, ServerNotice.class);
        Bag bag = anna.client.bags().bag(Bag.TYPE_BAG);
        anna.awaitTrue(() -> !bag.isEmpty());
        int stacks = bag.items().size();
        // A stack of at least 3 is needed so the first drop of 2 leaves something. gems is a
        // snapshot, so gems.num() keeps the original count: with 5, the first drop leaves 3 and
        // the second drops those 3.
        Item gems = bag.items().stream().filter(item -> item.num() > 2).findFirst().orElseThrow();

        anna.client.bags().drop(gems.position(), gems.itemId(), 2);
        anna.await(BagChanged.class, e -> e.bag().type() == Bag.TYPE_BAG
                && e.bag().item(gems.position()).num() == gems.num() - 2);
        anna.client.bags().drop(gems.position(), gems.itemId(), gems.num() - 2);
        anna.await(BagChanged.class, e -> e.bag().type() == Bag.TYPE_BAG && e.bag().items().size() == stacks - 1);
        // bag is the same object the client updates, so it already reflects the event waited on
        // above.
        assertNull(stack(bag, gems.itemId()));

        // What is no longer there can't be dropped: refused, and the bag is sent as it is.
        anna.client.bags().drop(gems.position(), gems.itemId(), 1);
        // The refusal comes first as a notice, then as a resend of the unchanged bag, whose stack
        // count is still one less than at the start.
        anna.await(ServerNotice.class, e -> true);
        Bag sent = anna.await(BagChanged.class, e -> e.bag().type() == Bag.TYPE_BAG).bag();
        assertEquals(stacks - 1, sent.items().size());
    }

    @Test
    public void theArenaChestOfTheLevelGiftsOpensForItsGold() {
        Player anna = enter(PlayerStatsUpdated.class);
        // The chest put in the stand-in's bag (sorting the bag sends it), opened as Использовать все does.
        BagArea.give(server.world.data, server.world.actor(anna.self().actorId()), 6003, 1);
        anna.client.bags().cleanup(Bag.TYPE_BAG);
        Bag bag = anna.client.bags().bag(Bag.TYPE_BAG);
        anna.awaitTrue(() -> stack(bag, 6003) != null);
        // useAll returns whether the request was sent. The chest's gold lands on top of
        // START_GOLD, assuming nothing else changed gold since entering.
        assertTrue(anna.client.bags().useAll(stack(bag, 6003).position(), 6003));
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == Actor.START_GOLD + 20);
        anna.awaitTrue(() -> stack(bag, 6003) == null);
    }

    @Test
    public void buyingACatalogOfferTakesItsGoldAndPutsItInTheBag() {
        Player anna = enter(ShopChanged.class, PlayerStatsUpdated.class, BagChanged.class);
        anna.client.shop().open();
        // The catalog loads asynchronously, so the page is read only once the state is READY.
        anna.awaitTrue(() -> anna.client.shop().catalogState() == ShopUseCase.CatalogState.READY);
        List<ShopCatalogOffer> offers = anna.client.shop().catalogPage(0, 0, ShopArea.MONEY_GOLD, 0);
        // The second offer is used, so the page must have at least two.
        assertTrue(offers.size() >= 2);
        ShopCatalogOffer offer = offers.get(1);
        long gold = anna.client.shop().balance(ShopArea.MONEY_GOLD);

        assertEquals(ShopUseCase.BuyResult.SENT, anna.client.shop().buy(offer, 2));
        // A quantity of 2 costs twice the price in long arithmetic: at a price of 30, gold drops
        // by 60.
        anna.await(PlayerStatsUpdated.class, e -> e.stats().gold() == gold - 2L * offer.price());
        Bag bag = anna.await(BagChanged.class, e -> stack(e.bag(), offer.itemId()) != null).bag();
        // Each unit bought brings packNum items, so buying 2 puts 2 × packNum into the stack.
        assertEquals(2 * offer.packNum(), stack(bag, offer.itemId()).num());
    }

    @Test
    public void aBidShowsTheGoldLeftAndTheWonLotReachesTheBagAtOnceWithItsCredits() {
        Player anna = enter(AuctionLotsChanged.class);
        // The gift letter's 50 gold makes the bid affordable.
        anna.awaitTrue(() -> anna.client.mail().mailbox(-1).size() == 2);
        anna.client.mail().claim(anna.client.mail().mailbox(-1).stream().filter(m -> m.title().equals("Подарок"))
                .findFirst().orElseThrow().id());
        anna.client.auction().open();
        anna.client.auction().selectTab(3);
        AuctionLot lot = anna.await(AuctionLotsChanged.class, e -> e.page().special() && !e.page().lots().isEmpty())
                .page().lots().get(0);
        // Expected gold after the claim, assuming no other change since entering.
        int gold = (int) Actor.START_GOLD + 50;

        // The lowest bid the lot accepts: at a price of 100 and an increment of 10, the bid is 110
        // and the page should show START_GOLD + 50 − 110.
        int price = lot.price() + lot.minIncrement();
        anna.client.auction().bid(lot, price);
        // Closed at once, so no refresh of the open window brings the page: the bid does.
        anna.client.auction().close();
        anna.await(AuctionLotsChanged.class, e -> e.page().gold() == gold - price);
        Bag bag = anna.client.bags().bag(Bag.TYPE_BAG);
        int held = count(bag, lot.itemId());
        // Moving the server clock on by a full lot lifetime makes the lot expire, and the next tab
        // load settles it.
        AuctionArea.ahead = AuctionArea.LOT_SECONDS;
        try {
            anna.client.auction().selectTab(3);
            anna.awaitTrue(() -> count(bag, lot.itemId()) == held + 1);
            // The credit is a tenth of the paid price in integer division: 110 gives 11.
            assertEquals(price / 10, anna.await(AuctionLotsChanged.class, e -> e.page().special()).page().credit());
        } finally {
            AuctionArea.ahead = 0;
        }
    }

    @Test
    public void aLotLivesADayAndABidInItsLastFiveMinutesPutsItsEndOffByFive() {
        Player anna = enter(AuctionLotsChanged.class);
        // Set on the server so the bid is affordable whatever the starting gold.
        server.world.actor(anna.self().actorId()).gold = 1_000;
        anna.client.auction().open();
        anna.client.auction().selectTab(3);
        AuctionLot lot = anna.await(AuctionLotsChanged.class, e -> e.page().special() && !e.page().lots().isEmpty())
                .page().lots().get(0);
        // endsAt is in epoch seconds, and a fresh lot must end more than 86,000 s ahead, close to
        // a full day.
        assertTrue(lot.endsAt() - System.currentTimeMillis() / 1000L > 86_000);
        // Puts the clock 240 s before the lot's end, inside its last 300 s, so the bid should push
        // endsAt 300 s past the original end.
        AuctionArea.ahead = AuctionArea.LOT_SECONDS - 240;
        try {
            anna.client.auction().bid(lot, lot.price() + lot.minIncrement());
            anna.await(AuctionLotsChanged.class, e -> e.page().lots().stream()
                    .anyMatch(l -> l.id() == lot.id() && l.leading() && l.endsAt() == lot.endsAt() + 300));
        } finally {
            AuctionArea.ahead = 0;
        }
    }

    @Test
    public void aSellersOpenWindowShowsTheBidThenTheGoldOfTheSaleAndTheUnsoldLotComesByMail() {
        Player anna = enter(AuctionLotsChanged.class, AuctionCreateChanged.class);
        Player bob = new Player().enter("bob", "Bob");
        bob.client.bus().subscribe(AuctionLotsChanged.class, bob.events::add);
        anna.client.auction().open();
        anna.client.auction().selectTab(AuctionUseCase.TAB_CREATE);
        anna.client.auction().placeLot(anna.await(AuctionCreateChanged.class, e -> !e.panel().relics().isEmpty())
                .panel().relics().get(0), AuctionArea.MIN_UNIT_PRICE);
        AuctionCreatePanel panel = anna.await(AuctionCreateChanged.class, e -> e.panel().myLots().size() == 1).panel();
        long id = panel.myLots().get(0).id();
        anna.client.auction().placeLot(panel.relics().get(0), AuctionArea.MIN_UNIT_PRICE);
        AuctionLot unsold = anna.await(AuctionCreateChanged.class, e -> e.panel().myLots().size() == 2).panel().myLots()
                .stream().filter(l -> l.id() != id).findFirst().orElseThrow();
        server.world.actor(bob.self().actorId()).gold = 1_000;
        bob.client.auction().open();
        AuctionLot lot = bob.await(AuctionLotsChanged.class, e -> e.page().lots().stream().anyMatch(l -> l.id() == id))
                .page().lots().stream().filter(l -> l.id() == id).findFirst().orElseThrow();
        int price = lot.price() + lot.minIncrement();
        bob.client.auction().bid(lot, price);
        bob.await(AuctionLotsChanged.class, e -> e.page().lots().stream().anyMatch(l -> l.id() == id && l.leading()));
        // The seller's open panel shows the bid, and the lot can no longer be taken back.
        AuctionLot bidOn = anna.await(AuctionCreateChanged.class, e -> e.panel().myLots().stream()
                .anyMatch(l -> l.id() == id && l.bids() == 1)).panel().myLots().stream().filter(l -> l.id() == id)
                .findFirst().orElseThrow();
        // A lot with a bid can't be cancelled, while the lot with no bid still can.
        assertFalse(anna.client.auction().cancelable(bidOn));
        assertTrue(anna.client.auction().cancelable(unsold));
        AuctionArea.ahead = AuctionArea.LOT_SECONDS;
        try {
            // The buyer's next look settles the lots: the seller, looking on, sees its gold and the lots gone,
            // and the unsold one comes back by mail.
            bob.client.auction().selectTab(AuctionUseCase.TAB_AUCTION);
            // The seller gets the price less a tenth: at 110, START_GOLD + 110 − 11. The sold lot
            // also leaves the page.
            anna.await(AuctionLotsChanged.class, e -> e.page().gold() == Actor.START_GOLD + price - price / 10
                    && e.page().lots().stream().noneMatch(l -> l.id() == id));
            anna.await(AuctionCreateChanged.class, e -> e.panel().myLots().isEmpty());
            anna.awaitTrue(() -> anna.client.mail().mailbox(-1).stream().anyMatch(m -> m.title().equals("Аукцион")));
        } finally {
            AuctionArea.ahead = 0;
        }
    }

    @Test
    public void anArenaRowsPowerAfterAHireIsTheOneTheHudAddsUp() {
        Player anna = enter(ArenaRankPageChanged.class);
        // Hiring changes the party, so the rank row must include the hired partner's power.
        anna.hire(101);
        // The HUD's power: the pet's and every partner's (PartnerListHandler).
        long hud = anna.client.party().petFight() + anna.client.party().partners().stream().mapToLong(Partner::fight).sum();
        anna.client.arena().openRank();
        ArenaRankPage page = anna.await(ArenaRankPageChanged.class, e -> true).page();
        // The last row is the player's own, as the ranking test checks by name.
        assertEquals(hud, page.rows().get(page.rows().size() - 1).power());
    }

    @Test
    public void theRankingListsTheArenaFightersAndAWonChallengeIsARecord() {
        Player anna = enter(ArenaRankPageChanged.class, ArenaRecordsChanged.class,
                BattleStarted.class, OpponentTeamChanged.class);
        anna.client.arena().openRank();
        // Takes the first rank page that arrives, whatever its contents.
        ArenaRankPage page = anna.await(ArenaRankPageChanged.class, e -> true).page();
        assertTrue(page.rows().size() >= 2);
        assertEquals("Anna", page.rows().get(page.rows().size() - 1).name());
        // The first row is place 0 (the client's first medal), and every fighter has its power.
        assertEquals(0, page.rows().get(0).place());
        assertTrue(page.rows().stream().allMatch(row -> row.power() > 0));
        // The arena screen's own place is the same count.
        int last = page.rows().get(page.rows().size() - 1).place();
        // The arena state's position must match the place of the player's own rank row.
        anna.awaitTrue(() -> anna.client.arena().state().position() == last);

        // Experience scrolls make the new character stronger than the arena's fighters.
        anna.readFiveScrolls();
        anna.awaitTrue(() -> !anna.client.arena().state().rivals().isEmpty());
        ArenaRival rival = anna.client.arena().state().rivals().get(0);
        // Смотреть: a fighter who is no character shows as its role at its level.
        anna.client.playerMenu().inspect(rival.actorId(), rival.name());
        assertEquals(rival.name(), anna.await(OpponentTeamChanged.class, e -> !e.partners().isEmpty())
                .partners().get(0).name());
        // Challenges by the rival's index. After a win, the player's position becomes that index.
        anna.client.arena().challenge(rival.index());
        BattleLog fight = anna.await(BattleStarted.class, e -> true).log();
        assertTrue(fight.win());
        // The battle's ground is the map where Anna stands, through the instance as the scene finds it.
        assertEquals(anna.client.mapRepository().currentMapId(), anna.client.gameData().instance(fight.instanceId()).map());
        anna.awaitTrue(() -> anna.client.arena().state().position() == rival.index());

        anna.client.arena().open();
        // Opening the arena brings the records, and the newest first record names the beaten rival
        // as defender.
        assertEquals(rival.name(), anna.await(ArenaRecordsChanged.class, e -> !e.records().isEmpty())
                .records().get(0).defender());
    }
}
