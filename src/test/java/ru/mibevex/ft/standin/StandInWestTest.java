/*
 * Drives the game client end to end against a server run in the same test process, for the western
 * (Namai) content: travel and road signs, the harbour's merchant and forge, the Blue Flame, guild
 * ships and tickets, location combat with shared monsters, sleeping bosses, fishing, the spruce
 * mine and the canoe races. Each test enters a fresh Player, subscribes the event types it will
 * await to player.events, and often seeds state by writing straight into server.world's actors and
 * areas. Bag changes made on the server side reach the client only after a bag cleanup, so tests
 * pair BagArea.give with cleanup before counting. Private helpers hold the shared sequences:
 * buying a ticket and sailing, finding and felling the wyvern, clearing a location's other
 * monsters, casting at the bridge, and finding a bag item or the golem.
 */
package ru.mibevex.ft.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import ru.mibevex.ft.adapters.assets.JsonFishingSpots;
import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;
import ru.mibevex.ft.boundary.platform.NamaiForgePendingStore;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ContinentEnemyInfo;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.FishingView;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.NamaiForgePending;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;
import ru.mibevex.ft.domain.entity.NamaiShopOffer;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.SailStatus;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.event.BlueFlameNotice;
import ru.mibevex.ft.domain.event.LocationLoot;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.SailRefused;
import ru.mibevex.ft.domain.event.SailStateChanged;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.service.BlueFlame;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiElderQuests;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.domain.service.NamaiForge;
import ru.mibevex.ft.domain.service.NamaiForgePlan;
import ru.mibevex.ft.domain.service.NamaiMerchant;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.domain.service.NamaiShopItems;
import ru.mibevex.ft.domain.service.NamaiWyvern;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;
import ru.mibevex.ft.domain.service.SolarTrialRooms;
import ru.mibevex.ft.domain.service.WesternSpruceMine;
import ru.mibevex.ft.domain.usecase.BlueFlameUseCaseImpl;
import ru.mibevex.ft.domain.usecase.CanoeUseCase;

/** The way west as the client joins the game data and the stand-in's access to the global maps. */
public class StandInWestTest extends StandInHarness {

    @Test
    public void theStartTownsCaptainDepartsToAPortFromWhichSignsReachEveryNamaiPlace() {
        // The sail NPC's visibility is awaited rather than asserted, so the global map state has
        // been filled in before the western-country and canoe flags are read.
        Player player = new Player().enter("anna", "Anna");
        GameDataRepository data = player.client.gameData();
        player.awaitTrue(() -> player.client.globalMap().sailNpcVisible());
        assertTrue(player.client.globalMap().isWesternCountryOpen());
        assertTrue(player.client.globalMap().canoeNpcVisible());

        // The captain (110) stands in the start town and offers the departure west.
        MapNpc captain = data.npcsOnMap(player.client.mapRepository().currentMapId()).stream().filter(n -> n.id() == 110).findFirst()
                .orElseThrow();
        // departs ends up true if any one of the captain's dialogs runs the navigator script. A
        // dialog id that game data cannot resolve would throw here, not fail the assertion.
        boolean departs = false;
        for (int dialog : captain.dialogIds()) departs |= NamaiNavigator.SCRIPT.equals(data.dialog(dialog).script());
        assertTrue(departs);
        // The captain departs only to the harbour; the Blue Flame's map cannot be reached directly
        // from the start town.
        assertTrue(player.client.globalMap().canDepartTo(NamaiNavigator.HARBOR));
        assertFalse(player.client.globalMap().canDepartTo(BlueFlame.MAP));

        // From the harbor the road signs lead to every map the client's Namai code puts someone on.
        Set<Integer> reached = new HashSet<>();
        // The deque serves as a stack through pop, so the walk is depth-first; order does not
        // matter, because only the reached set is checked afterwards.
        Deque<Integer> next = new ArrayDeque<>(Set.of(NamaiNavigator.HARBOR));
        while (!next.isEmpty()) {
            int map = next.pop();
            // Maps that game data does not know are skipped and never enter reached, so a sign
            // pointing to one does not count. reached.add returns false on a revisit, which stops
            // cycles: a sign from 32101 back to the harbour is popped and dropped.
            if (data.map(map) == null || !reached.add(map)) continue;
            for (RoadSign sign : data.map(map).signs()) next.addAll(sign.destinations());
        }
        // Each listed map must be reachable by signs alone, starting from the harbour.
        for (int map : new int[] {32101, 32102, SolarTrialRooms.PYRAMID, 32105, 32106, 32108, 32109, 32110, 32129,
                SanctuaryChestState.MAP, 32196}) {
            assertTrue("reached " + map, reached.contains(map));
            // Each Namai service's onMap gives the NPC it places on that map, or null where it
            // places none; a null entry passes the check below.
            MapNpc[] placed = {NamaiNavigator.onMap(map), NamaiElder.onMap(map), NamaiMerchant.onMap(map),
                    NamaiForge.onMap(map), BlueFlame.onMap(map)};
            for (MapNpc npc : placed) {
                // Only the NPC id is compared, so the game data's NPC may differ from the
                // service's in position or name.
                assertTrue("NPC on " + map, npc == null || data.npcsOnMap(map).stream().anyMatch(n -> n.id() == npc.id()));
            }
        }
    }

