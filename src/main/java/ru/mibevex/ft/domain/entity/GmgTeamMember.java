/*
 * Immutable team member holding a role id, a position and a main flag; GmgTeamSlot searches these
 * by position or by role id.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgTeamMember {

    private final int roleId;
    private final int position;
    private final boolean main;

    public GmgTeamMember(int roleId, int position, boolean main) {
        this.roleId = roleId;
        this.position = position;
        this.main = main;
    }

    public int roleId() { return roleId; }

    public int position() { return position; }

    public boolean main() { return main; }
}
