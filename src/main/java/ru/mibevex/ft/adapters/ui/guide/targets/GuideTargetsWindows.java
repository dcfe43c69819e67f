/*
 * Registers guide targets for the formation, fame, inn, smithy tabs, element, mine and magic-shop
 * windows. Each supplier looks a window up by key, narrows it with instanceof and returns a child
 * actor, or null while the window is missing. A shared Party holder is refreshed from PartyChanged
 * events on the bus. It feeds two consumers: the magic-shop cell choice by the hero's job, and the
 * position signals. Those signals are recomputed after each party change and each guide step
 * change, then sent to GuideUseCase. Smithy tabs sit under separate keys, and several smithy
 * targets fall back to a tab button in a sibling tab window.
 */
package ru.mibevex.ft.adapters.ui.guide.targets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.module.element.ElementWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTabWindow;
import ru.mibevex.ft.adapters.ui.module.forge.StrengthenWindow;
import ru.mibevex.ft.adapters.ui.module.inn.InnScreen;
import ru.mibevex.ft.adapters.ui.module.layout.Formation;
import ru.mibevex.ft.adapters.ui.module.layout.LayoutWindow;
import ru.mibevex.ft.adapters.ui.module.magicshop.MagicShopWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuideSignal;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.GuideStepChanged;
import ru.mibevex.ft.domain.event.PartyChanged;

/**
 * Гайд-мишени окон форм./таверны/кузницы/стихии/шахтёра/лавки.
 *
 * <p>Каждый resolver берёт открытое окно по ключу и возвращает кнопку внутри него;
 * пока окно не открыто, возвращается null. Кузница разбита на табы
 * (strengthen / enchant / forge).
 */
public final class GuideTargetsWindows {

    /**
     * Keys for GuideSources.window. The three smithy keys name separate tab windows that may each
     * be the open one.
     */
    static final String WINDOW_LAYOUT = "layout";
    static final String WINDOW_FAME = "fame";
    static final String WINDOW_INN = "inn";
    static final String WINDOW_SMITHY_FORGE = "smithy-forge";
    static final String WINDOW_SMITHY = "smithy";
    static final String WINDOW_ELEMENT = "element";
    static final String WINDOW_MINE = "mine";
    static final String WINDOW_MAGIC_SHOP = "magicshop";
    static final String WINDOW_SMITHY_ENCHANT = "smithy-enchant";

    /**
     * Guide step ids used as registration keys for the suppliers below.
     */
    static final int LAYOUT_CLOSE = 15;
    static final int STEP_FIRST_PARTNER = 33;
    static final int STEP_THIRD_PARTNER = 836;
    static final int INN_FIRST_OFFER = 28;
    static final int INN_HIRE = 29;
    static final int INN_BACK = 36;
    static final int EQUIP_FIRST_ROW = 124;
    static final int STRENGTHEN = 38;
    static final int STRENGTHEN_CLOSE = 125;
    static final int FORGE_TAB = 143;
    static final int FORGE_CRAFT = 144;
    static final int FORGE_CLOSE = 145;
    static final int ELEMENT_MAIN = 40;
    static final int ELEMENT_CLOSE = 84;
    static final int FAME_UP_LEVEL = 23;
    static final int FAME_CLOSE = 66;
    static final int MINE_PICK = 50;
    static final int MINE_CLOSE = 68;
    static final int MAGIC_SHOP_CELL = 150;
    static final int MAGIC_SHOP_CLOSE = 151;

    private GuideTargetsWindows() {
    }

    public static void register(GuideTargets guide, GuideSources sources) {
        // One Party instance is shared by the magic-shop supplier and the bus subscriptions. Until
        // the first PartyChanged arrives it is empty, so heroJob() gives -1.
        Party party = new Party();
        formation(guide, sources);
        fame(guide, sources);
        inn(guide, sources);
        forge(guide, sources);
        element(guide, sources);
        mine(guide, sources);
        magicShop(guide, sources, party);
        // Subscriptions come last. Without a bus the party is never filled, so the shop cell is
        // chosen with job -1 and no position signal is ever sent.
        listen(sources, party);
    }

    private static void formation(GuideTargets guide, GuideSources sources) {
        // The close target is the descendant actor named "close" inside the layout window.
        guide.register(LAYOUT_CLOSE, () -> close(layout(sources)));
        // Both partner steps point at the same bench row and differ only in the free cell:
        // position 6 for the first partner, position 5 for the third.
        guide.registerRectStep(STEP_FIRST_PARTNER, () -> benchRow(sources),
                () -> freeCell(sources, 6));
        guide.registerRectStep(STEP_THIRD_PARTNER, () -> benchRow(sources),
                () -> freeCell(sources, 5));
    }

    private static Actor benchRow(GuideSources sources) {
        LayoutWindow win = layout(sources);
        return win == null ? null : win.guideBenchRow();
    }

