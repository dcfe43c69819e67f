package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FunctionConfig;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.ModuleOpened;
import ru.mibevex.ft.domain.event.ShortcutsChanged;
import ru.mibevex.ft.domain.event.TopIconsChanged;

/**
 * Tracks the activity-event flags and the modules the character has opened,
 * and derives the two shortcut rows from them. Recomputed rows are published
 * straight onto the bus.
 */
public final class FunctionUseCaseImpl implements FunctionUseCase {

    /** Sentinel for "no shortcut id". */
    private static final int NO_ICON = -1;

    // Shortcut ids that are always present in the bottom row.
    private static final int[] ALWAYS_OPEN = {
            0, 1, 10
    };

    // Top-bar icons that are always shown.
    private static final String[] ALWAYS_ON_TOP = {
            "newBook", "onlineGift", "sign"
    };

    // Module that shows the hefu top-bar icon instead of a shortcut.
    private static final int MODULE_HEFU = 100;
    private static final String ICON_HEFU = "hefu";

    private static final String ICON_HOARD = "cashgift";

    // Shown while the first-gift flag reads 0.
    private static final String ICON_FIRST_CONSUME = "firstConsume";

    private static final String ICON_OPEN_SERVER = "opengift";

    private static final String ICON_GARDEN = "chongzhijiangli";

    private static final String ICON_WHEEL = "zhongqiu";

    private static final String ICON_AUCTION = "auction";

    private static final String ICON_BEERFEST = "beerfest";

    private final GameDataRepository gameData;
    private final EventBus bus;

    // Bottom-row shortcut ids, in the order they were opened.
    private final List<Integer> opened = new ArrayList<>();
    // Module ids opened so far, for moduleOpen().
    private final Set<Integer> modules = new HashSet<>();
    // Top-bar shortcut ids granted by opened modules. Cleared on reset.
    private final List<Integer> top = new ArrayList<>();
    // Set after the first module list, so only later openings are announced.
    private boolean baseline;

    // Activity-event visibility of the top-bar icons.
    private boolean hefu;
    private boolean hoard;
    private boolean openServer;
    private boolean garden;
    private boolean auction;
    private boolean beerFest;
    private boolean halloween;
    private boolean luckyDice;
    private boolean challengeAvailable;
    private boolean firstConsume;
    // The wheel icon starts shown until an event switches it off.
    private boolean wheel = true;

    public FunctionUseCaseImpl(GameDataRepository gameData, EventBus bus) {
        this.gameData = gameData;
        this.bus = bus;
        // The rows hold 0, 1 and 10 before the first module list arrives.
        addDefaultShortcuts();
        // The shortcut sets are per-character: clear them on connect and when a
        // character is picked so the previous one's shortcuts don't linger.
        bus.subscribe(GameServerConnecting.class, e -> resetProgress());
        bus.subscribe(ActorSelected.class, e -> resetProgress());
    }

    /** Drops per-character shortcut progress and republishes the rows. */
    private void resetProgress() {
        // The next module list after a reset counts as a new baseline and announces nothing.
        baseline = false;
        modules.clear();
        opened.clear();
        // Defaults go back first, so they lead the bottom row ahead of any module shortcuts.
        addDefaultShortcuts();
        // Top-bar module icons are per-character too.
        top.clear();
        hefu = false;
        // The challenge visibility is server-decided; a new character waits for
        // its own signal.
        challengeAvailable = false;
        // The other event flags, including wheel and firstConsume, keep their values across a
        // reset.
        publish();
    }

    /** Shortcuts that are always present and not tied to an opened module. */
    private void addDefaultShortcuts() {
        // Appended in array order. A module whose icon is one of these ids is not added twice,
        // because of the contains check.
        for (int id : ALWAYS_OPEN) {
            opened.add(id);
        }
    }

