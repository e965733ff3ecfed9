// Stand-in for Minecraft `net.minecraft.nbt.ShortTag`: one short value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /**
     * Always allocates; Minecraft returns cached tags for -128 to 1024.
     */
    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