    private static Actor freeCell(GuideSources sources, int position) {
        LayoutWindow win = layout(sources);
        return win == null ? null : win.guideFreeCell(position);
    }

    private static LayoutWindow layout(GuideSources sources) {
        Actor win = sources.window(WINDOW_LAYOUT);
        return win instanceof LayoutWindow ? (LayoutWindow) win : null;
    }

    private static void fame(GuideTargets guide, GuideSources sources) {
        guide.register(FAME_UP_LEVEL, () -> {
            FameWindow win = fameWindow(sources);
            return win == null ? null : win.upLevelButton();
        });
        guide.register(FAME_CLOSE, () -> close(fameWindow(sources)));
    }

    private static FameWindow fameWindow(GuideSources sources) {
        Actor win = sources.window(WINDOW_FAME);
        return win instanceof FameWindow ? (FameWindow) win : null;
    }

    private static void inn(GuideTargets guide, GuideSources sources) {
        guide.register(INN_FIRST_OFFER, () -> {
            InnScreen inn = innScreen(sources);
            return inn == null ? null : inn.firstOfferCell();
        });
        guide.register(INN_HIRE, () -> {
            InnScreen inn = innScreen(sources);
            return inn == null ? null : inn.hireButton();
        });
        guide.register(INN_BACK, () -> {
            InnScreen inn = innScreen(sources);
            return inn == null ? null : inn.backButton();
        });
    }

    private static InnScreen innScreen(GuideSources sources) {
        Actor win = sources.window(WINDOW_INN);
        return win instanceof InnScreen ? (InnScreen) win : null;
    }

    private static void forge(GuideTargets guide, GuideSources sources) {
        // Пока открыт таб усиления — целимся в его узлы; иначе строка/кнопка
        // указывают на вкладку усиления в соседнем табе.
        guide.register(EQUIP_FIRST_ROW, () -> {
            // If the "smithy" window is not a StrengthenWindow, the strengthen tab button in the
            // forge or enchant tab is targeted instead.
            StrengthenWindow strengthen = strengthen(sources);
            return strengthen != null ? strengthen.firstEquipRow()
                    : siblingTab(sources, "equipStrengBtn");
        });
        guide.register(STRENGTHEN, () -> {
            StrengthenWindow strengthen = strengthen(sources);
            return strengthen != null ? strengthen.strengthenButton()
                    : siblingTab(sources, "equipStrengBtn");
        });
        guide.register(STRENGTHEN_CLOSE, () -> close(strengthen(sources)));
        // Вкладка кузницы: своя, если forge-таб открыт, иначе вкладка в табе усиления или зачарования.
        guide.register(FORGE_TAB, () -> {
            EquipForgeWindow forge = equipForge(sources);
            if (forge != null) {
                return forge.ownTab();
            }
            // Any ForgeTabWindow under "smithy" qualifies here, not only a StrengthenWindow.
            // Enchant is tried only when "smithy" gives nothing.
            ForgeTabWindow sibling = smithy(sources, WINDOW_SMITHY);
            if (sibling == null) {
                sibling = smithy(sources, WINDOW_SMITHY_ENCHANT);
            }
            return sibling == null ? null : sibling.tab("upLevelBtn");
        });
        guide.register(FORGE_CRAFT, () -> {
            EquipForgeWindow forge = equipForge(sources);
            return forge == null ? null : forge.craftButton();
        });
        guide.register(FORGE_CLOSE, () -> close(equipForge(sources)));
    }

    /** Вкладка с данным именем в открытом табе кузницы или зачарования. */
    private static Actor siblingTab(GuideSources sources, String element) {
        // The forge tab is checked before the enchant tab, so if both are open the forge tab's
        // button wins. If neither is open the result is null.
        ForgeTabWindow sibling = smithy(sources, WINDOW_SMITHY_FORGE);
        if (sibling == null) {
            sibling = smithy(sources, WINDOW_SMITHY_ENCHANT);
        }
        return sibling == null ? null : sibling.tab(element);
    }

    /**
     * A different ForgeTabWindow under "smithy" yields null here. That null makes the strengthen
     * targets fall back to siblingTab.
     */
    private static StrengthenWindow strengthen(GuideSources sources) {
        ForgeTabWindow win = smithy(sources, WINDOW_SMITHY);
        return win instanceof StrengthenWindow ? (StrengthenWindow) win : null;
    }

    private static EquipForgeWindow equipForge(GuideSources sources) {
        ForgeTabWindow win = smithy(sources, WINDOW_SMITHY_FORGE);
        return win instanceof EquipForgeWindow ? (EquipForgeWindow) win : null;
    }

    private static ForgeTabWindow smithy(GuideSources sources, String key) {
        Actor win = sources.window(key);
        return win instanceof ForgeTabWindow ? (ForgeTabWindow) win : null;
    }

