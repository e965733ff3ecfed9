// Stand-in for Minecraft `net.minecraft.world.level.border.WorldBorder`: a square border around a center.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    /**
     * Fixed here; the game's border can be moved and resized.
     */
    private double size = 5.9999968E7D;

    /** True when the block lies inside the border. */
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > minX() && pos.m_123341_() < maxX()
                && pos.m_123343_() + 1 > minZ() && pos.m_123343_() < maxZ();
    }

    /** True when the box lies wholly inside the border. */
    public boolean m_61935_(AABB box) {
        return box.f_82288_ >= minX() && box.f_82291_ <= maxX() && box.f_82290_ >= minZ() && box.f_82293_ <= maxZ();
    }

    public double minX() {
        return centerX - size / 2.0D;
    }

    public double maxX() {
        return centerX + size / 2.0D;
    }

    public double minZ() {
        return centerZ - size / 2.0D;
    }

    public double maxZ() {
        return centerZ + size / 2.0D;
    }
}
