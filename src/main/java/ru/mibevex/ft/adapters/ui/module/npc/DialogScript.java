package ru.mibevex.ft.adapters.ui.module.npc;

/**
 * Turns the {@code script} column of a dialogue leaf into the actions it stands for.
 *
 * <p>Tokens are separated by “,” and each one acts on its own. Parameters follow “#”.
 *
 * <p>{@link #run} returns whether the dialogue should close; {@code finish} keeps it open
 * and {@code nothing} stops the script and keeps it open.
 */
public final class DialogScript {

    private DialogScript() { }

    /** The command that opens the guild events screen. */
    public static final String GUILD_PARTY = "consortia_party";

    /**
     * @return whether the dialogue should close once the script has run.
     */
    public static boolean run(String script, int missionId, Actions actions) {
        // A row with no script just closes the dialogue.
        if (script == null || script.isEmpty()) return true;
        boolean close = true;
        // String.split drops trailing empty tokens; empty tokens between commas are skipped below.
        String[] commands = script.split(",");
        // Commands run back to front.
        for (int i = commands.length - 1; i >= 0; i--) {
            String command = name(commands[i]);
            if (command.isEmpty()) continue;
            if ("accept".equals(command)) {
                actions.accept(missionId);
            } else if ("finish".equals(command)) {
                actions.finish(missionId);
                // The close flag only ever goes from true to false, so one finish anywhere keeps
                // the dialogue open.
                close = false;
            } else if ("consortia_manage".equals(command)) {
                actions.openGuild();
            } else if (GUILD_PARTY.equals(command)) {
                actions.openGuildParty();
            } else if ("consortia_buy".equals(command)) {
                actions.openGuildBuffs();
            } else if ("recruit".equals(command)) {
                actions.recruit();
            } else if ("shop".equals(command)) {
                // The parameter is read from the raw token, not from the stripped name.
                actions.shop(parameter(commands[i]));
            } else if ("consortia_upgrade".equals(command) || "contribute".equals(command)) {
                actions.contribute();
            } else if ("consortia_shop".equals(command)) {
                actions.guildShop();
            } else if ("sail".equals(command)) {
                actions.openSail();
            } else if ("namai_depart".equals(command)) {
                actions.openNamaiTravel();
            } else if ("namai_canoe".equals(command)) {
                actions.openNamaiCanoe();
            } else if ("namai_caravan".equals(command)) {
                actions.openNamaiCaravan();
            } else if ("namai_settle".equals(command)) {
                actions.settleNamai();
            } else if ("namai_shop".equals(command)) {
                actions.openNamaiShop();
            } else if ("namai_forge".equals(command)) {
                actions.openNamaiForge();
            } else if ("blue_flame_exchange".equals(command)) {
                actions.exchangeBlueFlame();
            } else if ("groupTask".equals(command)) {
                actions.bountyBoard();
            } else if ("challenge".equals(command)) {
                actions.challengeStrongest();
            } else if ("consortia_info".equals(command)) {
                actions.compareStrongest();
            } else if ("story".equals(command)) {
                actions.story(parameter(commands[i]));
            } else if ("boss".equals(command)) {
                actions.attackBoss();
            } else if ("nothing".equals(command)) {
                // Tokens left of "nothing" never run: "accept,nothing" stops before accept.
                return false;
            } else {
                // Unknown commands are reported but do not change whether the dialogue closes.
                actions.notPorted(command);
            }
        }
        return close;
    }

    /** Russian caption for a command; the command itself when it has none. */
    public static String title(String command) {
        if ("consortia_shop".equals(command)) return "Магазин гильдии";
        if ("consortia_buy".equals(command)) return "Покупка усилений гильдии";
        if ("groupmagic".equals(command)) return "Повышение гильдии";
        if ("consortia_upgrade".equals(command) || "contribute".equals(command)) {
            return "Пожертвование гильдии";
        }
        if (GUILD_PARTY.equals(command)) return "Мероприятия гильдии";
        return command;
    }

    /** The command itself, stripped of any “#parameter”. */
    private static String name(String command) {
        // Trimmed so "a, shop#2" still matches "shop".
        String trimmed = command.trim();
        int hash = trimmed.indexOf('#');
        return hash < 0 ? trimmed : trimmed.substring(0, hash);
    }

    /** The number after “#”, 0 when there is none. */
    private static int parameter(String command) {
        // "shop#12" gives 12; "shop#" splits to one part and gives 0; "shop#x" gives 0; "shop#1#2"
        // gives 1.
        String[] parts = command.trim().split("#");
        if (parts.length < 2) return 0;
        try {
            return Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** What single dialogue tokens mean for the active menu. */
    public interface Actions {
        void accept(int missionId);

        void finish(int missionId);

        void openGuild();

        void openGuildParty();

        void openGuildBuffs();

        void contribute();

        void guildShop();

        void shop(int shopId);

        void recruit();

        /** A command with no screen here. */
        void notPorted(String command);

        /** NAMAI hub branches; no-ops by default. */
        default void openNamaiTravel() { }

        default void openNamaiCanoe() { }

        default void settleNamai() { }

        default void openNamaiCaravan() { }

        default void openNamaiShop() { }

        default void openNamaiForge() { }

        default void exchangeBlueFlame() { }

        void openSail();

        void bountyBoard();

        void challengeStrongest();

        void compareStrongest();

        void attackBoss();

        void story(int storyId);
    }
}
