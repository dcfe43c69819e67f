package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.MainCharacterTraitsRequest;
import ru.mibevex.ft.adapters.net.codec.SelectMainCharacterTraitRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.MainCharacterTrait;

/**
 * The main character's traits (5580): five for each class (ids job * 5 + 1 .. + 5, the traits
 * icon atlas' names), the first four open, the fifth one to come; choosing one (5581, 0 for none)
 * answers with the state again.
 */
final class TraitsArea implements Area {

    static final int PER_JOB = 5;
    static final String[] NAMES = {"Стойкость", "Ярость", "Сосредоточение", "Удача", "Мастерство"};
    static final String[] TEXTS = {
        "Больше здоровья в бою.", "Выше урон первой атаки.", "Магия восстанавливается быстрее.",
        "Чаще выпадает добыча.", "Откроется позже."};

    TraitsArea(World world) {
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(new MainCharacterTraitsRequest().protocolId(), (client, in) -> send(client, ""));
        handlers.on(new SelectMainCharacterTraitRequest(0).protocolId(), this::select);
    }

    /** trait id (unsigned short): one of the class's open traits, or 0 to choose none. */
    private void select(Client client, ByteReader in) {
        int trait = in.readUnsignedShort();
        int first = client.actor.job * PER_JOB + 1;
        if (trait != 0 && (trait < first || trait >= first + PER_JOB - 1)) {
            send(client, "Особенность недоступна этому классу.");
            return;
        }
        client.actor.trait = trait;
        send(client, "");
    }

    /** job, chosen trait, not in combat, error text, the class's traits. */
    private static void send(Client client, String error) {
        Actor actor = client.actor;
        ByteWriter out = new ByteWriter();
        out.writeByte(actor.job);
        out.writeShort(actor.trait);
        out.writeBoolean(false);
        out.writeUTF(error);
        out.writeShort(PER_JOB);
        for (int i = 0; i < PER_JOB; i++) {
            boolean future = i == PER_JOB - 1;
            out.writeShort(actor.job * PER_JOB + i + 1);
            out.writeUTF(NAMES[i]);
            out.writeUTF(TEXTS[i]);
            out.writeByte(future ? MainCharacterTrait.FUTURE : MainCharacterTrait.AVAILABLE);
            out.writeUTF(future ? "Пока недоступно" : "");
        }
        client.send(new MainCharacterTraitsRequest().protocolId(), out);
    }
}
