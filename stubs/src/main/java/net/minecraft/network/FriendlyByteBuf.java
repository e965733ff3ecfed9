// Stand-in for Minecraft `net.minecraft.network.FriendlyByteBuf`: a growable byte buffer (big-endian) with
// separate reader and writer positions and Minecraft's encodings (VarInt, capped UTF-8 strings, UUIDs, ids).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    /** Default string cap (characters), as for strings written without one. */
    private static final int MAX_STRING_LENGTH = 32767;

    /** The bytes, shared between a buffer and its duplicates. */
    private static final class Storage {
        byte[] bytes = new byte[64];
    }

    private final Storage storage;
    private int readerIndex;
    private int writerIndex;
    private final boolean readOnly;

    /** A new empty buffer. */
    public FriendlyByteBuf() {
        this(new Storage(), 0, 0, false);
    }

    /** A buffer over the same bytes and positions as {@code source}. */
    public FriendlyByteBuf(FriendlyByteBuf source) {
        this(source.storage, source.readerIndex, source.writerIndex, source.readOnly);
    }

    private FriendlyByteBuf(Storage storage, int readerIndex, int writerIndex, boolean readOnly) {
        this.storage = storage;
        this.readerIndex = readerIndex;
        this.writerIndex = writerIndex;
        this.readOnly = readOnly;
    }

    /** Shares the bytes, with its own copy of the reader and writer positions. */
    public FriendlyByteBuf duplicate() {
        return new FriendlyByteBuf(storage, readerIndex, writerIndex, readOnly);
    }

    /** Shares the bytes and positions' current values; every write on it fails. */
    public FriendlyByteBuf asReadOnly() {
        return new FriendlyByteBuf(storage, readerIndex, writerIndex, true);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    // ---- raw bytes ----

    private void ensureWritable(int count) {
        if (readOnly) throw new UnsupportedOperationException("read-only buffer");
        if (writerIndex + count > storage.bytes.length) {
            byte[] grown = new byte[Math.max(storage.bytes.length * 2, writerIndex + count)];
            System.arraycopy(storage.bytes, 0, grown, 0, writerIndex);
            storage.bytes = grown;
        }
    }

    private void checkReadable(int count) {
        if (count < 0 || readerIndex + count > writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count + ") exceeds writerIndex(" + writerIndex + ")");
    }

    public FriendlyByteBuf writeByte(int value) {
        ensureWritable(1);
        storage.bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        checkReadable(1);
        return storage.bytes[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, storage.bytes, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    private byte[] readBytes(int count) {
        checkReadable(count);
        byte[] out = new byte[count];
        System.arraycopy(storage.bytes, readerIndex, out, 0, count);
        readerIndex += count;
        return out;
    }

    // ---- fixed-size numbers ----

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        ensureWritable(4);
        for (int shift = 24; shift >= 0; shift -= 8) storage.bytes[writerIndex++] = (byte) (value >>> shift);
        return this;
    }

    public int readInt() {
        checkReadable(4);
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | storage.bytes[readerIndex++] & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        ensureWritable(8);
        for (int shift = 56; shift >= 0; shift -= 8) storage.bytes[writerIndex++] = (byte) (value >>> shift);
        return this;
    }

    public long readLong() {
        checkReadable(8);
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | storage.bytes[readerIndex++] & 0xFFL;
        return value;
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    // ---- Minecraft encodings ----

    /** Writes a VarInt: 7 bits a byte, low bits first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** Reads a VarInt; fails when it runs over 5 bytes. */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i >= 5) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Writes a string as a VarInt byte length and UTF-8; fails over {@code maxLength} characters. */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        // Minecraft throws Netty's EncoderException for either limit; this stub throws
        // IllegalArgumentException instead.
        if (value.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    private FriendlyByteBuf writeUtf(String value) {
        return m_130072_(value, MAX_STRING_LENGTH);
    }

    /** Reads a string written by {@link #m_130072_}; fails (rather than cutting) over {@code maxLength} characters. */
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        // Minecraft throws Netty's DecoderException for these checks; this stub throws
        // IllegalStateException, so handlers catching DecoderException miss them.
        if (byteLength > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        if (byteLength < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String value = new String(readBytes(byteLength), StandardCharsets.UTF_8);
        if (value.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public FriendlyByteBuf m_130077_(UUID value) {
        writeLong(value.getMostSignificantBits());
        return writeLong(value.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    /** Reads an id; fails on an invalid one. */
    public ResourceLocation m_130281_() {
        return ResourceLocation.parse(m_130136_(MAX_STRING_LENGTH));
    }

    /** Writes an enum constant as the VarInt of its ordinal. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** Reads an enum constant written by {@link #m_130068_}; fails on an ordinal out of range. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] values = type.getEnumConstants();
        // Minecraft indexes the constants directly, throwing ArrayIndexOutOfBoundsException; this
        // stub throws IllegalStateException.
        if (ordinal < 0 || ordinal >= values.length)
            throw new IllegalStateException("Invalid ordinal " + ordinal + " for " + type.getSimpleName());
        return values[ordinal];
    }

    /** Writes the VarInt size, then each element with {@code writer}. */
    public <T> void m_236828_(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(values.size());
        for (T value : values) writer.accept(this, value);
    }

    /** Reads a list written by {@link #m_236828_}. */
    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        int size = m_130242_();
        List<T> values = new ArrayList<>(Math.min(size, 65536));
        for (int i = 0; i < size; i++) values.add(reader.apply(this));
        return values;
    }

    @Override
    public String toString() {
        return "FriendlyByteBuf(ridx: " + readerIndex + ", widx: " + writerIndex + (readOnly ? ", read-only" : "") + ")";
    }
}
