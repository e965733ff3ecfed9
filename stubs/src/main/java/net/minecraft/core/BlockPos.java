// Stand-in for Minecraft `net.minecraft.core.BlockPos`: an immutable integer block position.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block containing the point (coordinates floored). */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The block containing {@code pos}. */
    public static BlockPos m_274446_(Vec3 pos) {
        return m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** Unpacks a position packed by {@link #m_121878_()}. */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << 0 >> (64 - XZ_BITS));
        int z = (int) (packed << XZ_BITS >> (64 - XZ_BITS));
        int y = (int) (packed << (2 * XZ_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    /** Packs this position in one long: 26 bits x, 26 bits z, 12 bits y (signed each). */
    public long m_121878_() {
        long mask = (1L << XZ_BITS) - 1;
        return ((x & mask) << (64 - XZ_BITS)) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    /** relative: the neighbouring block across that face. */
    public BlockPos m_121945_(Direction face) {
        return switch (face) {
            case DOWN -> m_7918_(0, -1, 0);
            case UP -> m_7918_(0, 1, 0);
            case NORTH -> m_7918_(0, 0, -1);
            case SOUTH -> m_7918_(0, 0, 1);
            case WEST -> m_7918_(-1, 0, 0);
            case EAST -> m_7918_(1, 0, 0);
        };
    }

    /** The block below. */
    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    /** The block {@code n} below. */
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    /** An immutable copy (positions here are always immutable). */
    public BlockPos m_7949_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
