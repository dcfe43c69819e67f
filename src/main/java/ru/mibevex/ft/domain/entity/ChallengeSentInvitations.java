/*
 * Mutable holder of sent challenge invitations, each naming its target, with an epoch and
 * revision; the default list is immutable.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

public final class ChallengeSentInvitations {

  public static final class Invitation {
    public String id="", teamId="", targetId="", targetName="";
    public int stageId, remainingSeconds;
  }

  public String epoch=""; public long revision; public List<Invitation> invitations=Collections.emptyList();
}
