// Stand-in for Minecraft `net.minecraft.world.entity.projectile.ShulkerBullet`: a homing bullet (flies straight here); its own tick is a mixin target.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShulkerBullet extends Projectile {
    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Never homes, unlike Minecraft's bullet.
        tickFlight(0.0D, 1.0D);
    }
}
