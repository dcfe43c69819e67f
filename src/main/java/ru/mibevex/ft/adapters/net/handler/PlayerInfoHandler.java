/*
 * Fans one player-info packet out to six use cases. Function unlocks get the third gift flag.
 * First-cash gets all three gift flags plus total gold, and open-server gets the same total gold.
 * Level awards get the level 5 and 10 gift flags, the player gets the wallet, and power tips get
 * the upgrade time. Combat power is not part of this packet.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.PlayerInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.FirstCashUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PlayerUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PowerTipUseCase;

// Информация об игроке: флаги подарков, кошелёк и время прокачки.
// «Боевая сила» здесь не приходит (см. PartnerListHandler).
public final class PlayerInfoHandler {

    private final PlayerUseCase useCase;
    private final FunctionUseCase functions;
    private final FirstCashUseCase firstCash;
    private final OpenServerUseCase openServer;
    private final LevelAwardUseCase levelAward;
    private final PowerTipUseCase powerTips;

    public PlayerInfoHandler(PlayerUseCase useCase, FunctionUseCase functions,
            FirstCashUseCase firstCash, OpenServerUseCase openServer,
            LevelAwardUseCase levelAward, PowerTipUseCase powerTips) {
        this.useCase = useCase;
        this.functions = functions;
        this.firstCash = firstCash;
        this.openServer = openServer;
        this.levelAward = levelAward;
        this.powerTips = powerTips;
    }

    public void handle(PlayerInfoMessage m) {
        // Only the third gift flag drives function unlocks.
        functions.onFirstGiftFlag(m.firstGiftFlag3);
        // maxGoldAgo — беззнаковое 32-битное значение
        firstCash.onPlayerInfo(m.firstGiftFlag, m.firstGiftFlag2, m.firstGiftFlag3,
                m.maxGoldAgo & 0xFFFFFFFFL);
        // The same masked value is used here so both use cases see identical totals.
        openServer.onTotalGold(m.maxGoldAgo & 0xFFFFFFFFL);
        // флаги наград за 5-й и 10-й уровни
        levelAward.onPlayerInfo(m.lv5GiftFlag, m.lv10GiftFlag);
        // upgradeEnable is treated as a boolean: any nonzero value is true.
        useCase.onWallet(
            m.gold, m.silver, m.crystal, m.energy,
            m.vip, m.honor, m.liquan, m.jifen, m.upgradeTime, m.upgradeEnable != 0,
            m.guildLevel, m.tickets, m.mate);
        // отсюда ведём подсказку о прокачке
        powerTips.onUpgradeTime(m.upgradeTime);
    }
}
