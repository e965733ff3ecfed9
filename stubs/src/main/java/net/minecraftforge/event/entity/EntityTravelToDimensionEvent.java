// Stand-in for Forge `net.minecraftforge.event.entity.EntityTravelToDimensionEvent`: before an entity changes dimension; canceling keeps it.
package net.minecraftforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityTravelToDimensionEvent extends EntityEvent {
    /**
     * Forge exposes getDimension(); this stub does not.
     */
    private final ResourceKey<Level> dimension;

    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) {
        super(entity);
        this.dimension = dimension;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