    private static void element(GuideTargets guide, GuideSources sources) {
        guide.register(ELEMENT_MAIN, () -> {
            ElementWindow win = elementWindow(sources);
            return win == null ? null : win.mainElementButton();
        });
        guide.register(ELEMENT_CLOSE, () -> {
            ElementWindow win = elementWindow(sources);
            return win == null ? null : win.backButton();
        });
    }

    private static ElementWindow elementWindow(GuideSources sources) {
        Actor win = sources.window(WINDOW_ELEMENT);
        return win instanceof ElementWindow ? (ElementWindow) win : null;
    }

    private static void mine(GuideTargets guide, GuideSources sources) {
        guide.register(MINE_PICK, () -> {
            MineWindow win = mineWindow(sources);
            // Targets the pick button at index 0.
            return win == null ? null : win.pickButton(0);
        });
        guide.register(MINE_CLOSE, () -> close(mineWindow(sources)));
    }

    private static MineWindow mineWindow(GuideSources sources) {
        Actor win = sources.window(WINDOW_MINE);
        return win instanceof MineWindow ? (MineWindow) win : null;
    }

    private static void magicShop(GuideTargets guide, GuideSources sources, Party party) {
        guide.register(MAGIC_SHOP_CELL, () -> {
            MagicShopWindow win = magicShopWindow(sources);
            // The hero's job is read from the party on each resolve, so a party change after
            // registration is picked up. With no self partner the index passed is -1.
            return win == null ? null : win.classCell(party.heroJob());
        });
        guide.register(MAGIC_SHOP_CLOSE, () -> close(magicShopWindow(sources)));
    }

    private static MagicShopWindow magicShopWindow(GuideSources sources) {
        Actor win = sources.window(WINDOW_MAGIC_SHOP);
        return win instanceof MagicShopWindow ? (MagicShopWindow) win : null;
    }

    /**
     * Only a Group can hold the named child. A null or non-Group window gives null, and libGDX
     * findActor also returns null when no descendant is named "close".
     */
    private static Actor close(Actor win) {
        return win instanceof Group ? ((Group) win).findActor("close") : null;
    }

    /**
     * Both subscriptions read party.partners at event time rather than capturing a list, so they
     * see the latest update.
     */
    private static void listen(GuideSources sources, Party party) {
        EventBus bus = sources.bus();
        if (bus == null) {
            return;
        }
        // The GuideUseCase is captured once here; it may be null, in which case signal() drops
        // every signal.
        final GuideUseCase guide = sources.guide();
        bus.subscribe(PartyChanged.class, event -> {
            party.update(event.partners());
            signal(guide, positionSignal(party.partners));
        });
        // On a step change the signal is resent from the last known party. A step that starts
        // after partners are already placed is therefore signalled without waiting for another
        // PartyChanged.
        bus.subscribe(GuideStepChanged.class, event -> signal(guide, positionSignal(party.partners)));
    }

    /**
     * Drops the call when either the use case or the signal is null; a null signal means the
     * placed count is neither 2 nor 3.
     */
    private static void signal(GuideUseCase guide, GuideSignal signal) {
        if (guide != null && signal != null) {
            guide.signal(signal);
        }
    }

    /** Сигнал «позиции завершены» по составу партии: ровно два — POSITION, три — POSITION_2. */
    static GuideSignal positionSignal(List<Partner> partners) {
        // Counts non-null partners whose position Formation.indexOf maps to an index of 0 or more.
        // For example, a hero at a valid position, a null slot and a partner whose position gives
        // -1 count as 1, so no signal is returned.
        int placed = 0;
        for (Partner slot : partners) {
            if (slot != null && Formation.indexOf(slot.position()) >= 0) {
                placed++;
            }
        }
        // Exactly 2 placed gives POSITION and exactly 3 gives POSITION_2; 0, 1 or 4 and more give
        // null.
        if (placed == 2) {
            return GuideSignal.POSITION;
        }
        return placed == 3 ? GuideSignal.POSITION_2 : null;
    }

    /**
     * Returns the job of the first non-null partner marked self(). It returns -1 for an empty list
     * or when no partner is self.
     */
    static int heroJob(List<Partner> partners) {
        for (Partner slot : partners) {
            if (slot != null && slot.self()) {
                return slot.job();
            }
        }
        return -1;
    }

    /** Текущий состав партии — нужен сигналам и выбору ячейки лавки. */
    private static final class Party {

        /**
         * Starts as an empty list, so heroJob and positionSignal can iterate before any event
         * without a null check.
         */
        private List<Partner> partners = Collections.emptyList();

        void update(List<Partner> value) {
            // A null event list is replaced by an empty one; a non-null list is stored as given.
            partners = value == null ? Collections.<Partner>emptyList() : value;
        }

        int heroJob() {
            return GuideTargetsWindows.heroJob(partners);
        }
    }
}
