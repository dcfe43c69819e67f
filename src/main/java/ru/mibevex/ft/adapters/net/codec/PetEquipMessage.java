package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 1306 — надетое снаряжение каждого пета.
 */
public final class PetEquipMessage implements IncomingMessage {

    /**
     * Always assigned by the decoder, possibly empty. It is null only before decode.
     */
    public List<Pet> pets;

    /** Один пет в ответе. */
    public static final class Pet {
        public int petId;
        public List<BagItemBean> equips;

        /**
         * Keeps the given list as is, without copying it.
         */
        public Pet(int petId, List<BagItemBean> equips) {
            this.petId = petId;
            this.equips = equips;
        }
    }
}
