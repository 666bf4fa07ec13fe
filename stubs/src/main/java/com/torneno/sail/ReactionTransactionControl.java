// Stand-in for the host platform's reaction transaction control: whether a reaction joins the
// surrounding transaction and whether it is always rolled back.
package com.torneno.sail;

public interface ReactionTransactionControl {
  boolean canParticipateInTransaction();

  boolean shouldAlwaysRollbackReaction();
}
