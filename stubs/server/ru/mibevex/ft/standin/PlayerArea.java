package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.PartnerListDecoder;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.VitDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The character's own state the HUD shows: wallet (PlayerInfo 305), the hero as the first partner
 * (PartnerList 306) and vitality (2700).
 */
final class PlayerArea implements Area {

    PlayerArea(World world) {
    }

    @Override
    public void register(Handlers handlers) {
    }

    @Override
    public void enter(Client client) {
        sendPlayerInfo(client);
        sendPartners(client);
        client.send(VitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(client.actor.vit).writeInt(0));
    }

    /** PlayerInfo in PlayerInfoDecoder's order, with no guild and no tails. */
    static void sendPlayerInfo(Client client) {
        Actor actor = client.actor;
        ByteWriter out = new ByteWriter();
        out.writeInt((int) actor.gold);
        out.writeLong(actor.silver);
        // element energy, vip, crystal, gift and job flags, no states
        out.writeInt(actor.energy);
        out.writeByte(0);
        out.writeInt(actor.crystal);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        // upgrade time and flag, honor, gold spent, guild level 0 (no guild id or name)
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // first gift, level 5 and level 10 gift flags (LevelAwardArea), liquan, jifen
        out.writeByte(0);
        out.writeByte(actor.lv5Gift ? 1 : 0);
        out.writeByte(actor.lv10Gift ? 1 : 0);
        out.writeInt(0);
        out.writeInt(0);
        client.send(PlayerInfoDecoder.PROTOCOL_ID, out);
    }

    static void sendPartners(Client client) {
        client.send(PartnerListDecoder.PROTOCOL_ID, partners(client.actor));
    }

    /**
     * The hero and its mages, read by PartnerCodec: the hero's role (below 8) marks it as the
     * player's own. Another player's partners (OpponentList, HeroArea) are the same rows.
     */
    static ByteWriter partners(Actor actor) {
        ByteWriter out = new ByteWriter();
        // the hero, then the mages hired (PartyArea)
        out.writeInt(1 + PartyArea.mates(actor).size());
        // fight, role, name, role config (mageId), job, quality, post level
        out.writeLong(0);
        out.writeInt(actor.roleId);
        out.writeUTF(actor.nick);
        out.writeInt(actor.roleId);
        out.writeInt(actor.job);
        out.writeByte(0);
        out.writeInt(0);
        out.writeShort(actor.level);
        out.writeLong(actor.exp);
        out.writeLong(actor.levelUpExp());
        // formation position (PartyArea), then 24 attributes
        out.writeByte(actor.formation);
        for (int i = 0; i < 24; i++) {
            out.writeInt(0);
        }
        // the worn equipment (EquipArea), 9 element level/exp pairs and the magic stones
        // (MagicArea), talents
        EquipArea.writeWorn(out, actor);
        MagicArea.writeElements(out, actor);
        MagicArea.writeSkills(out, actor);
        out.writeByte(0);
        // int/dex/mnd recast, special two, no specials
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        out.writeByte(0);
        // up-continue, added int/dex/mnd (kept training, PartnerArea), potential and its silver
        // trainings (PartyArea), baonu, fuse count, 7 base stats
        out.writeInt(0);
        for (int added : actor.trained) {
            out.writeInt(added);
        }
        out.writeInt(actor.recast);
        out.writeByte(0);
        out.writeInt(actor.recastSilver);
        out.writeInt(0);
        for (int i = 0; i < 7; i++) {
            out.writeInt(0);
        }
        PartyArea.writeMates(out, actor);
        // pet fight
        out.writeInt(0);
        return out;
    }
}
