package ru.mibevex.ft.domain.entity;

/** Кодировка питомца как роли: id роли питомца сдвинут на {@link #ROLE_BASE}. */
public final class PetRole {

    /** Начало диапазона id ролей питомцев. */
    public static final int ROLE_BASE = 200;

    private PetRole() {
    }

    /** Псевдо-id роли питомца. */
    public static int roleOf(final int petId) {
        // petIdOf(roleOf(p)) gives back p, so pet 5 maps to role 205 and back.
        return ROLE_BASE + petId;
    }

    /** Питомец ли это: различение одним порогом. */
    public static boolean isPet(final int roleId) {
        // Any role id of 200 or more is treated as a pet.
        return roleId >= ROLE_BASE;
    }

    /** Обратное преобразование для {@link #roleOf}. */
    public static int petIdOf(final int roleId) {
        return roleId - ROLE_BASE;
    }
}
