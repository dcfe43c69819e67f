package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import ru.mibevex.ft.adapters.net.codec.PartnerBean;
import ru.mibevex.ft.adapters.net.codec.PartnerListDecoder;
import ru.mibevex.ft.adapters.net.codec.PlayerInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.VitDecoder;
import ru.mibevex.ft.adapters.ui.module.party.PartnerAttributes;
import ru.mibevex.ft.adapters.ui.module.party.TrainingMath;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.service.HallOfFamePlan;
import ru.mibevex.ft.domain.service.PartnerPreview;

/**
 * The character's own state the HUD shows: wallet (PlayerInfo 305), the hero as the first partner
 * (PartnerList 306) and vitality (2700).
 */
final class PlayerArea implements Area {

    /** The attribute an equipment property (id 1..6 of the game data's properties) adds to. */
    static final int[] PROPERTY_ATTRIBUTES = {-1, PartnerAttributes.ATK, PartnerAttributes.DEF,
            PartnerAttributes.SPEED, PartnerAttributes.RATE_HIT, PartnerAttributes.RATE_EVADE, PartnerAttributes.HP};

    /** The VIP level of every character here (PlayerInfo). */
    static final int VIP = 0;

    /** The world whose game data the partner rows' attributes are computed from, and of the power race. */
    private static World world;

    PlayerArea(World world) {
        PlayerArea.world = world;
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

    /**
     * PlayerInfo in PlayerInfoDecoder's order, with no guild; the tail ends with the tavern tickets.
     * Gold gone since the last is spent.
     */
    static void sendPlayerInfo(Client client) {
        Actor actor = client.actor;
        actor.goldSpent += Math.max(0, actor.goldShown - actor.gold);
        actor.goldShown = actor.gold;
        ByteWriter out = new ByteWriter();
        out.writeInt((int) actor.gold);
        out.writeLong(actor.silver);
        // element energy, vip, crystal, gift and job flags, no states
        out.writeInt(actor.energy);
        out.writeByte(VIP);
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
        // no mate, no further gift flags, the tavern tickets (InnArea)
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(0);
        for (int tickets : actor.innTickets) {
            out.writeInt(tickets);
        }
        client.send(PlayerInfoDecoder.PROTOCOL_ID, out);
    }

    /** The partner list, and the power race, which reads the power the list carries. */
    static void sendPartners(Client client) {
        client.send(PartnerListDecoder.PROTOCOL_ID, partners(client.actor));
        GiftArea.sendFightRank(world, client);
    }

    /**
     * The hero and its mages, read by PartnerCodec: the hero's role (below 8) marks it as the
     * player's own. Another player's partners (OpponentList, HeroArea) are the same rows.
     */
    static ByteWriter partners(Actor actor) {
        ByteWriter out = new ByteWriter();
        // the hero, then the mages hired (PartyArea)
        out.writeInt(1 + PartyArea.mates(actor).size());
        // fight (BattleArea's power), role, name, role config (mageId), job, quality, post level
        out.writeLong(BattleArea.power(world.data, actor));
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
        writeAttributes(out, actor.roleId, actor.job, actor.level, actor.trained, EquipArea.worn(actor));
        // the worn equipment (EquipArea), 9 element level/exp pairs and the magic stones
        // (MagicArea), talents
        EquipArea.writeWorn(out, actor);
        MagicArea.writeElements(out, actor.elements);
        MagicArea.writeSkills(out, actor.skills);
        out.writeByte(0);
        // int/dex/mnd recast (kept training, PartnerArea), special two, no specials
        for (int kept : actor.trained) {
            out.writeInt(kept);
        }
        out.writeInt(0);
        out.writeByte(0);
        // up-continue (3: a training result not yet kept or dropped) and its int/dex/mnd, potential
        // and its silver trainings (PartyArea), baonu, fuse count, 7 base stats
        out.writeInt(actor.training == null ? 0 : 3);
        for (int added : actor.training == null ? new int[3] : actor.training) {
            out.writeInt(added);
        }
        out.writeInt(actor.recast);
        out.writeByte(0);
        out.writeInt(actor.recastSilver);
        out.writeInt(0);
        for (int i = 0; i < 7; i++) {
            out.writeInt(0);
        }
        PartyArea.writeMates(out, world.data, actor);
        // pet fight
        out.writeInt(0);
        return out;
    }

    /**
     * The 24 attributes of a partner: the client's own preview of its role at its level
     * ({@link HallOfFamePlan#stats} from the role's profile and its job's rates, health from
     * {@link PartnerPreview}), the profile's hit, crit, break and block, the kept training (int,
     * dex, mnd, and what they give attack, defence, speed, hit and evade by the job's rates, as
     * {@link TrainingMath#derived} shows a roll) and the worn equipment's effects (equipEffect
     * with its incrent per strengthen level, and the rolled properties).
     */
    static void writeAttributes(ByteWriter out, int roleId, int jobId, int level, int[] trained, Bag worn) {
        int[] attributes = new int[PartnerBean.ATTRIBUTE_COUNT];
        RoleProfile profile = world.data.profile(roleId);
        if (profile != null) {
            int[] stats = HallOfFamePlan.stats(profile, world.data.jobRates(jobId), level);
            int[] gained = TrainingMath.derived(world.data.jobRates(jobId), trained[0], trained[2], trained[1]);
            attributes[PartnerAttributes.INT] = stats[0] + trained[0];
            attributes[PartnerAttributes.DEX] = stats[2] + trained[1];
            attributes[PartnerAttributes.MND] = stats[1] + trained[2];
            attributes[PartnerAttributes.HP] = PartnerPreview.at(Math.max(1, level), profile).hp();
            attributes[PartnerAttributes.ATK] = stats[3] + gained[0];
            attributes[PartnerAttributes.DEF] = stats[4] + gained[1];
            attributes[PartnerAttributes.SPEED] = stats[5] + gained[2];
            attributes[PartnerAttributes.RATE_EVADE] = stats[6] + gained[4];
            attributes[PartnerAttributes.RATE_HIT] = profile.hit() + gained[3];
            attributes[PartnerAttributes.RATE_CRIT] = profile.crit();
            attributes[PartnerAttributes.RATE_BREAK] = profile.breakValue();
            attributes[PartnerAttributes.RATE_BLOCK] = profile.block();
        }
        for (Bag.Stack stack : worn.slots.values()) {
            JsonValue item = world.data.item(stack.itemId);
            JsonValue base = item == null ? null : item.get("equipEffect");
            int[] effects = base == null ? new int[0] : base.asIntArray();
            for (int i = 0; i + 1 < effects.length; i += 2) {
                add(attributes, effects[i], effects[i + 1] + item.getInt("incrent", 0) * stack.level);
            }
            for (int i = 0; i + 1 < stack.effects.length; i += 2) {
                add(attributes, stack.effects[i], stack.effects[i + 1]);
            }
        }
        for (int value : attributes) {
            out.writeInt(value);
        }
    }

    private static void add(int[] attributes, int property, int value) {
        if (property > 0 && property < PROPERTY_ATTRIBUTES.length) {
            attributes[PROPERTY_ATTRIBUTES[property]] += value;
        }
    }
}
