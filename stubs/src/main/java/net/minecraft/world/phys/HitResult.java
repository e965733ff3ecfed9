// Stand-in for Minecraft `net.minecraft.world.phys.HitResult`: the point a ray stopped at and what it hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type m_6662_();

    public Vec3 m_82450_() {
        return location;
    }

    /** Squared distance from the entity's position to the hit point. */
    public double m_82448_(Entity entity) {
        double dx = location.f_82479_ - entity.m_20185_();
        double dy = location.f_82480_ - entity.m_20186_();
        double dz = location.f_82481_ - entity.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
