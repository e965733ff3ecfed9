// Stand-in for Minecraft `net.minecraft.nbt.Tag`: a node of NBT data, with the binary type ids.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in {@link CompoundTag#m_128425_(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    /** The binary type id of this tag. */
    byte getId();

    /** A deep copy. */
    Tag m_6426_();

    /** The text of a string tag; the SNBT form of any other tag. */
    default String m_7916_() {
        return toString();
    }

    /** Writes the payload (no type id, no name) in the binary NBT format. */
    void write(DataOutput out) throws IOException;
}
