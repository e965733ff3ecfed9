// Stand-in for Forge `net.minecraftforge.event.entity.living.LivingFallEvent`: an entity lands after a fall; canceling skips the fall damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingFallEvent extends LivingEvent {
    /**
     * Forge has setters for both; fixed here.
     */
    private final float distance;
    private final float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() {
        return distance;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
