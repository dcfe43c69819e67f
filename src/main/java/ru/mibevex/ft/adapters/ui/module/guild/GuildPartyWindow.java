/*
 * Window for choosing a guild banquet type. Four PackButtons, typ1Btn to typ4Btn from the
 * groupactive layout, each call choose with their type. choose gets the confirmation text from
 * GuildPartyPlan using the game data's guild party table and shows it through ConfirmWindow.Ask.
 * On confirmation it starts the banquet through GuildUseCase and closes the window.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.service.GuildPartyPlan;

/**
 * Окно выбора банкета гильдии: четыре кнопки типов, каждая запускает банкет после подтверждения.
 */
public final class GuildPartyWindow extends PackWindow {

    static final String PACK = "groupactive";

    private static final float CLOSE_X = 444;
    private static final float CLOSE_Y = 38;

    private final GuildUseCase guild;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask ask;

    public GuildPartyWindow(final UiSkin ui, final GuildUseCase guild,
                            final GameDataRepository gameData, final ConfirmWindow.Ask ask,
                            final Runnable onClose) {
        super(ui, PACK, onClose);
        this.guild = guild;
        this.gameData = gameData;
        this.ask = ask;
        for (int type = 1; type <= 4; type++) {
            // A copy of the loop variable gives each lambda its own type, since the loop variable
            // is not effectively final and cannot be captured.
            final int chosen = type;
            addActor(new PackButton(ui, PACK, layout, "typ" + type + "Btn",
                    false, () -> choose(chosen)));
        }
        addClose(CLOSE_X, CLOSE_Y);
    }

    /**
     * Спрашивает подтверждение и запускает банкет. Если текста подтверждения для типа нет,
     * ничего не делает.
     */
    private void choose(final int type) {
        final String text = GuildPartyPlan.confirmText(gameData.guildParty(), type);
        if (text == null) {
            return;
        }
        // The banquet starts only in the confirmation callback; declining leaves the window open.
        ask.ask(text, () -> {
            guild.startParty(type);
            close();
        });
    }
}