    @Override
    public void onModulesOpened(int[] moduleIds) {
        List<Integer> added = new ArrayList<>();
        boolean carArmorOpen = false;
        for (int m : moduleIds) {
            if (m == 57) {
                carArmorOpen = true;
            }
        }
        // Module 57 missing from the list drops it and its top-bar shortcut 27;
        // an open re-adds both below.
        if (!carArmorOpen) {
            modules.remove(57);
            // Boxed so List.remove drops the value 27 rather than the element at index 27.
            top.remove(Integer.valueOf(27));
        }
        // The hefu icon is re-evaluated from each list.
        hefu = false;
        for (int m : moduleIds) {
            // add returns false for an id already held, so repeats in a later list are never
            // announced.
            if (modules.add(m) && baseline) {
                added.add(m);
            }
            if (m == MODULE_HEFU) {
                hefu = true;
                // The hefu module gets no shortcut lookup; it only sets the flag.
                continue;
            }
            int fid = gameData.shortIconOfModule(m);
            // Modules without an icon, or whose icon has no config, open silently with no
            // shortcut.
            if (fid != NO_ICON) {
                FunctionConfig cfg = gameData.function(fid);
                if (cfg != null) {
                    // An icon lands in exactly one row by its bottom-row flag.
                    List<Integer> row = cfg.inBottomRow() ? opened : top;
                    // Keeps each row free of duplicates when the same module shows up in later
                    // lists.
                    if (!row.contains(fid)) {
                        row.add(fid);
                    }
                }
            }
        }
        // Rows are published before the ModuleOpened events, so their listeners see the new
        // shortcuts already.
        publish();
        // Only announce modules opened after the first list; the baseline load
        // must not fire a flood of notices.
        for (Integer moduleId : added) {
            bus.publish(new ModuleOpened(moduleId));
        }
        // Set only after the loop, so the whole first list counts as baseline, not just its first
        // id.
        baseline = true;
    }

    @Override
    public boolean moduleOpen(int moduleNo) {
        return modules.contains(moduleNo);
    }

    @Override
    public void onFirstGiftFlag(int flag) {
        // The icon shows while the flag reads 0. Re-publish only on a real
        // change so repeated pushes don't churn the shortcut rows.
        boolean show = (flag == 0);
        if (show == firstConsume) {
            return;
        }
        firstConsume = show;
        publish();
    }

    @Override
    public void onHoardEvent(boolean hoarding) {
        // Like every event setter here: an unchanged value returns early, so publish runs only on
        // a real change.
        if (hoarding == hoard) {
            return;
        }
        hoard = hoarding;
        publish();
    }

    @Override
    public void onOpenServerEvent(boolean gift) {
        if (gift == openServer) {
            return;
        }
        openServer = gift;
        publish();
    }

    @Override
    public void onAuctionEvent(boolean on) {
        if (on == auction) {
            return;
        }
        auction = on;
        publish();
    }

    @Override
    public void onGardenEvent(boolean open) {
        if (open == garden) {
            return;
        }
        garden = open;
        publish();
    }

    @Override
    public void onBeerFestEvent(boolean on) {
        if (on == beerFest) {
            return;
        }
        beerFest = on;
        publish();
    }

    @Override
    public void onLuckyDiceEvent(boolean on) {
        if (on == luckyDice) {
            return;
        }
        luckyDice = on;
        publish();
    }

    @Override
    public void onChallengeAvailable(boolean available) {
        if (available == challengeAvailable) {
            return;
        }
        challengeAvailable = available;
        publish();
    }

    @Override
    public void onHalloweenEvent(boolean on) {
        if (on == halloween) {
            return;
        }
        halloween = on;
        publish();
    }

    @Override
    public void onWheelEvent(boolean on) {
        if (on == wheel) {
            return;
        }
        wheel = on;
        publish();
    }

    private void publish() {
        // Both rows are always republished together, bottom row first.
        bus.publish(new ShortcutsChanged(names(opened)));
        bus.publish(new TopIconsChanged(topNames()));
    }

    /** The event-gated, always-on and module-granted top-bar icon names. */
    private List<String> topNames() {
        List<String> names = new ArrayList<>();
        // Event icons, then the always-on ones, then the module-granted icons.
        if (hefu) {
            names.add(ICON_HEFU);
        }
        if (hoard) {
            names.add(ICON_HOARD);
        }
        if (openServer) {
            names.add(ICON_OPEN_SERVER);
        }
        if (garden) {
            names.add(ICON_GARDEN);
        }
        if (auction) {
            names.add(ICON_AUCTION);
        }
        if (beerFest) {
            names.add(ICON_BEERFEST);
        }
        if (halloween) {
            names.add("halloween");
        }
        if (challengeAvailable) {
            names.add("challenge");
        }
        if (luckyDice) {
            names.add("luckydice");
        }
        if (firstConsume) {
            names.add(ICON_FIRST_CONSUME);
        }
        for (String icon : ALWAYS_ON_TOP) {
            names.add(icon);
        }
        if (wheel) {
            names.add(ICON_WHEEL);
        }
        // Module-granted icons always come after the fixed and event icons.
        names.addAll(names(top));
        return names;
    }

    private List<String> names(List<Integer> fids) {
        List<String> out = new ArrayList<>(fids.size());
        for (Integer fid : fids) {
            FunctionConfig cfg = gameData.function(fid);
            // An id whose config has an empty url takes no slot in either row.
            if (cfg != null && !cfg.url().isEmpty()) {
                out.add(cfg.url());
            }
        }
        return out;
    }
}
