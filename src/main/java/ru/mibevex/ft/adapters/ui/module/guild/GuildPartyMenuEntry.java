/*
 * Supplies the NPC dialog menu with an optional guild-banquet entry. On each call, entries reads
 * the player's guild fresh from the supplier and checks it against the NPC with
 * GuildPartyPlan.offersMenuEntry. It returns either an empty list or one consortia_party entry
 * with a fixed colour and sort value.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import ru.mibevex.ft.adapters.ui.module.npc.DialogEntry;
import ru.mibevex.ft.adapters.ui.module.npc.DialogMenu;
import ru.mibevex.ft.adapters.ui.module.npc.DialogScript;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.service.GuildPartyPlan;

/**
 * Пункт банкета гильдии в диалоге с НПЦ; предлагается, только если GuildPartyPlan.offersMenuEntry
 * разрешает его для этого НПЦ и гильдии игрока.
 */
public final class GuildPartyMenuEntry implements DialogMenu.Extras {

    private static final String COLOR = "660000";
    private static final int SORT = -1;

    /**
     * Resolved once when the class is initialized, not on each call.
     */
    private static final String TEXT = DialogScript.title("consortia_party");

    /**
     * Read on every entries call rather than cached, so a change of guild shows in the next
     * dialog.
     */
    private final Supplier<GuildInfo> guild;

    public GuildPartyMenuEntry(final Supplier<GuildInfo> guild) {
        this.guild = guild;
    }

    @Override
    public List<DialogEntry> entries(final MapNpc npc) {
        if (!GuildPartyPlan.offersMenuEntry(npc.id(), guild.get())) {
            // An empty list adds no entry for this NPC.
            return Collections.emptyList();
        }
        return Collections.singletonList(new DialogEntry(
                0,
                TEXT,
                COLOR,
                true,
                0,
                "consortia_party",
                0,
                SORT));
    }
}
