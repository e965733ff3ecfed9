// Stand-in for Minecraft `net.minecraft.world.entity.projectile.AbstractHurtingProjectile`: a fireball-like projectile (no gravity, drag 0.95); its own tick is a mixin target.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // No acceleration power, unlike Minecraft.
        tickFlight(0.0D, 0.95D);
    }
}
