package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.RichMessage;

/**
 * A message from a help desk agent, which may be shown translated.
 */
public class AgentMessage extends RichMessage {
    private boolean translated;

    public boolean isTranslated() {
        return translated;
    }
}
