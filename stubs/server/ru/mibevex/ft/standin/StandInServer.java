package ru.mibevex.ft.standin;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * A stand-in for the game's server, which can't be had here. It is no rebuild of that server: it
 * is a small program that speaks the client's protocol (as the client's own codec defines it) on
 * this machine only, so that the client's code can run against it. Accounts and characters live in
 * memory while it runs; the map, role, module and item ids it sends are read from the client's own
 * game data files.
 *
 * <p>Sockets: the login socket ({@code /auth}) on {@code --port} (7100) and the game socket
 * ({@code /game}) on {@code --game-port} (the port after it), both on the loopback address.
 * Options: {@code --port=7100 --game-port=7101 --assets=assets --name=... --http-port=80} (the last: the
 * release notice page, main only); a port of 0 takes a
 * free one. The client points at it with {@code --server=127.0.0.1:7100 --ws=ws --port-in-url}.
 *
 * <p>A request is answered by the {@link Area} that registers its id; to answer more requests, add
 * an area class and list it in {@link #areas}.
 */
public final class StandInServer {

    private static final String DEFAULT_NAME = "Локальный сервер";

    /** The login port the client uses by default. */
    public static final int LOGIN_PORT = 7100;

    private final SocketServer login;
    private final SocketServer game;
    /** The world the sockets serve (the stand-in's tests set a character's purse or bag in it). */
    final World world;

    private StandInServer(SocketServer login, SocketServer game, World world) {
        this.login = login;
        this.game = game;
        this.world = world;
    }

    public static void main(String[] args) {
        StandInServer server = start(args);
        NoticeHttp.serve(intOption(args, "http-port", 80), option(args, "name", DEFAULT_NAME));
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        log("login socket ws://" + host + ":" + server.loginPort() + "/auth, game socket ws://" + host
                + ":" + server.gamePort() + "/game");
    }

    /** The areas of the protocol, in the order their state reaches an entering character. */
    private static List<Area> areas(World world) {
        return List.of(
                new LoginArea(world),
                new HeartbeatArea(world),
                new ActorArea(world),
                new MapArea(world),
                new PlayerArea(world),
                new ChapterArea(world),
                new ChatArea(world),
                new MailArea(world), new GuildArea(world), new PetArea(world), new ItemArea(world),
                new TraitsArea(world), new GmgArea(world), new GrinderArea(world), new SiegeArea(world),
                new CombatArea(world), new LocationArea(world), new StreetArea(world), new EventArea(world),
                new LuckyDiceArea(world), new HalloweenArea(world), new ManacatArea(world), new TalentArea(world),
                new TavernPenaltyArea(world), new MineArea(world), new MagicArea(world),
                new PartyArea(world), new InnArea(world), new TurntableArea(world), new TeamFightArea(world),
                new GuideArea(world), new RankArea(world), new TreeArea(world), new WheelArea(world),
                new HeroArea(world), new GemArea(world), new IdentityCardArea(world), new SailArea(world),
                new NamaiArea(world), new SolarTrialArea(world),
                new BagArea(world), new ShopArea(world), new BattleArea(world), new ArenaArea(world),
                new MissionArea(world), new Act1Area(world), new AuctionArea(world), new EquipArea(world),
                new ChallengeArea(world), new GiftArea(world), new FarmArea(world), new GardenArea(world),
                new FishingArea(world), new BeerFestArea(world), new DragonArea(world), new FlowerArea(world),
                new BossArea(world), new FriendArea(world), new DuelArea(world), new FameArea(world), new LimitArea(world), new AchievementArea(world),
                new DarkWorldArea(world), new CanoeArea(world), new WestArea(world), new PartnerArea(world),
                new StarKeyArea(world), new TeamArea(world), new GlobalMapArea(world));
    }

    /** Reads the game data, binds both sockets and returns once they listen. */
    public static StandInServer start(String... args) {
        int loginPort = intOption(args, "port", LOGIN_PORT);
        // Beside the login port, or a free one when the login port is free too.
        int gamePort = intOption(args, "game-port", loginPort == 0 ? 0 : loginPort + 1);
        GameData data = GameData.load(new File(option(args, "assets", "assets")));
        World world = new World(data, option(args, "name", DEFAULT_NAME));
        world.areas.addAll(areas(world));
        Handlers handlers = new Handlers();
        for (Area area : world.areas) {
            area.register(handlers);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        SocketServer login = new SocketServer(new InetSocketAddress(loopback, loginPort), "/auth",
                world, handlers);
        SocketServer game = new SocketServer(new InetSocketAddress(loopback, gamePort), "/game",
                world, handlers);
        login.open();
        try {
            game.open();
        } catch (RuntimeException error) {
            stopQuietly(login);
            throw error;
        }
        world.gamePort = game.getPort();
        return new StandInServer(login, game, world);
    }

    public int loginPort() {
        return login.getPort();
    }

    public int gamePort() {
        return game.getPort();
    }

    /** Closes both sockets and every connection. */
    public void stop() {
        stopQuietly(game);
        stopQuietly(login);
    }

    private static void stopQuietly(SocketServer server) {
        try {
            server.stop(1000);
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
        }
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private static String option(String[] args, String name, String fallback) {
        String prefix = "--" + name + "=";
        for (String arg : args) {
            if (arg.startsWith(prefix)) {
                return arg.substring(prefix.length());
            }
        }
        return fallback;
    }

    private static int intOption(String[] args, String name, int fallback) {
        return Integer.parseInt(option(args, name, String.valueOf(fallback)));
    }
}
