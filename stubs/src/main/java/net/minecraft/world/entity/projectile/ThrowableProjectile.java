// Stand-in for Minecraft `net.minecraft.world.entity.projectile.ThrowableProjectile`: a thrown projectile (drag 0.99, gravity m_7139_ per tick).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // No water drag, unlike Minecraft.
        tickFlight(m_7139_(), 0.99D);
    }

    /** getGravity */
    protected float m_7139_() {
        return 0.03F;
    }
}
