/*
 * Transaction settings for web API reactions: taking part in a transaction is always allowed, and
 * the constructor flag fixes whether the reaction is always rolled back.
 */
package com.torneno.webapi;

import com.torneno.sail.ReactionTransactionControl;

public class WebApiReactionTransactionControl implements ReactionTransactionControl {
    private boolean shouldAlwaysRollbackReaction;

    public WebApiReactionTransactionControl(boolean shouldAlwaysRollbackReaction) {
        this.shouldAlwaysRollbackReaction = shouldAlwaysRollbackReaction;
    }

    @Override
    public boolean canParticipateInTransaction() {
        return true;
    }

    @Override
    public boolean shouldAlwaysRollbackReaction() {
        return shouldAlwaysRollbackReaction;
    }
}