    @Test
    public void theHarbourMerchantExchangesTheLootOfItsWyvernAndAHundredBatchesOfHidesForAlvarezCoinsWhichBuyItsGoods() {
        // The merchant scenario: exchange offers, then coins from the wyvern's heart and from
        // hides, then a purchase.
        Player player = new Player().enter("anna", "Anna");
        player.client.globalMap().travel(NamaiNavigator.HARBOR);
        player.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        player.client.namaiShop().open(NamaiNavigator.HARBOR);
        // Offers arrive after open, so the list is awaited before it is scanned.
        player.awaitTrue(() -> !player.client.namaiShop().offers().isEmpty());
        Set<Integer> loot = new HashSet<>();
        // Purchase offers are skipped; only exchange offers contribute their paid item to loot,
        // and each of those must be a known exchange material.
        for (NamaiShopOffer offer : player.client.namaiShop().offers()) {
            if (offer.exchange()) {
                assertTrue(NamaiShopItems.exchangeMaterial(offer.payItemId));
                loot.add(offer.payItemId);
            }
        }
        // Set equality also fails on any extra exchange material, not only on a missing one.
        assertEquals(Set.of(12002, 12008, NamaiWyvern.HEART), loot);

        // The harbour's wyvern, felled by a hero strong enough for one strike, drops its heart: ten coins.
        fellTheWyvern(player);
        NamaiShopOffer heart = player.client.namaiShop().offers().stream()
                .filter(o -> o.payItemId == NamaiWyvern.HEART).findFirst().orElseThrow();
        // Coins are checked for equality with a single heart's worth, so the test relies on the
        // player starting with no coins.
        assertTrue(player.client.namaiShop().trade(heart.id, 1));
        player.awaitTrue(() -> player.client.namaiShop().coins() == NamaiElderQuests.COINS);

        // A hundred batches of twenty hides (put in the stand-in's bag; sorting the bag sends it) go at once.
        NamaiShopOffer hides = player.client.namaiShop().offers().stream().filter(o -> o.payItemId == 12002)
                .findFirst().orElseThrow();
        // The item is written to the server-side actor's bag. With a payCount of 20 this gives
        // 2000 units, exactly one hundred batches.
        BagArea.give(server.world.data, server.world.actor(player.self().actorId()), 12002, 100 * hides.payCount);
        player.client.bags().cleanup(Bag.TYPE_BAG);
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), 12002) == 100 * hides.payCount);
        // One trade of 100 batches, not 100 trades. Coins expected afterwards are 101 × COINS: one
        // COINS from the heart and one per batch, so each batch pays the same as a heart.
        assertTrue(player.client.namaiShop().trade(hides.id, 100));
        // The bag emptying and pending turning false are awaited together, so the trade has fully
        // settled before the purchase below.
        player.awaitTrue(() -> player.client.namaiShop().coins() == 101 * NamaiElderQuests.COINS
                && count(player.client.bags().bag(Bag.TYPE_BAG), 12002) == 0 && !player.client.namaiShop().pending());

        // The coins buy the purchase tab's goods, as the merchant says.
        NamaiShopOffer good = player.client.namaiShop().offers().stream().filter(o -> !o.exchange()).findFirst().orElseThrow();
        // had is read before the trade, so units of the good already in the bag do not upset the
        // count check.
        int had = count(player.client.bags().bag(Bag.TYPE_BAG), good.receiveItemId);
        assertTrue(player.client.namaiShop().trade(good.id, 1));
        // pay(1) is the coin price of one unit; the purchase lowers coins by it and adds
        // receiveCount units to the bag.
        player.awaitTrue(() -> player.client.namaiShop().coins() == 101 * NamaiElderQuests.COINS - good.pay(1)
                && count(player.client.bags().bag(Bag.TYPE_BAG), good.receiveItemId) == had + good.receiveCount);
    }

    @Test
    public void theHarbourForgeQuotesThePiecesOwnStatForThePlansMaterialsAndTheDevelopTakesThem() {
        // The forge scenario: a quote for the hero's equipped weapon, then a develop that consumes
        // exactly the quoted materials.
        Player player = new Player().enter("smith", "Smith");
        Actor actor = server.world.actor(player.self().actorId());
        // Item 12200 plus 30 of each of the four plan materials, indexes 0 to 3. The bag check at
        // the end computes 30 − asked, so it assumes each requirement is at most 30.
        BagArea.give(server.world.data, actor, 12200, 1);
        for (int material = 0; material < 4; material++) {
            BagArea.give(server.world.data, actor, NamaiForgePlan.materialId(material), 30);
        }
        // The cleanup sends the server-side bag to the client; the item's bag position used for
        // equipping is read only after the count shows it.
        player.client.bags().cleanup(Bag.TYPE_BAG);
        player.awaitTrue(() -> player.hero() != null && count(player.client.bags().bag(Bag.TYPE_BAG), 12200) == 1);
        // The item is equipped by its bag position to the hero's role; slot 0 is the slot the
        // forge target names below.
        player.client.party().equip(item(player, 12200).position(), 12200, player.hero().roleId());
        player.awaitTrue(() -> player.hero().equipAt(0) != null);
        player.client.globalMap().travel(NamaiNavigator.HARBOR);
        player.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        // A store that restores nothing and keeps nothing, under key "smith", so no pending
        // develop from an earlier run is picked up.
        player.client.namaiForge().configureStore(new NamaiForgePendingStore() {
            @Override public NamaiForgePending load(String key) { return null; }
            @Override public void save(String key, NamaiForgePending pending) { }
        }, "smith");

        // The sword's quote: its own Атака from the value the client shows to the next level's, for the plan's materials.
        Item sword = player.hero().equipAt(0);
        // The target is keyed by harbour, role, slot 0, item id and current level; quoteFor
        // returns null until the quote for this exact target has arrived.
        NamaiForgeTarget target = new NamaiForgeTarget(NamaiNavigator.HARBOR, player.hero().roleId(), 0, 12200, sword.level());
        player.client.namaiForge().select(target);
        player.awaitTrue(() -> player.client.namaiForge().quoteFor(target) != null);
        NamaiForgeQuote quote = player.client.namaiForge().quoteFor(target);
        GameDataRepository data = player.client.gameData();
        // The quoted stat is the plan's property for the sword. The next value is the equipment
        // base value at level + 1, with 0 as the last argument.
        assertEquals(NamaiForgePlan.property(sword), quote.propertyId);
        assertEquals(NamaiForgePlan.current(data, sword), quote.currentValue);
        assertEquals(NamaiEquipment.baseValue(data, sword.config(), sword.level() + 1, 0), quote.nextValue);
        // The quote's four material fields are put in the plan's material order, coins, hides,
        // shells and hearts, so index i lines up with required(sword, i).
        int[] asked = {quote.coins, quote.hides, quote.shells, quote.hearts};
        for (int material = 0; material < 4; material++) {
            assertEquals(NamaiForgePlan.required(sword, material), asked[material]);
        }

        // The develop takes what the quote asked, every material of it.
        assertTrue(player.client.namaiForge().develop(target));
        player.awaitTrue(() -> player.hero().equipAt(0).level() == sword.level() + 1);
        for (int material = 0; material < 4; material++) {
            // left and id are fresh per iteration, so each awaited lambda captures its own values.
            // If required coins were 5, the coins count must settle at 25.
            int left = 30 - asked[material], id = NamaiForgePlan.materialId(material);
            player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), id) == left);
        }
    }

    @Test
    public void theBlueFlameTakesItsPriceFromAHeroAtThePyramidWhoCanPay() {
        // The Blue Flame scenario: refused at starting stats, then an exchange that takes exactly
        // the price set on the actor.
        Player player = new Player().enter("anna", "Anna");
        // Subscribing before any action lets notices and stat updates reach player.events for the
        // awaits below.
        for (Class<?> type : List.of(BlueFlameNotice.class, PlayerStatsUpdated.class)) {
            player.client.bus().subscribe(type, player.events::add);
        }
        // A pending store that returns no saved request id, so the first exchange starts without a
        // leftover request.
        player.client.blueFlame().configureStore(new BlueFlamePendingStore() {
            @Override public String load(String scope) { return null; }
            @Override public void save(String scope, String requestId) { }
        }, "anna");
        player.client.globalMap().travel(BlueFlame.MAP);
        player.await(MapEntered.class, e -> e.mapId() == BlueFlame.MAP);
        player.client.blueFlame().exchange();
        // The notice text is matched through statusText, which maps the server's status to the
        // shown text; NO_SILVER is expected at the entered player's starting stats.
        player.await(BlueFlameNotice.class, e -> e.text.equals(BlueFlameUseCaseImpl.statusText(WestArea.NO_SILVER)));

        // Silver, crystal and energy are set to exactly the flame's price on the server's actor;
        // energy is the value that the client reports as stats().element().
        Actor hero = server.world.actor(player.self().actorId());
        hero.silver = WestArea.FLAME_SILVER;
        hero.crystal = WestArea.FLAME_CRYSTALS;
        hero.energy = WestArea.FLAME_ENERGY;
        player.client.blueFlame().exchange();
        player.await(BlueFlameNotice.class, e -> e.text.equals(BlueFlameUseCaseImpl.statusText(WestArea.EXCHANGED)));
        // All three values dropping to 0 shows the exchange took the full price and nothing more.
        player.await(PlayerStatsUpdated.class, e -> e.stats().silver() == 0 && e.stats().crystal() == 0
                && e.stats().element() == 0);
        // The essence the flame gives is an item of the game data, in the bag.
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), WestArea.ESSENCE) == 1);
        // The essence's name comes from the item config in game data, so this checks the id
        // against the data, not only the bag count.
        assertEquals("Сущность магии", item(player, WestArea.ESSENCE).config().name());
    }

    @Test
    public void aTicketBoughtFromAGuildsShipCrossesWestTripsWithinNamaiAreFreeAndAPlayerWhoCantPayIsRefused() {
        // The ticket scenario: refused without a ticket, one ticket crossing west, a free trip
        // inside Namai, then buying until silver runs out.
        Player player = new Player().enter("sail", "Sailor");
        for (Class<?> type : List.of(SailStateChanged.class, SailRefused.class, PlayerStatsUpdated.class)) {
            player.client.bus().subscribe(type, player.events::add);
        }
        player.awaitTrue(() -> player.client.globalMap().canDepartTo(NamaiNavigator.HARBOR));
        player.client.globalMap().beginDeparture();
        player.client.globalMap().departAt(NamaiNavigator.HARBOR);
        // Departing west without a ticket is refused with status 10.
        player.await(SailRefused.class, e -> e.status() == 10);

        // The travel tab lists the guilds' ships; a ticket is paid from the player's silver.
        player.client.sail().open();
        // The first guild listed is used throughout; its price is read once, before buying.
        SailStatus.GuildRow ship = player.await(SailStateChanged.class, e -> e.status().guilds().length > 0)
                .status().guilds()[0];
        long price = ship.price;
        player.client.sail().buyTicket(ship.guildId);
        player.await(SailStateChanged.class, e -> e.status().myTickets() == 1);
        // Silver after one ticket is START_SILVER − price, so the ticket is paid from silver only.
        player.await(PlayerStatsUpdated.class, e -> e.stats().silver() == Actor.START_SILVER - price);
        player.client.globalMap().beginDeparture();
        player.client.globalMap().departAt(NamaiNavigator.HARBOR);
        player.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        // The second departure goes from the harbour to 32109 without buying anything and still
        // lands.
        player.client.globalMap().beginDeparture();
        player.client.globalMap().departAt(32109);
        player.await(MapEntered.class, e -> e.mapId() == 32109);

        // bought restarts from 1, so the first ticket was spent on the crossing. With START_SILVER
        // 1000 and price 300, 700 remains; tickets are bought at 700 and 400, leaving 100, so
        // tickets ends at 2.
        int tickets = 0;
        for (long silver = Actor.START_SILVER - price; silver >= price; silver -= price) {
            player.client.sail().buyTicket(ship.guildId);
            int bought = ++tickets;
            // ship is refreshed from each status, so the final buy uses the latest row.
            ship = player.await(SailStateChanged.class, e -> e.status().myTickets() == bought).status().guilds()[0];
        }
        // With silver below price, one more buy is refused with status 7.
        player.client.sail().buyTicket(ship.guildId);
        player.await(SailRefused.class, e -> e.status() == 7);
        // The SailStateChanged read here must still show only the tickets counted by the loop.
        assertEquals(tickets, player.await(SailStateChanged.class, e -> true).status().myTickets());
    }

    @Test
    public void aNewGuildBuildsItsShipAtTheServersOnePortWhichTheOtherGuildsHaveBuilt() {
        // The guild ship scenario: contributions to the ship and to the already finished port.
        Player bob = new Player().enter("bob", "Bob");
        bob.client.bus().subscribe(SailStateChanged.class, bob.events::add);
        // The actor's level is raised on the server before the guild is created.
        server.world.actor(bob.self().actorId()).level = 30;
        bob.client.guild().create("Совы", 0);
        bob.awaitTrue(() -> bob.client.guild().myGuild() != null);
        bob.client.sail().open();
        SailStatus status = bob.await(SailStateChanged.class, e -> true).status();
        // A new guild sees stage 2 with portFraction 1, so the port is already complete when the
        // guild appears.
        assertEquals(2, status.stage());
        assertEquals(1f, status.portFraction(), 0f);

        // A material's unit gives what its row's tooltip states: at the ship 25 contribution and 25 of the guild's
        // development, at the port reputation and fame.
        bob.client.bus().subscribe(PlayerStatsUpdated.class, bob.events::add);
        // Three units of the first ship row's item: two go to the ship below and one to the port.
        BagArea.give(server.world.data, server.world.actor(bob.self().actorId()), status.shipRows()[0].itemId, 3);
        // Two units at 25 each give 50 contribution, and the guild's experience must reach 50 too,
        // which assumes a new guild starts at 0.
        bob.client.sail().contribute(2, 0, 2);
        bob.await(SailStateChanged.class, e -> e.status().myContribution() == 50);
        bob.awaitTrue(() -> bob.client.guild().myGuild().exp() == 50);
        // The server's port array is zeroed, so the port rows count contributions from empty and
        // accept the third unit.
        Arrays.fill(server.world.area(SailArea.class).port, 0);
        // One unit to the port raises fame to 1, while myContribution stays at 50: port units do
        // not add to contribution.
        bob.client.sail().contribute(1, 0, 1);
        bob.await(PlayerStatsUpdated.class, e -> e.stats().fame() == 1);
        assertEquals(50, bob.await(SailStateChanged.class, e -> e.status().portRows()[0].contributed == 1).status()
                .myContribution());
    }

    /** Buys a guild ship's ticket and lands on the port. */
    private static void sail(Player player, int port) {
        // Waits until departure to port is allowed, buys one ticket from the first listed guild,
        // then departs and waits to land. SailStateChanged is awaited here, and each caller
        // subscribes it to player.events beforehand.
        player.awaitTrue(() -> player.client.globalMap().canDepartTo(port));
        player.client.sail().open();
        SailStatus.GuildRow ship = player.await(SailStateChanged.class, e -> e.status().guilds().length > 0)
                .status().guilds()[0];
        player.client.sail().buyTicket(ship.guildId);
        player.await(SailStateChanged.class, e -> e.status().myTickets() == 1);
        player.client.globalMap().beginDeparture();
        player.client.globalMap().departAt(port);
        player.await(MapEntered.class, e -> e.mapId() == port);
    }

    /** The wyvern sleeping on the player's location, once it stands there. */
    private static LocationCombatant wyvern(Player player) {
        // The wyvern is awaited first, then looked up again for the return; the first entity whose
        // state marks it as a wyvern is the one used.
        player.awaitTrue(() -> player.client.locationCombat().entities().stream()
                .anyMatch(e -> NamaiWyvern.isWyvern(e.state())));
        return player.client.locationCombat().entities().stream()
                .filter(e -> NamaiWyvern.isWyvern(e.state())).findFirst().orElseThrow();
    }

    /**
     * A hero strong enough for one strike opens the wyvern's panel on the player's location and fells it, until its
     * heart is in the bag; the panel it read before the fight.
     */
    private ContinentEnemyInfo fellTheWyvern(Player player) {
        // The level is raised on the server's actor before the panel opens, so the fight started
        // below fells the wyvern.
        server.world.actor(player.self().actorId()).level = 2_000;
        LocationCombatant wyvern = wyvern(player);
        // Clicking loads the panel; information is captured before startBossFight, so the caller
        // gets the pre-fight values.
        player.client.locationCombat().onEnemyClick(wyvern.key());
        player.awaitTrue(() -> player.client.locationCombat().information() != null);
        ContinentEnemyInfo info = player.client.locationCombat().information();
        player.client.locationCombat().startBossFight();
        // The heart in the bag is the sign the wyvern fell.
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), NamaiWyvern.HEART) == 1);
        return info;
    }

    /** Fells each monster of the player's location but the wyvern. */
    private static void fellAllButTheWyvern(Player player) {
        // List.copyOf takes a snapshot, so fallen monsters leaving the live list do not disturb
        // the loop. Only kind 1 entries other than the wyvern are attacked, each awaited until its
        // key is gone before the next.
        for (LocationCombatant monster : List.copyOf(player.client.locationCombat().entities())) {
            if (monster.state().kind == 1 && !NamaiWyvern.isWyvern(monster.state())) {
                player.client.locationCombat().attack(monster);
                player.awaitTrue(() -> player.client.locationCombat().entities().stream()
                        .noneMatch(e -> e.key().equals(monster.key())));
            }
        }
    }

    /** Walks to the bridge's approach, where the stand-in names the spot so the client may cast, and casts. */
    private static void castAtTheBridge(Player player) {
        // The spots are read from the assets directory relative to the working directory; the
        // first entry is the bridge.
        FishingSpot bridge = JsonFishingSpots.load(new FileHandle(new File("assets", JsonFishingSpots.PATH))).get(0);
        player.client.fishing().configure(List.of(bridge));
        player.client.globalMap().travel(bridge.mapId);
        player.await(MapEntered.class, e -> e.mapId() == bridge.mapId);
        // The player walks to the spot's approach and must have both reached it and stopped
        // running before clicking to fish.
        player.client.move().onMapClick(bridge.approachX, bridge.approachY);
        player.awaitTrue(() -> bridge.reached(player.self()) && !player.self().running());
        // The fishing click lands 75 above the approach; start is called only once the view allows
        // it.
        player.client.fishing().onMapClick(bridge.approachX, bridge.approachY - 75);
        player.awaitTrue(() -> player.client.fishing().view().canStart);
        player.client.fishing().start();
    }

    private static Item item(Player player, int itemId) {
        // Returns the first bag item with this id; orElseThrow fails the test when none is
        // present. Callers use its position for use or equip.
        return player.client.bags().bag(Bag.TYPE_BAG).items().stream().filter(i -> i.itemId() == itemId)
                .findFirst().orElseThrow();
    }

    @Test
    public void aMaturityCrystalFromTheTraderIsUsedOnTheWyvernSleepingOnANamaiLocation() {
        // The maturity crystal scenario: bought in town, carried west, used on the sleeping
        // wyvern.
        Player player = new Player().enter("wyvern", "Tamer");
        player.client.bus().subscribe(SailStateChanged.class, player.events::add);
        // Shop entry 19 is expected to put one item 12015 in the bag.
        player.client.npcShop().buy(19);
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), 12015) == 1);
        sail(player, NamaiNavigator.HARBOR);
        LocationCombatant wyvern = wyvern(player);
        player.client.locationCombat().onEnemyClick(wyvern.key());
        player.awaitTrue(() -> player.client.locationCombat().information() != null);
        // The panel opened by clicking must describe the wyvern itself.
        assertEquals(wyvern.name(), player.client.locationCombat().information().name);

        // Using the crystal enters targeting; choosing the wyvern makes one crystal active on the
        // map and empties the bag of it.
        player.client.bags().use(item(player, 12015).position(), 12015, 1);
        player.awaitTrue(() -> player.client.maturityCrystals().targeting());
        player.client.maturityCrystals().choose(wyvern);
        player.awaitTrue(() -> player.client.maturityCrystals().activeOnMap() == 1);
        assertEquals(0, count(player.client.bags().bag(Bag.TYPE_BAG), 12015));
    }

    @Test
    public void theSanctuarysGolemWakesOnlyWhileItIsFoughtAndItsFallUnsealsTheChestsForAnotherPlayerInTheHallToo() {
        // The golem scenario: woken only by a fight, seen awake by a second player, asleep again
        // after the fight, and felled for both players' chests.
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        anna.client.globalMap().travel(SanctuaryChestState.MAP);
        anna.await(MapEntered.class, e -> e.mapId() == SanctuaryChestState.MAP);
        // The golem is dormant before anyone fights it.
        assertTrue(SleepingLocationBoss.dormant(golem(anna).state()));
        anna.client.locationCombat().onEnemyClick(golem(anna).key());
        anna.awaitTrue(() -> anna.client.locationCombat().information() != null);
        anna.client.locationCombat().startBossFight();
        // Damage is awaited before checking that it is awake, so the fight has reached the server.
        anna.awaitTrue(() -> golem(anna).state().hp < golem(anna).state().hpMax);
        assertFalse(SleepingLocationBoss.dormant(golem(anna).state()));

        bob.client.globalMap().travel(SanctuaryChestState.MAP);
        bob.await(MapEntered.class, e -> e.mapId() == SanctuaryChestState.MAP);
        // Bob arrives after the fight began and sees the golem awake too, so its state is shared
        // across players on the map, not per player.
        assertFalse(SleepingLocationBoss.dormant(golem(bob).state()));

        // Anna walks off; some seconds past the fight's 10 s the golem sleeps again for both.
        anna.client.move().onMapClick(anna.self().x() - 300, anna.self().y());
        anna.awaitTrue(() -> SleepingLocationBoss.dormant(golem(anna).state())
                && SleepingLocationBoss.dormant(golem(bob).state()));
        // Its fall by Anna's hand unseals Bob's chests too, counting down to its return.
        server.world.actor(anna.self().actorId()).level = 2_000;
        anna.client.locationCombat().onEnemyClick(golem(anna).key());
        anna.awaitTrue(() -> anna.client.locationCombat().information() != null);
        anna.client.locationCombat().startBossFight();
        // Every chest of Bob's must be in state 1 and his timer must be non-empty.
        bob.awaitTrue(() -> Arrays.stream(bob.client.sanctuaryChests().state().chests).allMatch(c -> c.state == 1)
                && !bob.client.sanctuaryChests().timer().isEmpty());
    }

    @Test
    public void aMonsterStruckDownOnALocationLosesHealthAndFallsForAnotherPlayerThereWhoGetsNoLootAndLosesSightOfTheStrikerOnceSheLeaves() {
        // The shared-monster scenario: strikes show for a second player, loot goes only to the
        // striker, and the striker vanishes from view when she leaves.
        Player anna = new Player().enter("anna", "Anna");
        Player bob = new Player().enter("bob", "Bob");
        anna.client.bus().subscribe(LocationLoot.class, anna.events::add);
        bob.client.bus().subscribe(LocationLoot.class, bob.events::add);
        // Both players travel to 32106 and wait until monsters are listed, so both views hold the
        // same monster.
        for (Player player : List.of(anna, bob)) {
            player.client.globalMap().travel(32106);
            player.await(MapEntered.class, e -> e.mapId() == 32106);
            player.awaitTrue(() -> player.client.locationCombat().entities().stream().anyMatch(e -> e.state().kind == 1));
        }
        // The first kind 1 entity that is not the wyvern is the target.
        LocationCombatant monster = anna.client.locationCombat().entities().stream()
                .filter(e -> e.state().kind == 1 && !NamaiWyvern.isWyvern(e.state())).findFirst().orElseThrow();
        // Bob must see the monster's hp below its maximum after Anna's attack.
        anna.client.locationCombat().attack(monster);
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream()
                .anyMatch(e -> e.key().equals(monster.key()) && e.state().hp < e.state().hpMax));
        // The level is raised only after the first strike has shown as damage, so a later strike
        // fells the monster.
        server.world.actor(anna.self().actorId()).level = 2_000;
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream().noneMatch(e -> e.key().equals(monster.key())));
        // over marks COMBAT_MS plus one extra second after the fall, used below to wait past the
        // end of the fight.
        long over = System.currentTimeMillis() + LocationArea.COMBAT_MS + 1_000;
        anna.await(LocationLoot.class, e -> true);
        // Bob's events hold no LocationLoot, so only the striker was paid.
        assertTrue(bob.events.stream().noneMatch(e -> e instanceof LocationLoot));
        // Once Anna leaves for 32101, Bob's list must no longer hold a kind 0 entity keyed by her
        // actor id.
        anna.client.globalMap().travel(32101);
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream()
                .noneMatch(e -> e.state().kind == 0 && e.key().id.equals(anna.self().actorId())));
        // The end of its fight, 10 s after its last strike, does not bring it back.
        bob.awaitTrue(() -> System.currentTimeMillis() > over);
        assertTrue(bob.client.locationCombat().entities().stream().noneMatch(e -> e.key().equals(monster.key())));
    }

    private static LocationCombatant golem(Player player) {
        // Awaits any entity the boss check accepts, then returns the first of them; the golem is
        // looked up afresh on each call, so its state is current.
        player.awaitTrue(() -> player.client.locationCombat().entities().stream()
                .anyMatch(e -> SleepingLocationBoss.isBoss(e.state())));
        return player.client.locationCombat().entities().stream()
                .filter(e -> SleepingLocationBoss.isBoss(e.state())).findFirst().orElseThrow();
    }

    @Test
    public void onTheWesternVillageTheMonstersStandApartFromItsNavigatorElderAndMerchant() {
        // Checks spacing between monsters and the map's NPCs on 32106.
        Player player = new Player().enter("anna", "Anna");
        player.client.bus().subscribe(MapEntered.class, player.events::add);
        player.client.globalMap().travel(32106);
        player.await(MapEntered.class, e -> e.mapId() == 32106);
        // Waits for a non-wyvern monster, so the loop below has something to check.
        player.awaitTrue(() -> player.client.locationCombat().entities().stream()
                .anyMatch(e -> e.state().kind == 1 && !NamaiWyvern.isWyvern(e.state())));
        // A monster's labels (some 62 either side, over its feet up to 133 above them, at 0.8) clear a figure (32).
        for (LocationCombatant monster : player.client.locationCombat().entities()) {
            if (monster.state().kind != 1 || NamaiWyvern.isWyvern(monster.state())) continue;
            for (MapNpc npc : player.client.gameData().npcsOnMap(32106)) {
                // The threshold 62 + 32 = 94 in scaled units means |dx| × 0.8 ≥ 94, that is |dx| ≥
                // 117.5. A gap of 120 gives 96 and passes; 110 gives 88 and fails.
                assertTrue(monster.state().name + " " + monster.state().x + " by " + npc.name() + " " + npc.x(), Math.abs(monster.state().x - npc.x()) * 0.8f >= 62 + 32);
            }
        }
    }

    @Test
    public void cucumbersUsedOnALocationFillItsBasketAndAreKeptElsewhere() {
        // The cucumber scenario: refused and kept in town, then used into the basket on a Namai
        // location.
        Player player = new Player().enter("pickle", "Gardener");
        player.client.bus().subscribe(SailStateChanged.class, player.events::add);
        // Shop entry 20 is expected to put five of item 200 in the bag.
        player.client.npcShop().buy(20);
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), 200) == 5);
        // Used where there is no basket, the server answers with NO_BASKET and the bag keeps all
        // five.
        player.client.bags().use(item(player, 200).position(), 200, 2);
        player.await(ServerNotice.class, n -> n.text().equals(FishingArea.NO_BASKET));
        assertEquals(5, count(player.client.bags().bag(Bag.TYPE_BAG), 200));

        sail(player, NamaiNavigator.HARBOR);
        player.client.bags().use(item(player, 200).position(), 200, 2);
        // After landing at the harbour, two used make the basket appear with a count of 2; three
        // more bring it to 5 and empty the bag.
        player.awaitTrue(() -> player.client.locationCombat().cucumberBasket() != null
                && player.client.locationCombat().cucumberBasket().count == 2);
        player.client.bags().use(item(player, 200).position(), 200, 3);
        player.awaitTrue(() -> player.client.locationCombat().cucumberBasket().count == 5);
        assertEquals(0, count(player.client.bags().bag(Bag.TYPE_BAG), 200));
    }

    @Test
    public void aSolarTrialRoomIsRefusedWithoutElementEnergyAndTakesItsCostWithIt() {
        // The solar trial scenario: refused without element energy, then entered with a bottle
        // that pays the room's cost.
        Player player = new Player().enter("sun", "Sunny");
        for (Class<?> type : List.of(SailStateChanged.class, PlayerStatsUpdated.class)) {
            player.client.bus().subscribe(type, player.events::add);
        }
        // The ticket purchase is done inline, with the same steps as the sail helper, keeping only
        // the guild id.
        player.awaitTrue(() -> player.client.globalMap().canDepartTo(NamaiNavigator.HARBOR));
        player.client.sail().open();
        int guild = player.await(SailStateChanged.class, e -> e.status().guilds().length > 0).status().guilds()[0].guildId;
        player.client.sail().buyTicket(guild);
        player.await(SailStateChanged.class, e -> e.status().myTickets() == 1);
        player.client.globalMap().beginDeparture();
        player.client.globalMap().departAt(NamaiNavigator.HARBOR);
        player.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        // The road signs from the harbor to the pyramid.
        for (int map : new int[] {32102, 32101, 32103, SolarTrialRooms.PYRAMID}) {
            player.client.globalMap().travel(map);
            player.await(MapEntered.class, e -> e.mapId() == map);
        }
        player.client.solarTrials().enter();
        player.await(MapEntered.class, e -> e.mapId() == SolarTrialRooms.HALL);
        // Leaving the hall leaves the pyramid.
        player.client.solarTrials().leave();
        player.await(MapEntered.class, e -> e.mapId() == SolarTrialRooms.PYRAMID);
        player.client.solarTrials().enter();
        player.await(MapEntered.class, e -> e.mapId() == SolarTrialRooms.HALL);
        // start(1, 2) is refused with NO_ENERGY while element energy is 0.
        player.client.solarTrials().start(1, 2);
        player.await(ServerNotice.class, e -> e.text().equals(SolarTrialArea.NO_ENERGY));

        // A bottle of element energy from the town's trader, used from the bag.
        player.client.npcShop().buy(10);
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), 104) == 10);
        Item energy = player.client.bags().bag(Bag.TYPE_BAG).items().stream().filter(i -> i.itemId() == 104).findFirst().orElseThrow();
        player.client.bags().use(energy.position(), 104, 1);
        // One bottle sets element to 1000, which assumes it started at 0.
        player.await(PlayerStatsUpdated.class, e -> e.stats().element() == 1000);
        player.client.solarTrials().start(1, 2);
        // The start now lands in the STRENGTH room and lowers element by cost(2), the second
        // argument of start.
        player.await(MapEntered.class, e -> e.mapId() == SolarTrialRooms.STRENGTH);
        player.await(PlayerStatsUpdated.class, e -> e.stats().element() == 1000 - SolarTrialRooms.cost(2));
    }

    @Test
    public void theWyvernsPanelShowsWhatItsFallPaysAndItSleepsOnWhenTheOthersComeBack() {
        // The wyvern panel and respawn scenario.
        Player player = new Player().enter("anna", "Anna");
        player.client.globalMap().travel(NamaiNavigator.HARBOR);
        player.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        ContinentEnemyInfo info = fellTheWyvern(player);
        // The panel read before the fight shows 2500 silver, 500 experience, and the heart as its
        // first potential loot.
        assertEquals(List.of(2_500L, 500L, NamaiWyvern.HEART), List.of(info.silver, info.exp, info.potentialLootIds[0]));
        fellAllButTheWyvern(player);

        // Back on the harbour the others stand again; the wyvern comes back an hour after its fall, as its panel says.
        player.client.globalMap().travel(32101);
        player.await(MapEntered.class, e -> e.mapId() == 32101);
        player.client.globalMap().travel(NamaiNavigator.HARBOR);
        player.await(MapEntered.class, e -> e.mapId() == NamaiNavigator.HARBOR);
        player.awaitTrue(() -> player.client.locationCombat().entities().stream().anyMatch(e -> e.state().kind == 1));
        assertTrue(player.client.locationCombat().entities().stream().noneMatch(e -> NamaiWyvern.isWyvern(e.state())));
    }

    @Test
    public void aGoblinFelledOnTheNamaiRiverDropsTheFishingBeetleThatACastAtTheBridgeTakes() {
        // The fishing bait scenario: a goblin on 32101 drops the bait that a cast at the bridge
        // then uses.
        Player player = new Player().enter("anna", "Anna").readFiveScrolls();
        player.client.bus().subscribe(MapEntered.class, player.events::add);
        player.client.globalMap().travel(32101);
        player.await(MapEntered.class, e -> e.mapId() == 32101);
        player.awaitTrue(() -> player.client.locationCombat().entities().stream()
                .anyMatch(e -> e.state().kind == 1 && e.state().name.equals("Гоблин")));
        LocationCombatant goblin = player.client.locationCombat().entities().stream()
                .filter(e -> e.state().kind == 1 && e.state().name.equals("Гоблин")).findFirst().orElseThrow();
        // Records each entity's x by name; entities sharing a name overwrite each other, so the
        // last one read wins.
        Map<String, Integer> places = new HashMap<>();
        player.client.locationCombat().entities().forEach(e -> places.put(e.state().name, e.state().x));
        // One attack on the goblin must leave exactly one bait in the bag.
        player.client.locationCombat().attack(goblin);
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), FishingArea.BAIT) == 1);

        // The river's other monsters fall too: with only the sleeping wyvern left, they all stand again on the next visit.
        fellAllButTheWyvern(player);

        castAtTheBridge(player);
        // The cast consumes the bait, so the bag's count returns to 0.
        player.awaitTrue(() -> count(player.client.bags().bag(Bag.TYPE_BAG), FishingArea.BAIT) == 0);

        player.client.globalMap().travel(32101);
        player.await(MapEntered.class, e -> e.mapId() == 32101);
        // A goblin with a new key is awaited, so the river's monsters have stood again.
        player.awaitTrue(() -> player.client.locationCombat().entities().stream()
                .anyMatch(e -> e.state().name.equals("Гоблин") && !e.key().equals(goblin.key())));
        // They stand where they first stood, apart: the wyvern that stayed moves none of them onto the goblin.
        for (LocationCombatant monster : player.client.locationCombat().entities()) {
            if (monster.state().kind == 1) {
                // Each monster must stand at the x recorded for its name; a name not recorded
                // gives null and fails. The cast to Integer makes both arguments objects, so
                // assertEquals compares them with equals.
                assertEquals(monster.state().name, places.get(monster.state().name), (Integer) monster.state().x);
            }
        }
    }

    @Test
    public void aPullOutsideTheGreenLetsTheFishEscape() {
        // Bait is written into the server's bag before the cast, with no cleanup.
        Player player = new Player().enter("anna", "Anna");
        BagArea.give(server.world.data, server.world.actor(player.self().actorId()), FishingArea.BAIT, 1);
        castAtTheBridge(player);
        // The bar starts at its left end, far from the green band in its middle.
        player.awaitTrue(() -> player.client.fishing().view().stage == FishingView.Stage.TIMING
                && player.client.fishing().view().arrow < 0.1f);
        player.client.fishing().resolve();
        player.awaitTrue(() -> player.client.fishing().view().stage == FishingView.Stage.RESULT);
        // FishingWindow reads outcome 2 as "Рыба сорвалась".
        assertEquals(2, player.client.fishing().view().outcome);
    }

    @Test
    public void aCatchTheFullBagHasNoRoomForGoesByMail() {
        // The full-bag scenario: a caught fish goes by mail when the bag has no room.
        Player player = new Player().enter("anna", "Anna");
        // actor is kept, so the bag can be filled after the cast has taken the bait.
        Actor actor = server.world.actor(player.self().actorId());
        BagArea.give(server.world.data, actor, FishingArea.BAIT, 1);
        castAtTheBridge(player);
        player.awaitTrue(() -> player.client.fishing().view().stage == FishingView.Stage.TIMING);
        // The bag full once the beetle has left it.
        actor.bag.size = actor.bag.slots.size();
        // The bar in the middle of its green band.
        player.awaitTrue(() -> Math.abs(player.client.fishing().view().arrow - 0.5f) < 0.05f);
        player.client.fishing().resolve();
        player.awaitTrue(() -> player.client.fishing().view().stage == FishingView.Stage.RESULT);
        // FishingUseCaseImpl reads outcome 4 as "Улов отправлен на почту: в сумке нет места.".
        assertEquals(4, player.client.fishing().view().outcome);
        // Mail titled "Рыбалка" with an attachment must appear in mailbox(-1).
        player.awaitTrue(() -> player.client.mail().mailbox(-1).stream().anyMatch(m -> m.title().equals("Рыбалка") && m.attachment()));
    }

    @Test
    public void theSpruceMinesMachineShowsItsGuardsToAnotherGuildOnTheFloorWhichFightsThemToTakeIt() {
        // The mine scenario: one guild's player guards its machine, and a player of another guild
        // fells the guard and takes the machine.
        Player anna = new Player().enter("miner", "Miner").joinTheFirstGuild();
        // The player hires avatar 101, which is then placed as the machine's guard.
        anna.hire(101);
        anna.client.globalMap().travel(WesternSpruceMine.FIRST);
        anna.await(MapEntered.class, e -> e.mapId() == WesternSpruceMine.FIRST);
        anna.awaitTrue(() -> anna.client.locationCombat().entities().stream().anyMatch(e -> WesternSpruceMine.machine(e.state())));
        LocationCombatant machine = anna.client.locationCombat().entities().stream()
                .filter(e -> WesternSpruceMine.machine(e.state())).findFirst().orElseThrow();

        // A player of the other guild is on the floor before the guard is set.
        Player bob = new Player().enter("rival", "Rival");
        // Bob joins the guild at index 1 of the list; the test relies on this being another guild
        // than Anna's.
        bob.client.guild().requestList(1);
        bob.awaitTrue(() -> bob.client.guild().list().size() > 1);
        bob.client.guild().join(bob.client.guild().list().get(1).id());
        bob.awaitTrue(() -> bob.client.guild().myGuild() != null);
        bob.client.globalMap().travel(WesternSpruceMine.FIRST);
        bob.await(MapEntered.class, e -> e.mapId() == WesternSpruceMine.FIRST);
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream().anyMatch(e -> WesternSpruceMine.machine(e.state())));

        // Opening the machine must succeed before guarding becomes possible.
        assertTrue(anna.client.mineMachine().open(machine));
        anna.awaitTrue(() -> anna.client.mineMachine().canGuard());
        anna.client.mineMachine().guard(new int[] {101});
        anna.awaitTrue(() -> anna.client.locationCombat().entities().stream()
                .anyMatch(e -> WesternSpruceMine.guard(e.state()) && e.state().avatarId == 101));
        assertTrue(anna.client.mineMachine().guarded(101));
        LocationCombatant guard = anna.client.locationCombat().entities().stream()
                .filter(e -> WesternSpruceMine.guard(e.state())).findFirst().orElseThrow();
        // Beside the machine's 420 wide picture, its health bar (some 90 wide on the floor) clear of it.
        assertTrue(guard.x() - machine.x() >= 210 + 45);
        assertEquals(machine.y(), guard.y());
        // Anna cannot attack her own guild's machine.
        assertFalse(anna.client.locationCombat().canAttackMine(machine));

        // The other guild's player fights the guard, then takes the machine (each worn down here to its last strike).
        MineArea.Machine worn = server.world.area(MineArea.class).machine(WesternSpruceMine.FIRST, 0);
        // The first guard's hurt entry is set to 1 on the server, so Bob's next strike finishes
        // it.
        worn.hurt.put(worn.guards.get(0), 1L);
        // Bob waits until some guard is attackable from his side.
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream()
                .anyMatch(e -> WesternSpruceMine.guard(e.state()) && bob.client.locationCombat().canAttackMine(e)));
        LocationCombatant rivals = bob.client.locationCombat().entities().stream()
                .filter(e -> WesternSpruceMine.guard(e.state())).findFirst().orElseThrow();
        bob.client.locationCombat().attack(rivals);
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream().noneMatch(e -> WesternSpruceMine.guard(e.state())));
        // The defender on the floor sees its guard fall, then the machine taken, which it may strike back.
        anna.awaitTrue(() -> anna.client.locationCombat().entities().stream().noneMatch(e -> WesternSpruceMine.guard(e.state())));
        // The machine's hp is set to 1 on the server, so one strike takes it.
        worn.hp = 1;
        LocationCombatant taken = bob.client.locationCombat().entities().stream()
                .filter(e -> WesternSpruceMine.machine(e.state())).findFirst().orElseThrow();
        assertTrue(bob.client.locationCombat().canAttackMine(taken));
        bob.client.locationCombat().attack(taken);
        // Once taken, the machine's hp returns to MACHINE_HP; the new owner, Bob, cannot attack it
        // and the former owner, Anna, can.
        bob.awaitTrue(() -> bob.client.locationCombat().entities().stream()
                .anyMatch(e -> WesternSpruceMine.machine(e.state()) && e.state().hp == LocationArea.MACHINE_HP
                        && !bob.client.locationCombat().canAttackMine(e)));
        anna.awaitTrue(() -> anna.client.locationCombat().entities().stream()
                .anyMatch(e -> WesternSpruceMine.machine(e.state()) && e.state().hp == LocationArea.MACHINE_HP
                        && anna.client.locationCombat().canAttackMine(e)));
    }

    @Test
    public void theCanoeRacesFreeStartsRunOutThenAConfirmedStartTakesItsGold() {
        // The canoe scenario: free starts run out, then a start needs confirming and costs gold.
        Player player = new Player().enter("anna", "Anna");
        player.client.bus().subscribe(PlayerStatsUpdated.class, player.events::add);
        CanoeUseCase canoe = player.client.canoe();
        // The loop counts free starts down from FREE_RUNS to 0, opening the canoe each time. With
        // FREE_RUNS 3 the snapshots show 3, 2, 1 and 0, and three free races are started and
        // closed.
        for (int run = CanoeArea.FREE_RUNS; run >= 0; run--) {
            int free = run;
            canoe.open(System.currentTimeMillis());
            player.awaitTrue(() -> canoe.snapshot() != null && canoe.snapshot().free == free);
            if (free > 0) {
                canoe.start(false, System.currentTimeMillis());
                player.awaitTrue(canoe::running);
                canoe.close(System.currentTimeMillis());
            }
        }
        // With no free starts left, an unconfirmed start returns CONFIRM_GOLD instead of running.
        canoe.start(false, System.currentTimeMillis());
        player.awaitTrue(() -> !canoe.waiting() && canoe.snapshot().status == CanoeArea.CONFIRM_GOLD);
        // The confirmed start takes RUN_GOLD from the starting gold and then runs.
        canoe.start(true, System.currentTimeMillis());
        player.await(PlayerStatsUpdated.class, e -> e.stats().gold() == Actor.START_GOLD - CanoeArea.RUN_GOLD);
        player.awaitTrue(canoe::running);
    }
}
