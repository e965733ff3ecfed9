// Stand-in for Minecraft `net.minecraft.world.entity.projectile.AbstractArrow`: an arrow (gravity 0.05, drag 0.99); its own tick is a mixin target.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // No water drag, unlike Minecraft.
        tickFlight(0.05D, 0.99D);
    }
}
