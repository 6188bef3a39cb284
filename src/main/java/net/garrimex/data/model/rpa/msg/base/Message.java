package net.garrimex.data.model.rpa.msg.base;

/**
 * A message of a help desk conversation.
 */
public abstract class Message {
    protected boolean quotable;

    /** Whether a reply may quote this message. */
    public boolean isQuotable() {
        return quotable;
    }
}
