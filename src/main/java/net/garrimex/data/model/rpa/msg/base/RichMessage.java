package net.garrimex.data.model.rpa.msg.base;

import java.util.List;

/**
 * A message made of slices, each of one content type (1 is text).
 */
public class RichMessage extends Message {
    protected List<Slice> messageSlices;

    public List<Slice> getMessageSlices() {
        return messageSlices;
    }

    public static class Slice {
        private int type;

        public int getType() {
            return type;
        }
    }
}
