/*
 * One team member: a role id, plus position and isMain, both read as unsigned bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GmgTeamMemberBean {

    public int roleId;

    public int position;

    public int isMain;
}
